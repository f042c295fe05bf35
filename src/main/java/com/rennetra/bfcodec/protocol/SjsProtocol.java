/*
 * Writes fixed-layout binary session frames (logon, logout, heartbeat) into a ByteBuffer and reads
 * a frame's total size from its header. Each frame is a 4-byte message type, a 4-byte body length,
 * the body and a 4-byte checksum. Every create method writes from index 0 and ends with flip,
 * leaving position 0 and the limit just past the checksum. getLength only peeks at the header and
 * puts the position back.
 */
package com.rennetra.bfcodec.protocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

public class SjsProtocol implements IProtocol {
	public static final int MESSAGE_TYPE_LOGON = 1;
	public static final int MESSAGE_TYPE_LOGOUT = 2;
	public static final int MESSAGE_TYPE_HEARTBEAT = 3;
	public static final int MESSAGE_TYPE_REBUILD = 390094;
	private static final byte DEFAULT_CHAR = 0x20;
	private static final int BODY_LENGTH_LOGON = 92;
	private static final int BODY_LENGTH_LOGOUT = 204;
	private static final int BODY_LENGTH_HEARTBEAT = 0;
	private static final int BODY_LENGTH_REBUILD = 40;
	private static final int MESSAGE_LENGTH_HEAD = 8;
	private static final int MESSAGE_LENGTH_TAIL = 4;

	private static final int CHECK_SUM_HEARTBEAT = 3;

	/**
	 * Writes exactly length bytes using the platform default charset: longer text is cut off and
	 * shorter text is padded with spaces; for longer text the padding loop runs zero times.
	 */
	public static void putString(ByteBuffer byteBuffer, String value, int length) {
		byte[] bytes = value.getBytes();
		int putLength = bytes.length;
		if (bytes.length > length) {
			putLength = length;
		}
		byteBuffer.put(bytes, 0, putLength);
		for (int i = 0; i < length - bytes.length; i++) {
			byteBuffer.put(DEFAULT_CHAR);
		}
	}

	@Override
	public int getHeadLength() {
		return MESSAGE_LENGTH_HEAD;
	}

	/**
	 * Skips the type field, reads the body length and adds the 8-byte head and 4-byte tail, so a
	 * logon body of 92 gives 104; the position is restored before returning.
	 */
	@Override
	public int getLength(ByteBuffer buf) throws IOException {
		int bufPos = buf.position();
		buf.getInt();
		int length = MESSAGE_LENGTH_HEAD + buf.getInt() + MESSAGE_LENGTH_TAIL;
		if (length < 0 || length > buf.capacity()) {
			throw new IOException("Sjs Protocol Length error:" + length);
		}
		buf.position(bufPos);
		return length;
	}

	private void setHead(ByteBuffer buf) {
		buf.position(0);
		buf.putInt(0);
	}

	public void createLogonMessage(ByteBuffer byteBuffer, String senderCompID, String targetCompID, int heartbeatInt,
			String password, String defaultApplVerID) {
		this.setHead(byteBuffer);// 填充头
		byteBuffer.position(0);// 设置position到用户区域开始
		byteBuffer.putInt(MESSAGE_TYPE_LOGON);// 设置消息类型
		byteBuffer.putInt(BODY_LENGTH_LOGON);// 设置包体大小
		// Body fields are 20 + 20 + 4 + 16 + 32 bytes, which adds up to BODY_LENGTH_LOGON of 92.
		putString(byteBuffer, senderCompID, 20);
		putString(byteBuffer, targetCompID, 20);
		byteBuffer.putInt(heartbeatInt);
		putString(byteBuffer, password, 16);
		putString(byteBuffer, defaultApplVerID, 32);
		byteBuffer.putInt(createCheckSum(byteBuffer, 0, byteBuffer.position()));// 填充摘要
		byteBuffer.flip();// 将position设置到0位置，限制limit在摘要后的1位置，准备发送数据
	}

	/**
	 * 根据区间进行求和
	 */
	private int createCheckSum(ByteBuffer byteBuffer, int start, int end) {
		int i = start;
		int check = 0;
		while (i < end) {
			check += byteBuffer.get(i);
			i++;
		}
		return check %= 256;
	}

	@Override
	public void createLogonMessage(ByteBuffer byteBuffer) {
		createLogonMessage(byteBuffer, "Decorder", "MGDW", 10, "passowrd", "1.01");
	}

	@Override
	public void createHeartbeatMessage(ByteBuffer byteBuffer) {
		this.setHead(byteBuffer);
		byteBuffer.position(0);
		byteBuffer.putInt(MESSAGE_TYPE_HEARTBEAT);
		byteBuffer.putInt(BODY_LENGTH_HEARTBEAT);
		// Fixed checksum with no body: the header bytes are type 3 and length 0, which sum to 3.
		byteBuffer.putInt(CHECK_SUM_HEARTBEAT);
		byteBuffer.flip();
	}

	@Override
	public void createLogoutMessage(ByteBuffer byteBuffer) {
		this.setHead(byteBuffer);
		byteBuffer.position(0);
		byteBuffer.putInt(MESSAGE_TYPE_LOGOUT);
		byteBuffer.putInt(BODY_LENGTH_LOGOUT);
		byteBuffer.putInt(0);// reserve
		// An empty string padded to 200 writes 200 spaces, which together with the 4-byte reserve
		// field makes the 204-byte body.
		putString(byteBuffer, "", 200);// text
		byteBuffer.putInt(createCheckSum(byteBuffer, 0, byteBuffer.position()));
		byteBuffer.flip();
	}

	@Override
	public Map<Integer, String> getBody(ByteBuffer byteBuffer) {
		return null;
	}

	@Override
	public Map<Integer, String> getHead(ByteBuffer byteBuffer) {
		return null;
	}

}
