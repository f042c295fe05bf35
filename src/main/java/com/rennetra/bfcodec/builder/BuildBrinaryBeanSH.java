/*
 * Turns decoded market-data messages into entity objects: SnapShotEntity for snapshots, order
 * books and indices, and SnapTickEntity for trades, orders and other per-event records. Each
 * public builder takes one of two inputs plus a map of header tag values. One is an openFAST
 * GroupValue, read by template field name, with optional fields guarded by getValue null checks.
 * The other is a raw byte array, copied into one shared ByteBuffer and read as fixed-width
 * big-endian fields in strict order. Fields without a dedicated setter go into ConcurrentHashMap
 * extension maps attached to the entity.
 */
package com.rennetra.bfcodec.builder;

import com.rennetra.bfcodec.entity.MDEntry;
import com.rennetra.bfcodec.entity.Order;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.SnapTickEntity;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.openfast.GroupValue;
import org.openfast.SequenceValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The instance holds mutable state: the shared buffer and the scratch arrays. Every binary builder
 * clears, refills and reads that buffer, so one instance can decode only one binary message at a
 * time. Callers on several threads need an instance each or outside locking. The FAST builders
 * touch only local state.
 */
public class BuildBrinaryBeanSH {
	
	/**
	 * Used only in the TradeVolume error path of the FAST M102 builder.
	 */
	private final Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * 1,048,576 bytes. A binary body longer than this makes ByteBuffer.put throw
	 * BufferOverflowException before any field is read.
	 */
	private final int bufSize = 1024*1024;
	/**
	 * Reused by every binary builder through the clear, put, flip sequence. Reads move its
	 * position forward, so the order of get calls in each builder is the wire layout itself. The
	 * byte order is never changed, so multi-byte fields are read big-endian.
	 */
	private ByteBuffer bufData = ByteBuffer.allocate(bufSize);
	/**
	 * Scratch target for one-byte flags. Each binary tick builder clones it after the read because
	 * the next message overwrites it.
	 */
	private byte[] bytes1 = new byte[1];
	/**
	 * Receives the two-byte entry type code in the binary M102 entry loops.
	 */
	private byte[] bytes2 = new byte[2];
	private byte[] bytes3 = new byte[3];
	/**
	 * Receives the four-byte message type at the start of the binary M101 and M102 bodies.
	 */
	private byte[] bytes4 = new byte[4];
	/**
	 * Receives five-byte text fields: MDStreamID in M102 and the order flag in binary 5801.
	 */
	private byte[] bytes5 = new byte[5];
	/**
	 * The most used scratch array, for eight-byte security IDs, names and status codes. Each get
	 * overwrites all eight bytes, so the String must be built from it before the next eight-byte
	 * read.
	 */
	private byte[] bytes8 = new byte[8];
	private byte[] bytes12 = new byte[12];
	private byte[] bytes16 = new byte[16];
	private byte[] bytes30 = new byte[30];
	private byte[] bytes128 = new byte[128];
	
	/***
	 * 
	 * 通过FAST快照数据，组装为消息对象
	 *  
	 * @param decodeMsg
	 * @param fixtag
	 * @param tag
	 *  
	 * @return
	 * 
	 */
	public SnapShotEntity buildFastM102MsgToSnapEntity(GroupValue decodeMsg , LinkedHashMap<Integer, String> fixtag ,  LinkedHashMap<Integer, String> tag ){
		int scale = 5; 
		SnapShotEntity  s = new SnapShotEntity();
		
		// ConcurrentHashMap rejects null keys and values with NullPointerException. Every put into
		// these maps therefore needs a non-null value, which is why several optional strings below
		// are replaced with an empty string first.
		Map<String , String> extendFieldStr = new ConcurrentHashMap<>();
		Map<String , Long> extendFieldLong = new ConcurrentHashMap<>();
		Map<String , Double> extendFieldDbl = new ConcurrentHashMap<>();
		
		 BigDecimal bd = null;
		
		 // tag holds header values and fixtag holds the fixed FIX-style fields, both keyed by
		 // integer tag number and supplied by the caller. Values missing from either map come back
		 // as null.
		 s.setOrigTime(tag.get(52));
		 s.setMtype(tag.get(35));				// 消息类型
		 s.setSeqNo(fixtag.get(1181));
 
		 // These fixtag values go into the map with no null guard. Tags 1180, 265, 1181, 75, 779,
		 // 5468, 167 and 339 must each be present, or the put throws NullPointerException.
		 extendFieldStr.put("ApplID", fixtag.get(1180));					//主题(行情品种)
		 extendFieldStr.put("MDUpdateType", fixtag.get(265));
		 extendFieldStr.put("SeqNo", fixtag.get(1181));
		 
		 String TradeDate = fixtag.get(75);
		 extendFieldStr.put("TradeDate", TradeDate);
		 String LastUpdateTime = fixtag.get(779);
		 extendFieldStr.put("LastUpdateTime", LastUpdateTime);
		 extendFieldStr.put("MDCount", fixtag.get(5468));
		 
		 extendFieldStr.put("SecurityType", fixtag.get(167));
		 extendFieldStr.put("TradSesMode", fixtag.get(339));
		 // MDStreamID is read with no presence check, so the decoded message has to carry it for
		 // the same map reason.
		 extendFieldStr.put("MDStreamID", decodeMsg.getString("MDStreamID"));
		 
		 s.setSecurityID(decodeMsg.getString("SecurityID"));				//证券代码
		 try {
			// This local array shadows the eight-byte scratch field, so the field is not touched
			// by the FAST path.
			byte[] bytes8 = decodeMsg.getBytes("Symbol");
			// The name is decoded as GBK and trimmed of padding. No Symbol key is written when the
			// field is absent.
			if (bytes8!= null )
				extendFieldStr.put("Symbol", new String(bytes8,"gbk").trim());				//证券名称
		 } catch (UnsupportedEncodingException e) {
			// UnsupportedEncodingException arises only when the JVM has no GBK charset. The Symbol
			// key is then left out and the build goes on.
			e.printStackTrace();
		 }
		
		 // getValue returns null for a field the message did not carry. Each typed getter below
		 // runs only after that check.
		 if (decodeMsg.getValue("PrevClosePx")!=null)
			s.setPreClosePx(decodeMsg.getString("PrevClosePx"));					//昨收
		 // The volume is taken from the value's text form, parsed as a BigDecimal and stored as a
		 // long. If the conversion throws UnsupportedOperationException, the raw value is logged.
		 if ( decodeMsg.getValue("TradeVolume")!=null ){
			 try{
				 bd = new BigDecimal( String.valueOf( decodeMsg.getValue("TradeVolume") ));			//总成交量
			 }catch ( UnsupportedOperationException e){
				 log.error( decodeMsg.getValue("TradeVolume").toString() );
			 } 
			 bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
			 s.setTotalVolumeTrade(bd.longValue());
		 }
		
		 // NumTrades is kept both on the entity and as a long in the extension map.
		 if (decodeMsg.getValue("NumTrades")!=null){
			 s.setNumTrades(decodeMsg.getLong("NumTrades"));
			 extendFieldLong.put("NumTrades", decodeMsg.getLong("NumTrades"));
		 }
		 
		 if (decodeMsg.getValue("TotalValueTraded")!=null){
			 s.setTotalValueTrade(decodeMsg.getString("TotalValueTraded"));
		 }
		 
		 // An absent trading phase code is stored as an empty string so the key always exists and
		 // the map never receives null.
		 extendFieldStr.put("TradingPhaseCode", decodeMsg.getString("TradingPhaseCode")==null ? "" : decodeMsg.getString("TradingPhaseCode"));
		 
		 Vector<String> buys = new Vector<String>();
		 Vector<String> sells = new Vector<String>();
		 // Collects one MDEntry per MDFullGrp element in message order. Classification into book
		 // sides and prices happens afterwards in setSHL1FastValue.
		 Vector<MDEntry> l = new Vector<MDEntry>();
		 if (decodeMsg.getValue("MDFullGrp")!=null){		//行情分组
			SequenceValue sv = decodeMsg.getSequence("MDFullGrp");
			if (sv!=null){
				GroupValue[] gv = sv.getValues();
				// An empty group gives zero entries. The helper then sets empty buy and sell
				// lists.
				int NoMDEntriesCounts = gv.length;
				for (int i = 0; i < NoMDEntriesCounts; i++) {
					MDEntry nsh = new MDEntry();
					nsh.setMDEntryType(gv[i].getString("MDEntryType"));			//报价类型
					
					if (gv[i].getValue("MDEntryPx")!=null)
						nsh.setMDEntryPx(gv[i].getString("MDEntryPx"));			//报价
					if (gv[i].getValue("MDEntrySize")!=null)
						nsh.setMDEntrySize(gv[i].getLong("MDEntrySize"));		//数量
					
					// The entry time is parsed into the price-level-operator slot only when
					// present and free of spaces. setSHL1FastValue later reports it as the deal or
					// dynamic time. Text with any other non-digit, such as a colon, makes
					// Long.parseLong throw NumberFormatException.
					if (gv[i].getString("MDEntryTime")!=null && !gv[i].getString("MDEntryTime").contains(" "))
						nsh.setPriceLevelOperator(Long.parseLong(gv[i].getString("MDEntryTime")));	
					// The position number is read as a byte. setSHL1FastValue adds one to it when
					// building level keys, so position 0 becomes level 1.
					if ( gv[i].getValue("MDEntryPositionNo") !=null)
						nsh.setMDPriceLevel(gv[i].getByte("MDEntryPositionNo"));

					l.add(nsh);
				}
			}
		 }
		 			
		 // The helper fills the same three map objects that are attached just below, so its keys
		 // end up on the entity.
		 setSHL1FastValue(s, l, extendFieldStr, extendFieldLong, extendFieldDbl);
		
		 s.setExtendFieldStr(extendFieldStr);
		 s.setExtendFieldLong(extendFieldLong);
		 s.setExtendFieldDbl(extendFieldDbl);

		 // The checksum comes from header tag 10.
		 s.setChksum(tag.get(10));
		
		return s;
	}
	
	/**
	 * Walks the MDEntry list once and routes each entry by its type code. Codes 0 and 1 become bid
	 * and offer levels, plus flat per-level string keys. Trade, dynamic and reference prices go
	 * into the maps under keys that include the code. Open, close, high and low go to entity
	 * setters. Later entries overwrite earlier ones for the same key or setter, and unknown codes
	 * are dropped.
	 */
	private void setSHL1FastValue(SnapShotEntity snap , Vector<MDEntry> MDEntries,
			Map<String , String> mStr, Map<String , Long> mLong, Map<String , Double> mDbl){
		
		MDEntry e = null;
		
		final String defaultValue = "　";
		
		Vector<MDEntry> buys = new Vector<MDEntry>();
		Vector<MDEntry> sells = new Vector<MDEntry>();
		
		for ( int i = 0; i < MDEntries.size() ; i++ ){
			e = MDEntries.get(i);
			
			
			// Switching on a String throws NullPointerException for a null type, so every entry
			// needs a type code.
			switch ( e.getMDEntryType() ){
				case "0":
					buys.add(e);
					// Keys take the entry's price level plus one, so position 0 gives
					// buyMDEntryPx1 and buyMDEntrySize1. Concatenating with an empty string means
					// a missing price is stored as the text null rather than rejected by the map.
					mStr.put("buyMDEntryPx"+(e.getMDPriceLevel()+1L), (e.getMDEntryPx() + ""));
					mStr.put("buyMDEntrySize"+(e.getMDPriceLevel()+1L), (e.getMDEntrySize() + ""));
					break;
				case "1":
					sells.add(e);
					mStr.put("sellMDEntryPx"+(e.getMDPriceLevel()+1L), (e.getMDEntryPx() + ""));
					mStr.put("sellMDEntrySize"+(e.getMDPriceLevel()+1L), (e.getMDEntrySize() + ""));
					break;
				case "2" :		//最新价格
					// The type code is appended to each key, giving dealPrice2, dealSize2 and
					// dealTime2. dealTime holds the value parsed from MDEntryTime. The price goes
					// in without concatenation, so a trade entry needs a price or the map throws.
					mStr.put("dealPrice"+e.getMDEntryType(), e.getMDEntryPx());
					mLong.put("dealSize"+e.getMDEntryType(), e.getMDEntrySize());
					mLong.put("dealTime"+e.getMDEntryType(), e.getPriceLevelOperator());
					snap.setLastPx(e.getMDEntryPx());
					break;
				// Keys become dynPricex, dynSizex and dynTimex, following the same pattern as the
				// trade entry.
				case "x" :		//动态参考价格
					mStr.put("dynPrice"+e.getMDEntryType(), e.getMDEntryPx());
					mLong.put("dynSize"+e.getMDEntryType(), e.getMDEntrySize());
					mLong.put("dynTime"+e.getMDEntryType(), e.getPriceLevelOperator());
					break;
				// Code 3 writes price3 and time3 and also sets the last price. If codes 2 and 3
				// both occur, whichever comes later in the list sets LastPx.
				case "3" :
					mStr.put("price"+e.getMDEntryType(), e.getMDEntryPx());
					snap.setLastPx(e.getMDEntryPx());
					mLong.put("time"+e.getMDEntryType(), e.getPriceLevelOperator());
					break;
				case "4" :		//开盘价
					snap.setOpenPx(e.getMDEntryPx());
					break;
				case "5" :		//收盘价
					snap.setClosePx(e.getMDEntryPx());
					break;
				case "7" :		//最高价
					snap.setHighPx(e.getMDEntryPx());
					break;
				case "8" :		//最低
					snap.setLowPx(e.getMDEntryPx());
					break;
				// Both reference prices are stored under their own code, as keys v and w.
				case "v" :		//收盘参考价
				case "w" :		//收盘参考价
					mStr.put(e.getMDEntryType(), e.getMDEntryPx());
					break;
				// Any other code is ignored and adds nothing to the entity.
				default :
					
					break;
			}
	
		}
		
		// The side lists keep entries in message order, not sorted by level.
		snap.setBuys(buys);
		snap.setSells(sells);
		
	}
	
	
	/***
	 * 
	 * 通过二进制单品种数据，组装为消息对象
	 *  
	 * @param b
	 * @param tag
	 *  
	 * @return
	 * 
	 */
	public SnapShotEntity buildBinaryM102MsgToSnapEntity(byte[] b , LinkedHashMap<Integer, String> tag ){
		// Decodes a binary single-instrument snapshot. The body is a 97-byte header followed by
		// NoMDEntries entries whose width depends on MDStreamID.
		SnapShotEntity  s = new SnapShotEntity();

		Map<String , String> extendFieldStr = new ConcurrentHashMap<>();
		Map<String , Long> extendFieldLong = new ConcurrentHashMap<>();
		Map<String , Double> extendFieldDbl = new ConcurrentHashMap<>();
		
		try {
			// clear resets position and limit. put copies the body. flip sets the limit to
			// b.length, so a read past the body throws BufferUnderflowException instead of picking
			// up bytes left from an earlier message.
			bufData.clear();
			bufData.put(b);
			bufData.flip();
			
			// Header order: type 4, orig time 8, seq 8, body length 4, security type 1, session
			// mode 1, trade date 4, update time 4, stream 5, security 8, symbol 8, four longs of
			// 8, phase 8, count 2. The total is 97 bytes.
			bufData.get(bytes4);
			String mdtype = new String(bytes4,"gbk").trim();
			s.setMtype(mdtype);		// 消息类型
			s.setOrigTime(bufData.getLong()+"");
			s.setSeqNo(bufData.getLong()+"");
			
			// Adding 0L widens the int to a long for the Long map.
			extendFieldLong.put("BodyLength", bufData.getInt()+0L);
			// The byte is read as unsigned, so 0xFF gives 255 rather than -1.
			extendFieldLong.put("SecurityType", Byte.toUnsignedLong( bufData.get() ));
			extendFieldLong.put("TradSesMode", Byte.toUnsignedLong( bufData.get() )); 
			
			// Dates and times stay as the decimal text of the raw int, with no formatting.
			int TradeDate = bufData.getInt();
			extendFieldStr.put("TradeDate", TradeDate + "");
			int LastUpdateTime = bufData.getInt();
			extendFieldStr.put("LastUpdateTime", LastUpdateTime + "");
			
			// The stream ID picks the entry layout below, so it has to be read before the entries.
			bufData.get(bytes5);
			String MDStreamID = new String(bytes5,"gbk").trim();
			extendFieldStr.put("MDStreamID", MDStreamID);
		
			bufData.get(bytes8);
			s.setSecurityID(new String(bytes8,"gbk").trim());
			
			// The same scratch array takes the symbol right after the security ID. The ID String
			// was already built, so nothing is lost.
			bufData.get(bytes8);
			extendFieldStr.put("Symbol", new String(bytes8,"gbk").trim());	//证券名称
		 
			// Prices and totals are stored as the raw long values, with no decimal scaling
			// applied.
			s.setPreClosePx(bufData.getLong()+"");						//昨收
			s.setTotalVolumeTrade(bufData.getLong());					//总成交量
			
			s.setNumTrades(bufData.getLong());
			extendFieldLong.put("NumTrades", s.getNumTrades());
			
			s.setTotalValueTrade( bufData.getLong() +"");				//成交额
			
			bufData.get(bytes8);
			extendFieldStr.put("TradingPhaseCode", new String(bytes8,"gbk").trim());
			
			// getShort is signed 16-bit. A count above 32767 reads as negative, and both loops
			// then skip because they require a positive count.
			int NoMDEntries = bufData.getShort() ;//行情分组个数
			extendFieldLong.put("NoMDEntries", NoMDEntries+0L);
			
			MDEntry n = null;
			Vector<MDEntry> l = new Vector<MDEntry>();
			
			// MD001 entries are 10 bytes each: a 2-byte type and an 8-byte price, with no size or
			// level. Five entries take 50 bytes, ending the read at byte 147.
			if (  MDStreamID.equals("MD001") && NoMDEntries > 0) {
				for ( int j = 0; j < NoMDEntries; j++) {
					n = new MDEntry();
					
					bufData.get(bytes2);
					n.setMDEntryType(new String(bytes2,"gbk").trim());		//报价类型
						
					n.setMDEntryPx( bufData.getLong()+"" );						//报价
						
					l.add(n);
				}
			}
			
			// Every other stream uses 19-byte entries: a 2-byte type, an 8-byte price, an 8-byte
			// size and a 1-byte level. Five entries take 95 bytes, ending at byte 192.
			if ( ! MDStreamID.equals("MD001") && NoMDEntries > 0) {
				l.clear();
				for ( int j = 0; j < NoMDEntries; j++) {
					n = new MDEntry();
					
					bufData.get(bytes2);
					n.setMDEntryType(new String(bytes2,"gbk").trim());				//报价类型
						
					n.setMDEntryPx( bufData.getLong()+"" );							//报价
					n.setMDEntrySize( bufData.getLong() );							//数量
					
					// The level is read unsigned, from 0 to 255.
					n.setMDPriceLevel( Byte.toUnsignedInt (bufData.get()) );		//买卖档位
						
					l.add(n);
				}
			}
			
			// The type is replaced by the type plus the stream, so stream MD001 gives the read
			// type followed by _MD001. Consumers can then tell streams apart.
			s.setMtype( mdtype+"_"+MDStreamID );
			setSHL1BinValue(s, l, extendFieldStr, extendFieldLong, extendFieldDbl);
			
			s.setExtendFieldStr(extendFieldStr);
			s.setExtendFieldLong(extendFieldLong);
			s.setExtendFieldDbl(extendFieldDbl);

			s.setChksum(tag.get(10));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Binary counterpart of setSHL1FastValue. Bid and offer entries go to the side lists
	 * unchanged, scalar prices go to entity setters, and the remaining codes are keyed in the maps
	 * by the code itself. Later entries of the same code overwrite earlier ones.
	 */
	private void setSHL1BinValue(SnapShotEntity snap , Vector<MDEntry> MDEntries, 
			Map<String , String> mStr, Map<String , Long> mLong, Map<String , Double> mDbl){
		MDEntry e = null;
		
		Vector<MDEntry> buys = new Vector<MDEntry>();
		Vector<MDEntry> sells = new Vector<MDEntry>();
		
		for ( int i = 0; i < MDEntries.size() ; i++ ){
			e = MDEntries.get(i);
			
			// Type codes come from a trimmed two-byte field, so they can be one character such as
			// 0 or two such as z1.
			switch ( e.getMDEntryType() ){
				case "0":
					buys.add(e);
					break;
				case "1":
					sells.add(e);
					break;
				// Codes 2 and 3 both set the last price, so the later of the two in the list wins.
				case "2" :		//最新价格
				case "3" :
					snap.setLastPx(e.getMDEntryPx());
					break;
				case "4" :		//开盘价
					snap.setOpenPx(e.getMDEntryPx());
					break;
				case "5" :		//收盘价
					snap.setClosePx(e.getMDEntryPx());
					// The close price is also copied into the string map under ClosePx.
					mStr.put("ClosePx", e.getMDEntryPx());
					break;
				case "7" :		//最高价
					snap.setHighPx(e.getMDEntryPx());
					break;
				case "8" :		//最低价
					snap.setLowPx(e.getMDEntryPx());
				// These codes keep their price as a string keyed by the code, for example z1 to
				// its price.
				case "6" :		//结算价
				case "v" :		//收盘参考价
				case "w" :		//收盘参考价
				case "z1" :		//当日到期IOPV
					mStr.put(e.getMDEntryType(), e.getMDEntryPx());
					break;
				case "x" :		//动态参考价格
					// Price and size in one column, "price size" as a book level shows them.
					mStr.put(e.getMDEntryType(), e.getMDEntryPx()+" "+e.getMDEntrySize());
					break;
				// For z2 only the size is kept, as a long keyed z2. The price is not stored.
				case "z2" :		//ETFNAV
					mLong.put(e.getMDEntryType(), e.getMDEntrySize());
					break;
				default :
					
					break;
			}
	
		}
		
		snap.setBuys(buys);
		snap.setSells(sells);
	}
	
	
	/***
	 * 
	 * 通过二进制市场行情数据，组装为消息对象
	 *  
	 * @param b
	 * @param tag
	 *  
	 * @return
	 * 
	 */
	public SnapShotEntity buildBinaryM101MsgToSnapEntity(byte[] b , LinkedHashMap<Integer, String> tag ){
		// Decodes a binary market summary. The body is 38 bytes: type 4, two longs, body length 4,
		// two unsigned bytes, session ID 8 and the symbol total 4. Any bytes after these are not
		// read.
		SnapShotEntity  s = new SnapShotEntity();

		Map<String , String> extendFieldStr = new ConcurrentHashMap<>();
		Map<String , Long> extendFieldLong = new ConcurrentHashMap<>();
		Map<String , Double> extendFieldDbl = new ConcurrentHashMap<>();
		
 		try {
			// Same buffer reset as the other binary builders, so this call overwrites whatever an
			// earlier call left in the shared buffer.
			bufData.clear();
			bufData.put(b);
			bufData.flip();
			
			bufData.get(bytes4);
			s.setMtype(new String(bytes4,"gbk").trim());		// 消息类型
			s.setOrigTime(bufData.getLong()+"");
			s.setSeqNo(bufData.getLong()+"");
			
			extendFieldLong.put("BodyLength", bufData.getInt()+0L);
			extendFieldLong.put("SecurityType", Byte.toUnsignedLong( bufData.get() ));
			extendFieldLong.put("TradSesMode", Byte.toUnsignedLong( bufData.get() )); 
			
			bufData.get(bytes8);
			extendFieldStr.put("TradingSessionID", new String(bytes8,"gbk").trim());	//交易对象标识
		 
			// The symbol total is stored on the entity and widened into the Long map.
			s.setTotNoRelatedSym(bufData.getInt());							//证券总个数
			extendFieldLong.put("TotNoRelatedSym", s.getTotNoRelatedSym()+0L);
			
			s.setExtendFieldStr(extendFieldStr);
			s.setExtendFieldLong(extendFieldLong);
			s.setExtendFieldDbl(extendFieldDbl);

			s.setChksum(tag.get(10));
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	
	/***
	 * 
	 * 通过FAST市场行情数据，组装为消息对象
	 *  
	 * @param decodeMsg
	 * @param tag
	 *  
	 * @return
	 * 
	 */
	public SnapShotEntity buildBinaryM101MsgToSnapEntity(GroupValue decodeMsg , LinkedHashMap<Integer, String> tag ){
		// Overloads the byte-array version by parameter type, so passing a GroupValue selects this
		// one. It returns an entity carrying only three empty extension maps, and neither
		// decodeMsg nor tag is read.
		SnapShotEntity  s = new SnapShotEntity();
				
		Map<String , String> extendFieldStr = new ConcurrentHashMap<>();
		Map<String , Long> extendFieldLong = new ConcurrentHashMap<>();
		Map<String , Double> extendFieldDbl = new ConcurrentHashMap<>();
		
		s.setExtendFieldStr(extendFieldStr);
		s.setExtendFieldLong(extendFieldLong);
		s.setExtendFieldDbl(extendFieldDbl);
		
		 return s;
	}
	
	/***
	 * 
	 * 通过FAST获取快照消息解析,组装为消息对象
	 *  
	 * @param decodeMsg
	 * @param tag
	 *  
	 * @return
	 * 
	 */
	public SnapShotEntity build3202MsgToSnapEntity(GroupValue decodeMsg , LinkedHashMap<Integer, String> tag ){
		 // Builds a stock snapshot from a FAST message. Scalar fields go to entity setters or the
		 // maps, and each book side is handled twice: first as flat string keys for the top ten
		 // levels, then as full MDEntry lists with their order queues.
		 SnapShotEntity  s = new SnapShotEntity();
		 
		 Map<String , String> extendFieldStr = new ConcurrentHashMap<>();
		 Map<String , Long> extendFieldLong = new ConcurrentHashMap<>();
		 Map<String , Double> extendFieldDbl = new ConcurrentHashMap<>();
		
		 // MessageType, DataTimeStamp, SecurityID and ImageStatus are read without a presence
		 // check, so the template has to supply them on every message.
		 s.setMtype(decodeMsg.getString("MessageType"));				//消息类型
	 
		 s.setChksum(tag.get(10));	//校验码
 
		 // The market identifier comes from header tag 10142.
		 s.setCategory(tag.get(10142));						//市场标识
		 int DataTimeStamp = decodeMsg.getInt("DataTimeStamp");
		 extendFieldStr.put("DataTimeStamp", DataTimeStamp+"");//数据时间戳
		 
		 s.setOrigTime(tag.get(52));

		 if(decodeMsg.getValue("DataStatus")!=null)
			 extendFieldStr.put("DataStatus", decodeMsg.getString("DataStatus"));		//数据状态
		
		 s.setSecurityID(decodeMsg.getString("SecurityID"));	//证券代码
	 
		 extendFieldLong.put("ImageStatus", decodeMsg.getInt("ImageStatus")+0L);				//内容状态
		 
		 // Prices are read as ints and stored as the text of the raw integer, with no decimal
		 // scaling.
		 if (decodeMsg.getValue("PreClosePx")!=null)
			 s.setPreClosePx(decodeMsg.getInt("PreClosePx")+"");			//昨收盘(元)
		
		 if(decodeMsg.getValue("OpenPx")!=null)
			 s.setOpenPx(decodeMsg.getInt("OpenPx")+"");			//今开盘(元)
		 
		 if(decodeMsg.getValue("HighPx")!=null)
			 s.setHighPx(decodeMsg.getInt("HighPx")+"");			//最高价(元)
		
		 if(decodeMsg.getValue("LowPx")!=null)
			 s.setLowPx(decodeMsg.getInt("LowPx")+"");				//最低价(元)
		
		 if (decodeMsg.getValue("LastPx")!=null)
			 s.setLastPx(decodeMsg.getInt("LastPx")+""); 		//最新价(元)
		 
		 // ClosePx is kept twice: as text on the entity and as a long in the map.
		 if (decodeMsg.getValue("ClosePx")!=null){		//收盘价(元)
			 s.setClosePx(decodeMsg.getInt("ClosePx")+"");
			 extendFieldLong.put("ClosePx", decodeMsg.getInt("ClosePx")+0L); 
		 }
		 
		 // Absent status and phase codes become empty strings, so both keys always exist and the
		 // map never receives null.
		 extendFieldStr.put("InstrumentStatus", decodeMsg.getString("InstrumentStatus")==null ? "" : decodeMsg.getString("InstrumentStatus"));			//证券状态
		 extendFieldStr.put("TradingPhaseCode", decodeMsg.getString("TradingPhaseCode")==null ? "" : decodeMsg.getString("TradingPhaseCode"));			//交易阶段代码
		 
		 
		 if (decodeMsg.getValue("NumTrades")!=null){
			 s.setNumTrades(decodeMsg.getInt("NumTrades"));	//笔数
			 extendFieldLong.put("NumTrades", decodeMsg.getInt("NumTrades")+0L);	//笔数	
		 }
		 
		 if (decodeMsg.getValue("TotalVolumeTrade")!=null)
			 s.setTotalVolumeTrade(decodeMsg.getLong("TotalVolumeTrade"));	//总成交量
		 
		 if (decodeMsg.getValue("TotalValueTrade")!=null)
			 s.setTotalValueTrade(decodeMsg.getLong("TotalValueTrade")+"");	//总成交额(元)
		 
		 // Quantity and money fields are read as longs. Count and price fields are read as ints
		 // and widened with 0L, so every numeric extra lands in the Long map.
		 if (decodeMsg.getValue("TotalBidQty")!=null)
			 extendFieldLong.put("TotalBidQty", decodeMsg.getLong("TotalBidQty"));//委托买入总量
		 
		 if (decodeMsg.getValue("WeightedAvgBidPx")!=null)
			 extendFieldLong .put("WeightedAvgBidPx", decodeMsg.getInt("WeightedAvgBidPx")+0L);	//加权平均委买价格(元)
		 
		 if (decodeMsg.getValue("AltWeightedAvgBidPx")!=null)
			 extendFieldLong.put("AltWeightedAvgBidPx", decodeMsg.getInt("AltWeightedAvgBidPx")+0L);//债券加权平均委买价格(元)
		 
		 if (decodeMsg.getValue("TotalOfferQty")!=null)
			 extendFieldLong.put("TotalOfferQty", decodeMsg.getLong("TotalOfferQty"));//委托卖出总量
		 
		 if (decodeMsg.getValue("WeightedAvgOfferPx")!=null)
			 extendFieldLong.put("WeightedAvgOfferPx", decodeMsg.getInt("WeightedAvgOfferPx")+0L);//加权平均委卖价格(元)
		 
		 if (decodeMsg.getValue("AltWeightedAvgOfferPx")!=null)
			 extendFieldLong.put("AltWeightedAvgOfferPx", decodeMsg.getInt("AltWeightedAvgOfferPx")+0L);//债券加权平均委卖价格(元)
		 
		 // IOPV is kept as text in the string map rather than as a number.
		 if (decodeMsg.getValue("IOPV")!=null)
			 extendFieldStr.put("IOPV", decodeMsg.getString("IOPV"));
		 
		 
		 if (decodeMsg.getValue("ETFBuyNumber")!=null)
			 extendFieldLong.put("ETFBuyNumber", decodeMsg.getInt("ETFBuyNumber")+0L);//ETF申购笔数
		 
		 if (decodeMsg.getValue("ETFBuyAmount")!=null)
			 extendFieldLong.put("ETFBuyAmount", decodeMsg.getLong("ETFBuyAmount"));//ETF申购数量
		 
		 if (decodeMsg.getValue("ETFBuyMoney")!=null)
			 extendFieldLong.put("ETFBuyMoney", decodeMsg.getLong("ETFBuyMoney"));//ETF申购金额(元)
		 
		 if (decodeMsg.getValue("ETFSellNumber")!=null)
			 extendFieldLong.put("ETFSellNumber", decodeMsg.getInt("ETFSellNumber")+0L);//ETF赎回笔数 
		 
		 if (decodeMsg.getValue("ETFSellAmount")!=null)
			 extendFieldLong.put("ETFSellAmount", decodeMsg.getLong("ETFSellAmount"));//ETF赎回数量
		 
		 if (decodeMsg.getValue("ETFSellMoney")!=null)
			 extendFieldLong.put("ETFSellMoney", decodeMsg.getLong("ETFSellMoney"));//ETF赎回金额(元)
		 
		 if (decodeMsg.getValue("YieldToMaturity")!=null)
			 extendFieldLong .put("YieldToMaturity", decodeMsg.getInt("YieldToMaturity")+0L);//到期收益率
		 
		 if (decodeMsg.getValue("TotalWarrantExecQty")!=null)
			 extendFieldLong.put("TotalWarrantExecQty", decodeMsg.getLong("TotalWarrantExecQty"));//权证总行权量
		 
		 if (decodeMsg.getValue("WarLowerPx")!=null)
			 extendFieldLong.put("WarLowerPx", decodeMsg.getLong("WarLowerPx"));
		 
		 if (decodeMsg.getValue("WarUpperPx")!=null)
			 extendFieldLong.put("WarUpperPx", decodeMsg.getLong("WarUpperPx"));
		 
		 if (decodeMsg.getValue("WithdrawBuyNumber")!=null)
			 extendFieldLong.put("WithdrawBuyNumber", decodeMsg.getInt("WithdrawBuyNumber")+0L);//买入撤单笔数
		 
		 if (decodeMsg.getValue("WithdrawBuyAmount")!=null)
			 extendFieldLong.put("WithdrawBuyAmount", decodeMsg.getLong("WithdrawBuyAmount"));//买入撤单数量
		 
		 if (decodeMsg.getValue("WithdrawBuyMoney")!=null)		
			 extendFieldLong.put("WithdrawBuyMoney", decodeMsg.getLong("WithdrawBuyMoney"));//买入撤单金额(元)
		 
		 if (decodeMsg.getValue("WithdrawSellNumber")!=null)
			 extendFieldLong.put("WithdrawSellNumber", decodeMsg.getInt("WithdrawSellNumber")+0L);
		
		 if (decodeMsg.getValue("WithdrawSellAmount")!=null)
			 extendFieldLong.put("WithdrawSellAmount", decodeMsg.getLong("WithdrawSellAmount"));
		
		 if (decodeMsg.getValue("WithdrawSellMoney")!=null)
			 extendFieldLong.put("WithdrawSellMoney", decodeMsg.getLong("WithdrawSellMoney"));
		
		 if (decodeMsg.getValue("TotalBidNumber")!=null)
			 extendFieldLong.put("TotalBidNumber", decodeMsg.getInt("TotalBidNumber")+0L);
		
		 if (decodeMsg.getValue("TotalOfferNumber")!=null)
			 extendFieldLong.put("TotalOfferNumber", decodeMsg.getInt("TotalOfferNumber")+0L);
		
		 if (decodeMsg.getValue("BidTradeMaxDuration")!=null)
			 extendFieldLong.put("BidTradeMaxDuration", decodeMsg.getInt("BidTradeMaxDuration")+0L);
		
		 if (decodeMsg.getValue("OfferTradeMaxDuration")!=null)
			 extendFieldLong.put("OfferTradeMaxDuration", decodeMsg.getInt("OfferTradeMaxDuration")+0L);
		
		 if (decodeMsg.getValue("NumBidOrders")!=null)
			 extendFieldLong.put("NumBidOrders", decodeMsg.getInt("NumBidOrders")+0L);
		
		 if (decodeMsg.getValue("NumOfferOrders")!=null)
			 extendFieldLong.put("NumOfferOrders", decodeMsg.getInt("NumOfferOrders")+0L);
		
		 MDEntry nbl = null;
		 Vector<MDEntry> lnbl = null;
		 Vector<MDEntry> lol = null;
		 Vector<String> vBuys = new Vector<String>();
		 Vector<String> vSells = new Vector<String>();
		 GroupValue[] gv = null;
		 GroupValue[] gno = null;
		 Order order = null;
		 Vector<Order> lo = null;
 
		 int i = 0,j = 0;
		 Vector<String> buyOrds = new Vector<String>();
		 Vector<String> sellOrds = new Vector<String>();
		 
		 // A missing BidLevels sequence skips the whole book block. No buys, sells or level keys
		 // are then set.
		 SequenceValue bl = decodeMsg.getSequence("BidLevels");//买盘委托队列
		 lnbl = new Vector<MDEntry>();
		 lol = new Vector<MDEntry>();  
		 if ( bl!=null ){ 
			gv = bl.getValues(); 
			lnbl.clear();
			// BuyNoBidLevel and, further down, NoBidLevel both hold the full number of bid levels,
			// which may be more than ten.
			extendFieldLong.put("BuyNoBidLevel", gv.length+0L);  
			// 前10档买盘, 不足的档位填空串
			for (i = 0; i < 10; i++) {
				// With three bid levels, keys 1 to 3 get values and keys 4 to 10 get empty
				// strings. All fifty bid keys therefore always exist once BidLevels is present.
				if(gv.length > i){
					// buyPrice is the level price, buyOrderQtyS the level's total quantity and
					// buyNumOrders its order count, all stored as text.
					extendFieldStr.put("buyPrice"+(i+1), gv[i].getInt("Price")+"");
				 
					extendFieldStr.put("buyOrderQtyS"+(i+1), gv[i].getLong("OrderQty")+"");
					extendFieldStr.put("buyNumOrders"+(i+1), gv[i].getInt("NumOrders")+"");
 					// For each level, buyNoOrders is the queue length and buyOrderQty the
 					// quantities joined by single spaces, so 100, 200 and 300 give "100 200 300".
 					// Orders without OrderQty are counted but left out of the text.
 					SequenceValue no = gv[i].getSequence("NoOrders");
					if (no!=null) { 
						gno = no.getValues();
						extendFieldStr.put("buyNoOrders"+(i+1), String.valueOf(gno.length));
						StringBuilder OrderQty = new StringBuilder();
						for (j = 0; j < gno.length; j++) {
							 if (gno[j].getValue("OrderQty")!=null){
								  if(j==gno.length-1)
				                    OrderQty.append(gno[j].getLong("OrderQty"));
				                  else
				                 	OrderQty.append(gno[j].getLong("OrderQty")).append(" ");
			                }
		                }
		                 extendFieldStr.put("buyOrderQty"+(i+1),OrderQty.toString());
		            }
		        }else {
					extendFieldStr.put("buyPrice"+(i+1), "");
				 
					extendFieldStr.put("buyOrderQtyS"+(i+1), "");
					extendFieldStr.put("buyNumOrders"+(i+1), "");
 					extendFieldStr.put("buyNoOrders"+(i+1), "");
 					extendFieldStr.put("buyOrderQty"+(i+1),"");
			    }  
		    }
			// The offer side is read inside the bid branch, so sell data appears only when
			// BidLevels is present.
			SequenceValue ol = decodeMsg.getSequence("OfferLevels");//卖盘委托队列
			if (ol!=null ){
				GroupValue[] olgv = ol.getValues(); 
				lol.clear();
				extendFieldLong.put("SellNoOfferLevel", olgv.length+0L); 
				// 前10档卖盘, 不足的档位填空串
				for (i = 0; i < 10; i++) { 
					// The offer keys follow the same ten-level scheme and the same empty-string
					// padding as the bid keys.
					if(olgv.length > i){
						extendFieldStr.put("sellPrice"+(i+1),olgv[i].getInt("Price")+"");
					
						extendFieldStr.put("sellOrderQtyS"+(i+1),olgv[i].getLong("OrderQty")+"");
						extendFieldStr.put("sellNumOrders"+(i+1),olgv[i].getInt("NumOrders")+"");
 						SequenceValue no = olgv[i].getSequence("NoOrders");
						if (no!=null) { 
							gno = no.getValues();
							extendFieldStr.put("sellNoOrders"+(i+1), gno.length+"");
							StringBuilder OrderQty = new StringBuilder();
							 for (j = 0; j < gno.length; j++) {
								 if (gno[j].getValue("OrderQty")!=null){
									 if(j == gno.length-1)
									    OrderQty.append(gno[j].getLong("OrderQty"));
			                          else
				                         OrderQty.append(gno[j].getLong("OrderQty")).append(" ");
								 }
							 }
			                 extendFieldStr.put("sellOrderQty"+(i+1),OrderQty.toString());
		                }
					  }else{
						extendFieldStr.put("sellPrice"+(i+1), "");
					 
						extendFieldStr.put("sellOrderQtyS"+(i+1), "");
						extendFieldStr.put("sellNumOrders"+(i+1), "");
 						extendFieldStr.put("sellNoOrders"+(i+1), "");
					    extendFieldStr.put("sellOrderQty"+(i+1),"");
					  }
				   }//end for
				}
			// A second pass over all bid levels, not only ten, builds the MDEntry list that
			// becomes the entity's buys.
			lnbl.clear();
			extendFieldLong.put("NoBidLevel", gv.length+0L); //委托队列个数
			 for ( i = 0; i < gv.length; i++) {
				nbl = new MDEntry();
					 
				// The field name PriceLeveOperator is used as the template spells it. Each
				// optional level field is set only when present.
				if (gv[i].getValue("PriceLeveOperator")!=null)
					nbl.setPriceLevelOperator(gv[i].getInt("PriceLeveOperator")+0L);
					 
				if (gv[i].getValue("Price")!=null)
					nbl.setMDEntryPx(gv[i].getInt("Price")+"");						//买价
					 
				if (gv[i].getValue("OrderQty")!=null)
					nbl.setMDEntrySize(gv[i].getLong("OrderQty"));					//数量
					 
				if (gv[i].getValue("NumOrders")!=null)
					nbl.setNumOfOrders(gv[i].getInt("NumOrders"));					//买盘队列数量
					 
				// Each queued order becomes an Order with its operator, entry ID and quantity when
				// present. It is added to the level's list even with no quantity, so the list
				// length matches NoOrdersCounts.
				SequenceValue no = gv[i].getSequence("NoOrders");//委托订单队列
				if (no!=null) { 
					gno = no.getValues();
					nbl.setNoOrdersCounts(gno.length);								 //委托订单队列个数
					lo = new Vector<Order>();
					for ( j = 0; j < gno.length; j++) {
						order = new Order();
						
						if (gno[j].getValue("OrderQueueOperator")!=null)
							order.setOrderQueueOperator(gno[j].getInt("OrderQueueOperator"));
						if (gno[j].getValue("OrderQueueOperatorEntryID")!=null)
							order.setOrderQueueOperatorEntryID(gno[j].getInt("OrderQueueOperatorEntryID"));
						if (gno[j].getValue("OrderQty")!=null){
							order.setOrderQty(gno[j].getLong("OrderQty"));//委托订单数量
							buyOrds.add(order.getOrderQty()+"");
						}
					
						lo.add(order);										          //委托订单Model
					}
					nbl.setNoOrders(lo);												//委托队列Model
				}
				
				lnbl.add(nbl);														 //买盘委托队列移交买盘Model
			}
			// The list is set even when the sequence was empty, giving an empty buy side rather
			// than none.
			s.setBuys(lnbl);														 //买盘
			
			 // ol's values are read again to build full MDEntry objects for every offer level, in
			 // the same shape as the bids.
			 if ( ol!=null ){
				GroupValue[] olgv = ol.getValues(); 
				lol.clear();
				extendFieldLong.put("NoOfferLevel", olgv.length+0L);// 委托队列个数
				for ( i = 0; i < olgv.length; i++) {
					nbl = new MDEntry();
						 
					if (olgv[i].getValue("PriceLeveOperator")!=null)
						nbl.setPriceLevelOperator(olgv[i].getInt("PriceLeveOperator")+0L);
						
					if (olgv[i].getValue("Price")!=null)
						nbl.setMDEntryPx(olgv[i].getInt("Price")+"");			//卖价
						
					if (olgv[i].getValue("OrderQty")!=null)
						nbl.setMDEntrySize(olgv[i].getLong("OrderQty"));		//数量
						
					if (olgv[i].getValue("NumOrders")!=null)
						nbl.setNumOfOrders(olgv[i].getInt("NumOrders"));		//卖盘队列数量
						
					 vSells.add(nbl.getMDEntryPx()+","
							 	+nbl.getMDEntrySize()+","
							 	+nbl.getNumOfOrders()+",");

					 SequenceValue no = olgv[i].getSequence("NoOrders");//委托订单队列
					 if (no!=null) { 
						gno = no.getValues();
						nbl.setNoOrdersCounts(gno.length);
						lo = new Vector<Order>();
						for (j = 0; j < gno.length; j++) {
						    order = new Order();
							if (gno[j].getValue("OrderQueueOperator")!=null)
								order.setOrderQueueOperator(gno[j].getInt("OrderQueueOperator"));
							if (gno[j].getValue("OrderQueueOperatorEntryID")!=null)
								order.setOrderQueueOperatorEntryID(gno[j].getInt("OrderQueueOperatorEntryID"));
							if (gno[j].getValue("OrderQty")!=null){
								order.setOrderQty(gno[j].getLong("OrderQty"));
								sellOrds.add(order.getOrderQty()+"");
							}
						    lo.add(order);
					    }
						nbl.setNoOrders(lo);
				    }  
					lol.add(nbl); 
				}
				s.setSells(lol);
			}
	    }		
	 
		// The maps were filled through the same references throughout, so attaching them at the
		// end carries every key set above.
		s.setExtendFieldStr(extendFieldStr);
		s.setExtendFieldLong(extendFieldLong);
		s.setExtendFieldDbl(extendFieldDbl);

		return s;
	}
	
	/***
	 * 
	 * 通过FAST固定收益行情数据消息解析,组装为消息对象
	 *  
	 * @param decodeMsg
	 * @param tag
	 *  
	 * @return
	 * 
	 */
	public SnapShotEntity build3802MsgToSnapEntity(GroupValue decodeMsg , LinkedHashMap<Integer, String> tag ){
		// Builds a fixed-income snapshot from a FAST message. It follows the 3202 builder without
		// the flattened top-ten keys and without the operator fields on levels and orders.
		SnapShotEntity s = new SnapShotEntity();
		 
		Map<String , String> extendFieldStr = new ConcurrentHashMap<>();
		Map<String , Long> extendFieldLong = new ConcurrentHashMap<>();
		Map<String , Double> extendFieldDbl = new ConcurrentHashMap<>();
		
		 s.setMtype(decodeMsg.getString("MessageType"));//消息类型
		 s.setChksum(tag.get(10));   //校验码
		 s.setCategory(tag.get(10142));	//市场标识
		 // Unlike the 3202 builder, this one sets a sequence number, taken from header tag 10072.
		 s.setSeqNo(tag.get(10072));//消息序列号
		 // DataTimeStamp and ImageStatus are read without presence checks, so the template must
		 // always carry them.
		 int DataTimeStamp = decodeMsg.getInt("DataTimeStamp");
		 String sdate = tag.get(52);
		 s.setOrigTime(sdate);//原始发送时间
		 extendFieldStr.put("DataTimeStamp",DataTimeStamp+""); //数据时间戳
		 if(decodeMsg.getValue("DataStatus")!=null)
			 extendFieldStr.put("DataStatus",decodeMsg.getString("DataStatus")); 			 //数据状态
		 s.setSecurityID(decodeMsg.getString("SecurityID"));			//证券代码
		 extendFieldLong.put("ImageStatus", (decodeMsg.getInt("ImageStatus")+0L) );			//内容状态
 
		 if (decodeMsg.getValue("PreClosePx")!=null)
			 s.setPreClosePx(decodeMsg.getInt("PreClosePx")+"");				//昨收盘(元)
 
		 if (decodeMsg.getValue("OpenPx")!=null )
			s.setOpenPx(decodeMsg.getInt("OpenPx")+"");						//今开盘
 
		 if (decodeMsg.getValue("HighPx")!=null)
			s.setHighPx(decodeMsg.getInt("HighPx")+"");						//最高价(元)
 
	     if(decodeMsg.getValue("LowPx")!=null)
	    	s.setLowPx(decodeMsg.getInt("LowPx")+"");						//最低价(元)
 
		 if(decodeMsg.getValue("LastPx")!=null)
			 s.setLastPx(decodeMsg.getInt("LastPx")+""); 					//最新价(元)
		
		 if(decodeMsg.getValue("ClosePx")!=null){		//收盘价(元)
			 s.setClosePx(decodeMsg.getInt("ClosePx")+"");
			 extendFieldLong.put("ClosePx", decodeMsg.getInt("ClosePx")+0L); 
		 }
		 // An absent status becomes an empty string so the map never receives null.
		 extendFieldStr.put("InstrumentStatus" ,decodeMsg.getString("InstrumentStatus")==null ? "" : decodeMsg.getString("InstrumentStatus"));
			 
		 if(decodeMsg.getValue("NumTrades")!=null){
			 s.setNumTrades(decodeMsg.getInt("NumTrades"));	//笔数
			 extendFieldLong.put("NumTrades", decodeMsg.getInt("NumTrades")+0L);	//笔数
		 }
		 if(decodeMsg.getValue("TotalVolumeTrade")!=null)  
			 s.setTotalVolumeTrade(decodeMsg.getLong("TotalVolumeTrade"));	//总成交量
		 if(decodeMsg.getValue("TotalValueTrade")!=null)
			 s.setTotalValueTrade(decodeMsg.getLong("TotalValueTrade")+"");	//总成交额
		 
		 if(decodeMsg.getValue("TotalBidQty")!=null)
			 extendFieldLong.put("TotalBidQty", decodeMsg.getLong("TotalBidQty"));   //委托买入总量
		 
		 if(decodeMsg.getValue("AltWeightedAvgBidPx")!=null)
			 extendFieldLong.put("AltWeightedAvgBidPx", decodeMsg.getInt("AltWeightedAvgBidPx")+0L);//债券加权平均委买价格
		 
		 if(decodeMsg.getValue("TotalOfferQty")!=null)
			 extendFieldLong.put("TotalOfferQty", decodeMsg.getLong("TotalOfferQty")); //委托卖出总量
		 
		 if(decodeMsg.getValue("AltWeightedAvgOfferPx")!=null)
			 extendFieldLong.put("AltWeightedAvgOfferPx", decodeMsg.getInt("AltWeightedAvgOfferPx")+0L);
		 
		 if(decodeMsg.getValue("WeightedAvgPx")!=null) 
			 extendFieldLong .put("WeightedAvgPx", decodeMsg.getInt("WeightedAvgPx")+0L);
		 
		 if(decodeMsg.getValue("WithdrawBuyNumber")!=null)
			 extendFieldLong .put("WithdrawBuyNumber", decodeMsg.getInt("WithdrawBuyNumber")+0L);
		 
		 if(decodeMsg.getValue("WithdrawBuyAmount")!=null)
			 extendFieldLong.put("WithdrawBuyAmount",decodeMsg.getLong("WithdrawBuyAmount"));
		 
		 if(decodeMsg.getValue("WithdrawBuyMoney")!=null)  
		     extendFieldLong.put("WithdrawBuyMoney", decodeMsg.getLong("WithdrawBuyMoney"));
		 
		 if(decodeMsg.getValue("WithdrawSellNumber")!=null)
		     extendFieldLong.put("WithdrawSellNumber", decodeMsg.getInt("WithdrawSellNumber")+0L);
		 
		 if(decodeMsg.getValue("WithdrawSellAmount")!=null)
		     extendFieldLong.put("WithdrawSellAmount", decodeMsg.getLong("WithdrawSellAmount"));
		 
		 if(decodeMsg.getValue("WithdrawSellMoney")!=null)
		     extendFieldLong.put("WithdrawSellMoney", decodeMsg.getLong("WithdrawSellMoney"));
		 
		 if(decodeMsg.getValue("TotalBidNumber")!=null)
			 extendFieldLong.put("TotalBidNumber", decodeMsg.getInt("TotalBidNumber")+0L);
		 
		 if(decodeMsg.getValue("TotalOfferNumber")!=null)
			 extendFieldLong.put("TotalOfferNumber", decodeMsg.getInt("TotalOfferNumber")+0L);
		 
		 if(decodeMsg.getValue("BidTradeMaxDuration")!=null)
			 extendFieldLong.put("BidTradeMaxDuration", decodeMsg.getInt("BidTradeMaxDuration")+0L);
		 
		 if(decodeMsg.getValue("OfferTradeMaxDuration")!=null)
			 extendFieldLong.put("OfferTradeMaxDuration", decodeMsg.getInt("OfferTradeMaxDuration")+0L);
		 
		 if(decodeMsg.getValue("NumBidOrders")!=null)
			 extendFieldLong.put("NumBidOrders", decodeMsg.getInt("NumBidOrders")+0L);
		 
		 if(decodeMsg.getValue("NumOfferOrders")!=null)
			 extendFieldLong.put("NumOfferOrders", decodeMsg.getInt("NumOfferOrders")+0L);
		 
		 MDEntry nbl = null;
		 Vector<MDEntry> lnbl = null;
		 Vector<MDEntry> lol = null;
		 Vector<String> vBuys = new Vector<String>();
		 Vector<String> vSells = new Vector<String>();
		 GroupValue[] gv = null;
		 GroupValue[] gno = null;
		 Order order = null;
		 Vector<Order> lo = null; 
		 int i = 0,j = 0;
		 Vector<String> buyOrds = new Vector<String>();
		 Vector<String> sellOrds = new Vector<String>();
		 // Each bid level becomes one MDEntry with price, quantity and order count when present,
		 // plus an Order list holding only quantities.
		 SequenceValue bl = decodeMsg.getSequence("BidLevels");//买盘委托队列
		 lnbl = new Vector<MDEntry>();
		 lol = new Vector<MDEntry>();  
		 if ( bl!=null ){ 
			gv = bl.getValues();
			lnbl.clear();
			extendFieldLong.put("NoBidLevel", gv.length+0L);  
	        for ( GroupValue item : gv){
				nbl = new MDEntry();
				if (item.getValue("Price")!=null)
					nbl.setMDEntryPx(item.getInt("Price")+"");						//买价
				if (item.getValue("OrderQty")!=null)
					nbl.setMDEntrySize(item.getLong("OrderQty"));					//数量
				if (item.getValue("NumOrders")!=null)
					 nbl.setNumOfOrders(item.getInt("NumOrders"));					//买盘队列数量
				vBuys.add(nbl.getMDEntryPx()+","+nbl.getMDEntrySize()+","+nbl.getNumOfOrders()+",");
				SequenceValue no = item.getSequence("NoOrders");//委托订单队列
				if (no!=null) { 
					gno = no.getValues();
					// NoOrdersCounts is the queue length, including orders without a quantity.
					nbl.setNoOrdersCounts(gno.length);							//买盘队列个数
					lo = new Vector<Order>();
					for (GroupValue groupValue : gno) {
						 order = new Order();
						if (groupValue.getValue("OrderQty")!=null){
							order.setOrderQty(groupValue.getLong("OrderQty"));	//订单数量
							buyOrds.add(order.getOrderQty()+"");
						}
						lo.add(order);									//委托队列Model
					}
					nbl.setNoOrders(lo);
				}
				lnbl.add(nbl);
			}
			s.setBuys(lnbl);
	
			// The offer side is processed only inside the bid branch, so it needs BidLevels to be
			// present.
			SequenceValue ol = decodeMsg.getSequence("OfferLevels");			//卖盘委托队列
			if(ol!=null){
				GroupValue[] olgv = ol.getValues(); 
				lol.clear();
				extendFieldLong.put("NoOfferLevel", olgv.length+0L); 
				for ( i = 0; i < olgv.length; i++) {
					 nbl = new MDEntry();
					 if (olgv[i].getValue("Price")!=null)
						 nbl.setMDEntryPx(olgv[i].getInt("Price")+"");				//卖价
					 if (olgv[i].getValue("OrderQty")!=null)
						 nbl.setMDEntrySize(olgv[i].getLong("OrderQty"));			//数量
					 if (olgv[i].getValue("NumOrders")!=null)
						 nbl.setNumOfOrders(olgv[i].getInt("NumOrders"));			//卖盘队列数量
					 vSells.add(nbl.getMDEntryPx()+","
							 	+nbl.getMDEntrySize()+","
							 	+nbl.getNumOfOrders()+",");
					 SequenceValue no = olgv[i].getSequence("NoOrders");//委托订单队列
					 if (no!=null) { 
						 gno = no.getValues();
						 nbl.setNoOrdersCounts(gno.length);
						 lo = new Vector<Order>();
						 for ( j = 0; j < gno.length; j++){
						     order = new Order();
							if (gno[j].getValue("OrderQty")!=null){
								order.setOrderQty(gno[j].getLong("OrderQty"));
								sellOrds.add(order.getOrderQty()+"");
							}
						    lo.add(order);
					    }
						nbl.setNoOrders(lo);
				    }  
					lol.add(nbl); 
				}
				// The sell list is set only when OfferLevels exists. Otherwise the entity keeps
				// whatever sells it was constructed with.
				s.setSells(lol);
				}
		}
			
		s.setExtendFieldStr(extendFieldStr);
		s.setExtendFieldLong(extendFieldLong);
		s.setExtendFieldDbl(extendFieldDbl);
		
		return s;
	}
	
	/***
	 * 
	 * 通过FAST市场总览行情数据,组装为消息对象
	 *  
	 * @param decodeMsg
	 * @param tag
	 *  
	 * @return
	 * 
	 */
	public SnapShotEntity build3815MsgToSnapEntity(GroupValue decodeMsg , LinkedHashMap<Integer, String> tag ){
		// Builds a market-overview record carrying only time fields and the security ID. No double
		// map is attached here.
		SnapShotEntity s = new SnapShotEntity();
 
		Map<String , String> extendFieldStr = new ConcurrentHashMap<>();
		Map<String , Long> extendFieldLong = new ConcurrentHashMap<>();
		
		 // Concatenating with an empty string turns an absent MessageType into the text null
		 // instead of passing null to the setter.
		 s.setMtype(decodeMsg.getString("MessageType")+"");				//消息类型
		
		 // This template spells the field DataTimestamp, with a lowercase s. It is read without a
		 // presence check.
		 int DataTimeStamp = decodeMsg.getInt("DataTimestamp");
		 String sdate = tag.get(52);
		 s.setSecurityID(decodeMsg.getString("SecurityID"));//证券代码
		 s.setOrigTime(sdate);//快照时间
		 // OrigTime and OrigDate are read unguarded and stored as text. The header time from tag
		 // 52 is stored both as the entity's time and under dataLandingTime.
		 extendFieldStr.put("OrigTime", decodeMsg.getInt("OrigTime")+"");	//原始时间
		 extendFieldStr.put("dataLandingTime", sdate);	//数据落地时间
		 extendFieldStr.put("DataTimeStamp", DataTimeStamp+"");	//数据时间戳
		 extendFieldStr.put("OrigDate", decodeMsg.getInt("OrigDate")+"");
		 
		 s.setExtendFieldStr(extendFieldStr);
		 s.setExtendFieldLong(extendFieldLong);
		
		return s;
	}
	
	/***
	 * 
	 * 通过FAST市场逐笔数据,组装为消息对象
	 *  
	 * @param decodeMsg
	 * @param tag
	 *  
	 * @return
	 * 
	 */
	public SnapTickEntity build5803MsgSnapEntity(GroupValue decodeMsg , LinkedHashMap<Integer, String> tag ) {
		// Builds a tick record from a FAST tick message. Mandatory fields are read directly and
		// optional ones behind presence checks.
		SnapTickEntity s = new SnapTickEntity();
		Map<String, String> extendField = new ConcurrentHashMap<>();
			
		 s.setMtype(decodeMsg.getString("MessageType"));
		 s.setSeqNo(tag.get(10072)); //产品内部序列号
		 // The tick index is read as a long and stored as the application sequence number.
		 if (decodeMsg.getValue("TickIndex")!=null)			//产品内部逐笔序列号
			 s.setApplSeqNum(decodeMsg.getLong("TickIndex"));				//消息记录号
		 if (decodeMsg.getValue("Channel")!=null)
			 s.setChannelNo(decodeMsg.getInt("Channel"));					//频道代码
 
		 s.setSecurityID(decodeMsg.getString("SecurityID"));
		 // The header time is copied only when TickTime is present, so a message without it leaves
		 // OrigTime unset.
		 if (decodeMsg.getValue("TickTime")!=null){
			 String sdate = tag.get(52);
			 s.setOrigTime(sdate);
			 s.setTransactTime(decodeMsg.getInt("TickTime"));				//成交时间
		 }
		 // Price and quantity go into the last-price and last-quantity slots as raw integers.
		 if (decodeMsg.getValue("Price")!=null)
			 s.setLastPx(decodeMsg.getInt("Price"));							//委托价格(元)
 
		 if (decodeMsg.getValue("Qty")!=null)
			 s.setLastQty(decodeMsg.getLong("Qty"));							//委托数量
 
		 if (decodeMsg.getValue("TradeMoney")!=null)
			 s.setTradeMoney(decodeMsg.getLong("TradeMoney"));				//成交金额
 
		 if (decodeMsg.getValue("BuyOrderNO")!=null)
			 extendField.put("BuyOrderNO",decodeMsg.getLong("BuyOrderNO")+"");//买方委托序号
 
		 if (decodeMsg.getValue("SellOrderNO")!=null)
			 extendField.put("SellOrderNO",decodeMsg.getLong("SellOrderNO")+"");//卖方委托序号
		 
		 if (decodeMsg.getValue("Type")!=null)
			 extendField.put("Type",decodeMsg.getString("Type"));//委托类型
		 
		 // TickBSFlag is read without a check. The map rejects null, so the flag must always be
		 // present.
		 extendField.put("TickBSFlag", decodeMsg.getString("TickBSFlag"));
		 // Copies the first byte of the flag's default-charset encoding into the entity's
		 // exec-type array. An empty flag, or an array shorter than one byte, makes arraycopy
		 // throw IndexOutOfBoundsException.
		 System.arraycopy(decodeMsg.getString("TickBSFlag").getBytes(), 0, s.getExecType(), 0, 1);
	
		 s.setExtendField(extendField);

		 return s;
	}
	
	
	/***
	 * 
	 * 通过FAST成交消息数据,,组装为消息对象
	 *  
	 * @param decodeMsg
	 * @param tag
	 *  
	 * @return
	 * 
	 */
	public SnapTickEntity build3201MsgSnapEntity(GroupValue decodeMsg , LinkedHashMap<Integer, String> tag ) {
		// Builds a trade record from a FAST trade message. Trade-specific field names map onto the
		// shared tick slots.
		SnapTickEntity s = new SnapTickEntity();
		Map<String, String> extendField = new ConcurrentHashMap<>();
			
		 s.setMtype(decodeMsg.getString("MessageType"));
		 s.setSeqNo(tag.get(10072));
		 // DataStatus is read as an int and stored as text.
		 if (decodeMsg.getValue("DataStatus")!=null)
		 	extendField.put("DataStatus", decodeMsg.getInt("DataStatus")+"");	//数据状态
 
		 // The trade index is read as an int here, while the tick builders read their index as a
		 // long.
		 if (decodeMsg.getValue("TradeIndex")!=null)
		 	 s.setApplSeqNum(decodeMsg.getInt("TradeIndex"));					//消息记录号
 
		 if (decodeMsg.getValue("TradeChannel")!=null)
		 	 s.setChannelNo(decodeMsg.getInt("TradeChannel"));					//频道代码
 
		 s.setSecurityID(decodeMsg.getString("SecurityID"));
		 
		 if (decodeMsg.getValue("TradeTime")!=null){
			 String sdate = tag.get(52);
			 s.setOrigTime(sdate);
			 s.setTransactTime(decodeMsg.getInt("TradeTime"));					//成交时间
		 }
		 if (decodeMsg.getValue("TradePrice")!=null)
		 	s.setLastPx(decodeMsg.getInt("TradePrice"));						//成交价格(元)
 
		 if (decodeMsg.getValue("TradeQty")!=null)
		 	s.setLastQty(decodeMsg.getLong("TradeQty"));						//成交数量
 
		 if (decodeMsg.getValue("TradeMoney")!=null)
		 	s.setTradeMoney(decodeMsg.getLong("TradeMoney"));					//成交金额
 
		 // Buy and sell order numbers go to dedicated setters rather than the map.
		 if (decodeMsg.getValue("TradeBuyNo")!=null)
			 s.setTradeBuyNo(decodeMsg.getLong("TradeBuyNo"));//买方委托序号
 
		 if (decodeMsg.getValue("TradeSellNo")!=null)
			 s.setTradeSellNo(decodeMsg.getLong("TradeSellNo"));			//卖方委托序号
		  
		 // TradeBSFlag is read without a check, and its first byte is copied the same way as
		 // TickBSFlag.
		 System.arraycopy(decodeMsg.getString("TradeBSFlag").getBytes(), 0, s.getExecType(), 0, 1);
		 
		 if(decodeMsg.getValue("BizIndex")!=null){
			 extendField.put("BizIndex",decodeMsg.getLong("BizIndex")+"");//业务序号
		 }
		 s.setExtendField(extendField);
 		return s;
	}
	
	
	/***
	 * 
	 * 通过FAST封装快照消息,,组装为消息对象
	 *  
	 * @param decodeMsg
	 * @param tag
	 *  
	 * @return
	 * 
	 */
	public SnapShotEntity build3113MsgToSnapEntity(GroupValue decodeMsg , LinkedHashMap<Integer, String> tag ){		
		// Builds an index snapshot from a FAST message. Index values are placed in the price slots
		// shared with stock snapshots.
		SnapShotEntity s = new SnapShotEntity();
		Map<String , String> extendFieldStr = new ConcurrentHashMap<>();
		Map<String , Long> extendFieldLong = new ConcurrentHashMap<>();
		Map<String , Double> extendFieldDbl = new ConcurrentHashMap<>();
		
		 s.setMtype(decodeMsg.getString("MessageType")+"");//消息类型
		
		 String DataTimeStamp = decodeMsg.getInt("DataTimestamp")+"";
		 String sdate = tag.get(52);
		 s.setOrigTime(sdate);
		 
		 // The timestamp is stored under DataTimestamp only when present.
		 if (decodeMsg.getValue("DataTimestamp")!=null){
			 int dataTimestamp = decodeMsg.getInt("DataTimestamp");
			 extendFieldStr.put("DataTimestamp", dataTimestamp+"");//数据时间戳
		 }
		 if (decodeMsg.getValue("DataStatus")!=null)
			 extendFieldLong.put("DataStatus", decodeMsg.getInt("DataStatus")+0L);//数据状态
		
		 s.setSecurityID(decodeMsg.getString("SecurityID"));//证券代码
		 // Index values are read as longs and stored as text of the raw integer.
		 if (decodeMsg.getValue("PreCloseIndex")!=null)
			 s.setPreClosePx(decodeMsg.getLong("PreCloseIndex")+"");//昨日收盘指数
		 
		 if (decodeMsg.getValue("OpenIndex")!=null)
			 s.setOpenPx(decodeMsg.getLong("OpenIndex")+"");//开盘指数
		 
		 if (decodeMsg.getValue("Turnover")!=null)
			 s.setTotalValueTrade(decodeMsg.getLong("Turnover")+""); //成交金额
		 if (decodeMsg.getValue("HighIndex")!=null)
			 s.setHighPx(decodeMsg.getLong("HighIndex")+"");//最高指数
		 if (decodeMsg.getValue("LowIndex")!=null)
			 s.setLowPx(decodeMsg.getLong("LowIndex")+"");//最低指数
		 if (decodeMsg.getValue("LastIndex")!=null)
			 s.setLastPx(decodeMsg.getLong("LastIndex")+"");//最新指数
		 if (decodeMsg.getValue("TradeTime")!=null)
			 extendFieldStr.put("TradeTime", decodeMsg.getInt("TradeTime")+"");   //交易信息时间
		 
		 // The total volume is kept as text in the map and as a long on the entity.
		 if (decodeMsg.getValue("TotalVolumeTraded")!=null){
			 extendFieldStr.put("TotalVolumeTraded", decodeMsg.getLong("TotalVolumeTraded")+"");//成交总量
			 s.setTotalVolumeTrade(decodeMsg.getLong("TotalVolumeTraded"));
		 }
		 // The close index goes under the ClosePx key, the same key the stock builders use.
		 if (decodeMsg.getValue("CloseIndex")!=null){//收盘指数
			 s.setClosePx(decodeMsg.getLong("CloseIndex")+"");
			 extendFieldLong.put("ClosePx", decodeMsg.getLong("CloseIndex"));
		 }
		 
		 s.setExtendFieldStr(extendFieldStr);
		 s.setExtendFieldLong(extendFieldLong);
		 s.setExtendFieldDbl(extendFieldDbl);
		 
		 return s;
	}
	
	/***
	 * 
	 * 通过FAST封装综合行情消息,组装为消息对象
	 *  
	 * @param decodeMsg
	 * @param tag
	 *  
	 * @return
	 * 
	 */
	public SnapShotEntity build3108MsgToSnapEntity(GroupValue decodeMsg , LinkedHashMap<Integer, String> tag ){		
		 // Builds a composite snapshot from a FAST message. Book levels carry quantities and order
		 // counts but no prices.
		 SnapShotEntity s = new SnapShotEntity();
		 Map<String , String> extendFieldStr = new ConcurrentHashMap<>();
		 Map<String , Long> extendFieldLong = new ConcurrentHashMap<>();
		 Map<String , Double> extendFieldDbl = new ConcurrentHashMap<>();
		 
		 s.setMtype(decodeMsg.getString("MessageType"));//消息类型
		 s.setChksum(tag.get(10));	//校验码

		 s.setCategory(tag.get(10142));						//市场标识
		 String DataTimeStamp = decodeMsg.getInt("DataTimeStamp")+"";
		 s.setOrigTime(tag.get(52));
		 extendFieldStr.put("DataTimeStamp", DataTimeStamp);//数据时间戳
		 
		 if(decodeMsg.getValue("DataStatus")!=null)
			 extendFieldStr.put("DataStatus", decodeMsg.getString("DataStatus"));		//数据状态
		
		 s.setSecurityID(decodeMsg.getString("SecurityID"));	//证券代码
		 
		 extendFieldLong.put("ImageStatus", decodeMsg.getInt("ImageStatus")+0L);		//内容状态		 
		
		 if(decodeMsg.getValue("PreClosePx")!=null)
			 s.setPreClosePx(decodeMsg.getInt("PreClosePx")+""); 		//昨收盘(元)
		 
		 // The close price goes into the string map here, whereas the 3202 builder puts it in the
		 // Long map.
		 if (decodeMsg.getValue("ClosePx")!=null){		
			 s.setClosePx(decodeMsg.getInt("ClosePx")+"");				//收盘价或昨收盘价(元)
			 extendFieldStr.put("ClosePx", s.getClosePx());
		 }
		 
         extendFieldStr.put("InstrumentStatus", decodeMsg.getString("InstrumentStatus")==null ? "" : decodeMsg.getString("InstrumentStatus"));			//证券状态
		 
		 if (decodeMsg.getValue("NumTrades")!=null){
			 s.setNumTrades(decodeMsg.getInt("NumTrades"));	//笔数
			 extendFieldLong.put("NumTrades", decodeMsg.getInt("NumTrades")+0L);	//笔数
		 }
		 if (decodeMsg.getValue("TotalVolumeTrade")!=null)
			 s.setTotalVolumeTrade(decodeMsg.getLong("TotalVolumeTrade"));		//总成交量
		 
		 if (decodeMsg.getValue("TotalValueTrade")!=null)
			 s.setTotalValueTrade(decodeMsg.getLong("TotalValueTrade")+"");	//总成交额(元)
		
		 if (decodeMsg.getValue("TotalBidQty")!=null)
			 extendFieldLong.put("TotalBidQty", decodeMsg.getLong("TotalBidQty"));	//委托买入总量
		
		 if (decodeMsg.getValue("TotalOfferQty")!=null)
			 extendFieldLong.put("TotalOfferQty", decodeMsg.getLong("TotalOfferQty"));//委托卖出总量
		 if (decodeMsg.getValue("WithdrawBuyNumber")!=null)
			 extendFieldLong.put("WithdrawBuyNumber", decodeMsg.getInt("WithdrawBuyNumber")+0L);//买入撤单笔数
		
		 if (decodeMsg.getValue("WithdrawBuyAmount")!=null)
			 extendFieldLong.put("WithdrawBuyAmount",decodeMsg.getLong("WithdrawBuyAmount"));	//买入撤单数量
		
		 if (decodeMsg.getValue("WithdrawSellNumber")!=null)
			 extendFieldLong.put("WithdrawSellNumber", decodeMsg.getInt("WithdrawSellNumber")+0L);
		
		 if (decodeMsg.getValue("WithdrawSellAmount")!=null)
			 extendFieldLong.put("WithdrawSellAmount", decodeMsg.getLong("WithdrawSellAmount"));//卖出撤单数量
		 
		 Vector<String> vBuys = new Vector<String>();
		 Vector<String> vSells = new Vector<String>();
		 MDEntry nbl = null;
		 Vector<MDEntry> lnbl = null;
		 Vector<MDEntry> lol = null;
		 GroupValue[] gv = null;
		 GroupValue[] gno = null;
		 Order order = null;
		 Vector<String> buyOrds = new Vector<String>();
		 Vector<String> sellOrds = new Vector<String>();
		 Vector<Order> lo = null; 
		 int i = 0,j = 0;
		 SequenceValue bl = decodeMsg.getSequence("BidLevels");		//买盘委托队列
		 lnbl = new Vector<MDEntry>();
		 lol = new Vector<MDEntry>();  
		
		 if ( bl!=null ){ 
			gv = bl.getValues();
			lnbl.clear();
			extendFieldLong.put("NoBidLevel", gv.length+0L); 		 
			for ( i = 0; i < gv.length; i++) {
				 nbl = new MDEntry();
				 
				 // Levels have no Price field here, so each MDEntry keeps only quantity, order
				 // count and its order queue.
				 if (gv[i].getValue("OrderQty")!=null)
					 nbl.setMDEntrySize(gv[i].getLong("OrderQty"));	//数量
				 
				 if (gv[i].getValue("NumOrders")!=null)
					 nbl.setNumOfOrders(gv[i].getInt("NumOrders"));	//买盘队列数量
				
				 SequenceValue no = gv[i].getSequence("NoOrders");//委托订单队列
				 if (no!=null) { 
					 gno = no.getValues();
					 nbl.setNoOrdersCounts(gno.length);
					 lo = new Vector<Order>();
					 for ( j = 0; j < gno.length; j++) {
					     order = new Order();
						if (gno[j].getValue("OrderQty")!=null){
							order.setOrderQty(gno[j].getLong("OrderQty"));
							buyOrds.add(order.getOrderQty()+"");
						}
						lo.add(order);
					}
					nbl.setNoOrders(lo);
				  }
				 lnbl.add(nbl);
			 }
			 s.setBuys(lnbl);
 
		     // As in the other FAST book builders, offers are read only when BidLevels was
		     // present.
		     SequenceValue ol = decodeMsg.getSequence("OfferLevels");//卖盘委托队列
		     if(ol!=null){
			   GroupValue[] olgv = ol.getValues(); 
			   lol.clear();
			   extendFieldLong.put("NoOfferLevel", olgv.length+0L); 
			   for (i = 0; i < olgv.length; i++) {
				 nbl = new MDEntry();
							
				if (olgv[i].getValue("OrderQty")!=null)
					nbl.setMDEntrySize(olgv[i].getLong("OrderQty"));	//数量
				
				if (olgv[i].getValue("NumOrders")!=null)
					nbl.setNumOfOrders(olgv[i].getInt("NumOrders"));	//卖盘队列数量
			
				vSells.add(nbl.getMDEntryPx()+","
							 	+nbl.getMDEntrySize()+","
							 	+nbl.getNumOfOrders()+",");
				
				SequenceValue no = olgv[i].getSequence("NoOrders");//委托订单队列
				if (no!=null) { 
					gno = no.getValues();
					nbl.setNoOrdersCounts(gno.length);
					lo = new Vector<Order>();
					for ( j = 0; j < gno.length; j++) {
					    order = new Order();
						if (gno[j].getValue("OrderQty")!=null){
							order.setOrderQty(gno[j].getLong("OrderQty"));
							sellOrds.add(order.getOrderQty()+"");		//卖出委托队列
						}
						lo.add(order);
					}
					nbl.setNoOrders(lo);
				}
				lol.add(nbl); 
			  }
			   s.setSells(lol);
		  	}
		 }
		 
		 s.setExtendFieldStr(extendFieldStr);
		 s.setExtendFieldLong(extendFieldLong);
		 s.setExtendFieldDbl(extendFieldDbl);
		 
		return s;
	}
	
	/***
	 * 
	 * 通过FAST组装固定收益成交数据,组装为消息对象
	 *  
	 * @param decodeMsg
	 * @param tag
	 *  
	 * @return
	 * 
	 */
	public SnapTickEntity build3209MsgSnapEntity(GroupValue decodeMsg , LinkedHashMap<Integer, String> tag ) {

		// 3209 messages use the same field names as 3201, so the trade builder handles them
		// unchanged.
		return this.build3201MsgSnapEntity(decodeMsg, tag);
	}
	
	/***
	* 通过FAST组装逐笔委托数据
	* 
	* @param decodeMsg
	* @param tag
	*
	* @return
	*
	*/
	public SnapTickEntity build5801MsgSnapEntity(GroupValue decodeMsg , LinkedHashMap<Integer, String> tag ) {
		// Builds an order record from a FAST order message, reusing the tick slots for order
		// fields.
		SnapTickEntity s = new SnapTickEntity();
		Map<String, String> extendField = new ConcurrentHashMap<>();
		s.setMtype(decodeMsg.getString("MessageType"));
			
		s.setSeqNo(tag.get(10072));
		 if (decodeMsg.getValue("DataStatus")!=null)
		 	extendField.put("DataStatus", decodeMsg.getInt("DataStatus")+"");			//数据状态
 
		 // The order index is stored as the application sequence number.
		 if (decodeMsg.getValue("OrderIndex")!=null)
		 	 s.setApplSeqNum(decodeMsg.getInt("OrderIndex"));		//消息记录号
 
		 if (decodeMsg.getValue("OrderChannel")!=null)
		 	s.setChannelNo(decodeMsg.getInt("OrderChannel"));		//频道代码
 
		 s.setSecurityID(decodeMsg.getString("SecurityID"));
		 
		 if(decodeMsg.getValue("OrderTime")!=null){
			 String sdate = tag.get(52);
			 s.setOrigTime(sdate);
			 s.setTransactTime(decodeMsg.getInt("OrderTime"));		//委托时间
		 }
		 
		 if (decodeMsg.getValue("OrderPrice")!=null)
		 	s.setLastPx(decodeMsg.getInt("OrderPrice"));		 //委托价格(元)
 
		 // The order balance is placed in the last-quantity slot.
		 if (decodeMsg.getValue("Balance")!=null)
		 	s.setLastQty(decodeMsg.getLong("Balance"));			//委托数量
 
		 // The order number goes into the TradeBuyNo slot whatever the order's side.
		 if (decodeMsg.getValue("OrderNO")!=null)
			s.setTradeBuyNo(decodeMsg.getLong("OrderNO"));	//原始委托序号
			
		 if (decodeMsg.getValue("BizIndex")!=null)
			s.setBizIndex(decodeMsg.getLong("BizIndex"));	//业务序号
		 
		 // OrderType is read without a check, and the map rejects null, so every message must
		 // carry it.
		 extendField.put("OrderType",decodeMsg.getString("OrderType"));//委托类型

		 // The side flag's first byte becomes the exec type, under the same one-byte rule as the
		 // tick builders.
		 System.arraycopy(decodeMsg.getString("OrderBSFlag").getBytes(), 0, s.getExecType(), 0, 1);//委托方向
		 s.setExtendField(extendField);
		return s;
	}
	
	
	/***
	 * 通过FAST组装逐笔成交数据
	 * 
	 * @param decodeMsg
	 * @param tag
	 *
	 * @return
	*
	*/
	public SnapTickEntity build3901MsgSnapEntity(GroupValue decodeMsg , LinkedHashMap<Integer, String> tag ) {
		// Builds a tick record from a FAST tick message. Order numbers and type are set on the
		// entity as well as in the map.
		SnapTickEntity s = new SnapTickEntity();
		Map<String, String> extendField = new ConcurrentHashMap<>();
			
		 s.setMtype(decodeMsg.getString("MessageType"));
		 s.setSeqNo((tag.get(10072)));
		 if (decodeMsg.getValue("TickIndex")!=null)
		 	 s.setApplSeqNum(decodeMsg.getInt("TickIndex"));				//消息记录号
 
		 if (decodeMsg.getValue("Channel")!=null)
			 s.setChannelNo(decodeMsg.getInt("Channel"));					//频道代码
		 
		 s.setSecurityID(decodeMsg.getString("SecurityID"));
		 
		 if (decodeMsg.getValue("TickTime")!=null){
			 String sdate = tag.get(52);
			 s.setOrigTime(sdate);
			 s.setTransactTime(decodeMsg.getInt("TickTime"));				//成交时间
		 }
		 if (decodeMsg.getValue("Price")!=null)
			 s.setLastPx(decodeMsg.getInt("Price"));						//委托价格(元)
		
		 if (decodeMsg.getValue("Qty")!=null)
			 s.setLastQty(decodeMsg.getLong("Qty"));						//委托数量		
		 if (decodeMsg.getValue("TradeMoney")!=null)
			 s.setTradeMoney(decodeMsg.getLong("TradeMoney"));				//成交金额
 
		 // Each order number is stored twice: as text in the map and as a long on its own setter.
		 if (decodeMsg.getValue("BuyOrderNO")!=null){
			 extendField.put("BuyOrderNO",decodeMsg.getLong("BuyOrderNO")+"");//买方委托序号
			 s.setBuyOrderNO(decodeMsg.getLong("BuyOrderNO"));
		 }
		 if (decodeMsg.getValue("SellOrderNO")!=null){
			 extendField.put("SellOrderNO",decodeMsg.getLong("SellOrderNO")+"");//卖方委托序号
			 s.setSellOrderNO(decodeMsg.getLong("SellOrderNO"));
		 }
		 
		 // Type is likewise kept in both the map and the entity.
		 if (decodeMsg.getValue("Type")!=null){
			 extendField.put("Type",decodeMsg.getString("Type"));			//委托类型
			 s.setType(decodeMsg.getString("Type"));
		 }
		 
		 extendField.put("TickBSFlag", decodeMsg.getString("TickBSFlag"));
		 System.arraycopy(decodeMsg.getString("TickBSFlag").getBytes(), 0, s.getExecType(), 0, 1);
	
		 s.setExtendField(extendField);
		 
		 return s;
	}
	
	
	/***
	 * 
	 * 通过FAST组装订单数据,组装为消息对象
	 *  
	 * @param decodeMsg
	 * @param tag
	 *  
	 * @return
	 * 
	*/
	public SnapShotEntity build3115MsgToSnapEntity(GroupValue decodeMsg , LinkedHashMap<Integer, String> tag ) {
		// Builds an order-data header record from a FAST message, holding time fields and the
		// security ID only.
		SnapShotEntity s = new SnapShotEntity();
		Map<String , String> extendFieldStr = new ConcurrentHashMap<>();
		Map<String , Long> extendFieldLong = new ConcurrentHashMap<>();
		
		s.setMtype(decodeMsg.getString("MessageType")+"");
		
		// DataTimestamp is read without a presence check, so the template must supply it.
		int DataTimeStamp = decodeMsg.getInt("DataTimestamp");
		String sdate = tag.get(52);
		s.setOrigTime(sdate);
		extendFieldStr.put("DataTimeStamp", DataTimeStamp+"");
		
		if (decodeMsg.getValue("DataStatus")!=null)
			extendFieldLong.put("DataStatus", decodeMsg.getInt("DataStatus")+0L);
		
		// A message without SecurityID gets the fixed placeholder 000000.
		if (decodeMsg.getValue("SecurityID")!=null)
			s.setSecurityID(decodeMsg.getString("SecurityID"));
		else
			s.setSecurityID("000000");
	
		// Keys OrigTimep and OrigDatep are used as they stand.
		if (decodeMsg.getValue("OrigTime")!=null)
			extendFieldStr.put("OrigTimep", decodeMsg.getInt("OrigTime")+"");
		
		if (decodeMsg.getValue("OrigDate")!=null)
			extendFieldStr.put("OrigDatep", decodeMsg.getInt("OrigDate")+"");
		
		s.setExtendFieldStr(extendFieldStr);
		s.setExtendFieldLong(extendFieldLong);
		 
		return s;
	}
	
	
	/***
	 * 
	 * 通过二进制快照行情数据组装为消息对象
	 *  
	 * @param b
	 * @param tag
	 *  
	 * @return
	 * 
	 */
	public SnapShotEntity buildBinaryM3202MsgToSnapEntity(byte[] b , LinkedHashMap<Integer, String> tag ){
		// Decodes a binary stock snapshot. The body holds a 92-byte head, four count-prefixed
		// blocks and a 152-byte tail. Ten bid levels, ten offer levels and fifty orders per queue
		// give 92 + 201 + 201 + 201 + 201 + 152 = 1048 bytes.
		SnapShotEntity  s = new SnapShotEntity();

		Map<String , String> extendFieldStr = new ConcurrentHashMap<>();
		Map<String , Long> extendFieldLong = new ConcurrentHashMap<>();
		Map<String , Double> extendFieldDbl = new ConcurrentHashMap<>();
		
		 try {
			 bufData.clear();
			 bufData.put(b);
			 bufData.flip(); 
			 
			 // Header values come from the tag map. Long.valueOf throws NumberFormatException when
			 // a tag is absent or not numeric, so tags 52, 9, 10142 and 5468 must hold digits.
			 s.setMtype(tag.get(35)) ; 	        //消息类型
			 extendFieldLong.put("SendingTime", Long.valueOf(tag.get(52)));         //原始时间 
			 s.setSeqNo(tag.get(34)) ;          //消息序列号 
			 extendFieldLong.put("BodyLength", Long.valueOf(tag.get(9)));         //消息长度 
			 extendFieldLong.put("categoryID", Long.valueOf(tag.get(10142)));         //市场ID 
			 extendFieldStr.put("msgSeqID", tag.get(10072)) ;      //市场内部序列号 
			 extendFieldLong.put("msgCount", Long.valueOf(tag.get(5468)));         //消息条数 
			 
			 bufData.get(bytes8);
			 s.setSecurityID(new String(bytes8,"gbk").trim());			     //证券代码
			 
			 // A timestamp of five digits or fewer gets one leading zero, so 93000 becomes 093000.
			 String DataTimeStamp = bufData.getInt() + "";
			 if (DataTimeStamp.length()<=5)
				 DataTimeStamp = '0'+DataTimeStamp;
			 
			 // Tag 52 needs at least eight characters or substring throws. The first eight, the
			 // padded stamp and "000" are joined, so 93000 gives yyyyMMdd093000000.
			 String sdate = tag.get(52).substring(0,8) + DataTimeStamp +"000"; //证券源时间
			 s.setOrigTime(sdate) ;
			 
			 bufData.get(bytes8); 
			 extendFieldStr.put("InstrumentStatus" ,new String(bytes8,"gbk").trim());
			
			 // Nine longs, 72 bytes, follow in this order: previous close, open, high, low, last,
			 // close, volume, long position and trades.
			 s.setPreClosePx(bufData.getLong()+"");							  //昨收盘
 
			 s.setOpenPx(bufData.getLong()+"");								  //今开盘
			
			 s.setHighPx(bufData.getLong()+"");								  //最高价
			
			 s.setLowPx(bufData.getLong()+"");								  //最低价
 
			 s.setLastPx(bufData.getLong()+""); 							  //最新价
			
			 s.setClosePx(bufData.getLong()+"");							  //收盘价
 
			 s.setTotalVolumeTrade(bufData.getLong());				          //总成交量
		
			 s.setTotalLongPosition(bufData.getLong());			          //总持仓量  
			 
			 s.setNumTrades(bufData.getLong());					          //总成交笔数  	         
			 // The level count is one signed byte, from -128 to 127. Only a positive count reads
			 // levels.
			 int NoBidPriceLevel = bufData.get();
			 extendFieldLong.put("NoBidLevel", 1L*NoBidPriceLevel);				         //BidPriceLeve 队列个数  
			
			 MDEntry nbl = null;
			 Vector<MDEntry> buys = new Vector<MDEntry>();
			 
			 // Each bid level is 20 bytes: an 8-byte price, an 8-byte quantity and a 4-byte order
			 // count. Ten levels take 200 bytes.
			 if (NoBidPriceLevel > 0) 
	          for (int j = 0; j < NoBidPriceLevel; j++) {
	        	    nbl = new MDEntry();
	        	    
				    nbl.setMDEntryPx(bufData.getLong() + "");	//买价
				    
				    nbl.setMDEntrySize(bufData.getLong());  			//买队列数量
				    
				    nbl.setNumOfOrders(bufData.getInt());    	          //买队列笔数
				    
				    buys.add(nbl);
			   }
			 
			 s.setBuys(buys);	
			
		     // The offer block has the same one-byte count and 20-byte levels as the bid block.
		     int NoOfferLevel = bufData.get();
		     extendFieldLong.put("NoOfferLevel", 1L*NoOfferLevel);				         //OfferPriceLevel队列个数 
		     
		     MDEntry nbll = null;
			 Vector<MDEntry> sells = new Vector<MDEntry>();
			 
			 if ( NoOfferLevel > 0)  
	          for (int j = 0; j < NoOfferLevel; j++) {
	               nbll = new MDEntry();
                   nbll.setMDEntryPx(bufData.getLong() + "");   //卖价
			       nbll.setMDEntrySize(bufData.getLong());  		     //卖队列数量
				   nbll.setNumOfOrders(bufData.getInt());    	     //卖队列笔数
				   sells.add(nbll);
			   }
			
			 s.setSells(sells);	 
 
			 // Only one order queue per side is sent. It is a signed byte count followed by that
			 // many 4-byte quantities.
			 int NoBid1Orders = bufData.get();
			 Order order = null;
			 Vector<Order> buyOrders = new Vector<Order>();
			 if ( NoBid1Orders > 0 )  
	         for (int j = 0; j < NoBid1Orders; j++) {
			    order = new Order();					      //买队列
			    order.setOrderQty(bufData.getInt()); 
			    buyOrders.add(order);
			 }
			 
			int NoOffer1Orders = bufData.get();
			Vector<Order> sellOrders = new Vector<Order>();
			 
			if ( NoOffer1Orders > 0  ) 
	         for (int j = 0; j < NoOffer1Orders; j++) {
			   order = new Order();
			   order.setOrderQty(bufData.getInt());                  //卖队列
 
			   sellOrders.add(order);
			}  
			
		    // Every bid level receives the same buyOrders list object and the same count. The
		    // offer loop below does the same with sellOrders.
		    for (int i = 0; i < buys.size(); i++) {
				      nbl = buys.get(i);
  				      nbl.setNoOrdersCounts(NoBid1Orders); //买队列上数量
                      nbl.setNoOrders(buyOrders);          //买队列上
            }
		   
		    for (int i = 0; i < sells.size(); i++){
        	          nbl = sells.get(i);
                      nbl.setNoOrdersCounts(NoOffer1Orders); 
                      nbl.setNoOrders(sellOrders);
            }
       	
			
			// The tail is 13 longs and 12 ints, 152 bytes, read in this fixed order. Ints are
			// widened with 1L*.
			extendFieldLong.put("TotalBidQty", bufData.getLong());         //委托买入总量   
			extendFieldLong.put("WeightedAvgBidPx", bufData.getLong());    //加权平均委买价格  
	        extendFieldLong.put("WithdrawBuyNumber", 1L*bufData.getInt());         //买入撤单笔数  
	        extendFieldLong.put("WithdrawBuyAmount", bufData.getLong());   //买入撤单数量
			extendFieldLong.put("WithdrawBuyMoney", bufData.getLong());    //买入撤单金额
			extendFieldLong.put("TotalBidNumber", 1L*bufData.getInt());    //委托买入总笔数 
			extendFieldLong.put("NumBidOrders", 1L*bufData.getInt());      //买方委托价位数 
			
			extendFieldLong.put("BidTradeMaxDuration", 1L*bufData.getInt());      //买入成交最大等待时间 
			extendFieldLong.put("TotalOfferQty", bufData.getLong());       //委托卖出总量  
			extendFieldLong.put("WeightedAvgOfferPx", bufData.getLong());  //加权平均委卖价格
			extendFieldLong .put("WithdrawSellNumber", 1L*bufData.getInt()) ;   //卖出撤单笔数
			extendFieldLong .put("WithdrawSellAmount", bufData.getLong());	    //卖出撤单数量 
			
			extendFieldLong.put("WithdrawSellMoney", bufData.getLong());   //卖出撤单金额
			extendFieldLong.put("TotalOfferNumber", 1L*bufData.getInt());   //委托卖出总笔数  
			extendFieldLong.put("NumOfferOrders", 1L*bufData.getInt());	   //卖方委托价位数  
			extendFieldLong .put("OfferTradeMaxDuration", 1L*bufData.getInt());	   //卖出成交最大等待时间  
			extendFieldLong .put("IOPV", 1L*bufData.getInt());  
			
			extendFieldLong .put("ETFBuyNumber", 1L*bufData.getInt());     //ETF申购笔数 
			extendFieldLong.put("ETFBuyAmount", bufData.getLong()); 	   //ETF申购数量
			extendFieldLong .put("ETFBuyMoney", bufData.getLong());   //ETF申购金额
			extendFieldLong.put("ETFSellNumber", 1L*bufData.getInt()) ;    //ETF赎回笔数
			extendFieldLong .put("ETFSellAmount", bufData.getLong());     //ETF赎回数量
			
 			extendFieldLong .put("ETFSellMoney", bufData.getLong());      //ETF赎回金额
            extendFieldLong.put("YieldToMaturity", 1L*bufData.getInt());   //到期收益率
            extendFieldLong.put("WarLowerPx", bufData.getLong()) ;
 
      	   
            s.setExtendFieldStr(extendFieldStr);
    		s.setExtendFieldLong(extendFieldLong);
    		s.setExtendFieldDbl(extendFieldDbl);
    
    		// The checksum comes from tag 10, as in the other binary builders.
    		s.setChksum(tag.get(10));
    		
         } catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
         }
	     return s;
    }

	/***
	 * 
	 * 通过二进制指数行情数据组装为消息对象
	 *  
	 * @param b
	 * @param tag
	 *  
	 * @return
	 * 
	 */
	public SnapShotEntity buildBinaryM3113MsgToSnapEntity(byte[] b , LinkedHashMap<Integer, String> tag ){
		// Decodes a binary index snapshot of 80 bytes: an 8-byte ID, two 4-byte times and eight
		// longs.
		SnapShotEntity  s = new SnapShotEntity();

		Map<String , String> extendFieldStr = new ConcurrentHashMap<>();
		Map<String , Long> extendFieldLong = new ConcurrentHashMap<>();
		Map<String , Double> extendFieldDbl = new ConcurrentHashMap<>();
		
		 try {
			 bufData.clear();
			 bufData.put(b);
			 bufData.flip(); 
			 
			 s.setMtype(tag.get(35)) ; 	        //消息类型
			 extendFieldLong.put("SendingTime", Long.valueOf(tag.get(52)));         //原始时间 
			 s.setSeqNo(tag.get(34)) ;          //消息序列号 
			 extendFieldLong.put("BodyLength", Long.valueOf(tag.get(9)));         //消息长度 
			 
			 extendFieldLong.put("categoryID", Long.valueOf(tag.get(10142)));         //市场ID 
			 extendFieldStr.put("msgSeqID", tag.get(10072)) ;      //市场内部序列号 
			 extendFieldLong.put("msgCount", Long.valueOf(tag.get(5468)));         //消息条数 
			 
			 bufData.get(bytes8);
			 s.setSecurityID(new String(bytes8,"gbk").trim());			     //证券代码
			 
			 String DataTimeStamp = bufData.getInt() + "";
			 if (DataTimeStamp.length()<=5)
				 DataTimeStamp = '0'+DataTimeStamp;
			 // The same date-plus-padded-stamp scheme as the binary 3202 builder, so tag 52 needs
			 // at least eight characters.
			 String sdate = tag.get(52).substring(0,8) + DataTimeStamp +"000"; //证券源时间
			 s.setOrigTime(sdate);
			 // The trade time is stored on the entity and copied into the Long map as TradeTime.
			 s.setTransactTime( bufData.getInt() ) ;
			 extendFieldLong.put("TradeTime", s.getTransactTime());
			
			 s.setPreClosePx(bufData.getLong()+"");							  //昨收盘指数
			 s.setOpenPx(bufData.getLong()+"");								  //今开盘指数
			 s.setHighPx(bufData.getLong()+"");								  //最高指数
			 s.setLowPx(bufData.getLong()+"");								  //最低指数
 
			 s.setLastPx(bufData.getLong()+""); 							  //最新指数
			 s.setClosePx(bufData.getLong()+"");							  //收盘指数
 
			 // Here the long position comes before the total volume. That is the reverse of the
			 // 3202 layout, and it is the order this reader expects on the wire.
			 s.setTotalLongPosition(bufData.getLong());			          //总持仓量  
			 s.setTotalVolumeTrade(bufData.getLong());				          //总成交量 
			 
      	   
			 s.setExtendFieldStr(extendFieldStr);
			 s.setExtendFieldLong(extendFieldLong);
			 s.setExtendFieldDbl(extendFieldDbl);
		    
			 s.setChksum(tag.get(10));
    		
         } catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
         }
	     return s;
   }
	

	/***
	 * 
	 * 通过二进制逐笔成交数据组装为消息对象
	 *  
	 * @param b
	 * @param tag
	 *  
	 * @return
	 * 
	 */
	public SnapTickEntity buildBinary3201MsgSnapEntity(byte[] b , LinkedHashMap<Integer, String> tag ){
		// Decodes a binary trade of 69 bytes. The header tags are stored as plain strings, so none
		// are parsed, but each must be present because the map rejects null.
		SnapTickEntity s = new SnapTickEntity();
		Map<String, String> extendField = new ConcurrentHashMap<>();
		
		try {
			 bufData.clear();
			 bufData.put(b);
			 bufData.flip();
			 
			 s.setMtype(tag.get(35));	        //消息类型
			 extendField.put("SendingTime", tag.get(52));         //原始时间 
			 s.setSeqNo(tag.get(34));          //消息序列号 
			 extendField.put("BodyLength", tag.get(9));         //消息长度 

			 extendField.put("categoryID", tag.get(10142));
			 extendField.put("msgSeqID", tag.get(10072));      //市场内部序列号
			 extendField.put("msgCount", tag.get(5468));         //消息条数
			
			 // Body order: ID 8, time 4, channel 4, record number 4, then six longs (business
			 // index, price, quantity, money, buy number, sell number) and a 1-byte flag.
			 bufData.get(bytes8);
			 s.setSecurityID(new String(bytes8,"gbk").trim());			     //证券代码 
			 
			 int tradeTime = bufData.getInt();
			 // tickTime joins the tag-52 date with the zero-padded trade time to form the entity's
			 // time.
			 String sdate = tickTime(tag, tradeTime);
			 s.setOrigTime(sdate);				         //成交时间
			 s.setTransactTime(tradeTime);				         //成交时间
			 s.setChannelNo(bufData.getInt());						 //频道代码  
			 s.setApplSeqNum(bufData.getInt());			         //成交或订单 记录号  
			 
			 extendField.put("BizIndex", bufData.getLong()+"");			         //业务序号 
			 s.setLastPx(bufData.getLong() );					     //成交价  
			 s.setLastQty(bufData.getLong() );					     //成交量 
			 
			 s.setTradeMoney(bufData.getLong() );					     //成交金额 
			 s.setTradeBuyNo(bufData.getLong() );					     //买方订单号
			 s.setTradeSellNo(bufData.getLong() );				    	 //卖方订单号
			 
			 // bytes1 is the instance's scratch array and is refilled by every binary tick
			 // builder, so the tick keeps its own copy.
			 bufData.get(bytes1);
			 s.setExecType( bytes1.clone() );						         //成交标志 
			
			 s.setChksum(tag.get(10));
			 
			 s.setExtendField(extendField);
         } catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
         }
	     return s;
    }

	
	/***
	 * 
	 * 通过二进制固定收益成交数据组装为消息对象
	 *  
	 * @param b
	 * @param tag
	 *  
	 * @return
	 * 
	 */
	public SnapTickEntity buildBinary3209MsgSnapEntity(byte[] b , LinkedHashMap<Integer, String> tag ){
		// Decodes a binary fixed-income trade with exactly the same 69-byte layout and header
		// handling as the binary 3201 builder.
		SnapTickEntity s = new SnapTickEntity();
		Map<String, String> extendField = new ConcurrentHashMap<>();
		
		try {
			 bufData.clear();
			 bufData.put(b);
			 bufData.flip();
			 
			 s.setMtype(tag.get(35));	        //消息类型
			 extendField.put("SendingTime", tag.get(52));         //原始时间 
			 s.setSeqNo(tag.get(34));          //消息序列号 
			 extendField.put("BodyLength", tag.get(9));         //消息长度 

			 extendField.put("categoryID", tag.get(10142));
			 extendField.put("msgSeqID", tag.get(10072));      //市场内部序列号
			 extendField.put("msgCount", tag.get(5468));         //消息条数
			
			 bufData.get(bytes8);
			 s.setSecurityID(new String(bytes8,"gbk").trim());			     //证券代码 
			 
			 int tradeTime = bufData.getInt();
			 String sdate = tickTime(tag, tradeTime);
			 s.setOrigTime(sdate);				         //成交时间
			 s.setTransactTime(tradeTime);				         //成交时间
			 s.setChannelNo(bufData.getInt());						 //频道代码  
			 s.setApplSeqNum(bufData.getInt());			         //成交或订单 记录号  
			 
			 extendField.put("BizIndex", bufData.getLong()+"");			         //业务序号 
			 s.setLastPx(bufData.getLong());					     //成交价  
			 s.setLastQty(bufData.getLong());					     //成交量 
			 
			 s.setTradeMoney(bufData.getLong() );					     //成交金额 
			 s.setTradeBuyNo(bufData.getLong());					     //买方订单号
			 s.setTradeSellNo(bufData.getLong() );				    	 //卖方订单号
			 
			 // The flag is cloned out of the shared scratch array so later messages cannot change
			 // it.
			 bufData.get(bytes1);
			 s.setExecType( bytes1.clone() );						         //成交标志 
			
			 s.setChksum(tag.get(10));
			 
			 s.setExtendField(extendField);
         } catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
         }
	     return s;
    }

	/***
	 * 
	 * 通过二进制综合行情数据组装为消息对象
	 *  
	 * @param b
	 * @param tag
	 *  
	 * @return
	 * 
	 */
	public SnapShotEntity buildBinaryM3108MsgToSnapEntity(byte[] b , LinkedHashMap<Integer, String> tag ){
		// Decodes a binary composite snapshot. It has the 3202 shape, but levels carry no price
		// and the tail is shorter.
		SnapShotEntity  s = new SnapShotEntity();

		Map<String , String> extendFieldStr = new ConcurrentHashMap<>();
		Map<String , Long> extendFieldLong = new ConcurrentHashMap<>();
		Map<String , Double> extendFieldDbl = new ConcurrentHashMap<>();
		
		 try {
			 bufData.clear();
			 bufData.put(b);
			 bufData.flip(); 
			 
			 s.setMtype(tag.get(35)) ; 	        //消息类型
			 extendFieldLong.put("SendingTime", Long.valueOf(tag.get(52)));         //原始时间 
			 s.setSeqNo(tag.get(34)) ;          //消息序列号 
			 extendFieldLong.put("BodyLength", Long.valueOf(tag.get(9)));         //消息长度 

			 extendFieldLong.put("categoryID", Long.valueOf(tag.get(10142)));         //市场ID 
			 extendFieldStr.put("msgSeqID", tag.get(10072)) ;      //市场内部序列号 
			 extendFieldLong.put("msgCount", Long.valueOf(tag.get(5468)));         //消息条数 
			 
			 bufData.get(bytes8);
			 s.setSecurityID(new String(bytes8,"gbk").trim());			     //证券代码
			 
			 String DataTimeStamp = bufData.getInt() + "";
			 if (DataTimeStamp.length()<=5)
				 DataTimeStamp = '0'+DataTimeStamp;
			 String sdate = tag.get(52).substring(0,8) + DataTimeStamp +"000"; //证券源时间
			 s.setOrigTime(sdate) ;
			 
			 bufData.get(bytes8); 
			 extendFieldStr.put("InstrumentStatus" ,new String(bytes8,"gbk").trim());
			
			 // Four longs follow the status: close, volume, long position and trades.
			 s.setClosePx(bufData.getLong()+"");							  //收盘价
			 s.setTotalVolumeTrade(bufData.getLong());				          //总成交量
			 s.setTotalLongPosition(bufData.getLong());			          //总持仓量  
			 
			 s.setNumTrades(bufData.getLong());					          //总成交笔数  	         
			 // Each level is 12 bytes, an 8-byte quantity and a 4-byte count, so five levels take
			 // 60 bytes.
			 int NoBidPriceLevel = bufData.get();
			 extendFieldLong.put("NoBidLevel", 1L*NoBidPriceLevel);				         //BidPriceLeve 队列个数  
			
			 MDEntry nbl = null;
			 Vector<MDEntry> buys = new Vector<MDEntry>();
			 if (NoBidPriceLevel > 0) 
	          for (int j = 0; j < NoBidPriceLevel; j++) {
	        	    nbl = new MDEntry();
	        	    
	        	    nbl.setMDEntrySize(bufData.getLong());  			     //买队列数量
				    nbl.setNumOfOrders(bufData.getInt());    	         //买队列笔数
				    buys.add(nbl);
			   }
			 s.setBuys(buys);	
			
		     int NoOfferLevel = bufData.get();
		     extendFieldLong.put("NoOfferLevel", 1L*NoOfferLevel);				         //OfferPriceLevel队列个数 
		     
		     MDEntry nbll = null;
			 Vector<MDEntry> sells = new Vector<MDEntry>();
			 if ( NoOfferLevel > 0)  
	          for (int j = 0; j < NoOfferLevel; j++) {
	               nbll = new MDEntry();

				   nbll.setMDEntrySize(bufData.getLong());  		     //卖队列数量
				   nbll.setNumOfOrders(bufData.getInt());    	     //卖队列笔数
				   sells.add(nbll);
			   }
			 s.setSells(sells);	 
 
			 int NoBid1Orders = bufData.get();
			 Order order = null;
			 Vector<Order> buyOrders = new Vector<Order>();
			 if ( NoBid1Orders > 0 )  
	         for (int j = 0; j < NoBid1Orders; j++) {
			    order = new Order();					     //买队列
			    order.setOrderQty(bufData.getInt()); 
			    buyOrders.add(order);
			 }
			 
			 
			 int NoOffer1Orders = bufData.get();
			 Vector<Order> sellOrders = new Vector<Order>();
			 
			 if ( NoOffer1Orders > 0  ) 
	          for (int j = 0; j < NoOffer1Orders; j++) {
			      order = new Order();
			      order.setOrderQty(bufData.getInt());                  //卖队列
 
			      sellOrders.add(order);
			   }
			
		    // As in the binary 3202 builder, all levels on a side share one order list and one
		    // count.
		    for (int i = 0; i < buys.size(); i++) {
				    nbl = buys.get(i);
			        nbl.setNoOrdersCounts(NoBid1Orders); //买队列上数量
                    nbl.setNoOrders(buyOrders);          //买队列上
            }
		   
		    for (int i = 0; i < sells.size(); i++){
        	        nbl = sells.get(i);
                    nbl.setNoOrdersCounts(NoOffer1Orders); 
                    nbl.setNoOrders(sellOrders);
            }
			
			// The tail is 40 bytes: bid quantity 8, withdraw count 4, withdraw amount 8, then the
			// same three fields for the offer side.
			extendFieldLong.put("TotalBidQty", bufData.getLong());         //委托买入总量   
			extendFieldLong.put("WithdrawBuyNumber", 1L*bufData.getInt()) ;      //买入撤单笔数
			extendFieldLong.put("WithdrawBuyAmount", bufData.getLong());	  //买入撤单数量
 
			extendFieldLong.put("TotalOfferQty", bufData.getLong());      //委托卖出总量 
			extendFieldLong .put("WithdrawSellNumber", 1L*bufData.getInt()) ;   //卖出撤单笔数
			extendFieldLong .put("WithdrawSellAmount", bufData.getLong());	     //卖出撤单数量

			s.setExtendFieldStr(extendFieldStr);
			s.setExtendFieldLong(extendFieldLong);
			s.setExtendFieldDbl(extendFieldDbl);
		    
			s.setChksum(tag.get(10));
    		
         } catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
         }
	     return s;
    }

	/***
	 * 
	 * 通过二进制逐笔委托数据组装为消息对象
	 *  
	 * @param b
	 * @param tag
	 *  
	 * @return
	 * 
	 */
	public SnapTickEntity buildBinary5801MsgSnapEntity(byte[] b , LinkedHashMap<Integer, String> tag ){
		// Decodes a binary order of 58 bytes: ID 8, time 4, channel 4, record number 4, four
		// longs, a 1-byte side and a 5-byte flag.
		SnapTickEntity s = new SnapTickEntity();
		Map<String, String> extendField = new ConcurrentHashMap<>();
		
		try {
			 bufData.clear();
			 bufData.put(b);
			 bufData.flip();
			 
			 s.setMtype(tag.get(35));	        //消息类型
			 extendField.put("SendingTime", tag.get(52));         //原始时间 
			 s.setSeqNo(tag.get(34));          //消息序列号 
			 extendField.put("BodyLength", tag.get(9));         //消息长度 

			 extendField.put("categoryID", tag.get(10142));
			 extendField.put("msgSeqID", tag.get(10072));      //市场内部序列号
			 extendField.put("msgCount", tag.get(5468));         //消息条数
			
			 bufData.get(bytes8);
			 s.setSecurityID(new String(bytes8,"gbk").trim());			     //证券代码 
			 
			 int orderTime = bufData.getInt();
			 // The order time is expanded with tickTime the same way as the binary trade time.
			 String sdate = tickTime(tag, orderTime);
			 s.setOrigTime(sdate);				         //委托时间
			 s.setTransactTime(orderTime);				         //委托时间
			 
			 s.setChannelNo(bufData.getInt());						 //频道代码  
			 s.setApplSeqNum(bufData.getInt());			         //订单 记录号  
			 
			 extendField.put("BizIndex", bufData.getLong()+"");			         //业务序号 
			 s.setLastPx(bufData.getLong());					     //委托价  
			 // The balance is stored on the entity and as text under Balance.
			 s.setBalance(bufData.getLong());					     //委托量 
			 extendField.put("Balance", s.getBalance()+"");
			 
			 // The order number is stored on the entity and as text under OrderNo.
			 s.setOrderNO(bufData.getLong() );					     //委托序号 
			 extendField.put("OrderNo", s.getOrderNO()+"");
			 
			 bufData.get(bytes1);
			 s.setExecType( bytes1.clone() );						         //委托方向 
			 
			 // The 5-byte flag is trimmed of padding before it is stored.
			 bufData.get(bytes5);
			 extendField.put("OrderFlag", new String(bytes5,"gbk").trim());			         //委托标志 
			 
			 s.setChksum(tag.get(10));
			 
			 s.setExtendField(extendField);
         } catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
         }
	     return s;
    }

	/***
	 * 
	 * 通过二进制行情数据组装为消息对象
	 *  
	 * @param b
	 * @param tag
	 *  
	 * @return
	 * 
	 */
	public SnapShotEntity buildBinaryM3115MsgToSnapEntity(byte[] b , LinkedHashMap<Integer, String> tag ){
		// Decodes a binary market summary of 20 bytes: time 4, date 4, symbol total 4 and session
		// ID 8.
		SnapShotEntity  s = new SnapShotEntity();

		Map<String , String> extendFieldStr = new ConcurrentHashMap<>();
		Map<String , Long> extendFieldLong = new ConcurrentHashMap<>();
		Map<String , Double> extendFieldDbl = new ConcurrentHashMap<>();
		
		 try {
			 bufData.clear();
			 bufData.put(b);
			 bufData.flip(); 
			 
			 s.setMtype(tag.get(35)) ; 	        //消息类型
			 extendFieldLong.put("SendingTime", Long.valueOf(tag.get(52)));         //原始时间 
			 s.setSeqNo(tag.get(34)) ;          //消息序列号 
			 extendFieldLong.put("BodyLength", Long.valueOf(tag.get(9)));         //消息长度 

			 extendFieldLong.put("categoryID", Long.valueOf(tag.get(10142)));         //市场ID 
			 extendFieldStr.put("msgSeqID", tag.get(10072)) ;      //市场内部序列号 
			 extendFieldLong.put("msgCount", Long.valueOf(tag.get(5468)));         //消息条数 
			 
			 // OrigTime is padded with one leading zero up to eight digits, then a single 0 is
			 // appended. 9300000 becomes 093000000 after the date prefix.
			 String OrigTime = bufData.getInt()+"";
			 if (OrigTime.length()<=7)
				 OrigTime = '0'+OrigTime;
				 
			 String sdate = tag.get(52).substring(0,8) + OrigTime + "0"; //证券源时间
			 s.setOrigTime(sdate);
 
			 // The original date is stored on the entity and widened into the Long map.
			 s.setOrigDate(bufData.getInt());				     //原始日期 
			 extendFieldLong.put("OrigDate", s.getOrigDate()+0L);
			 
			 s.setTotNoRelatedSym(bufData.getInt());	         //证券总个数
			 extendFieldLong.put("TotNoRelatedSym", s.getTotNoRelatedSym()+0L);
			 
			 // The session ID is stored on the entity and copied into the string map.
			 bufData.get(bytes8); 
			 s.setTradingSessionID(new String(bytes8,"gbk").trim());			     //交易对象标识 
			 extendFieldStr.put("TradingSessionID", s.getTradingSessionID());

			 s.setExtendFieldStr(extendFieldStr);
			 s.setExtendFieldLong(extendFieldLong);
			 s.setExtendFieldDbl(extendFieldDbl);
			
			 s.setChksum(tag.get(10));
    		
         } catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
         }
	     return s;
   }

	/**
	 * The date of tag 52, then a binary tick time padded to eight digits: 9300006 gives
	 * "yyyyMMdd09300006".
	 */
	private static String tickTime(Map<Integer, String> tag, int time) {
		// Tag 52 needs at least eight characters. An eight-digit time such as 14300006 passes
		// through unpadded, giving yyyyMMdd14300006.
		return tag.get(52).substring(0,8) + ((time+"").length()==7 ? "0"+time : time+"");
	}

	/***
	 * 
	 * 通过FAST获取ETF参考数据消息解析,组装为消息对象
	 *  
	 * @param decodeMsg
	 * @param tag
	 *  
	 * @return
	 * 
	 */
	public SnapTickEntity build1502MsgSnapEntity(GroupValue decodeMsg ,LinkedHashMap<Integer, String> tag ) {
		// Builds an ETF reference record from a FAST message. All six ETF fields are always
		// present as keys in the map.
		SnapTickEntity s = new SnapTickEntity();
		Map<String, String> extendField = new ConcurrentHashMap<>();
		String sdate;
		
		s.setMtype(decodeMsg.getString("MessageType"));
		
		 s.setSeqNo(tag.get(10072));
		 if (decodeMsg.getValue("TickIndex")!=null)
		 	 s.setApplSeqNum(decodeMsg.getInt("TickIndex"));
 
		 if (decodeMsg.getValue("Channel")!=null)
		 	 s.setChannelNo(decodeMsg.getInt("Channel"));
		 
 		s.setSecurityID(decodeMsg.getString("SecurityID"));
         
		sdate = tag.get(52);
		s.setOrigTime(sdate);											
		
		
		// DataTimeStamp is read as a long without a presence check, so the template must carry it.
		long dataTimeStamp = decodeMsg.getLong("DataTimeStamp");
		extendField.put("DataTimeStamp",dataTimeStamp+"");
		if (!Objects.isNull(decodeMsg.getValue("SecurityID"))) {
		    s.setSecurityID(decodeMsg.getString("SecurityID"));
		}
		// An absent ETF field is stored as an empty string. Consumers therefore always find all
		// six keys, and the map never receives null.
		if (!Objects.isNull(decodeMsg.getValue("ETFBuyNumber"))){
			extendField.put("ETFBuyNumber",decodeMsg.getInt("ETFBuyNumber")+"");
     	}else{
     		extendField.put("ETFBuyNumber","");
     	}
		if (!Objects.isNull(decodeMsg.getValue("ETFBuyAmount"))) {
			extendField.put("ETFBuyAmount",decodeMsg.getLong("ETFBuyAmount") + "");
		}else{
			extendField.put("ETFBuyAmount","");
		}
		if (!Objects.isNull(decodeMsg.getValue("ETFBuyMoney"))) {
			extendField.put("ETFBuyMoney",decodeMsg.getLong("ETFBuyMoney")+"");
		}else{
			extendField.put("ETFBuyMoney","");
		}
		if (!Objects.isNull(decodeMsg.getValue("ETFSellNumber"))) {
			extendField.put("ETFSellNumber",decodeMsg.getInt("ETFSellNumber")+"");
		}else{
		    extendField.put("ETFSellNumber","");
		}
		if (!Objects.isNull(decodeMsg.getValue("ETFSellAmount"))) {
			extendField.put("ETFSellAmount",decodeMsg.getLong("ETFSellAmount")+"");
		}else{
			extendField.put("ETFSellAmount","");
		}
		if (!Objects.isNull(decodeMsg.getValue("ETFSellMoney"))) {
			extendField.put("ETFSellMoney",decodeMsg.getLong("ETFSellMoney")+"");
		}else{
			extendField.put("ETFSellMoney","");
		}
		s.setExtendField(extendField);
		return s;
	}

	/***
	 * 通过FAST解析基金净值估值的数据
	 *
	 * @param decodeMsg
	 * @param tag
	 *
	 * @return
	 *
	 */
	public SnapTickEntity build5815MsgSnapEntity(GroupValue decodeMsg , LinkedHashMap<Integer, String> tag ) {
		// Builds a fund-valuation record from a FAST message. The security ID is fixed at 000000,
		// and only the channel and current index are taken from the message.
		SnapTickEntity s = new SnapTickEntity();
		Map<String, String> extendField = new ConcurrentHashMap<>();
		
		s.setMtype(decodeMsg.getString("MessageType")+"");
        s.setSecurityID("000000");
        s.setOrigTime(tag.get(52));
		if (decodeMsg.getValue("Channel")!=null)
			s.setChannelNo(decodeMsg.getInt("Channel"));
		if (decodeMsg.getValue("CurrentIndex")!=null)
			extendField.put("CurrentIndex",decodeMsg.getLong("CurrentIndex")+"");
		
		s.setExtendField(extendField);
		return s;
	}

}
