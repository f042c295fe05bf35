/*
 * Turns one field of a SnapShotEntity into text chosen by key. Plain prices and strings come
 * straight from snap, volumes and book levels go through MarketDataUtils.formatDecimal, and
 * OrigTime goes through getFormatedDate2. formatData leaves both its arguments unchanged, so
 * getFormatValue is the only method here that produces output. An exception in any case is printed
 * and the method returns null, as it also does for unknown keys.
 */
package com.rennetra.bfcodec.builder;

import com.rennetra.bfcodec.entity.MDEntry;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.SnapTickEntity;
import com.rennetra.bfcodec.util.MarketDataUtils;

import java.io.Serializable;
import java.util.Map;

public class SHL1BinFormatData implements IFormatData, Serializable {
	private static final long serialVersionUID = 4481142256260895251L;
	@Override
	public void formatData(Map<String, String> result,SnapTickEntity snap){
}
@SuppressWarnings("unchecked")
@Override
public String getFormatValue(String key,SnapShotEntity snap){
	String sRet=null;
	try {
		switch (key) {
		case "OrigTime":
			String t=snap.getOrigTime();
			// indexOf greater than zero picks the dash pattern only when a dash appears after the
			// first character. A null OrigTime throws here, and the catch then returns null.
			if(t.indexOf("-")>0){
				 sRet=MarketDataUtils.getFormatedDate2(t, "yyyyMMdd-HHmmssSSS", "yyyy-MM-dd HH:mm:ss");
				break;	
			}
			sRet=MarketDataUtils.getFormatedDate2(t, "yyyyMMddHHmmssSSS", "yyyy-MM-dd HH:mm:ss");
			break;
		case "PreClosePx":
			sRet=snap.getPreClosePx();
			break;
		case "LastPx":
			sRet=snap.getLastPx();
			break;
		case "OpenPx":
			sRet=snap.getOpenPx();
			break;
		case "ClosePx":
			sRet=snap.getClosePx();
			break;
		case "HighPx":
			sRet=snap.getHighPx();
			break;
		case "LowPx":
			sRet=snap.getLowPx();
			break;
		case "TotalValueTrade":
			sRet=snap.getTotalValueTrade();
			break;
		case "TotalVolumeTrade":
			sRet=MarketDataUtils.formatDecimal(snap.getTotalVolumeTrade()+"", 0, false, 0);
			break;		
		case "buy1":case "buy2":case "buy3":case "buy4":case "buy5":
			StringBuffer ssbuy=new StringBuffer();
			// Stripping "buy" leaves the level number, so "buy3" reads entry index 2. A level
			// beyond the list size leaves sRet null rather than throwing. The text is the price,
			// one space, then the size.
			int idxbuy=Integer.parseInt(key.replaceAll("buy", ""));
			if(idxbuy<=snap.getBuys().size()){
					MDEntry mdbuy=snap.getBuys().get(idxbuy-1);
					ssbuy.append(MarketDataUtils.formatDecimal(mdbuy.getMDEntryPx()+"", snap.getScale(),  true, 3));
					ssbuy.append(" ");
					ssbuy.append(MarketDataUtils.formatDecimal(mdbuy.getMDEntrySize()+"", 0, false, 0));						
				sRet= ssbuy.toString();
			}
			break;
		case "sell1":case "sell2":case "sell3":case "sell4":case "sell5":
			StringBuffer sssell=new StringBuffer();
			int idxsell=Integer.parseInt(key.replaceAll("sell", ""));
			// The ask side uses the same lookup, so "sell5" with only four entries returns null.
			if(idxsell<=snap.getSells().size()){
					MDEntry mdsell=snap.getSells().get(idxsell-1);
					sssell.append(MarketDataUtils.formatDecimal(mdsell.getMDEntryPx()+"", snap.getScale(),true, 3));
					sssell.append(" ");
					sssell.append(MarketDataUtils.formatDecimal(mdsell.getMDEntrySize()+"", 0, false, 0));						
				sRet= sssell.toString();
			}
			break;
		case "BodyLength":case "SecurityType":case "TradSesMode":case "NoMDEntries":
			// If the lookup gives null, the concatenation yields the text "null" rather than null.
			sRet=snap.getExtendFieldLong().get(key)+"";
			break;
		case "TradeDate":case "LastUpdateTime": case "MDStreamID": case "Symbol":
		case "TradingPhaseCode":
			sRet= snap.getExtendFieldStr().get(key);
			break;
		case "NumTrades":
			sRet= snap.getNumTrades()+"";
			break;
		case "seqNo":
			sRet=snap.getSeqNo();
			break;
		case "mtype":
			sRet= snap.getMtype();
			break;
		case "market":
			sRet= snap.getMarket()+"";
			break;
		default:
			break;
		}
		} catch (Exception e) {
		e.printStackTrace();
		}
	return sRet;
}
}
