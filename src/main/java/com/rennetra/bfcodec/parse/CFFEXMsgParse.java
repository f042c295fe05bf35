/*
 * Decodes CFFEX market-data packets into snapshot entities and fans them out to registered
 * handlers. parse accepts only messages whose tag 35 is UA7401 and whose tag 10142 equals the
 * configured category. It cuts the body into fixed 360-byte little-endian records, builds one
 * SnapShotEntity per record, and appends the running StatisticsEntity to each batch. statis is
 * per-instance state updated once per accepted packet before decoding, while its message count
 * grows during decoding. init must run after handlers are added and before parse, since it
 * initializes them and sets the category and level.
 */
package com.rennetra.bfcodec.parse;

import com.rennetra.bfcodec.builder.CommonFormatData;
import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.entity.MDEntry;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.StatisticsEntity;
import com.rennetra.bfcodec.service.IEntityHandler;
import com.rennetra.bfcodec.util.Cache;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class CFFEXMsgParse implements IMsgParse {
	private Logger logger = LogManager.getLogger(CFFEXMsgParse.class.getName());
	private JSONObject appconfig =null;
	private int threadSize = 10;
	private Vector<IEntityHandler> handler = new Vector<IEntityHandler>();
	private Map<String,String> header = new LinkedHashMap<String,String>();

	// 协议定义常量
	private static final String MSG_TYPE = "UA7401";
	private static final String CATEGORY_ID_LEVEL1 = "16";
	private static final String CATEGORY_ID_LEVEL2 = "27";
	private int curLevel = 1;
	private String curCategoryId = CATEGORY_ID_LEVEL1;
	/**
	 * Record size in bytes; the reads in decodeMsgBody add up to it: 200 bytes of fields and
	 * padding, then five bid/ask levels of 32 bytes each.
	 */
	private static final int MSG_LEN = 360;

	private StatisticsEntity statis = new StatisticsEntity();

	private SimpleDateFormat normaldf  = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");
	private SimpleDateFormat tradeDateFormat = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat origTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Unboxed at construction, so Cache must already hold a Long under "startTime" or creating
	 * this parser throws.
	 */
	private long appStartTime = (Long)Cache.getCache("startTime");

	private CommonFormatData fd = new CommonFormatData();
	/**
	 * Static, so all instances hand the same cache list to their handlers.
	 */
	private static Vector<ConcurrentHashMap<String,Object>> cacheMap = new Vector<ConcurrentHashMap<String,Object>>();

	@Override
	public void init(JSONObject config) {
		appconfig = config;
		JSONObject parse_params = config.getJSONObject("parse_params");
		// A missing setting keeps 10.
		threadSize = parse_params.optInt("cacheThreadSize",10);

		for(int i =0;i<handler.size();i++) {
			IEntityHandler h = handler.get(i);
			h.init(config, cacheMap);
		}
		initHeader();
		// Anything other than "16", including an absent key that optString turns into an empty
		// string, registers as level 2 under key "5_2".
		curCategoryId = parse_params.optString("category");
		if(curCategoryId.equals(CATEGORY_ID_LEVEL1)){
			Cache.putCache(5+"_"+1, this);
			curLevel = 1;
		}else{
			Cache.putCache(5+"_"+2, this);
			curLevel = 2;
		}

		// Prices below are formatted with three decimals.
		fd.setDecimal(3);
	}

	@Override
	public void addHandler(IEntityHandler handler) {
		this.handler.add(handler);
	}

	@Override
	public Vector<IEntityHandler> getHandler() {
		return handler;
	}

	@Override
	public void parse(Map<Integer, String> header, ByteBuffer buf) {
		try {
			//检查是执行这个类型的数据
			String msgType = header.get(35);
			String categoryId = header.get(10142);
			// Messages of other types or categories are ignored silently.
			if(!MSG_TYPE.equals(msgType) || !curCategoryId.equals(categoryId)){
				return;
			}

			int msgLen = Integer.parseInt(header.get(95));
			if(msgLen >= MSG_LEN){
				// Only whole records are decoded: 720 bytes gives 2, 800 also gives 2 and the last
				// 80 bytes are not read; a body under 360 bytes is skipped entirely.
				int count = msgLen / MSG_LEN;
				// Statistics get a slice so buf's position, where decoding starts, stays put; the
				// slice's limit is the packet's remaining byte count.
				setStatis(buf.slice());
				List<BaseSnapEntity> snapList = decodeMsgBody(buf,count);
				// The same statis object goes out with every batch, so handlers receive it again
				// later with newer values.
				snapList.add(statis);
				//将数据写给handler
				for(BaseSnapEntity snap : snapList) {
					// Tag 52 becomes the origin time of each snapshot and of the statistics entry.
					snap.setOrigTime(header.get(52));

					if(snap!= null) {
						for(IEntityHandler h : handler) {
							h.write(snap);
						}
					}
				}
			}

		} catch (Exception e) {
			// A missing or non-numeric tag 95 or a short buffer throws before any write, so that
			// packet produces no output.
			logger.error(e.getMessage(), e);
		}
	}

	private void setStatis(ByteBuffer buf) {
		// 设置一些统计对象的参数
		long nowMillis = System.currentTimeMillis();
		statis.isAnotherDay();
		//设置市场和层次,最新的信息放到statis里面
		statis.setMarket(5);
		statis.setDataLevel(curLevel);
		// 暂存上一个包的信息
		statis.setLastMsgLen(statis.getMsgLength());
		statis.setLastPackageLen(statis.getPackageLenth());
		// 包数据的计算
		statis.setTotlaPackageLenth(statis.getTotlaPackageLenth() + buf.limit());
		// Packet length is added to both totals, so total message length counts whole packet bytes
		// rather than 360 per record.
		statis.setTotalMsgLength(statis.getTotalMsgLength() + buf.limit());
		statis.setPackageCounts(statis.getPackageCounts() + 1);
		statis.setPackageLenth(buf.limit());
		// 消息长度暂时硬编码
		statis.setMsgLength(MSG_LEN);
		// The message count here still excludes this packet's records, which decodeMsgBody adds
		// afterwards.
		if(statis.getMsgCounts() > 0){
			statis.setAvgMsgLen(statis.getTotalMsgLength()/statis.getMsgCounts());
		}
		if(statis.getPackageCounts() > 0){
			statis.setAvgPackageLen(statis.getTotlaPackageLenth()/statis.getPackageCounts());
		}
		// 给网络宽带赋值,每60秒计算一次
		if (nowMillis - statis.getLastMillis() >= 60000) {
			// Bits per second over the elapsed interval: 750000 new bytes in 60000 ms gives 750000
			// × 8 × 1000 / 60000 = 100000.
			statis.setBandWidth((statis.getTotlaPackageLenth() - statis.getLastTotalPackageLen()) * 8 * 1000 / (nowMillis - statis.getLastMillis()));
			statis.setLastMillis(nowMillis);
			statis.setLastTotalPackageLen(statis.getTotlaPackageLenth());
		}
	}

	// 消息体解码
	private List<BaseSnapEntity> decodeMsgBody(ByteBuffer buf, int count) throws Exception {
		// Sets little-endian on the caller's buffer itself; every read below advances its
		// position, 360 bytes per record.
		buf.order(ByteOrder.LITTLE_ENDIAN);
		List<BaseSnapEntity> snapList = new ArrayList<BaseSnapEntity>();

		for (int c = 0; c < count; c++) {
			SnapShotEntity snap = new SnapShotEntity();
			Map<String,String> extendFieldStr = new LinkedHashMap<String,String>();
			Map<String,Long> extendFieldLong = new LinkedHashMap<String,Long>();

			// 基础数据
			snap.setDataLevel(curLevel);
			snap.setMarket(5);
			snap.setMarketPrefix("cffex");
			snap.setSnapType(0);
			snap.setMtype(MSG_TYPE);

			snap.setCategory(curCategoryId);
			snap.setNowTime(normaldf.format(new Date()));
			snap.setFormatData(fd);

			// 交易日和结算组代码各9字节
			extendFieldStr.put("TradingDay", readBytesToString(buf, 9));
			extendFieldStr.put("SettlementGroupID", readBytesToString(buf, 9));
			// 2个字节补位
			buf.position(buf.position() + 2);
			extendFieldLong.put("SettlementID", (long)(buf.getInt()));

			snap.setLastPx(fd.formatDbl(fd.formatDbl(buf.getDouble())) + "");
			snap.setPrevSetPx(fd.formatDbl(buf.getDouble()) + "");
			snap.setPreClosePx(fd.formatDbl(buf.getDouble()) + "");
			extendFieldStr.put("PreOpenInterest", fd.formatDbl(buf.getDouble()) + "");

			snap.setOpenPx(fd.formatDbl(buf.getDouble()) + "");
			snap.setHighPx(fd.formatDbl(buf.getDouble()) + "");
			snap.setLowPx(fd.formatDbl(buf.getDouble()) + "");
			snap.setTotalVolumeTrade(buf.getInt());
			// 4个字节补位
			buf.position(buf.position() + 4);
			snap.setTotalValueTrade(fd.formatDbl(buf.getDouble()) + "");

			extendFieldStr.put("OpenInterest", fd.formatDbl(buf.getDouble()) + "");
			snap.setClosePx(fd.formatDbl(buf.getDouble()) + "");
			// The close price is kept both as a snapshot field and as an extended string field.
			extendFieldStr.put("ClosePx", snap.getClosePx());
			extendFieldStr.put("SettlementPrice", fd.formatDbl(buf.getDouble()) + "");

			extendFieldStr.put("xe", fd.formatDbl(buf.getDouble()) + "");
			extendFieldStr.put("xf", fd.formatDbl(buf.getDouble()) + "");
			extendFieldStr.put("PreDelta", fd.formatDbl(buf.getDouble()) + "");
			extendFieldStr.put("CurrDelta", fd.formatDbl(buf.getDouble()) + "");

			extendFieldStr.put("UpdateTime", readBytesToString(buf, 9));
			// 3个字节补位
			buf.position(buf.position() + 3);
			extendFieldLong.put("UpdateMilliSec", (long)(buf.getInt()));
			// The 31-byte security ID ends at record offset 199; the skipped byte brings the order
			// book to offset 200.
			snap.setSecurityID(readBytesToString(buf, 31));

			// 留空一个字节
			buf.position(buf.position() + 1);

			// 买卖盘5档
			for (int i = 1; i <= 5; i++) {
				MDEntry buy = new MDEntry();
				MDEntry sell = new MDEntry();

				buy.setMDEntryPx(fd.formatDbl(buf.getDouble()) + "");
				buy.setMDEntrySize(buf.getInt());
				// 4个字节补位
				buf.position(buf.position() + 4);
				snap.getBuys().add(buy);

				sell.setMDEntryPx(fd.formatDbl(buf.getDouble()) + "");
				sell.setMDEntrySize(buf.getInt());
				snap.getSells().add(sell);
				// 4个字节补位
				buf.position(buf.position() + 4);
			}

			// 将数据写给snapList
			snap.setExtendFieldStr(extendFieldStr);
			snap.setExtendFieldLong(extendFieldLong);
			snap.setExtendFieldDbl(new LinkedHashMap<String,Double>());
			// The same header map instance is attached to every snapshot.
			snap.setHeader(header);
			snapList.add(snap);

			// Counted per decoded record and used by the next packet's average message length.
			statis.setMsgCounts(statis.getMsgCounts() + 1);
		}
		return snapList;
	}

	// 解析 字符串
	private String readBytesToString(ByteBuffer buf, int len) throws Exception {
		byte[] b = new byte[len];
		buf.get(b);
		// Uses the platform default charset; trim strips the trailing NULs and spaces that pad
		// fixed-width fields.
		return new String(b).trim();
	}

	/**
	 * Maps output column keys to display labels; LinkedHashMap keeps this insertion order for
	 * whoever reads the header.
	 */
	private void initHeader(){
		header.put("mtype", "消息类型");
		header.put("Nowtime", "本机时间");
		header.put("OrigTime", "消息落地时间");
		header.put("TradingDay", "交易日");
		header.put("SettlementGroupID", "结算组代码");
		header.put("SettlementID", "结算编号");
		header.put("LastPx", "最新价");
		header.put("PrevSetPx", "昨结算");
		header.put("PreClosePx", "昨收盘");
		header.put("PreOpenInterest", "昨持仓量");
		header.put("OpenPx", "今开盘");
		header.put("HighPx", "最高价");
		header.put("LowPx", "最低价");
		header.put("TotalVolumeTrade", "数量(成交量)");
		header.put("TotalValueTrade", "成交金额");
		header.put("OpenInterest", "持仓量");
		header.put("ClosePx", "今收盘");
		header.put("SettlementPrice", "今结算");
		header.put("xe", "涨停");
		header.put("xf", "跌停");
		header.put("PreDelta", "昨虚实度");
		header.put("CurrDelta", "今虚实度");
		header.put("UpdateTime", "最后修改时间(秒级)");
		header.put("UpdateMilliSec", "最后修改毫秒");
		header.put("SecurityID", "合约代码");
		header.put("buy1", "买一");
		header.put("buy2", "买二");
		header.put("buy3", "买三");
		header.put("buy4", "买四");
		header.put("buy5", "买五");
		header.put("sell1", "卖一");
		header.put("sell2", "卖二");
		header.put("sell3", "卖三");
		header.put("sell4", "卖四");
		header.put("sell5", "卖五");
	}

	@Override
	public void parse(ByteBuffer buf) {}

	@Override
	public Vector<ConcurrentHashMap<String, Object>> getCache(String key) {
		// Ignores the key and returns the static list shared by all instances.
		return cacheMap;
	}

	@Override
	public JSONObject getConfig(){
		return appconfig;
	}

	/**
	 * Set from cacheThreadSize in init.
	 */
	public int getThreadSize() {
		return threadSize;
	}

	public void setThreadSize(int threadSize) {
		this.threadSize = threadSize;
	}
}
