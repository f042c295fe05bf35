/*
 * Turns raw market-data values into display strings and typed entity fields. formatData walks the
 * keys of a tick's result map, rewrites each recognised value in place and copies several of them
 * into the SnapTickEntity, then pushes the formatted values into matching extend-field keys of the
 * tick. getFormatValue answers one key at a time for a SnapShotEntity, reading prices, book
 * levels, first-level order queues and the extend-field maps. Both methods route numbers through
 * MarketDataUtils.formatDecimal and times through its date helpers, and both print and swallow any
 * exception.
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

public class HKL2FormatData implements IFormatData, Serializable {
	private static final long serialVersionUID = 592488388196077079L;

	protected final Logger log = LoggerFactory.getLogger(getClass());

	@Override
	public void formatData(Map<String, String> result,SnapTickEntity snap) {
		String sRet = "";
		
		try {
			for(String key:result.keySet()){
				switch (key) {
				case "OrigTime":
						
						// A five-digit time part gets a leading zero so it fits HHmmss, so
						// yyyyMMdd-93015 becomes yyyyMMdd-093015. Any other shape goes to
						// getFormatedDate2 as it is.
						String[] arr=snap.getOrigTime().split("-");
						if(arr.length==2&&arr[1].length()==5) {
							snap.setOrigTime(arr[0]+"-0"+arr[1]);
						}
						
					 
					// The formatted text is written both to the map and to the tick's own
					// OrigTime.
					sRet =MarketDataUtils.getFormatedDate2( snap.getOrigTime(),"yyyyMMdd-HHmmss","yyyy-MM-dd HH:mm:ss");
					result.put(key, sRet);
					snap.setOrigTime(sRet);
					break;
				case "TradeTime":
					String stime = result.get(key);
					// A missing value or the literal "0" passes through unchanged; anything else
					// goes through getTime3.
					if(stime!=null&&!stime.equals("0"))
						sRet = MarketDataUtils.getTime3(stime);
					else 
						sRet = stime;
					result.put(key, sRet);
					// TradeTime also formats the tick's OrigTime, unless the OrigTime key does.
					if(!result.containsKey("OrigTime")) {
					// This path does not add the leading zero to a five-digit time part, as the
					// OrigTime case does.
					sRet = MarketDataUtils.getFormatedDate2(  snap.getOrigTime(),"yyyyMMdd-HHmmss","yyyy-MM-dd HH:mm:ss");
					snap.setOrigTime(sRet);
					}
					break;
				case "TradePrice":
					// The price is rounded with the tick's scale and then parsed back with
					// Double.valueOf; text that does not parse throws and stops the whole loop.
					sRet = MarketDataUtils.formatDecimal( result.get(key) ,snap.getScale(),true,snap.getScale());
					result.put(key, sRet);
					snap.setLastPx(Double.valueOf(sRet));
					break;
				case "TradeQty":
					// Long.valueOf accepts only integer text, so any fractional output from
					// formatDecimal throws here.
					sRet =MarketDataUtils.formatDecimal( result.get(key),snap.getScale(),false,0);
					result.put(key, sRet);
					snap.setLastQty(Long.valueOf(sRet));
					break;
				case "TradeBSFlag":
					// Switching on a null String throws NullPointerException, so a TradeBSFlag key
					// with no value ends the loop. B, S and N map to fixed labels, and any other
					// flag leaves an empty label.
					String Side = result.get(key);
					String ret="";
					switch (Side) {
						case "B": ret="外盘"; break;
						case "S": ret="内盘"; break;
						case "N": ret="未知"; break;
						default: break;
					}
					
					// The label is stored as bytes in the platform default charset; the map keeps
					// the raw flag.
					snap.setExecType(ret.getBytes());
					
					break;
				case "TradeMoney":
					// Trade money uses the fixed arguments 5 and 0 rather than the tick's scale.
					sRet =MarketDataUtils.formatDecimal( result.get(key) ,5,true,0);
					result.put(key, sRet);
					snap.setTradeMoney(Double.valueOf(sRet));

					break;
				default:
					break;
				}	
			}
			
			// Only keys that the tick's extend-field map already holds are updated with the
			// formatted result value; result keys missing there are not added.
			for(String key:snap.getExtendField().keySet()) {
				if(result.containsKey(key)) {
					snap.getExtendField().put(key, result.get(key) );
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
	}

	/**
	 * Returns null for any key not listed below, and null or a partial value when a step throws.
	 * The OrigTime case also writes its padded or truncated time back to the snapshot, so later
	 * calls see the changed value.
	 */
	@Override
	public String getFormatValue(String key, SnapShotEntity snap) {

		String sRet = null;
		
		try {
			switch (key) {
				case "OrigTime":
					String[] arr=snap.getOrigTime().split("-");
					if(arr.length==2&&arr[1].length()==5) {
						snap.setOrigTime(arr[0]+"-0"+arr[1]);
					}
					// For market 8 the time is cut to its first 15 characters, the length of
					// yyyyMMdd-HHmmss, so any extra trailing characters are dropped before
					// formatting.
					if (snap.getMarket()==8) {
						String origTime = snap.getOrigTime();
						if (origTime.length()>15) {
							origTime = origTime.substring(0, 15);
							snap.setOrigTime(origTime);
						}
					}
					sRet = MarketDataUtils.getFormatedDate2(  snap.getOrigTime(),"yyyyMMdd-HHmmss","yyyy-MM-dd HH:mm:ss");
					break;
				case "PreClosePx":
					// Prices and the trade value are returned as the snapshot holds them, without
					// formatDecimal.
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
				 
					// Snap type 4 fixes the last formatDecimal argument at 3; other types use the
					// scale.
					if(snap.getSnapType()==4)
						sRet=  MarketDataUtils.formatDecimal(BigDecimal.valueOf( snap.getTotalVolumeTrade()).toPlainString(), snap.getScale(),false,3);
					else
						sRet=  MarketDataUtils.formatDecimal(BigDecimal.valueOf( snap.getTotalVolumeTrade()).toPlainString(), snap.getScale(),false,snap.getScale());
					
					break;
				case "buy1": case "buy2":case "buy3":case "buy4":
				case "buy5":case "buy6":case "buy7":case "buy8":
				case "buy9": case "buy10":case "buy11":case "buy12":
				case "buy13":case "buy14":case "buy15":case "buy16":
				case "buy17": case "buy18":case "buy19":case "buy20":
					StringBuffer ssbuy = new StringBuffer();
					// The level number comes from stripping the prefix, so buy10 gives 10 and
					// reads index 9. The check equals idx <= size: with 3 buy levels, buy3 returns
					// a value and buy4 returns an empty string, not null.
					int idxbuy = Integer.valueOf(key.replaceAll("buy", ""));
					if (idxbuy-1 <= snap.getBuys().size()-1) {
						MDEntry mdbuy = snap.getBuys().get(idxbuy-1);
						// Each level is price, size and order count joined by single spaces, with
						// the size formatted using 3 and the count using 0.
						ssbuy.append(  MarketDataUtils.formatDecimal( String.valueOf(mdbuy.getMDEntryPx()), snap.getScale(), true,snap.getScale()));
						ssbuy.append(" ");		
						ssbuy.append(MarketDataUtils.formatDecimal(  String.valueOf(mdbuy.getMDEntrySize()) ,3,false,0));
						ssbuy.append(" ");		
						ssbuy.append(MarketDataUtils.formatDecimal(String.valueOf( mdbuy.getNumOfOrders()) ,0 ,false, 0));
					 
					}
					sRet=ssbuy.toString();
					break;
					
				case "sell1":case "sell2":case "sell3":case "sell4":
				case "sell5":case "sell6":case "sell7":case "sell8":
				case "sell9":case "sell10":case "sell11":case "sell12":
				case "sell13":case "sell14":case "sell15":case "sell16":
				case "sell17":case "sell18":case "sell19":case "sell20":
					 
					StringBuffer sssell = new StringBuffer();
					// The layout and bounds rule are the same as for the buy levels, applied to
					// the sell side.
					int idxsell = Integer.valueOf(  key.replaceAll("sell", ""));
					if (idxsell-1 <= snap.getSells().size()-1) {
						MDEntry mdsell = snap.getSells().get(idxsell-1);
						sssell.append(  MarketDataUtils.formatDecimal( String.valueOf(mdsell.getMDEntryPx()), snap.getScale(), true, snap.getScale()));
						sssell.append(" ");		
						sssell.append(MarketDataUtils.formatDecimal( String.valueOf( mdsell.getMDEntrySize()) ,3 ,false, 0));
						sssell.append(" ");		
						sssell.append(MarketDataUtils.formatDecimal( String.valueOf( mdsell.getNumOfOrders()) ,0 ,false, 0));
						 
					}
					sRet=sssell.toString();
					break;
				case "YieldToMaturity":
					// Concatenating a missing Long with "" yields the text "null", which
					// formatDecimal then receives; the same holds for every extendFieldLong lookup
					// below.
					sRet = MarketDataUtils.formatDecimal(snap.getExtendFieldLong().get(key)+"", 4,true , 4);
				break;
				case "TotalBidQty": case "TotalOfferQty":
				 	sRet = MarketDataUtils.formatDecimal( snap.getExtendFieldLong().get(key)+"" ,snap.getScale(),true,snap.getScale());
				break;
				
				 case "EtfBuyMoney":case "EtfSellMoney":	
				 case "WithdrawBuyMoney":case "WithdrawSellMoney":
				 sRet = MarketDataUtils.formatDecimal(snap.getExtendFieldLong().get(key)+"",snap.getScale(),true,snap.getScale());
				break;
			 	case "Turnover":
			 	// Turnover reformats TotalValueTrade with 1 for both precision arguments.
			 	sRet = MarketDataUtils.formatDecimal(snap.getTotalValueTrade()+"",1,true,1);
			 	break;
			 case "buyOrderQty":
				// Only the first buy level is read. Its order quantities are joined by single
				// spaces with no trailing space; a null order list gives an empty string, and an
				// empty book leaves the result null.
				if(snap.getBuys().size()>0) {
					MDEntry mdebuy = snap.getBuys().get(0);
					Vector<Order> buyords = mdebuy.getNoOrders();
					StringBuffer sBuyOrdQty = new StringBuffer();
					if( buyords!=null) {
						for(int j=0;j<buyords.size();j++) {
							Order o = buyords.get(j);
							sBuyOrdQty.append(MarketDataUtils.formatDecimal(o.getOrderQty()+"" ,3 ,false, 0));
							if(j!=buyords.size()-1) {
								sBuyOrdQty.append(" ");
							}
						}
					}
					sRet = sBuyOrdQty.toString();
				}	
				 
			 	break;
			 case "sellOrderQty": 
				 // This mirrors buyOrderQty for the first sell level.
				 if(snap.getSells().size()>0) {
						MDEntry mdsellord = snap.getSells().get(0);
						Vector<Order> sellords = mdsellord.getNoOrders();
						StringBuffer sSellOrdQty = new StringBuffer();
						if( sellords!=null) {
							for(int j=0;j<sellords.size();j++) {
								Order o = sellords.get(j);
								sSellOrdQty.append(MarketDataUtils.formatDecimal(o.getOrderQty()+"" ,3 ,false, 0));
								if(j!=sellords.size()-1) {
									sSellOrdQty.append(" ");
								}
							}
						}
						sRet = sSellOrdQty.toString();
				 } 
				
			 	break;
			 case "NumTrades":
				 sRet = snap.getExtendFieldLong().get(key) +"";
				 break;
			 case "IOPV":case "AltWeightedAvgOfferPx":case "WeightedAvgOfferPx":case "ETFBuyAmount":
			 case "ETFSellAmount":case "AltWeightedAvgBidPx":case "WeightedAvgBidPx":case "WarUpperPx":
			 case "WarLowerPx":case "TotalWarrantExecQty":case "WithdrawBuyAmount":case "WithdrawSellAmount":
				 sRet = MarketDataUtils.formatDecimal( snap.getExtendFieldLong().get(key)+"" ,snap.getScale(),true,snap.getScale());
				 break;
			 case "ETFBuyNumber":case "ETFSellNumber":case "TotalOfferNumber":case "WithdrawBuyNumber":
			 case "WithdrawSellNumber":case "TotalBidNumber":
			 case "NoOfferLevel":case "NoBidLevel":case "OfferTradeMaxDuration":
			 case "BidTradeMaxDuration":case "NumOfferOrders":case "NumBidOrders":
			 case "ImageStatus":
				 // These counts are returned unformatted, so a missing key becomes "null".
				 sRet = snap.getExtendFieldLong().get(key)+"";
				 break;
			 case "TradingPhaseCode":case "InstrumentStatus":case "DataStatus":case "extendFieldStr":case "DataTimestamp":
				 // String extend fields are returned directly, so a missing key gives null.
				 sRet = snap.getExtendFieldStr().get(key);
				 break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sRet;
	}

}
