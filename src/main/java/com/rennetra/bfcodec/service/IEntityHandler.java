/*
 * Contract for entity writers: call init with the JSON configuration and cache first, then write
 * each entity and check its int status, then call end once input is finished.
 */
package com.rennetra.bfcodec.service;

import com.rennetra.bfcodec.entity.BaseSnapEntity;

import java.io.UnsupportedEncodingException;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public interface IEntityHandler {
    int write(BaseSnapEntity bsnap);

    void init(JSONObject allconfig, Vector<ConcurrentHashMap<String, Object>> cacheMap);

    void setSID(String sid);

    void setCache(Vector<ConcurrentHashMap<String, Object>> cacheMap);

    boolean end() throws InterruptedException, UnsupportedEncodingException;
}
