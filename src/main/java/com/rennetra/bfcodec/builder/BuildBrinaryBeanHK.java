/*
 * Converts Hong Kong market data into entity objects in two ways. Decoded OpenFAST messages
 * (GroupValue) become one SnapShotEntity or SnapTickEntity each. Pipe-delimited text rows carried
 * in a byte array become a list of SnapTickEntity, one per row. Every method is independent and
 * builds fresh maps on each call, so calls can come in any order. Most GroupValue builders use the
 * same tag map: key 10072 supplies the sequence number, and the first nine characters of key 52
 * prefix the message's time value to form origTime. Fields that the entity has no slot for are
 * stored under their message field names in the extend maps.
 */
package com.rennetra.bfcodec.builder;

import com.rennetra.bfcodec.entity.MDEntry;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.SnapTickEntity;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.openfast.GroupValue;
import org.openfast.SequenceValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuildBrinaryBeanHK {
	private final Logger log = LoggerFactory.getLogger(this.getClass());

	private final int bufSize = 1048576;
	private ByteBuffer bufData = ByteBuffer.allocate(bufSize);
	private byte[] bArr1 = new byte[1];
	private byte[] bArr2 = new byte[2];
	private byte[] bArr3 = new byte[3];
	private byte[] bArr4 = new byte[4];
	private byte[] bArr5 = new byte[5];
	private byte[] bArr8 = new byte[8];
	private byte[] bArr12 = new byte[12];
	private byte[] bArr16 = new byte[16];
	private byte[] bArr30 = new byte[30];
	private byte[] bArr128 = new byte[128];
	
	/**
	 * String.split takes a regular expression, so the pipe must be escaped. A bare "|" is an empty
	 * alternation and would split between every character.
	 */
	private static final String SEPARATOR = "\\|";


	/**
	 * Builds a security snapshot from a 2202 message. Prices are kept as the decimal text of the
	 * raw ints, with no scaling, and absent optional fields leave entity setters uncalled. The bid
	 * and offer ladders become MDEntry lists in the order the sequence delivers them.
	 */
	public SnapShotEntity build2202MsgToSnapEntity(GroupValue decodeMsg,
			LinkedHashMap<Integer, String> tag) {
			SnapShotEntity s = new SnapShotEntity();
			Map<String,String> extendFieldStr = new ConcurrentHashMap<String, String>();
			Map<String,Long> extendFieldLong = new ConcurrentHashMap<String, Long>();
			Map<String,Double> extendFieldDbl = new ConcurrentHashMap<String, Double>();
			
			s.setMtype(decodeMsg.getString("MessageType"));
			s.setSeqNo(tag.get(10072));
			// Concatenating with "" turns the int into its decimal digits with no zero padding.
			// With a prefix P and a DataTimestamp of 93000, origTime becomes "P93000", not
			// "P093000". If tag 52 is shorter than nine characters, substring throws
			// StringIndexOutOfBoundsException.
			String DataTimeStamp = decodeMsg.getInt("DataTimestamp") + "";
			if(DataTimeStamp != null){
				String sdate = tag.get(52).substring(0,9) + DataTimeStamp;
				s.setOrigTime(sdate);
			}

			if(decodeMsg.getValue("DataStatus") != null){
				extendFieldStr.put("DataStatus",decodeMsg.getString("DataStatus"));
			}
			s.setSecurityID(decodeMsg.getString("SecurityID"));
			
			// Multiplying by 1L widens each int so it fits the Map<String,Long>. The same idiom is
			// used for every extendFieldLong entry below.
			extendFieldLong.put("ImageStatus", decodeMsg.getInt("ImageStatus")*1L);
			if(decodeMsg.getValue("HighPx") != null){
				s.setHighPx(decodeMsg.getInt("HighPx") + "");
			}
			if(decodeMsg.getValue("LowPx") != null){
				s.setLowPx(decodeMsg.getInt("LowPx") + "");
			}
			if(decodeMsg.getValue("LastPx") != null){
				s.setLastPx(decodeMsg.getInt("LastPx") + "");
			}
			if(decodeMsg.getValue("ClosePx") != null){
				s.setClosePx(decodeMsg.getInt("ClosePx") + "");
				// ClosePx goes both to the entity and to extendFieldLong, so consumers of either
				// see it.
				extendFieldLong.put("ClosePx",decodeMsg.getInt("ClosePx")*1L);
			}
			if(decodeMsg.getValue("NorminalPx") != null){
				extendFieldLong.put("NorminalPx",decodeMsg.getInt("NorminalPx")*1L);
			}
			if(decodeMsg.getValue("Yield") != null){
				extendFieldLong.put("Yield",decodeMsg.getInt("Yield")*1L);
			}
			if(decodeMsg.getValue("ShortSellSharesTraded") != null){
				extendFieldLong.put("ShortSellSharesTraded",decodeMsg.getInt("ShortSellSharesTraded")*1L);
			}
			if(decodeMsg.getValue("ShortSellTurnover") != null){
				extendFieldLong.put("ShortSellTurnover",decodeMsg.getInt("ShortSellTurnover")*1L);
			}
			if(decodeMsg.getValue("TotalVolumeTrade") != null){
				s.setTotalVolumeTrade(decodeMsg.getLong("TotalVolumeTrade"));
			}
			if(decodeMsg.getValue("TotalValueTrade") != null){
				s.setTotalValueTrade(decodeMsg.getLong("TotalValueTrade") + "");
			}
			if(decodeMsg.getValue("TradingPhaseCode") != null){
				extendFieldLong.put("TradingPhaseCode",decodeMsg.getInt("TradingPhaseCode")*1L);
			}
			// buys is set only when the sequence exists. A missing BidPriceLevel leaves the
			// entity's buys at whatever SnapShotEntity defaults to, not an empty list.
			SequenceValue bl = decodeMsg.getSequence("BidPriceLevel");
			Vector<MDEntry> lnbl = new Vector<MDEntry>();
			if(bl != null){
				GroupValue[] gv = bl.getValues();
				// The count is the number of groups received, e.g. 5 for a five-level ladder. Each
				// MDEntry keeps only the sub-fields that are present in its group.
				extendFieldLong.put("NoBidPriceLevel",gv.length*1L);
				for (int i = 0; i < gv.length; i++) {
					MDEntry nbl = new MDEntry();
					if(gv[i].getValue("PriceLeveOperator") != null){
						nbl.setPriceLevelOperator(gv[i].getInt("PriceLeveOperator"));
					}
					if(gv[i].getValue("BidPx") != null){
						nbl.setMDEntryPx(gv[i].getInt("BidPx") + "");
					}
					if(gv[i].getValue("BidSize") != null){
						nbl.setMDEntrySize(gv[i].getLong("BidSize"));
					}
					if(gv[i].getValue("BidOrderNumbers") != null){
						nbl.setNumOfOrders(gv[i].getInt("BidOrderNumbers"));
					}
					lnbl.add(nbl);
				}
				s.setBuys(lnbl);
			}
			
			// Mirrors the bid loop, reading the Offer* field names into sells, with the count
			// stored as NoOfferPriceLevel.
			GroupValue[] olgv;
			SequenceValue ol = decodeMsg.getSequence("OfferPriceLevel");
			Vector<MDEntry> lol = new Vector<MDEntry>();
			if(ol != null){
				olgv = ol.getValues();
				extendFieldLong.put("NoOfferPriceLevel",olgv.length*1L);
				for (int i = 0; i < olgv.length; i++) {
					MDEntry nbl = new MDEntry();
					if(olgv[i].getValue("PriceLeveOperator") != null){
						nbl.setPriceLevelOperator(olgv[i].getInt("PriceLeveOperator"));
					}
					if(olgv[i].getValue("OfferPx") != null){
						nbl.setMDEntryPx(olgv[i].getInt("OfferPx") + "");
					}
					if(olgv[i].getValue("OfferSize") != null){
						nbl.setMDEntrySize(olgv[i].getLong("OfferSize"));
					}
					if(olgv[i].getValue("OfferOrderNumbers") != null){
						nbl.setNumOfOrders(olgv[i].getInt("OfferOrderNumbers"));
					}
					lol.add(nbl);
				}
				s.setSells(lol);	
			}		
			// Nothing in this method writes to extendFieldDbl, so it is always attached empty.
			s.setExtendFieldStr(extendFieldStr);
			s.setExtendFieldLong(extendFieldLong);
			s.setExtendFieldDbl(extendFieldDbl);
		return s;
	}


	/**
	 * Builds a trade tick from a 2203 message. All extra values, numeric ones included, are stored
	 * as strings in a single extendField map.
	 */
	public SnapTickEntity build2203MsgToTickEntity(GroupValue decodeMsg,
			LinkedHashMap<Integer, String> tag) {
			SnapTickEntity s = new SnapTickEntity();
			Map<String,String> extendField = new ConcurrentHashMap<String, String>();
			s.setMtype(decodeMsg.getString("MessageType"));
			s.setSeqNo(tag.get(10072));
			
			if(decodeMsg.getValue("DataStatus") != null){
				extendField.put("DataStatus",decodeMsg.getInt("DataStatus") +"");
			}
			
			s.setSecurityID(decodeMsg.getString("SecurityID"));
			// TickId and Price are read without a presence check, unlike the optional fields
			// around them.
			extendField.put("TickId",decodeMsg.getInt("TickId") +"");
			
			extendField.put("Price",decodeMsg.getInt("Price") +"");
			if(decodeMsg.getValue("AggregateQuantity") != null){
				extendField.put("AggregateQuantity",decodeMsg.getLong("AggregateQuantity") +"");	
			}
			
			// A present TradeTime is stored raw and also appended to the nine-character prefix.
			// Otherwise origTime falls back to the prefix plus "000000", which keeps origTime set
			// on every tick.
			if(decodeMsg.getValue("TradeTime") != null){
				extendField.put("TradeTime",decodeMsg.getInt("TradeTime") + "");
				String sdate = tag.get(52).substring(0,9) + decodeMsg.getInt("TradeTime");
				s.setOrigTime(sdate);
			}else{
				s.setOrigTime(tag.get(52).substring(0,9) + "000000");
			}

			if(decodeMsg.getValue("TradeType") != null){
				extendField.put("TradeType",decodeMsg.getInt("TradeType") + "");
			}
			if(decodeMsg.getValue("TradeCancelFlag") != null){
				// A null from getString would become the text "null" here, because of the + ""
				// concatenation, rather than failing the ConcurrentHashMap put.
				extendField.put("TradeCancelFlag",decodeMsg.getString("TradeCancelFlag") + "");
			}
			s.setExtendField(extendField);

		return s;
	}


	/**
	 * Builds an index snapshot from a 2213 message. Index fields are mapped onto the snapshot's
	 * price slots: HighValue and LowValue go to high/low, OpeningValue and ClosingValue to
	 * open/close, and PreviousSesClose to preClose. Values are read as longs.
	 */
	public SnapShotEntity build2213MsgToSnapEntity(GroupValue decodeMsg,
			LinkedHashMap<Integer, String> tag) {
		SnapShotEntity s = new SnapShotEntity();
		Map<String,String> extendFieldStr = new ConcurrentHashMap<String,String>();
		Map<String,Long> extendFieldLong = new ConcurrentHashMap<String,Long>();
		Map<String,Double> extendFieldDbl = new ConcurrentHashMap<String,Double>();
		
		s.setMtype(decodeMsg.getString("MessageType") + "");
		s.setSeqNo(tag.get(10072));
		// Same origTime rule as the 2202 builder. The raw DataTimestamp is also kept as a string
		// in extendFieldStr.
		String DataTimeStamp = decodeMsg.getInt("DataTimestamp") + "";
		if(DataTimeStamp != null){
			String sdate = tag.get(52).substring(0,9) + DataTimeStamp;
			s.setOrigTime(sdate);
			extendFieldStr.put("DataTimestamp", decodeMsg.getInt("DataTimestamp") + "");
		}
		
		s.setSecurityID(decodeMsg.getString("SecurityID"));
		
		if(decodeMsg.getValue("DataStatus") != null){
			extendFieldLong.put("DataStatus", decodeMsg.getLong("DataStatus"));
		}
		if(decodeMsg.getValue("IndexSource") != null){
			extendFieldStr.put("IndexSource", decodeMsg.getString("IndexSource"));
		}
		if(decodeMsg.getValue("CurrencyCode") != null){
			extendFieldStr.put("CurrencyCode", decodeMsg.getString("CurrencyCode"));
		}
		
		if(decodeMsg.getValue("IndexStatus") != null){
			extendFieldStr.put("IndexStatus", decodeMsg.getString("IndexStatus"));
		}
		if(decodeMsg.getValue("IndexTime") != null){
			extendFieldLong.put("IndexTime", decodeMsg.getLong("IndexTime"));
		}
		if(decodeMsg.getValue("IndexValue") != null){
			extendFieldLong.put("IndexValue", decodeMsg.getLong("IndexValue"));
		}
		if(decodeMsg.getValue("NetChgPreDay") != null){
			extendFieldLong.put("NetChgPreDay", decodeMsg.getLong("NetChgPreDay"));
		}
		
		// Index high and low reuse the snapshot's HighPx/LowPx slots as decimal strings of the
		// long values.
		if(decodeMsg.getValue("HighValue") != null){
			s.setHighPx(decodeMsg.getLong("HighValue") + "");
		}
		
		if(decodeMsg.getValue("LowValue") != null){
			s.setLowPx(decodeMsg.getLong("LowValue") + "");
		}
		
		if(decodeMsg.getValue("EASValue") != null){
			extendFieldLong.put("EASValue", decodeMsg.getLong("EASValue"));
		}
		
		// IndexTurnover fills TotalValueTrade, and IndexVolume further down fills
		// TotalVolumeTrade. Consumers can therefore read both kinds of snapshot through the same
		// getters.
		if(decodeMsg.getValue("IndexTurnover") != null){
			s.setTotalValueTrade(decodeMsg.getLong("IndexTurnover") + "");
		}
		
		if(decodeMsg.getValue("OpeningValue") != null){
			s.setOpenPx(decodeMsg.getLong("OpeningValue") + "");
		}
		if(decodeMsg.getValue("ClosingValue") != null){
			s.setClosePx(decodeMsg.getLong("ClosingValue") + "");
		}
		if(decodeMsg.getValue("PreviousSesClose") != null){
			s.setPreClosePx(decodeMsg.getLong("PreviousSesClose") + "");
		}
		
		if(decodeMsg.getValue("IndexVolume") != null){
			s.setTotalVolumeTrade(decodeMsg.getLong("IndexVolume"));
		}
		if(decodeMsg.getValue("NetChgPreDayPct") != null){
			extendFieldLong.put("NetChgPreDayPct", decodeMsg.getLong("NetChgPreDayPct"));
		}
		
		// extendFieldDbl is never populated here either and is attached empty.
		s.setExtendFieldStr(extendFieldStr);
		s.setExtendFieldLong(extendFieldLong);
		s.setExtendFieldDbl(extendFieldDbl);
		return s;
	}


	/**
	 * Parses the text body into one SnapTickEntity per row of four pipe-separated cells: market
	 * code, name, currency and security count. Neither this method nor the other three text-row
	 * builders reads tag or sets mtype, seqNo or origTime. Rows go into extendField only.
	 */
	public List<SnapTickEntity> build2220MsgToTickEntity(byte[] msg96, LinkedHashMap<Integer, String> tag) {
		List<SnapTickEntity> list = new LinkedList<SnapTickEntity>();
		// InputStreamReader without a charset decodes with the platform default. Non-ASCII text
		// decodes correctly only if the bytes match that charset.
		BufferedReader buffer = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(msg96)));
		try {
			String row;
			while ((row = buffer.readLine()) != null) {
			// The first empty line ends parsing, and any rows after it are ignored rather than
			// skipped over.
			if(row == null || "".equals(row)){
				break;
			}
			SnapTickEntity s = new SnapTickEntity();
			
			Map<String,String> extendField = new ConcurrentHashMap<String, String>();
			
			// A row with fewer than four cells throws ArrayIndexOutOfBoundsException, which the
			// IOException handler does not catch.
			String[] cells = row.split(SEPARATOR, -1);
			// Cells are trimmed, and the -1 split limit keeps trailing empty cells. A row
			// "HK|Main|HKD|" still yields four cells, the last one "".
			extendField.put("MarketCode",cells[0].trim());
			extendField.put("MarketName",cells[1].trim());
			extendField.put("CurrencyCode",cells[2].trim());
			extendField.put("NumberOfSecurities", cells[3].trim());

			s.setExtendField(extendField);
			list.add(s);
		}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Closing happens after the loop whether or not reading failed. On an IOException the rows
		// parsed so far are still returned.
		try {
			buffer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Parses security reference rows with a variable-length layout. Cells 0 to 29 are fixed, then
	 * come 2n underlying-security cells, where n is cell 29, then nine more fixed cells. A row
	 * needs at least 39 + 2n cells.
	 */
	public List<SnapTickEntity> build2221MsgToTickEntity(byte[] msg96, LinkedHashMap<Integer, String> tag) {
		List<SnapTickEntity> list = new LinkedList<SnapTickEntity>();
		BufferedReader buffer = null;
		try {
		    	buffer = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(msg96)));
				String row = "";
				while ((row = buffer.readLine()) != null) {
					SnapTickEntity s = new SnapTickEntity();
					Map<String,String> extendField = new ConcurrentHashMap<String, String>();
	
					// Unlike the other text builders, an empty line is not a stop marker here. It
					// splits to one cell, and the resulting ArrayIndexOutOfBoundsException is
					// caught below and ends parsing.
					String[] cells = row.split(SEPARATOR, -1);
					extendField.put("SecurityCode", cells[0].trim());
					extendField.put("MarketCode", cells[1].trim());
					extendField.put("ISINCode", cells[2].trim());
					extendField.put("InstrumentType", cells[3].trim());
					extendField.put("SpreadTableCode", cells[4].trim());
					extendField.put("SecurityShortName", cells[5].trim());
					extendField.put("CurrencyCode", cells[6].trim());
					extendField.put("SecurityNameGCCS", cells[7].trim());
					extendField.put("SecurityNameGB", cells[8].trim());
					// LotSize, PreviousClosingPrice and the numeric cells further down are stored
					// untrimmed, so surrounding spaces are kept in the value.
					extendField.put("LotSize",cells[9]);
					extendField.put("PreviousClosingPrice",cells[10]);
					extendField.put("VCMFlag", cells[11].trim());
					extendField.put("ShortSellFlag", cells[12].trim());
					extendField.put("CASFlag", cells[13].trim());
					extendField.put("CCASSFlag", cells[14].trim());
					extendField.put("DummySecurityFlag", cells[15].trim());
					extendField.put("TestSecurityFlag", cells[16].trim());
					extendField.put("StampDutyFlag", cells[17].trim());
					extendField.put("ListingDate", cells[18].trim());
					extendField.put("DelistingDate", cells[19].trim());
					// Commas in FreeText are turned into spaces before storing, so the stored text
					// contains no commas.
					extendField.put("FreeText", cells[20].trim().replace(",", " "));
					extendField.put("EFNFlag", cells[21].trim());
					
					extendField.put("AccruedInterest",cells[22]);
					extendField.put("CouponRate", cells[23]);
					extendField.put("ConversionRatio", cells[24]);
					extendField.put("StrikePrice", cells[25]);
					extendField.put("MaturityDate", cells[26].trim());
					extendField.put("CallPutFlag", cells[27].trim());
					extendField.put("Style", cells[28].trim());
	
					extendField.put("NoUnderlyingSecurities", cells[29]);
					// underlying securities follow the count as code/weight pairs starting at cell 30
	                int noUnderlyingSecurities = Integer.parseInt(cells[29].trim());
					String underlyingSecurityCode = "";
					String underlyingSecurityWeight = "";
					// With n = 2, i = 1 reads code/weight from cells 30 and 31, and i = 2 reads
					// cells 32 and 33. This gives codes "A B " and weights "x y ", each with a
					// trailing space. With n = 0, both stay empty strings.
					if(noUnderlyingSecurities > 0){
	                    for(int i=1; i < noUnderlyingSecurities + 1; i++){
	                        underlyingSecurityCode += cells[28 + 2*i].trim() + " ";
	                        underlyingSecurityWeight += cells[29 + 2*i] + " ";
	                    }
	                }
	                extendField.put("UnderlyingSecurityCode", underlyingSecurityCode);
					extendField.put("UnderlyingSecurityWeight", underlyingSecurityWeight);
					
					// The fixed tail is shifted by 2n. With n = 2, ProductType sits at cell 34 and
					// POSLowerLimit at cell 42. With n = 0, they sit at cells 30 and 38.
					extendField.put("ProductType", cells[30 + noUnderlyingSecurities*2]);
					extendField.put("StrikePrice2", cells[31 + noUnderlyingSecurities*2]);
					extendField.put("WarrantType", cells[32 + noUnderlyingSecurities*2].trim());
					extendField.put("CallPrice", cells[33 + noUnderlyingSecurities*2]);
					extendField.put("Entitlement", cells[34 + noUnderlyingSecurities*2]);
					extendField.put("NoWarrantsPerEntitlement", cells[35 + noUnderlyingSecurities*2]);
					
					extendField.put("POSFlag", cells[36 + noUnderlyingSecurities*2].trim());
					extendField.put("POSUpperLimit", cells[37 + noUnderlyingSecurities*2]);
					extendField.put("POSLowerLimit", cells[38 + noUnderlyingSecurities*2]);
					
	                s.setExtendField(extendField);
					list.add(s);
				}
		}
		catch (Exception e) {
			e.printStackTrace();
		}finally {
		    // buffer is assigned as the first statement of the try, so by the time finally runs it
		    // refers to the reader to be closed.
		    try {
                buffer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		return list;
	}
	
	/**
	 * Parses liquidity-provider rows of security code, provider count and broker number, stopping
	 * at the first empty line.
	 */
	public List<SnapTickEntity> build2222MsgToTickEntity(byte[] msg96, LinkedHashMap<Integer, String> tag) {
		List<SnapTickEntity> list = new LinkedList<SnapTickEntity>();
		BufferedReader buffer = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(msg96)));
		try {
			String row;
			while ((row = buffer.readLine()) != null) {
			if(row == null || "".equals(row)){
				break;
			}
			// Each row needs at least three cells.
			String[] cells = row.split(SEPARATOR, -1);
			SnapTickEntity s = new SnapTickEntity();
			Map<String,String> extendField = new ConcurrentHashMap<String, String>();
            // The broker number cell is stored as one trimmed string, whatever it contains. No
            // further splitting is done.
            extendField.put("SecurityCode",cells[0].trim());
            extendField.put("NoLiquidityProviders",cells[1].trim());
            extendField.put("LPBrokerNumber",cells[2].trim());
            s.setExtendField(extendField);
			list.add(s);
		}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			buffer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Parses currency rows of code, factor and rate into string fields, with the same empty-line
	 * stop and close-after-loop handling as the other text builders.
	 */
	public List<SnapTickEntity> build2223MsgToTickEntity(byte[] msg96, LinkedHashMap<Integer, String> tag) {
		List<SnapTickEntity> list = new LinkedList<SnapTickEntity>();
		BufferedReader buffer = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(msg96)));
		try {
			String row;
			while ((row = buffer.readLine()) != null) {
			if(row == null || "".equals(row)){
				break;
			}
			String[] cells = row.split(SEPARATOR, -1);
			SnapTickEntity s = new SnapTickEntity();

			Map<String,String> extendField = new ConcurrentHashMap<String, String>();
            extendField.put("CurrencyCode",cells[0].trim());
            extendField.put("CurrencyFactor",cells[1].trim());
            extendField.put("CurrencyRate",cells[2].trim());
            s.setExtendField(extendField);
			list.add(s);
		}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			buffer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds a trading-session status tick from a 2215 message. It sets no securityID, and
	 * DataTimestamp is read and applied to origTime without a presence check.
	 */
	public SnapTickEntity build2215MsgToTickEntity(GroupValue decodeMsg,
			LinkedHashMap<Integer, String> tag) {
		SnapTickEntity s = new SnapTickEntity();
		Map<String,String> extendField = new ConcurrentHashMap<String, String>();
 
		s.setMtype(decodeMsg.getString("MessageType"));
		s.setSeqNo(tag.get(10072));
		String DataTimeStamp = decodeMsg.getInt("DataTimestamp") + "";
		s.setOrigTime(tag.get(52).substring(0,9) + DataTimeStamp);
		extendField.put("DataTimestamp", DataTimeStamp + "");

		if(decodeMsg.getValue("DataStatus") != null){
			extendField.put("DataStatus",decodeMsg.getInt("DataStatus") + "");
		}
		// ConcurrentHashMap rejects null values. A null from any of these unconditional getString
		// calls, here or for the session control and date-time fields below, would throw
		// NullPointerException.
		extendField.put("MarketCode",decodeMsg.getString("MarketCode"));
		// The message's OrigTime value is stored under the key "SystemTime", while OrigDate keeps
		// its own name.
		extendField.put("SystemTime", decodeMsg.getInt("OrigTime") + "");
		extendField.put("OrigDate", decodeMsg.getInt("OrigDate") + "");
		
		if(decodeMsg.getValue("TradingSessionID") != null){
			extendField.put("TradingSessionID", decodeMsg.getInt("TradingSessionID") + "");
		}
		if(decodeMsg.getValue("TradingSessionSubID") != null){
			extendField.put("TradingSessionSubID", decodeMsg.getInt("TradingSessionSubID") + "");

		}
		if(decodeMsg.getValue("TradingSesStatus") != null){
			extendField.put("TradingSesStatus", decodeMsg.getInt("TradingSesStatus") + "");
		}
		extendField.put("TradingSesControlFlag", decodeMsg.getString("TradingSesControlFlag"));
		extendField.put("StartDateTime", decodeMsg.getString("StartDateTime"));
		extendField.put("EndDateTime", decodeMsg.getString("EndDateTime"));

		if(decodeMsg.getValue("TurnOver") != null){
			extendField.put("TurnOver", decodeMsg.getLong("TurnOver")+"");
		}

		s.setExtendField(extendField);
		return s;
	}

	/**
	 * Builds an odd-lot order book tick from a 2204 message. The order entries are flattened into
	 * parallel, space-separated strings, one per attribute.
	 */
	public SnapTickEntity build2204MsgToTickEntity(GroupValue decodeMsg,
			LinkedHashMap<Integer, String> tag) {
		SnapTickEntity s = new SnapTickEntity();
		Map<String,String> extendField = new ConcurrentHashMap<String, String>();

		s.setMtype(decodeMsg.getString("MessageType"));
		s.setSeqNo(tag.get(10072));
		String DataTimeStamp = decodeMsg.getInt("DataTimestamp") + "";
		extendField.put("DataTimestamp", DataTimeStamp + "");
		s.setOrigTime(tag.get(52).substring(0,9) + DataTimeStamp);
		s.setSecurityID(decodeMsg.getString("SecurityID"));

		if(decodeMsg.getValue("DataStatus") != null){
			extendField.put("DataStatus", decodeMsg.getInt("DataStatus") + "");
		}

		// Position k in each string belongs to the same order. Two orders with OrderId 11 and 12
		// give "11 12 ", and Price, OrderQty, BrokeID and side line up the same way. The count is
		// stored under "OddLotOrderBook".
		SequenceValue bl = decodeMsg.getSequence("OddLotOrderBook");
		if(bl != null){
			String OrderId = "";
			String Price = "";
			String OrderQty = "";
			String BrokeID = "";
			String side = "";
			GroupValue[] gv = bl.getValues();
			extendField.put("OddLotOrderBook", gv.length + "");
			// Sub-fields are read without presence checks, so every order in the sequence
			// contributes one token to each of the five strings.
			for (int i = 0; i < gv.length; i++) {
				OrderId += gv[i].getLong("OrderId")+" ";
				Price += gv[i].getInt("Price")+" ";
				OrderQty += gv[i].getLong("OrderQty")+" ";	
				BrokeID += gv[i].getInt("BrokeID")+" ";
				side += gv[i].getInt("side")+" ";
			}
			extendField.put("OrderId", OrderId);
			extendField.put("Price", Price);
			extendField.put("OrderQty", OrderQty);
			extendField.put("BrokeID", BrokeID);
			extendField.put("side", side);
		}
		s.setExtendField(extendField);
		return s;
	}

	/**
	 * Builds a volatility-control tick from a 2205 message. The VCM window times and the
	 * reference, lower and upper prices are stored as strings only when present.
	 */
	public SnapTickEntity build2205MsgToTickEntity(GroupValue decodeMsg,
			LinkedHashMap<Integer, String> tag) {

		SnapTickEntity s = new SnapTickEntity();
		Map<String,String> extendField = new ConcurrentHashMap<String, String>();

		s.setMtype(decodeMsg.getString("MessageType"));
		s.setSeqNo(tag.get(10072));
		String DataTimeStamp = decodeMsg.getInt("DataTimestamp") + "";
		extendField.put("DataTimestamp", DataTimeStamp + "");
		s.setOrigTime(tag.get(52).substring(0,9) + DataTimeStamp);
		s.setSecurityID(decodeMsg.getString("SecurityID"));

		if(decodeMsg.getValue("DataStatus") != null){
			extendField.put("DataStatus", decodeMsg.getInt("DataStatus") + "");
		}
		
		if(decodeMsg.getValue("VCMStartTime") != null){
			extendField.put("VCMStartTime", decodeMsg.getInt("VCMStartTime") + "");
		}
		if(decodeMsg.getValue("VCMEndTime") != null){
			extendField.put("VCMEndTime", decodeMsg.getInt("VCMEndTime") + "");
		}
		if(decodeMsg.getValue("VCMReffPrice") != null){
			extendField.put("VCMReffPrice", decodeMsg.getInt("VCMReffPrice") + "");
		}
		if(decodeMsg.getValue("VCMLowerPrice") != null){
			extendField.put("VCMLowerPrice", decodeMsg.getInt("VCMLowerPrice") + "");
		}
		if(decodeMsg.getValue("VCMUpperPrice") != null){
			extendField.put("VCMUpperPrice", decodeMsg.getInt("VCMUpperPrice") + "");
		}
		
		s.setExtendField(extendField);
		return s;
	}

	/**
	 * Builds an auction tick from a 2206 message: reference price band, order imbalance direction
	 * and quantity, price and virtual auction quantity. Each is stored as a string only when
	 * present.
	 */
	public SnapTickEntity build2206MsgToTickEntity(GroupValue decodeMsg,
			LinkedHashMap<Integer, String> tag) {
		SnapTickEntity s = new SnapTickEntity();
		Map<String,String> extendField = new ConcurrentHashMap<String, String>();

		s.setMtype(decodeMsg.getString("MessageType"));
		s.setSeqNo(tag.get(10072));
		String DataTimeStamp = decodeMsg.getInt("DataTimestamp") + "";
		extendField.put("DataTimestamp", DataTimeStamp + "");
		s.setOrigTime(tag.get(52).substring(0,9) + DataTimeStamp);

		s.setSecurityID(decodeMsg.getString("SecurityID"));
		if(decodeMsg.getValue("DataStatus") != null){
			extendField.put("DataStatus", decodeMsg.getInt("DataStatus") + "");
		}
		
		if(decodeMsg.getValue("ReffPrice") != null){
			extendField.put("ReffPrice", decodeMsg.getInt("ReffPrice") + "");
		}
		if(decodeMsg.getValue("LowerPrice") != null){
			extendField.put("LowerPrice", decodeMsg.getInt("LowerPrice") + "");
		}
		if(decodeMsg.getValue("UpperPrice") != null){
			extendField.put("UpperPrice", decodeMsg.getInt("UpperPrice") + "");
		}
		// The direction is read with getString while the other fields use getInt or getLong. The +
		// "" would turn a null into the text "null".
		if(decodeMsg.getValue("OrdImbDirection") != null){
			extendField.put("OrdImbDirection", decodeMsg.getString("OrdImbDirection") + "");
		}
		if(decodeMsg.getValue("OrdImbQty") != null){
			extendField.put("OrdImbQty", decodeMsg.getLong("OrdImbQty") + "");
		}
		if(decodeMsg.getValue("Price") != null){
			extendField.put("Price", decodeMsg.getInt("Price") + "");
		}
		if(decodeMsg.getValue("VirtualAuctionQty") != null){
			extendField.put("VirtualAuctionQty", decodeMsg.getLong("VirtualAuctionQty") + "");
		}

		s.setExtendField(extendField);
		return s;
	}

   
}
