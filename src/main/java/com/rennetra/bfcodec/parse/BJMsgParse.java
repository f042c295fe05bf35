/*
 * Bridges framed messages to BJMsgHandler: each tagged message is decoded into snapshot entities,
 * and every entity is written to each registered IEntityHandler in registration order. init builds
 * the decoder from the config, initializes the handlers already added with the shared cache list,
 * and registers this parser in Cache under the decoder's market and data level. So addHandler
 * calls come before init, and init before parse.
 */
package com.rennetra.bfcodec.parse;

import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.protocol.BJMsgHandler;
import com.rennetra.bfcodec.service.IEntityHandler;
import com.rennetra.bfcodec.util.Cache;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class BJMsgParse implements IMsgParse {
	private JSONObject appconfig =null;
	BJMsgHandler mh = null;
	private Vector<IEntityHandler> handler = new Vector<IEntityHandler>();
	/**
	 * Static, so every BJMsgParse instance hands the same cache list to its handlers.
	 */
	private static Vector<ConcurrentHashMap<String,Object>> cacheMap = new Vector<ConcurrentHashMap<String,Object>>();
	
	@Override
	public void parse(Map<Integer, String> tag, ByteBuffer buf) {
		// The slice starts at buf's current position with its own position, so decoding does not
		// move buf's position.
		ByteBuffer oneMsg = buf.slice();
		List<BaseSnapEntity> bsnaps = mh.handle(oneMsg,tag);
		
		for(int i =0;i<handler.size();i++) {
			IEntityHandler h = handler.get(i);
			// A null result from the decoder means nothing is written for this message.
			if(bsnaps != null) {
				for(BaseSnapEntity snap:bsnaps) {
					h.write(snap);
				}
			}
		}
	}
	
	@Override
	public void parse(ByteBuffer buf) {}

	@Override
	public void init(JSONObject config) {
		appconfig = config;
		mh = new BJMsgHandler(appconfig);
		
		for(int i =0;i<handler.size();i++) {
			IEntityHandler h = handler.get(i);
			h.init(appconfig, cacheMap);
		}
		
		Cache.putCache(mh.getMarket()+"_"+mh.getDataLevel(), this);
	}

	@Override
	public void addHandler(IEntityHandler handler) {
		this.handler.add(handler);
	}

	@Override
	public Vector<IEntityHandler> getHandler() {
		return handler;
	}

	@Override
	public Vector<ConcurrentHashMap<String, Object>> getCache(String key) {
		return cacheMap;
	}

	@Override
	public JSONObject getConfig(){
		return appconfig;
	}
	
}
