/*
 * Contract for a market-data parser: it is configured by init, receives output handlers through
 * addHandler and decodes tagged packets in parse(header, buf). It also exposes its handlers, a
 * cache list and its configuration.
 */
package com.rennetra.bfcodec.parse;

import com.rennetra.bfcodec.service.IEntityHandler;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public interface IMsgParse {
    /**
     * 定式消息解析接口
     */
    void parse(Map<Integer, String> header, ByteBuffer buf);

    /**
     * 非定式消息解析
     */
    void parse(ByteBuffer buf);

    /**
     * 初始化方法
     */
    void init(JSONObject config);

    /**
     * 添加消息处理器
     */
    void addHandler(IEntityHandler handler);

    /**
     * 获取消息处理器
     */
    Vector<IEntityHandler> getHandler();

    /**
     * 获取缓存
     */
    Vector<ConcurrentHashMap<String, Object>> getCache(String key);

    /**
     * Returns the configuration given to init; the no-op implementation returns null.
     */
    JSONObject getConfig();
}
