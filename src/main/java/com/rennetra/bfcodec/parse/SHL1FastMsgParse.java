/*
 * Passes each message body to a SHL1FastMsgHandler and writes the entities it returns to every
 * registered entity handler. init creates that protocol handler from the config, initialises the
 * entity handlers added so far with the class-wide cache vector, and registers this parser in
 * Cache under market_dataLevel. Handlers must be added before init, and parse relies on init
 * having built the protocol handler.
 */
package com.rennetra.bfcodec.parse;

import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.protocol.SHL1FastMsgHandler;
import com.rennetra.bfcodec.service.IEntityHandler;
import com.rennetra.bfcodec.util.Cache;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SHL1FastMsgParse implements IMsgParse {

    private JSONObject appconfig = null;
    SHL1FastMsgHandler mh = null;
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
        mh = new SHL1FastMsgHandler(appconfig);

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
        // Slicing gives the protocol handler a view from buf's current position whose reads do not
        // advance the caller's buffer.
        ByteBuffer oneMsg = buf.slice();
        List<BaseSnapEntity> bsnaps = mh.handle(oneMsg, tag);
        // Handler-major order: each handler gets all entities of this message before the next one
        // does. A null list writes nothing, and nothing is caught here.
        for (int i = 0; i < handler.size(); i++) {
            IEntityHandler h = handler.get(i);
            if (bsnaps != null) {
                for (BaseSnapEntity snap : bsnaps) {
                    h.write(snap);
                }
            }
        }
    }

    @Override
    public Vector<ConcurrentHashMap<String, Object>> getCache(String key) {
        // The vector is static to this class, so every key and instance get the same object,
        // separate from the other parser classes.
        return cacheMap;
    }

    @Override
    public JSONObject getConfig() {
        return appconfig;
    }

}
