/*
 * Builds and parses STEP text messages: tag=value fields separated by byte 1, framed by a begin
 * string, a body length (tag 9) and a three-digit checksum field (tag 10). setBeginString
 * precomputes the fixed prefix, whose length getLength uses to find the body-length digits.
 * createMessage assembles standard header fields, caller tags and optional raw data (tags 95/96),
 * writes them from index 0, then appends the checksum and flips. getTag and getBody parse a
 * received frame into a map, storing raw data as a byte offset instead of its content. The tag map
 * and StringBuffers are instance fields reused on each call.
 */
package com.rennetra.bfcodec.protocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class StepProtocol implements IProtocol {
	/**
	 * Numeric tag identifiers, written before '=' and used as map keys.
	 */
	public class TagID {
		public final static int BeginString = 8;

		public final static int BodyLength = 9;

		public final static int MsgType = 35;

		public final static int Sender = 49;

		public final static int SenderSubID = 50;

		public final static int Target = 56;

		public final static int MsgSeqNum = 34;

		public final static int SenderTime = 52;

		public final static int CheckSum = 10;

		public final static int Text = 58;

		public final static int RawDataLength = 95;

		public final static int RawData = 96;

		public final static int SecurityType = 167;

		public final static int ApplSeqnum = 1181;

		// 进行重传的消息数据序列
		public final static int Sequence = 10072;
		// 消息数据序列的响应类型
		public final static int Category = 10142;

		public final static int Message_Encoding = 347;
		// 重建方式
		public final static int RebuildMethod = 10075;

		public final static int RebuildChannel = 10077;

		public final static int RebuildBegin = 10073;

		public final static int RebuildEnd = 10074;
		// 消息重建的状态
		public final static int RebuildStatus = 10076;

		public final static int TimeStamp = 10178;

		public final static int FileID = 1472;

		public final static int FileName = 16001;

		public final static int FileEncoding = 1474;

		public final static int Level = 61;

		public final static int TotalFragment = 16003;

		public final static int FragmentNo = 16005;
		// 文件状态
		public final static int FileStatus = 10097;

	}

	/**
	 * Values written into the MsgType field, tag 35.
	 */
	public class StepMsgType {
		public final static String Logon = "A";

		public final static String Logout = "5";

		public final static String HeartBeat = "UA1202";

		public final static String Rebuild = "UA1201";

		public final static String File = "UA2001";
	}

	protected String BeginString;

	/**
	 * The tail is "10=" plus three checksum digits plus the separator, 7 bytes.
	 */
	protected final static int tailLen = 7;

	/**
	 * A single formatter shared by all instances and used for the SendingTime field, tag 52.
	 */
	protected final static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyyMMdd-HH:mm:ss");

	/**
	 * Byte value 1 ends every tag=value field.
	 */
	protected final static char SEPARTOR = 1;

	protected String stepHead;

	protected int headLen = 0;

	protected String sender = "VSS";

	protected String target = "VDE";

	protected String charsetName = "UTF-8";

	protected LinkedHashMap<Integer, String> tag = new LinkedHashMap<Integer, String>();

	protected StringBuffer tagName = new StringBuffer(32);

	protected StringBuffer tagValue = new StringBuffer(256);

	byte[] b = null;

	public StepProtocol() {
		BeginString = new String("8=STEP.1.0.0");
		setBeginString(BeginString);
	}

	/**
	 * beginString must already include its "8=" tag, because setBeginString only appends the
	 * separator and "9=".
	 */
	public StepProtocol(String beginString) {
		BeginString = beginString;
		setBeginString(BeginString);
	}

	/**
	 * With the default "8=STEP.1.0.0", the prefix is 12 + 1 + 2 = 15 characters, which is the
	 * offset where the body-length digits start.
	 */
	public void setBeginString(String beginString) {
		BeginString = beginString;
		StringBuffer strHead = new StringBuffer(32);
		strHead.append(BeginString);
		strHead.append(SEPARTOR);
		strHead.append("9=");
		stepHead = strHead.toString();
		this.headLen = stepHead.length();
	}

	@Override
	public int getHeadLength() {
		// For the default begin string this is 15 + 12 = 27.
		return headLen + 12;
	}

	/**
	 * The frame must start at the current position with the configured prefix, because those bytes
	 * are skipped by count. For example, body digits "120" give 15 + (3 + 1) + 120 + 7 = 146. If
	 * no separator appears within 8 characters, an IOException is thrown. The position is restored
	 * before returning.
	 */
	@Override
	public int getLength(ByteBuffer buf) throws IOException {
		StringBuffer strLen = new StringBuffer(32);
		char c;
		int i;
		int bufPos = buf.position();
		buf.position(bufPos + headLen);
		for (i = 0; i < 8; i++) {
			c = (char) buf.get();
			if (c == SEPARTOR)
				break;
			strLen.append(c);
		}
		if (i >= 8)
			throw new IOException("STEP length error(-2)");

		int bodyLen = Integer.parseInt(strLen.toString());
		int stepLen = headLen + (i + 1) + bodyLen + tailLen;
		if (stepLen < 0 || stepLen > buf.capacity())
			throw new IOException("STEP Protocol Length error:" + stepLen);
		buf.position(bufPos);
		return stepLen;
	}

	/**
	 * Tags are written in insertion order: 347, then 10142 (only when categoryList is nonzero),
	 * then 98 and 108.
	 */
	public void createLogonMessage(ByteBuffer buf, long categoryList) {
		tag.clear();
		tag.put(TagID.Message_Encoding, charsetName);
		if (categoryList != 0)
			tag.put(TagID.Category, String.valueOf(categoryList));
		tag.put(98, "0");// EncryptMethod
		tag.put(108, "0");// HeartBtInt
		createMessage(buf, StepMsgType.Logon, 0, tag, null);
	}

	/**
	 * Field order is 35, 49, 56, 34, 52, then tags in the map's iteration order, so pass a
	 * LinkedHashMap for a fixed order. When data is given, 95 and "96=" are followed by the raw
	 * bytes and a separator. The buffer needs room for the whole message plus the 7-byte tail, or
	 * the put or limit call throws.
	 */
	public void createMessage(ByteBuffer buf, String msgType, int msgSeqNum,
			HashMap<Integer, String> tags, byte[] data) {
		StringBuffer stepReq = new StringBuffer(1024);
		StringBuffer headReq = new StringBuffer(32);
		Iterator<Map.Entry<Integer, String>> it;
		Map.Entry<Integer, String> entry;
		Date dd;

		stepReq.append(TagID.MsgType);
		stepReq.append('=');
		stepReq.append(msgType);
		stepReq.append(SEPARTOR);
		stepReq.append(TagID.Sender);
		stepReq.append('=');
		stepReq.append(sender);
		stepReq.append(SEPARTOR);
		stepReq.append(TagID.Target);
		stepReq.append('=');
		stepReq.append(target);
		stepReq.append(SEPARTOR);
		stepReq.append(TagID.MsgSeqNum);
		stepReq.append('=');
		stepReq.append(msgSeqNum);
		stepReq.append(SEPARTOR);
		dd = new Date();
		stepReq.append(TagID.SenderTime);
		stepReq.append('=');
		stepReq.append(sdf.format(dd));
		stepReq.append(SEPARTOR);

		it = tags.entrySet().iterator();
		while (it.hasNext()) {
			entry = it.next();
			stepReq.append(entry.getKey());
			stepReq.append('=');
			stepReq.append(entry.getValue());
			stepReq.append(SEPARTOR);
		}
		if (data != null) {
			stepReq.append(TagID.RawDataLength);
			stepReq.append('=');
			stepReq.append(data.length);
			stepReq.append(SEPARTOR);
			stepReq.append(TagID.RawData);
			stepReq.append('=');
		}

		headReq.append(this.BeginString);
		headReq.append(SEPARTOR);
		// The body length counts everything after the tag 9 field up to the tail, including the
		// raw bytes and their trailing separator, but not the begin string or the length field
		// itself.
		int bodyLen = stepReq.length() + (data != null ? data.length + 1 : 0);
		headReq.append(TagID.BodyLength);
		headReq.append('=');
		headReq.append(bodyLen);
		headReq.append(SEPARTOR);

		stepReq.insert(0, headReq);
		buf.position(0);
		buf.put(stepReq.toString().getBytes(Charset.forName(this.charsetName)));
		if (data != null) {
			buf.put(data);
			buf.put((byte) SEPARTOR);
		}
		// After flip, position 0 to limit covers the whole message, which is the range getTail
		// sums.
		buf.flip();
		buf.position(0);

		String chksum = getTail(buf);
		// The limit is widened by tailLen so the 7 checksum bytes can be appended after the
		// message, and the final flip exposes the full frame.
		buf.position(buf.limit());
		buf.limit(buf.limit() + tailLen);
		buf.put(chksum.getBytes(Charset.forName(this.charsetName)));
		buf.flip();
	}

	/**
	 * Sums signed bytes from position to limit and moves the position to the limit. The result is
	 * brought into 0 to 255 and zero-padded to three digits, so a sum of 7 gives "10=007" followed
	 * by the separator.
	 */
	public String getTail(ByteBuffer buf) {
		StringBuffer tailReq = new StringBuffer(32);

		// checksum
		tailReq.append(TagID.CheckSum);
		tailReq.append('=');

		int chksum = 0;
		for (int i = buf.position(); i < buf.limit(); i++)
			chksum += buf.get();
		chksum %= 256;
		if (chksum < 0)
			chksum += 256;

		if (chksum < 10) {
			tailReq.append("00");
			tailReq.append(chksum);
		} else if (chksum < 100) {
			tailReq.append("0");
			tailReq.append(chksum);
		} else
			tailReq.append(chksum);
		tailReq.append(SEPARTOR);

		return tailReq.toString();
	}

	@Override
	public void createLogonMessage(ByteBuffer byteBuffer) {
		this.createLogonMessage(byteBuffer, 0);
	}

	@Override
	public void createHeartbeatMessage(ByteBuffer byteBuffer) {
		tag.clear();
		createMessage(byteBuffer, StepMsgType.HeartBeat, 0, tag, null);
	}

	@Override
	public void createLogoutMessage(ByteBuffer byteBuffer) {
		tag.clear();
		tag.put(TagID.Text, "logout");
		createMessage(byteBuffer, StepMsgType.Logout, 0, tag, null);
	}

	@Override
	public Map<Integer, String> getHead(ByteBuffer byteBuffer) {
		return null;
	}

	/**
	 * When raw data was found, the buffer is narrowed to it: a tag 96 offset of 40 with a length
	 * of 100 sets position 40 and limit 140.
	 */
	@Override
	public Map<Integer, String> getBody(ByteBuffer buf) {
		Map<Integer, String> tag = this.getTag(buf);
		if (tag != null && tag.get(TagID.RawData) != null && tag.get(TagID.RawDataLength) != null) {
			buf.position(Integer.parseInt(tag.get(TagID.RawData)));
			buf.limit(Integer.parseInt(tag.get(TagID.RawData))
					+ Integer.parseInt(tag.get(TagID.RawDataLength)));
		}
		return tag;
	}

	/**
	 * Returns a new map for each call. The loop index i holds the absolute buffer index of the
	 * byte being read.
	 */
	public Map<Integer, String> getTag(ByteBuffer buf) {
		LinkedHashMap<Integer, String> tag = new LinkedHashMap<Integer, String>();
		tag.clear();
		int i = 0;
		int chksum = 0;
		int j = 0;
		i = buf.position();
		while (buf.position() < buf.limit() - this.tailLen)
			chksum += buf.get();
		chksum %= 256;
		if (chksum < 0)
			chksum += 256;

		buf.position(i);
		char cc;
		boolean findEqual = false;

		tagName.setLength(0);
		tagValue.setLength(0);
		for (; i < buf.limit(); i++) {
			cc = (char) buf.get();
			if (!findEqual) {
				if (cc == '=') {
					findEqual = true;
					// Throws NumberFormatException when a tag name is not a decimal number.
					j = Integer.parseInt(tagName.toString());
					tagName.setLength(0);

					// For example, with '=' at index 20 and a raw length of 5, the value stored is
					// "21", the raw bytes at 21 to 25 are skipped, and reading resumes at 26,
					// where the separator is expected. Without a valid tag 95 before it, the raw
					// bytes are scanned as ordinary text.
					if (j == TagID.RawData) {
						tagValue.setLength(0);
						tagValue.append(i + 1);
						if (tag.containsKey(TagID.RawDataLength)) {
							int rawLen = Integer.parseInt(tag.get(TagID.RawDataLength));
							if (rawLen >= 0 && rawLen <= buf.limit() - (i + 1)) {
								i += rawLen;
								buf.position(i + 1);
							}
						}
					}
				} else {
					tagName.append(cc);
				}
			} else {
				// A repeated tag overwrites the earlier value but keeps its first position in the
				// LinkedHashMap.
				if (cc == SEPARTOR) {
					tag.put(j, tagValue.toString());
					tagValue.setLength(0);
					findEqual = false;
				} else {
					tagValue.append(cc);
				}
			}
		}
		return tag;

	}
}
