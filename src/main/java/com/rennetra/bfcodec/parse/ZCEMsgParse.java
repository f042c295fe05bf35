/*
 * Decodes binary market-data packages whose message type is one of nine UA70xx codes into
 * SnapShotEntity records. It passes each record to every registered IEntityHandler, followed by
 * one shared traffic-statistics entity. parse reads the type, category, send time and body length
 * from a tag-keyed header map, updates the statistics from the body size, and dispatches to the
 * decoder for that type. Each decoder reads msgCount fixed-length little-endian records one after
 * another from the same buffer position, filling a fresh snapshot per record and skipping reserved
 * tail bytes so the next record starts aligned. init must run once, after handlers are added and
 * before any parse, because it builds the type-to-length table and the column label maps.
 */
package com.rennetra.bfcodec.parse;

import com.rennetra.bfcodec.builder.CommonFormatData;
import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.entity.MDEntry;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.StatisticsEntity;
import com.rennetra.bfcodec.service.IEntityHandler;
import com.rennetra.bfcodec.util.Cache;
import com.rennetra.bfcodec.util.MarketDataUtils;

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
import org.springframework.util.StringUtils;

/**
 * parse sets the per-package fields (type, category, record length and count), and the decoders
 * read them during the same call, so one parse call must finish before the next begins on the same
 * instance.
 */
public class ZCEMsgParse implements IMsgParse
{
	private static  final String UNDERSCORE="_";
	
	private static  final String CONTRACT_TYPE_COMMOD="commod";
	private static  final String CONTRACT_TYPE_CMBTYPE="cmbtype";
	private static  final String CONTRACT_TYPE_STATE="state";
	
	private static final String CONTRACT_TYPE_UA7010="UA7010";
	private static final String CONTRACT_TYPE_UA7011="UA7011";
	private static final String CONTRACT_TYPE_UA7012="UA7012";
	private static final String CONTRACT_TYPE_UA7018="UA7018";
	private static final String CONTRACT_TYPE_UA7017="UA7017";
	private static final String CONTRACT_TYPE_UA7016="UA7016";
	private static final String CONTRACT_TYPE_UA7015="UA7015";
	private static final String CONTRACT_TYPE_UA7014="UA7014";
	private static final String CONTRACT_TYPE_UA7013="UA7013";
	
	
	/**
	 * Full record length per type. The body length from header tag 95 is divided by these to get
	 * the record count, and each decoder must consume exactly this many bytes per record; UA7010
	 * is three 16-byte text fields, 48 bytes with no padding.
	 */
	private static final int MSGLEN_UA7010 = 48;
	private static final int MSGLEN_UA7011 = 32;
	/**
	 * The _USED values are the bytes the decoder actually reads; the difference (32 - 25 = 7 for
	 * UA7011) is skipped as padding after each record.
	 */
	private static final int MSGLEN_UA7011_USED = 25;
	private static final int MSGLEN_UA7012 = 48;
	private static final int MSGLEN_UA7012_USED = 41;
	private static final int MSGLEN_UA7013 = 160;
	/**
	 * 153 = five text fields of 16+32+16+16+16 bytes, seven 8-byte numbers and one type byte,
	 * leaving 7 bytes to skip.
	 */
	private static final int MSGLEN_UA7013_USED = 153;
	private static final int MSGLEN_UA7014 = 120;
	/**
	 * 113 = text fields of 32+32+16+16 bytes, two 8-byte doubles and one type byte, leaving 7
	 * bytes to skip.
	 */
	private static final int MSGLEN_UA7014_USED = 113;
	/**
	 * 360 = the 120-byte fixed part plus 5 buy and 5 sell levels of 24 bytes each (120 + 10 × 24).
	 */
	private static final int MSGLEN_UA7015 = 360;
	
	/**
	 * Fixed part of a UA7015 record: 32-byte ID, two 8-byte ids, two 4-byte level counts, six
	 * 8-byte quantities or prices and a 16-byte time, 32+16+8+48+16 = 120.
	 */
	private static final int MSGLEN_UA7015_NORMAL = 120;
	
	/**
	 * Each book level is an 8-byte price, an 8-byte size, a 4-byte order count and 4 padding
	 * bytes.
	 */
	private static final int MSGLEN_UA7015_LEVEL = 24;
	/**
	 * 96 = 16-byte ID, 8-byte txID, 8-byte ChgSeq, six 8-byte prices and a 16-byte time, so no
	 * bytes are skipped.
	 */
	private static final int MSGLEN_UA7016 = 96;
	/**
	 * 96 = 16-byte ID, txID and ChgSeq of 8 bytes each, four doubles, two longs and a 16-byte
	 * time, so no bytes are skipped.
	 */
	private static final int MSGLEN_UA7017 = 96;
	/**
	 * 288 holds the 44-byte fixed part (16 ID + 8 ChgSeq + 4 level count + 16 time) plus up to
	 * five 48-byte levels: 44 + 5 × 48 = 284, leaving 4 spare bytes.
	 */
	private static final int MSGLEN_UA7018 = 288;
	private static final int MSGLEN_UA7018_NORMAL = 44;
	private static final int MSGLEN_UA7018_LEVEL = 48;
	
	/**
	 * Static, so every instance shares it; init hands it to each handler, and getCache returns it
	 * whatever type is asked for.
	 */
	private static Vector<ConcurrentHashMap<String,Object>> cacheMap = new Vector<ConcurrentHashMap<String,Object>>();
	
	/**
	 * Serves both as the set of accepted message types and as the record-length lookup; it is
	 * filled in init, so parse ignores every package until init has run.
	 */
	private	final Map<String,Integer> MSG_TYPE = new HashMap<String,Integer>();
	
	private Logger logger = LogManager.getLogger(ZCEMsgParse.class.getName());
	
	/**
	 * The cur* fields and msgCount are overwritten by each parse call and read by getInitSnap and
	 * the decoders within that call.
	 */
	private String curTradeDate	= null;
	private String curMsgType = null;
	private String curCategory = null;
	private JSONObject appconfig = null;
	
	/**
	 * Default of 10, replaced in init by parse_params.cacheThreadSize when that key is present.
	 */
	private int threadSize = 10;
	private int msgCount = 0;
	private int curMsgLen = 0;
	
	/**
	 * One statistics entity that accumulates across all packages; the same object is appended to
	 * every non-empty snapshot list.
	 */
	private StatisticsEntity statis = new StatisticsEntity();
	
	private SimpleDateFormat normaldf = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat dateDf = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat compressDateDf = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat HHmmSS = new SimpleDateFormat("HH:mm:ss");
	
	/**
	 * Unboxed at construction, so Cache must already hold a Long under "startTime" when this class
	 * is created, or construction throws.
	 */
	private long appStartTime = (Long)Cache.getCache("startTime");
	
	/**
	 * Shared formatter attached to every snapshot and used for numeric fields; init sets it to 2
	 * decimal places.
	 */
	private CommonFormatData fd = new CommonFormatData();
	
	private Vector<IEntityHandler> handler = new Vector<IEntityHandler>();
	
	/**
	 * Column label maps keyed by message type, plus the keys "commod" and "cmbtype". Each maps a
	 * field name to its display label, and LinkedHashMap keeps the labels in insertion order.
	 */
	private Map<String,Map<String,String>> headers = new HashMap<String,Map<String,String>>();
	
	private Map<String,SnapShotEntity> cmbtypeSnapMap = new HashMap<String,SnapShotEntity>();
	
	/**
	 * Handlers are initialised only if they were added before this call, so addHandler must come
	 * first. Each receives the config and the static cache vector.
	 */
	public void init(JSONObject config)
	{	
		appconfig = config;
		// getJSONObject throws if parse_params is absent, and init stops before the type table and
		// labels are built.
		JSONObject parse_params = config.getJSONObject("parse_params");
		threadSize = parse_params.optInt("cacheThreadSize", 10);
		for(int i=0; i<handler.size(); i++)
		{
			IEntityHandler h = handler.get(i);
			h.init(config, this.cacheMap);
		}
		
		initHeader();
		
		MSG_TYPE.put(CONTRACT_TYPE_UA7010, MSGLEN_UA7010);
		MSG_TYPE.put(CONTRACT_TYPE_UA7011, MSGLEN_UA7011);
		MSG_TYPE.put(CONTRACT_TYPE_UA7012, MSGLEN_UA7012);
		MSG_TYPE.put(CONTRACT_TYPE_UA7013, MSGLEN_UA7013);
		MSG_TYPE.put(CONTRACT_TYPE_UA7014, MSGLEN_UA7014);
		MSG_TYPE.put(CONTRACT_TYPE_UA7015, MSGLEN_UA7015);
		MSG_TYPE.put(CONTRACT_TYPE_UA7016, MSGLEN_UA7016);
		MSG_TYPE.put(CONTRACT_TYPE_UA7017, MSGLEN_UA7017);
		MSG_TYPE.put(CONTRACT_TYPE_UA7018, MSGLEN_UA7018);
		
		// Today's local date in yyyy-MM-dd form, taken once at init.
		curTradeDate = dateDf.format(new Date());
		
		// Registers this instance in the shared Cache under the key "4_2" so other code can look
		// it up there.
		Cache.putCache("4_2", this);
		
		fd.setDecimal(2);
	}
		
	/**
	 * Every call creates new empty extension maps, so fields from one record never leak into
	 * another. The defaults are market 4, prefix "zce", data level 2 and snap type 0, with the
	 * current type and category. Both times come from the local clock; the decoders then replace
	 * origTime with header tag 52.
	 */
	private SnapShotEntity getInitSnap()
	{
		SnapShotEntity snap = new SnapShotEntity();
		Map<String,String> extendFieldStr = new LinkedHashMap<String,String>();
		Map<String,Double> extendFieldDbl = new LinkedHashMap<String,Double>();
		Map<String,Long> extendFieldLong = new LinkedHashMap<String,Long>();
		
		snap.setDataLevel(2);
		snap.setMarket(4);
		snap.setMarketPrefix("zce");
		snap.setSnapType(0);
		snap.setMtype(this.curMsgType);
		snap.setCategory(this.curCategory);
		snap.setNowTime(normaldf.format(new Date()));
		snap.setOrigTime(dateTimeFormat.format(new Date()));
		
		snap.setExtendFieldStr(extendFieldStr);
		snap.setExtendFieldDbl(extendFieldDbl);
		snap.setExtendFieldLong(extendFieldLong);
		
		snap.setFormatData(this.fd);
		
		return snap;
	}
	
	/**
	 * Creates five placeholder entries per side. decodeUA7015 fills them in place by index 0 to 4,
	 * so they must exist before its level loops run or get(i) fails.
	 */
	private void initBuySells(SnapShotEntity snap)
	{
		Vector<MDEntry> buys = new Vector<MDEntry>(5);
		Vector<MDEntry> sells = new Vector<MDEntry>(5);
		
		for(int i=0; i<5; i++)
		{
			buys.add(new MDEntry());
			sells.add(new MDEntry());
		}
		
		snap.setBuys(buys);
		snap.setSells(sells);
	}
	
	/**
	 * Handlers are kept in registration order, which is also the order of their write calls.
	 */
	public void addHandler(IEntityHandler handler)
	{
		this.handler.add(handler);
	}
	
	public Vector<IEntityHandler> getHandler()
	{
		return handler;
	}
		
	/**
	 * Header tags used: 35 message type, 10142 category, 95 body length in bytes, and 52 message
	 * time (read by the decoders). Types not in MSG_TYPE are skipped silently. Any exception is
	 * logged and swallowed, and that package's snapshots are dropped; examples are a missing tag
	 * 95, a buffer underflow or a missing showTagCol flag.
	 */
	public void parse(Map<Integer,String> header,  ByteBuffer buf)
	{
		try
		{
			String msgType = header.get(35);
			if(MSG_TYPE.containsKey(msgType))
			{
				this.curMsgType = msgType;
				this.curCategory = header.get(10142);
				
				// Worked example for the record count: a UA7015 package with tag 95 = 720 gives
				// 720 / 360 = 2 records. Integer division drops any partial trailing record.
				int msgLen = Integer.parseInt(header.get(95));
				this.curMsgLen = MSG_TYPE.get(this.curMsgType);
				if(this.curMsgLen>0)
					this.msgCount = msgLen/this.curMsgLen;
								
				// slice() gives a view whose limit is the bytes still unread, and buf's own
				// position stays where decoding must start.
				setStatis(buf.slice());
				
				List<BaseSnapEntity> snapList = decodeMsgBody(buf, header);
				
				// When no records are decoded, nothing is written, although setStatis has already
				// updated the counters.
				if((snapList!=null)&&(snapList.size()>0))
				{
					// Statistics go last, after the package's records; because it is one shared
					// object, handlers always see its running totals.
					snapList.add(this.statis);
					
					for (BaseSnapEntity snap : snapList)
					{
						if(snap != null)
						{
							// Each snapshot reaches every handler before the next snapshot is
							// written.
							for(int i=0; i<handler.size(); i++)
							{
								IEntityHandler h = handler.get(i);
								h.write(snap);
							}								
						}							
					}
				}
			}			
			
		}
		catch(Exception e)
		{
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Traffic counters use buf.limit(); buf is a slice holding the package's body, so that is the
	 * body's length.
	 */
	private void setStatis(ByteBuffer buf)
	{
		long nowMillis = System.currentTimeMillis();
		
		// Runs before any counter below is updated.
		this.statis.isAnotherDay();
		
		this.statis.setMarket(4);
		this.statis.setDataLevel(2);
		// The previous package's lengths are saved before they are overwritten, so the last-*
		// values describe the package before this one.
		this.statis.setLastMsgLen(this.statis.getMsgLength());
		this.statis.setLastPackageLen(this.statis.getPackageLenth());
		// Both running totals add the same body length, so total package length and total message
		// length grow together.
		this.statis.setTotlaPackageLenth(this.statis.getTotlaPackageLenth() + buf.limit());
		this.statis.setTotalMsgLength(this.statis.getTotalMsgLength() + buf.limit());
		this.statis.setPackageCounts(this.statis.getPackageCounts() + 1L);
		this.statis.setPackageLenth(buf.limit());
		
		// msgLength is the per-record length of the current type, not the body length.
		this.statis.setMsgLength(this.curMsgLen);
		// msgCounts grows only in the UA7013–UA7018 decoders, and they run after this method, so
		// the average uses counts up to the previous package; the guard avoids division by zero.
		if (this.statis.getMsgCounts() > 0L)
			this.statis.setAvgMsgLen(this.statis.getTotalMsgLength() / this.statis.getMsgCounts());
		if (this.statis.getPackageCounts() > 0L)
			this.statis.setAvgPackageLen(this.statis.getTotlaPackageLenth() / this.statis.getPackageCounts());
		// Bandwidth in bits per second is recomputed at most once per 60 s. Example: 7,500,000 new
		// bytes over 60,000 ms gives 7,500,000 × 8 × 1000 / 60,000 = 1,000,000.
		if (nowMillis - this.statis.getLastMillis() >= 60000L)
		{
			this.statis.setBandWidth((this.statis.getTotlaPackageLenth() - this.statis.getLastTotalPackageLen()) * 8L * 1000L / (nowMillis - this.statis.getLastMillis()));
			this.statis.setLastMillis(nowMillis);
			this.statis.setLastTotalPackageLen(this.statis.getTotlaPackageLenth());
		}
	}
	
	private List<BaseSnapEntity> decodeMsgBody(ByteBuffer buf, Map<Integer,String> header) throws Exception
	{
		
		// Every getInt, getLong and getDouble in the decoders reads little-endian from here on,
		// and the byte order stays set on the caller's buffer afterwards.
		buf.order(ByteOrder.LITTLE_ENDIAN);
		
		List<BaseSnapEntity> snapList = null;
		
		// A type added to MSG_TYPE without a case here leaves snapList null, so nothing is written
		// for it.
		switch (this.curMsgType)
		{
			case CONTRACT_TYPE_UA7010:
				snapList = decodeUA7010(buf, header);
				break;
			
			case CONTRACT_TYPE_UA7011:
				snapList = decodeUA7011(buf, header);
				break;
			
			case CONTRACT_TYPE_UA7012:
				snapList = decodeUA7012(buf, header);
				break;
			case CONTRACT_TYPE_UA7013:
				snapList = decodeUA7013(buf, header);
				break;
			case CONTRACT_TYPE_UA7014:
				snapList = decodeUA7014(buf, header);
				break;
			case CONTRACT_TYPE_UA7015:
				snapList = decodeUA7015(buf, header);
				break;
			case CONTRACT_TYPE_UA7016:
				snapList = decodeUA7016(buf, header);
				break;
			case CONTRACT_TYPE_UA7017:
				snapList = decodeUA7017(buf, header);
				break;	
			case CONTRACT_TYPE_UA7018:
				snapList = decodeUA7018(buf, header);
				break;	
		}
		
		return snapList;
	}
	
	/**
	 * Each 48-byte record is three 16-byte text fields: trade date, previous trade date and system
	 * time. Every record uses the fixed ID "000000", so the local map keeps only the last one; the
	 * returned list still holds all of them.
	 */
	private List<BaseSnapEntity> decodeUA7010(ByteBuffer buf,Map<Integer,String> header) throws Exception	{
		
		String tradeDate =null;
		String securityID = "000000";
		List<BaseSnapEntity> snapList = new ArrayList<BaseSnapEntity>();
				
		String lastTradeDate = null;
		String systemTime = null;
		SnapShotEntity snap;
		Map<String,SnapShotEntity> commodSnapMap = new HashMap<String,SnapShotEntity>();
		for (int c = 0; c < this.msgCount ; c++)	{
			snap = getInitSnap();			
			commodSnapMap.put( securityID, snap);
			snap = commodSnapMap.get(securityID);	
			
			// Message time comes from header tag 52, replacing the local clock value set by
			// getInitSnap.
			snap.setOrigTime(header.get(52));
			snap.setSecurityID(securityID);
			Map<String, String> extendFieldStr = snap.getExtendFieldStr();
			
			//2.1系统日期
			tradeDate = readBytesToString(buf, 16);
			//2.2上一系统日期
			lastTradeDate = readBytesToString(buf, 16);
			//系统时间
			systemTime = readBytesToString(buf, 16);
			
			extendFieldStr.put("trade_date",tradeDate);
			extendFieldStr.put("last_trade_date",lastTradeDate);
			extendFieldStr.put("system_time",systemTime);
			// getBoolean throws a JSONException when parse_params has no showTagCol key, which
			// aborts the whole package in parse. When true, the full header map is attached to the
			// snapshot.
			if(appconfig.getJSONObject("parse_params").getBoolean("showTagCol")){
				snap.setTag(header);
			}
			// The label map for this type comes from initHeader.
			snap.setHeader(this.headers.get(CONTRACT_TYPE_UA7010));
			snapList.add(snap);
		}
		return snapList;
	}
	
	/**
	 * Each 32-byte record is an 8-byte txID, a 16-byte time, a 1-byte status and 7 padding bytes.
	 */
	private List<BaseSnapEntity> decodeUA7011(ByteBuffer buf, Map<Integer,String> header) throws Exception	{
		List<BaseSnapEntity> snapList = new ArrayList<BaseSnapEntity>();
		SnapShotEntity snap;
		String txID = null;
		String time=null;
		int marketStatus;
		Map<String,SnapShotEntity> commodSnapMap = new HashMap<String,SnapShotEntity>();
		
		for (int c = 0; c < this.msgCount ; c++)		{
			//txID：8，事务号
			txID = fd.formatLong(buf.getLong()) + "";
			
			snap = getInitSnap();			
			commodSnapMap.put( txID,snap);			
			snap = commodSnapMap.get(txID);	
			
			snap.setMtype(header.get(35));
			snap.setOrigTime(header.get(52));
			// ID is the type code followed by the txID; a formatted txID of 42 gives "UA701142".
			snap.setSecurityID(CONTRACT_TYPE_UA7011+txID);
			Map<String,String> extendFieldStr = snap.getExtendFieldStr();
			
			//time:16,时间
			time = readBytesToString(buf, 16);
			//marketStatus:1:状态
			marketStatus = buf.get();
			
			extendFieldStr.put("txID",txID);
			extendFieldStr.put("time",time);
			extendFieldStr.put("marketStatus",marketStatus+"");
			
			// Skips the 7 padding bytes, so each record advances the position by exactly 32.
			buf.position(buf.position()+MSGLEN_UA7011-MSGLEN_UA7011_USED);
			if(appconfig.getJSONObject("parse_params").getBoolean("showTagCol")){
				snap.setTag(header);
			}
			snap.setHeader(this.headers.get(CONTRACT_TYPE_UA7011));
			snapList.add(snap);
		}
		
		return snapList;
	}
	
	/**
	 * Each 48-byte record is an 8-byte txID, a 16-byte class ID, a 16-byte time, a 1-byte status
	 * and 7 padding bytes. Unlike UA7011, the txID here is the raw long without fd formatting, and
	 * the ID is the txID alone.
	 */
	private List<BaseSnapEntity> decodeUA7012(ByteBuffer buf, Map<Integer,String> header) throws Exception	{
		List<BaseSnapEntity> snapList = new ArrayList<BaseSnapEntity>();
		SnapShotEntity snap;
		String txID;
		String cclassID;
		String marketStatus;
		String time;
		Map<String,SnapShotEntity> commodSnapMap = new HashMap<String,SnapShotEntity>();
		
		for (int c = 0; c < this.msgCount ; c++)		{
			//txID：8，事务号
			txID = buf.getLong() + "";
			
			snap = getInitSnap();			
			commodSnapMap.put( txID, snap);			
			snap = commodSnapMap.get(txID);	
			
			snap.setMtype(header.get(35));
			snap.setOrigTime(header.get(52));
			snap.setSecurityID(txID);
			Map<String,String> extendFieldStr = snap.getExtendFieldStr();
			
			//cClassID 商品品种ID,16
			cclassID = readBytesToString(buf, 16);
			//time:16,时间
			time = readBytesToString(buf, 16);
			//marketStatus:1:状态
			marketStatus = buf.get() + "";
			//跳过保留字节
			buf.position(buf.position()+MSGLEN_UA7012-MSGLEN_UA7012_USED);
			
			extendFieldStr.put("txID",txID);
			extendFieldStr.put("cclassID",cclassID);
			extendFieldStr.put("time",time);
			extendFieldStr.put("marketStatus",marketStatus+"");
			if(appconfig.getJSONObject("parse_params").getBoolean("showTagCol")){
				snap.setTag(header);
			}
			snap.setHeader(this.headers.get(CONTRACT_TYPE_UA7012));
			snapList.add(snap);
		}
		
		return snapList;
	}
	/**
	 * Each record is 160 bytes, 153 read and 7 skipped; the IDs are 16-byte text.
	 */
	private List<BaseSnapEntity> decodeUA7013(ByteBuffer buf, Map<Integer,String> header) throws Exception	{
		List<BaseSnapEntity> snapList = new ArrayList<BaseSnapEntity>();
		SnapShotEntity snap;
		String securityID = null;
		Map<String,SnapShotEntity> commodSnapMap = new HashMap<String,SnapShotEntity>();
				
		for (int c = 0; c < this.msgCount ; c++)		{
			//InstruentID:16,合约ID
			securityID= readBytesToString(buf, 16);
			// A literal "/" in the ID becomes "~", so "AB/CD" is stored as "AB~CD"; the
			// UA7014–UA7018 decoders do the same.
			securityID =securityID.replaceAll("/", "~");
			
			snap = getInitSnap();			
			commodSnapMap.put( securityID, snap);			
			snap = commodSnapMap.get(securityID);	
			
			snap.setMtype(header.get(35));
			snap.setOrigTime(header.get(52));
			
			Map<String,String> extendFieldStr = snap.getExtendFieldStr();
			@SuppressWarnings("unused")
			Map<String,Double> extendFieldDbl = snap.getExtendFieldDbl();
			Map<String,Long> extendFieldLong = snap.getExtendFieldLong();
			
			// The reads that follow must stay in wire order: name 32, class ID 16, first and last
			// trade dates 16 each, size, tick, both limits, previous holding, close and settlement
			// as 8-byte numbers, then a 1-byte type.
			snap.setSecurityID(securityID);
			//InstrumentName:32，合约名称
			extendFieldStr.put("ContractName", readBytesToString(buf, 32));
			//ClassID:16，对应品种ID
			extendFieldStr.put("ClassId", readBytesToString(buf, 16));
			//2.4FirstTrdDate:16，开始交易日
			extendFieldStr.put("FirstTrdDate", readBytesToString(buf, 16));
			//2.5LastTrdDate:16，最后交易日
			extendFieldStr.put("LastTrdDate", readBytesToString(buf, 16));
			
			//CtrtSize，合约大小
			extendFieldLong.put("CtrtSize", fd.formatLong(buf.getLong()));
			//2.6Tick:8，最小变动价位
			extendFieldStr.put("Tick", fd.formatDbl(buf.getDouble()) + "");
			//2.7xe:8，涨停板
			extendFieldStr.put("xe", fd.formatDbl(buf.getDouble()) + "");
			
			
			//2.7xf:8，跌停板
			extendFieldStr.put("xf", fd.formatDbl(buf.getDouble()) + "");
			//2.8上一日的持仓量
			extendFieldLong.put("LastHolding", fd.formatLong(buf.getLong()));
			//2.9上一日的收盘价
			extendFieldStr.put("last_close", fd.formatDbl(buf.getDouble()) + "");
			//PreSetPx:8，昨结算
			extendFieldStr.put("last_clear", fd.formatDbl(buf.getDouble()) + "");
			//3.0合约类型
			extendFieldStr.put("ContractType", readBytesToString(buf, 1));
			//跳过保留字节
			buf.position(buf.position()+MSGLEN_UA7013-MSGLEN_UA7013_USED);
		
			snap.setValueSet(false);
			
			if(appconfig.getJSONObject("parse_params").getBoolean("showTagCol")){
				snap.setTag(header);
			}
			snap.setHeader(this.headers.get(CONTRACT_TYPE_UA7013));
			// Counts each decoded record, which feeds the average message length in setStatis.
			statis.setMsgCounts(statis.getMsgCounts() + 1L);
			snapList.add(snap);
		}
		
		return snapList;
	}
	/**
	 * Each record is 120 bytes, 113 read and 7 skipped, with a 32-byte combination ID.
	 */
	private List<BaseSnapEntity> decodeUA7014(ByteBuffer buf, Map<Integer,String> header) throws Exception	{
		List<BaseSnapEntity> snapList = new ArrayList<BaseSnapEntity>();
		SnapShotEntity snap;
		String securityID = null;
		Map<String,SnapShotEntity> cmbtypeSnapMap = new HashMap<String,SnapShotEntity>();

		for (int c = 0; c < this.msgCount ; c++)		{
			//InstruentID:32,组合合约ID
			securityID= readBytesToString(buf, 32);
			securityID =securityID.replaceAll("/", "~");
						
			snap = getInitSnap();			
			cmbtypeSnapMap.put( securityID, snap);			
			snap = cmbtypeSnapMap.get(securityID);	
			
			snap.setMtype(header.get(35)) ;
			snap.setOrigTime(header.get(52));
			
			
			
			Map<String,String> extendFieldStr = snap.getExtendFieldStr();
			Map<String,Double> extendFieldDbl = snap.getExtendFieldDbl();
			
			
			// Following fields: 32-byte name, two 16-byte leg IDs and the two limit prices as
			// Doubles (UA7013 stores its limits as strings), then a 1-byte type.
			snap.setSecurityID(securityID);
			//2.1InstrumentName:32，合约名称
			extendFieldStr.put("ContractName", readBytesToString(buf, 32));
			//2.2FirstCommundID:16，第一次合约ID
			extendFieldStr.put("FirstCommodId", readBytesToString(buf, 16));
			//2.3SecondCommundID:16，第二次合约ID
			extendFieldStr.put("SecondCommodId", readBytesToString(buf, 16));
			//2.4涨停价
			extendFieldDbl.put("xe", fd.formatDbl(buf.getDouble()));
			//2.5跌停价
			extendFieldDbl.put("xf", fd.formatDbl(buf.getDouble()));
			//2.6合约类型
			extendFieldStr.put("ContractType", readBytesToString(buf, 1));
			
			//跳过保留字节
			buf.position(buf.position()+MSGLEN_UA7014-MSGLEN_UA7014_USED);
			
			snap.setValueSet(false);
			
			if(appconfig.getJSONObject("parse_params").getBoolean("showTagCol")){
				snap.setTag(header);
			}
			
			snap.setHeader(this.headers.get(CONTRACT_TYPE_UA7014));
			snapList.add(snap);
			statis.setMsgCounts(statis.getMsgCounts() + 1L);
		}
		return snapList;
	}
	
	/**
	 * Each 360-byte record holds the 120-byte fixed part, then five buy and five sell levels.
	 */
	private List<BaseSnapEntity> decodeUA7015(ByteBuffer buf, Map<Integer,String> header) throws Exception	{
		List<BaseSnapEntity> snapList = new ArrayList<BaseSnapEntity>();
		SnapShotEntity snap;
		String securityID = null;
		Map<String,SnapShotEntity> cmbtypeSnapMap = new HashMap<String,SnapShotEntity>();
		
		for (int c = 0; c < this.msgCount ; c++){
			//InstruentID:32,合约ID
			securityID= readBytesToString(buf, 32);
			securityID =securityID.replaceAll("/", "~");
			
			// The txID is read right after the ID, before the snapshot exists, because the fields
			// must be consumed in wire order.
			long txID =fd.formatLong(buf.getLong());
			snap = getInitSnap();			
			cmbtypeSnapMap.put( securityID, snap);			
			snap = cmbtypeSnapMap.get(securityID);	
			
			snap.setMtype(header.get(35));
			
			Map<String,Long> extendFieldLong = snap.getExtendFieldLong();
			Map<String,String> extendFieldStr = snap.getExtendFieldStr();
			
			
			// Must precede the level loops, which fetch the entries by index.
			initBuySells(snap);
			
			snap.setSecurityID(securityID);
			extendFieldLong.put("TxId", txID);
			
			//变化序列号：8，行情变化序列令流水
			extendFieldLong.put("ChgSeq", fd.formatLong(buf.getLong()));
			
			
			//买队列有效档位数：4，买队列有效档位数
			int buyLevel =  buf.getInt();
			// The level counts are only stored; both loops always read five levels per side.
			extendFieldLong.put("buyLevel", (long)buyLevel);
			//卖队列有效档位数：4，卖队列有效档位数
			int sellLevel = buf.getInt();
			extendFieldLong.put("sellLevel", (long)sellLevel);
			//2.1总买量：8，总买量
			extendFieldLong.put("total_buy_qty", fd.formatLong(buf.getLong()));
			//2.2总卖量：8，总卖量
			extendFieldLong.put("total_sell_qty", fd.formatLong(buf.getLong()));
			
			//2.3加权平均买价：8，加权平均买价
			extendFieldStr.put("avg_buy_price",  fd.formatDbl(buf.getDouble()) + "");
			//2.4加权平均卖价：8，加权平均卖价
			extendFieldStr.put("avg_sell_price",  fd.formatDbl(buf.getDouble()) + "");
			
			//2.5一档派生买量：8，一档派生买量
			extendFieldLong.put("derived_buy_qty", fd.formatLong(buf.getLong()));
			//2.6一档派生卖量：8，一档派生卖量
			extendFieldLong.put("derived_sell_qty", fd.formatLong(buf.getLong()));
			
			
			snap.setOrigTime(header.get(52));
			//2.7Time：16，行情变化时间
			extendFieldStr.put("time", readBytesToString(buf, 16));
			
			//buy bidQty ×5
			for (int i = 0; i < 5; i++){
				// Price is kept as the raw double text via String.valueOf, not through fd, while
				// the size goes through fd.formatLong.
				MDEntry buy = snap.getBuys().get(i);
				
				double aDouble = buf.getDouble();
				buy.setMDEntryPx(String.valueOf(aDouble));
				buy.setMDEntrySize(fd.formatLong(buf.getLong()));

				buy.setNumOfOrders(buf.getInt());
				// Skips the 4 padding bytes, so each level takes 24 bytes.
				buf.position(buf.position() + 4);
			}
			
			//sell askQty ×5
			for (int j = 0; j < 5; j++){
				MDEntry sell = snap.getSells().get(j);
				
				sell.setMDEntryPx(String.valueOf(buf.getDouble()));
				
				sell.setMDEntrySize(fd.formatLong(buf.getLong()));
								
				sell.setNumOfOrders(buf.getInt());
				buf.position(buf.position() + 4);
			}			
			// With curMsgLen 360 and usedLen 360, the skip below moves 0 bytes.
			int  usedLen = MSGLEN_UA7015;
			
			//跳过剩余字节
			buf.position(buf.position()+ this.curMsgLen-usedLen);
			
			snap.setValueSet(false);
			
			if(appconfig.getJSONObject("parse_params").getBoolean("showTagCol")){
				snap.setTag(header);
			}
			
			snap.setHeader(this.headers.get(CONTRACT_TYPE_UA7015)) ;
			snapList.add(snap);
			statis.setMsgCounts(statis.getMsgCounts() + 1L);
		}
		return snapList;
	}
	
	/**
	 * Each 96-byte record has no padding: ID, txID, ChgSeq, six prices and a time.
	 */
	private List<BaseSnapEntity> decodeUA7016(ByteBuffer buf, Map<Integer,String> header) throws Exception	{
		List<BaseSnapEntity> snapList = new ArrayList<BaseSnapEntity>();
		SnapShotEntity snap;
		String securityID = null;
		Map<String,SnapShotEntity> commodSnapMap = new HashMap<String,SnapShotEntity>();

		for (int c = 0; c < this.msgCount ; c++)		{
			//InstruentID:16,合约ID
			securityID= readBytesToString(buf, 16);
			securityID =securityID.replaceAll("/", "~");
			
			//txID：8，事务号
			long txID = fd.formatLong(buf.getLong());
			
			snap = getInitSnap();			
			commodSnapMap.put( securityID, snap);			
			snap = commodSnapMap.get(securityID);	
			
			snap.setMtype(header.get(35));
			Map<String,Long> extendFieldLong = snap.getExtendFieldLong();
			Map<String,String> extendFieldStr = snap.getExtendFieldStr();
			
			extendFieldLong.put("TxId", txID);
			snap.setSecurityID(securityID);
			// 变化序列号，8bytes，非一定连续
			extendFieldLong.put("ChgSeq",fd.formatLong(buf.getLong()));
			// 开盘成交价，8bytes
			extendFieldStr.put("open_price",fd.formatDbl(buf.getDouble()) + "");
			// 最高成交价，8bytes
			extendFieldStr.put("high_price",fd.formatDbl(buf.getDouble()) + "");
			// 最低成交价，8bytes
			extendFieldStr.put("low_price",fd.formatDbl(buf.getDouble()) + "");
			// 闭市成交价，8bytes
			extendFieldStr.put("close_price",fd.formatDbl(buf.getDouble()) + "");
			// 历史最高成交价，8bytes
			extendFieldStr.put("life_high_price",fd.formatDbl(buf.getDouble()) + "");
			// 历史最低成交价，8bytes
			extendFieldStr.put("life_low_price",fd.formatDbl(buf.getDouble()) + "");
			// 时间，16bytes
			extendFieldStr.put("time",readBytesToString(buf, 16));
			
			
			// Tag 52 supplies the message time.
			String sdate = header.get(52);
			snap.setOrigTime(sdate);
			
			snap.setValueSet(false);
			if(appconfig.getJSONObject("parse_params").getBoolean("showTagCol")){
				snap.setTag(header);
			}
			snap.setHeader(this.headers.get(CONTRACT_TYPE_UA7016));
			snapList.add(snap);
			statis.setMsgCounts(statis.getMsgCounts() + 1L);
		}
		return snapList;
	}
	
	/**
	 * Each 96-byte record has no padding. The stored types vary: last price, total value and total
	 * quantity are strings, while clear and average prices are Doubles and holding is a Long.
	 */
	private List<BaseSnapEntity> decodeUA7017(ByteBuffer buf, Map<Integer,String> header) throws Exception	{
		List<BaseSnapEntity> snapList = new ArrayList<BaseSnapEntity>();
		SnapShotEntity snap;
		String securityID = null;
		Map<String,SnapShotEntity> commodSnapMap = new HashMap<String,SnapShotEntity>();

		for (int c = 0; c < this.msgCount ; c++){
			//InstruentID:16,合约ID
			securityID= readBytesToString(buf, 16);
			securityID =securityID.replaceAll("/", "~");
			//txID：8，事务号
			long txID = fd.formatLong(buf.getLong());
			snap = getInitSnap();			
			commodSnapMap.put( securityID, snap);			
			snap = commodSnapMap.get(securityID);	
			
			snap.setMtype(header.get(35));
						
			Map<String,Double> extendFieldDbl = snap.getExtendFieldDbl();
			Map<String,Long> extendFieldLong = snap.getExtendFieldLong();
			Map<String,String> extendFieldStr = snap.getExtendFieldStr();
			
			extendFieldLong.put("TxId", txID);
			
			snap.setSecurityID(securityID);
			//变化序列号，8bytes，非一定连续
			extendFieldLong.put("ChgSeq", fd.formatLong(buf.getLong()));
			// 最新成交价，8bytes
			extendFieldStr.put("last_price", fd.formatDbl(buf.getDouble()) + "");
			// 结算价，8bytes
			extendFieldDbl.put("clear_price", fd.formatDbl(buf.getDouble()));
			// 总成交金额，8bytes
			extendFieldStr.put("total_trade_value", fd.formatDbl(buf.getDouble()) + "");
			// 成交均价，8bytes
			extendFieldDbl.put("avg_price", fd.formatDbl(buf.getDouble()));
			// 总成交量-双边，8bytes
			extendFieldStr.put("total_trade_qty", fd.formatLong(buf.getLong()) + "");
			// 总持仓量-双边，8bytes
			extendFieldLong.put("total_holding_qty", fd.formatLong(buf.getLong()));
			// 时间，16bytes
			String time = readBytesToString(buf, 16);
			snap.setOrigTime(header.get(52));
			extendFieldStr.put("time", time);
			
			snap.setValueSet(false);
			if(appconfig.getJSONObject("parse_params").getBoolean("showTagCol")){
				snap.setTag(header);
			}
			snap.setHeader(this.headers.get(CONTRACT_TYPE_UA7017));
			snapList.add(snap);
			statis.setMsgCounts(statis.getMsgCounts() + 1L);
		}
		return snapList;
	}
	
	/**
	 * Each 288-byte record has a 16-byte ID, ChgSeq, a level count and a variable number of
	 * 48-byte levels before the 16-byte time. The skip then uses that count to realign the buffer.
	 */
	private List<BaseSnapEntity> decodeUA7018(ByteBuffer buf, Map<Integer,String> header) throws Exception	{
		List<BaseSnapEntity> snapList = new ArrayList<BaseSnapEntity>();
		SnapShotEntity snap;
		String securityID = null;
		Map<String,SnapShotEntity> commodSnapMap = new HashMap<String,SnapShotEntity>();

		for (int c = 0; c < this.msgCount; c++){
			//InstruentID:16,合约ID
			securityID= readBytesToString(buf, 16);
			securityID =securityID.replaceAll("/", "~");
			
			snap = getInitSnap();			
			commodSnapMap.put( securityID, snap);			
			snap = commodSnapMap.get(securityID);	
			
			snap.setMtype(header.get(35));
			
			snap.setSecurityID(securityID);
			
			@SuppressWarnings("unused")
			Map<String,Double> extendFieldDbl = snap.getExtendFieldDbl();
			Map<String,Long> extendFieldLong = snap.getExtendFieldLong();
			Map<String,String> extendFieldStr = snap.getExtendFieldStr();
			
			//变化序列号，8bytes，非一定连续
			extendFieldLong.put("ChgSeq",fd.formatLong(buf.getLong()));
			//有效档位数，4bytes
			int statLevel = buf.getInt();
			extendFieldStr.put("statLevel", statLevel + "");
			
			//每档48bytes：起止价格及买开、买平、卖开、卖平成交量
			for (int i = 1; i <= statLevel; i++){
				// Each pass reads 48 bytes: two doubles, then four longs. Only one branch of each
				// conditional runs, so every put reads exactly one value. Values from later levels
				// are appended with a space, so begin prices 10 and 12 give "10 12" after fd
				// formatting; with zero levels these keys are never added.
				extendFieldStr.put("price_begin", extendFieldStr.get("price_begin") == null ? (fd.formatDbl(buf.getDouble()) + "") : (extendFieldStr.get("price_begin") + " " + fd.formatDbl(buf.getDouble())));
				extendFieldStr.put("price_end", extendFieldStr.get("price_end") == null ? (fd.formatDbl(buf.getDouble()) + "") : (extendFieldStr.get("price_end") + " " + fd.formatDbl(buf.getDouble())));
				extendFieldStr.put("buy_open_qty", extendFieldStr.get("buy_open_qty") == null ? (fd.formatLong(buf.getLong())+ "") : (extendFieldStr.get("buy_open_qty") + " " + fd.formatLong(buf.getLong())));
				extendFieldStr.put("buy_close_qty", extendFieldStr.get("buy_close_qty") == null ? (fd.formatLong(buf.getLong()) + "") : (extendFieldStr.get("buy_close_qty") + " " + fd.formatLong(buf.getLong())));
				extendFieldStr.put("sell_open_qty", extendFieldStr.get("sell_open_qty") == null ? (fd.formatLong(buf.getLong()) + "") : (extendFieldStr.get("sell_open_qty") + " " + fd.formatLong(buf.getLong())));
				extendFieldStr.put("sell_close_qty", extendFieldStr.get("sell_close_qty") == null ? (fd.formatLong(buf.getLong()) + "") : (extendFieldStr.get("sell_close_qty") + " " + fd.formatLong(buf.getLong())));
			}
			// 时间，16bytes
			String time = readBytesToString(buf, 16);
			String sdate = header.get(52);
			snap.setOrigTime(sdate);
			extendFieldStr.put("time", time);
			
			// 跳过剩余字节
			int usedLen = MSGLEN_UA7018_NORMAL + MSGLEN_UA7018_LEVEL* (statLevel);
			buf.position(buf.position() + this.curMsgLen - usedLen);
			
			snap.setValueSet(false);
			if(appconfig.getJSONObject("parse_params").getBoolean("showTagCol")){
				snap.setTag(header);
			}
			snap.setHeader(this.headers.get(CONTRACT_TYPE_UA7018));
			snapList.add(snap);
			statis.setMsgCounts(statis.getMsgCounts() + 1L);
		}
		return snapList;
	}
	
	/**
	 * Reads exactly len bytes and advances the position, throwing BufferUnderflowException if
	 * fewer remain. The bytes are decoded as GBK, and trim strips leading and trailing characters
	 * up to U+0020, including NUL padding.
	 */
	private String readBytesToString(ByteBuffer buf , int len) throws Exception
	{
		byte[] b = new byte[len];
		buf.get(b);
		return new String(b,"GBK").trim();
	}
	
	/**
	 * Null or empty input is returned unchanged. Otherwise anything from the first "." is cut, so
	 * "093015.500" becomes "093015" and is handed to MarketDataUtils.getFormatedDate2 with the two
	 * patterns. Non-digit input such as "09:30:15" yields "".
	 */
	public String getHMS(String timeTemp)
	{
		// 先分割出时分秒
		if (StringUtils.isEmpty(timeTemp)) return timeTemp;
		
		String time = "";
		
		if(timeTemp.indexOf(".")!=-1) timeTemp = timeTemp.substring(0,timeTemp.indexOf("."));
		
		if(isDigit(timeTemp)) time = MarketDataUtils.getFormatedDate2(timeTemp, "HHmmSS", "HH:mm:SS");
	
		return time;
	}
	
	/**
	 * Accepts only ASCII '0' to '9' (codes 48 to 57), scanning from the end: "0930" is true, while
	 * "09:30", null and "" are false.
	 */
	public boolean isDigit(String str)
	{
		if (null == str || str.length() == 0) return false;
		
		for (int i = str.length(); --i >= 0; ){
			int c = str.charAt(i);
			if (c < 48 || c > 57) return false;
		}
		return true;
	}
	
	/**
	 * Builds the label maps in insertion order. Decoders look up the map stored under their
	 * message type, so a field name added in a decoder needs a matching entry here to get a label.
	 */
	private void initHeader(){
		Map<String, String> header1 = new LinkedHashMap<String, String>();
		
		header1.put("mtype", "消息类型");		
		header1.put("Nowtime", "本机时间");
		header1.put("OrigTime", "消息时间");
		
		header1.put("SecurityID", "合约id");
		header1.put("ContractName", "合约名称");
		header1.put("ClassId", "对应品种id");
		header1.put("FirstTrdDate", "开始交易日");
		header1.put("LastTrdDate", "最后交易日");
		header1.put("CtrtSize", "合约大小-每手乘数");
		header1.put("Tick", "最小变动价位");
		header1.put("xe", "涨停");
		header1.put("xf", "跌停");
		header1.put("LastHolding", "昨持仓");
		header1.put("PreClosePx", "昨收盘");
		header1.put("PrevSetPx", "昨结算");		
		header1.put("ContractType", "合约类型");
		
		//行情数据
		header1.put("TxId", "事务id");
		header1.put("ChgSeq", "行情变化序列号");

		header1.put("buy1", "买一");
		header1.put("buy2", "买二");
		header1.put("buy3", "买三");
		header1.put("buy4", "买四");
		header1.put("buy5", "买五");
		
		header1.put("sell1", "卖一");
		header1.put("sell2", "卖二");
		header1.put("sell3", "卖三");
		header1.put("sell4", "卖四");
		header1.put("sell5", "卖五");
		
		header1.put("total_buy_qty", "总买量");
		header1.put("total_sell_qty", "总卖量");
		header1.put("avg_buy_price", "加权平均买价");
		header1.put("avg_sell_price", "加权平均卖价");
		header1.put("derived_buy_qty", "一档派生买量");
		header1.put("derived_sell_qty", "一档派生卖量");	
		
		header1.put("OpenPx", "开盘成交价");
		header1.put("HighPx", "最高成交价");
		header1.put("LowPx", "最低成交价");		
		header1.put("ClosePx", "闭市成交价");
		header1.put("life_high_price", "历史最高成交价");
		header1.put("life_low_price", "历史最低成交价");
		
		header1.put("LastPx", "最新成交价");
		header1.put("clear_price", "结算价");
		header1.put("TotalValueTrade", "总成交金额");
		header1.put("avg_price", "成交均价");
		header1.put("TotalVolumeTrade", "总成交量");
		header1.put("total_holding_qty", "总持仓量");
		
		// Stored under "commod"; it combines instrument, quote and trade labels.
		headers.put(CONTRACT_TYPE_COMMOD, header1);
		
		//UA7014
		Map<String,String> header2 = new LinkedHashMap<String,String>();
		header2.put("mtype", "消息类型");
		header2.put("OrigTime", "消息落地时间");
		header2.put("SecurityID", "组合合约id");
		header2.put("ContractName", "组合合约名称");
		header2.put("first_commod_id", "第一腿合约id");
		header2.put("second_commod_id", "第二腿合约id");
		header2.put("xe", "涨停");
		header2.put("xf", "跌停");
		header2.put("ContractType", "组合合约类型");
		
		//UA7015
		header2.put("TxId", "事务id");
		header2.put("ChgSeq", "行情变化序列号");
		header2.put("buy1", "买一");
		header2.put("buy2", "买二");
		header2.put("buy3", "买三");
		header2.put("buy4", "买四");
		header2.put("buy5", "买五");
		
		header2.put("sell1", "卖一");
		header2.put("sell2", "卖二");
		header2.put("sell3", "卖三");
		header2.put("sell4", "卖四");
		header2.put("sell5", "卖五");
		
		header2.put("total_buy_qty", "总买量");
		header2.put("total_sell_qty", "总卖量");
		header2.put("avg_buy_price", "加权平均买价");
		header2.put("avg_sell_price", "加权平均卖价");
		header2.put("derived_buy_qty", "一档派生买量");
		header2.put("derived_sell_qty", "一档派生卖量");
		header2.put("time", "行情变化的时间");
		
		// Stored under "cmbtype"; it covers the combination fields followed by the book fields.
		headers.put(CONTRACT_TYPE_CMBTYPE, header2);

		//UA7012
		Map<String,String> header7012 = new LinkedHashMap<String,String>();
		header7012.put("mtype", "消息类型");
		header7012.put("OrigTime", "消息落地时间");
		header7012.put("txID", "事务ID");
		header7012.put("cclassID", "品种ID");
		header7012.put("time", "变化时间");
		header7012.put("marketStatus", "状态");
		
		headers.put(CONTRACT_TYPE_UA7012, header7012);

		//UA7011
		Map<String,String> header7011 = new LinkedHashMap<String,String>();
		header7011.put("mtype", "消息类型");
		header7011.put("OrigTime", "消息落地时间");
		header7011.put("txID", "事务ID");
		header7011.put("time", "变化时间");
		header7011.put("marketStatus", "状态");
		
		headers.put(CONTRACT_TYPE_UA7011, header7011);

		//UA7010
		Map<String,String> header7010 = new LinkedHashMap<String,String>();
		header7010.put("mtype", "消息类型");
		header7010.put("trade_date", "当前交易日");
		header7010.put("last_trade_date", "上一交易日");
		header7010.put("system_time", "当前系统时间");
		
		headers.put(CONTRACT_TYPE_UA7010, header7010);
		
		
		//UA7018
		Map<String,String> header7018 = new LinkedHashMap<String,String>();
		header7018.put("mtype", "消息类型");
		header7018.put("OrigTime", "消息落地时间");
		header7018.put("SecurityID", "合约id");
		header7018.put("ChgSeq", "行情变化序列号");
		header7018.put("statLevel", "统计行情有效档位");
		header7018.put("price_begin", "区间起始价格");
		header7018.put("price_end", "区间结束价格");
		header7018.put("buy_open_qty", "买开成交量-双边");
		header7018.put("buy_close_qty", "买平成交量-双边");
		header7018.put("sell_open_qty", "卖开成交量-双边");
		header7018.put("sell_close_qty", "卖平成交量-双边");
		header7018.put("time", "行情变化时间");
	
		headers.put(CONTRACT_TYPE_UA7018, header7018);
		
		//UA7017
		Map<String,String> header7017 = new LinkedHashMap<String,String>();
		header7017.put("mtype", "消息类型");
		header7017.put("OrigTime", "消息落地时间");
		header7017.put("SecurityID", "合约id");
		header7017.put("TxId", "事务id");
		header7017.put("ChgSeq", "行情变化序列号");
		// 最新成交价，8bytes
		header7017.put("last_price", "最新成交价");
		// 结算价，8bytes
		header7017.put("clear_price", "结算价");
		// 总成交金额，8bytes
		header7017.put("total_trade_value", "总成交金额");
		// 成交均价，8bytes
		header7017.put("avg_price", "成交均价");
		// 总成交量-双边，8bytes
		header7017.put("total_trade_qty", "总成交量-双边");
		// 总持仓量-双边，8bytes
		header7017.put("total_holding_qty", "总持仓量-双边");
		// 时间，16bytes
		header7017.put("time", "行情变化时间");
	
		headers.put(CONTRACT_TYPE_UA7017, header7017);
		
		//UA7016
		Map<String,String> header7016 = new LinkedHashMap<String,String>();
		header7016.put("mtype", "消息类型");
		header7016.put("OrigTime", "消息落地时间");
		header7016.put("SecurityID", "合约id");
		header7016.put("TxId", "事务id");
		header7016.put("ChgSeq", "行情变化序列号");
		// 开盘成交价，8bytes
		header7016.put("open_price", "开盘成交价");
		// 最高成交价，8bytes
		header7016.put("high_price", "最高成交价");
		// 最低成交价，8bytes
		header7016.put("low_price", "最低成交价");
		// 闭市成交价，8bytes
		header7016.put("close_price", "闭市成交价");
		// 历史最高成交价，8bytes
		header7016.put("life_high_price", "历史最高成交价");
		// 历史最低成交价，8bytes
		header7016.put("life_low_price", "历史最低成交价");
		// 时间，16bytes
		header7016.put("time", "行情变化的时间");
		
		headers.put(CONTRACT_TYPE_UA7016, header7016);
		
		// Its keys match the field names decodeUA7015 writes into the extension maps.
		Map<String,String> header7015 = new LinkedHashMap<String,String>();
		header7015.put("mtype", "消息类型");
		header7015.put("OrigTime", "消息落地时间");
		header7015.put("SecurityID", "合约id");
		header7015.put("TxId", "事务id");
		header7015.put("ChgSeq", "行情变化序列号");
		//买队列有效档位数：4bytes，买队列有效档位数
		header7015.put("buyLevel", "买队列有效档位数");
		//卖队列有效档位数：4bytes，卖队列有效档位数
		header7015.put("sellLevel", "卖队列有效档位数");
		//买队列档位信息：每档24bytes
		header7015.put("buy1", "买一");
		header7015.put("buy2", "买二");
		header7015.put("buy3", "买三");
		header7015.put("buy4", "买四");
		header7015.put("buy5", "买五");
				
		header7015.put("sell1", "卖一");
		header7015.put("sell2", "卖二");
		header7015.put("sell3", "卖三");
		header7015.put("sell4", "卖四");
		header7015.put("sell5", "卖五");
		
		header7015.put("total_buy_qty", "总买量");
		header7015.put("total_sell_qty", "总卖量");
		header7015.put("avg_buy_price", "加权平均买价");
		header7015.put("avg_sell_price", "加权平均卖价");
		header7015.put("derived_buy_qty", "一档派生买量");
		header7015.put("derived_sell_qty", "一档派生卖量");
		header7015.put("time", "行情变化的时间");
		headers.put(CONTRACT_TYPE_UA7015, header7015);
		
		//UA7014
		Map<String,String> header7014 = new LinkedHashMap<String,String>();
		header7014.put("mtype", "消息类型");
		header7014.put("OrigTime", "消息落地时间");
		header7014.put("SecurityID", "组合合约ID");
		header7014.put("ContractName", "组合合约名称");
		header7014.put("FirstCommodId", "第一次合约ID");
		header7014.put("SecondCommodId", "第二次合约ID");
		header7014.put("xe", "涨停价");
		header7014.put("xf", "跌停价");
		header7014.put("ContractType", "组合合约类型");
		headers.put(CONTRACT_TYPE_UA7014, header7014);
		
		//UA7013
		Map<String,String> header7013 = new LinkedHashMap<String,String>();
		header7013.put("mtype", "消息类型");
		header7013.put("OrigTime", "消息落地时间");
		header7013.put("SecurityID", "组合合约ID");
		header7013.put("ContractName", "合约名称");
		header7013.put("ClassId", "对应品种ID");
		header7013.put("FirstTrdDate", "开始交易日");
		header7013.put("LastTrdDate", "最后交易日");
		header7013.put("CtrtSize", "合约大小");
		header7013.put("Tick", "最小变动价位");
		header7013.put("xe", "涨停价");
		header7013.put("xf", "跌停价");
		header7013.put("LastHolding", "昨持仓-双边");
		header7013.put("last_close", "昨收盘");
		header7013.put("last_clear", "昨结算");		
		header7013.put("ContractType", "合约类型");
		headers.put(CONTRACT_TYPE_UA7013, header7013);
	}
	
	/**
	 * Takes no action: packages passed this way are neither decoded nor counted.
	 */
	public void parse(ByteBuffer buf){
		
	}
	
	/**
	 * The type argument has no effect; every caller receives the same static vector.
	 */
	public Vector<ConcurrentHashMap<String,Object>> getCache(String mtype)
	{
		return cacheMap;
	}


	public JSONObject getConfig() {
		return appconfig;
	}

	public int getThreadSize() {
		return threadSize;
	}


	/**
	 * init overwrites this from the config, so a value set before init is lost.
	 */
	public void setThreadSize(int threadSize) {
		this.threadSize = threadSize;
	}
}
