/*
 * Decodes two fixed-layout little-endian market-data bodies (message types UA7101 and UA7102 of
 * category "21") into snapshot entities and forwards them to every registered entity handler.
 * parse filters on header tags, updates the running package statistics from a slice of the body,
 * then picks decodeMsgBody1 or decodeMsgBody2 by the message type's position in MSG_TYPE. Each
 * decoder loops over back-to-back records until the buffer is empty, filling the shared statis
 * entity's message size and count as it goes. The statistics entity is appended after the decoded
 * snapshots, so handlers always receive it last. Handlers must be added before init, because init
 * only initialises handlers already present.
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class DCE1MsgParse implements IMsgParse {


	/**
	 * Logs exceptions that parse catches and swallows.
	 */
	private Logger logger = LogManager.getLogger(DCE1MsgParse.class.getName());


	private static final String CATEGORY_ID = "21";


	/**
	 * Byte sizes used for size accounting and skipping: 264 and 192 equal the fixed fields each
	 * decoder reads before its count field(s), while 72 and 32 are the per-item sizes of the
	 * skipped repeating sections.
	 */
	private static final int FLD_Best_Quot = 264;
	private static final int FLD_ARBIBEST_Quot = 192;
	private static final int FLD_OPT_PARA = 72;
	private static final int FLD_MBL_QUOT = 32;
	private static final String FLAG_BUY = "1";
	private static final String FLAG_SELL = "3";
	private JSONObject appconfig = null;
	private int threadSize = 10;
	private String curMsgType = null;
	/**
	 * Handlers receive every snapshot in list order; Vector is used as given, and iteration is by
	 * index.
	 */
	private Vector<IEntityHandler> handler = new Vector<>();
	/**
	 * Display labels per message type, filled by initHeader and attached to every snapshot decoded
	 * for that type.
	 */
	private Map<String, Map<String, String>> headers = new HashMap<>();
	/**
	 * Order matters: index 0 routes to decodeMsgBody1 and index 1 to decodeMsgBody2.
	 */
	private final List<String> MSG_TYPE = new ArrayList<>();
	/**
	 * One instance accumulates statistics across all parse calls and is written to handlers after
	 * each batch.
	 */
	private StatisticsEntity statis = new StatisticsEntity();
	private SimpleDateFormat normaldf = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");
	private SimpleDateFormat tradeDateFormat = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat origTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat timeOldFormat = new SimpleDateFormat("H:mm:ss");
	private SimpleDateFormat timeNewFormat = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Read at construction, so the cache must already hold a "startTime" long; a missing entry
	 * fails the unboxing with an exception.
	 */
	private long appStartTime = (long) Cache.getCache("startTime");
	
	private CommonFormatData fd = new CommonFormatData();

	/**
	 * Static, so all instances of this class share one cache list, handed to handlers in init and
	 * returned by getCache whatever the key.
	 */
	private static Vector<ConcurrentHashMap<String, Object>> cacheMap = new Vector<ConcurrentHashMap<String, Object>>();

	@Override
	public void init(JSONObject config) {
		appconfig = config;
		JSONObject parse_params = config.getJSONObject("parse_params");
		// Falls back to 10 when "cacheThreadSize" is absent; a missing "parse_params" object
		// throws instead.
		threadSize = parse_params.optInt("cacheThreadSize", 10);
		for (int i = 0; i < handler.size(); i++) {
			IEntityHandler h = handler.get(i);
			h.init(config, cacheMap);
		}
		initHeader();

		MSG_TYPE.add("UA7101");
		MSG_TYPE.add("UA7102");

		// Registers this parser under market 6, data level 1, the same values stamped on every
		// snapshot and on statis.
		Cache.putCache("6_1", this);

		// The same formatter instance is passed to every snapshot via setFormatData and used for
		// every decoded double.
		fd.setDecimal(2);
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
	public void parse(ByteBuffer buf) {
		// 无实现使用parse(Map<Integer, String> header, ByteBuffer buf)
	}

	@Override
	public void parse(Map<Integer, String> header, ByteBuffer buf) {
		try {
			String msgType = header.get(35);
			String category = header.get(10142);
			// Both the message type and the category must match; anything else is silently ignored
			// without touching the statistics.
			if (!MSG_TYPE.contains(msgType) || !CATEGORY_ID.equals(category)) {
				return;
			}
			curMsgType = msgType;

			// A slice is passed so the statistics update reads the body's size without moving
			// buf's position, which the decoders then start from.
			setStatis(buf.slice());
			String seqNo = header.get(10072);
			List<BaseSnapEntity> snapList = null;
			// Because the filter above guarantees the type is in MSG_TYPE, one of the two branches
			// always assigns snapList.
			if (MSG_TYPE.indexOf(curMsgType) == 0) {
				snapList = decodeMsgBody1(buf, header);
			} else if (MSG_TYPE.indexOf(curMsgType) == 1) {
				snapList = decodeMsgBody2(buf, header);
			}

			// 设置代码序号
			for (BaseSnapEntity baseSnapEntity : snapList) {
				baseSnapEntity.setSeqNo(seqNo);
				baseSnapEntity.setMtype(msgType);
			}

			// The same statis object is appended to every batch, so handlers see its cumulative
			// values rather than a per-message copy.
			snapList.add(statis);
			for (BaseSnapEntity snap : snapList) {
				if (snap != null) {
					for (int i = 0; i < handler.size(); i++) {
						IEntityHandler h = handler.get(i);
						h.write(snap);
					}
				}
			}
		} catch (Exception e) {
			// Writes happen only after a whole body decodes, so a failure mid-body (for example a
			// short buffer) drops every record of that message.
			logger.error(e.getMessage(), e);
			return;
		}
	}

	private void setStatis(ByteBuffer buf) {
		long nowMillis = System.currentTimeMillis();
		// Runs before this package's records are decoded, so the averages below use message counts
		// from earlier packages only.
		statis.isAnotherDay();
		statis.setMarket(6);
		statis.setDataLevel(1);
		statis.setLastMsgLen(statis.getMsgLength());
		statis.setLastPackageLen(statis.getPackageLenth());
		// buf is a slice holding the package's body, so its limit is the body's length.
		statis.setTotlaPackageLenth(statis.getTotlaPackageLenth() + buf.limit());
		statis.setTotalMsgLength(statis.getTotalMsgLength() + buf.limit());
		statis.setPackageCounts(statis.getPackageCounts() + 1);

		statis.setPackageLenth(buf.limit());

		if (statis.getMsgCounts() > 0) {
			statis.setAvgMsgLen(statis.getTotalMsgLength() / statis.getMsgCounts());
		}
		if (statis.getPackageCounts() > 0) {
			statis.setAvgPackageLen(statis.getTotlaPackageLenth() / statis.getPackageCounts());
		}

		// Bandwidth is recomputed at most once per 60 s window as bits per second: e.g. 750,000
		// new bytes over 60,000 ms gives 750000*8*1000/60000 = 100,000.
		if (nowMillis - statis.getLastMillis() >= 60 * 1000) {
			statis.setBandWidth(((statis.getTotlaPackageLenth() - statis.getLastTotalPackageLen()) * 8) * 1000
					/ (nowMillis - statis.getLastMillis()));
			statis.setLastMillis(nowMillis);
			statis.setLastTotalPackageLen(statis.getTotlaPackageLenth());
		}

	}

	/**
	 * Creates 10 empty price levels per side so the decoders can fill index 0 with get(0); the
	 * other levels stay empty.
	 */
	private void initBuySells(SnapShotEntity snap) {
		Vector<MDEntry> buys = new Vector<>();
		Vector<MDEntry> sells = new Vector<>();
		for (int i = 0; i < 10; i++) {
			buys.add(new MDEntry());
			sells.add(new MDEntry());
		}
		snap.setBuys(buys);
		snap.setSells(sells);
	}

	/**
	 * Reads records in strict wire order; moving or dropping any read or skip shifts every later
	 * field and the loop's record boundaries.
	 */
	private List<BaseSnapEntity> decodeMsgBody1(ByteBuffer buf, Map<Integer, String> header) throws Exception {
		buf.order(ByteOrder.LITTLE_ENDIAN);
		List<BaseSnapEntity> snapList = new ArrayList<>();
		// Assumes records tile the buffer exactly; a trailing partial record raises
		// BufferUnderflowException, caught in parse.
		while (buf.hasRemaining()) {
			SnapShotEntity snap = new SnapShotEntity();
			Map<String, String> extendFieldStr = new LinkedHashMap<>();
			Map<String, Long> extendFieldLong = new LinkedHashMap<>();

			initBuySells(snap);

			snap.setDataLevel(1);
			snap.setMarket(6);
			snap.setMarketPrefix("dce");
			snap.setSnapType(0);
			snap.setMtype(curMsgType);
			snap.setCategory(CATEGORY_ID);
			snap.setNowTime(normaldf.format(new Date()));
			snap.setFormatData(fd);
			String tradeDate = readBytesToString(buf, 8);
			extendFieldStr.put("TradeDate", tradeDate);
			snap.setSecurityID(readBytesToString(buf, 20));
			// The 4-byte skips here and below step over unread gaps so later offsets stay aligned.
			buf.position(buf.position() + 4);
			extendFieldLong.put("TID", readUINT4ToLong(buf));
			buf.position(buf.position() + 4);
			extendFieldStr.put("ContractName", readBytesToString(buf, 40));
			snap.setLastPx(fd.formatDbl(buf.getDouble()) + "");
			snap.setHighPx(fd.formatDbl(buf.getDouble()) + "");
			snap.setLowPx(fd.formatDbl(buf.getDouble()) + "");
			extendFieldLong.put("LastMatchQty", readUINT4ToLong(buf));
			snap.setTotalVolumeTrade(readUINT4ToLong(buf));
			snap.setTotalValueTrade(fd.formatDbl(buf.getDouble()) + "");
			extendFieldLong.put("InitOpenInterest", readUINT4ToLong(buf));
			extendFieldLong.put("OpenInterest", readUINT4ToLong(buf));
			// Read as signed, unlike the other counts, so a negative change in open interest
			// survives.
			extendFieldLong.put("InterestChg", (long) buf.getInt());

			buf.position(buf.position() + 4);

			extendFieldStr.put("ClearPrice", fd.formatDbl(buf.getDouble()) + "");

			extendFieldStr.put("LifeLow", fd.formatDbl(buf.getDouble()) + "");
			extendFieldStr.put("LifeHigh", fd.formatDbl(buf.getDouble()) + "");

			extendFieldStr.put("xe", fd.formatDbl(buf.getDouble()) + "");
			extendFieldStr.put("xf", fd.formatDbl(buf.getDouble()) + "");

			snap.setPrevSetPx(fd.formatDbl(buf.getDouble()) + "");
			snap.setPreClosePx(fd.formatDbl(buf.getDouble()) + "");

			// The best bid is stored both as level 1 of the book and as flat extension fields.
			MDEntry buy = snap.getBuys().get(0);
			double price = fd.formatDbl(buf.getDouble());
			long volume = readUINT4ToLong(buf);
			buy.setMDEntryPx(price + "");
			buy.setMDEntrySize(volume);
			extendFieldStr.put("BidPrice", price + "");
			extendFieldLong.put("BidQty", volume);

			extendFieldLong.put("BidImplyQty", readUINT4ToLong(buf));

			MDEntry sell = snap.getSells().get(0);
			price = fd.formatDbl(buf.getDouble());
			volume = readUINT4ToLong(buf);
			sell.setMDEntryPx(price + "");
			sell.setMDEntrySize(volume);
			extendFieldStr.put("AskPrice", price + "");
			extendFieldLong.put("AskQty", volume);

			extendFieldLong.put("AskImplyQty", readUINT4ToLong(buf));
			extendFieldStr.put("AvgPrice", fd.formatDbl(buf.getDouble()) + "");

			String time = readBytesToString(buf, 12);
			extendFieldStr.put("GenTime", time);

			// The snapshot's origin time comes from header tag 52, not from the GenTime string
			// read above.
			snap.setOrigTime(header.get(52));

			buf.position(buf.position() + 4);

			snap.setOpenPx(fd.formatDbl(buf.getDouble()) + "");
			snap.setClosePx(fd.formatDbl(buf.getDouble()) + "");
			extendFieldStr.put("ClosePx", snap.getClosePx() + "");

			// Variable sections are skipped by count: e.g. 2 option entries and 1 MBL quote
			// advance 2*72 + 1*32 = 176 bytes past the counts.
			int fldOptParaCount = buf.getInt();
			buf.position(buf.position() + (FLD_OPT_PARA * fldOptParaCount));
			int fldMBLQuotCount = buf.getInt();
			buf.position(buf.position() + (fldMBLQuotCount * FLD_MBL_QUOT));

			snap.setExtendFieldStr(extendFieldStr);
			snap.setExtendFieldLong(extendFieldLong);
			snap.setExtendFieldDbl(new LinkedHashMap<>());

			// 是否显示标签字段
			if (appconfig.getJSONObject("parse_params").getBoolean("showTagCol")) {
				snap.setTag(header);
			}
			snap.setHeader(headers.get(curMsgType));

			snapList.add(snap);

			// 记录解析大小信息
			statis.setMsgLength(FLD_Best_Quot + fldOptParaCount * (long) FLD_OPT_PARA + fldMBLQuotCount * (long) FLD_MBL_QUOT);
			statis.setMsgCounts(statis.getMsgCounts() + 1);
		}
		return snapList;
	}

	/**
	 * Same looping scheme as decodeMsgBody1 for the shorter UA7102 layout, which has no
	 * option-parameter section and reads LowPx before HighPx.
	 */
	private List<BaseSnapEntity> decodeMsgBody2(ByteBuffer buf, Map<Integer, String> header) throws Exception {
		buf.order(ByteOrder.LITTLE_ENDIAN);
		List<BaseSnapEntity> snapList = new ArrayList<>();
		while (buf.hasRemaining()) {
			SnapShotEntity snap = new SnapShotEntity();
			Map<String, String> extendFieldStr = new LinkedHashMap<>();
			Map<String, Long> extendFieldLong = new LinkedHashMap<>();

			initBuySells(snap);

			snap.setDataLevel(1);
			snap.setMarket(6);
			snap.setMarketPrefix("dce");
			snap.setSnapType(0);
			snap.setMtype(curMsgType);
			snap.setCategory(CATEGORY_ID);
			snap.setFormatData(fd);

			snap.setNowTime(normaldf.format(new Date()));
			String tradeDate = readBytesToString(buf, 8);
			extendFieldStr.put("TradeDate", tradeDate);
			// SecurityID is 80 bytes here against 20 in the UA7101 layout.
			snap.setSecurityID(readBytesToString(buf, 80));
			extendFieldLong.put("TID", readUINT4ToLong(buf));
			buf.position(buf.position() + 4);
			snap.setLastPx(fd.formatDbl(buf.getDouble()) + "");
			snap.setLowPx(fd.formatDbl(buf.getDouble()) + "");
			snap.setHighPx(fd.formatDbl(buf.getDouble()) + "");
			extendFieldStr.put("LifeLow", fd.formatDbl(buf.getDouble()) + "");
			extendFieldStr.put("LifeHigh", fd.formatDbl(buf.getDouble()) + "");
			extendFieldStr.put("xe", fd.formatDbl(buf.getDouble()) + "");
			extendFieldStr.put("xf", fd.formatDbl(buf.getDouble()) + "");
			MDEntry buy = snap.getBuys().get(0);
			double price = fd.formatDbl(buf.getDouble());
			long volume = readUINT4ToLong(buf);
			buy.setMDEntryPx(price + "");
			buy.setMDEntrySize(volume);
			extendFieldStr.put("BidPrice", price + "");
			extendFieldLong.put("BidQty", volume);
			buf.position(buf.position() + 4);
			MDEntry sell = snap.getSells().get(0);
			price = fd.formatDbl(buf.getDouble());
			volume = readUINT4ToLong(buf);
			sell.setMDEntryPx(price + "");
			sell.setMDEntrySize(volume);
			extendFieldStr.put("AskPrice", price + "");
			extendFieldLong.put("AskQty", volume);
			buf.position(buf.position() + 4);
			String time = readBytesToString(buf, 8);
			extendFieldStr.put("GenTime", time);

			snap.setOrigTime(header.get(52));

			int fldMBLQuotCount = buf.getInt();
			buf.position(buf.position() + (fldMBLQuotCount * FLD_MBL_QUOT));

			snap.setExtendFieldStr(extendFieldStr);
			snap.setExtendFieldLong(extendFieldLong);
			snap.setExtendFieldDbl(new LinkedHashMap<>());

			// 是否显示标签字段
			if (appconfig.getJSONObject("parse_params").getBoolean("showTagCol")) {
				snap.setTag(header);
			}

			snap.setHeader(headers.get(curMsgType));
			snapList.add(snap);

			// 记录解析大小信息
			statis.setMsgLength(FLD_ARBIBEST_Quot + fldMBLQuotCount * (long) FLD_MBL_QUOT);
			statis.setMsgCounts(statis.getMsgCounts() + 1);
		}
		return snapList;
	}

	/**
	 * Decodes len bytes as GBK, trims leading and trailing characters up to space (NUL padding
	 * included), then turns inner whitespace and NULs into "_": "ab\0\0" becomes "ab", "a b\0c"
	 * becomes "a_b_c".
	 */
	private String readBytesToString(ByteBuffer buf, int len) throws Exception {
		byte[] b = new byte[len];
		buf.get(b);
		// 替换不可打印字符成_
		return new String(b, "GBK").trim().replaceAll("\\s", "_").replace("\0", "_");
	}

	/**
	 * Widens a 4-byte field as unsigned by masking: the raw int -1 yields 4294967295.
	 */
	private long readUINT4ToLong(ByteBuffer buf) {
		int i = buf.getInt();
		long a = i & 0xffffffffL;
		return a;
	}

	/**
	 * Label maps keep insertion order, which fixes the column order per message type; keys mirror
	 * the snapshot and extension field names.
	 */
	private void initHeader() {
		Map<String, String> header1 = new LinkedHashMap<>();
		header1.put("mtype", "消息类型");
		header1.put("Nowtime", "本机时间");
		header1.put("OrigTime", "消息落地时间");
		header1.put("TradeDate", "交易日期");
		header1.put("SecurityID", "合约号");
		header1.put("TID", "事务编号");
		header1.put("ContractName", "合约名称");
		header1.put("LastPx", "最新价");
		header1.put("HighPx", "最高价");
		header1.put("LowPx", "最低价");
		header1.put("LastMatchQty", "最新成交量");
		header1.put("TotalVolumeTrade", "成交量");
		header1.put("TotalValueTrade", "成交额");
		header1.put("InitOpenInterest", "初始持仓量");
		header1.put("OpenInterest", "持仓量");
		header1.put("InterestChg", "持仓量变化");
		header1.put("ClearPrice", "今结算价");
		header1.put("LifeLow", "历史最低价");
		header1.put("LifeHigh", "历史最高价");
		header1.put("xe", "涨停");
		header1.put("xf", "跌停");
		header1.put("PrevSetPx", "上日结算价格");
		header1.put("PreClosePx", "上日收盘价格");
		header1.put("BidPrice", "最高买");
		header1.put("BidQty", "申买量");
		header1.put("BidImplyQty", "申买推导量");
		header1.put("AskPrice", "最低卖");
		header1.put("AskQty", "申卖量");
		header1.put("AskImplyQty", "申卖推导量");
		header1.put("AvgPrice", "当日均价");
		header1.put("GenTime", "生成时间");
		header1.put("OpenPx", "开盘价");
		header1.put("ClosePx", "收盘价");

		header1.put("buy1", "买1");
		header1.put("buy2", "买2");
		header1.put("buy3", "买3");
		header1.put("buy4", "买4");
		header1.put("buy5", "买5");

		header1.put("sell1", "卖1");
		header1.put("sell2", "卖2");
		header1.put("sell3", "卖3");
		header1.put("sell4", "卖4");
		header1.put("sell5", "卖5");

		this.headers.put("UA7101", header1);

		Map<String, String> header2 = new LinkedHashMap<>();
		header2.put("mtype", "消息类型");
		header2.put("Nowtime", "本机时间");
		header2.put("OrigTime", "消息落地时间");
		header2.put("TradeDate", "交易日期");
		header2.put("SecurityID", "套利合约号");
		header2.put("TID", "事务编号");
		header2.put("LastPx", "最新价");
		header2.put("LowPx", "最低价");
		header2.put("HighPx", "最高价");
		header2.put("LifeLow", "历史最低价");
		header2.put("LifeHigh", "历史最高价");
		header2.put("xe", "涨停");
		header2.put("xf", "跌停");
		header2.put("BidPrice", "最高买");
		header2.put("BidQty", "申买量");
		header2.put("AskPrice", "最低卖");
		header2.put("AskQty", "申卖量");
		header2.put("GenTime", "生成时间");

		header2.put("buy1", "买1");
		header2.put("buy2", "买2");
		header2.put("buy3", "买3");
		header2.put("buy4", "买4");
		header2.put("buy5", "买5");

		header2.put("sell1", "卖1");
		header2.put("sell2", "卖2");
		header2.put("sell3", "卖3");
		header2.put("sell4", "卖4");
		header2.put("sell5", "卖5");

		this.headers.put("UA7102", header2);
	}

	@Override
	public Vector<ConcurrentHashMap<String, Object>> getCache(String key) {
		return cacheMap;
	}

	@Override
	public JSONObject getConfig() {
		return appconfig;
	}

	public int getThreadSize() {
		return threadSize;
	}

	public void setThreadSize(int threadSize) {
		this.threadSize = threadSize;
	}

}
