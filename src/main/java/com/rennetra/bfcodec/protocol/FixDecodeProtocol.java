/*
 * Decodes one STEP/FIX message per call through a new StepDecodeProtocol and exposes that
 * decoder's tag map. Callers read getTag after decodeMessage, because each call replaces the map.
 */
package com.rennetra.bfcodec.protocol;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.openfast.GroupValue;

/**
 * 解码FIX协议的数据: 路由、stepData、stepDataGS是FIX消息
 */
public class FixDecodeProtocol implements IDecodeProtocol {

	private Map<Integer , String> tag = new LinkedHashMap<Integer , String>();
	
	@Override
	public List<GroupValue> decodeMessage(byte[] fastMsg) {
		return null;
	}

	/**
	 * 用于解码STEP协议
	 */
	@Override
	public byte[] decodeMessage(ByteBuffer buf) {
		// 保存step协议的tagValue对
		tag.clear();
		
		StepDecodeProtocol sdp = new StepDecodeProtocol();
		// The field now points to the new decoder's map, so tags filled while decoding are visible
		// through getTag.
		tag = sdp.getTag();		
		return sdp.decodeMessage(buf);
	}
	
	public Map<Integer , String> getTag(){
		return tag;
	}

}
