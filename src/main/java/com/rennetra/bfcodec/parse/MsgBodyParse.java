/*
 * Works like the FAST parser but with a MsgBodyFastHandler delegate. init creates it, initializes
 * the handlers already added with a static cache list shared by all instances, and registers the
 * parser under the delegate's market and data level. parse gives the packet tags to the delegate
 * before decoding a slice of the buffer, then writes each returned snapshot to all handlers. The
 * untagged parse does nothing.
 */
package com.rennetra.bfcodec.parse;

import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.protocol.MsgBodyFastHandler;
import com.rennetra.bfcodec.service.IEntityHandler;
import com.rennetra.bfcodec.util.Cache;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 消息体解析
 */
public class MsgBodyParse implements IMsgParse {
    private JSONObject appconfig = null;
    MsgBodyFastHandler mh = null;
    private Vector<IEntityHandler> handler = new Vector<>();
    private static Vector<ConcurrentHashMap<String, Object>> cacheMap = new Vector<>();

    @Override
    public void parse(ByteBuffer buf) {
        // not done anything
    }

    @Override
    public void init(JSONObject config) {
        appconfig = config;
        mh = new MsgBodyFastHandler(appconfig);
        for (IEntityHandler h : handler) {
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
        // Slicing lets the delegate read from buf's current position without moving buf.
        ByteBuffer oneMsg = buf.slice();
        mh.setTag(tag);
        List<BaseSnapEntity> bsnaps = mh.handle(oneMsg, tag);
        //只有解析得到再传到后端输出
        if (bsnaps != null) {
            // Snapshot-first order: every handler gets one snapshot before the next snapshot is
            // written.
            for (BaseSnapEntity snap : bsnaps) {
                for (IEntityHandler h : handler) {
                    h.write(snap);
                }
            }
        }
    }

    @Override
    public Vector<ConcurrentHashMap<String, Object>> getCache(String key) {

        // key is ignored; the static list is always returned.
        return cacheMap;
    }

    @Override
    public JSONObject getConfig() {
        return appconfig;
    }
}
