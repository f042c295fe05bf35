/*
 * Decodes one message body with a SHL2MsgFastHandler and sends each resulting entity to every
 * registered entity handler. parse first gives the protocol handler the current header tags, then
 * decodes a slice of the body. init builds the protocol handler, initialises the entity handlers
 * added before it and registers this parser in Cache under market_dataLevel, so handlers must be
 * added before init.
 */
package com.rennetra.bfcodec.parse;

import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.protocol.SHL2MsgFastHandler;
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
public class SHL2MsgParse implements IMsgParse {

    private JSONObject appconfig = null;
    SHL2MsgFastHandler mh = null;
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
        mh = new SHL2MsgFastHandler(appconfig);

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

    @SuppressWarnings("unused")
    private static int count = 1;

    @Override
    public void parse(Map<Integer, String> tag, ByteBuffer buf) {
        ByteBuffer oneMsg = buf.slice();
        // The tags are stored on the protocol handler before handle, which also receives them as
        // an argument.
        mh.setTag(tag);
        List<BaseSnapEntity> bsnaps = mh.handle(oneMsg, tag);
        // Entity-major order, unlike the binary parsers: each entity reaches every handler before
        // the next entity is sent. A null list writes nothing, and exceptions reach the caller.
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
        // Returns the static vector of this class for any key; it is the one handed to each
        // handler in init.
        return cacheMap;
    }

    @Override
    public JSONObject getConfig() {
        return appconfig;
    }

}
