/*
 * Adapts HKL2MsgFastHandler to the IMsgParse interface: init builds the handler from the
 * configuration, initialises every handler already added and registers this parser in Cache under
 * "market_dataLevel" from the handler. parse hands a slice of the body plus the header tags to the
 * fast handler and writes each returned snapshot to every registered handler.
 */
package com.rennetra.bfcodec.parse;

import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.protocol.HKL2MsgFastHandler;
import com.rennetra.bfcodec.service.IEntityHandler;
import com.rennetra.bfcodec.util.Cache;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class HKL2MsgParse implements IMsgParse {

	private JSONObject appconfig = null;

	HKL2MsgFastHandler mh = null;

	private Vector<IEntityHandler> handler = new Vector<IEntityHandler>();

	/**
	 * Static, so all instances of this class share the list passed to handlers and returned by
	 * getCache.
	 */
	private static Vector<ConcurrentHashMap<String, Object>> cacheMap = new Vector<ConcurrentHashMap<String, Object>>();


	@Override
	public void parse(ByteBuffer buf) {
		// do nothing
	}

	@Override
	public void init(JSONObject config) {
		appconfig = config;
		mh = new HKL2MsgFastHandler(appconfig);


		for (int i = 0; i < handler.size(); i++) {
			IEntityHandler h = handler.get(i);
			h.init(appconfig,cacheMap);
		}

		Cache.putCache(mh.getMarket() +"_"+ mh.getDataLevel(), this);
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
	public void parse(Map<Integer, String> tag, ByteBuffer buf) {
		// Slicing leaves the caller's buffer position untouched whatever the fast handler
		// consumes.
		ByteBuffer oneMsg = buf.slice();
		mh.setTag(tag);
		List<BaseSnapEntity> bsnaps = mh.handle(oneMsg, tag);
		// A null result means nothing is written for this message.
		if (bsnaps != null) {
			for (BaseSnapEntity snap : bsnaps) {
				for (int i = 0; i < handler.size(); i++) {
					IEntityHandler h = handler.get(i);
					h.write(snap);
				}
			}
		}
		return;
	}

	@Override
	public Vector<ConcurrentHashMap<String, Object>> getCache(String key) {
		return this.cacheMap;
	}

	@Override
	public JSONObject getConfig() {
		return appconfig;
	}

}
