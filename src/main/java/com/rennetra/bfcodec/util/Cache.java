/*
 * Holds process-wide static state: a thread-safe key-value map reached only through static
 * methods, and a current security id. Changing the id records the previous id and raises a switch
 * flag, which stays raised until a caller clears it with setSwitch(false).
 */
package com.rennetra.bfcodec.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Cache {
    private Cache() {
    }

    /**
     * ConcurrentHashMap rejects null keys and values with NullPointerException, so a null from
     * getCache means the key is absent.
     */
    private static Map<String, Object> cacheMap = new ConcurrentHashMap<>();

    public static boolean hasCache(String key) {
        return cacheMap.containsKey(key);
    }

    public static void clearAll() {
        cacheMap.clear();
    }

    public static void clear(String key) {
        cacheMap.remove(key);
    }

    public static void putCache(String key, Object obj) {
        cacheMap.put(key, obj);
    }

    public static Object getCache(String key) {
        return hasCache(key) ? cacheMap.get(key) : null;
    }

    public static long getCount() {
        return cacheMap.size();
    }
    private static String sid = "";
    private static String lastSid = "";
    private static boolean isSwitch = false;

    public static String getSid() {
        return sid;
    }

    public static void setSid(String SecurityID) {
        // A null or unchanged id is ignored, so repeating the same id keeps lastSid intact.
        if (SecurityID != null && !sid.equals(SecurityID)) {
            lastSid = sid;
            sid = SecurityID;
            isSwitch = true;

        }
    }

    public static void putCacheFilterSID(String key, Object obj) {
        // Stores only under the current non-empty id: with sid "A1", key "A1" is stored and every
        // other key is dropped.
        if (sid != null && ! "".equals(sid) && key.equals(sid))
            cacheMap.put(key, obj);
    }

    public static String getLastSid() {
        return lastSid;
    }

    public static boolean isSwitch() {
        return isSwitch;
    }

    public static void setSwitch(boolean aSwitch) {
        isSwitch = aSwitch;
    }
}
