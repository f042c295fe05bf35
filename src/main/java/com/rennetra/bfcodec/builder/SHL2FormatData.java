/*
 * Converts quote and trade data to display text in two directions. formatData walks the keys of a
 * result map of raw trade fields, rewrites each known value in place and feeds the formatted value
 * into the matching setter of a SnapTickEntity. It then pushes the results into snap's existing
 * extended fields. getFormatValue reads one field of a SnapShotEntity by key, formatting prices,
 * volumes, up to twenty book levels per side and the first-level order queues. Both methods catch
 * and print any exception, and in formatData this abandons the remaining keys.
 */
package com.rennetra.bfcodec.builder;

import com.rennetra.bfcodec.entity.MDEntry;
import com.rennetra.bfcodec.entity.Order;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.SnapTickEntity;
import com.rennetra.bfcodec.util.MarketDataUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SHL2FormatData  implements IFormatData, Serializable {
	private static final long serialVersionUID = 592488388196077079L;
	
	protected final Logger log = LoggerFactory.getLogger(getClass());
	@Override
	public void formatData(Map<String, String> result,SnapTickEntity snap){
		String sRet="";		
		try {
			// Whichever of the OrigTime and TradeTime cases runs, snap's OrigTime is formatted at
			// most once per call, so the key order of result does not change that outcome.
			for (String key: result.keySet()){
				switch (key) {
				case "OrigTime":
					String[] arr=snap.getOrigTime().split("-");
					// Pads a five-digit time part with a leading zero, so a value like X-93015
					// becomes X-093015 and fits the six-digit time pattern.
					if(arr.length==2&&arr[1].length()==5) snap.setOrigTime(arr[0]+"-0"+arr[1]);							
					// Parses snap's padded OrigTime. The formatted text then replaces both the
					// result entry and snap's OrigTime.
					sRet=MarketDataUtils.getFormatedDate2(snap.getOrigTime(),"yyyyMMdd-HHmmss", "yyyy-MM-dd HH:mm:ss");
					result.put(key, sRet);
					snap.setOrigTime(sRet);
					break;
				case "TradeTime":
					String stime=result.get(key);
					// A null or "0" TradeTime is kept as it is instead of being passed to
					// getTime3.
					if (stime!=null&&!stime.equals("0"))
						   sRet=MarketDataUtils.getTime3(stime);
					else
						   sRet=stime;
					result.put(key, sRet);
					// This also rewrites snap's OrigTime, unless OrigTime is in result too and its
					// own case does it.
					if(!result.containsKey("OrigTime")) {
					sRet=MarketDataUtils.getFormatedDate2(snap.getOrigTime(),"yyyyMMdd-HHmmss", "yyyy-MM-dd HH:mm:ss");
					snap.setOrigTime(sRet);
					}
					break;
				case "TradePrice":
					// The formatted text is parsed back to a double, so it must be plain numeric.
					// A parse failure jumps to the catch, which skips the remaining keys and the
					// extended-field copy below.
					sRet=MarketDataUtils.formatDecimal(result.get(key),snap.getScale(),true,snap.getScale());
					result.put(key, sRet);
					snap.setLastPx(Double.parseDouble(sRet));
					break;
				case "TradeQty":
					sRet=MarketDataUtils.formatDecimal(result.get(key),snap.getScale(),false,0);
					result.put(key, sRet);
					// Long.parseLong rejects text with a decimal point, so this step depends on
					// formatDecimal returning an integer string for these arguments.
					snap.setLastQty(Long.parseLong(sRet));
					break;
				case "TradeBSFlag":
					// B:外盘 S:内盘 N:未知
					String Side= result.get(key);
					String ret="";
					// A null or unlisted code stores an empty byte array. getBytes uses the
					// platform default charset. Only snap is updated, and result keeps the raw code.
					switch (Side == null ? "" : Side) {
					case "B":ret="外盘";
						break;
					case "S":ret="内盘";
						break;
					case "N":ret="未知";
						break;
					}					
					snap.setExecType(ret.getBytes());										
					break;
				case "TradeMoney":
					sRet=MarketDataUtils.formatDecimal(result.get(key),5,true,0);
					result.put(key, sRet);
					snap.setTradeMoney(Double.valueOf(sRet));			
					break;
				}
			}
			// 用结果中的值更新已有的扩展字段
			for(String key:snap.getExtendField().keySet()){
				// Only keys that snap already has are overwritten, and result keys missing from
				// the extended field are not added. This loop runs after the switch, so it copies
				// the formatted values, not the raw ones.
				if(result.containsKey(key))
					snap.getExtendField().put(key, result.get(key));
			}
			} catch (Exception e) {
			e.printStackTrace();
			}
	}
	@SuppressWarnings("unchecked")
	@Override
	public String getFormatValue(String key, SnapShotEntity snap) {
		String sRet = null;
		try {
			switch (key) {
				case "OrigTime":
					// getFormatValue writes to snap here. OrigTime is zero-padded as in formatData
					// and, for market 8 without a colon, cut to its first 15 characters. Both
					// steps are idempotent, because a padded part has six digits and a cut value
					// is at most 15 long, so repeated calls leave snap stable.
					String[] arr=snap.getOrigTime().split("-");
					if(arr.length==2&&arr[1].length()==5) snap.setOrigTime(arr[0]+"-0"+arr[1]);
					if(snap.getMarket()==8&&!snap.getOrigTime().contains(":")){
						String origTime = snap.getOrigTime();
						if(origTime.length()>15) {
							origTime = origTime.substring(0,15);
							snap.setOrigTime(origTime);}
					}
					// A null input pattern is passed, so the parsing of OrigTime is left to
					// getFormatedDate2.
					sRet=MarketDataUtils.getFormatedDate2(snap.getOrigTime(), null, "yyyy-MM-dd HH:mm:ss");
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
					// toPlainString keeps exponent notation out of the text given to
					// formatDecimal. Snap type 4 passes 3 as the last argument, and other types
					// pass the scale.
					if (snap.getSnapType()==4)
						 sRet=MarketDataUtils.formatDecimal(BigDecimal.valueOf(snap.getTotalVolumeTrade()).toPlainString(),snap.getScale(),false,3);
					else
						 sRet=MarketDataUtils.formatDecimal(BigDecimal.valueOf(snap.getTotalVolumeTrade()).toPlainString(),snap.getScale(),false,snap.getScale());
					break;
				case "WeightedAvgBidPx":case "AltWeightedAvgBidPx":case "TotalOfferQty":
				case "WeightedAvgOfferPx":case "AltWeightedAvgOfferPx": case "IOPV":
				case "ETFBuyAmount":case "ETFSellAmount":case "TotalWarrantExecQty":
				case "WarLowerPx":case "WarUpperPx": case "WithdrawBuyAmount":
				case "WithdrawSellAmount":case "TotalBidQty":
					// If the lookup gives null, formatDecimal receives the text "null".
					sRet=MarketDataUtils.formatDecimal(snap.getExtendFieldLong().get(key)+"",snap.getScale(),  true,snap.getScale());				
					break;
				case "NumTrades":
					sRet=snap.getExtendFieldLong().get(key)+"";
					break;
				case "YieldToMaturity":
					sRet=MarketDataUtils.formatDecimal(snap.getExtendFieldLong().get(key)+"", 4, true, 4);
					break;
				case "EtfBuyMoney": case "EtfSellMoney":case "WithdrawBuyMoney":
				case "WithdrawSellMoney":
					sRet=MarketDataUtils.formatDecimal(snap.getExtendFieldLong().get(key)+"", snap.getScale(), true, snap.getScale());				
					break;
				case "Turnover":
					sRet=MarketDataUtils.formatDecimal(snap.getTotalValueTrade()+"", 1, true, 1);
					break;
				case "buy1": case "buy2": case "buy3": case "buy4": case "buy5": case "buy6": case "buy7": case "buy8":
				case "buy9": case "buy10": case "buy11":case "buy12":case "buy13":case "buy14":
				case "buy15":case "buy16":case "buy17": case "buy18": case "buy19": case "buy20":
					StringBuffer ssbuy=new StringBuffer();
					// The digits after "buy" give the level, so "buy12" reads entry 11, and the
					// test below equals idxbuy<=size. An absent level yields an empty string here,
					// not null as in the SHL1 classes. Each present level is price, size and order
					// count, separated by single spaces.
					int idxbuy=Integer.valueOf(key.replaceAll("buy", ""));
					if(idxbuy-1<=snap.getBuys().size()-1){
						MDEntry mdbuy=snap.getBuys().get(idxbuy-1);
						ssbuy.append(MarketDataUtils.formatDecimal(mdbuy.getMDEntryPx()+"",snap.getScale(),  true,snap.getScale()));
						ssbuy.append(" ");
						ssbuy.append(MarketDataUtils.formatDecimal(mdbuy.getMDEntrySize()+"", 3, false, 0));
						ssbuy.append(" ");
						ssbuy.append(MarketDataUtils.formatDecimal(mdbuy.getNumOfOrders()+"", 0, false, 0));
					}
					sRet= ssbuy.toString();
					break;
				case "sell1":case "sell2":case "sell3":case "sell4":case "sell5":	case "sell6":case "sell7":case "sell8":
				case "sell9":case "sell10":case "sell11":case "sell12":case "sell13":case "sell14":
				case "sell15":case "sell16":case "sell17":case "sell18":case "sell19":case "sell20":
					StringBuffer sssell=new StringBuffer();
					int idxsell=Integer.valueOf(key.replaceAll("sell", ""));
					// Ask levels follow the same rule, so "sell20" with ten entries gives an empty
					// string.
					if(idxsell-1<=snap.getSells().size()-1){
						MDEntry mdsell=snap.getSells().get(idxsell-1);
						sssell.append(MarketDataUtils.formatDecimal(mdsell.getMDEntryPx()+"",snap.getScale(), true,snap.getScale()));
						sssell.append(" ");
						sssell.append(MarketDataUtils.formatDecimal(mdsell.getMDEntrySize()+"", 3, false, 0));
						sssell.append(" ");
						sssell.append(MarketDataUtils.formatDecimal(mdsell.getNumOfOrders()+"", 0, false, 0));
					}
					sRet= sssell.toString();
					break;
				case "buyOrderQty":
					// 买盘委托队列
					if(snap.getBuys().size()>0){
					MDEntry mdebuy=snap.getBuys().get(0);
					Vector<Order> buyords=mdebuy.getNoOrders();
					StringBuffer sBuyOrdQty=new StringBuffer();
					if(buyords!=null){
						for (int j=0;j<buyords.size();j++) {
							Order o=buyords.get(j);
							sBuyOrdQty.append(MarketDataUtils.formatDecimal(o.getOrderQty()+"", 3, false, 0));
							if(j!=buyords.size()-1)	sBuyOrdQty.append(" ");	
						}
					}
					sRet= sBuyOrdQty.toString();
					}
					break;
				case "sellOrderQty":
					// 卖盘委托队列
					if(snap.getSells().size()>0){
					MDEntry mdsellord=snap.getSells().get(0);
					Vector<Order> sellords=mdsellord.getNoOrders();
					StringBuffer sSellOrdQty=new StringBuffer();
					if(sellords!=null){
						for (int j=0;j<sellords.size();j++) {
							Order o=sellords.get(j);
							sSellOrdQty.append(MarketDataUtils.formatDecimal(o.getOrderQty()+"", 3, false, 0));
							if(j!=sellords.size()-1)	sSellOrdQty.append(" ");
						}
					}
					sRet= sSellOrdQty.toString();
					}
					break;
				case "ETFBuyNumber" :  case "ETFSellNumber" :  
				case "WithdrawBuyNumber" : case "WithdrawSellNumber" : 
				case "TotalBidNumber" :
				case "TotalOfferNumber" :
				case "BidTradeMaxDuration" :case "OfferTradeMaxDuration" : case "NumBidOrders" : case "NumOfferOrders" : case "NoBidLevel":  case "NoOfferLevel" : case "ImageStatus":
					// If the lookup gives null, the concatenation yields the text "null" rather
					// than null.
					sRet=snap.getExtendFieldLong().get(key)+"";
					break;		
				case "DataStatus" : case "InstrumentStatus" :  case "TradingPhaseCode" :case "extendFieldStr" :
				case "DataTimestamp":
					sRet= snap.getExtendFieldStr().get(key);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			// Every case assigns sRet as its last step, so after a throw sRet is still null and
			// the method returns null.
			e.printStackTrace();
		}
		return sRet;
	}

}
