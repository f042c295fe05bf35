/*
 * Formats snapshot fields for display, one key at a time. getFormatValue reads the entity's own
 * price and volume getters, the five-level buy and sell books, and the string, long and double
 * extend-field maps. Unknown keys and book levels that are not present give null, and exceptions
 * are printed and swallowed.
 */
package com.rennetra.bfcodec.builder;

import com.rennetra.bfcodec.entity.MDEntry;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.SnapTickEntity;
import com.rennetra.bfcodec.util.MarketDataUtils;

import java.io.Serializable;
import java.util.Map;

public class JSEFastFormatData implements IFormatData, Serializable {
	private static final long serialVersionUID = -2429939878931170102L;

	@Override
	public void formatData(Map<String, String> result,SnapTickEntity snap) {

	}

	@Override
	public String getFormatValue(String key, SnapShotEntity snap) {
		String sRet = null;
		
		try {
			
			switch (key) {
				case "OrigTime":
					// The source pattern has colons in the time part, unlike the compact HHmmss
					// used by HKL2FormatData, and no padding or truncation is applied first.
					sRet = MarketDataUtils.getFormatedDate2(  snap.getOrigTime(),"yyyyMMdd-HH:mm:ss","yyyy-MM-dd HH:mm:ss");
					break;
				case "SeqNo":
					sRet = snap.getSeqNo();
					break;
				case "mtype":
					sRet = snap.getMtype();
					break;
				case "PreClosePx":
					sRet= snap.getPreClosePx();
					break;
				case "LastPx":
					sRet= snap.getLastPx();
					break;
			 	case "OpenPx":
				 	sRet = snap.getOpenPx();
				 	break;
			 	case "ClosePx":
		
					sRet = snap.getClosePx();
					break;
			 
			 	case "HighPx":
					sRet = snap.getHighPx();
					break;
			 	case "LowPx":
					sRet = snap.getLowPx();
					break;
			 	case "TotalValueTrade"://成交金额

					sRet = snap.getTotalValueTrade(); 
					break;
			 	case "TotalVolumeTrade":
					// Volume is formatted with 0 for both precision arguments, so the scale plays
					// no part.
					sRet=MarketDataUtils.formatDecimal(snap.getTotalVolumeTrade()+"" ,0,false, 0);
					break;
			 	case "buy1":case "buy2":case "buy3": case "buy4":case "buy5":
					StringBuffer ssbuy = new StringBuffer();
					int idxbuy = Integer.parseInt( key.replaceAll("buy", ""));
					// A level beyond the book's depth leaves the result null rather than an empty
					// string, so with two buy levels buy3 returns null. Each level is price then
					// size, with no order count.
					if (idxbuy <= snap.getBuys().size()) {
						MDEntry mdbuy = snap.getBuys().get(idxbuy-1);
						ssbuy.append(MarketDataUtils.formatDecimal( String.valueOf(mdbuy.getMDEntryPx()),0,true,snap.getScale()));
						ssbuy.append(" ");		
						ssbuy.append(MarketDataUtils.formatDecimal( String.valueOf(mdbuy.getMDEntrySize() ),0,false,0));
						sRet= ssbuy.toString();
					}
					break;
				case "sell1": case "sell2":case "sell3": case "sell4":case "sell5":
					StringBuffer sssell = new StringBuffer();
					int idxsell = Integer.parseInt( key.replaceAll("sell", ""));
					if (idxsell <= snap.getSells().size()) {
						MDEntry mdsell = snap.getSells().get(idxsell-1);
						sssell.append(MarketDataUtils.formatDecimal( String.valueOf(mdsell.getMDEntryPx()),0,true,snap.getScale()));
						sssell.append(" ");		
						sssell.append(MarketDataUtils.formatDecimal( String.valueOf(mdsell.getMDEntrySize()),0,false,0));
						sRet=sssell.toString();
					}
					break;
				case "BodyLength":
				case "NoMDEntries":
				case "time3":
				case "dealTime2":
				case "dynSizex":
				case "dynTimex":
				case "dealSize2":
					// A missing long field becomes the text "null".
					sRet = snap.getExtendFieldLong().get(key)+"";
					break;
				case "price3":
				case "dynPricex":
				case "IOPV":
				case "NAV":
				case "dealPrice2":
					// Double fields use 0 as the second argument and the scale as the last, as the
					// level prices do.
					sRet = MarketDataUtils.formatDecimal(snap.getExtendFieldDbl().get(key)+"", 0,true,snap.getScale());
					break;
				case "TradingPhaseCode":
				case "ApplID":
				case "MDUpdateType":
				case "MDCount":
				case "SecurityType":
				case "TradSesMode":
				case "Symbol":
				case "MDStreamID":
				case "LastUpdateTime":
				case "TradeDate":
					
					// String fields come straight from the map; ApplID and Symbol are among the
					// keys that JSEFastMsg writes there.
					sRet = snap.getExtendFieldStr().get(key);
					break;
				case "NumTrades":
					
					// NumTrades comes from the entity getter, not from the extend maps.
					sRet = snap.getNumTrades()+"";
					break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sRet;
	}

}
