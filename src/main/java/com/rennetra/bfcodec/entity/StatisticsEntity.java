/*
 * Holds running counters for a decoding session: packet and message counts and lengths, averages,
 * bandwidth, stock count and last-seen values. These sit behind plain getters and setters with no
 * arithmetic of their own, so callers compute and store every figure. Each instance reads the
 * application start time and the last recorded day from the shared Cache when it is created.
 * isAnotherDay compares today's yyyyMMdd string with that day. On a change it calls clearData,
 * which zeroes the counters, writes the new day back into the Cache and empties the parser caches
 * found through the Cache for this entity's market and level.
 */
package com.rennetra.bfcodec.entity;

import com.rennetra.bfcodec.parse.IMsgParse;
import com.rennetra.bfcodec.util.Cache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 统计数据实体类
 *
 */
public class StatisticsEntity extends BaseSnapEntity {
	private static final long serialVersionUID = -1106846267111799303L;
	/**
	 * Formats the current day as a yyyyMMdd string; isAnotherDay compares it with lastDate to
	 * detect a day change. One formatter per thread, as instances run on several threads.
	 */
	private static final ThreadLocal<SimpleDateFormat> sdf = ThreadLocal.withInitial(() -> new SimpleDateFormat(
			"yyyyMMdd"));
	/**
	 * Read once per instance. The Cache must already hold a Long under "startTime", because a
	 * missing entry unboxes null and throws NullPointerException.
	 */
	private long appStartTime = (Long) Cache.getCache("startTime");
	/**
	 * Null when the Cache has no "lastDate" yet. In that case the first isAnotherDay call sees a
	 * mismatch and resets the counters.
	 */
	private String lastDate = (String) Cache.getCache("lastDate");
	// 已经处理数据包总数
	private long packageCounts = 0;
	// 当前要处理数据包的数据长度
	private long packageLenth = 0;
	// 已经处理数据包总长度
	private long totlaPackageLenth = 0;
	// 已经处理数据包总数平均长度
	private long avgPackageLen = 0;
	// 已经处理业务消息总条数
	private long msgCounts = 0;
	// 要处理消息的数据长度
	private long msgLength = 0;
	// 已经处理业务消息总条数平均长度
	private long avgMsgLen = 0;
	// 已经处理的业务消息总长度
	private long totalMsgLength = 0;
	// 当前处理的总带宽
	private long bandWidth = 0;
	// 当前源数据文件总长度
	private long rawDataFileLen = 0;
	// 已经处理的股票总数
	private long stockCounts = 0;
	// 上一次处理消息的长度
	private long lastMsgLen = 0;
	// 上一次处理数据包的长度
	private long lastPackageLen = 0;
	// 上一次处理数据包时间
	private long lastMillis = 0;
	// 上一次总数据长度
	private long lastTotalPackageLen = 0;
	// 历史消息长度
	private ConcurrentLinkedQueue<Map<String, Long>> hisMsgLenAndTime = new ConcurrentLinkedQueue<Map<String, Long>>();

	/**
	 * Clears the inherited SecurityID to an empty string. It also seeds lastMillis with the
	 * application start time, so lastMillis begins at startup rather than at zero.
	 */
	public StatisticsEntity() {
		super();
		SecurityID = "";
		lastMillis = appStartTime;
	}

	public long getAvgPackageLen() {
		return avgPackageLen;
	}

	public void setAvgPackageLen(long avgPackageLen) {
		this.avgPackageLen = avgPackageLen;
	}

	public long getLastMsgLen() {
		return lastMsgLen;
	}

	public void setLastMsgLen(long lastMsgLen) {
		this.lastMsgLen = lastMsgLen;
	}

	public long getLastMillis() {
		return lastMillis;
	}

	public void setLastMillis(long lastMillis) {
		this.lastMillis = lastMillis;
	}

	public long getAvgMsgLen() {
		return avgMsgLen;
	}

	public void setAvgMsgLen(long avgMsgLen) {
		this.avgMsgLen = avgMsgLen;
	}

	public long getPackageCounts() {
		return packageCounts;
	}

	public void setPackageCounts(long packageCounts) {
		this.packageCounts = packageCounts;
	}

	public long getMsgCounts() {
		return msgCounts;
	}

	public void setMsgCounts(long msgCounts) {
		this.msgCounts = msgCounts;
	}

	public long getBandWidth() {
		return bandWidth;
	}

	public void setBandWidth(long bandWidth) {
		this.bandWidth = bandWidth;
	}

	/**
	 * Prints the history queue only as its size, so a queue holding three maps appears as
	 * hisMsgLenAndTime=3.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("StatisticsEntity [packageCounts=");
		builder.append(packageCounts);
		builder.append(", packageLenth=");
		builder.append(packageLenth);
		builder.append(", totlaPackageLenth=");
		builder.append(totlaPackageLenth);
		builder.append(", avgPackageLen=");
		builder.append(avgPackageLen);
		builder.append(", msgCounts=");
		builder.append(msgCounts);
		builder.append(", msgLength=");
		builder.append(msgLength);
		builder.append(", avgMsgLen=");
		builder.append(avgMsgLen);
		builder.append(", totalMsgLength=");
		builder.append(totalMsgLength);
		builder.append(", bandWidth=");
		builder.append(bandWidth);
		builder.append(", rawDataFileLen=");
		builder.append(rawDataFileLen);
		builder.append(", stockCounts=");
		builder.append(stockCounts);
		builder.append(", lastMsgLen=");
		builder.append(lastMsgLen);
		builder.append(", lastPackageLen=");
		builder.append(lastPackageLen);
		builder.append(", lastMillis=");
		builder.append(lastMillis);
		builder.append(", hisMsgLenAndTime=");
		builder.append(hisMsgLenAndTime.size());
		builder.append("]");
		return builder.toString();
	}

	/**
	 * @return the packageLenth
	 */
	public long getPackageLenth() {
		return packageLenth;
	}

	/**
	 * @param packageLenth
	 *            the packageLenth to set
	 */
	public void setPackageLenth(long packageLenth) {
		this.packageLenth = packageLenth;
	}

	/**
	 * @return the msgLength
	 */
	public long getMsgLength() {
		return msgLength;
	}

	/**
	 * @param msgLength
	 *            the msgLength to set
	 */
	public void setMsgLength(long msgLength) {
		this.msgLength = msgLength;
	}

	/**
	 * @return the rawDataFileLen
	 */
	public long getRawDataFileLen() {
		return rawDataFileLen;
	}

	/**
	 * @param rawDataFileLen
	 *            the rawDataFileLen to set
	 */
	public void setRawDataFileLen(long rawDataFileLen) {
		this.rawDataFileLen = rawDataFileLen;
	}

	/**
	 * @return the stockCounts
	 */
	public long getStockCounts() {
		return stockCounts;
	}

	/**
	 * @param stockCounts
	 *            the stockCounts to set
	 */
	public void setStockCounts(long stockCounts) {
		this.stockCounts = stockCounts;
	}

	/**
	 * @return the lastPackageLen
	 */
	public long getLastPackageLen() {
		return lastPackageLen;
	}

	/**
	 * @param lastPackageLen
	 *            the lastPackageLen to set
	 */
	public void setLastPackageLen(long lastPackageLen) {
		this.lastPackageLen = lastPackageLen;
	}

	/**
	 * @return the totlaPackageLenth
	 */
	public long getTotlaPackageLenth() {
		return totlaPackageLenth;
	}

	/**
	 * @param totlaPackageLenth
	 *            the totlaPackageLenth to set
	 */
	public void setTotlaPackageLenth(long totlaPackageLenth) {
		this.totlaPackageLenth = totlaPackageLenth;
	}

	/**
	 * @return the totalMsgLength
	 */
	public long getTotalMsgLength() {
		return totalMsgLength;
	}

	/**
	 * @param totalMsgLength
	 *            the totalMsgLength to set
	 */
	public void setTotalMsgLength(long totalMsgLength) {
		this.totalMsgLength = totalMsgLength;
	}

	/**
	 * Called by isAnotherDay when the day changes, and callable directly. The counters are zeroed
	 * first, then the day is recorded, and the parser caches are emptied last.
	 */
	public void clearData() {
		packageCounts = 0l;
		packageLenth = 0l;
		totlaPackageLenth = 0L;
		avgPackageLen = 0L;
		msgCounts = 0l;
		msgLength = 0l;
		avgMsgLen = 0l;
		totalMsgLength = 0l;
		bandWidth = 0l;
		rawDataFileLen = 0l;
		stockCounts = 0l;
		lastMsgLen = 0l;
		lastPackageLen = 0l;
		lastMillis = 0l;
		hisMsgLenAndTime.clear();
		SecurityID = "";
		// Overrides the zero written above, so lastMillis ends at the reset time rather than at
		// zero.
		lastMillis = System.currentTimeMillis();
		Date date = new Date();
		lastDate = sdf.get().format(date);
		// Publishing the day lets instances created afterwards start with it in lastDate, so they
		// do not reset again on the same day.
		Cache.putCache("lastDate", lastDate);
		cleanCacheData();
	}

	/**
	 * Builds the key from the inherited market and dataLevel, so market M and level L give "M_L".
	 * It looks up the parser stored under that key and clears, in place, each map in the vector
	 * that the parser returns for the same key. When no parser is stored under the key, nothing is
	 * cleared.
	 */
	private void cleanCacheData() {
		String key = this.market + "_" + this.dataLevel;
		IMsgParse parser = (IMsgParse) Cache.getCache(key);
		if (parser != null) {
			Vector<ConcurrentHashMap<String, Object>> caches = parser
					.getCache(key);
			for (ConcurrentHashMap<String, Object> cache : caches) {
				cache.clear();
			}
		}
	}

	/**
	 * @return the hisMsgLenAndTime
	 */
	public ConcurrentLinkedQueue<Map<String, Long>> getHisMsgLenAndTime() {
		// Returns the live queue rather than a copy, so additions by callers and the clear in
		// clearData act on the same object.
		return hisMsgLenAndTime;
	}

	/**
	 * @param hisMsgLenAndTime
	 *            the hisMsgLenAndTime to set
	 */
	public void setHisMsgLenAndTime(
			ConcurrentLinkedQueue<Map<String, Long>> hisMsgLenAndTime) {
		// Replaces the queue, so later clearData calls clear the new queue and leave the old one
		// as it was.
		this.hisMsgLenAndTime = hisMsgLenAndTime;
	}

	/**
	 * @return the lastTotalPackageLen
	 */
	public long getLastTotalPackageLen() {
		return lastTotalPackageLen;
	}

	/**
	 * @param lastTotalPackageLen
	 *            the lastTotalPackageLen to set
	 */
	public void setLastTotalPackageLen(long lastTotalPackageLen) {
		this.lastTotalPackageLen = lastTotalPackageLen;
	}

	/**
	 * 判断是否是新的一天，并处理缓存
	 */
	public boolean isAnotherDay() {
		boolean ret = false;
		Date date = new Date();
		String today = sdf.get().format(date);
		// String.equals(null) is false, so a missing lastDate also counts as a new day. Because
		// clearData then stores today in lastDate, later calls on the same day return false, and
		// only the first call after the date changes returns true.
		if (!today.equals(this.lastDate)) {
			ret = true;
			clearData();
		}
		return ret;

	}
}
