/*
 * Two decode entry points: FAST bytes to a message list, and a buffer to one raw message.
 */
package com.rennetra.bfcodec.protocol;

import java.nio.ByteBuffer;
import java.util.List;

import org.openfast.GroupValue;

public interface IDecodeProtocol {

	/**
	 * 解码FAST协议，返回FAST消息的集合
	 * @param fastMsg
	 */
	List<GroupValue> decodeMessage(byte[] fastMsg);
	/**
	 * 解码STEP协议，返回一条报文
	 * @param buf
	 */
	byte[] decodeMessage(ByteBuffer buf);
	
}
