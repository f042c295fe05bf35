/*
 * Holds one market-data snapshot: its tag maps, identifiers, formatted CSV content and a
 * column-to-value result map. setHeader turns a caller's header map plus this snapshot's tag keys
 * into CSV column names. It caches both the map and the joined title under a key built from market
 * prefix, data level and message type. Two flags track whether the cache side and the file side
 * are done with the snapshot. When both are set, the result and fixtag maps are released.
 */
package com.rennetra.bfcodec.entity;

import com.rennetra.bfcodec.builder.IFormatData;
import com.rennetra.bfcodec.util.Cache;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaseSnapEntity implements Serializable {

    private static final long serialVersionUID = -2133238462357056307L;

    /**
     * Progress flags. cacheFinished and fileFinished together decide when clearSnap runs.
     */
    protected boolean hasFormated = false;
    protected boolean isValueSet = false;
    protected boolean cacheFinished = false;
    protected boolean fileFinished = false;
    protected int snapType;
    /**
     * Holds a ConcurrentHashMap copy made by setTag, or null if no tags were set.
     */
    protected Map<Integer, String> tag;
    protected String SecurityID;
    protected String OrigTime;

    public String getSecurityID() {
        return SecurityID;
    }

    public void setSecurityID(String securityID) {
        SecurityID = securityID;
    }

    protected IFormatData formatData = null;
    protected int dataLevel;
    protected int market;
    protected String marketPrefix;
    protected String seqNo;
    protected String nowTime;
    protected String csvTitle;
    protected String content;
    protected String mtype;
    protected Map<Integer, String> fixtag;
    protected String chksum;
    protected String category;
    /**
     * Defaults to 3.
     */
    protected int scale = 3;

    /**
     * Keyed by header column. setHeader seeds each column with "0".
     */
    protected Map<String, String> result = new HashMap<>();

    /**
     * Mutates the caller's map by adding a FIXTAG_n entry per fixtag key and a TAG_n entry per tag
     * key, then walks the map in its own iteration order. For {A=a} plus tag key 52, the title is
     * "a,TAG_52" and the result gets A and TAG_52 set to "0". With prefix "X", level 2 and type
     * "M", the cache keys are "X_2_M" and "X_2_M_t". A key that already exists is left as is, so
     * the first header cached wins.
     */
    public void setHeader(Map<String, String> headerMap) {
        int count = 0;
        StringBuffer title = new StringBuffer();
        if(fixtag != null) {
            for (int ikey : fixtag.keySet()) {
                headerMap.put("FIXTAG_" + ikey, "FIXTAG_" + ikey);
            }
        }
        if(tag != null) {
            for (int key : tag.keySet()) {
                headerMap.put("TAG_" + key, "TAG_" + key);
            }
        }
        for (String key : headerMap.keySet()) {
            count += 1;
            title.append(headerMap.get(key));
            // Counting against the size leaves no comma after the last column.
            if (count != headerMap.keySet().size()) {
                title.append(",");
            }
            result.put(key, "0");
        }
        String headerKey = getMarketPrefix() + "_" + getDataLevel() + "_" + getMtype();
        if (!Cache.hasCache(headerKey)) {
            Cache.putCache(headerKey, headerMap);
        }
        headerKey = headerKey + "_t";
        if (!Cache.hasCache(headerKey)) {
            Cache.putCache(headerKey, title.toString());
        }
    }

    /**
     * After this runs, getResult and getFixtag return null until new maps are set.
     */
    private void clearSnap() {
        result = null;
        fixtag = null;
    }

    public String getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String toCsvString() {
        return content;
    }

    public String getNowTime() {
        return nowTime;
    }

    public void setNowTime(String nowTime) {
        this.nowTime = nowTime;
    }

    public int getDataLevel() {
        return dataLevel;
    }

    public void setDataLevel(int dataLevel) {
        this.dataLevel = dataLevel;
    }

    public int getMarket() {
        return market;
    }

    public void setMarket(int market) {
        this.market = market;
    }

    public String getCsvTitle() {
        return csvTitle;
    }

    public void setCsvTitle(String csvTitle) {
        this.csvTitle = csvTitle;
    }

    public int getSnapType() {
        return snapType;
    }

    public void setSnapType(int snapType) {
        this.snapType = snapType;
    }

    public Map<Integer, String> getTag() {
        return tag;
    }

    /**
     * A null argument leaves the current map in place. The copy is a ConcurrentHashMap, so any
     * null key or value in the argument makes putAll throw.
     */
    public void setTag(Map<Integer, String> tag) {
        if (tag != null) {
            this.tag = new ConcurrentHashMap<>();
            this.tag.putAll(tag);
        }
    }

    public IFormatData getFormatData() {
        return formatData;
    }

    public void setFormatData(IFormatData formatData) {
        this.formatData = formatData;
    }

    public String getMarketPrefix() {
        return this.marketPrefix;
    }

    public void setMarketPrefix(String marketPrefix) {
        this.marketPrefix = marketPrefix;
    }

    public Map<String, String> getResult() {
        return result;
    }

    public void setResult(Map<String, String> result) {
        this.result = result;
    }

    public String getMtype() {
        return mtype;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public boolean isHasFormated() {
        return hasFormated;
    }

    public void setHasFormated(boolean hasFormated) {
        this.hasFormated = hasFormated;
    }

    public boolean isValueSet() {
        return isValueSet;
    }

    public void setValueSet(boolean isValueSet) {
        this.isValueSet = isValueSet;
    }

    public boolean isCacheFinished() {
        return cacheFinished;
    }

    public void setCacheFinished(boolean cacheFinished) {
        this.cacheFinished = cacheFinished;
        // The clear happens when the second of the two flags becomes true, whichever one that is.
        if (fileFinished == true && cacheFinished == true) {
            clearSnap();
        }
    }

    public boolean isFileFinished() {
        return fileFinished;
    }

    public void setFileFinished(boolean fileFinished) {
        this.fileFinished = fileFinished;
        if (fileFinished == true && cacheFinished == true) {
            clearSnap();
        }
    }


    public Map<Integer, String> getFixtag() {
        return fixtag;
    }

    /**
     * Unlike setTag, the map is stored as given, not copied.
     */
    public void setFixtag(Map<Integer, String> fixtag) {
        this.fixtag = fixtag;
    }

    public String getChksum() {
        return chksum;
    }

    public void setChksum(String chksum) {
        this.chksum = chksum;
    }


    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getOrigTime() {
        return OrigTime;
    }

    public void setOrigTime(String origTime) {
        OrigTime = origTime;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

}
