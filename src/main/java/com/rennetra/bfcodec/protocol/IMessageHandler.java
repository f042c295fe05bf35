package com.rennetra.bfcodec.protocol;

import com.rennetra.bfcodec.entity.BaseSnapEntity;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

/**
 * 一个MessageProtocol对应一级交易所的标准<br>
 * 
 * <h2>功能</h2>
 * 1.解析应用包的消息<br>
 */
public interface IMessageHandler {
	/**
	 * 解析Mkddata的消息
	 * @param buf
	 * @param tag 消息的标签集合
	 */
	List<BaseSnapEntity> handle(ByteBuffer buf,Map<Integer,String> tag);

}
