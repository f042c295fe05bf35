/*
 * Defines the fixed codes the codec shares: market numbers and symbol prefixes, quote levels,
 * stream kinds, file and request types, STEP, FIX and binary header tag numbers, product category
 * and message type codes, bid-level actions, replay cache names and charset names. Every field is
 * a compile-time constant, so classes that use one copy its value in when compiled and must be
 * rebuilt if it changes.
 */
package com.rennetra.bfcodec.builder;

public class ConstantData {

    // 市场编号
    public static final int SH_MARKET = 0;
    /**
     * Market numbers run from 0 to 12 with no gaps, and each is matched by name to a
     * MARKET_PREFIX_ string below. The order differs, though: SHPH_MARKET is 8 and HK_MARKET is 9,
     * both before SHL2BIN_MARKET at 10, while the prefixes list SHL2BIN before SHPH and HK.
     */
    public static final int SZ_MARKET = 1;
    public static final int SHFE_MARKET = 2;
    public static final int HSIL_MARKET = 3;
    public static final int ZCE_MARKET = 4;
    public static final int CFFEX_MARKET = 5;
    public static final int DCE_MARKET = 6;
    public static final int SHL1BIN_MARKET = 7;
    public static final int SHPH_MARKET = 8;
    public static final int HK_MARKET = 9;
    public static final int SHL2BIN_MARKET = 10;
    public static final int CEFBIN_MARKET = 11;
    public static final int JSE_MARKET = 12;


    // 市场前缀
    public static final String MARKET_PREFIX_SH = "sh";
    /**
     * All prefixes are lowercase. The Shanghai binary feeds use "shbin" and "sh2bin", which are
     * distinct from plain "sh".
     */
    public static final String MARKET_PREFIX_SZ = "sz";
    public static final String MARKET_PREFIX_SHFE = "shfe";
    public static final String MARKET_PREFIX_HSIL = "hsil";
    public static final String MARKET_PREFIX_ZCE = "zce";
    public static final String MARKET_PREFIX_CFFEX = "cffex";
    public static final String MARKET_PREFIX_DCE = "dce";
    public static final String MARKET_PREFIX_SHL1BIN = "shbin";
    public static final String MARKET_PREFIX_SHL2BIN = "sh2bin";
    public static final String MARKET_PREFIX_SHPH = "shph";
    public static final String MARKET_PREFIX_HK = "hk";
    public static final String MARKET_PREFIX_CEF = "cef";
    public static final String MARKET_PREFIX_JSE = "jse";

    // 协议定义：行情级别
    public static final int LEVEL1 = 1;
    /**
     * Level numbers start at 1, while market numbers start at 0.
     */
    public static final int LEVEL2 = 2;

    // 协议定义：码流种类
    public static final int SNAPSHOT = 0;   // 快照
    /**
     * Groups reuse the same small ints, so a value means nothing without its group; 0 is SNAPSHOT,
     * SH_MARKET, FILE_CSV and STARTTYPE_RAWDATA alike. Stream kinds span 0 to 15.
     */
    public static final int TICKBYTICK = 1; // 逐笔成交+委托
    public static final int TICKEXE_CSV = 2;// 逐笔成交合成CSV
    public static final int TICKEXE = 3;

    public static final int INDEXMD = 4;    // 指数
    public static final int ALL = 5; 		// 所有

    public static final int PHSNAPSHOT = 6;

    /**
     * MARKET equals PHSNAPSHOT (6) and SECURITY equals TICKBYTICKANDTICKEXE (7). Each pair cannot
     * appear as separate case labels in one switch, and a value of 6 or 7 cannot be mapped back to
     * a single name.
     */
    public static final int MARKET = PHSNAPSHOT;    // 市场总览

    public static final int TICKBYTICKANDTICKEXE = 7;

    public static final int SECURITY = TICKBYTICKANDTICKEXE;

    public static final int BROKER = 8;             // 经纪商
    public static final int CURRENCY = 9;           // 货币汇率

    public static final int OVERVIEW = 10;          // 市场总览

    public static final int VCM = 11;               // 证券暂停复牌
    public static final int CAS = 12;               // 收盘集合竞价

    public static final int ODDLOT = 13;            // H股碎股序列表（仅限港股）

    public static final int TICKMERGER = 14;        // 逐笔数据合并

    public static final int TICKCHANNEL = 15;       // 逐笔数据通道

    // 文件类型
    public static final int FILE_CSV = 0;
    public static final int FILE_NEWS = 1;
    public static final int FILE_TICK_DAT = 2;    // .dat 逐笔重演文件
    public static final int FILE_TICK_IDX = 3;		// .idx 逐笔重演文件

    // 数据请求类型
    public static final int STARTTYPE_RAWDATA = 0;  // 历史行情
    public static final int STARTTYPE_REALTIME = 1; // 实时行情

    // 转换配置，step配置
    public static final char STEP_TAG_SEPARTOR = 0x01;   // SOH
    /**
     * The STEP and binary headers use the same numbers for body length, message type, sending
     * time, sequence number, category, message sequence id and checksum. Tags 95 and 96 occur only
     * for STEP: in FIX, 95 gives the length of the 96 payload, so that payload may hold SOH bytes,
     * the 0x01 field separator above.
     */
    public static final int STEP_TAG_BodyLength = 9;
    public static final int STEP_TAG_MsgType = 35;
    public static final int STEP_TAG_RawDataLength = 95;
    public static final int STEP_TAG_RawData = 96;
    public static final int STEP_TAG_SenderTime = 52;
    public static final int STEP_TAG_CheckSum = 10;
    public static final int STEP_TAG_Category = 10142;
    public static final int STEP_TAG_SEQNUM = 34;
    public static final int STEP_TAG_MSGSEQID = 10072;

    // 转换配置，步进字段Tag
    public static final int FIX_TAG_ApplSeqNum = 1181;
    public static final int FIX_TAG_ApplID = 1180;
    public static final int FIX_TAG_TradeDate = 75;
    public static final int FIX_TAG_LastUpdateTime = 779;
    /**
     * The number 34 also appears as STEP_TAG_SEQNUM and Binary_TAG_MsgSeqNum, and FIX_TAG_MDCount
     * (5468) equals Binary_TAG_MsgCount. A lookup keyed only by tag number therefore cannot tell
     * the header formats apart.
     */
    public static final int FIX_TAG_MsgSeqNum = 34;
    public static final int FIX_TAG_MDUpdateType = 265;
    public static final int FIX_TAG_MDCount = 5468;
    public static final int FIX_TAG_TradSesMode = 339;
    public static final int FIX_TAG_TradingSessionID = 336;
    public static final int FIX_TAG_SecurityType = 167;

    public static final int Binary_TAG_MsgType = 35;
    public static final int Binary_TAG_SendingTime = 52;
    public static final int Binary_TAG_MsgSeqNum = 34;
    public static final int Binary_TAG_BodyLength = 9;
    public static final int Binary_TAG_CategoryID = 10142;
    public static final int Binary_TAG_MsgSeqID = 10072;
    public static final int Binary_TAG_MsgCount = 5468;
    public static final int Binary_TAG_CheckSum = 10;

    // 转换配置，产品线
    public static final String CATEGORY_SJS_LEVEL2 = "5";			// 商节数据
    /**
     * Category codes are strings and must be compared with equals against a message's category
     * value. Their numbering does not follow product lines; e.g. the two Shanghai Level2 snapshot
     * codes are "6" and "38".
     */
    public static final String CATEGORY_SH_SNAPSHOT_LEVEL2 = "6";		// 上海快照一阶段
    public static final String CATEGORY_SH2_SNAPSHOT_LEVEL2 = "38";		// 上海快照二阶段
    public static final String CATEGORY_SH2_ETFMarket = "15";		// ETF快照
    public static final String CATEGORY_SH_TICKEXE_LEVEL2 = "7";		// 上海逐笔成交
    public static final String CATEGORY_HK_SNAPSHOT_LEVEL2 = "8";		// 港深快照
    public static final String CATEGORY_SH_TICK_LEVEL2 = "9";			// 逐笔数据
    public static final String CATEGORY_SH_FAST_LEVEL1 = "11";		// 快速行情（一档）
    public static final String CATEGORY_SH_BIN_LEVEL1 = "47";			// 上海二进制快照 Level1
    /**
     * The suffixed binary Level1 categories carry their code in the name, continuing from "47"
     * with "48" to "50".
     */
    public static final String CATEGORY_SH_BIN_LEVEL1_48 = "48";		// 上海二进制快照 债券
    public static final String CATEGORY_SH_BIN_LEVEL1_49 = "49";		// 上海二进制快照 ETF
    public static final String CATEGORY_SH_BIN_LEVEL1_50 = "50";		// 上海二进制快照 基金
    public static final String CATEGORY_SH_FAST_LEVEL1_17 = "17";		// 快速行情（一档）

    public static final String CATEGORY_SJS_LEVEL1 = "25";			// 商节数据

    public static final String CATEGORY_SHPH_SNAPSHOT_LEVEL2 = "56";	// 上海PH行情
    public static final String CATEGORY_SHPH_TICKEXE_LEVEL2 = "57";		// 上海PH逐笔成交

    public static final String CATEGORY_SH_TICKBYTICK_LEVEL2 = "58";						// 顺序逐笔反演逐笔成交+委托
    public static final String CATEGORY_SH_TICKBYTICKANDTICKEXE_LEVEL2 = "39";		// 上海顺序逐笔逐笔成交+委托

    // MDProductCats
    public static final String CATEGORY_CEF_DAX = "41";      // CEF DAX
    /**
     * The CEF categories "41" to "44" follow the same DAX, EUREX, XETRA, STOXX order as the
     * message types UA8001 to UA8004.
     */
    public static final String CATEGORY_CEF_EUREX = "42";			// CEF EUREX
    public static final String CATEGORY_CEF_XETRA = "43";			// CEF XETRA
    public static final String CATEGORY_CEF_STOXX = "44";      // CEF STOXX

    public static final String CATEGORY_JSE_INDEX = "40";      // JSE 指数

    // 配置文件key
    public static final String CONFIG_CONVERSATION_STEP = "step";
    public static final String CONFIG_CONVERSATION_BINARY = "Sjs";
    public static final String CONFIG_STOCKLIST = "all";
    /**
     * This value is the string "18", not an int, so any numeric use needs parsing.
     */
    public static final String CONFIG_SHOWTICK_SIZE = "18";

    // 文件类型
    public static final String FILE_EXTENSION = ".csv";


    // MsgType
    /** 二进制Level1 */
    public static final String MSGTYPE_SHLEVEL1_BINARY_SNAPSHOT = "M102";			// 上海快照合一
    /**
     * Level1 binary codes use an "M" prefix, unlike the "UA" codes below.
     */
    public static final String MSGTYPE_SHLEVEL1_BINARY_OVERVIEW = "M101";				// 上海市场总览合一

    public static final String MSGTYPE_SHLEVEL1_FAST_SNAPSHOT = "W";					// 上海一阶
    /** 港深快照Level2 */
    public static final String MSGTYPE_HKLEVEL2_SNAPSHOT = "UA2202";					// 快照行情 35=W
    public static final String MSGTYPE_HKLEVEL2_TICKBYTICKEXE = "UA2203";			// 成交
    public static final String MSGTYPE_HKLEVEL2_INDEXMD = "UA2213";				// 指数行情 35=f
    public static final String MSGTYPE_HKLEVEL2_MARKET = "UA2220";				// 市场总览 35=B
    public static final String MSGTYPE_HKLEVEL2_SECURITY = "UA2221";				// 产品状态 35=d
    public static final String MSGTYPE_HKLEVEL2_BROKER = "UA2222";				// 经纪商 35=n
    public static final String MSGTYPE_HKLEVEL2_CURRENCY = "UA2223";				// 货币汇率 35=c
    public static final String MSGTYPE_HKLEVEL2_OVERVIEW = "UA2215";				// 市场总览
    public static final String MSGTYPE_HKLEVEL2_ODDLOT = "UA2204";				// 碎股序列表 35=g
    public static final String MSGTYPE_HKLEVEL2_VCM = "UA2205";					// 证券暂停复牌 35=h
    public static final String MSGTYPE_HKLEVEL2_CAS = "UA2206";					// 收盘集合竞价限价 35=i

    /** 上海二进制Level2 */
    public static final String MSGTYPE_SHLEVEL2_SNAPSHOT = "UA3202";					// 快照行情 35=W
    /**
     * Each binary variant holds the same digits as its "UA" code without the prefix, e.g. "UA3202"
     * and "3202", so the two forms never compare equal.
     */
    public static final String MSGTYPE_SHLEVEL2_BINARY_SNAPSHOT = "3202";

    public static final String MSGTYPE_SHLEVEL2_INDEXMD = "UA3113";					// 指数行情 35=f
    public static final String MSGTYPE_SHLEVEL2_BINARY_INDEXMD = "3113";

    public static final String MSGTYPE_SHLEVEL2_OVERVIEW = "UA3115";					// 市场总览
    public static final String MSGTYPE_SHLEVEL2_BINARY_OVERVIEW = "3115";

    public static final String MSGTYPE_SHLEVEL2_TICKBYTICKEXE = "UA3201";			// 逐笔成交
    public static final String MSGTYPE_SHLEVEL2_BINARY_TICKBYTICKEXE = "3201";

    public static final String MSGTYPE_SHLEVEL2_TICKBYTICK = "UA5801";				// 逐笔数据
    public static final String MSGTYPE_SHLEVEL2_BINARY_TICKBYTICK = "5801";

    public static final String MSGTYPE_SHLEVEL2_TICKMERGER = "UA5803";				// 逐笔数据Merger
    public static final String MSGTYPE_SHLEVEL2_TICKCHANNEL = "UA5815";			// 逐笔数据通道

    public static final String MSGTYPE_SHLEVEL2_BOND_SNAPSHOT = "UA3802";			// 债券快照行情
    public static final String MSGTYPE_SHLEVEL2_BOND_OVERVIEW = "UA3815";			// 债券市场总览

    public static final String MSGTYPE_SHLEVEL2_TICKBYTICKANDTICKEXE = "UA3901";	// 逐笔成交和委托
    public static final String MSGTYPE_SHLEVEL2_TICKBYTICKANDTICKEXESTATUS = "UA3915";

    /** 上海二进制PH */
    public static final String MSGTYPE_SHLEVEL2PH_SNAPSHOT = "UA3108";
    public static final String MSGTYPE_SHLEVEL2PH_BINARY_SNAPSHOT = "3108";
    public static final String MSGTYPE_SHLEVEL2PH_TICKBYTICKEXE = "UA3209";
    public static final String MSGTYPE_SHLEVEL2PH_BINARY_TICKBYTICKEXE = "3209";

    /** ETF */
    public static final String MSGTYPE_SHLEVEL2_ETF = "UA1502";

    /** 北交所 */
    public static final String MSGTYPE_BJ_FAST_SNAPSHOT = "UA5102";			// 北交所 一阶


    /** CEF 二进制逐笔数据 */
    public static final String MSGTYPE_CEF_BINARY_DAX = "UA8001";
    public static final String MSGTYPE_CEF_BINARY_EUREX = "UA8002";
    public static final String MSGTYPE_CEF_BINARY_XETRA = "UA8003";
    public static final String MSGTYPE_CEF_BINARY_STOXX = "UA8004";

    /** JSE 指数数据 */
    public static final String MSGTYPE_JSE_FAST_INDEX = "UA4001";

    // BidLevels优化
    public static final int BIDLEVELS_ADD = 1;
    public static final int BIDLEVELS_UPDATE = 2;
    public static final int BIDLEVELS_DELETE = 3;

    // 逐笔重放时缓存
    public static final String HISTORY_ALL_CACHE = "HistoryAllCache";	// 历史所有数据
    /**
     * "His" is a prefix of "HisTick", "HisTickExe" and "HisTickTickExe", so these names stay
     * distinct only under exact matching, not prefix matching.
     */
    public static final String HISTORY_CACHE = "His";					// 历史快照
    public static final String HISTORY_TICK_CACHE = "HisTick";			// 历史逐笔数据
    public static final String HISTORY_TICKEXE_CACHE = "HisTickExe";	// 历史逐笔成交
    public static final String HISTORY_TICKBYTICKANDTICKEXE_CACHE = "HisTickTickExe";	// 历史逐笔成交及逐笔数据

    // 编码
    public static final String ENCODING_UTF8 = "utf-8";
    /**
     * Charset names are given in lowercase. Java's charset lookup ignores case, so "gbk" and "GBK"
     * select the same charset.
     */
    public static final String ENCODING_GBK = "gbk";

    /**
     * This is the only long constant in the class, so expressions using it are computed in long
     * arithmetic.
     */
    public static final long STATICS_BANDWIDTH_INTERVAL = 60000;

}
