/*
 * Turns one FAST-decoded market-data message into a SnapShotEntity. buildFastM102MsgToSnapEntity
 * copies header values from two maps keyed by tag number and from named fields of the decoded
 * group. It then converts each element of the MDFullGrp sequence into an MDBJEntry. setBJFastValue
 * spreads those entries into string, long and double maps by their entry-type code. The three maps
 * are attached to the snapshot last, after both passes have filled them.
 */
package com.rennetra.bfcodec.builder;

import com.rennetra.bfcodec.entity.MDBJEntry;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.util.MarketDataUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.openfast.GroupValue;
import org.openfast.SequenceValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuildBrinaryBeanBJ {
	private final Logger log = LoggerFactory.getLogger(this.getClass());
	private final int bufSize = (1 * 1024 * 1024);
	private ByteBuffer bufData = ByteBuffer.allocate(bufSize);
	
	private byte[]	bArr1 = new byte[1];
	private byte[]	bArr2 = new byte[2];
	private byte[]	bArr3 = new byte[3];
	private byte[]	bArr4 = new byte[4];
	private byte[]	bArr5 = new byte[5];
	/**
	 * Reassigned to the Symbol bytes on each build, so after a call its length follows the message
	 * rather than eight, and the field is shared by every call on this instance.
	 */
	private byte[]	bArr8 = new byte[8];
	private byte[]	bArr12 = new byte[12];
	private byte[]	bArr16 = new byte[16];
	private byte[]	bArr30 = new byte[30];
	private byte[]  bArr128 = new byte[128];

	public SnapShotEntity buildFastM102MsgToSnapEntity(GroupValue decodeMsg, LinkedHashMap<Integer, String> fixtag,
			LinkedHashMap<Integer, String> tag
			) {
		// Number of decimal places kept for each entry price.
		int scale = 6;
		SnapShotEntity s = new SnapShotEntity();
		// ConcurrentHashMap rejects null values, so each tag put below must be present in its map
		// or the put throws NullPointerException. The later guards that turn a null into an empty
		// string exist for the same reason.
		Map<String, String> extendFieldStr = new ConcurrentHashMap<String, String>();
		Map<String, Long> extendFieldLong = new ConcurrentHashMap<String, Long>();
		Map<String, Double> extendFieldDbl = new ConcurrentHashMap<String, Double>();
		BigDecimal bd = null;
		
		// The send time and the checksum come from tag; every other header value comes from
		// fixtag.
		s.setOrigTime(tag.get(52));
		s.setMtype(fixtag.get(35));
		s.setSeqNo(fixtag.get(1181));
		
		extendFieldStr.put("ApplID", fixtag.get(1180));
		extendFieldStr.put("MDUpdateType", fixtag.get(265));
		extendFieldStr.put("SeqNo", fixtag.get(1181));
		String TradeDate = fixtag.get(75);
		extendFieldStr.put("TradeDate", TradeDate);
		String LastUpdateTime = fixtag.get(779);
		extendFieldStr.put("LastUpdateTime", LastUpdateTime);
		extendFieldStr.put("MDCount", fixtag.get(5468));
		extendFieldStr.put("SecurityType", fixtag.get(167));
	    extendFieldStr.put("TradSesMode", fixtag.get(339));

		extendFieldStr.put("MDStreamID", decodeMsg.getString("MDStreamID"));
		s.setSecurityID(decodeMsg.getString("SecurityID"));

		  try { bArr8 = decodeMsg.getBytes("Symbol"); if(bArr8!=null) {
		  // The GBK bytes become a String, and trim drops padding of spaces and control
		  // characters, NUL included, from both ends; a null Symbol adds no key.
		  extendFieldStr.put("Symbol",new String(bArr8,"gbk").trim()); } }
		  catch(UnsupportedEncodingException e) {
		  e.printStackTrace();
		  }
		
		Vector<MDBJEntry> l = new Vector<MDBJEntry>();
		
		// A message without MDFullGrp yields an empty entry list, so setBJFastValue adds nothing.
		if(decodeMsg.getValue("MDFullGrp")!=null) {
			SequenceValue sv = decodeMsg.getSequence("MDFullGrp");
			if (sv != null) {
				GroupValue[] gv = sv.getValues();
				MDBJEntry nsh = null;
				int NoMDEntriesCounts = gv.length;
				for (int i = 0; i < NoMDEntriesCounts; i++) {
					nsh = new MDBJEntry();
					nsh.setMDEntryType(gv[i].getString("MDEntryType"));
					if(gv[i].getValue("MDEntryPx")!=null) {
						// The double is converted exactly, then rounded half-up to six places; for
						// example, the binary value of 0.1, 0.1000000000000000055..., becomes
						// 0.100000.
						bd = new BigDecimal(gv[i].getDouble("MDEntryPx"));
						bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
						nsh.setMDEntryPx(bd.doubleValue());
					}
					if(gv[i].getValue("MDEntrySize")!=null) {
						nsh.setMDEntrySize(gv[i].getLong("MDEntrySize"));
					}
					// The entry time is carried in the price-level-operator field, which
					// setBJFastValue reads for string codes; a missing time is stored as an empty
					// string rather than null.
					if(gv[i].getString("MDEntryTime")!=null) {
						nsh.setPriceLevelOperator(gv[i].getString("MDEntryTime"));
					}else {
						nsh.setPriceLevelOperator("");
					}
					if(gv[i].getValue("MDEntryPositionNo")!=null) {
						nsh.setMDPriceLevel(gv[i].getByte("MDEntryPositionNo"));
					}
					l.add(nsh);
				}
			}
		}
		// Defaults to an empty string because the map cannot hold null.
		extendFieldStr.put("TradingPhaseCode", decodeMsg.getString("TradingPhaseCode")==null?"":decodeMsg.getString("TradingPhaseCode"));
		 setBJFastValue(s, l, extendFieldStr, extendFieldLong, extendFieldDbl);
		s.setExtendFieldStr(extendFieldStr);
		s.setExtendFieldLong(extendFieldLong);
		s.setExtendFieldDbl(extendFieldDbl);
		s.setChksum(tag.get(10));
		return s;
	}
	
	/**
	 * Each entry-type code picks one key and one value source: string codes take the time text,
	 * long codes take the size, and double codes take the price. The price is passed as its
	 * decimal string through MarketDataUtils.formatDecimal, with the number given in that case (2,
	 * 3, 4 or 6), and parsed back to a double. Unknown codes are skipped, and a repeated code
	 * keeps the value of the last entry in sequence order.
	 */
	private void setBJFastValue(SnapShotEntity snap, Vector<MDBJEntry> MDEntries, Map<String, String> mStr, Map<String, Long> mLong, Map<String, Double> mDbl) {
		MDBJEntry e;
		String defaultValue = "　";
		for(int i=0;i<MDEntries.size();i++) {
			e = MDEntries.get(i);
			String entryType = e.getMDEntryType();
			// Switching on a String throws NullPointerException when an entry has no type.
			switch(entryType) {
			  case "x51":
				  mStr.put("XXYWJC", e.getPriceLevelOperator());
			     break;
			  case "x52":
				  mStr.put("XXJCZQ", e.getPriceLevelOperator());
			     break;
			  case "x53":
				  mStr.put("XXISIN", e.getPriceLevelOperator());
			     break;
			  case "x54":
				  mLong.put("XXZRDW", e.getMDEntrySize());
			     break;
			  case "x55":
				  mStr.put("XXHYZL", e.getPriceLevelOperator());
			     break;
			  case "x56":
				  mStr.put("XXHBZL", e.getPriceLevelOperator());
			     break;
			  case "x57":
				  mDbl.put("XXMGMZ", new BigDecimal(MarketDataUtils.formatDecimal(e.getMDEntryPx()+"", 0, true, 2)).doubleValue());
			     break;
			  case "x58":
				  mLong.put("XXZGB", e.getMDEntrySize());
			     break;
			  case "x59":
				  mLong.put("XXFXSGB", e.getMDEntrySize());
			     break;
			  case "x60":
				  mDbl.put("XXSNSY", new BigDecimal(MarketDataUtils.formatDecimal(e.getMDEntryPx()+"", 0, true, 4)).doubleValue());
			     break;
			  case "x61":
				  mDbl.put("XXBNSY", new BigDecimal(MarketDataUtils.formatDecimal(e.getMDEntryPx()+"", 0, true, 4)).doubleValue());
			     break;
			  case "x62":
				  mDbl.put("XXJSFL", new BigDecimal(MarketDataUtils.formatDecimal(e.getMDEntryPx()+"", 0, true, 6)).doubleValue());
			     break;
			  case "x63":
				  mDbl.put("XXYHSL", new BigDecimal(MarketDataUtils.formatDecimal(e.getMDEntryPx()+"", 0, true, 6)).doubleValue());
			     break;
			  case "x64":
				  mDbl.put("XXGHFL", new BigDecimal(MarketDataUtils.formatDecimal(e.getMDEntryPx()+"", 0, true, 6)).doubleValue());
			     break;
			  case "x65":
				  mStr.put("XXGPRQ", e.getPriceLevelOperator());
			     break;
			  case "x66":
				  mStr.put("XXZQQXR", e.getPriceLevelOperator());
			     break;
			  case "x67":
				  // XXDQR is written by x67 to the string map and by x68 to the long map, so both
				  // values are kept; XXZSSSL from x85 and x86 works the same way.
				  mStr.put("XXDQR", e.getPriceLevelOperator());
			     break;
			  case "x68":
				  mLong.put("XXDQR", e.getMDEntrySize());
			     break;
			  case "x69":
				  mLong.put("XXBLDW", e.getMDEntrySize());
			     break;
			  case "x70":
				  mLong.put("XXSLDW", e.getMDEntrySize());
			     break;
			  case "x71":
				  mLong.put("XXZXSBSL", e.getMDEntrySize());
			     break;
			  case "x72":
				  mDbl.put("XXJGDW", new BigDecimal(MarketDataUtils.formatDecimal(e.getMDEntryPx()+"", 0, true, 3)).doubleValue());
			     break;
			  case "x73":
				  mDbl.put("XXSBCS", new BigDecimal(MarketDataUtils.formatDecimal(e.getMDEntryPx()+"", 0, true, 3)).doubleValue());
			     break;
			  case "x74":
				  mDbl.put("XXHXCS", new BigDecimal(MarketDataUtils.formatDecimal(e.getMDEntryPx()+"", 0, true, 3)).doubleValue());
			     break;
			  case "x75":
				  mLong.put("XXXJXZ", e.getMDEntrySize());
			     break;
			  case "x76":
				  mDbl.put("XXZTJG", new BigDecimal(MarketDataUtils.formatDecimal(e.getMDEntryPx()+"", 0, true, 3)).doubleValue());
			     break;
			  case "x77":
				  mDbl.put("XXDTJG", new BigDecimal(MarketDataUtils.formatDecimal(e.getMDEntryPx()+"", 0, true, 3)).doubleValue());
			     break;
			  case "x78":
				  mDbl.put("XXDZZTJG", new BigDecimal(MarketDataUtils.formatDecimal(e.getMDEntryPx()+"", 0, true, 3)).doubleValue());
			     break;
			  case "x79":
				  mDbl.put("XXDZDTJG", new BigDecimal(MarketDataUtils.formatDecimal(e.getMDEntryPx()+"", 0, true, 3)).doubleValue());
			     break;
			  case "x80":
				  mStr.put("XXCFGBZ", e.getPriceLevelOperator());
			     break;
			  case "x81":
				  mDbl.put("XXZHBL", new BigDecimal(MarketDataUtils.formatDecimal(e.getMDEntryPx()+"", 0, true, 2)).doubleValue());
			     break;
			  case "x82":
				  mStr.put("XXZRZT", e.getPriceLevelOperator());
			     break;
			  case "x83":
				  mStr.put("XXZQJB", e.getPriceLevelOperator());
			     break;
			  case "x84":
				  mStr.put("XXZRLX", e.getPriceLevelOperator());
			     break;
			  case "x85":
				  mLong.put("XXZSSSL", e.getMDEntrySize());
			     break;
			  case "x86":
				  mStr.put("XXZSSSL", e.getPriceLevelOperator());
			     break;
			  case "x87":
				  mStr.put("XXCQCX", e.getPriceLevelOperator());
			     break;
			  case "x88":
				  mStr.put("XXWLTP", e.getPriceLevelOperator());
			     break;
			  case "x89":
				  mStr.put("XXQTYW", e.getPriceLevelOperator());
			     break;
			  case "x90":
				  mLong.put("XXGXSJ", e.getMDEntrySize());
			     break;
			  }
		}
	}
}
