/*
 * Holds one exchange market-data record (a snapshot or a tick-by-tick order, trade, merged or
 * channel message) and renders it as a comma-separated line, either as raw cells or as key:value
 * pairs with display formatting. setHeader must run first for a given market prefix, data level
 * and mtype: it caches the column map and its title line under a key built from those three
 * values, and getResultString reads that same cache entry back. setValue fills a name-to-raw-value
 * map for the cached columns, and in JSON mode getValue turns each cell into a formatted display
 * string. cloneSnap makes a deep copy by serializing and deserializing the entity.
 */
package com.rennetra.bfcodec.entity;

import com.rennetra.bfcodec.builder.ConstantData;
import com.rennetra.bfcodec.util.Cache;
import com.rennetra.bfcodec.util.MarketDataUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Must stay Serializable with serializable fields, because cloneSnap copies the object through
 * Java serialization.
 */
public class SnapTickEntity extends BaseSnapEntity implements Serializable{
	private static final long serialVersionUID = -6748116785855017574L;

	/**
	 * In markets other than SZ_MARKET, getValue(OrigTime) rewrites this field in place, so
	 * getOrigTime and toString show the normalized text after that call.
	 */
	protected String OrigTime;
	
	private long imsgtype;
	
	private long msgLen;
	
	/**
	 * Zero is treated as "not set": setValue writes an empty cell for it, while getValue writes
	 * "0".
	 */
	private int ChannelNo;
	
	private long ApplSeqNum;
	
	/**
	 * The byte-array fields start at fixed widths (3, 4, 1, 8, 12, 30, 1 bytes); the setters store
	 * the passed array itself, so a caller can replace them with arrays of any length.
	 */
	private byte[] MDStreamID = new byte[3];
	
	private long BidApplSeqNum;
	
	private long OfferApplSeqNum;
	
	private byte[] SecurityIDSource = new byte[4];
	
	private double LastPx;
	
	private long LastQty;
	
	private double TradeMoney;
	
	private long TradeBuyNo;
	
	private long TradeSellNo;
	
	private long OrderNO;
	
	private long Balance;
	
	private long BizIndex;
	
	private long BuyOrderNO;
	
	/**
	 * Chooses how getValue maps ExecType to a Side label for markets other than SZ_MARKET; null
	 * selects the snapType-based mapping.
	 */
	private String Type;
	
	private long SellOrderNO;
	
	/**
	 * One flag byte shown under several column names (ExecType, Side, TradeBSFlag, OrderBSFlag).
	 */
	private byte[] ExecType = new byte[1];
	
	private long TransactTime;
	
	private byte[] ConfirmID = new byte[8];
	
	private byte[] Contactor = new byte[12];
	
	private byte[] ContactInfo = new byte[30];
	
	private byte[] OrdType = new byte[1];
	
	private short ExpirationDays;
	
	private int ExpirationType;
		
	/**
	 * Extra named values; setValue copies only the entries whose key is also a header column.
	 */
	protected Map<String, String> extendField;
	
	
	/**
	 * Builds the raw cell map for the columns in header; market, mtype and Nowtime are always
	 * added, other entries only when their column exists. A null header throws on the first
	 * containsKey, and the catch returns just those three entries. Any exception leaves the map as
	 * filled so far.
	 */
	private Map<String, String> setValue(Map<String, String> header) {
		Map<String, String> result = new HashMap<String, String>();
		isValueSet = true;
		
		long startTime = 0;
		long endTime = 0;
		startTime = System.currentTimeMillis();
		String imageStatus = "";
		String snapName = "";
		try {
			// Gives each known snapType its own fixed label; an unmatched type leaves the market
			// name without a suffix.
			if (this.snapType==ConstantData.SNAPSHOT) {
				snapName = "快照";
			}
			if (this.snapType==ConstantData.TICKBYTICK) {
				snapName = "逐笔委托";
			}
			if (this.snapType==ConstantData.TICKEXE) {
				snapName = "逐笔成交";
			}					
			if (this.snapType==ConstantData.TICKMERGER) {
				snapName = "逐笔合并";
			}					
			if (this.snapType==ConstantData.TICKCHANNEL) {
				snapName = "逐笔通道";
			}	
			
			result.put("market", marketPrefix + "Level-" + dataLevel + snapName);
			result.put("mtype", mtype + "");
			result.put("Nowtime", nowTime);			
			
			if (header.containsKey("seqNo")) result.put("seqNo", seqNo == null ? "" : seqNo);
			// TradeIndex and ApplSeqNum are two column names for the same sequence number.
			if (header.containsKey("TradeIndex")) result.put("TradeIndex", ApplSeqNum + "");
			
			
			if (header.containsKey("ApplSeqNum")) result.put("ApplSeqNum", ApplSeqNum + "");
			
			
			if (header.containsKey("OrigTime"))  {
				result.put("OrigTime", OrigTime == null ? "" : OrigTime);
			}
			if (header.containsKey("ChannelNo")) {
				result.put("ChannelNo", ChannelNo == 0 ? "" : ChannelNo + "");
			}
			
			// Byte fields are decoded as UTF-8 and trimmed, so padding spaces or NULs at either
			// end vanish from the cell.
			if (header.containsKey("MDStreamID")) result.put("MDStreamID", new String(MDStreamID, "UTF-8").trim());
			
			if (header.containsKey("SecurityID")) {
				result.put("SecurityID", SecurityID == null ? ""	: SecurityID);
			}
			if (header.containsKey("SecurityIDSource")) result.put("SecurityIDSource", new String(SecurityIDSource, "UTF-8").trim());
			// Price, LastPx and TradePrice all show the unformatted LastPx double; formatting
			// happens only in getValue.
			if (header.containsKey("Price")) result.put("Price", LastPx + "");
			if (header.containsKey("LastPx")) result.put("LastPx", LastPx + "");
			if (header.containsKey("TradePrice")) result.put("TradePrice", LastPx + "");
			
			if (header.containsKey("LastQty")) result.put("LastQty", LastQty + "");		
			// LastQty, OrderQty and TradeQty likewise share the single LastQty field.
			if (header.containsKey("OrderQty")) result.put("OrderQty", LastQty + "");
			if (header.containsKey("TradeQty")) result.put("TradeQty", LastQty + "");
			if (header.containsKey("ExecType")) result.put("ExecType", new String(ExecType, "UTF-8").trim());
			if (header.containsKey("Side")) result.put("Side", new String(ExecType, "UTF-8").trim());
			if (header.containsKey("TradeBSFlag")) result.put("TradeBSFlag", new String(ExecType, "UTF-8").trim());
			if (header.containsKey("OrderBSFlag")) result.put("OrderBSFlag", new String(ExecType, "UTF-8").trim());
			if (header.containsKey("TransactTime")) result.put("TransactTime", TransactTime + "");
			if (header.containsKey("TradeTime")) result.put("TradeTime", TransactTime + "");
			if (header.containsKey("BizIndex")) result.put("BizIndex", BizIndex + "");		
			if (header.containsKey("OrdType")) result.put("OrdType", new String(OrdType, "UTF-8").trim());
			if (header.containsKey("Contactor")) result.put("Contactor", new String(Contactor, "UTF-8").trim());
			if (header.containsKey("ConfirmID")) result.put("ConfirmID", new String(ConfirmID, "UTF-8").trim());
			if (header.containsKey("ContactInfo")) result.put("ContactInfo", new String(ContactInfo, "UTF-8").trim());
			if (header.containsKey("ExpirationDays")) result.put("ExpirationDays", ExpirationDays + "");
			if (header.containsKey("ExpirationType")) result.put("ExpirationType", ExpirationType + "");
			if (header.containsKey("BidApplSeqNum")) result.put("BidApplSeqNum", BidApplSeqNum + "");
			if (header.containsKey("OfferApplSeqNum")) result.put("OfferApplSeqNum", OfferApplSeqNum + "");
			if (header.containsKey("TradeMoney")) result.put("TradeMoney", TradeMoney + "");
			if (header.containsKey("TradeBuyNo")) result.put("TradeBuyNo", TradeBuyNo + "");
			if (header.containsKey("TradeSellNo")) result.put("TradeSellNo", TradeSellNo + "");
			
			if (this.extendField!=null) {//如果此字段为空，则不放入结果集，不显示对应的字段
				for (String key:this.extendField.keySet()) {
					if (header.containsKey(key)) result.put(key, this.extendField.get(key));
				}
			}
			// FIXTAG_ and TAG_ entries are added without checking the header; setHeader registers
			// the same prefixed names as columns.
			if (this.fixtag!=null) {
				for (int ikey:this.fixtag.keySet()) {
					result.put("FIXTAG_" + ikey, this.fixtag.get(ikey));
				}
			}
			if (this.tag!=null) {
				for (int key:this.tag.keySet()) {
					result.put("TAG_" + key, this.tag.get(key));
				}
			}
		} catch (Exception e) {
		}
		endTime  = System.currentTimeMillis();
		return result;
	}
	
	/**
	 * Returns the display text for one column: times reformatted, quantities and prices passed
	 * through formatDecimal, flags mapped to labels. Constants with no case, and any case that
	 * throws, give "".
	 */
	public String getValue(TickEnum key) {

		String sRet = "";

		try {

			switch (key) {
			
			
			// If extendField is null the lookup throws and "" is returned; a missing key returns
			// null.
			case DataStatus:
				sRet = this.extendField.get("DataStatus");
				break;

			// Outside SZ_MARKET a 7-digit time gets a leading zero to fit HHmmssSS, e.g. 9301500
			// becomes "09301500", read as 09:30:15.
			case TransactTime:
				if (market == ConstantData.SZ_MARKET) {
					sRet = MarketDataUtils.getFormatedDate2(this.TransactTime + "", "yyyyMMddHHmmssSSS", "HH:mm:ss");
				}
				else {
					sRet = MarketDataUtils.getFormatedDate2(((this.TransactTime + "").length()==7 ? "0" + this.TransactTime : this.TransactTime + ""), "HHmmssSS", "HH:mm:ss");
				}
				break;

			case LastQty:
				sRet = MarketDataUtils.formatDecimal(LastQty + "", 2, false, 0);	
				break;
			// SZ_MARKET passes a fixed 2 as formatDecimal's second argument, other markets pass
			// the entity's scale.
			case OrderQty:
				if (market == ConstantData.SZ_MARKET) {
					sRet = MarketDataUtils.formatDecimal(LastQty + "", 2, false, 0);
				}
				else {
					sRet = MarketDataUtils.formatDecimal(LastQty + "", scale, false, 0);
				}
				break;				
			case TradeQty:
				sRet = MarketDataUtils.formatDecimal(LastQty + "", scale, false, 0);
				break;
			// TradePrice and LastPx have no break and fall through to Price, which yields the same
			// formatted LastPx in every branch.
			case TradePrice:
				sRet = MarketDataUtils.formatDecimal(LastPx + "", scale, true, 3);
			case LastPx:
				sRet = MarketDataUtils.formatDecimal(LastPx + "", scale, true, 3);
			case Price:
				if (market == ConstantData.SZ_MARKET) {
					sRet = MarketDataUtils.formatDecimal(LastPx + "", scale, true, 3);
				}
				else {
					sRet = MarketDataUtils.formatDecimal(LastPx + "", scale, true, 3);
				}
				break;
			case imsgtype:
				sRet = imsgtype + "";
				break;
			case msgLen:
				sRet = msgLen + "";
				break;				
			case ChannelNo:
				sRet = ChannelNo + "";
				break;
				
			case TradeChannel:
				sRet = ChannelNo + "";
				break;
				
			case TradeIndex:
				sRet = ApplSeqNum + "";
				break;						
			case ApplSeqNum:
				sRet = ApplSeqNum + "";
				break;		
			case MDStreamID:
				sRet = new String(MDStreamID, "UTF-8").trim();
				break;
				
			case BidApplSeqNum:
				sRet = BidApplSeqNum + "";
				break;							
			case OfferApplSeqNum:
				sRet = OfferApplSeqNum + "";
				break;							

			case SecurityIDSource:
				sRet = new String(SecurityIDSource, "UTF-8").trim();
				break;
				
			// Trade money always passes a fixed 5 as formatDecimal's second argument, independent
			// of scale.
			case TradeMoney:
				sRet = MarketDataUtils.formatDecimal(TradeMoney + "", 5, true, 0);
				break;	
							
			case TradeBuyNo:
				sRet = TradeBuyNo + "";
				break;				
			case TradeSellNo:
				sRet = TradeSellNo + "";
				break;						
			// The Side label comes from the ExecType text, chosen by market, then by snapType or
			// Type; a code with no listed label leaves "".
			case Side:
				// '1'（逐笔委托）买  '2'（逐笔委托）卖
				String sExecType = new String(ExecType);
				// In SZ_MARKET only TICKBYTICK and TICKEXE records get a label; Type is not
				// consulted.
				if (this.market == ConstantData.SZ_MARKET) {
					if (this.snapType == ConstantData.TICKBYTICK) {
						switch (sExecType) {
						case "1":
							sRet = "买";
							break;
						case "2":
							sRet = "卖";
							break;
						case "G":
							sRet = "借入";
							break;
						case "F":
							sRet = "出借";
							break;
						}
					} else if (this.snapType == ConstantData.TICKEXE) {
						switch (sExecType) {
						case "F":
							sRet = "成交";
							break;
						case "4":
							sRet = "撤销";
							break;
						}
					}
				} else {
					// With no Type, the record's snapType selects between the trade codes B/S/N
					// and the order codes B/S.
					if (Objects.isNull(Type)) {
						if (this.snapType == ConstantData.TICKEXE) {
							// 'B'-深市行情主动买 'S'-深市行情主动卖 'N'-深市行情未知 
							switch (sExecType) {
							case "B":
								sRet = "外盘";
								break;
							case "S":
								sRet = "内盘";
								break;
							case "N":
								sRet = "未知";
								break;
							}
						}else if (this.snapType == ConstantData.TICKBYTICK) {
							switch (sExecType) {
							case "B":
								sRet = "买单";
								break;
							case "S":
								sRet = "卖单";
								break;
							}
						}
						
					} else if (Type.equals("A") || Type.equals("D")) {
						switch (sExecType) {
						case "B":
							sRet = "买单";
							break;
						case "S":
							sRet = "卖单";
							break;
						}
					} else if (Type.equals("S")) {
						// These codes are longer than one character, so they match only when
						// setExecType has stored an array longer than the default one byte.
						switch (sExecType) {
						case "START":
							sRet = "启动";
							break;
						case "OCALL":
							sRet = "开市集合竞价";
							break;
						case "TRADE":
							sRet = "连续自动撮合";
							break;
						case "SUSP":
							sRet = "停牌";
							break;
						case "CLOSE":
							sRet = "闭市";
							break;
						case "ENDTR":
							sRet = "交易结束";
							break;
						case "ADD":
							sRet = "产品未上市";
							break;

						}
					} else if (Type.equals("T")) {
						//'B'-深市行情主动买 'S'-深市行情主动卖 'N'-深市行情未知 
						switch (sExecType) {
						case "B":
							sRet = "外盘";
							break;
						case "S":
							sRet = "内盘";
							break;
						case "N":
							sRet = "未知";
							break;
						}						
					}
				}
				break;
			// Decoded with the platform default charset and not trimmed, unlike the other byte
			// fields.
			case ExecType:
				sRet = new String(ExecType);
				break;
			case ConfirmID:
				sRet = new String(ConfirmID, "UTF-8").trim();
				break;
			case Contactor:
				sRet = new String(Contactor, "UTF-8").trim();
				break;
			case ContactInfo:
				sRet = new String(ContactInfo, "UTF-8").trim();
				break;
			case OrdType:
				sRet = new String(OrdType, "UTF-8").trim();
				break;
			case ExpirationDays:
				sRet = ExpirationDays + "";
				break;
			case ExpirationType:
				sRet = ExpirationType + "";
				break;
			// SZ_MARKET reads a 17-digit timestamp; other markets first reshape the text so it
			// fits one of several patterns, then reformat it to "yyyy-MM-dd HH:mm:ss".
			case OrigTime:
				String origDateFormat = "yyyyMMdd-HHmmss";
				if (this.market==ConstantData.SZ_MARKET) {
					sRet = MarketDataUtils.getFormatedDate2(this.OrigTime, "yyyyMMddHHmmssSSS", "yyyy-MM-dd HH:mm:ss");
				}
				else {
					// Only a value with exactly one '-' is repaired here; a null OrigTime throws
					// and the method returns "".
					String[] arr = this.OrigTime.split("-");
					if (arr.length==2) {
						if (arr[1].length()==7) {//20131111-1330674
							this.OrigTime = arr[0] + "-0" + arr[1] ;
							origDateFormat = "yyyyMMdd-HHmmssSS";
						}
						else if (arr[1].equals("0")) {//1600580-0
							// A time part of "0" is widened to a run of zeros, keeping the default
							// pattern.
							arr[1] = "00000000";
							this.OrigTime = arr[0] + "-0" + arr[1] ;
						} else if (arr[1].length() == 5) {// 20131111-84524
							// Padding gives a six-digit time, e.g. "20131111-84524" becomes
							// "20131111-084524", matching yyyyMMdd-HHmmss.
							this.OrigTime = arr[0] + "-0" + arr[1];
						} else if (arr[1].contains(":")) {//20201102-18:30:01.010
							origDateFormat = "yyyyMMdd-HH:mm:ss";
						}
					}
					
					// For SHPH_MARKET text without colons is cut to 15 characters, the length of
					// yyyyMMdd-HHmmss.
					if (this.market==ConstantData.SHPH_MARKET && !this.OrigTime.contains(":")) {
						String origTime = this.OrigTime;
						if (origTime.length()>15) {
							origTime = origTime.substring(0, 15);
							this.OrigTime = origTime;
						}
					}
					if (this.market==ConstantData.SHL2BIN_MARKET) {
						String origTime = this.OrigTime;						
						// A '9' in the first hour position means a one-digit hour; inserting '0'
						// at index 8 turns "201311119301500" into "2013111109301500". Text shorter
						// than nine characters throws here and gives "".
						if("9".equals(origTime.substring(8, 9))) {							
							this.OrigTime = origTime.substring(0,8) + "0" + origTime.substring(8, this.OrigTime.length());
						}
						// Cut to the 16 characters of yyyyMMddHHmmssSS, after any padding.
						if (this.OrigTime.length()>=16) {
							this.OrigTime = this.OrigTime.substring(0, 16);
						}
					
						origDateFormat = "yyyyMMddHHmmssSS";
					}
	 
					// Runs after the other checks, so a 21-character value such as the colon
					// example gets the millisecond pattern instead of yyyyMMdd-HH:mm:ss.
					if (this.OrigTime.length()==21 && this.OrigTime.contains("-") && this.OrigTime.contains(":") && this.OrigTime.contains(".")){
						origDateFormat = "yyyyMMdd-HH:mm:ss.SSS";
					}				
					
					sRet = MarketDataUtils.getFormatedDate2(this.OrigTime, origDateFormat, "yyyy-MM-dd HH:mm:ss");
				}
				break;
			default:
				break;
			}
			

		} catch (Exception e) {

		}

		return sRet;
	}
	
	/**
	 * Adds FIXTAG_ and TAG_ columns to the caller's map, builds the title line from the map's
	 * values, and caches both. Cache entries are written only when absent, so the first header
	 * registered for a key is kept.
	 */
	@Override
	public void setHeader(Map<String, String> headerMap)
	{
		int count = 0;
		StringBuffer title = new StringBuffer();
		try {
			if (this.fixtag!=null) {
				for (int ikey:fixtag.keySet()) {
					headerMap.put("FIXTAG_" + ikey, "FIXTAG_" + ikey);
				}
			}
			if (this.tag!=null) {
				for (int key:tag.keySet()) {
					headerMap.put("TAG_" + key, "TAG_" + key);
				}
			}
			// Title order is the map's iteration order; getResultString walks the same cached map,
			// so its cells line up with these titles.
			for (String key:headerMap.keySet()) {
				count++;
				title.append(headerMap.get(key));
				if (count!=headerMap.keySet().size()) {title.append(",");}

				result.put(key, "0");
			}
			
			// The key must match the one getResultString builds, or no columns are found and the
			// output is empty.
			String hKey = this.getMarketPrefix() + "_" + this.getDataLevel() + "_" + this.getMtype();
	        if (!Cache.hasCache(hKey)) {
	        	Cache.putCache(hKey, headerMap);
	        }
	        // The title line sits beside the column map under the same key plus "_t".
	        hKey = hKey + "_t";
	        if (!Cache.hasCache(hKey)) {
	        	Cache.putCache(hKey, title.toString());
	        }
		} catch (Exception e) {
		}
		result = null;
	}
	 
	public void formatData() {

	}

	
	/**
	 * Writes one cell per cached header column in the header's order, joined with commas; with no
	 * cached header the result is "".
	 */
	private String getResultString(boolean useJSON) {
		int count=0;
		String key = this.getMarketPrefix() + "_" + this.getDataLevel() + "_" + this.getMtype();
        // The cached value is the map stored by setHeader; its keys are column names.
        Map<String, String> header = (Map<String, String>) Cache.getCache(key);
		Map<String, String> result = setValue(header);
		StringBuffer content = new StringBuffer();
		count = 0;
		if (header!=null) {
			for (String key1:header.keySet()) {
				count++;
				if (result.get(key1)!=null) {
					if (useJSON) {
						String value = result.get(key1);
						try {
							// In JSON mode the key is looked up as a TickEnum constant so the
							// formatted value replaces the raw one; the pair is written as
							// key:value without quotes.
							value = this.getValue(TickEnum.valueOf(key1));
						} catch (IllegalArgumentException e) {
							// A column without a TickEnum constant keeps its cell value.
						}
						content.append(key1 + ":" + value);
					}
					else {
						content.append(result.get(key1));						
					}
				}
				else{
					// A column with no value still takes its place, e.g. columns A, B, C with B
					// missing give "a,,c".
					content.append("");
				}
				
				if (count!=header.keySet().size()) {content.append(",");}
			}				
		}

		return content.toString();
		
	}

	/**
	 * Raw cell values, in header order, with no keys.
	 */
	public String toCSVString() {
		return this.getResultString(false);
	}

	/**
	 * Same columns as toCSVString, written as key:value pairs with getValue formatting.
	 */
	public String toJSONString() {
		return this.getResultString(true);
	}

	@Override
	public String getOrigTime() {
		return OrigTime;
	}

	@Override
	public void setOrigTime(String origTime) {
		OrigTime = origTime;
	}

	public Map<String, String> getExtendField() {
		return extendField;
	}

	public void setExtendField(Map<String, String> extendField) {
		this.extendField = extendField;
	}

	@Override
	public Map<Integer, String> getFixtag() {
		return fixtag;
	}

	@Override
	public void setFixtag(Map<Integer, String> fixtag) {
		this.fixtag = fixtag;
	}
	
  /**
   * Deep copy: every object reachable from this entity is written to a byte stream and read back
   * as a new object graph.
   */
  public SnapTickEntity cloneSnap(){
	  	long startTime = 0;
	  	long endTime = 0;
	  	startTime = System.currentTimeMillis();
    	SnapTickEntity outer = null;
    	    try {
    	        //将对象写到流里
    	        ByteArrayOutputStream bo=new ByteArrayOutputStream();
    	        ObjectOutputStream oo=new ObjectOutputStream(bo);
    	        oo.writeObject(this);
    	        //从流里读出来
    	        ByteArrayInputStream bi=new ByteArrayInputStream(bo.toByteArray());
    	        ObjectInputStream oi=new ObjectInputStream(bi);
    	        outer = (SnapTickEntity)(oi.readObject());
    	    } catch (IOException e) {
    	        // On either failure the stack trace is printed and null is returned, so callers
    	        // must handle a null copy.
    	        e.printStackTrace();
    	    } catch (ClassNotFoundException e) {
    	        e.printStackTrace();
    	    }
    	    endTime  = System.currentTimeMillis();
			return outer;
    }

  
    public long getImsgtype() {
		return imsgtype;
	}

	public void setImsgtype(long imsgtype) {
		this.imsgtype = imsgtype;
	}

	public long getMsgLen() {
		return msgLen;
	}

	public void setMsgLen(long msgLen) {
		this.msgLen = msgLen;
	}

	public int getChannelNo() {
		return ChannelNo;
	}

	public void setChannelNo(int channelNo) {
		ChannelNo = channelNo;
	}

	public long getApplSeqNum() {
		return ApplSeqNum;
	}

	public void setApplSeqNum(long applSeqNum) {
		ApplSeqNum = applSeqNum;
	}

	public byte[] getMDStreamID() {
		return MDStreamID;
	}

	/**
	 * Stores the given array reference; later changes to the caller's array show through this
	 * entity.
	 */
	public void setMDStreamID(byte[] mDStreamID) {
		MDStreamID = mDStreamID;
	}

	public long getBidApplSeqNum() {
		return BidApplSeqNum;
	}

	public void setBidApplSeqNum(long bidApplSeqNum) {
		BidApplSeqNum = bidApplSeqNum;
	}

	public long getOfferApplSeqNum() {
		return OfferApplSeqNum;
	}

	public void setOfferApplSeqNum(long offerApplSeqNum) {
		OfferApplSeqNum = offerApplSeqNum;
	}

	public byte[] getSecurityIDSource() {
		return SecurityIDSource;
	}

	public void setSecurityIDSource(byte[] securityIDSource) {
		SecurityIDSource = securityIDSource;
	}

	public double getLastPx() {
		return LastPx;
	}

	public void setLastPx(double lastPx) {
		LastPx = lastPx;
	}

	public long getLastQty() {
		return LastQty;
	}

	public void setLastQty(long lastQty) {
		LastQty = lastQty;
	}

	public double getTradeMoney() {
		return TradeMoney;
	}

	public void setTradeMoney(double tradeMoney) {
		TradeMoney = tradeMoney;
	}

	public long getTradeBuyNo() {
		return TradeBuyNo;
	}

	public void setTradeBuyNo(long tradeBuyNo) {
		TradeBuyNo = tradeBuyNo;
	}

	public long getTradeSellNo() {
		return TradeSellNo;
	}

	public void setTradeSellNo(long tradeSellNo) {
		TradeSellNo = tradeSellNo;
	}

	public long getOrderNO() {
		return OrderNO;
	}

	public void setOrderNO(long orderNO) {
		OrderNO = orderNO;
	}

	public long getBalance() {
		return Balance;
	}

	public void setBalance(long balance) {
		Balance = balance;
	}

	public long getBuyOrderNO() {
		return BuyOrderNO;
	}

	public void setBuyOrderNO(long buyOrderNO) {
		BuyOrderNO = buyOrderNO;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public long getSellOrderNO() {
		return SellOrderNO;
	}

	public void setSellOrderNO(long sellOrderNO) {
		SellOrderNO = sellOrderNO;
	}

	public long getBizIndex() {
		return BizIndex;
	}

	public void setBizIndex(long bizIndex) {
		BizIndex = bizIndex;
	}





	public long getTransactTime() {
		return TransactTime;
	}

	public void setTransactTime(long transactTime) {
		TransactTime = transactTime;
	}

	public byte[] getConfirmID() {
		return ConfirmID;
	}

	public void setConfirmID(byte[] confirmId) {
		ConfirmID = confirmId;
	}

	public byte[] getContactor() {
		return Contactor;
	}

	public void setContactor(byte[] contactor) {
		Contactor = contactor;
	}

	public byte[] getContactInfo() {
		return ContactInfo;
	}

	public void setContactInfo(byte[] contactInfo) {
		ContactInfo = contactInfo;
	}

	public short getExpirationDays() {
		return ExpirationDays;
	}

	public void setExpirationDays(short expirationDays) {
		ExpirationDays = expirationDays;
	}

	public int getExpirationType() {
		return ExpirationType;
	}

	public void setExpirationType(int expirationType) {
		ExpirationType = expirationType;
	}


	public byte[] getOrdType() {
		return OrdType;
	}

	public void setOrdType(byte[] ordType) {
		OrdType = ordType;
	}

	public byte[] getExecType() {
		return ExecType;
	}

	public void setExecType(byte[] execType) {
		ExecType = execType;
	}
	
	/**
	 * Byte arrays are printed as numeric lists via Arrays.toString; OrderNO, Balance, BizIndex,
	 * BuyOrderNO, SellOrderNO and Type are not included.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SnapTickEntity [OrigTime=");
		builder.append(OrigTime);
		builder.append(", snapType=");
		builder.append(snapType);
		builder.append(", imsgtype=");
		builder.append(imsgtype);
		builder.append(", msgLen=");
		builder.append(msgLen);
		builder.append(", ChannelNo=");
		builder.append(ChannelNo);
		builder.append(", ApplSeqNum=");
		builder.append(ApplSeqNum);
		builder.append(", MDStreamID=");
		builder.append(Arrays.toString(MDStreamID));
		builder.append(", BidApplSeqNum=");
		builder.append(BidApplSeqNum);
		builder.append(", OfferApplSeqNum=");
		builder.append(OfferApplSeqNum);
		builder.append(", SecurityIDSource=");
		builder.append(Arrays.toString(SecurityIDSource));
		builder.append(", LastPx=");
		builder.append(LastPx);
		builder.append(", LastQty=");
		builder.append(LastQty);
		builder.append(", TradeMoney=");
		builder.append(TradeMoney);
		builder.append(", TradeBuyNo=");
		builder.append(TradeBuyNo);
		builder.append(", TradeSellNo=");
		builder.append(TradeSellNo);
		builder.append(", ExecType=");
		builder.append(Arrays.toString(ExecType));
		builder.append(", TransactTime=");
		builder.append(TransactTime);
		builder.append(", ConfirmID=");
		builder.append(Arrays.toString(ConfirmID));
		builder.append(", Contactor=");
		builder.append(Arrays.toString(Contactor));
		builder.append(", ContactInfo=");
		builder.append(Arrays.toString(ContactInfo));
		builder.append(", OrdType=");
		builder.append(Arrays.toString(OrdType));
		builder.append(", ExpirationDays=");
		builder.append(ExpirationDays);
		builder.append(", ExpirationType=");
		builder.append(ExpirationType);
		builder.append(", extendField=");
		builder.append(extendField);
		builder.append("]");
		return builder.toString();
	}	
}
