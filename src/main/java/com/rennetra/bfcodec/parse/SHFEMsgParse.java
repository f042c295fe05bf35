/*
 * Decodes futures market-data packets whose header tag 35 is UA7501 into snapshot entities, then
 * hands each one, followed by a running statistics entity, to every registered entity handler.
 * parse checks the header tags and updates the statistics from a slice of the body. decodeMsgBody
 * then reads count fixed 368-byte little-endian records from the caller's buffer. Instance state
 * carries between calls: curCategory is set by parse and read by decodeMsgBody, and the single
 * StatisticsEntity accumulates totals over every packet. init must run after all addHandler calls
 * and before parse, because it initialises the handlers, builds the label map and loads the config
 * that decodeMsgBody reads.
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

/**
 * 上海期货品种类消息解析的类
 */
public class SHFEMsgParse implements IMsgParse {
    private Logger logger = LogManager.getLogger(SHFEMsgParse.class.getName());

    /**
     * 存储所有的消息解析
     */
    private Vector<IEntityHandler> handler = new Vector<IEntityHandler>();
    /**
     * 报文体中的消息头
     */
    private Map<String, String> header = new LinkedHashMap<String, String>();

    // 消息类型
    private static final String MSG_TYPE = "UA7501";

    // 产品品种
    private String curCategory = null;

    // 行情消息长度
    private static final int MSG_LEN = 368;

    // 统计消息
    private StatisticsEntity statis = new StatisticsEntity();

    /**
     * Produces the NowTime string for each snapshot from the local clock at decode time, with
     * millisecond precision.
     */
    private SimpleDateFormat normaldf = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");
    private SimpleDateFormat tradeDateFormat = new SimpleDateFormat("yyyyMMdd");
    private SimpleDateFormat origTimeFormat = new SimpleDateFormat("yyyy-MM-dd");

    // 程序的启动时间
    private long appStartTime = (long) Cache.getCache("startTime");

    // 数据格式化类
    private CommonFormatData fd = new CommonFormatData();

    // 全局的缓存集合
    private static Vector<ConcurrentHashMap<String, Object>> cacheMap = new Vector<ConcurrentHashMap<String, Object>>();

    // 配置文件
    private JSONObject appconfig = null;

    // 缓存线程数量
    private int threadSize = 10;

    /**
     * Initialises every handler added so far with the config and the class-wide cache vector,
     * builds the column labels and registers this parser; handlers added after this call are never
     * initialised here.
     */
    @Override
    public void init(JSONObject config) {
        this.appconfig = config;
        // getJSONObject throws when parse_params is missing, and cacheThreadSize falls back to 10
        // when absent.
        JSONObject parse_params = config.getJSONObject("parse_params");
        // 获取缓存线程数量
        threadSize = parse_params.optInt("cacheThreadSize", 10);

        for (int i = 0; i < handler.size(); i++) {
            IEntityHandler h = handler.get(i);
            h.init(config, cacheMap);
        }

        // 生成消息的头部
        initHeader();

        // Key 2_1 matches the market 2 and data level 1 stamped on every snapshot and on the
        // statistics entity.
        Cache.putCache("2_1", this);
        // Each snapshot keeps a reference to this same fd, and every price string below goes
        // through fd.formatDbl, so this setting applies to all records decoded after init.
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

    /**
     * Header tags used: 35 message type, 10142 category, 95 body length in bytes, 52 the message
     * time copied to OrigTime.
     */
    @Override
    public void parse(Map<Integer, String> header, ByteBuffer buf) {
        try {
            // 1.判断消息是否是期货的消息
            String msgType = header.get(35);
            // 不是行情消息
            if (!MSG_TYPE.equals(msgType)) {
                // Other message types are dropped without touching the statistics.
                return;
            }

            // 获取产品的品种
            curCategory = header.get(10142);
            // 2.读取消息的长度
            int msgLen = Integer.valueOf(header.get(95));
            // A body shorter than one record is also dropped before the statistics are updated.
            if (msgLen < MSG_LEN) {
                return;
            }
            // Only whole records are decoded: msgLen 740 gives count 2 (736 bytes), and the
            // trailing 4 bytes are never read.
            int count = msgLen / MSG_LEN;

            // 3.获取消息体
            // 4.按照消息的格式进行拆分
            setStatis(buf.slice());
            // The slice has its own position and limit, so setStatis measures the body without
            // moving buf, while decodeMsgBody advances the caller's buf itself. If decoding throws
            // partway, the statistics are already updated but no snapshot from this packet reaches
            // a handler, since writing starts only after decodeMsgBody returns.
            List<BaseSnapEntity> snapList = decodeMsgBody(buf, count, header);

            // 5.对解析出来的信息进行保存
            snapList.add(statis);

            // The same StatisticsEntity instance ends every packet's list, so handlers receive it
            // once per packet carrying cumulative values.
            for (BaseSnapEntity snap : snapList) {
                if (snap == null) {
                    continue;
                }

                // Each snapshot goes to every handler, in the order they were added, before the
                // next snapshot is sent.
                for (int i = 0; i < handler.size(); i++) {
                    IEntityHandler h = handler.get(i);
                    h.write(snap);

                }
            }

        } catch (Exception e) {
            // A missing or non-numeric tag 95, a body shorter than count records or a missing
            // showTagCol flag ends only this packet: the exception is logged and the method
            // returns normally.
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 更新统计信息
     * 
     * @param buf
     */
    private void setStatis(ByteBuffer buf) {
        // buf is the body slice, so buf.limit() is the byte count from the body start to the
        // caller's limit.
        long nowMillis = System.currentTimeMillis();
        statis.isAnotherDay();
        statis.setMarket(2);
        statis.setDataLevel(1);
        // The previous packet's message and package lengths are saved before they are overwritten
        // below.
        statis.setLastMsgLen(statis.getMsgLength());
        statis.setLastPackageLen(statis.getPackageLenth());
        // Both totals grow by the full slice length, including any trailing bytes beyond whole
        // records.
        statis.setTotlaPackageLenth(statis.getTotlaPackageLenth() + buf.limit());
        statis.setTotalMsgLength(statis.getTotalMsgLength() + buf.limit());

        statis.setPackageCounts(statis.getPackageCounts() + 1);
        statis.setPackageLenth(buf.limit());
        statis.setMsgLength(MSG_LEN);

        // msgCounts grows only in decodeMsgBody, which runs after this method, so this average
        // divides by messages from earlier packets; on the first packet the count is 0 and no
        // average is set.
        if (statis.getMsgCounts() > 0) {
            statis.setAvgMsgLen(statis.getTotalMsgLength() / statis.getMsgCounts());
        }
        if (statis.getPackageCounts() > 0) {
            statis.setAvgPackageLen(statis.getTotlaPackageLenth() / statis.getPackageCounts());
        }
        // Bandwidth is bits per second over a window of at least one minute: 750000 bytes in 60000
        // ms gives 750000*8*1000/60000 = 100000; between windows the old value stays.
        if ((nowMillis - statis.getLastMillis()) >= 60000) {
            statis.setBandWidth((statis.getTotlaPackageLenth() - statis.getLastTotalPackageLen()) * 8 * 1000
                    / (nowMillis - statis.getLastMillis()));
            // Moving the window base makes the next bandwidth value cover only the bytes received
            // after this point.
            statis.setLastMillis(nowMillis);
            statis.setLastTotalPackageLen(statis.getTotlaPackageLenth());
        }

    }

    /**
     * 上海期货是按照小端序来解析的
     * 
     * @param buf
     * @param count
     * @param tag
     * @return
     * @throws Exception
     */
    private List<BaseSnapEntity> decodeMsgBody(ByteBuffer buf, int count, Map<Integer, String> tag) throws Exception {
        // The order is set on the caller's buffer and stays little-endian after return; reads
        // start at its current position and each record advances it by exactly 368 bytes.
        buf.order(ByteOrder.LITTLE_ENDIAN);
        List<BaseSnapEntity> snapList = new ArrayList<BaseSnapEntity>();
        for (int c = 0; c < count; c++) {
            // A new entity and new extension maps for each record; only fd, tag and the label map
            // are shared between snapshots.
            SnapShotEntity snap = new SnapShotEntity();
            // 扩展字段内容组成
            Map<String, String> extendFieldStr = new LinkedHashMap<String, String>();
            Map<String, Long> extendFieldLong = new LinkedHashMap<String, Long>();

            snap.setDataLevel(1);
            snap.setMarket(2);
            snap.setMarketPrefix("shfe");
            // 瞬时行情
            snap.setSnapType(0);
            snap.setMtype(MSG_TYPE);
            // curCategory holds tag 10142 of the packet being parsed, set by parse just before
            // this call.
            snap.setCategory(curCategory);
            // 本机时间
            snap.setNowTime(normaldf.format(new Date()));

            // Record layout by byte offset: two 9-byte texts at 0-17, 2 skipped, int at 20, seven
            // doubles at 24-79, int volume at 80, 4 skipped, eight doubles at 88-151, 9-byte
            // UpdateTime at 152, 3 skipped, int millis at 164, 31-byte code at 168, 1 skipped,
            // five price levels at 200-355, 9-byte ActionDay at 356, 3 skipped to 368. Each skip
            // lands the next int or double on a multiple of its size; adding or dropping a read
            // shifts every later field.
            snap.setFormatData(fd);

            // 获取交易日
            extendFieldStr.put("TradingDay", readBytesToString(buf, 9));
            // 结算组代码
            extendFieldStr.put("SettlementGroupID", readBytesToString(buf, 9));
            // 偏移
            buf.position(buf.position() + 2);
            // 结算编号
            extendFieldLong.put("SettlementID", (long) buf.getInt());
            // 获取最新价
            snap.setLastPx(fd.formatDbl(buf.getDouble()) + "");
            // 昨结算
            snap.setPrevSetPx(fd.formatDbl(buf.getDouble()) + "");
            // 昨收盘
            snap.setPreClosePx(fd.formatDbl(buf.getDouble()) + "");
            // 昨持仓量
            extendFieldStr.put("PreOpenInterest", fd.formatDbl(buf.getDouble()) + "");
            // 今开盘
            snap.setOpenPx(fd.formatDbl(buf.getDouble()) + "");
            // 最高价
            snap.setHighPx(fd.formatDbl(buf.getDouble()) + "");
            // 最低价
            snap.setLowPx(fd.formatDbl(buf.getDouble()) + "");
            // 数量(成交量)
            snap.setTotalVolumeTrade(buf.getInt());

            // 偏移
            buf.position(buf.position() + 4);
            // 成交金额
            snap.setTotalValueTrade(fd.formatDbl(buf.getDouble()) + "");

            // 持仓量
            extendFieldStr.put("OpenInterest", fd.formatDbl(buf.getDouble()) + "");
            // 今收盘
            snap.setClosePx(fd.formatDbl(buf.getDouble()) + "");
            // 收盘价
            extendFieldStr.put("ClosePx", snap.getClosePx());
            // 今结算
            extendFieldStr.put("SettlementPrice", fd.formatDbl(buf.getDouble()) + "");
            // 涨停
            extendFieldStr.put("xe", fd.formatDbl(buf.getDouble()) + "");
            // 跌停
            extendFieldStr.put("xf", fd.formatDbl(buf.getDouble()) + "");
            // 昨虚实度
            extendFieldStr.put("PreDelta", fd.formatDbl(buf.getDouble()) + "");
            // 今虚实度
            extendFieldStr.put("CurrDelta", fd.formatDbl(buf.getDouble()) + "");
            // 最后修改时间（秒级）
            extendFieldStr.put("UpdateTime", readBytesToString(buf, 9));
            // 取报文体中的消息时间
            snap.setOrigTime(tag.get(52));
            // 偏移
            buf.position(buf.position() + 3);
            // 最后修改毫秒
            extendFieldLong.put("UpdateMilliSec", (long) buf.getInt());
            // 合约代码
            snap.setSecurityID(readBytesToString(buf, 31));
            // 偏移
            buf.position(buf.position() + 1);
            // 依次读取买卖1到5, 价格为8字节, 数量为4字节
            for (int i = 1; i <= 5; i++) {
                // 买的信息
                MDEntry buy = new MDEntry();
                // 卖的信息
                MDEntry sell = new MDEntry();

                // Each level is bid price double, bid size int, 4 skipped, ask price double, ask
                // size int, 4 skipped; level 5 omits the last skip, so the levels take 4*32+28 =
                // 156 bytes.
                buy.setMDEntryPx(fd.formatDbl(buf.getDouble()) + "");
                buy.setMDEntrySize(buf.getInt());

                // 偏移
                buf.position(buf.position() + 4);

                // Levels are appended in order, so index 0 of buys and sells is level 1.
                snap.getBuys().add(buy);

                sell.setMDEntryPx(fd.formatDbl(buf.getDouble()) + "");
                sell.setMDEntrySize(buf.getInt());
                snap.getSells().add(sell);

                // 如果不是第5次调整.因为第5次没有偏移量.
                if (i < 5) {
                    // 偏移
                    buf.position(buf.position() + 4);
                }

            }

            // 获取业务发生日期
            extendFieldStr.put("ActionDay", readBytesToString(buf, 9));
            // 偏移 到368位
            buf.position(buf.position() + 3);

            snap.setExtendFieldStr(extendFieldStr);
            snap.setExtendFieldLong(extendFieldLong);
            // No field of this record is stored as a double extension; this map stays empty.
            snap.setExtendFieldDbl(new LinkedHashMap<String, Double>());

            // Read from the config on every record; getBoolean throws when showTagCol is absent,
            // which aborts the whole packet in parse.
            if (appconfig.getJSONObject("parse_params").getBoolean("showTagCol")) {
                snap.setTag(tag);
            }

            // header here is the label map field, not parse's parameter of the same name, which
            // arrives in this method as tag.
            snap.setHeader(header);
            snapList.add(snap);
            // Counted per decoded record; the averages in setStatis for the next packet use this
            // total.
            statis.setMsgCounts(statis.getMsgCounts() + 1);
        }
        return snapList;
    }

    /**
     * Reads exactly len bytes and advances buf, decodes them with the platform default charset and
     * trims leading and trailing characters up to U+0020, which strips NUL or space padding;
     * throws BufferUnderflowException if fewer than len bytes remain.
     */
    private String readBytesToString(ByteBuffer buf, int len) throws Exception {
        byte[] b = new byte[len];
        buf.get(b);
        return new String(b).trim();
    }

    /**
     * Does nothing; decoding happens only in the overload that takes header tags.
     */
    @Override
    public void parse(ByteBuffer buf) {

    }

    /**
     * 生成头的一些标识
     */
    private void initHeader() {
        // Keys are the field names used in the snapshots and extension maps, and values are their
        // display labels; LinkedHashMap keeps this insertion order, and a repeat call overwrites
        // the same keys without adding entries.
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
        header.put("ActionDay", "业务发生日期");

    }

    /**
     * Returns the same vector for any key; it is static, so all instances of this class share it
     * with the handlers given it in init.
     */
    @Override
    public Vector<ConcurrentHashMap<String, Object>> getCache(String key) {
        return cacheMap;
    }

    @Override
    public JSONObject getConfig() {
        return appconfig;
    }

    /**
     * Holds parse_params.cacheThreadSize after init; setThreadSize overrides it until init runs
     * again.
     */
    public int getThreadSize() {
        return threadSize;
    }

    public void setThreadSize(int threadSize) {
        this.threadSize = threadSize;
    }

}
