/*
 * Converts raw field strings from decoded market messages into display values. formatData
 * normalises a tick's field map in place: it reformats times, prices and quantities, and copies
 * chosen values into the SnapTickEntity. getFormatValue does the reverse for snapshots: it renders
 * one named field of a SnapShotEntity as a display string, reading fixed properties, typed
 * extend-field maps, price levels and order queues. Both methods catch every exception and print
 * its stack trace. After a failure, formatData keeps the partial changes it already made, and
 * getFormatValue returns whatever it had built, usually null.
 */
package com.rennetra.bfcodec.builder;

import com.rennetra.bfcodec.entity.MDEntry;
import com.rennetra.bfcodec.entity.Order;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.SnapTickEntity;
import com.rennetra.bfcodec.util.MarketDataUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class SZFormatData implements IFormatData,Serializable{
	private static final long serialVersionUID = 6660433485035169145L;
	/**
	 * Each key of the map is visited once, and its value is overwritten under the same key. An
	 * exception on any key, such as Long.valueOf on a quantity that is not a whole number, jumps
	 * to the catch. That skips the remaining keys and the extend-field copy at the end.
	 */
	@Override
	public void formatData(Map<String, String> result,SnapTickEntity snap) {
		String sRet = "";
		try
		{		
			Iterator<String> it = result.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				switch(key)
				{
				case "TransactTime":
				{
					// Only all-numeric timestamps are converted. Any other value stays unchanged
					// in the map, and origTime is not touched.
					if (MarketDataUtils.isNumeric(result.get(key))) {
						sRet = MarketDataUtils.getTime2(Long.valueOf(result.get(key)));
						snap.setOrigTime(sRet);
						result.put(key, sRet);
					}
					break;
				}
				case "OrigTime": {
					sRet = MarketDataUtils.getFormatedDate(result.get(key), "yyyyMMddHHmmssSSS");
					result.put(key, sRet);
					snap.setOrigTime(sRet);
					break;
				}
				case "Price":{					
					// Price goes to lastPx only for snapType 1. The MDEntryPx/LastPx case below
					// sets it only for snapType 3, so each snap type takes its last price from one
					// key.
					String Price = MarketDataUtils.formatDecimal(result.get(key), snap.getScale(),true,0);
					result.put(key, Price);
					if(snap.getSnapType()==1)
					{
						snap.setLastPx(Double.valueOf(Price));
					}
					break;
				}
				case "OrderQty":{	
					// OrderQty and LastQty both write lastQty. Whichever key the iterator reaches
					// later wins.
					String OrderQty = MarketDataUtils.formatDecimal(result.get(key), 2,false,0);
					result.put(key, OrderQty);
					snap.setLastQty(Long.valueOf(OrderQty));
					break;
				}
				case "LastQty":{	
					String LastQty = MarketDataUtils.formatDecimal(result.get(key), 2,false,0);
					result.put(key, LastQty);
					snap.setLastQty(Long.valueOf(LastQty));
					break;
				}
				case "MDEntryPx":
				case "LastPx":
				{				
					if(snap.getSnapType()==3){
						sRet = MarketDataUtils.formatDecimal(result.get(key), snap.getScale(),true,0);
						result.put(key, sRet);
						snap.setLastPx(Double.valueOf(sRet));
					}
					break;
				}
				case "ExecType":
				{
					String ExecType = result.get(key);
					switch(ExecType)
					{
					case "F": sRet = "成交";break;
					case "4": sRet = "撤销";break;
					}
					snap.setExecType(sRet.getBytes());
					break;
				}
				case "Side":
				{
					String Side = result.get(key);
					switch(Side)
					{
					case "1": sRet = "买";break;
					case "2": sRet = "卖";break;
					case "G": sRet = "借入";break;
					case "F": sRet = "出借";break;
					}
					snap.setExecType(sRet.getBytes());
					break;
				}
				}						
			}
			// Only keys already in the extend-field map are refreshed, taking the normalised
			// value. Keys missing from the result keep their old values, and result keys that are
			// not already present are never added.
			Iterator<String> i = snap.getExtendField().keySet().iterator();					
			while(i.hasNext()){
				String key = i.next();
				if(result.containsKey(key)){
					snap.getExtendField().put(key, result.get(key));
				}
			}
			
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
	}
	
	/**
	 * Unknown keys, and fields with no data, return null. Callers should expect null as well as
	 * the literal "null" produced by the Long cases below.
	 */
	@Override
	public String getFormatValue(String key, SnapShotEntity snap) {
		String sRet = null;
		try
		{			
			switch (key) {
			case "MDStreamID":
			case "TradingPhaseCode":
			case "SecurityIDSource":
			{
				sRet = snap.getExtendFieldStr().get(key);
				break;
			}
			case "NoMDEntries":
			case "NumberOfOrders":
			case "sellNoOrders":
			case "buyNoOrders":
			case "StockNum":
			{
				// A missing Long is concatenated as the four-character string "null", not returned
				// as null.
				sRet = snap.getExtendFieldLong().get(key)+"";
				break;
			}
			case "mtype":{
				sRet = snap.getMtype();
			break;
			}
			case "market":{
				sRet = snap.getMarket()+"";
			break;
			}
			case "ChannelNo":{
				sRet = snap.getChannelNo()+"";
			break;
			}
			case "SecurityID":{
				sRet = snap.getSecurityID();
			break;
			}
			case "NumTrades":{
				sRet = snap.getNumTrades()+"";
			break;
			}
			case "NowTime":{
				sRet = snap.getNowTime();
			break;
			}
			case "OrigTime":{
				// Reformats the stored compact timestamp, kept as yyyyMMddHHmmssSSS by formatData,
				// into the yyyy-MM-dd HH:mm:ss display form.
				sRet = MarketDataUtils
						.getFormatedDate2(snap.getOrigTime(), "yyyyMMddHHmmssSSS", "yyyy-MM-dd HH:mm:ss");
			break;
			}
			case "PreClosePx": {
				sRet = snap.getPreClosePx();
				break;
			}
			case "TotalVolumeTrade":{
				sRet = MarketDataUtils.formatDecimal(snap.getTotalVolumeTrade()+"", 2,false,0);
			break;
			}
			// 显示总成交金额
			case "TotalValueTrade":{
				sRet = snap.getTotalValueTrade();
			break;
			}
			case "MDEntryPx":
			case "LastPx":
			{
				sRet = snap.getLastPx();
				break;
			}
			case "OpenPx":
			{
				sRet = snap.getOpenPx();
				break;
			}
			case "HighPx": {
				sRet = snap.getHighPx();
				break;
			}
			case "LowPx":
			{
				sRet = snap.getLowPx();
				break;
			}
			case "x1":
			case "x2":
			case "buypricex3":
			case "sellpricex3":
			case "buyx4":
			case "sellx4":
			case "x5":
			case "x6":
			case "x7":
			case "x8":
			case "x9":
			case "xh":
			case "xg":
			case "xk":
			case "xj":
			{
				if(snap.getExtendFieldDbl().get(key)!=null){
					// BigDecimal.toPlainString avoids exponent notation, which Double.toString
					// would produce for large values, before scaling to the snapshot's scale.
					sRet = MarketDataUtils.formatDecimal(BigDecimal.valueOf(snap.getExtendFieldDbl().get(key)).toPlainString() + "", snap.getScale(), true, 3);
				}
				break;
			}
			case "xe":
			{
				// The boxed value is unboxed and compared numerically. Both a missing value and a
				// value exactly equal to this constant show "-", whereas the x-group above returns
				// null when the value is missing.
				if(snap.getExtendFieldDbl().get(key)!=null && snap.getExtendFieldDbl().get(key)!=9.999999999999E08){
						sRet = MarketDataUtils.formatDecimal(BigDecimal.valueOf(snap.getExtendFieldDbl().get(key)).toPlainString() + "", snap.getScale(), true, 3);
				}
				else
				{
					sRet = "-";
				}
				break;
			}
			case "xf":
			{
				if(snap.getExtendFieldDbl().get(key)!=null && snap.getExtendFieldDbl().get(key)!=-9.999999999999E08){
						sRet = MarketDataUtils.formatDecimal(BigDecimal.valueOf(snap.getExtendFieldDbl().get(key)).toPlainString() + "", snap.getScale(), true, 3);
				}
				else
				{
					sRet = "-";
				}
				break;
			}
			case "9":
			{
				if(snap.getExtendFieldDbl().get(key)!=null){
					// This key ignores the snapshot scale and always uses a fixed scale of 5.
					sRet = MarketDataUtils.formatDecimal(BigDecimal.valueOf(snap.getExtendFieldDbl().get(key)).toPlainString() + "", 5, true, 5);
				}
				break;
			}
			case "ComplexEventStartTime":
			{
				if(null != snap.getExtendFieldLong().get(key)){
					sRet = MarketDataUtils.getFormatedDate2(snap.getExtendFieldLong().get(key)+"", "yyyyMMddHHmmssSSS", "yyyy-MM-dd HH:mm:ss");
				}else{
					// This branch runs only when the value is null, so it always yields the string
					// "null".
					sRet = snap.getExtendFieldLong().get(key)+"";
				}
				break;
			}
			case "ComplexEventEndTime":
			{
				if(null != snap.getExtendFieldLong().get(key)){
					sRet = MarketDataUtils.getFormatedDate2(snap.getExtendFieldLong().get(key)+"", "yyyyMMddHHmmssSSS", "yyyy-MM-dd HH:mm:ss");
				}else{
					sRet = snap.getExtendFieldLong().get(key)+"";
				}
				break;
			}
			case "buy1":
			case "buy2":
			case "buy3":
			case "buy4":
			case "buy5":
			case "buy6":
			case "buy7":
			case "buy8":
			case "buy9":
			case "buy10":
			{
				StringBuffer ssbuy = new StringBuffer();
				// The digits after "buy" give a 1-based level. For example, "buy10" reads element
				// 9. The test is equivalent to idx <= size, so with 5 levels "buy6" leaves sRet
				// null. The result is "price size orders", separated by single spaces.
				int idxbuy = Integer.parseInt(key.replaceAll("buy", ""));
				if(idxbuy-1 <= snap.getBuys().size()-1)
				{
					MDEntry mdbuy = snap.getBuys().get(idxbuy-1);
					ssbuy.append(mdbuy.getMDEntryPx());
					ssbuy.append(" ");
					ssbuy.append(MarketDataUtils.formatDecimal(mdbuy.getMDEntrySize()+"", 2,false,0));
					ssbuy.append(" ");
					ssbuy.append(MarketDataUtils.formatDecimal(mdbuy.getNumOfOrders()+"", 0,false,0));
					sRet = ssbuy.toString();
				}
				break;
			}
			case "sell1":
			case "sell2":
			case "sell3":
			case "sell4":
			case "sell5":
			case "sell6":
			case "sell7":
			case "sell8":
			case "sell9":
			case "sell10":
			{
				StringBuffer sssell = new StringBuffer();
				// Same as the buy levels. For example, "sell3" reads element 2 of the sell list
				// when at least 3 levels exist.
				int idxsell = Integer.parseInt(key.replaceAll("sell", ""));
				if(idxsell-1 <= snap.getSells().size()-1)
				{
					MDEntry mdsell = snap.getSells().get(idxsell-1);
					sssell.append(mdsell.getMDEntryPx());
					sssell.append(" ");
					sssell.append(MarketDataUtils.formatDecimal(mdsell.getMDEntrySize()+"", 2,false,0));
					sssell.append(" ");
					sssell.append(MarketDataUtils.formatDecimal(mdsell.getNumOfOrders()+"", 0,false,0));
					sRet = sssell.toString();
				}
				break;
			}
			case "buyOrderQty":
			{
				// Lists the order quantities queued at the best (first) buy level only, joined by
				// single spaces with no trailing space. It gives "" when that level has no order
				// vector, and null when there are no levels.
				if(snap.getBuys()!=null && snap.getBuys().size()>0)
				{
					MDEntry mdebuy = snap.getBuys().get(0);
					Vector<Order> buyords = mdebuy.getNoOrders();
					StringBuffer sBuyOrdQty = new StringBuffer();
					if(buyords!=null)
					{										
						for(int j=0;j<buyords.size();j++)
						{
							Order o = buyords.get(j);
							sBuyOrdQty.append(MarketDataUtils.formatDecimal(o.getOrderQty()+"", 2,false,0));
							if(j!=buyords.size()-1){
								sBuyOrdQty.append(" ");
							}										
						}
					}
					
					sRet = sBuyOrdQty.toString();
				}
				break;
			}
			case "sellOrderQty":
			{
				// Mirror of buyOrderQty for the first sell level.
				if(snap.getSells()!=null && snap.getSells().size()>0)
				{
					MDEntry mdsellord = snap.getSells().get(0);
					Vector<Order> sellords = mdsellord.getNoOrders();
					StringBuffer sSellOrdQty = new StringBuffer();
					if(sellords!=null)
					{										
						for(int j=0;j<sellords.size();j++)
						{
							Order o = sellords.get(j);								
							sSellOrdQty.append(MarketDataUtils.formatDecimal(o.getOrderQty()+"", 2,false,0));
							if(j!=sellords.size()-1){
								sSellOrdQty.append(" ");
							}										
						}
					}
					
					sRet = sSellOrdQty.toString();
				}
				break;
			}
			}									
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sRet;
	}

}
