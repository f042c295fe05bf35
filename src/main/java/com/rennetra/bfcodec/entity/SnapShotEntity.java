/*
 * Holds one market-data snapshot for a security: scalar prices and totals, buy and sell price
 * levels with their queued orders, extension maps and inherited tag maps. It renders the snapshot
 * as a comma-separated row or a line of key:value items. setHeader must run first for each
 * prefix/level/mtype combination, because it stores the column map and a title line in Cache under
 * that key. setValue turns the fields into a key-to-text map, and getResultString walks the cached
 * header keys to place each value in its column. cloneSnap deep-copies the snapshot through Java
 * serialization.
 */
package com.rennetra.bfcodec.entity;

import com.rennetra.bfcodec.builder.ConstantData;
import com.rennetra.bfcodec.util.Cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class SnapShotEntity extends BaseSnapEntity implements Serializable {

	private static final long serialVersionUID = 4838224337584066990L;

	protected int ChannelNo;//频道代码
	protected String mtype;//业务类型
	/**
	 * Prices and trade value are kept as text that defaults to "", so an unset price renders as an
	 * empty column rather than "null".
	 */
	private String OpenPx="";//开盘价
	private String ClosePx="";//收盘价
	private String PreClosePx="";//昨日收盘价
	private String HighPx="";//最高价
	private String LowPx="";//最低价
	private String LastPx="";//最新价
	private long NumTrades;//成交笔数
	protected long TotalVolumeTrade;//成交总量
	protected long TransactTime;//交易时间
	protected int OrigDate;//数据日期
	protected int TotNoRelatedSym;//消息包含信息的商品数
	protected String TradingSessionID;//证券数据所处证券交易所的交易时段
	protected String TotalValueTrade="";//成交总金额
	private String PrevSetPx="";//昨结算
	private long TotalLongPosition;//总持仓量

	/**
	 * Extension fields are grouped by value type, and any of these maps may be null. setValue
	 * copies an entry only when its key is a header column, and getExtendValue needs all three
	 * maps to be set.
	 */
	protected Map<String, String> extendFieldStr;
	protected Map<String, Double> extendFieldDbl;
	protected Map<String, Long> extendFieldLong;
	/**
	 * Price levels are kept in order: index i is emitted as column buy(i+1) or sell(i+1), so index
	 * 0 becomes buy1.
	 */
	private Vector<MDEntry> buys = new Vector<MDEntry>();
	private Vector<MDEntry> sells = new Vector<MDEntry>();
	
	/**
	 * Delegates formatting to the inherited formatData and gives null when none is set.
	 */
	public String getValue(String key) {
		String sRet = null;
		if (formatData != null) {
			sRet = formatData.getFormatValue(key, this);
		}
		return sRet;
	}

	/**
	 * Returns null unless formatData and all three extension maps exist and the key is present in
	 * at least one map; the value itself still comes from formatData.
	 */
	public String getExtendValue(String key) {
		String sRet = null;
		if (formatData != null && extendFieldStr != null && extendFieldLong != null && extendFieldDbl != null) {
			if (extendFieldStr.containsKey(key) || extendFieldLong.containsKey(key) || extendFieldDbl.containsKey(key))
				sRet = formatData.getFormatValue(key, this);
		}
		return sRet;
	}

	public Map<String, String> getHeader() {
		// Builds the same prefix_level_mtype key that setHeader and getResultString use. It
		// returns a fresh copy of the cached column map, or an empty map if nothing is cached yet,
		// so callers can add keys without changing the cached map.
		String headerKey = this.getMarketPrefix() + "_" + this.getDataLevel() + "_" + this.getMtype();
		Map<String, String> headerMap = new HashMap<String, String>();
		if (Cache.getCache(headerKey) != null) {
			headerMap.putAll((Map) Cache.getCache(headerKey));
		}
		return headerMap;
	}

	/**
	 * Adds a FIXTAG_n and a TAG_n column for every key in the inherited fixtag and tag maps, which
	 * mutates the caller's map. It then joins the column values into a comma-separated title and
	 * caches both the map and the title. Any exception is printed and swallowed, so a failure in
	 * the tag loops caches nothing.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public void setHeader(Map<String, String> headerMap) {
		int count = 0;
		StringBuffer title = new StringBuffer();
		try {
			if(null != fixtag){
				for (Iterator iterator = fixtag.keySet().iterator(); iterator.hasNext();) {
					int ikey = (int) iterator.next();
					headerMap.put("FIXTAG_" + ikey, "FIXTAG_" + ikey);
				}
			}
			if(null != tag){
				for (Iterator iterator = tag.keySet().iterator(); iterator.hasNext();) {
					int key = (int) iterator.next();
					headerMap.put("TAG_" + key, "TAG_" + key);
				}
			}

			// The count check stops a trailing comma: with columns SecurityID and LastPx the title
			// is "SecurityID,LastPx", in the map's own iteration order.
			Iterator it = headerMap.keySet().iterator();
			while (it.hasNext()) {
				Object key = it.next();
				count++;
				title.append(headerMap.get(key));
				if (count != headerMap.keySet().size()) {
					title.append(",");
				}
			}
			// Only the first caller for a key fills the cache. Later calls with different columns
			// leave the earlier map and the earlier title (stored under the key plus "_t") in
			// place.
			String headerKey = this.getMarketPrefix() + "_" + this.getDataLevel() + "_" + this.getMtype();
			if (!Cache.hasCache(headerKey)) {
				Cache.putCache(headerKey, headerMap);
			}
			headerKey += "_t";
			if (!Cache.hasCache(headerKey)) {
				Cache.putCache(headerKey, title.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("rawtypes")
	private Map<String, String> setValue() {
		// Reads columns through getHeader, so it sees only what setHeader cached. With no cached
		// header, only market, mtype, Nowtime, SecurityID, the tag values and the image-branch
		// levels below end up in the result.
		Map<String, String> result = new HashMap<String,String>();
		Map<String, String> header = this.getHeader();
		this.isValueSet = true;
		String imageStatus = "";
		String snapName = "";
		// For example, prefix P, level 2 and a SNAPSHOT or INDEXMD type give market "PLevel-2快照";
		// any other type leaves the suffix off.
		if (this.snapType == ConstantData.SNAPSHOT || this.snapType == ConstantData.INDEXMD)
			snapName = "快照";
		result.put("market", this.marketPrefix + "Level-" + this.dataLevel + snapName);
		result.put("mtype", this.mtype);
		result.put("Nowtime", this.nowTime);
		// Optional scalar columns are copied only when the header names them. A null seqNo or
		// OrigTime becomes "", so the row never shows "null".
		if (header.containsKey("seqNo"))
			result.put("seqNo", this.seqNo == null ? "" : this.seqNo);
		if (header.containsKey("OrigTime"))
			result.put("OrigTime", this.OrigTime == null ? "" : this.OrigTime);
		result.put("SecurityID", this.SecurityID);
		if (header.containsKey("ChannelNo"))
			result.put("ChannelNo", this.ChannelNo + "");
		if (header.containsKey("PreClosePx"))
			result.put("PreClosePx", this.PreClosePx);
		if (header.containsKey("PrevSetPx"))
			result.put("PrevSetPx", this.PrevSetPx);
		if (header.containsKey("NumTrades"))
			result.put("NumTrades", this.NumTrades+"");
		if (header.containsKey("TotalVolumeTrade"))
			result.put("TotalVolumeTrade", this.TotalVolumeTrade + "");
		if (header.containsKey("TotalValueTrade"))
			result.put("TotalValueTrade", this.TotalValueTrade);
		if (header.containsKey("OpenPx"))
			result.put("OpenPx", this.OpenPx);
		if (header.containsKey("ClosePx"))
			result.put("ClosePx", this.ClosePx);
		if (header.containsKey("HighPx"))
			result.put("HighPx", this.HighPx);
		if (header.containsKey("LowPx"))
			result.put("LowPx", this.LowPx);
		if (header.containsKey("LastPx"))
			result.put("LastPx", this.LastPx);
		// For each column the string, long and double maps are checked in that order, so a key
		// present in several maps ends up with the double's text. Doubles pass through
		// BigDecimal.valueOf(...).toPlainString() to avoid exponent form: 1.0E7 becomes
		// "10000000".
		if (header != null) {
			for (String key : header.keySet()) {
				if (this.extendFieldStr != null && header.containsKey(key)) {
					if (this.extendFieldStr.containsKey(key)) {
						result.put(key, this.extendFieldStr.get(key));
					}
				}
				if (this.extendFieldLong != null && header.containsKey(key)) {
					if (this.extendFieldLong.containsKey(key)) {
						result.put(key, this.extendFieldLong.get(key) + "");
					}
				}
				if (this.extendFieldDbl != null && header.containsKey(key)) {
					if (this.extendFieldDbl.containsKey(key)) {
						result.put(key, BigDecimal.valueOf(this.extendFieldDbl.get(key)).toPlainString());
					}
				}
			}
		}
		// The full order-book branch runs only for ConstantData.SH_MARKET at LEVEL2 when the long
		// extension ImageStatus equals 2. It writes every level whether or not the header has a
		// column for it, with buyN as "price size numOrders noOrdersCounts priceLevelOperator".
		if (this.market == ConstantData.SH_MARKET && this.dataLevel == ConstantData.LEVEL2 && extendFieldLong.get("ImageStatus")!=null &&extendFieldLong.get("ImageStatus").longValue() == 2) {
			StringBuffer ss = new StringBuffer();
			StringBuffer bb = new StringBuffer();
			StringBuffer buyPrice = null;
			StringBuffer sellPrice = null;
			MDEntry e=null;
			Vector<MDEntry> buyMDEntries = this.buys;
			Vector<MDEntry> sellMDEntries = this.sells;
			for (int i = 0; i < buyMDEntries.size(); i++) {
				buyPrice = new StringBuffer();
				e = buyMDEntries.get(i);
				buyPrice.append(e.getMDEntryPx());
				buyPrice.append(" ");
				buyPrice.append(e.getMDEntrySize());
				buyPrice.append(" ");
				buyPrice.append(e.getNumOfOrders());
				buyPrice.append(" ");
				buyPrice.append(e.getNoOrdersCounts());
				buyPrice.append(" ");
				buyPrice.append(e.getPriceLevelOperator());
				result.put("buy" + (i+1), buyPrice.toString());
				
				// Each order appends the level price followed directly by its position, number and
				// quantity. Orders within a level are split by "|" and levels by "&", but no "&"
				// follows the last level or a level with no orders. For example, two levels
				// holding two orders and one order give "o1|o2&o3".
				Vector<Order> orders = e.getNoOrders();
				for (int j = 0; j < orders.size(); j++) {
					Order order = orders.get(j);
					
					bb.append(e.getMDEntryPx());
					bb.append(order.getOrderQueueOperator());
					bb.append(order.getOrderQueueOperatorEntryID());
					bb.append(order.getOrderQty());
					if (j != orders.size()-1) {
						bb.append("|");
					}
				}
				// separator between price levels
				if (i != buyMDEntries.size()-1 && orders.size() > 0) {
					bb.append("&");
				}
				// buyOrderQty is rewritten on every level with the growing buffer, so after the
				// loop it holds the orders of all levels.
				result.put("buyOrderQty", bb.toString());
			}
			// The sell side mirrors the buy side, building the sellN columns and the cumulative
			// sellOrderQty.
			for (int i = 0; i < sellMDEntries.size(); i++) {
				sellPrice = new StringBuffer();
				e = sellMDEntries.get(i);
				sellPrice.append(e.getMDEntryPx());
				sellPrice.append(" ");
				sellPrice.append(e.getMDEntrySize());
				sellPrice.append(" ");
				sellPrice.append(e.getNumOfOrders());
				sellPrice.append(" ");
				sellPrice.append(e.getNoOrdersCounts());
				sellPrice.append(" ");
				sellPrice.append(e.getPriceLevelOperator());
				result.put("sell" + (i+1), sellPrice.toString());
				
				Vector<Order> orders = e.getNoOrders();
				for (int j = 0; j < orders.size(); j++) {
					Order order = orders.get(j);
					
					ss.append(e.getMDEntryPx());
					ss.append(order.getOrderQueueOperator());
					ss.append(order.getOrderQueueOperatorEntryID());
					ss.append(order.getOrderQty());
					if (j != orders.size()-1) {
						ss.append("|");
					}
				}
				// separator between price levels
				if (i != sellMDEntries.size()-1 && orders.size() > 0) {
					ss.append("&");
				}
				result.put("sellOrderQty", ss.toString());
			}
		} else {
			// Default layout: a level is written only when it is non-null and its buyN column
			// exists. It is rendered as "price size", with the order count appended at LEVEL2.
			MDEntry mdbuy;
			for (int i = 0; i < buys.size(); i++) {
				mdbuy = buys.get(i);
				if (null != mdbuy && header.containsKey("buy" + (i + 1))) {
					StringBuffer ssbuy = new StringBuffer();
					int idxbuy = i + 1;
					ssbuy.append(mdbuy.getMDEntryPx());
					ssbuy.append(" ");
					ssbuy.append(mdbuy.getMDEntrySize());
					if (this.dataLevel == ConstantData.LEVEL2) {
						ssbuy.append(" ");
						ssbuy.append(mdbuy.getNumOfOrders());
					}
					result.put("buy" + idxbuy, ssbuy.toString());
				}
			}
			// Sell levels follow the same rules, using the sellN columns.
			MDEntry mdsell;
			for (int i = 0; i < sells.size(); i++) {
				mdsell = sells.get(i);
				if (null != mdsell && header.containsKey("sell" + (i + 1))) {
					StringBuffer sssell = new StringBuffer();
					int idxsell = i + 1;
					sssell.append(mdsell.getMDEntryPx());
					sssell.append(" ");
					sssell.append(mdsell.getMDEntrySize());
					if (this.dataLevel == ConstantData.LEVEL2) {
						sssell.append(" ");
						sssell.append(mdsell.getNumOfOrders());
					}
					result.put("sell" + idxsell, sssell.toString());
				}
			}
			// Only the first level's queue is reported here, as quantities split by spaces: orders
			// of 100 and 200 give "100 200", and a null order list yields "".
			MDEntry mdebuy;
			if (header.containsKey("buyOrderQty") && buys!=null && buys.size() > 0) {
				mdebuy = buys.get(0);
				Vector<Order> buyords = mdebuy.getNoOrders();
				StringBuffer sBuyOrdQty = new StringBuffer();
				if (buyords != null) {
					Order order;
					for (int j = 0; j < buyords.size(); j++) {
						order = buyords.get(j);
						sBuyOrdQty.append(order.getOrderQty());
						if (j != buyords.size() - 1) {
							sBuyOrdQty.append(" ");
						}
					}
				}
				result.put("buyOrderQty", sBuyOrdQty.toString());
			}
			if (header.containsKey("sellOrderQty") && sells!=null && sells.size() > 0) {
				MDEntry mdsellord = sells.get(0);
				Vector<Order> sellords = mdsellord.getNoOrders();
				StringBuffer sSellOrdQty = new StringBuffer();
				if (sellords != null) {
					Order order;
					for (int j = 0; j < sellords.size(); j++) {
						order = sellords.get(j);
						sSellOrdQty.append(order.getOrderQty());
						if (j != sellords.size() - 1) {
							sSellOrdQty.append(" ");
						}
					}
				}
				result.put("sellOrderQty", sSellOrdQty.toString());
			}
		}

		// Tag values are written last, so a FIXTAG_ or TAG_ key overrides any earlier entry of the
		// same name. The keys must be Integer for the unboxing cast to succeed.
		if(null != fixtag){
			for (Iterator iterator = fixtag.keySet().iterator(); iterator.hasNext();) {
				int ikey = (int) iterator.next();
				result.put("FIXTAG_" + ikey, fixtag.get(ikey));
			}
		}
		if(null != tag){
			for (Iterator iterator = tag.keySet().iterator(); iterator.hasNext();) {
				int key = (int) iterator.next();
				result.put("TAG_" + key, tag.get(key));
			}
		}

		return result;
	}

	@SuppressWarnings("rawtypes")
	private String getResultString(boolean useJSON) {
		int count = 0;
		String headerKey = this.getMarketPrefix() + "_" + this.getDataLevel() + "_" + this.getMtype();
		Map<String, String> header = (Map) Cache.getCache(headerKey);
		Map<String, String> ret = this.setValue();
		StringBuffer content = new StringBuffer();
		count = 0;
		if (header != null) {
			for (Object key : header.keySet()) {
				count++;
				if (ret.get(key) != null) {
					if (useJSON) {
						content.append(key + ":" + ret.get(key));
					} else {
						content.append(ret.get(key));
					}
				} else {
					content.append("");
				}
				if (count != header.keySet().size()) {
					content.append(",");
				}
			}
		}
		return content.toString();
	}

	/**
	 * Delegates to getResultString with JSON mode off.
	 */
	public String toCSVString(boolean useFormat) {
		return this.getResultString(false);
	}

	/**
	 * Delegates to getResultString with JSON mode on.
	 */
	public String toJSONString(boolean useFormat) {
		return this.getResultString(true);
	}

	/**
	 * Deep-copies the snapshot through Java serialization, so every object reachable from it must
	 * be Serializable. On IOException or ClassNotFoundException the stack trace is printed and
	 * null is returned, so callers must check the result.
	 */
	public SnapShotEntity cloneSnap() {
		SnapShotEntity outer = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(this);
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bais);
			outer = (SnapShotEntity) ois.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return outer;
	}

	public int getChannelNo() {
		return ChannelNo;
	}

	public void setChannelNo(int channelNo) {
		this.ChannelNo = channelNo;
	}

	public int getOrigDate() {
		return OrigDate;
	}

	public void setOrigDate(int origDate) {
		this.OrigDate = origDate;
	}

	public int getTotNoRelatedSym() {
		return TotNoRelatedSym;
	}

	public void setTotNoRelatedSym(int totNoRelatedSym) {
		this.TotNoRelatedSym = totNoRelatedSym;
	}

	public String getTradingSessionID() {
		return TradingSessionID;
	}

	public void setTradingSessionID(String tradingSessionID) {
		this.TradingSessionID = tradingSessionID;
	}

	public long getTransactTime() {
		return TransactTime;
	}

	public void setTransactTime(long transactTime) {
		this.TransactTime = transactTime;
	}

	@Override
	public String getMtype() {
		return mtype;
	}

	@Override
	public void setMtype(String mtype) {
		this.mtype = mtype;
	}

	public String getOpenPx() {
		return OpenPx;
	}

	public void setOpenPx(String openPx) {
		this.OpenPx = openPx;
	}

	public String getClosePx() {
		return ClosePx;
	}

	public void setClosePx(String closePx) {
		this.ClosePx = closePx;
	}

	public String getPreClosePx() {
		return PreClosePx;
	}

	public void setPreClosePx(String preClosePx) {
		this.PreClosePx = preClosePx;
	}

	public String getHighPx() {
		return HighPx;
	}

	public void setHighPx(String highPx) {
		this.HighPx = highPx;
	}

	public String getLowPx() {
		return LowPx;
	}

	public void setLowPx(String lowPx) {
		this.LowPx = lowPx;
	}

	public String getLastPx() {
		return LastPx;
	}

	public void setLastPx(String lastPx) {
		this.LastPx = lastPx;
	}

	public long getNumTrades() {
		return NumTrades;
	}

	public void setNumTrades(long numTrades) {
		this.NumTrades = numTrades;
	}

	public long getTotalVolumeTrade() {
		return TotalVolumeTrade;
	}

	public void setTotalVolumeTrade(long totalVolumeTrade) {
		this.TotalVolumeTrade = totalVolumeTrade;
	}

	public String getTotalValueTrade() {
		return TotalValueTrade;
	}

	public void setTotalValueTrade(String totalValueTrade) {
		this.TotalValueTrade = totalValueTrade;
	}

	public String getPrevSetPx() {
		return PrevSetPx;
	}

	public void setPrevSetPx(String prevSetPx) {
		this.PrevSetPx = prevSetPx;
	}

	public long getTotalLongPosition() {
		return TotalLongPosition;
	}

	public void setTotalLongPosition(long totalLongPosition) {
		this.TotalLongPosition = totalLongPosition;
	}

	@Override
	public String getChksum() {
		return chksum;
	}

	@Override
	public void setChksum(String chksum) {
		this.chksum = chksum;
	}

	@Override
	public String getCategory() {
		return category;
	}

	@Override
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * Returns the stored map itself, so changes the caller makes show up in the next setValue.
	 */
	public Map<String, String> getExtendFieldStr() {
		return extendFieldStr;
	}

	public void setExtendFieldStr(Map<String, String> extendFieldStr) {
		this.extendFieldStr = extendFieldStr;
	}

	public Map<String, Double> getExtendFieldDbl() {
		return extendFieldDbl;
	}

	public void setExtendFieldDbl(Map<String, Double> extendFieldDbl) {
		this.extendFieldDbl = extendFieldDbl;
	}

	public Map<String, Long> getExtendFieldLong() {
		return extendFieldLong;
	}

	public void setExtendFieldLong(Map<String, Long> extendFieldLong) {
		this.extendFieldLong = extendFieldLong;
	}

	public Vector<MDEntry> getBuys() {
		return buys;
	}

	public void setBuys(Vector<MDEntry> buys) {
		this.buys = buys;
	}

	public Vector<MDEntry> getSells() {
		return sells;
	}

	public void setSells(Vector<MDEntry> sells) {
		this.sells = sells;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SnapShotEntity [OrigTime=");
		builder.append(OrigTime);
		builder.append(", ChannelNo=");
		builder.append(", SecurityID=");
		builder.append(SecurityID);
		builder.append(", snapType=");
		builder.append(snapType);
		builder.append(", ChannelNo=");
		builder.append(ChannelNo);
		builder.append(", mtype=");
		builder.append(mtype);
		builder.append(", OpenPx=");
		builder.append(OpenPx);
		builder.append(", ClosePx=");
		builder.append(ClosePx);
		builder.append(", PreClosePx=");
		builder.append(PreClosePx);
		builder.append(", HighPx=");
		builder.append(HighPx);
		builder.append(", LowPx=");
		builder.append(LowPx);
		builder.append(", LastPx=");
		builder.append(LastPx);
		builder.append(", NumTrades=");
		builder.append(NumTrades);
		builder.append(", TotalVolumeTrade=");
		builder.append(TotalVolumeTrade);
		builder.append(", TotalValueTrade=");
		builder.append(TotalValueTrade);
		builder.append(", PrevSetPx=");
		builder.append(PrevSetPx);
		builder.append(", TotalLongPosition=");
		builder.append(TotalLongPosition);
		builder.append(", chksum=");
		builder.append(chksum);
		builder.append(", category=");
		builder.append(category);
		builder.append(", extendFieldStr=");
		builder.append(extendFieldStr);
		builder.append(", extendFieldDbl=");
		builder.append(extendFieldDbl);
		builder.append(", extendFieldLong=");
		builder.append(extendFieldLong);
		builder.append(", buys=");
		builder.append(buys);
		builder.append(", sells=");
		builder.append(sells);
		builder.append("]");
		return builder.toString();
	}

}
