/*
 * Turns incoming level-2 packets, tagged with market 9 and prefix "hk", into lists of snapshot and
 * tick entities with display column headers, and keeps running traffic statistics. handle filters
 * a packet by its tag 10142 category. It then updates byte counts, averages and a once-a-minute
 * bandwidth figure in one shared StatisticsEntity, and passes the bytes to decodeFastMsgHK. That
 * method branches on the message type in tag 35. Seven types go through the FAST decoder, with one
 * builder call per decoded group, and four others go from raw bytes straight to tick lists. Each
 * entity gets fixed market fields, the packet's tags when configured, and a header map from one of
 * the private header methods, and the statistics object is appended last to every list
 * decodeFastMsgHK returns.
 */
package com.rennetra.bfcodec.protocol;

import com.rennetra.bfcodec.builder.BuildBrinaryBeanHK;
import com.rennetra.bfcodec.builder.HKL2FormatData;
import com.rennetra.bfcodec.builder.IFormatData;
import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.SnapTickEntity;
import com.rennetra.bfcodec.entity.StatisticsEntity;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.openfast.GroupValue;

/**
 * config, log and normaldf are used here but not declared in this class, so they come from
 * MsgHandler, whose init the constructor calls first.
 */
public class HKL2MsgFastHandler  extends MsgHandler implements IMessageHandler {

    /**
     * 1024*1024 = 1,048,576 bytes, the capacity allocated for bb.
     */
    protected final int bufSize= 1024*1024;
    private ByteBuffer bb = ByteBuffer.allocate(bufSize);
    private StepDecodeProtocol step = new StepDecodeProtocol();

    /**
     * Stays null until Init assigns it; handle checks for null before decoding.
     */
    private FastDecodeProtocol fastl2 = null;
    private BuildBrinaryBeanHK builderHK = new BuildBrinaryBeanHK();
    /**
     * market and dataLevel are copied into statis only inside Init. Calling the setters after
     * construction does not change statis, and every entity built below gets the literal values 9
     * and 2 instead of these fields.
     */
    private int market = 9;
    private int dataLevel = 2;
    /**
     * One statistics object for the handler's whole life. Its counters accumulate across calls,
     * and the same reference is appended to every list decodeFastMsgHK returns, so a caller
     * holding an earlier list sees later updates.
     */
    private StatisticsEntity statis = new StatisticsEntity();
    /**
     * A single formatter instance shared by every entity this handler builds.
     */
    private IFormatData fd = new HKL2FormatData();

    public int getMarket() {
        return market;
    }

    public void setMarket(int market) {
        this.market = market;
    }

    public int getDataLevel() {
        return dataLevel;
    }

    public void setDataLevel(int dataLevel) {
        this.dataLevel = dataLevel;
    }

    public HKL2MsgFastHandler(JSONObject appconfig) {
        // init runs before Init so that config is in place before any packet reaches handle.
        super.init(appconfig);
        Init();
    }

    private void Init()
    {
        // The only assignment of the decoder; "template" is passed through to FastDecodeProtocol
        // as given.
        fastl2 = new FastDecodeProtocol("template");
        statis.setDataLevel(this.dataLevel);
        statis.setMarket(this.market);
        statis.setMarketPrefix("hk");
    }

    /**
     * Returns null when tag 10142 is missing or not in the configured category list, and also for
     * a configured category other than "8"; only category "8" reaches the decoder and yields a
     * list.
     */
    @Override
    public List<BaseSnapEntity> handle(ByteBuffer b, Map<Integer,String> tag) {


        long nowMillis =  System.currentTimeMillis();
        statis.isAnotherDay();


        List<BaseSnapEntity> bsnaps = null;
        // Sizes the copy by limit() but reads from the current position, so the buffer must be at
        // position 0. For example, limit 500 at position 0 copies 500 bytes; the same limit at
        // position 100 leaves only 400 remaining and get throws BufferUnderflowException. The
        // buffer's position is advanced by the copy.
        byte[] msg96 = new byte[b.limit()];
        b.get(msg96);
        String category = tag.get(10142);

        // Filtering happens before any statistics change, so rejected packets are not counted.
        if (category==null || !config.getCategoryList().contains(category)) return null;

        // msg96 is always non-null here, so in practice the test is only the decoder and the
        // category.
        if(fastl2 != null && msg96 != null && category.equals("8"))
        {
            // The previous lengths are saved before the setters below overwrite them with this
            // packet's values.
            statis.setLastMsgLen(statis.getMsgLength());
            statis.setLastPackageLen(statis.getPackageLenth());
            // Every counted packet adds its full byte length to both the package total and the
            // message total.
            statis.setTotlaPackageLenth(statis.getTotlaPackageLenth() + msg96.length);
            statis.setTotalMsgLength(statis.getTotalMsgLength()+msg96.length);
            statis.setPackageCounts(statis.getPackageCounts() + 1);
            statis.setPackageLenth(msg96.length);
            // The message count is incremented only later, inside decodeFastMsgHK, so this average
            // divides by the count from earlier packets, and the guard skips it on the very first
            // packet. It uses integer division: 10,000 bytes over 3 messages gives 3333.
            if (statis.getMsgCounts() > 0) {
                statis.setAvgMsgLen(statis.getTotalMsgLength() / statis.getMsgCounts());
            }
            if (statis.getPackageCounts() > 0) {
                statis.setAvgPackageLen(statis.getTotlaPackageLenth() / statis.getPackageCounts());
            }
            //计算行情带宽，定时1分钟计算一次
            if (nowMillis - statis.getLastMillis() >= 60*1000L) {
                // Bits per second over the elapsed window: bytes times 8, times 1000 to turn
                // milliseconds into seconds. For example, 750,000 new bytes over 60,000 ms gives
                // 8*1000*750000/60000 = 100,000.
                statis.setBandWidth(8 * 1000L *
                        (statis.getTotlaPackageLenth() - statis.getLastTotalPackageLen()) / (nowMillis - statis.getLastMillis()));
                // Resetting the time and byte baselines together makes the next window count only
                // bytes received after this point.
                statis.setLastMillis(nowMillis);
                statis.setLastTotalPackageLen(statis.getTotlaPackageLenth());
            }
            // shfixtag is passed as null, so the message type is taken from tag 35 of the packet's
            // own tags.
            bsnaps = decodeFastMsgHK(msg96,tag,null);
        }
        return bsnaps;
    }


    /**
     * Builds the entity list for one packet and always returns a non-null list ending with the
     * statistics object. When shfixtag is given, the message type comes from its tag 35; otherwise
     * it comes from steptag. Either way, the per-entity fields such as sequence number and
     * category are still read from steptag's copy.
     */
    public List<BaseSnapEntity> decodeFastMsgHK(byte[] msg96 , Map<Integer,String> steptag, Map<Integer, String> shfixtag)
    {
       List<BaseSnapEntity> snaps = new LinkedList<>();
       String msgType = "";
       int dataType = 0;

       // 当前数据时间
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
        // "H" without padding plus no separators: a time of 09:30:05 parsed with format comes out
        // as 93005. Both formatters are created on each call, so no SimpleDateFormat instance is
        // shared between calls.
        SimpleDateFormat formatNew = new SimpleDateFormat("yyyyMMdd-Hmmss");
        // Both tag maps are copied into fresh LinkedHashMaps, so entities get this method's copy
        // in the original iteration order, and a null argument becomes an empty map.
        LinkedHashMap<Integer, String>  fixtag = new LinkedHashMap<>();
        if (shfixtag!=null)  fixtag.putAll(shfixtag);
        LinkedHashMap<Integer, String> tag = new LinkedHashMap<>();
        if (steptag!=null) tag.putAll(steptag);
        dataType = getDataType(tag);

        log.debug(tag.toString());
        if (shfixtag != null){
            log.debug(fixtag.toString());
        }
        //处理消息体
        {

            // msgType must be non-null from here on, because equals is called on it directly.
            if (shfixtag!= null) msgType = fixtag.get(35);
            else msgType  = tag.get(35);
            // Declared outside the loop and not reset per group; the switch reassigns the one
            // matching msgType on each iteration.
            SnapShotEntity snap = null;
            SnapTickEntity tick = null;
            if (msgType.equals("UA2202") ||
                    msgType.equals("UA2203") ||
                    msgType.equals("UA2213") ||
                    msgType.equals("UA2215") ||
                    msgType.equals("UA2205") ||
                    msgType.equals("UA2206") ||
                    msgType.equals("UA2204")
            )
            {
                // The FAST decoder turns the whole packet into a list of groups, and each group
                // becomes at most one entity.
                List<GroupValue> fastmsgs = fastl2.decodeMessage(msg96);

                for(int i=0;i<fastmsgs.size();i++) {
                    // msgType does not change inside the loop, so every group of a packet goes
                    // through the same case.
                    switch (msgType) {
                        case "UA2202":
                            snap = builderHK.build2202MsgToSnapEntity(fastmsgs.get(i), tag);
                            // snapType codes used here are 0 for UA2202, 3 for UA2203, 4 for
                            // UA2213, 10 for UA2215, 13 for UA2204, 11 for UA2205 and 12 for
                            // UA2206.
                            snap.setSnapType(0);
                            // The packet's tags are attached only when the configuration asks for
                            // the tag column.
                            if (tag != null && config.isShowTagCol()) {
                                snap.setTag(tag);
                            }
                            // Market, prefix and level are literals in every case, independent of
                            // the market and dataLevel fields.
                            snap.setMarket(9);
                            snap.setMarketPrefix("hk");
                            snap.setDataLevel(2);
                            // The sequence number is set only when tag 34 is present; otherwise it
                            // keeps whatever the builder left.
                            if (tag.get(34) != null) {
                                snap.setSeqNo(tag.get(34));
                            }
                            // Local wall-clock time when the entity is built, not the time carried
                            // in the message.
                            snap.setNowTime(normaldf.format(new Date()));
                            // Scales set per type: 3 for UA2202, UA2205 and UA2206, and 4 for
                            // UA2213, UA2215 and UA2204. UA2203 does not set a scale here.
                            snap.setScale(3);
                            snap.setFormatData(fd);
                            // UA2202 is the only case that copies tag 10 into the entity's
                            // checksum.
                            snap.setChksum(tag.get(10));
                            snap.setCategory(tag.get(10142));
                            // A new header map is built for each entity, so entities never share
                            // one map.
                            Map<String,String> m = setHKL2Header();
                            snap.setHeader(m);
                            break;
                        case "UA2203":
                            tick = builderHK.build2203MsgToTickEntity(fastmsgs.get(i), tag);
                            tick.setSnapType(3);
                            if (tag != null && config.isShowTagCol()) {
                                tick.setTag(tag);
                            }
                            tick.setMarket(9);
                            tick.setMarketPrefix("hk");
                            tick.setDataLevel(2);
                            if (tag.get(34) != null) {
                                tick.setSeqNo(tag.get(34));
                            }
                            tick.setNowTime(normaldf.format(new Date()));
                            tick.setFormatData(fd);
                            tick.setCategory(tag.get(10142));
                            // The tick header ignores both arguments passed to it.
                            tick.setHeader(setHkL2TickHeader(tick.getDataLevel(), tick.getExtendField()));
                            break;
                        case "UA2213":
                            snap = builderHK.build2213MsgToSnapEntity(fastmsgs.get(i), tag);
                            snap.setSnapType(4);
                            if (tag != null && config.isShowTagCol()) {
                                snap.setTag(tag);
                            }
                            snap.setMarket(9);
                            snap.setMarketPrefix("hk");
                            snap.setDataLevel(2);
                            if (tag.get(34) != null) {
                                snap.setSeqNo(tag.get(34));
                            }
                            snap.setNowTime(normaldf.format(new Date()));
                            snap.setScale(4);
                            snap.setFormatData(fd);
                            snap.setCategory(tag.get(10142));
                            snap.setHeader(setHkL2IndexHeader(snap.getDataLevel(), null));
                            break;
                        case "UA2215":
                            tick = builderHK.build2215MsgToTickEntity(fastmsgs.get(i), tag);
                            // The security ID is overwritten with "00000" right after building, so
                            // these ticks always pass the non-null security check below. This case
                            // sets no sequence number.
                            tick.setSecurityID("00000");
                            tick.setSnapType(10);
                            if (tag != null && config.isShowTagCol()) {
                                tick.setTag(tag);
                            }
                            tick.setMarket(9);
                            tick.setMarketPrefix("hk");
                            tick.setDataLevel(2);
                            tick.setNowTime(normaldf.format(new Date()));
                            tick.setScale(4);
                            tick.setFormatData(fd);
                            tick.setCategory(tag.get(10142));
                            tick.setHeader(setHkL2OverviewHeader(tick.getDataLevel(), null));
                            break;
                        case "UA2204":
                            tick = builderHK.build2204MsgToTickEntity(fastmsgs.get(i), tag);
                            tick.setSnapType(13);
                            if (tag != null && config.isShowTagCol()) {
                                tick.setTag(tag);
                            }
                            tick.setMarket(9);
                            tick.setMarketPrefix("hk");
                            tick.setDataLevel(2);
                            if (tag.get(34) != null) {
                                tick.setSeqNo(tag.get(34));
                            }
                            tick.setNowTime(normaldf.format(new Date()));
                            tick.setScale(4);
                            tick.setFormatData(fd);
                            tick.setCategory(tag.get(10142));
                            tick.setHeader(setHkL2OddLotHeader(tick.getDataLevel(), null));
                            break;
                        case "UA2205":
                            tick = builderHK.build2205MsgToTickEntity(fastmsgs.get(i), tag);
                            tick.setSnapType(11);
                            if (tag != null && config.isShowTagCol()) {
                                tick.setTag(tag);
                            }
                            tick.setMarket(9);
                            tick.setMarketPrefix("hk");
                            tick.setDataLevel(2);
                            if (tag.get(34) != null) {
                                tick.setSeqNo(tag.get(34));
                            }
                            tick.setNowTime(normaldf.format(new Date()));
                            tick.setScale(3);
                            tick.setFormatData(fd);
                            tick.setCategory(tag.get(10142));
                            tick.setHeader(setHkL2VCMHeader(tick.getDataLevel(), null));
                            break;
                        case "UA2206":
                            tick = builderHK.build2206MsgToTickEntity(fastmsgs.get(i), tag);
                            tick.setSnapType(12);
                            if (tag != null && config.isShowTagCol()) {
                                tick.setTag(tag);
                            }
                            tick.setMarket(9);
                            tick.setMarketPrefix("hk");
                            tick.setDataLevel(2);
                            if (tag.get(34) != null) {
                                tick.setSeqNo(tag.get(34));
                            }
                            tick.setNowTime(normaldf.format(new Date()));
                            tick.setScale(3);
                            tick.setFormatData(fd);
                            tick.setCategory(tag.get(10142));
                            tick.setHeader(setHkL2CASHeader(tick.getDataLevel(), null));
                            break;
                    }
                    // Only entities with a security ID are kept and counted. The message count
                    // here is what feeds the average-length division in handle on later packets.
                    if (snap != null && snap.getSecurityID() != null) {

                        snaps.add(snap);
                        statis.setMsgCounts(statis.getMsgCounts()+1);
                    }
                    if (tick != null && tick.getSecurityID() != null) {
                        snaps.add(tick);
                        statis.setMsgCounts(statis.getMsgCounts()+1);
                    }
                }
                // Added once per packet after all groups. A packet that decodes to zero groups
                // therefore returns a list holding only the statistics object.
                snaps.add(statis);

            }
            else {
                // These four types skip the FAST decoder; their builders take the raw bytes and
                // return whole tick lists.
                switch (msgType) {

                    case "UA2220":
                        // Declared in the first case, but by switch scoping it stays visible in
                        // the later cases, which assign it before use. Moving this case would need
                        // the declaration moved with it.
                        List<SnapTickEntity> ticks = new LinkedList<>();
                        ticks = builderHK.build2220MsgToTickEntity(msg96, tag);
                        for(SnapTickEntity te: ticks
                        ) {
                            te.setMtype(msgType);
                            // Tag 10072 is the first sequence source. It is replaced by tag 34
                            // further down whenever that tag is present.
                            te.setSeqNo(tag.get(10072));
                            try {
                                // Reparses tag 52 from yyyyMMdd-HH:mm:ss into the compact form of
                                // formatNew. On a ParseException the trace is printed, OrigTime
                                // stays unset, and the entity is still added.
                                te.setOrigTime(formatNew.format(format.parse(tag.get(52))));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Each of these four types gets the fixed security ID "00000".
                            // snapType is 6, 7, 8 or 9 for UA2220 to UA2223.
                            te.setSecurityID("00000");
                            te.setSnapType(6);
                            if (tag != null && config.isShowTagCol()) {
                                te.setTag(tag);
                            }
                            te.setMarket(9);
                            te.setMarketPrefix("hk");
                            te.setDataLevel(2);
                            if (tag.get(34) != null) {
                                te.setSeqNo(tag.get(34));
                            }
                            te.setNowTime(normaldf.format(new Date()));
                            te.setFormatData(fd);
                            te.setCategory(tag.get(10142));
                            te.setHeader(setHkL2MarketHeader(te.getDataLevel(),te.getExtendField()));
                            // Unlike the FAST branch, every entity here is counted and added
                            // without a security-ID check.
                            statis.setMsgCounts(statis.getMsgCounts()+1);
                            snaps.add(te);
                        }
                        break;
                    case "UA2221":
                        // Same per-entity steps as UA2220, differing only in the builder, snapType
                        // 7 and the security header.
                        ticks = builderHK.build2221MsgToTickEntity(msg96, tag);
                        for(SnapTickEntity te: ticks
                        ) {
                            te.setMtype(msgType);
                            te.setSeqNo(tag.get(10072));
                            try {
                                te.setOrigTime(formatNew.format(format.parse(tag.get(52))));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            te.setSecurityID("00000");
                            te.setSnapType(7);
                            if (tag != null && config.isShowTagCol()) {
                                te.setTag(tag);
                            }
                            te.setMarket(9);
                            te.setMarketPrefix("hk");
                            te.setDataLevel(2);
                            if (tag.get(34) != null) {
                                te.setSeqNo(tag.get(34));
                            }
                            te.setNowTime(normaldf.format(new Date()));
                            te.setFormatData(fd);
                            te.setCategory(tag.get(10142));
                            te.setHeader(setHkL2SecurityHeader(te.getDataLevel(),te.getExtendField()));
                            statis.setMsgCounts(statis.getMsgCounts()+1);
                            snaps.add(te);
                        }
                        break;
                    case "UA2222":
                        // Same steps again, with snapType 8 and the broker header.
                        ticks = builderHK.build2222MsgToTickEntity(msg96, tag);
                        for(SnapTickEntity te: ticks
                        ) {
                            te.setMtype(msgType);
                            te.setSeqNo(tag.get(10072));
                            try {
                                te.setOrigTime(formatNew.format(format.parse(tag.get(52))));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            te.setSecurityID("00000");
                            te.setSnapType(8);
                            if (tag != null && config.isShowTagCol()) {
                                te.setTag(tag);
                            }
                            te.setMarket(9);
                            te.setMarketPrefix("hk");
                            te.setDataLevel(2);
                            if (tag.get(34) != null) {
                                te.setSeqNo(tag.get(34));
                            }
                            te.setNowTime(normaldf.format(new Date()));
                            te.setFormatData(fd);
                            te.setCategory(tag.get(10142));
                            te.setHeader(setHkL2BrokerHeader(te.getDataLevel(),te.getExtendField()));
                            statis.setMsgCounts(statis.getMsgCounts()+1);
                            snaps.add(te);
                        }
                        break;
                    case "UA2223":
                        // Same steps again, with snapType 9 and the currency header.
                        ticks = builderHK.build2223MsgToTickEntity(msg96, tag);
                        for(SnapTickEntity te: ticks
                        ) {
                            te.setMtype(msgType);
                            te.setSeqNo(tag.get(10072));
                            try {
                                te.setOrigTime(formatNew.format(format.parse(tag.get(52))));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            te.setSecurityID("00000");
                            te.setSnapType(9);
                            if (tag != null && config.isShowTagCol()) {
                                te.setTag(tag);
                            }
                            te.setMarket(9);
                            te.setMarketPrefix("hk");
                            te.setDataLevel(2);
                            if (tag.get(34) != null) {
                                te.setSeqNo(tag.get(34));
                            }
                            te.setNowTime(normaldf.format(new Date()));
                            te.setFormatData(fd);
                            te.setCategory(tag.get(10142));
                            te.setHeader(setHkL2CurrencyHeader(te.getDataLevel(),te.getExtendField()));
                            statis.setMsgCounts(statis.getMsgCounts()+1);
                            snaps.add(te);

                        }
                        break;
                }
                // A message type that matches no case falls through the switch, so the list holds
                // just the statistics object.
                snaps.add(statis);
            }

            return snaps;
        }

    }

    /**
     * Column headers for UA2202 snapshots, mapping entity field keys to display labels.
     * LinkedHashMap keeps insertion order, so the put order is the column order, bids 1 to 10
     * before offers 1 to 10.
     */
    private  Map<String, String> setHKL2Header()
    {
        Map<String, String> m = new LinkedHashMap<>();

        m.put("market","市场");
        m.put("mtype","消息类型");
        m.put("seqNo","消息号");
        m.put("Nowtime","本机时间");
        m.put("OrigTime","数据生成时间");
        m.put("SecurityID","证券代码");
        m.put("ImageStatus","快照类型(1：全，2：增)");
        m.put("PreClosePx","昨收盘价");
        m.put("OpenPx","开盘价");
        m.put("HighPx","最高价");
        m.put("LowPx","最低价");
        m.put("LastPx","现价");
        m.put("ClosePx","今日收盘价格");
        m.put("TradingPhaseCode","当前产品状态");
        m.put("NorminalPx","按盘价");
        m.put("Yield","债券收益");
        m.put("ShortSellSharesTraded","抛空数量");
        m.put("ShortSellTurnover","抛空金额（元）");
        m.put("TotalVolumeTrade","成交总量");
        m.put("TotalValueTrade","成交总金额（元）");
        m.put("NoBidPriceLevel","买盘价位数量");
        m.put("buy1","买1");
        m.put("buy2","买2");
        m.put("buy3","买3");
        m.put("buy4","买4");
        m.put("buy5","买5");
        m.put("buy6","买6");
        m.put("buy7","买7");
        m.put("buy8","买8");
        m.put("buy9","买9");
        m.put("buy10","买10");
        m.put("NoOfferPriceLevel","卖盘价位数量");
        m.put("sell1","卖1");
        m.put("sell2","卖2");
        m.put("sell3","卖3");
        m.put("sell4","卖4");
        m.put("sell5","卖5");
        m.put("sell6","卖6");
        m.put("sell7","卖7");
        m.put("sell8","卖8");
        m.put("sell9","卖9");
        m.put("sell10","卖10");

        return  m;

    }

    /**
     * Headers for UA2203 trade ticks, in column order. Neither parameter affects the result.
     */
    private  Map<String, String> setHkL2TickHeader(int dataLevel2, Map<String, String> param)
    {
        Map<String, String> m = new LinkedHashMap<>();

        m.put("market","市场");
        m.put("mtype","消息类型");
        m.put("seqNo","消息号");
        m.put("Nowtime","本机时间");
        m.put("OrigTime","数据生成时间");
        m.put("SecurityID","证券代码");
        m.put("DataStatus","数据类型(1：重复，2：未授权)");
        m.put("TickId","成交序号");
        m.put("Price","成交价格");
        m.put("AggregateQuantity","成交量");
        m.put("TradeTime","成交时间");
        m.put("TradeType","成交类型");
        m.put("TradeCancelFlag","是否取消");

        return  m;

    }

    /**
     * Headers for UA2213 snapshots. Neither parameter affects the result, and the keys follow the
     * order of the puts.
     */
    private  Map<String, String> setHkL2IndexHeader(int dataLevel, Map<String, String> param)
    {
        Map<String, String> m = new LinkedHashMap<>();

        m.put("market","市场");
        m.put("mtype","消息类型");
        m.put("seqNo","消息号");
        m.put("Nowtime","本机时间");
        m.put("OrigTime","数据生成时间");
        m.put("DataStatus","数据类型(1：重复，2：未授权)");
        m.put("SecurityID","证券代码");
        m.put("IndexSource","指数来源");
        m.put("IndexTime","发布时间");
        m.put("CurrencyCode","汇率代码");
        m.put("IndexStatus","指数状态");
        m.put("IndexValue","指数");
        m.put("NetChgPreDay","指数变化");
        m.put("HighPx","最高指数");
        m.put("LowPx","最低指数");
        m.put("EASValue","均值");
        m.put("TotalValueTrade","成交金额（元）");
        m.put("OpenPx","今开盘指数");
        m.put("ClosePx","今日收盘指数（大于0 为有效值）");
        m.put("PreClosePx","前收盘指数");
        m.put("TotalVolumeTrade","参与计算相应指数的交易数量（手）");
        m.put("NetChgPreDayPct","指数变化率");


        return  m;

    }

    /**
     * Headers for UA2220 ticks. These reference-data headers use the key "SeqNo", while the
     * per-security headers use "seqNo", so the exact key spelling must be kept when editing.
     */
    private  Map<String, String> setHkL2MarketHeader(int dataLevel2, Map<String, String> param)
    {
        Map<String, String> m = new LinkedHashMap<>();

        m.put("market","市场");
        m.put("mtype","消息类型");
        m.put("SeqNo","消息号");
        m.put("Nowtime","本机时间");
        m.put("MarketCode","市场代码");
        m.put("MarketName","市场名称");
        m.put("CurrencyCode","汇率代码");
        m.put("NumberOfSecurities","证券数量");

        return  m;

    }

    /**
     * Headers for UA2221 ticks, the longest map, with keys in the same insertion order as the
     * puts. Some labels simply repeat their key.
     */
    private  Map<String, String> setHkL2SecurityHeader(int dataLevel2, Map<String, String> param)
    {
        Map<String, String> m = new LinkedHashMap<>();

        m.put("market","市场");
        m.put("mtype","消息类型");
        m.put("SeqNo","消息号");
        m.put("Nowtime","本机时间");
        m.put("SecurityCode","证券代码");
        m.put("MarketCode","取值");
        m.put("ISINCode","ISIN代码");
        m.put("InstrumentType","证券类型");
        m.put("SpreadTableCode","价差类别");
        m.put("SecurityShortName","简称");
        m.put("CurrencyCode","汇率代码");
        m.put("SecurityNameGCCS","繁体名称");
        m.put("SecurityNameGB","简体名称");
        m.put("LotSize","最小交易单位");
        m.put("PreviousClosingPrice","昨收");
        m.put("VCMFlag","(Y:VCM applicable N:VCM not applicable)");
        m.put("ShortSellFlag","(Y表示允许卖空 N表示不允许卖空)");
        m.put("CASFlag","(Y:CAS applicable N:CAS not applicable)");
        m.put("CCASSFlag","(Y表示CCASS证券 N表示非CCASS证券)");
        m.put("DummySecurityFlag","(Y表示虚拟股票 N表示一般股票)");
        m.put("TestSecurityFlag","无意义");
        m.put("StampDutyFlag","(Y需要缴纳印花税 N无需缴纳印花税)");
        m.put("ListingDate","上市日期");
        m.put("DelistingDate","退市日期");
        m.put("FreeText","备注");
        m.put("EFNFlag","融资标识");
        m.put("AccruedInterest","应计利息");
        m.put("CouponRate","票面息率");
        m.put("ConversionRatio","权证行权比例");
        m.put("StrikePrice","权证行权价格");
        m.put("MaturityDate","权证到期日");
        m.put("CallPutFlag","买空卖空标志");
        m.put("Style","权证行权方式");
        m.put("NoUnderlyingSecurities","权证标的数量");
        m.put("UnderlyingSecurityCode","权证标代码");
        m.put("UnderlyingSecurityWeight","权证标的权重");
        m.put("ProductType","证券产品类型");
        m.put("StrikePrice2","权证行权价格2");
        m.put("WarrantType","权证类型");
        m.put("CallPrice","CallPrice");
        m.put("Entitlement","Entitlement");
        m.put("NoWarrantsPerEntitlement","NoWarrantsPerEntitlement");
        m.put("POSFlag","POSFlag");
        m.put("POSUpperLimit","POSUpperLimit");
        m.put("POSLowerLimit","POSLowerLimit");
        m.put("FaceValue","FaceValue");
        m.put("FaceValueCurrency","FaceValueCurrency");
        m.put("MaturityDate2","MaturityDate2");
        m.put("InvestorType","InvestorType");


        return  m;

    }

    /**
     * Headers for UA2222 ticks: the security code, the count of entries and the ID field.
     */
    private  Map<String, String> setHkL2BrokerHeader(int dataLevel2, Map<String, String> param)
    {
        Map<String, String> m = new LinkedHashMap<>();

        m.put("market","市场");
        m.put("mtype","消息类型");
        m.put("SeqNo","消息号");
        m.put("Nowtime","本机时间");
        m.put("SecurityCode","证券代码");
        m.put("NoLiquidityProviders","做市商数量");
        m.put("LPBrokerNumber","做市商ID");
        return  m;

    }

    /**
     * Headers for UA2223 ticks: code, factor and rate columns.
     */
    private  Map<String, String> setHkL2CurrencyHeader(int dataLevel2, Map<String, String> param)
    {
        Map<String, String> m = new LinkedHashMap<>();

        m.put("market","市场");
        m.put("mtype","消息类型");
        m.put("SeqNo","消息号");
        m.put("Nowtime","本机时间");
        m.put("CurrencyCode","汇率代码");
        m.put("CurrencyFactor","汇率因子");
        m.put("CurrencyRate","汇率");

        return  m;

    }

    /**
     * Headers for UA2204 ticks. Neither parameter affects the result.
     */
    private  Map<String, String> setHkL2OddLotHeader(int dataLevel2, Map<String, String> param)
    {
        Map<String, String> m = new LinkedHashMap<>();

        m.put("market","市场");
        m.put("mtype","消息类型");
        m.put("seqNo","消息号");
        m.put("Nowtime","本机时间");
        m.put("OrigTime","数据生成时间");
        m.put("SecurityID","证券代码");
        m.put("DataStatus","数据类型(1：重复，2：未授权)");
        m.put("OddLotOrderBook","碎股数");
        m.put("OrderId","订单编号");
        m.put("Price","价格");
        m.put("OrderQty","量");
        m.put("BrokeID","经纪人编号");
        m.put("side","买卖方向");

        return  m;

    }

    /**
     * Headers for UA2215 ticks, whose security ID is always "00000" as set in the decoder.
     */
    private  Map<String, String> setHkL2OverviewHeader(int dataLevel2, Map<String, String> param)
    {
        Map<String, String> m = new LinkedHashMap<>();

        m.put("market","市场");
        m.put("mtype","消息类型");
        m.put("seqNo","消息号");
        m.put("Nowtime","本机时间");
        m.put("OrigTime","数据生成时间");
        m.put("SecurityID","证券代码");
        m.put("DataStatus","数据类型(1：重复，2：未授权)");
        m.put("MarketCode","市场代码");
        m.put("SystemTime","行情系统时间");
        m.put("OrigDate","行情系统日期");
        m.put("TradingSessionID","无意义");
        m.put("TradingSessionSubID","市场子状态");
        m.put("TradingSesStatus","市场状态");
        m.put("TradingSesControlFlag","市场状态控制方式");
        m.put("StartDateTime","状态起始时间");
        m.put("EndDateTime","状态结束时间");
        m.put("TurnOver","成交金额");



        return  m;

    }

    /**
     * Headers for UA2205 ticks. These use DataTimestamp where the other per-security headers use
     * OrigTime.
     */
    private  Map<String, String> setHkL2VCMHeader(int dataLevel2, Map<String, String> param)
    {
        Map<String, String> m = new LinkedHashMap<>();

        m.put("market","市场");
        m.put("mtype","消息类型");
        m.put("seqNo","消息号");
        m.put("Nowtime","本机时间");
        m.put("SecurityID","证券代码");
        m.put("DataTimestamp","数据生成时间");
        m.put("DataStatus","数据类型(1：重复，2：未授权)");
        m.put("VCMStartTime","起始时间");
        m.put("VCMEndTime","结束时间");
        m.put("VCMReffPrice","参考价");
        m.put("VCMLowerPrice","下限价");
        m.put("VCMUpperPrice","上限价");

        return  m;
    }

    /**
     * Headers for UA2206 ticks. Like the UA2205 headers, these use DataTimestamp as the time
     * column.
     */
    private  Map<String, String> setHkL2CASHeader(int dataLevel2, Map<String, String> param)
    {
        Map<String, String> m = new LinkedHashMap<>();

        m.put("market","市场");
        m.put("mtype","消息类型");
        m.put("seqNo","消息号");
        m.put("Nowtime","本机时间");
        m.put("SecurityID","证券代码");
        m.put("DataTimestamp","数据生成时间");
        m.put("DataStatus","数据类型(1：重复，2：未授权)");
        m.put("ReffPrice","参考价");
        m.put("LowerPrice","下限价");
        m.put("UpperPrice","上限价");
        m.put("OrdImbDirection","未能配买卖方向");
        m.put("OrdImbQty","未能配买卖数量");
        m.put("Price","虚拟参考价");
        m.put("VirtualAuctionQty","虚拟匹配量");


        return  m;

    }

}
