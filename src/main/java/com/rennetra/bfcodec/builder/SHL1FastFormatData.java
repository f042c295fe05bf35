/*
 * Formats one field of a SnapShotEntity as text, chosen by key, in the same shape as
 * SHL1BinFormatData but over a wider set of keys. It reads extra strings from getExtendFieldStr,
 * extra integers from getExtendFieldLong and a group of decimals from getExtendFieldDbl.
 * formatData does nothing, so callers read fields one at a time through getFormatValue. Any
 * exception is printed and the result is null.
 */
package com.rennetra.bfcodec.builder;

import com.rennetra.bfcodec.entity.MDEntry;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.SnapTickEntity;
import com.rennetra.bfcodec.util.MarketDataUtils;

import java.io.Serializable;
import java.util.Map;

public class SHL1FastFormatData  implements IFormatData, Serializable {
	private static final long serialVersionUID = -2429939878931170102L;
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
			// Unlike SHL1BinFormatData, no dash check is made here, and one pattern serves as both
			// input and output.
			sRet=MarketDataUtils.getFormatedDate2(snap.getOrigTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");	
			break;
		// Keys are matched exactly, so this class answers "SeqNo" while SHL1BinFormatData answers
		// "seqNo". A caller passing the other spelling gets null.
		case "SeqNo":
			sRet=snap.getSeqNo();
			break;
		case "mtype":
			sRet=snap.getMtype();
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
			int idxbuy=Integer.parseInt(key.replaceAll("buy", ""));
			// The level index is the digits after "buy", so "buy2" reads entry 1, and a level past
			// the list end leaves null. Here the scale goes in the last formatDecimal argument,
			// where SHL1BinFormatData passes it second.
			if(idxbuy<=snap.getBuys().size()){
				MDEntry mdbuy=snap.getBuys().get(idxbuy-1);
				ssbuy.append(MarketDataUtils.formatDecimal(mdbuy.getMDEntryPx()+"", 0, true, snap.getScale()));
				ssbuy.append(" ");
				ssbuy.append(MarketDataUtils.formatDecimal(mdbuy.getMDEntrySize()+"", 0, false, 0));						
				sRet= ssbuy.toString();
			}
			break;
		case "sell1":case "sell2":case "sell3":case "sell4":case "sell5":
			StringBuffer sssell=new StringBuffer();
			int idxsell=Integer.parseInt(key.replaceAll("sell", ""));
			// The ask side mirrors the bid case, with the same null result for missing levels.
			if(idxsell<=snap.getSells().size()){
				MDEntry mdsell=snap.getSells().get(idxsell-1);
				sssell.append(MarketDataUtils.formatDecimal(mdsell.getMDEntryPx()+"", 0, true, snap.getScale()));
				sssell.append(" ");
				sssell.append(MarketDataUtils.formatDecimal(mdsell.getMDEntrySize()+"", 0, false, 0));						
				sRet= sssell.toString();
			}
			break;
		case "BodyLength":case "NoMDEntries":
		case "time3" :
		case "dynSizex" :
		case "dynTimex" :
		case "dealSize2" :
		case "dealTime2" :
			// If the lookup gives null, the concatenation yields the text "null" rather than null.
			sRet=snap.getExtendFieldLong().get(key)+"";
			break;
		case "TradeDate":case "LastUpdateTime": case "MDStreamID": case "Symbol":
		case "TradingPhaseCode":case "ApplID":	case "MDUpdateType":
		case "MDCount":	case "SecurityType": case "TradSesMode":	
			sRet= snap.getExtendFieldStr().get(key);
			break;
		case "NumTrades":
			sRet= snap.getNumTrades()+"";
			break;
		case "price3" :
		case "IOPV" : 
		case "NAV" : 
		case "dynPricex" :
		case "dealPrice2" :
			// Double-valued extension fields get the same price formatting as the book levels. A
			// missing key reaches formatDecimal as the text "null".
			sRet=MarketDataUtils.formatDecimal(snap.getExtendFieldDbl().get(key)+"", 0, true, snap.getScale());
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
