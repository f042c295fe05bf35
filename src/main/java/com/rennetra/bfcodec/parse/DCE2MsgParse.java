/*
 * Decodes binary market-data bodies whose header names one of five UA72xx message types in
 * category 22 into SnapShotEntity records, then hands each record, followed by a running
 * StatisticsEntity, to every registered IEntityHandler. parse checks the header and updates byte
 * and bandwidth counters in setStatis. It then dispatches on the type's position in MSG_TYPE to
 * one decodeMsgBody method, which loops over fixed-layout little-endian records until the buffer
 * is empty. UA7201 records are kept per SecurityID in snapMap, and UA7203 and UA7204 extend those
 * stored records instead of building new ones. init must run before parse, since it fills
 * MSG_TYPE, the column headers and the handlers' setup.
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

public class DCE2MsgParse implements IMsgParse {

	private Logger logger = LogManager.getLogger(DCE2MsgParse.class.getName());
	/**
	 * parse decodes a message only when the header value under key 10142 equals this string; any
	 * other message is ignored.
	 */
	private static final String CATEGORY_ID = "22";
	/**
	 * Byte counts passed to statis.setMsgLength; each is used by the decoder whose layout it
	 * sizes. For example, one UA7201 record with 1 optional parameter block and 3 quote entries
	 * gives 264 + 72 + 3*32 + 112 = 544.
	 */
	private static final int FLD_Best_Quot = 264;
	private static final int FLD_ARBIBEST_Quot = 192;
	private static final int FLD_OPT_PARA = 72;
	private static final int FLD_MBL_QUOT = 32;
	private static final int FLD_QTY_Quot = 112;
	private static final int FLD_REALTIME_PRICE = 96;
	private static final int FLD_ORDER_STATISTIC = 112;
	private static final int FLD_TRADING_STATUS = 97;
	/**
	 * Side codes compared with the one-byte flag of each quote entry; an entry whose flag is
	 * neither value fills no level.
	 */
	private static final String FLAG_BUY = "1";
	private static final String FLAG_SELL = "3";
	/**
	 * Set by init and read on every decoded record for parse_params.showTagCol.
	 */
	private JSONObject appconfig = null;

	/**
	 * Read from parse_params.cacheThreadSize in init, with 10 used when optInt finds no usable
	 * value.
	 */
	private int threadSize = 10;
	/**
	 * Message type of the message being decoded. parse sets it before dispatch and the decode
	 * methods read it to tag each record, so it only holds a meaningful value during a parse call.
	 */
	private String curMsgType = null;
	/**
	 * Receivers of every decoded entity, called in the order they were added.
	 */
	private Vector<IEntityHandler> handler = new Vector<IEntityHandler>();
	/**
	 * Ordered column-key to display-label lists, one per message type, filled by initHeader and
	 * attached to each record according to its mtype.
	 */
	private Map<String, Map<String, String>> headers = new HashMap<String, Map<String, String>>();

	/**
	 * The order of the adds in init sets the dispatch index used by parse, from 0 for UA7201 to 4
	 * for UA7205.
	 */
	private final List<String> MSG_TYPE = new ArrayList<String>();
	/**
	 * A single instance for the parser's whole life. Its counters accumulate across messages, and
	 * the same object is appended to every list that parse sends out.
	 */
	private StatisticsEntity statis = new StatisticsEntity();
	/**
	 * Formats the wall-clock decode time stored as nowTime on UA7201 and UA7202 records.
	 */
	private SimpleDateFormat normaldf = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");
	private SimpleDateFormat tradeDateFormat = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat origTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Read once at construction. If Cache.getCache returns null for startTime, the unboxing cast
	 * throws NullPointerException, so the start time must be cached before this parser is created.
	 */
	private long appStartTime = (Long) Cache.getCache("startTime");

	/**
	 * Shared by every record. All prices pass through fd.formatDbl, and init sets its decimal
	 * count to 2.
	 */
	private CommonFormatData fd = new CommonFormatData();
	/**
	 * Static, so all instances of this class share one list; init passes it to each handler.
	 */
	private static Vector<ConcurrentHashMap<String, Object>> cacheMap = new Vector<ConcurrentHashMap<String, Object>>();
	/**
	 * Only UA7201 fills this map. UA7203 and UA7204 store a changed copy, so a record already
	 * sent is never changed, and a later UA7201 for the same SecurityID replaces the entry.
	 */
	private Map<String, SnapShotEntity> snapMap = new HashMap<String, SnapShotEntity>();// <SecurityID>

	@Override
	public void init(JSONObject config) {
		// getJSONObject throws if the config has no parse_params object, so init fails before any
		// handler is set up.
		appconfig = config;
		JSONObject parse_params = config.getJSONObject("parse_params");
		threadSize = parse_params.optInt("cacheThreadSize", 10);
		// Only handlers added before init get this call; a handler added afterwards still receives
		// writes but is never initialized here.
		for (int i = 0; i < handler.size(); i++) {
			IEntityHandler h = handler.get(i);
			h.init(appconfig, cacheMap);
		}
		initHeader();

        // Calling init twice appends these again. indexOf still returns the first position, so
        // dispatch stays the same.
        MSG_TYPE.add("UA7201");
        MSG_TYPE.add("UA7202");
        MSG_TYPE.add("UA7203");
        MSG_TYPE.add("UA7204");
        MSG_TYPE.add("UA7205");
        Cache.putCache("6_2", this);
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

	}

	@Override
	public void parse(Map<Integer, String> header, ByteBuffer buf) {
		try {
			// The value under key 35 is taken as the message type. A message failing either check
			// produces no output and leaves the statistics unchanged.
			String msgType = header.get(35);
			String category = header.get(10142);
			if (MSG_TYPE.contains(msgType) && CATEGORY_ID.equals(category)) {
				curMsgType = msgType;
				// A slice shares content but has its own position. Its limit equals the bytes
				// remaining in buf, so counting it leaves buf's position where the decoder expects
				// it.
				setStatis(buf.slice());
				// The value under key 10072 becomes the sequence number stamped on every record of
				// this message.
				String seqNo = header.get(10072);
				List<BaseSnapEntity> snapList = null;
				// Branches follow the MSG_TYPE order set in init. Since the contains check already
				// matched, exactly one branch runs and snapList is set.
				if (MSG_TYPE.indexOf(curMsgType) == 0) {
					snapList = decodeMsgBody1(buf, header);
				} else if (MSG_TYPE.indexOf(curMsgType) == 1) {
					snapList = decodeMsgBody2(buf, header);
				} else if (MSG_TYPE.indexOf(curMsgType) == 2) {
					snapList = decodeMsgBody3(buf, header);
				} else if (MSG_TYPE.indexOf(curMsgType) == 3) {
					snapList = decodeMsgBody4(buf, header);
				} else if (MSG_TYPE.indexOf(curMsgType) == 4) {
					snapList = decodeMsgBody5(buf, header);
				}

				// Runs before statis is appended, so the shared statistics object never receives
				// seqNo or mtype here.
				for (BaseSnapEntity baseSnapEntity : snapList) {
					baseSnapEntity.setSeqNo(seqNo);
					baseSnapEntity.setMtype(msgType);
				}
				// Appended last, so handlers see it after the records, with msgCounts already
				// including this message's records.
				snapList.add(statis);
				for (BaseSnapEntity snap : snapList) {
					if (snap != null)
						for (int i = 0; i < handler.size(); i++) {
							IEntityHandler h = handler.get(i);
							h.write(snap);
						}
				}
			}

		} catch (Exception e) {
			// An exception raised while decoding, such as BufferUnderflowException on a truncated
			// record, ends here before any handler write, so that message writes nothing. Counters
			// already raised by setStatis and by records decoded before the failure keep their new
			// values.
			e.printStackTrace();
		}

	}

	/**
	 * Updates the shared counters from the size of one body before it is decoded. LastMsgLen
	 * copies the msgLength left by the previous message's last record, and the averages divide
	 * totals by counts the decoders only raise afterwards. For example, 3000 total bytes over 4
	 * packages gives an average package length of 750.
	 */
	private void setStatis(ByteBuffer buf) {
		long nowMillis = System.currentTimeMillis();
		statis.setMarket(6);
		statis.setDataLevel(2);
		statis.setLastMsgLen(statis.getMsgLength());
		statis.setLastPackageLen(statis.getPackageLenth());
		statis.setTotlaPackageLenth(statis.getTotlaPackageLenth() + buf.limit());
		statis.setTotalMsgLength(statis.getTotalMsgLength() + buf.limit());
		statis.setPackageCounts(statis.getPackageCounts() + 1);
		statis.setPackageLenth(buf.limit());
		if (statis.getMsgCounts() > 0) {
			statis.setAvgMsgLen(statis.getTotalMsgLength() / (statis.getMsgCounts()));
		}
		if (statis.getPackageCounts() > 0) {
			statis.setAvgPackageLen(statis.getTotlaPackageLenth() / (statis.getPackageCounts()));
		}
		// Bits per second for this package over the time since the previous one: 1000 bytes
		// arriving 50 ms after the last gives 1000*8*1000/50 = 160000. When two packages arrive in
		// the same millisecond, bandwidth and lastMillis both keep their old values.
		if (nowMillis - statis.getLastMillis() > 0) {
			statis.setBandWidth(
					statis.getPackageLenth() * 8l * 1000l / (nowMillis - statis.getLastMillis()));
			statis.setLastMillis(nowMillis);
		}
	}

	/**
	 * Pre-fills ten empty levels per side so the decoders can fill them by index; levels that no
	 * quote entry reaches stay as freshly built MDEntry objects.
	 */
	private void initBuySells(SnapShotEntity snap) {
		Vector<MDEntry> buys = new Vector<MDEntry>();
		Vector<MDEntry> sells = new Vector<MDEntry>();
		for (int i = 0; i < 10; i++) {
			buys.add(new MDEntry());
			sells.add(new MDEntry());
		}
		snap.setBuys(buys);
		snap.setSells(sells);
	}

	/**
	 * UA7201
	 * 
	 */
	private List<BaseSnapEntity> decodeMsgBody1(ByteBuffer buf, Map<Integer, String> header)
			throws Exception {
		// Sets the byte order on the caller's buffer itself, so it stays little-endian after parse
		// returns.
		buf.order(ByteOrder.LITTLE_ENDIAN);

		List<BaseSnapEntity> snapList = new ArrayList<BaseSnapEntity>();
		// Each pass decodes one contiguous record, and the loop ends only when no bytes remain.
		// The body must therefore hold whole records, or a get throws and parse drops the message.
		while (buf.hasRemaining()) {
			SnapShotEntity snap = new SnapShotEntity();
			Map<String, String> extendFieldStr = new LinkedHashMap<String, String>();
			Map<String, Long> extendFieldLong = new LinkedHashMap<String, Long>();

			initBuySells(snap);
			snap.setDataLevel(2);
			snap.setMarket(6);
			snap.setMarketPrefix("dce");
			snap.setSnapType(0);
			snap.setMtype(curMsgType);
			snap.setCategory(CATEGORY_ID);
			snap.setNowTime(normaldf.format(new Date()));
			snap.setFormatData(fd);
			// 交易日期 8
			String tradeDate = readBytesToString(buf, 8);
			extendFieldStr.put("TradeDate", tradeDate);

			// 合约号
			snap.setSecurityID(readBytesToString(buf, 20));

			buf.position(buf.position() + 4); // 跳过一个空

			// TID 事务编号
			extendFieldLong.put("TID", readUINT4ToLong(buf));
			buf.position(buf.position() + 4); // 跳过一个空

			// 合约名称
			extendFieldStr.put("ContractName", readBytesToString(buf, 40));

			// 最新价
			snap.setLastPx(fd.formatDbl(buf.getDouble()) + "");
			// 最高价
			snap.setHighPx(fd.formatDbl(buf.getDouble()) + "");
			// 最低价
			snap.setLowPx(fd.formatDbl(buf.getDouble()) + "");

			// 最新成交量
			extendFieldLong.put("LastMatchQty", readUINT4ToLong(buf));

			// 成交量
			snap.setTotalVolumeTrade(readUINT4ToLong(buf));

			// 成交额
			snap.setTotalValueTrade(fd.formatDbl(buf.getDouble()) + "");

			// 初始持仓量
			extendFieldLong.put("InitOpenInterest", readUINT4ToLong(buf));

			// 持仓量
			extendFieldLong.put("OpenInterest", readUINT4ToLong(buf));

			// 持仓量变化
			extendFieldLong.put("InterestChg", (long) buf.getInt());

			// The InterestChg value just read is signed, unlike the unsigned counts around it, so
			// a drop in open interest stays negative: bytes FE FF FF FF give -2.
			buf.position(buf.position() + 4); // 跳过一个空

			// 今结算价
			extendFieldStr.put("ClearPrice", fd.formatDbl(buf.getDouble()) + "");

			// 历史最低价
			extendFieldStr.put("LifeLow", fd.formatDbl(buf.getDouble()) + "");

			// 历史最高价
			extendFieldStr.put("LifeHigh", fd.formatDbl(buf.getDouble()) + "");

			// 涨停
			extendFieldStr.put("xe", fd.formatDbl(buf.getDouble()) + "");

			// 跌停
			extendFieldStr.put("xf", fd.formatDbl(buf.getDouble()) + "");

			// 上日结算价格
			snap.setPrevSetPx(fd.formatDbl(buf.getDouble()) + "");

			// 上日收盘价格
			snap.setPreClosePx(fd.formatDbl(buf.getDouble()) + "");

			// 最高买
			extendFieldStr.put("BidPrice", fd.formatDbl(buf.getDouble()) + "");

			// 申买量
			extendFieldLong.put("BidQty", readUINT4ToLong(buf));

			// 申买推导量
			extendFieldLong.put("BidImplyQty", readUINT4ToLong(buf));

			// 最低卖
			extendFieldStr.put("AskPrice", fd.formatDbl(buf.getDouble()) + "");

			// 申卖量
			extendFieldLong.put("AskQty", readUINT4ToLong(buf));

			// 申卖推导量
			extendFieldLong.put("AskImplyQty", readUINT4ToLong(buf));

			// 当日均价
			extendFieldStr.put("AvgPrice", fd.formatDbl(buf.getDouble()) + "");

			// 生成时间
			String time = readBytesToString(buf, 12);
			// GenTime keeps the 12-byte text from the body, while OrigTime below comes from the
			// message header.
			extendFieldStr.put("GenTime", time);

			// 取消息头的 origTime
			snap.setOrigTime(header.get(52));

			// 跳过一个空
			buf.position(buf.position() + 4);

			// 开盘价
			snap.setOpenPx(fd.formatDbl(buf.getDouble()) + "");

			// 收盘价
			snap.setClosePx(fd.formatDbl(buf.getDouble()) + "");

			// 收盘价同时放入ExtendFieldStr
			extendFieldStr.put("ClosePx", snap.getClosePx() + "");

			// Optional parameter blocks are not decoded. The count times FLD_OPT_PARA (72 bytes
			// each) is skipped, so 2 blocks skip 144 bytes.
			int fldOptParaCount = buf.getInt();
			// 跳过 fldOptParaCount 长度的数据
			buf.position(buf.position() + FLD_OPT_PARA * fldOptParaCount);

			// Each quote entry takes 32 bytes (8 price, 4 volume, 4 implied quantity, 1 flag, 3
			// pad, 12 trailing), the same as FLD_MBL_QUOT. Entries fill the buy or sell levels in
			// the order they arrive.
			int fldMBLQuotCount = buf.getInt();
			int buyInx = 0;
			int sellInx = 0;
			for (int i = 0; i < fldMBLQuotCount; i++) {

				double price = fd.formatDbl(buf.getDouble());
				long volume = buf.getInt();
				int implyQty = buf.getInt();
				String flag = readBytesToString(buf, 1);
				buf.position(buf.position() + 3);

				// A buy or sell index past 9 makes get throw IndexOutOfBoundsException, which
				// parse catches. A record with more than ten entries on one side therefore drops
				// the whole message.
				if (flag.equals(FLAG_BUY)) {
					MDEntry buy = snap.getBuys().get(buyInx++);
					buy.setMDEntryPx(price + "");
					buy.setMDEntrySize(volume);
					buy.setNumOfOrders(implyQty);
				}
				if (flag.equals(FLAG_SELL)) {
					MDEntry sell = snap.getSells().get(sellInx++);
					sell.setMDEntryPx(price + "");
					sell.setMDEntrySize(volume);
					sell.setNumOfOrders(implyQty);
				}
				// The 12 trailing bytes of each entry are read and discarded; decodeMsgBody2 skips
				// the same span by moving the position.
				readBytesToString(buf, 12);
			}

			// The best-order block takes 112 bytes (two 8-byte prices, twenty 4-byte quantities,
			// 12 trailing bytes, 4 pad), the same as FLD_QTY_Quot. Its quantities are read as
			// signed ints.
			extendFieldStr.put("BestBuyOrderPrice", fd.formatDbl(buf.getDouble()) + "");

			extendFieldLong.put("BestBuyOrderQtyOne", (long) buf.getInt());
			extendFieldLong.put("BestBuyOrderQtyTwo", (long) buf.getInt());
			extendFieldLong.put("BestBuyOrderQtyThree", (long) buf.getInt());
			extendFieldLong.put("BestBuyOrderQtyFour", (long) buf.getInt());
			extendFieldLong.put("BestBuyOrderQtyFive", (long) buf.getInt());
			extendFieldLong.put("BestBuyOrderQtySix", (long) buf.getInt());
			extendFieldLong.put("BestBuyOrderQtySeven", (long) buf.getInt());
			extendFieldLong.put("BestBuyOrderQtyEight", (long) buf.getInt());
			extendFieldLong.put("BestBuyOrderQtyNine", (long) buf.getInt());
			extendFieldLong.put("BestBuyOrderQtyTen", (long) buf.getInt());

			extendFieldStr.put("BestSellOrderPrice", fd.formatDbl(buf.getDouble()) + "");

			extendFieldLong.put("BestSellOrderQtyOne", (long) buf.getInt());
			extendFieldLong.put("BestSellOrderQtyTwo", (long) buf.getInt());
			extendFieldLong.put("BestSellOrderQtyThree", (long) buf.getInt());
			extendFieldLong.put("BestSellOrderQtyFour", (long) buf.getInt());
			extendFieldLong.put("BestSellOrderQtyFive", (long) buf.getInt());
			extendFieldLong.put("BestSellOrderQtySix", (long) buf.getInt());
			extendFieldLong.put("BestSellOrderQtySeven", (long) buf.getInt());
			extendFieldLong.put("BestSellOrderQtyEight", (long) buf.getInt());
			extendFieldLong.put("BestSellOrderQtyNine", (long) buf.getInt());
			extendFieldLong.put("BestSellOrderQtyTen", (long) buf.getInt());

			// Discards the 12 trailing bytes and 4 pad bytes that end each UA7201 record.
			readBytesToString(buf, 12);
			buf.position(buf.position() + 4);

			snap.setExtendFieldStr(extendFieldStr);
			snap.setExtendFieldLong(extendFieldLong);
			snap.setExtendFieldDbl(new LinkedHashMap<String, Double>());

			// getBoolean throws when parse_params lacks showTagCol, which aborts the whole message
			// in parse. When the flag is true, the raw header map is attached to the record.
			if (appconfig.getJSONObject("parse_params").getBoolean("showTagCol")) {
				snap.setTag(header);
			}
			snap.setHeader(headers.get(curMsgType));
			snapList.add(snap);
			// Overwrites the value left by the previous record, so after a multi-record body
			// msgLength reflects only the last record.
			statis.setMsgLength(
					(long) FLD_Best_Quot + fldOptParaCount * (long) FLD_OPT_PARA + fldMBLQuotCount * (long) FLD_MBL_QUOT
							+ FLD_QTY_Quot);
			statis.setMsgCounts(statis.getMsgCounts() + 1);
			// Stored only after the record is fully decoded, so a record that fails midway never
			// reaches snapMap.
			snapMap.put(snap.getSecurityID(), snap);
		}

		return snapList;
	}

	/**
	 * UA7202
	 * 
	 */
	private List<BaseSnapEntity> decodeMsgBody2(ByteBuffer buf, Map<Integer, String> header)
			throws Exception {
		// Same in-place byte order change as decodeMsgBody1.
		buf.order(ByteOrder.LITTLE_ENDIAN);

		List<BaseSnapEntity> snapList = new ArrayList<BaseSnapEntity>();
		while (buf.hasRemaining()) {
			SnapShotEntity snap = new SnapShotEntity();
			Map<String, String> extendFieldStr = new LinkedHashMap<String, String>();
			Map<String, Long> extendFieldLong = new LinkedHashMap<String, Long>();

			initBuySells(snap);
			snap.setDataLevel(2);
			snap.setMarket(6);
			snap.setMarketPrefix("dce");
			snap.setSnapType(0);
			snap.setMtype(curMsgType);
			snap.setCategory(CATEGORY_ID);
			snap.setFormatData(fd);
			snap.setNowTime(normaldf.format(new Date()));
			// 交易日期 8
			String tradeDate = readBytesToString(buf, 8);
			extendFieldStr.put("TradeDate", tradeDate);

			// 合约号
			snap.setSecurityID(readBytesToString(buf, 80));

			// TID 事务编号
			extendFieldLong.put("TID", readUINT4ToLong(buf));
			buf.position(buf.position() + 4); // 跳过一个空

			// 最新价
			extendFieldStr.put("LastPrice", fd.formatDbl(buf.getDouble()) + "");

			// 最低价
			extendFieldStr.put("LowPrice", fd.formatDbl(buf.getDouble()) + "");

			// 最高价
			extendFieldStr.put("HighPrice", fd.formatDbl(buf.getDouble()) + "");

			// 历史最低价
			extendFieldStr.put("LifeLow", fd.formatDbl(buf.getDouble()) + "");

			// 历史最高价
			extendFieldStr.put("LifeHigh", fd.formatDbl(buf.getDouble()) + "");

			// 涨停
			extendFieldStr.put("xe", fd.formatDbl(buf.getDouble()) + "");

			// 跌停
			extendFieldStr.put("xf", fd.formatDbl(buf.getDouble()) + "");

			// 最高买
			extendFieldStr.put("BidPrice", fd.formatDbl(buf.getDouble()) + "");

			// 申买量
			extendFieldLong.put("BidQty", readUINT4ToLong(buf));
			buf.position(buf.position() + 4); // 跳过一个空

			// 最低卖
			extendFieldStr.put("AskPrice", fd.formatDbl(buf.getDouble()) + "");

			// 申卖量
			extendFieldLong.put("AskQty", readUINT4ToLong(buf));
			buf.position(buf.position() + 4); // 跳过一个空

			// 生成时间
			String time = readBytesToString(buf, 8);
			// GenTime is 8 bytes in this layout, against 12 in UA7201.
			extendFieldStr.put("GenTime", time);

			// 取消息头的 origTime
			snap.setOrigTime(header.get(52));

			// This layout has no optional-parameter count, so the quote count follows GenTime
			// directly.
			int fldMBLQuotCount = buf.getInt();
			int buyInx = 0;
			int sellInx = 0;
			for (int i = 0; i < fldMBLQuotCount; i++) {

				double price = fd.formatDbl(buf.getDouble());
				long volume = buf.getInt();
				int implyQty = buf.getInt();
				String flag = readBytesToString(buf, 1);
				buf.position(buf.position() + 3);

				if (flag.equals(FLAG_BUY)) {
					MDEntry buy = snap.getBuys().get(buyInx++);
					buy.setMDEntryPx(price + "");
					buy.setMDEntrySize(volume);
					buy.setNumOfOrders(implyQty);
				}
				if (flag.equals(FLAG_SELL)) {
					MDEntry sell = snap.getSells().get(sellInx++);
					sell.setMDEntryPx(price + "");
					sell.setMDEntrySize(volume);
					sell.setNumOfOrders(implyQty);
				}
				// Skips the same 12 trailing bytes per entry that decodeMsgBody1 reads and
				// discards.
				buf.position(buf.position() + 12);
			}

			extendFieldStr.put("BestBuyOrderPrice", fd.formatDbl(buf.getDouble()) + "");

			extendFieldLong.put("BestBuyOrderQtyOne", (long) buf.getInt());
			extendFieldLong.put("BestBuyOrderQtyTwo", (long) buf.getInt());
			extendFieldLong.put("BestBuyOrderQtyThree", (long) buf.getInt());
			extendFieldLong.put("BestBuyOrderQtyFour", (long) buf.getInt());
			extendFieldLong.put("BestBuyOrderQtyFive", (long) buf.getInt());
			extendFieldLong.put("BestBuyOrderQtySix", (long) buf.getInt());
			extendFieldLong.put("BestBuyOrderQtySeven", (long) buf.getInt());
			extendFieldLong.put("BestBuyOrderQtyEight", (long) buf.getInt());
			extendFieldLong.put("BestBuyOrderQtyNine", (long) buf.getInt());
			extendFieldLong.put("BestBuyOrderQtyTen", (long) buf.getInt());

			extendFieldStr.put("BestSellOrderPrice", fd.formatDbl(buf.getDouble()) + "");

			extendFieldLong.put("BestSellOrderQtyOne", (long) buf.getInt());
			extendFieldLong.put("BestSellOrderQtyTwo", (long) buf.getInt());
			extendFieldLong.put("BestSellOrderQtyThree", (long) buf.getInt());
			extendFieldLong.put("BestSellOrderQtyFour", (long) buf.getInt());
			extendFieldLong.put("BestSellOrderQtyFive", (long) buf.getInt());
			extendFieldLong.put("BestSellOrderQtySix", (long) buf.getInt());
			extendFieldLong.put("BestSellOrderQtySeven", (long) buf.getInt());
			extendFieldLong.put("BestSellOrderQtyEight", (long) buf.getInt());
			extendFieldLong.put("BestSellOrderQtyNine", (long) buf.getInt());
			extendFieldLong.put("BestSellOrderQtyTen", (long) buf.getInt());

			// The same 16-byte tail as UA7201 ends each record.
			readBytesToString(buf, 12);
			buf.position(buf.position() + 4);

			snap.setExtendFieldStr(extendFieldStr);
			snap.setExtendFieldLong(extendFieldLong);
			snap.setExtendFieldDbl(new LinkedHashMap<String, Double>());

			if (appconfig.getJSONObject("parse_params").getBoolean("showTagCol")) {
				snap.setTag(header);
			}
			snap.setHeader(headers.get(curMsgType));
			snapList.add(snap);
			// For example, 4 quote entries give 192 + 4*32 + 112 = 432.
			statis.setMsgLength((long) FLD_ARBIBEST_Quot + fldMBLQuotCount * (long) FLD_MBL_QUOT + FLD_QTY_Quot);
			statis.setMsgCounts(statis.getMsgCounts() + 1);
		}

		return snapList;
	}

	/**
	 * UA7203
	 * 
	 */
	private List<BaseSnapEntity> decodeMsgBody3(ByteBuffer buf, Map<Integer, String> header)
			throws Exception {
		buf.order(ByteOrder.LITTLE_ENDIAN);

		List<BaseSnapEntity> snapList = new ArrayList<BaseSnapEntity>();
		while (buf.hasRemaining()) {

			// The ID is decoded with the same trimming and substitution as UA7201 IDs, so a lookup
			// matches when both reduce to the same text.
			String securityID = readBytesToString(buf, 80);
			// Both branches skip these 8 bytes, and an unknown ID skips 8 more in place of the
			// price. Either way each record advances 80 + 8 + 8 = 96 bytes, the value of
			// FLD_REALTIME_PRICE.
			buf.position(buf.position() + 8);
			if (!snapMap.containsKey(securityID)) {
				buf.position(buf.position() + 8);
				// An unknown ID produces no record and does not raise msgCounts.
				continue;
			}
			// A copy of the stored snapshot, so RealTimePrice is added to the fields it already
			// holds. The new mtype also switches its header to the UA7203 layout.
			SnapShotEntity snap = snapMap.get(securityID).cloneSnap();
			snapMap.put(securityID, snap);
			snap.setMtype(curMsgType);
			snap.setCategory(CATEGORY_ID);
			Map<String, String> extendFieldStr = snap.getExtendFieldStr();

			// 实时结算价
			extendFieldStr.put("RealTimePrice", fd.formatDbl(buf.getDouble()) + "");

			snap.setValueSet(false);
			if (appconfig.getJSONObject("parse_params").getBoolean("showTagCol")) {
				snap.setTag(header);
			}
			// 取消息头的 origTime
			snap.setOrigTime(header.get(52));
			snap.setHeader(headers.get(snap.getMtype()));
			snapList.add(snap);

			// Every UA7203 record sets the same fixed length.
			statis.setMsgLength(FLD_REALTIME_PRICE);
			statis.setMsgCounts(statis.getMsgCounts() + 1);
		}
		return snapList;
	}

	/**
	 * UA7204
	 * 
	 */
	private List<BaseSnapEntity> decodeMsgBody4(ByteBuffer buf, Map<Integer, String> header)
			throws Exception {
		buf.order(ByteOrder.LITTLE_ENDIAN);

		List<BaseSnapEntity> snapList = new ArrayList<BaseSnapEntity>();
		while (buf.hasRemaining()) {

			// An unknown ID skips the 32 bytes of two ints, two pads and two doubles. Each record
			// therefore spans 80 + 32 = 112 bytes, the value of FLD_ORDER_STATISTIC, in both
			// branches.
			String securityID = readBytesToString(buf, 80);
			if (!snapMap.containsKey(securityID)) {
				buf.position(buf.position() + 32);
				continue;
			}
			// The stored entry may already carry RealTimePrice from an earlier UA7203, and the
			// entry put back becomes the base for the next UA7203 or UA7204 with this ID.
			SnapShotEntity snap = snapMap.get(securityID).cloneSnap();
			snapMap.put(securityID, snap);

			snap.setMtype(curMsgType);
			snap.setCategory(CATEGORY_ID);
			Map<String, String> extendFieldStr = snap.getExtendFieldStr();
			Map<String, Long> extendFieldLong = snap.getExtendFieldLong();
			// 买委托总量
			extendFieldLong.put("TotalBuyOrderNum", (long) buf.getInt());
			buf.position(buf.position() + 4);

			// 卖委托总量
			extendFieldLong.put("TotalSellOrderNum", (long) buf.getInt());
			buf.position(buf.position() + 4);

			// 加权平均委买价格
			extendFieldStr.put("WeightedAverageBuyOrderPrice", fd.formatDbl(buf.getDouble()) + "");
			// 加权平均委卖价格
			extendFieldStr.put("WeightedAverageSellOrderPrice", fd.formatDbl(buf.getDouble()) + "");

			snap.setValueSet(false);
			if (appconfig.getJSONObject("parse_params").getBoolean("showTagCol")) {
				snap.setTag(header);
			}
			snap.setOrigTime(header.get(52));
			snap.setHeader(headers.get(snap.getMtype()));
			snapList.add(snap);
			statis.setMsgLength(FLD_ORDER_STATISTIC);
			statis.setMsgCounts(statis.getMsgCounts() + 1);

		}
		return snapList;
	}

	/**
	 * UA7205
	 * 
	 */
	private List<BaseSnapEntity> decodeMsgBody5(ByteBuffer buf, Map<Integer, String> header)
			throws Exception {
		buf.order(ByteOrder.LITTLE_ENDIAN);

		List<BaseSnapEntity> snapList = new ArrayList<BaseSnapEntity>();
		while (buf.hasRemaining()) {
			// Each record is a 97-byte status line (12 time, 1 pad, 2 type, 1 pad, 80 content, 1
			// pad), matching FLD_TRADING_STATUS. Nothing from it is stored in snapMap.
			SnapShotEntity snap = new SnapShotEntity();
			snap.setDataLevel(2);
			snap.setMarket(6);
			snap.setMarketPrefix("dce");
			snap.setMtype(curMsgType);
			snap.setCategory(CATEGORY_ID);
			snap.setFormatData(fd);
			// UA7205 carries no contract, so the records share one ID as ZCE's UA7010 does.
			snap.setSecurityID("000000");
			Map<String, String> extendFieldStr = new LinkedHashMap<String, String>();

			// Time 时间 12
			String Time = readBytesToString(buf, 12);
			// One pad byte follows each text field in this layout.
			buf.position(buf.position() + 1);

			// Type 类型 2
			String Type = readBytesToString(buf, 2);
			buf.position(buf.position() + 1);
			// Content 内容 80
			String Content = readBytesToString(buf, 80);
			buf.position(buf.position() + 1);

			extendFieldStr.put("Time", Time);
			extendFieldStr.put("Type", Type);
			extendFieldStr.put("Content", Content);
			snap.setExtendFieldStr(extendFieldStr);
			snap.setExtendFieldLong(new LinkedHashMap<String, Long>());
			snap.setExtendFieldDbl(new LinkedHashMap<String, Double>());
			if (appconfig.getJSONObject("parse_params").getBoolean("showTagCol")) {
				snap.setTag(header);
			}
			snap.setOrigTime(header.get(52));
			snap.setHeader(headers.get(snap.getMtype()));
			snapList.add(snap);
			statis.setMsgLength(FLD_TRADING_STATUS);
			statis.setMsgCounts(statis.getMsgCounts() + 1);

		}
		return snapList;
	}

	/**
	 * Consumes exactly len bytes, or throws BufferUnderflowException if fewer remain, and decodes
	 * them as GBK. trim strips leading and trailing characters up to the space, including NUL
	 * padding, and then inner whitespace and inner NULs become underscores. For example, the bytes
	 * of "AB CD" followed by NULs yield AB_CD.
	 */
	private String readBytesToString(ByteBuffer buf, int len) throws Exception {
		byte[] b = new byte[len];
		buf.get(b);
		return new String(b, "GBK").trim().replaceAll("\\s", "_").replace("\0", "_");
	}

	/**
	 * Reads 4 bytes as an unsigned value by masking into a long, so bytes FF FF FF FF give
	 * 4294967295 rather than -1.
	 */
	private long readUINT4ToLong(ByteBuffer buf) {
		int i = buf.getInt();
		long a = i & 0xffffffffL;
		return a;
	}

	@Override
	public Vector<ConcurrentHashMap<String, Object>> getCache(String key) {
		return cacheMap;
	}

	@Override
	public JSONObject getConfig() {
		return appconfig;
	}

	/**
	 * 初始化Header
	 */
	private void initHeader() {
		Map<String, String> header1 = new LinkedHashMap<String, String>();
		header1.put("mtype", "消息类型");
		header1.put("seqNo", "消息序号");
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
		header1.put("buy6", "买6");
		header1.put("buy7", "买7");
		header1.put("buy8", "买8");
		header1.put("buy9", "买9");
		header1.put("buy10", "买10");
		header1.put("sell1", "卖1");
		header1.put("sell2", "卖2");
		header1.put("sell3", "卖3");
		header1.put("sell4", "卖4");
		header1.put("sell5", "卖5");
		header1.put("sell6", "卖6");
		header1.put("sell7", "卖7");
		header1.put("sell8", "卖8");
		header1.put("sell9", "卖9");
		header1.put("sell10", "卖10");
		header1.put("RealTimePrice", "实时结算价");
		header1.put("TotalBuyOrderNum", "买委托总量");
		header1.put("TotalSellOrderNum", "卖委托总量");
		header1.put("WeightedAverageBuyOrderPrice", "加权平均委买价格");
		header1.put("WeightedAverageSellOrderPrice", "加权平均委卖价格");
		header1.put("BestBuyOrderPrice", "最优买价");
		header1.put("BestBuyOrderQtyOne", "最优买委托量1");
		header1.put("BestBuyOrderQtyTwo", "最优买委托量2");
		header1.put("BestBuyOrderQtyThree", "最优买委托量3");
		header1.put("BestBuyOrderQtyFour", "最优买委托量4");
		header1.put("BestBuyOrderQtyFive", "最优买委托量5");
		header1.put("BestBuyOrderQtySix", "最优买委托量6");
		header1.put("BestBuyOrderQtySeven", "最优买委托量7");
		header1.put("BestBuyOrderQtyEight", "最优买委托量8");
		header1.put("BestBuyOrderQtyNine", "最优买委托量9");
		header1.put("BestBuyOrderQtyTen", "最优买委托量10");
		header1.put("BestSellOrderPrice", "最优卖价");
		header1.put("BestSellOrderQtyOne", "最优卖委托量1");
		header1.put("BestSellOrderQtyTwo", "最优卖委托量2");
		header1.put("BestSellOrderQtyThree", "最优卖委托量3");
		header1.put("BestSellOrderQtyFour", "最优卖委托量4");
		header1.put("BestSellOrderQtyFive", "最优卖委托量5");
		header1.put("BestSellOrderQtySix", "最优卖委托量6");
		header1.put("BestSellOrderQtySeven", "最优卖委托量7");
		header1.put("BestSellOrderQtyEight", "最优卖委托量8");
		header1.put("BestSellOrderQtyNine", "最优卖委托量9");
		header1.put("BestSellOrderQtyTen", "最优卖委托量10");

		headers.put("UA7201", header1);

		Map<String, String> header2 = new LinkedHashMap<String, String>();
		header2.put("mtype", "消息类型");
		header2.put("seqNo", "消息序号");
		header2.put("OrigTime", "消息落地时间");
		header2.put("TradeDate", "交易日期");
		header2.put("SecurityID", "套利合约号");
		header2.put("TID", "事务编号");
		header2.put("LastPrice", "最新价");
		header2.put("LowPrice", "最低价");
		header2.put("HighPrice", "最高价");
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
		header2.put("buy6", "买6");
		header2.put("buy7", "买7");
		header2.put("buy8", "买8");
		header2.put("buy9", "买9");
		header2.put("buy10", "买10");
		header2.put("sell1", "卖1");
		header2.put("sell2", "卖2");
		header2.put("sell3", "卖3");
		header2.put("sell4", "卖4");
		header2.put("sell5", "卖5");
		header2.put("sell6", "卖6");
		header2.put("sell7", "卖7");
		header2.put("sell8", "卖8");
		header2.put("sell9", "卖9");
		header2.put("sell10", "卖10");
		header2.put("RealTimePrice", "实时结算价");
		header2.put("TotalBuyOrderNum", "买委托总量");
		header2.put("TotalSellOrderNum", "卖委托总量");
		header2.put("WeightedAverageBuyOrderPrice", "加权平均委买价格");
		header2.put("WeightedAverageSellOrderPrice", "加权平均委卖价格");
		header2.put("BestBuyOrderPrice", "最优买价");
		header2.put("BestBuyOrderQtyOne", "最优买委托量1");
		header2.put("BestBuyOrderQtyTwo", "最优买委托量2");
		header2.put("BestBuyOrderQtyThree", "最优买委托量3");
		header2.put("BestBuyOrderQtyFour", "最优买委托量4");
		header2.put("BestBuyOrderQtyFive", "最优买委托量5");
		header2.put("BestBuyOrderQtySix", "最优买委托量6");
		header2.put("BestBuyOrderQtySeven", "最优买委托量7");
		header2.put("BestBuyOrderQtyEight", "最优买委托量8");
		header2.put("BestBuyOrderQtyNine", "最优买委托量9");
		header2.put("BestBuyOrderQtyTen", "最优买委托量10");
		header2.put("BestSellOrderPrice", "最优卖价");
		header2.put("BestSellOrderQtyOne", "最优卖委托量1");
		header2.put("BestSellOrderQtyTwo", "最优卖委托量2");
		header2.put("BestSellOrderQtyThree", "最优卖委托量3");
		header2.put("BestSellOrderQtyFour", "最优卖委托量4");
		header2.put("BestSellOrderQtyFive", "最优卖委托量5");
		header2.put("BestSellOrderQtySix", "最优卖委托量6");
		header2.put("BestSellOrderQtySeven", "最优卖委托量7");
		header2.put("BestSellOrderQtyEight", "最优卖委托量8");
		header2.put("BestSellOrderQtyNine", "最优卖委托量9");
		header2.put("BestSellOrderQtyTen", "最优卖委托量10");

		headers.put("UA7202", header2);

		// The UA7203 and UA7204 lists show only the fields those messages change, although their
		// records also carry the UA7201 fields they were copied from.
		Map<String, String> header3 = new LinkedHashMap<String, String>();
		header3.put("mtype", "消息类型");
		header3.put("seqNo", "消息序号");
		header3.put("OrigTime", "消息落地时间");
		header3.put("SecurityID", "套利合约号");
		header3.put("RealTimePrice", "实时结算价");

		headers.put("UA7203", header3);

		Map<String, String> header4 = new LinkedHashMap<String, String>();
		header4.put("mtype", "消息类型");
		header4.put("seqNo", "消息序号");
		header4.put("OrigTime", "消息落地时间");
		header4.put("SecurityID", "套利合约号");
		header4.put("TotalBuyOrderNum", "买委托总量");
		header4.put("TotalSellOrderNum", "卖委托总量");
		header4.put("WeightedAverageBuyOrderPrice", "加权平均委买价格");
		header4.put("WeightedAverageSellOrderPrice", "加权平均委卖价格");

		headers.put("UA7204", header4);

		Map<String, String> header5 = new LinkedHashMap<String, String>();
		header5.put("mtype", "消息类型");
		header5.put("seqNo", "消息序号");
		header5.put("OrigTime", "消息落地时间");
		header5.put("Time", "时间");
		header5.put("Type", "类型");
		header5.put("Content", "内容");

		headers.put("UA7205", header5);
	}

	/**
	 * Returns the value init read from cacheThreadSize, or whatever setThreadSize last stored.
	 */
	public int getThreadSize() {
		return threadSize;
	}

	public void setThreadSize(int threadSize) {
		this.threadSize = threadSize;
	}
}
