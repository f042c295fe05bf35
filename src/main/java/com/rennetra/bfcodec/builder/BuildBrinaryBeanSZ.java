/*
 * Decodes fixed-layout binary market-data messages into SnapShotEntity and SnapTickEntity objects,
 * reading every number big-endian through ByteBuffer. Each build method copies the whole message
 * into the shared bufData buffer, flips it and reads header fields in wire order, so one field
 * read at the wrong width shifts every later field. The snapshot and 30XX9x decoders then branch
 * on the trimmed MDStreamID to read a stream-specific body. The snapshot decoder reads its header
 * through buildBinary3XXX11MsgCommon, continues from where that left the buffer, and hands the
 * parsed entries to setSZValue. bufData and the scratch arrays are instance state reused by every
 * call, so calls on one instance must not overlap, and exceptions are logged while the partly
 * filled entity is still returned.
 */
package com.rennetra.bfcodec.builder;

import com.rennetra.bfcodec.entity.MDEntry;
import com.rennetra.bfcodec.entity.Order;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.SnapTickEntity;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuildBrinaryBeanSZ {
	
	private final Logger log = LoggerFactory.getLogger(getClass());
	private final int bufSize = 1024*1024;
	/**
	 * Shared 1 MB decode buffer, cleared before each message is copied in; a message longer than
	 * bufSize makes put throw BufferOverflowException, which the calling method's catch logs.
	 */
	private ByteBuffer bufData = ByteBuffer.allocate(bufSize);
	/**
	 * Scratch arrays whose lengths fix the width of the text fields read into them; new String
	 * copies the bytes, so each array can be overwritten by the next read.
	 */
	private byte[] oneByte = new byte[1];
	private byte[] twoBytes = new byte[2];
	private byte[] threeBytes = new byte[3];
	private byte[] fourBytes = new byte[4];	
	private byte[] sixBytes = new byte[6];
	private byte[] eightBytes = new byte[8];	
	private byte[] tenBytes = new byte[10];
	private byte[] sixteenBytes = new byte[16];
	private byte[] bytes120 = new byte[120];
	private byte[] bytes160 = new byte[160];
	
	/**
	 * Reads the 83-byte common snapshot header into ss and extendField and returns the buffer
	 * position where the body starts. On an exception the position where reading stopped is
	 * returned instead.
	 */
	public int buildBinary3XXX11MsgCommon(byte[] msg,Map<String, String> extendField,SnapShotEntity ss) {
		int pos = 0;
		try {
			bufData.clear();
			bufData.put(msg);
			bufData.flip();
			String mtype = bufData.getInt()+"";
			ss.setMtype(mtype);
						
			// MsgLen is read only to advance past its 4 bytes.
			bufData.getInt(); //MsgLen
			long OrigTime = bufData.getLong();
			ss.setOrigTime(OrigTime+"");
			ss.setChannelNo(bufData.getShort());
			bufData.get(threeBytes); 
			// trim strips the space or NUL padding, so the caller can compare against exact codes
			// such as "010".
			extendField.put("MDStreamID", new String(threeBytes,"UTF-8").trim());
			bufData.get(eightBytes);
			ss.setSecurityID(new String(eightBytes,"UTF-8").trim());
			
			bufData.get(fourBytes);
			extendField.put("SecurityIDSource", new String(fourBytes,"UTF-8").trim());
			bufData.get(eightBytes);
			extendField.put("TradingPhaseCode", new String(eightBytes,"UTF-8").trim());
			
			ss.setPreClosePx(bufData.getLong()+"");
			ss.setNumTrades(bufData.getLong());
			ss.setTotalVolumeTrade(bufData.getLong());			
			ss.setTotalValueTrade(bufData.getLong()+"");
			
		}catch(Exception e) {
			log.error(e.getMessage(),e);
		}
		
		// After a full header the position is 4+4+8+2+3+8+4+8+8+8+8+8 = 83.
		pos = bufData.position();
		return pos;
	}
	
	/**
	 * Builds a full snapshot: common header, a body chosen by MDStreamID, the price fields and
	 * order ladders from setSZValue, the three extend-field maps, and finally the trailing
	 * checksum.
	 */
	public SnapShotEntity buildBinary3XXX11MsgToSnapEntity(byte[] msg) {
		SnapShotEntity  ss = new SnapShotEntity();
		Vector<String> 	      buyPrice   = new Vector<String>();
		Vector<String> 	      buySize    = new Vector<String>();
		Vector<String> 	      buyOrds    = new Vector<String>();
		Vector<String> 	      sellOrds   = new Vector<String>();
		Vector<MDEntry>   MDEntries	     = new Vector<MDEntry>();		
		long NoMDEntries = 0;
		
		Map<String,String> extendFieldStr = new ConcurrentHashMap<String,String>();
		Map<String,Long> extendFieldLong = new ConcurrentHashMap<String,Long>();
		Map<String,Double> extendFieldDbl = new ConcurrentHashMap<String,Double>();
		try {
			int pos = buildBinary3XXX11MsgCommon(msg, extendFieldStr, ss);
			bufData.position(pos);
			// If the header failed before MDStreamID was stored, md is null, the equals call
			// throws, and the outer catch logs it.
			String md = extendFieldStr.get("MDStreamID");
			if(md.equals("010") || md.equals("020") || md.equals("030") || md.equals("040")) {
				// Each entry is 32 fixed bytes (type 2, price 8, size 8, level 2, order count 8,
				// listed orders 4) plus 8 bytes per listed order; two entries where the first
				// lists three orders take 4 + (32+24) + 32 = 92 bytes.
				NoMDEntries = bufData.getInt();
				extendFieldLong.put("NoMDEntries", NoMDEntries);
				if(NoMDEntries > 0) {
					long iOrd = 0l;
				 for(int j=0; j < NoMDEntries ; j++) {
					 MDEntry entry = new MDEntry();
					
					 bufData.get(twoBytes);
					 // Two type bytes such as '0',' ' trim to "0", which the side tests below and
					 // setSZValue match against.
					 entry.setMDEntryType(new String(twoBytes,"UTF-8").trim());
					 entry.setMDEntryPx(bufData.getLong()+"");
					 entry.setMDEntrySize(bufData.getLong());
					 entry.setMDPriceLevel(bufData.getShort());
					 entry.setNumOfOrders(bufData.getLong());
					 int NoOrders = bufData.getInt();
					 entry.setNoOrdersCounts(NoOrders);
			
					Vector<Order> ords = new Vector<Order>();
					// setNoOrders is called only when at least one order quantity follows.
					if (NoOrders > 0) {
						for (int k = 0; k < NoOrders; k++) {
							iOrd = bufData.getLong();
							Order ord = new Order();
							ord.setOrderQty(iOrd);
							// Type "0" quantities go to the buy list and type "1" quantities to
							// the sell list.
							if (entry.getMDEntryType().equalsIgnoreCase("0"))
								buyOrds.add(iOrd + "");
							if (entry.getMDEntryType().equalsIgnoreCase("1"))
								sellOrds.add(iOrd + "");
							ords.add(ord);
						}
						entry.setNoOrders(ords);
					}					
					 MDEntries.add(entry);	 					 
				}
			}
		}else if (md.equals("060") || md.equals("061")) {
			// Entries here are 18 bytes each: type, price and size, with no price level or orders.
			NoMDEntries = bufData.getInt();
			extendFieldLong.put("NoMDEntries", NoMDEntries);
			if(NoMDEntries > 0) {
				 for(int j=0; j < NoMDEntries ; j++) {
					 MDEntry entry = new MDEntry();
					 bufData.get(twoBytes);
					 entry.setMDEntryType(new String(twoBytes,"UTF-8").trim());
					 entry.setMDEntryPx(bufData.getLong()+"");
					 entry.setMDEntrySize(bufData.getLong());
					 MDEntries.add(entry);
				}
			 }
		}else if(md.equals("630")) {
			// Entries here are 20 bytes each: type, price, size and price level.
			NoMDEntries = bufData.getInt();
			extendFieldLong.put("NoMDEntries", NoMDEntries);
			if(NoMDEntries > 0) {
				 for(int j=0; j < NoMDEntries ; j++) {
					 MDEntry entry = new MDEntry();
					 bufData.get(twoBytes);
					 entry.setMDEntryType(new String(twoBytes,"UTF-8").trim());
					 entry.setMDEntryPx(bufData.getLong()+"");
					 entry.setMDEntrySize(bufData.getLong());
					 entry.setMDPriceLevel(bufData.getShort());
					 MDEntries.add(entry);	
				 }
			 }
			// When the count is positive a single start and end time pair is read; otherwise both
			// are stored as 0.
			long noComplexEventTimesNum = bufData.getInt();
			extendFieldLong.put("noComplexEventTimesNum", noComplexEventTimesNum);
			if(noComplexEventTimesNum > 0) {
				extendFieldLong.put("ComplexEventStartTime", bufData.getLong());
				extendFieldLong.put("ComplexEventEndTime", bufData.getLong());
			}else {
				extendFieldLong.put("ComplexEventStartTime", 0l);
				extendFieldLong.put("ComplexEventEndTime", 0l);
			}
		}else if(md.equals("900")) {
			// Entries here are 10 bytes each: type and price only.
			NoMDEntries = bufData.getInt();
			extendFieldLong.put("NoMDEntries", NoMDEntries);
			if(NoMDEntries > 0) {
				 for(int j=0; j < NoMDEntries ; j++) {
					 MDEntry entry = new MDEntry();
					 bufData.get(twoBytes);
					 entry.setMDEntryType(new String(twoBytes,"UTF-8").trim());
					 entry.setMDEntryPx(bufData.getLong()+"");
					 MDEntries.add(entry);	
				 }
			 }
		}else if(md.equals("910")) {
			// No entries are read for this stream, so NoMDEntries stays 0.
			extendFieldLong.put("StockNum", (long) bufData.getInt());
		}else if(md.equals("410")) {
			// Entries use the same layout as streams 010 to 040, followed by the sub trading phase
			// codes and the two auction totals.
			NoMDEntries = bufData.getInt();
			extendFieldLong.put("NoMDEntries", NoMDEntries);
			if(NoMDEntries > 0) {
				Vector<Order> ords ;
				 for(int j=0; j < NoMDEntries ; j++) {
					 MDEntry entry = new MDEntry();
					 bufData.get(twoBytes);
					 entry.setMDEntryType(new String(twoBytes,"UTF-8").trim());
					 entry.setMDEntryPx(bufData.getLong()+"");
					 entry.setMDEntrySize(bufData.getLong());
					 entry.setMDPriceLevel(bufData.getShort());
					 entry.setNumOfOrders(bufData.getLong());
					 int NoOrders = bufData.getInt();	
					 entry.setNoOrdersCounts(NoOrders);
					 if(NoOrders > 0) {
						 long iOrd = 0l;
						 ords = new Vector<Order>();
						 for(int k=0;k < NoOrders;k++) {
							 iOrd = bufData.getLong();
							 Order ord = new Order();
							 ord.setOrderQty(iOrd);
							 ords.add(ord);
						 }				
						 entry.setNoOrders(ords);
					  }
					 MDEntries.add(entry);	 
				}
			}
				// Each code is 8 bytes plus a 1-byte type. Repeated puts on the same keys keep only
				// the last pair, and the code is not trimmed.
				int NoSubTradingPhaseCodes = bufData.getInt();
				extendFieldLong.put("NoSubTradingPhaseCodes",(long) NoSubTradingPhaseCodes);
				for(int i=0;i<NoSubTradingPhaseCodes;i++) {
					bufData.get(eightBytes);
					extendFieldStr.put("SubTradingPhaseCode", new String(eightBytes,"UTF-8"));
					extendFieldStr.put("TradingType", bufData.get()+"");
				}				
				extendFieldLong.put("AuctionVolumeTrade",bufData.getLong());
				extendFieldLong.put("AuctionValueTrade",bufData.getLong());				
		}
			
		// NumTrades is copied from the header so the long map carries it next to the body counts.
		extendFieldLong.put("NumTrades", ss.getNumTrades());

		// setSZValue must run before the maps are attached, since it adds price and ladder keys to
		// them.
		setSZValue(ss,MDEntries, extendFieldStr, extendFieldLong, extendFieldDbl);
		
		// Put again so that the key exists for every stream, holding 0 for 910 and for stream ids
		// not listed above.
		extendFieldLong.put("NoMDEntries", NoMDEntries);
		ss.setExtendFieldStr(extendFieldStr);
		ss.setExtendFieldLong(extendFieldLong);
		ss.setExtendFieldDbl(extendFieldDbl);
		
		// The checksum is the int right after the body and is stored as text without being
		// checked; for an unlisted stream id no body is read, so it is taken at position 83.
		int chksum =bufData.getInt();
		ss.setChksum(chksum+"");
		
		}catch(Exception e) {
			log.error(e.getMessage(),e);
		}
		return ss;
	}
	
	/**
	 * Decodes a 30XX91 tick. The header lists bid and offer sequence numbers, and streams 412 to
	 * 414, 416 and 417 append settlement fields.
	 */
	public SnapTickEntity buildBinary30XX91MsgToSnapEntity(byte[] msg) {
		SnapTickEntity ss = new SnapTickEntity();
		Map<String,String> extendField = new ConcurrentHashMap<String,String>();
		try {
			bufData.clear();
			bufData.put(msg);
			bufData.flip();	
			ss.setMtype(bufData.getInt()+"");
			ss.setMsgLen(bufData.getInt());
			ss.setChannelNo(bufData.getShort());
			ss.setApplSeqNum(bufData.getLong());
			// SeqNo carries the same value as ApplSeqNum, as text.
			ss.setSeqNo(ss.getApplSeqNum()+"");
			// Reads as many bytes as the array returned by getMDStreamID holds; the same array is
			// decoded on the next line to pick the branch.
			bufData.get(ss.getMDStreamID());
			String MDStreamID = new String(ss.getMDStreamID(),"UTF-8").trim();
			ss.setBidApplSeqNum(bufData.getLong());
			ss.setOfferApplSeqNum(bufData.getLong());
			bufData.get(eightBytes);
			ss.setSecurityID(new String(eightBytes,"UTF-8").trim());			
			bufData.get(ss.getSecurityIDSource());
			
			ss.setLastPx(bufData.getLong());
			ss.setLastQty(bufData.getLong());
			
			bufData.get(ss.getExecType());
			long TransactTime = bufData.getLong();
			ss.setOrigTime(TransactTime+"");
			ss.setTransactTime(TransactTime);

			ss.setExtendField(extendField);
			switch(MDStreamID) {
			case "412" :
			case "413" :
			case "414" :
			case "417" :{
				// bufData.get() returns a signed byte, so SettlPeriod values above 127 appear
				// negative.
				extendField.put("SettlPeriod", bufData.get()+"");
				extendField.put("SettlType", bufData.getShort() +"");
				break;
			}
			case "416" :{
				extendField.put("SettlPeriod", bufData.get()+"");
				extendField.put("SettlType", bufData.getShort() +"");
				bufData.get(sixteenBytes);
				// InvestorID is 16 bytes here and is kept untrimmed, padding included.
				extendField.put("InvestorID", new String(sixteenBytes,"UTF-8"));
				extendField.put("BidExecInstType", bufData.getShort() +"");
				extendField.put("MarginPrice", bufData.getLong() +"");
				break;
			}			
			}
			ss.setExtendField(extendField);
			// Streams with no case read no extension bytes, so the checksum directly follows
			// TransactTime.
			int chksum =bufData.getInt();
			ss.setChksum(chksum+"");
						
		}catch(Exception e) {
			log.error(e.getMessage(),e);
		}
		return ss;
	}
	
	/**
	 * Decodes a 30XX92 tick, which has no bid or offer sequence numbers. Its extension fields
	 * depend on MDStreamID, and the checksum comes last.
	 */
	public SnapTickEntity buildBinary30XX92MsgToSnapEntity(byte[] msg) {
		SnapTickEntity ss = new SnapTickEntity();		
		Map<String,String> extendField = new ConcurrentHashMap<String,String>();
		try {
			bufData.clear();			
		
			bufData.put(msg);
			bufData.flip();	
			
			String mtype = bufData.getInt() +"";
			ss.setMtype(mtype);
			int MsgLen = bufData.getInt();
			ss.setMsgLen(MsgLen);
			int ChannelNo = bufData.getShort();
			ss.setChannelNo(ChannelNo);
			long ApplSeqNum = bufData.getLong();
			ss.setApplSeqNum(ApplSeqNum);
			ss.setSeqNo(ss.getApplSeqNum()+"");
			bufData.get(ss.getMDStreamID());
			String MDStreamID = new String(ss.getMDStreamID(), "UTF-8").trim();			
			
			bufData.get(eightBytes);
			ss.setSecurityID(new String(eightBytes, "UTF-8").trim());
			bufData.get(ss.getSecurityIDSource());

			// The order price and quantity are stored in the LastPx and LastQty fields.
			long Price = bufData.getLong();
			ss.setLastPx(Price);
			long OrderQty = bufData.getLong();
			ss.setLastQty(OrderQty);

			bufData.get(ss.getExecType());
			long TransactTime = bufData.getLong();
			ss.setOrigTime(TransactTime + "");
			ss.setTransactTime(TransactTime);
		
			switch (MDStreamID) {
			case "011":			    
			case "021":			    
			case "031":			    
			case "411": {
				// The width of OrdType, like ConfirmID, Contactor and ContactInfo below, is the
				// length of the entity's array.
				bufData.get(ss.getOrdType());
				break;
			}
			case "051":
			case "052": {
				bufData.get(ss.getConfirmID());
				bufData.get(ss.getContactor());
				bufData.get(ss.getContactInfo());
				break;
			}
			case "071": {
				// The byte read for ExpirationType is signed.
				short ExpirationDays = bufData.getShort();
				ss.setExpirationDays(ExpirationDays);
				ss.setExpirationType(bufData.get());
				break;
			}
			case "413": 
			case "415": 
			case "417": {
			
				// The extension is 10+6+2+10+120+8+1+2+160 = 319 bytes, and its text fields keep
				// their padding untrimmed.
				bufData.get(tenBytes);
				extendField.put("QuoteID", new String(tenBytes, "UTF-8"));
				bufData.get(sixBytes);
				extendField.put("MemberID", new String(sixBytes, "UTF-8"));
				bufData.get(twoBytes);
				extendField.put("InvestorType", new String(twoBytes, "UTF-8"));
				bufData.get(tenBytes);
				extendField.put("InvestorID", new String(tenBytes, "UTF-8"));
				bufData.get(bytes120);
				extendField.put("InvestorName", new String(bytes120, "UTF-8"));
				bufData.get(eightBytes);
				extendField.put("TraderCode", new String(eightBytes, "UTF-8"));
				extendField.put("SettlPeriod", bufData.get() + "");
				extendField.put("SettlType", bufData.getShort() + "");
				bufData.get(bytes160);
				extendField.put("Memo", new String(bytes160, "UTF-8"));
				break;
			}
			case "416": {
				
				// This layout has no QuoteID and adds order fields after Memo, for 309 +
				// 16+2+2+8+8+8+4 = 357 bytes.
				bufData.get(sixBytes);
				extendField.put("MemberID", new String(sixBytes, "UTF-8"));
				bufData.get(twoBytes);
				extendField.put("InvestorType", new String(twoBytes, "UTF-8"));
				bufData.get(tenBytes);
				extendField.put("InvestorID", new String(tenBytes, "UTF-8"));
				bufData.get(bytes120);
				extendField.put("InvestorName", new String(bytes120, "UTF-8"));
				bufData.get(eightBytes);
				extendField.put("TraderCode", new String(eightBytes, "UTF-8"));
				extendField.put("SettlPeriod", bufData.get() + "");
				extendField.put("SettlType", bufData.getShort() + "");
				bufData.get(bytes160);
				extendField.put("Memo", new String(bytes160, "UTF-8"));
				bufData.get(sixteenBytes);
				extendField.put("SecondaryOrderID", Objects.isNull(new String(sixteenBytes, "UTF-8"))?"":new String(sixteenBytes, "UTF-8"));
				extendField.put("BidTransType", bufData.getShort() + "");
				extendField.put("BidExecInstType", bufData.getShort() + "");
				extendField.put("LowLimitPrice", bufData.getLong() + "");
				extendField.put("HighLimitPrice", bufData.getLong() + "");
				extendField.put("MinQty", bufData.getLong() + "");
				extendField.put("TradeDate", bufData.getInt() + "");

				break;
			}
			}
			ss.setExtendField(extendField);
			
			// Trailing checksum, stored as text without being checked.
			int chksum =bufData.getInt();
			ss.setChksum(chksum+"");
			
		}catch(Exception e) {
			log.error(e.getMessage(),e);
		}
		
		return ss;
	} 
	
	/**
	 * Returns the big-endian int in the first 4 bytes. binData needs at least 8 bytes, otherwise
	 * put throws, and nothing here catches it.
	 */
	public int getMessageType(byte[] binData) {
		 ByteBuffer bb=ByteBuffer.allocate(8);
		 bb.put(binData,0,8);
		 bb.rewind();
		 int mtype = bb.getInt();
		 return mtype;
	}
	
	/**
	 * Routes each entry by its trimmed type into the snapshot's price fields, the double or long
	 * maps, or the buy and sell ladders.
	 */
	private void setSZValue(SnapShotEntity s, Vector<MDEntry> MDEntries,
			Map<String, String> mStr, Map<String, Long> mLong, Map<String, Double> mDbl) {
		String MDStreamID = mStr.get("MDStreamID");
		MDEntry entry;
		Vector<MDEntry> buys = new Vector<MDEntry>();
		Vector<MDEntry> sells = new Vector<MDEntry>();
		
		for (int i = 0; i < MDEntries.size(); i++) {
			entry = MDEntries.get(i);
			String entryType = entry.getMDEntryType();
			// Entry types without a case are skipped.
			switch (entryType) {
			case "xa": {
				s.setPreClosePx(String.valueOf(entry.getMDEntryPx()));
				break;
			}
			case "2":
			case "3": {
				s.setLastPx(String.valueOf(entry.getMDEntryPx()));
				break;
			}
			case "4":
			case "xb": {
				s.setOpenPx(String.valueOf(entry.getMDEntryPx()));
				break;
			}
			case "7":
			case "xc": {
				s.setHighPx(String.valueOf(entry.getMDEntryPx()));
				break;
			}
			case "8":
			case "xd": {
				s.setLowPx(String.valueOf(entry.getMDEntryPx()));
				break;
			}
			case "x1":
			case "x2": 
			case "x5": 
			case "x6": 
			case "x7": 
			case "x8": 
			case "x9": 
			case "xe": 
			case "xf": 
			case "xj": 
			case "xk": 
			case "9": {
				// The entry type itself is the key, with the price parsed as a double.
				mDbl.put(entry.getMDEntryType(), Double.valueOf(entry.getMDEntryPx()));
				break;
			}
			case "x3": {
				// Price and size go under separate buy keys; the "x4" case stores the sell pair
				// the same way.
				mDbl.put("buypricex3", Double.valueOf(entry.getMDEntryPx()));
				mDbl.put("buyx4", (double) entry.getMDEntrySize());
				break;
			}
			case "x4": {
				mDbl.put("sellpricex3", Double.valueOf(entry.getMDEntryPx()));
				mDbl.put("sellx4", (double) entry.getMDEntrySize());
				break;
			}
			case "xg": {
				// For "xg" the size is kept, not the price.
				mLong.put(entry.getMDEntryType(), entry.getMDEntrySize());
				break;
			}
			case "0": {
				// Side-0 entries are placed on the ladder only for these streams; for 060, 061 and
				// 900 they are ignored.
				switch (MDStreamID) {
				case "010":
				case "020":
				case "030":
				case "040":
				case "410":
				case "630": {
					// Vector.add(index, e) needs index <= size, so each side's levels must arrive
					// ascending from 1 with no gaps: levels 1,2 go to indexes 0,1. A level 3
					// arriving before level 2 throws, and the caller's catch then skips the map
					// assignments.
					buys.add(Long.valueOf(entry.getMDPriceLevel() - 1).intValue(), entry);
					// Only the top level's order count is recorded.
					if (1 == entry.getMDPriceLevel())
						mLong.put("buyNoOrders", entry.getNoOrdersCounts());
					break;
				}
				}
				break;
			}
			case "1": {
				switch (MDStreamID) {
				case "010":
				case "020":
				case "030":
				case "040":
				case "410":
				case "630": {
					sells.add(Long.valueOf(entry.getMDPriceLevel() - 1).intValue(), entry);
					if (1 == entry.getMDPriceLevel())
						mLong.put("sellNoOrders", entry.getNoOrdersCounts());
					break;
				}

				}
				break;
			}
			}

		}

		// Both lists are set even when empty.
		s.setBuys((buys));
		s.setSells((sells));
	}

	/**
	 * Decodes a 390019 message. TransactTime precedes ChannelNo here, reading stops after
	 * AmountStatus, and no checksum int is consumed.
	 */
	public SnapTickEntity buildBinary390019MsgToSnapEntity(byte[] oneMessage) {
		SnapTickEntity ss = new SnapTickEntity();
		Map<String,String> extendField = new ConcurrentHashMap<String,String>();
		
		try {
			bufData.clear();
			bufData.put(oneMessage);
			bufData.flip();
			String mtype = bufData.getInt() +"";
			ss.setMtype(mtype);
			int MsgLen = bufData.getInt();
			ss.setMsgLen(MsgLen);

			long TransactTime = bufData.getLong();
			ss.setOrigTime(TransactTime + "");
			ss.setTransactTime(TransactTime);
						
			int	ChannelNo = bufData.getShort();
			ss.setChannelNo(ChannelNo);
			bufData.get(eightBytes);
			// These text fields are stored untrimmed.
			extendField.put("MarketID", new String(eightBytes,"UTF-8"));
			bufData.get(eightBytes);
			extendField.put("MarketSegmentID", new String(eightBytes,"UTF-8"));
			bufData.get(fourBytes);
			extendField.put("TradingSessionID", new String(fourBytes,"UTF-8"));
			bufData.get(fourBytes);
			extendField.put("TradingSessionSubID", new String(fourBytes,"UTF-8"));
			
			extendField.put("TradSesStatus", bufData.getShort()+"");
			extendField.put("TradSesStartTime", bufData.getLong()+"");
			extendField.put("TradSesEndTime", bufData.getLong()+"");
			extendField.put("ThresholdAmount", bufData.getLong()+"");
			long posAmt = bufData.getLong();
		
			// A zero amount is stored as "0.0000" and any other as the raw integer, so 12345
			// becomes "12345".
			if(posAmt==0) {
				extendField.put("PosAmt", "0.0000");
			} else {
				extendField.put("PosAmt", posAmt + "");
			}
			// AmountStatus is a single byte decoded as a one-character string.
			bufData.get(oneByte);
			extendField.put("AmountStatus", new String(oneByte,"UTF-8"));
			
			ss.setExtendField(extendField);
		}catch(Exception e) {
			log.error(e.getMessage(),e);
		}
		
		return ss;
	}
	
	/**
	 * Decodes a 390013 message: security identity, financial status, then a counted list of switch
	 * type and status pairs, with no checksum read.
	 */
	public SnapTickEntity buildBinary390013MsgToSnapEntity(byte[] oneMessage) {
		SnapTickEntity ss = new SnapTickEntity();
		Map<String,String> extendField = new ConcurrentHashMap<String,String>();
		
		try {
			bufData.clear();
			bufData.put(oneMessage);
			bufData.flip();
			
			String mtype = bufData.getInt() +"";
			ss.setMtype(mtype);
			int MsgLen = bufData.getInt();
			ss.setMsgLen(MsgLen);
			
			long TransactTime = bufData.getLong();
			ss.setOrigTime(TransactTime + "");
			ss.setTransactTime(TransactTime);
										
			int	ChannelNo = bufData.getShort();
			ss.setChannelNo(ChannelNo);
			
			bufData.get(eightBytes);
			// Only SecurityID is trimmed; SecurityIDSource and FinancialStatus keep their padding.
			ss.setSecurityID(new String(eightBytes,"UTF-8").trim());			
			bufData.get(fourBytes);
			extendField.put("SecurityIDSource", new String(fourBytes,"UTF-8"));
			bufData.get(eightBytes);
			extendField.put("FinancialStatus", new String(eightBytes,"UTF-8"));
			
			// Each switch is two shorts, type then status.
			int NoSwitch = bufData.getInt();
			extendField.put("NoSwitch", NoSwitch +"");
			StringBuffer sb = new StringBuffer(); 
			// switch types and statuses are accumulated as space-separated lists
			for(int i=0;i<NoSwitch;i++) {
				// With NoSwitch 2 and pairs (1,1) and (2,0), the type becomes "1 2" and the status
				// "1 0". With 0, neither key is set.
				if(i==0) {
					extendField.put("SecuritySwitchType", bufData.getShort() + "");
					extendField.put("SecuritySwitchStatus", bufData.getShort() + "");
				}else {
					extendField.put("SecuritySwitchType", extendField.get("SecuritySwitchType") + " " + bufData.getShort());
					extendField.put("SecuritySwitchStatus", extendField.get("SecuritySwitchStatus") + " " + bufData.getShort());
				}
			}
			ss.setExtendField(extendField);
			
		}catch(Exception e) {
			log.error(e.getMessage(),e);
		}
		
		return ss;
	}

}
