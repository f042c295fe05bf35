/*
 * No-op implementation of the parser contract. Every method ignores its input, and the three
 * getters return null rather than empty values, so callers must check for null before iterating
 * handlers or cache entries or reading config.
 */
package com.rennetra.bfcodec.parse;

import com.rennetra.bfcodec.service.IEntityHandler;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 消息解析空实现
 */
public class MsgParse implements IMsgParse {

    @Override
    public void init(JSONObject config) {

    }

    @Override
    public void addHandler(IEntityHandler handler) {

    }

    @Override
    public Vector<IEntityHandler> getHandler() {
        return null;
    }

    @Override
    public void parse(Map<Integer, String> tag, ByteBuffer buf) {

    }

    @Override
    public void parse(ByteBuffer buf) {

    }

    @Override
    public Vector<ConcurrentHashMap<String, Object>> getCache(String key) {
        return null;
    }

    @Override
    public JSONObject getConfig() {
        return null;
    }
}
