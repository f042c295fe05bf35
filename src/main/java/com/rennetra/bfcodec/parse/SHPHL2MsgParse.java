/*
 * Decodes one message body with a SHPHL2MsgFastHandler and writes each entity it returns to every
 * registered entity handler. parse sets the current header tags on the protocol handler and then
 * decodes a slice of the body. init creates the protocol handler, initialises the entity handlers
 * added so far and registers this parser in Cache under market_dataLevel, so addHandler must
 * precede init.
 */
package com.rennetra.bfcodec.parse;

import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.protocol.SHPHL2MsgFastHandler;
import com.rennetra.bfcodec.service.IEntityHandler;
import com.rennetra.bfcodec.util.Cache;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 上海股票的行情的解析类
 */
public class SHPHL2MsgParse implements IMsgParse {

    private JSONObject appconfig = null;
    SHPHL2MsgFastHandler mh = null;
    /**
     * 存储所有的消息解析
     */
    private Vector<IEntityHandler> handler = new Vector<IEntityHandler>();

    // 全局的缓存集合
    private static Vector<ConcurrentHashMap<String, Object>> cacheMap = new Vector<ConcurrentHashMap<String, Object>>();

    @Override
    public void parse(ByteBuffer buf) {

    }

    @Override
    public void init(JSONObject config) {
        this.appconfig = config;
        mh = new SHPHL2MsgFastHandler(appconfig);

        for (int i = 0; i < handler.size(); i++) {
            IEntityHandler h = handler.get(i);
            h.init(appconfig, cacheMap);
        }

        Cache.putCache(mh.getMarket() + "_" + mh.getDataLevel(), this);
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
        // The slice leaves the caller's buf position unchanged while the protocol handler reads.
        ByteBuffer oneMsg = buf.slice();
        mh.setTag(tag);
        // The tags are set on the protocol handler first and are also passed to handle.
        List<BaseSnapEntity> bsnaps = mh.handle(oneMsg, tag);
        // Each entity is written to all handlers in insertion order before the next entity; a null
        // result writes nothing, and exceptions propagate.
        if (bsnaps != null) {
            for (BaseSnapEntity snap : bsnaps) {
                for (int i = 0; i < handler.size(); i++) {
                    IEntityHandler h = handler.get(i);
                    h.write(snap);
                }
            }
        }

    }

    @Override
    public Vector<ConcurrentHashMap<String, Object>> getCache(String key) {
        // One static vector per class, returned for any key and shared with every handler given it
        // in init.
        return cacheMap;
    }

    @Override
    public JSONObject getConfig() {
        return appconfig;
    }

}
