/*
 * Converts one decoded OpenFAST message plus a map of raw tag values into a SnapShotEntity.
 * buildFastJSEMsgToSnapEntity copies the header fields, then every entry of the repeating group at
 * sequence index 6, into three new ConcurrentHashMaps. Group-entry keys are suffixed with the
 * entry's MDEntryType. The maps are attached to the entity only after the loop, together with the
 * security ID taken from the group.
 */
package com.rennetra.bfcodec.builder;

import com.rennetra.bfcodec.entity.SnapShotEntity;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.openfast.GroupValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JSEFastMsg {

	private final Logger log = LoggerFactory.getLogger(getClass());

	// 原始数据字节数组长度
	private final int bufSize = 1048576;

	// 原始数据字节数组
	private ByteBuffer bufData = ByteBuffer.allocate(bufSize);

	// 原始数据解析变量定义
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

	public SnapShotEntity buildFastJSEMsgToSnapEntity(GroupValue decodeMsg, LinkedHashMap<Integer, String> tag) {
		
		 
		SnapShotEntity s = new SnapShotEntity();
		Map<String, String> extendFieldStr= new ConcurrentHashMap<String, String>();
		Map<String, Long> extendFieldLong= new ConcurrentHashMap<String, Long>();
		Map<String, Double> extendFieldDbl= new ConcurrentHashMap<String, Double>();
		// Tags 52 and 35 come from the tag map rather than from decodeMsg, so an absent tag leaves
		// that field null.
		s.setOrigTime(tag.get(52));
		s.setMtype(tag.get(35));
		// Each header field is copied only when defined, and some are stored under new names:
		// MessageType becomes MsgType and AppID becomes ApplID.
		if (decodeMsg.isDefined("MessageType")) extendFieldStr.put("MsgType", decodeMsg.getString("MessageType")); //35
		if (decodeMsg.isDefined("SendingTime")) extendFieldStr.put("SendingTime", decodeMsg.getString("SendingTime"));
		if (decodeMsg.isDefined("AppID")) extendFieldStr.put("ApplID", decodeMsg.getString("AppID")); 
		if (decodeMsg.isDefined("ApplSeqNum")) extendFieldLong.put("ApplSeqNum",decodeMsg.getLong("ApplSeqNum"));
		if (decodeMsg.isDefined("LastRptRequested")) extendFieldStr.put("LastRptRequested", decodeMsg.getString("LastRptRequested"));
		 
		// Sequence index 6 is read without checking whether it is defined; each element is one
		// market-data entry.
		Iterator<GroupValue> gIterator = decodeMsg.getSequence(6).iterator();
		String securityID = "";
		while (gIterator.hasNext()) {
			GroupValue groupValue = gIterator.next();
			// The suffix is read before the other fields so that all of them share it. An entry
			// without MDEntryType uses an empty suffix and gives keys such as MDEntryPx_. Two
			// entries with the same type write the same keys, and the later one wins.
			String suf ="";
			if (groupValue.isDefined("MDEntryType")) suf = groupValue.getString("MDEntryType");
			if (groupValue.isDefined("MDUpdateAction")) extendFieldLong.put("MDUpdateAction_"+suf,groupValue.getLong("MDUpdateAction"));
			if (groupValue.isDefined("Symbol")) {
				extendFieldStr.put("Symbol_"+suf, groupValue.getString("Symbol"));
				extendFieldStr.put("Symbol", groupValue.getString("Symbol"));
				// Read by field index, not by name. The last entry that has a Symbol sets the
				// security ID and the unsuffixed Symbol. With no Symbol the ID stays "".
				securityID = groupValue.getString(1);
			}		
			if (groupValue.isDefined("MDEntryType")) extendFieldStr.put("MDEntryType_"+suf, groupValue.getString("MDEntryType"));
			// Prices arrive as BigDecimal and are stored as double, so digits beyond double
			// precision are lost.
			if (groupValue.isDefined("MDEntryPx"))  extendFieldDbl.put("MDEntryPx_"+suf,groupValue.getBigDecimal("MDEntryPx").doubleValue()); 
			if (groupValue.isDefined("NetChgPrevDay"))  extendFieldDbl.put("NetChgPrevDay_"+suf,groupValue.getBigDecimal("NetChgPrevDay").doubleValue());
			if (groupValue.isDefined("Text"))  extendFieldStr.put("Text_"+suf,groupValue.getString("Text")); 
			if (groupValue.isDefined("MDEntryTime"))  extendFieldStr.put("MDEntryTime_"+suf,groupValue.getString("MDEntryTime"));
			if (groupValue.isDefined("MDEntryDate"))  extendFieldStr.put("MDEntryDate_"+suf,groupValue.getString("MDEntryDate"));
			if (groupValue.isDefined("Currency"))  extendFieldStr.put("Currency_"+suf,groupValue.getString("Currency"));
			if (groupValue.isDefined("RptSeq"))  extendFieldLong.put("RptSeq_"+suf, groupValue.getLong("RptSeq"));
		}
		 
		s.setSecurityID(securityID); 
		s.setExtendFieldStr(extendFieldStr);
		s.setExtendFieldLong(extendFieldLong);
		s.setExtendFieldDbl(extendFieldDbl); 
		
		return s;

	}

}
