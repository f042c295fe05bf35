/*
 * Passes each message body to a SHL1BinMsgHandler and forwards every entity it returns to all
 * registered entity handlers. init builds that protocol handler from the config, initialises the
 * entity handlers added so far, and registers this parser in Cache under the key market_dataLevel,
 * for example 2_1. addHandler calls must therefore come before init, and parse needs init first.
 */
package com.rennetra.bfcodec.parse;

import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.protocol.SHL1BinMsgHandler;
import com.rennetra.bfcodec.service.IEntityHandler;
import com.rennetra.bfcodec.util.Cache;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SHL1BinMsgParse implements IMsgParse {

    private JSONObject appconfig = null;
    SHL1BinMsgHandler mh = null;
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
        mh = new SHL1BinMsgHandler(appconfig);

        for (int i = 0; i < handler.size(); i++) {
            IEntityHandler h = handler.get(i);
            h.init(appconfig, cacheMap);
        }

        // The key comes from the protocol handler, so it must be built before this line.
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
        // The slice starts at buf's current position with its own position and limit, so the
        // protocol handler's reads leave the caller's buf unmoved.
        ByteBuffer oneMsg = buf.slice();
        List<BaseSnapEntity> bsnaps = mh.handle(oneMsg, tag);
        // The first handler receives every entity before the next handler gets any; a null result
        // writes nothing, and exceptions reach the caller.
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
        return cacheMap;
    }

    @Override
    public JSONObject getConfig() {
        return appconfig;
    }

}
