/*
 * Forwards tagged FAST packets to a JSEFastMsgHandler and writes every snapshot it returns to each
 * registered handler. init builds the delegate from the config, initializes the handlers already
 * added with a static cache list shared by all instances of this class, and registers the parser
 * under the delegate's market and data level. parse relies on that delegate, so init must run
 * first. The untagged parse does nothing.
 */
package com.rennetra.bfcodec.parse;

import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.protocol.JSEFastMsgHandler;
import com.rennetra.bfcodec.service.IEntityHandler;
import com.rennetra.bfcodec.util.Cache;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * FAST行情解析
 */
public class JSEFastMsgParse implements IMsgParse {
    private JSONObject appconfig = null;
    JSEFastMsgHandler mh = null;
    private Vector<IEntityHandler> handler = new Vector<>();
    private static Vector<ConcurrentHashMap<String, Object>> cacheMap = new Vector<>();
    @Override
    public void parse(ByteBuffer buf) {
        //not do anything
    }

    @Override
    public void init(JSONObject config) {
        appconfig = config;
        mh = new JSEFastMsgHandler(appconfig);
        for (int i = 0; i < handler.size(); i++) {
            IEntityHandler h = handler.get(i);
            h.init(appconfig, cacheMap);
        }
        // The cache key is market_dataLevel as reported by the delegate; market 3 and level 1 give
        // 3_1.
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
    public void parse(Map<Integer,String> tag,ByteBuffer buf) {
        // The slice starts at buf's current position, so the delegate's reads do not move buf
        // itself.
        ByteBuffer oneMsg = buf.slice();
        List<BaseSnapEntity> bsnaps = mh.handle(oneMsg,tag);
        // Handler-first order: each handler receives the whole list before the next handler
        // starts. A null list writes nothing.
        for (int i = 0; i < handler.size(); i++) {
            IEntityHandler h = handler.get(i);
            //只有解析得到再传到后端输出
            if (bsnaps != null) {
                for (BaseSnapEntity snap:bsnaps) {
                    h.write(snap);
                }
            }
        }
    }

    @Override
    public Vector<ConcurrentHashMap<String, Object>> getCache(String key) {
        return cacheMap;
    }

    @Override
    public JSONObject getConfig() {
        return appconfig;
    }
}
