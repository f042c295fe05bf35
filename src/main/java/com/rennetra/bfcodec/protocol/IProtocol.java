package com.rennetra.bfcodec.protocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * 该包用于完成对交易所标准的解码<br>
 * <h2>功能</h2>
 * 1.该包用于解码MessageHeader或MessageData级别<br>
 * 2.不同交易所支持不同的消息解码，但是要保证消息是连续的。<br>
 * 3.该包对stepData、stepMessageData这类消息进行逐步解码<br>
 * 
 * <h2>使用说明</h2>
 * 1.需要一定长度的数据
 */
public interface IProtocol {
	
	/**
	 * 解析网络上收到的消息的长度<br>
	 * @param buf    网络上实时收到的数据
	 * @return int
	 */
	int getLength(ByteBuffer buf) throws IOException;
	
	/**
	 * 返回消息头的长度
	 * @return int
	 */
	int getHeadLength();

	/**
	 * 创建登录消息，写入给定的ByteBuffer
	 */
	void createLogonMessage(ByteBuffer buffer);
	
	/**
	 * 创建心跳消息，写入给定的ByteBuffer
	 */
	void createHeartbeatMessage(ByteBuffer buffer);

	/**
	 * 创建登出消息，写入给定的ByteBuffer
	 */
	void createLogoutMessage(ByteBuffer buffer);
	
	/**
	 * 获取消息头的内容
	 * @param buf  网络上实时收到的数据
	 */
	Map<Integer,String> getHead(ByteBuffer buf);
	
	/**
	 * 返回消息体的净含数据(不带消息头)<br>
	 * 1.仅返回消息体的数据<br>
	 * @param buf
	 */
	Map<Integer,String> getBody(ByteBuffer buf);
	
}
