/*
 * Decodes fixed-length 96-byte index records from a tagged packet into snapshot entities and hands
 * them, followed by a running statistics entity, to every registered handler. init must run first:
 * it reads parse_params, gives the static cache list to handlers already added, builds the
 * column-label map and registers the parser under key 3_1. parse checks tag 35 for the record type
 * and updates traffic statistics from a slice of the buffer. decodeMsgBody then consumes the
 * records from the buffer itself. The statistics entity and the date formatters are instance state
 * reused across packets.
 */
package com.rennetra.bfcodec.parse;

import com.rennetra.bfcodec.builder.CommonFormatData;
import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.StatisticsEntity;
import com.rennetra.bfcodec.service.IEntityHandler;
import com.rennetra.bfcodec.util.Cache;

import java.nio.ByteBuffer;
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
 * 港交所期指指数解码
 */
public class HSILMsgParse implements IMsgParse {
    private Logger logger = LogManager.getLogger(HSILMsgParse.class.getName());
    /**
     * Output handlers, called in the order they were added; each receives every decoded snapshot
     * and then the statistics entity.
     */
    private Vector<IEntityHandler> handler = new Vector<>();
    /**
     * Maps column names to Chinese labels; filled by initHeader and attached to every snapshot.
     */
    private Map<String, String> header = new LinkedHashMap<>();
    private static final String MSG_TYPE = "UA4601";
    /**
     * Byte length of one record: 16 bytes of text fields (7+1+8), nine 8-byte doubles and one
     * 8-byte long, 16+72+8 = 96.
     */
    private static final int MSG_LEN = 96;
    /**
     * Category from tag 10142 of the packet being parsed; parse sets it before decodeMsgBody reads
     * it.
     */
    private String curCategory = null;
    /**
     * Cumulative counters for all packets seen by this instance; the same object is appended to
     * every packet's output list.
     */
    private StatisticsEntity statis = new StatisticsEntity();
    private SimpleDateFormat normaldf = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat tradeDateFormat = new SimpleDateFormat("yyyyMMdd");
    private SimpleDateFormat origTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
    private JSONObject appconfig = null;
    /**
     * Taken from parse_params.cacheThreadSize in init, default 10; this class only exposes it
     * through its accessors.
     */
    private int threadSize = 10;
    private long appStartTime = (long) Cache.getCache("startTime");
    private CommonFormatData fd = new CommonFormatData();
    /**
     * Static, so one list is shared by every instance of this class; init hands it to each handler
     * and getCache returns it.
     */
    private static Vector<ConcurrentHashMap<String, Object>> cacheMap = new Vector<>();


    @Override
    public void parse(ByteBuffer buf) {
        // do nothing
    }

    @Override
    public void init(JSONObject config) {
        appconfig = config;
        // getJSONObject throws if parse_params is absent, so init fails without it.
        JSONObject parse_params = config.getJSONObject("parse_params");
        threadSize = parse_params.optInt("cacheThreadSize", 10);
        // Only handlers added before init are initialized here; later additions never receive the
        // config or cache.
        for (int i = 0; i < handler.size(); i++) {
            IEntityHandler h = handler.get(i);
            h.init(config, cacheMap);
        }
        initHeader();
        // Registered as market 3, data level 1, the same values set on each snapshot and on the
        // statistics entity.
        Cache.putCache("3_1", this);
        // Two decimals for every price and value that decodeMsgBody formats through fd.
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
    public void parse(Map<Integer, String> header, ByteBuffer buf) {
        try {
            String msgType = header.get(35);
            // Packets of any other type are ignored and leave the statistics untouched.
            if (!MSG_TYPE.equals(msgType)) {
                return;
            }
            curCategory = header.get(10142);
            // Tag 95 is the body length; a missing or non-numeric value throws and is logged by
            // the catch below.
            int msgLen = Integer.valueOf(header.get(95));
            // Bodies shorter than one record produce no output. Otherwise only whole records
            // count: a 200-byte body gives 200/96 = 2 records, and the trailing 8 bytes are not
            // read. setStatis gets a slice so it sees the remaining byte count without moving
            // buf's position, which decodeMsgBody then advances record by record.
            if (msgLen >= MSG_LEN) {
                // 解析消息,消息数量=消息长度/表格消息长度
                int count = msgLen / MSG_LEN;
                // 设置统计相关数据
                setStatis(buf.slice());
                // 解析消息
                List<BaseSnapEntity> snapList = decodeMsgBody(buf, count, header);
                // The statistics entity goes last, after all snapshots of this packet.
                snapList.add(statis);
                // 交给处理器输出
                for (BaseSnapEntity snap : snapList) {
                    if (snap != null) {
                        for (int i = 0; i < handler.size(); i++) {
                            IEntityHandler h = handler.get(i);
                            h.write(snap);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure drops the whole packet's output, but counters already changed by
            // setStatis stay changed.
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Folds one packet into the running statistics. The package-length and message-length totals
     * both grow by the buffer's limit, which for the slice passed in is the number of bytes left
     * in the packet.
     */
    private void setStatis(ByteBuffer buf) {
        long nowMillis = System.currentTimeMillis();
        statis.isAnotherDay();
        statis.setMarket(3);
        statis.setDataLevel(1);
        // The previous packet's lengths are saved before the new values are written a few lines
        // below.
        statis.setLastMsgLen(statis.getMsgLength());
        statis.setLastPackageLen(statis.getPackageLenth());
        statis.setTotlaPackageLenth(statis.getTotlaPackageLenth() + buf.limit());
        statis.setTotalMsgLength(statis.getTotalMsgLength() + buf.limit());
        statis.setPackageCounts(statis.getPackageCounts() + 1);
        statis.setPackageLenth(buf.limit());
        statis.setMsgLength(MSG_LEN);
        // msgCounts only grows in decodeMsgBody, which runs after this, so the average divides by
        // records counted in earlier packets; on the first packet it is 0 and the average is
        // skipped.
        if (statis.getMsgCounts() > 0) {
            statis.setAvgMsgLen(statis.getTotalMsgLength() / statis.getMsgCounts());
        }
        if (statis.getPackageCounts() > 0) {
            statis.setAvgPackageLen(statis.getTotlaPackageLenth() / statis.getPackageCounts());
        }
        // Bandwidth is refreshed at most once per 60000 ms, as bits per second over the elapsed
        // interval: 750000 bytes in 60000 ms gives 750000*8*1000/60000 = 100000.
        if ((nowMillis - statis.getLastMillis()) >= 60000) {
            statis.setBandWidth((statis.getTotlaPackageLenth() - statis.getLastTotalPackageLen()) * 8L * 1000L / (nowMillis - statis.getLastMillis()));
            statis.setLastMillis(nowMillis);
            statis.setLastTotalPackageLen(statis.getTotlaPackageLenth());
        }
    }

    /**
     * Reads count consecutive records from buf's current position, each advancing it by 96 bytes,
     * so the read order below must match the record layout exactly. A buffer that is too short
     * throws BufferUnderflowException, which reaches parse.
     */
    private List<BaseSnapEntity> decodeMsgBody(ByteBuffer buf, int count, Map<Integer, String> tag) throws Exception {
        List<BaseSnapEntity> snapList = new ArrayList<>();
        for (int c = 0; c < count; c++) {
            SnapShotEntity snap = new SnapShotEntity();
            Map<String, String> extendFieldStr = new LinkedHashMap<>();
            Map<String, Long> extendFieldLong = new LinkedHashMap<>();

            snap.setDataLevel(1);
            snap.setMarket(3);
            snap.setMarketPrefix("hsil");
            snap.setSnapType(0);
            snap.setMtype(MSG_TYPE);
            snap.setCategory(curCategory);
            snap.setNowTime(normaldf.format((new Date())));
            snap.setFormatData(fd);


            snap.setSecurityID(readBytesToString(buf, 7));                                                      //产品代码
            extendFieldStr.put("IndexStatus", readBytesToString(buf, 1));                                       //指数状态
            // The date is the first 8 characters of tag 52 read as yyyyMMdd and rewritten as
            // yyyy-MM-dd, then joined by a space to the 8-byte time read from the record.
            String time = tag.get(52).substring(0, 8);                                                   //发送时间
            snap.setOrigTime(origTimeFormat.format(tradeDateFormat.parse(time)) + " " + readBytesToString(buf, 8));
            snap.setLastPx(fd.formatDbl(buf.getDouble()) + "");                                           //指数最新值
            extendFieldStr.put("NetChgPreDay", fd.formatDbl(buf.getDouble()) + "");                                 //指数变化
            snap.setHighPx(fd.formatDbl(buf.getDouble()) + "");                                           //指数最高值
            snap.setLowPx(fd.formatDbl(buf.getDouble()) + "");                                            //指数最低值
            extendFieldStr.put("EASValue", fd.formatDbl(buf.getDouble()) + "");                                     //指数均值
            snap.setTotalVolumeTrade(fd.formatLong(buf.getLong()));                                             //成交量
            snap.setOpenPx(fd.formatDbl(buf.getDouble()) + "");                                           //开盘价
            snap.setClosePx(fd.formatDbl(buf.getDouble()) + "");                                             //收盘价
            // ClosePx is also copied into the extra fields, so it appears both as a snapshot field
            // and in extendFieldStr.
            extendFieldStr.put("ClosePx", snap.getClosePx());
            snap.setPreClosePx(fd.formatDbl(buf.getDouble()) + "");                                          //前收盘价
            extendFieldStr.put("NetChgPreDayPct", fd.formatDbl(buf.getDouble()) + "");                              //指数变化率

            snap.setExtendFieldStr(extendFieldStr);
            snap.setExtendFieldLong(extendFieldLong);
            snap.setExtendFieldDbl(new LinkedHashMap<>());
            // showTagCol is read with getBoolean for each record, so a missing key throws and
            // parse drops the packet.
            if (appconfig.getJSONObject("parse_params").getBoolean("showTagCol")) {
                snap.setTag(tag);
            }
            // header here is the label-map field, not the packet's tags, which arrive as the
            // parameter named tag.
            snap.setHeader(header);
            snapList.add(snap);
            // Counted per decoded record; setStatis uses this count for the average on the next
            // packet.
            statis.setMsgCounts(statis.getMsgCounts() + 1);
        }
        return snapList;
    }

    /**
     * 从ByteBuffer读取指定长度的byte，并将byte转换成String
     */
    private String readBytesToString(ByteBuffer buf, int len) throws Exception {
        // Consumes exactly len bytes and decodes them with the platform default charset. trim
        // strips leading and trailing characters up to space, such as NUL padding.
        byte[] b = new byte[len];
        buf.get(b);
        return new String(b).trim();
    }

    /**
     * The LinkedHashMap keeps insertion order, so handlers see the columns in this order.
     */
    private void initHeader() {
        header.put("mtype", "消息类型");
        header.put("Nowtime", "本机时间");
        header.put("SecurityID", "指数代码");
        header.put("IndexStatus", "指数状态");
        header.put("OrigTime", "指数发布时间");
        header.put("LastPx", "指数最新值");
        header.put("NetChgPreDay", "指数变化");
        header.put("HighPx", "指数最高值");
        header.put("LowPx", "指数最低值");
        header.put("EASValue", "均值");
        header.put("TotalVolumeTrade", "成交量");
        header.put("OpenPx", "开盘价");
        header.put("ClosePx", "收盘价");
        header.put("PreClosePx", "前收盘价");
        header.put("NetChgPreDayPct", "指数变化率");
    }

    /**
     * key is ignored; the shared static list is always returned.
     */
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
