/*
 * Feeds one message buffer through an SZMsgHandler and passes each resulting snapshot entity to
 * every registered IEntityHandler, in the order they were added. init must run before parse: it
 * builds the message handler from config, initializes the entity handlers added so far with the
 * config and a static cache vector shared by all instances, and registers this parser in Cache.
 */
package com.rennetra.bfcodec.parse;

import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.protocol.SZMsgHandler;
import com.rennetra.bfcodec.service.IEntityHandler;
import com.rennetra.bfcodec.util.Cache;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 深交所MkdData消息解析器
 */
public class SZMsgParse implements IMsgParse {
	// 应用配置
	private JSONObject	appconfig	= null;
	
	private SZMsgHandler mh = null;
	
	// 用于消息解析后输出持久化存储
	private Vector<IEntityHandler> handler = new Vector<IEntityHandler>();
	
	private static Vector<ConcurrentHashMap<String,Object>> cacheMap = new Vector<ConcurrentHashMap<String,Object>>();
	
	private int threadSize = 10;
	
	@Override
	public void parse(Map<Integer,String> tag,ByteBuffer buf) {
		// The slice starts at buf's current position and shares its content, so reading it in the
		// handler leaves buf's own position unchanged.
		ByteBuffer oneMsg = buf.slice(); 
		List<BaseSnapEntity> bsnaps = mh.handle(oneMsg,tag);
		if ( bsnaps != null ) {
			for ( BaseSnapEntity snap : bsnaps ) {
				for ( int i=0; i<handler.size(); i++ ) {
					IEntityHandler h = handler.get(i);
					h.write(snap);
				}
			}
		}
	}

	@Override
	public void parse(ByteBuffer buf) {
		// default do nothing
	}

	@Override
	public void init(JSONObject config) {
		appconfig = config;
		
		JSONObject parse_params = config.getJSONObject("parse_params");
		// Replaces the default of 10 with parse_params.cacheThreadSize; org.json's getInt throws
		// if either key is missing.
		threadSize = parse_params.getInt("cacheThreadSize");
		mh = new SZMsgHandler(config);
		// Only handlers added before init are initialized here; handlers added later are not.
		for ( int i=0; i<handler.size(); i++ ) {
			IEntityHandler h = handler.get(i);
			h.init(appconfig, cacheMap);
		}
		
		// The registry key is the market and the data level joined by "_".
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
	public Vector<ConcurrentHashMap<String,Object>> getCache(String key) {
		// The key is not used; every call returns the one static vector.
		return cacheMap;
	}

	public int getThreadSize() {
		return threadSize;
	}

	public void setThreadSize(int threadSize) {
		this.threadSize = threadSize;
	}

	@Override
	public JSONObject getConfig() {
		return appconfig;
	}

}
