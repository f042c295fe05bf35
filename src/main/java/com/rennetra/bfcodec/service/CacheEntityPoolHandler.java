/*
 * Keeps the latest market snapshots and bounded per-security histories in memory, sharded across a
 * vector of maps. write puts snapshot and tick entities on a static queue keyed by the first
 * configured category, and it stores statistics directly in Cache. init adds one map per worker,
 * then starts that many worker instances on the shared pool, all sharing the same map vector and
 * queue. Each worker takes entities from the queue, updates the snapshot shard, appends to the
 * history lists and marks the entity finished. Snapshots that are not full images are merged into
 * the cached full snapshot instead of replacing it.
 */
package com.rennetra.bfcodec.service;

import com.rennetra.bfcodec.builder.ConstantData;
import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.entity.MDEntry;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.SnapTickEntity;
import com.rennetra.bfcodec.entity.StatisticsEntity;
import com.rennetra.bfcodec.entity.TickEnum;
import com.rennetra.bfcodec.util.Cache;
import com.rennetra.bfcodec.util.FileUtils;
import com.rennetra.bfcodec.util.MarketDataUtils;

import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

/**
 *
 * 缓存处理类
 *
 */
public class CacheEntityPoolHandler extends BaseEntityHandler implements IEntityHandler, Runnable {
    /**
     * Both the number of workers and the number of cache shards; a numeric security ID picks shard
     * ID % threadSize.
     */
    private int threadSize = 0;
    protected static Map<String, Object> SnapshotCache = null;
    protected int listSize = Integer.parseInt( ConstantData.CONFIG_SHOWTICK_SIZE );								// 历史缓存保留条目数
    private String sReqSID = "";
    /**
     * Static, so every instance with the same first category shares one queue: write adds to it
     * and the workers drain it.
     */
    protected static ConcurrentHashMap<String, ConcurrentLinkedQueue<BaseSnapEntity>> writePool = new ConcurrentHashMap<String, ConcurrentLinkedQueue<BaseSnapEntity>>();
    /**
     * Shard maps hold each snapshot under "ID_market_level" and history lists under that key plus
     * a His, HisTick, HisTickExe or HisTickTickExe suffix.
     */
    protected Vector<ConcurrentHashMap<String, Object>> cacheMap = null;
    /**
     * Worker index, used only to name the worker thread.
     */
    private int ipool = 0;
    private boolean showHis = false;

    public CacheEntityPoolHandler() {
    }

    /**
     * Builds a worker whose config is parsed again from the same JSON. This constructor leaves
     * cacheMap null, so setCache must be called before run.
     */
    public CacheEntityPoolHandler(int ipool, JSONObject allconfig) {
        super.init( allconfig );
        this.ipool = ipool;
        threadSize = config.getCacheThreadSize();
        showHis = config.isShowHis();
    }

    @Override
    public void init(JSONObject allconfig, Vector<ConcurrentHashMap<String, Object>> cacheMap) {

        super.init( allconfig );

        showHis = config.isShowHis();
        threadSize = config.getCacheThreadSize();
        // Shards are looked up by index 0 to threadSize - 1, so these maps must be the first
        // entries of the vector passed in.
        for (int i = 0; i < threadSize; i++) {
            ConcurrentHashMap<String, Object> cm = new ConcurrentHashMap<String, Object>();
            cacheMap.add( cm );
        }

        // Created only for the first handler of a category; a later handler with the same first
        // category reuses the existing queue.
        if (!writePool.containsKey( config.getCategoryList().get( 0 ) )) {
            writePool.put( config.getCategoryList().get( 0 ), new ConcurrentLinkedQueue<BaseSnapEntity>() );
        }

        this.cacheMap = cacheMap;
        // Each worker gets the same shard vector and, through the static writePool, the same
        // queue. Each worker loops forever, so it holds one pool thread for good.
        for (int i = 0; i < threadSize; i++) {
            CacheEntityPoolHandler fe = new CacheEntityPoolHandler( i, appconfig );
            // 根据类别列表构造线程名
            fe.setThreadName( "cacheEntity" + config.getCategoryList().toString() + "_" + i );
            fe.setCache( cacheMap );
            threadPoolExecutor.execute( fe );
        }
    }

    // 数据放入写入队列，统计数据直接写入缓存
    @Override
    public int write(BaseSnapEntity bSnap) {

        try {
            if (bSnap == null || config == null) {			// 对象或配置为null返回-1
                return -1;
            }

            if (bSnap.getSecurityID() == null) {									// 对象代码为null返回-2
                return -2;
            }

            // Only these two types are queued; any type other than these and StatisticsEntity is
            // accepted with 0 and not stored. If no queue exists for the first category, get
            // returns null and the resulting exception makes the call return -4.
            if (bSnap instanceof SnapShotEntity || bSnap instanceof SnapTickEntity) {
                writePool.get( config.getCategoryList().get( 0 ) ).add( bSnap );
            }

            // stats 直接写内存
            if (bSnap instanceof StatisticsEntity) {
                StatisticsEntity s = (StatisticsEntity) bSnap;
                // The key holds only market and level, so each new statistic replaces the previous
                // one for that market and level.
                Cache.putCache( "stat_" + s.getMarket() + "_" + s.getDataLevel(), s );
            }
        } catch (Exception e) {
            log.error( e.getMessage(), e );
            return -4;
        }

        return 0;
    }


    // 从写入队列中取出对象，写入快照缓存和历史缓存
    @Override
    public void run() {
        Thread.currentThread().setName( "cacheEntity" + config.getCategoryList().toString() + "_" + ipool );
        BaseSnapEntity bsnap;
        SnapShotEntity snap;

        // Looked up once before the loop, so the worker keeps draining this queue instance.
        ConcurrentLinkedQueue<BaseSnapEntity> workPool = writePool.get( config.getCategoryList().get( 0 ) );
        while (true) {
            try {
                // An exception is printed and the outer loop resumes polling, so a worker never
                // exits. The failed entity never gets its finished flags set. Workers of one queue
                // take turns, so each security's entities are applied in the order they came.
                while (true) synchronized (workPool) {
                    // An empty queue returns null and the loop polls again at once.
                    bsnap = workPool.poll();
                    if (bsnap != null) {
                        // Only a type 0 or 4 snapshot that is not a full image takes the merge path.
                        boolean isFullSnap = true;
                        if (bsnap instanceof SnapShotEntity) {
                            snap = (SnapShotEntity) bsnap;
                            if (snap.getSnapType() == ConstantData.SNAPSHOT || snap.getSnapType() == ConstantData.INDEXMD) {
                                // writeSnapshotCache returns false for a snapshot that is not a
                                // full image; that entity is merged in writeHistoryCache instead
                                // of being stored whole.
                                isFullSnap = writeSnapshotCache( snap );
                            }
                        }
                        writeHistoryCache( bsnap.getSecurityID(), bsnap, bsnap.getMarket(), bsnap.getDataLevel(), isFullSnap );
                        // When no file handler is configured, the file flag is set here too, so
                        // both flags end up true.
                        if (!hasFileHandle) {
                            bsnap.setFileFinished( true );
                        }
                        // Set last, only after both caches have been updated for this entity.
                        bsnap.setCacheFinished( true );
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true after storing the snapshot in its shard, or false without storing it when
     * ImageStatus is anything other than null, empty, "null" or "1". A null snapshot returns true.
     */
    protected boolean writeSnapshotCache(SnapShotEntity snapshot) {
        ConcurrentHashMap<String, Object> cm = null;
        int imod = 0;
        boolean isAllSnap = true;
        if (snapshot != null) {
            // Example with threadSize 5: ID "600000" goes to shard 0 and "000001" to shard 1; a
            // non-numeric ID always uses shard 0.
            if (MarketDataUtils.isNumeric( snapshot.getSecurityID() )) {
                imod = (Integer.valueOf( snapshot.getSecurityID() ) % threadSize);
            } else {
                imod = 0;
            }
            cm = cacheMap.get( imod );
            String s = snapshot.getSecurityID() + "_" + snapshot.getMarket() + "_" + snapshot.getDataLevel();
            String imgStatus = snapshot.getValue( "ImageStatus" );
            if (imgStatus == null || imgStatus.equals( "" ) || imgStatus.equals( "null" ) || imgStatus.equals( "1" )) {
                // For index snapshots, a price equal to the exact string "0" is taken from the
                // previous cached snapshot, so a zero does not overwrite a known price; "0.00"
                // would be kept as is.
                if (snapshot.getSnapType() == ConstantData.INDEXMD) {
                    SnapShotEntity lastsnap = (SnapShotEntity) cm.get( s );
                    if (lastsnap != null) {
                        if (snapshot.getLastPx().equals( "0" )) {
                            snapshot.setLastPx( lastsnap.getLastPx() );
                        }
                        if (snapshot.getOpenPx().equals( "0" )) {
                            snapshot.setOpenPx( lastsnap.getOpenPx() );
                        }
                        if (snapshot.getPreClosePx().equals( "0" )) {
                            snapshot.setPreClosePx( lastsnap.getPreClosePx() );
                        }
                        if (snapshot.getHighPx().equals( "0" )) {
                            snapshot.setHighPx( lastsnap.getHighPx() );
                        }
                        if (snapshot.getLowPx().equals( "0" )) {
                            snapshot.setLowPx( lastsnap.getLowPx() );
                        }
                    }
                }
                // Replaces the earlier entry; this stored object is the one that later partial
                // updates are merged into.
                cm.put( s, snapshot );
            } else {
                isAllSnap = false;
            }

        }
        return isAllSnap;
    }

    // 将内容追加写入cache文件
    protected String writeCache(String sid, String content, int market, int messageType, int dataLevel, String category) {
        // Returns "sid is null" for a null ID, and null unless the ID matches the one Cache
        // currently holds. It returns an empty string when the category is not this handler's
        // first category, and otherwise the file path, even if the write failed.
        boolean canWrite = false;
        if (sid == null) {
            return "sid is null";
        }
        String realId = sid + "_" + market + "_" + dataLevel;
        if (!realId.equals( Cache.getSid() )) {
            return null;
        }
        if (config.getCategoryList().get( 0 ).equals( category )) {
            canWrite = true;
        }
        String filepath = "";
        if (canWrite) {
            filepath = getFilepathForCache( messageType, realId, market );

            try {
                content += "\r\n";
                // lastSecurityID remembers this handler's previous write target, so the flag
                // passed to appendFile is true only for consecutive writes to the same ID. Each
                // record ends with CRLF.
                if (lastSecurityID.equals( realId )) {
                    FileUtils.appendFile( filepath, content, true );
                } else {
                    lastSecurityID = realId;
                    FileUtils.appendFile( filepath, content, false );
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return filepath;
    }

    // 将内容 item写入Map缓存
    @SuppressWarnings("unchecked")
    protected void writeHistoryCache(String sid, Object content, int market, int dataLevel, boolean isFullSnap) {
        Vector<BaseSnapEntity> cache = null;
        Vector<BaseSnapEntity> tickCache = null;
        Vector<BaseSnapEntity> tickExeCache = null;
        SnapShotEntity cachedSnap = null;
        BaseSnapEntity snap = null;
        // Full snapshots and all non-snapshot entities are appended to bounded history lists; a
        // snapshot flagged as not full goes to the merge branch instead.
        if (isFullSnap) {
            if (content == null || sid == null) {
                return;
            }
            snap = (BaseSnapEntity) content;

            ConcurrentHashMap<String, Object> cm = null;
            int imod = 0;
            if (MarketDataUtils.isNumeric( sid )) {
                imod = (Integer.valueOf( sid ) % threadSize);
            } else {
                imod = 0;
            }
            cm = cacheMap.get( imod );

            String realId = sid + "_" + market + "_" + dataLevel;
            try {
                String cacheName = null;
                // With showHis on, every entity of the security, snapshot or tick, goes into one
                // combined list in arrival order.
                if (showHis) {        // snapshot和tick交替插入
                    cacheName = realId + "_" + "His";
                    if (cm.get( cacheName ) != null) {
                        cache = (Vector<BaseSnapEntity>) cm.get( cacheName );
                        // Each list keeps at most listSize entries by dropping the oldest: with
                        // listSize 3, [a,b,c] plus d becomes [b,c,d]. Removing index 0 shifts the
                        // remaining elements.
                        if (cache.size() < listSize) {
                            cache.add( snap );
                        } else {
                            cache.remove( 0 );            // 移除第一个
                            cache.add( snap );
                        }
                    } else {
                        cache = new Vector<BaseSnapEntity>();
                        cache.add( snap );
                    }
                    // The put registers a newly created list; for an existing list it stores the
                    // same object again.
                    cm.put( cacheName, cache );
                }
                // 写入逐笔成交历史缓存
                if (snap.getSnapType() == ConstantData.TICKBYTICK) {
                    cacheName = realId + "_" + "HisTick";
                    if (cm.get( cacheName ) != null) {
                        tickCache = (Vector<BaseSnapEntity>) cm.get( cacheName );
                        if (tickCache.size() < listSize) {
                            tickCache.add( snap );
                        } else {
                            tickCache.remove( 0 );            // 移除第一个
                            tickCache.add( snap );
                        }
                    } else {
                        tickCache = new Vector<BaseSnapEntity>();
                        tickCache.add( snap );
                    }
                    cm.put( cacheName, tickCache );
                }
                if (snap.getSnapType() == ConstantData.TICKEXE) {
                    // Assumes that TICKEXE entities are SnapTickEntity; a failed cast is caught
                    // below and printed.
                    SnapTickEntity snapTick = (SnapTickEntity) snap;
                    // Executions with an empty side or with the side text "撤销" stay out of
                    // HisTickExe.
                    if (!"".equals( snapTick.getValue( TickEnum.Side ) ) && !snapTick.getValue( TickEnum.Side ).equals( "撤销" )) {
                        cacheName = realId + "_" + "HisTickExe";
                        if (cm.get( cacheName ) != null) {
                            tickExeCache = (Vector<BaseSnapEntity>) cm.get( cacheName );
                            if (tickExeCache.size() < listSize) {
                                tickExeCache.add( snap );
                            } else {
                                tickExeCache.remove( 0 );            // 移除第一个
                                tickExeCache.add( snap );
                            }
                        } else {
                            tickExeCache = new Vector<BaseSnapEntity>();
                            tickExeCache.add( snap );
                        }
                        cm.put( cacheName, tickExeCache );
                    }
                }
                // 写入快照、成交合并历史快照
                if (snap.getSnapType() == ConstantData.TICKBYTICKANDTICKEXE) {
                    cacheName = realId + "_" + "HisTickTickExe";
                    if (cm.get( cacheName ) != null) {
                        tickCache = (Vector<BaseSnapEntity>) cm.get( cacheName );
                        if (tickCache.size() < listSize) {
                            tickCache.add( snap );
                        } else {
                            tickCache.remove( 0 );            // 移除第一个
                            tickCache.add( snap );
                        }
                    } else {
                        tickCache = new Vector<BaseSnapEntity>();
                        tickCache.add( snap );
                    }
                    cm.put( cacheName, tickCache );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Merged into the full snapshot cached under the same key; without one it is skipped.
            SnapShotEntity snapShotEntity = null;
            if (content instanceof SnapShotEntity) {
                snapShotEntity = (SnapShotEntity) content;
            }
            if (!Objects.isNull( snapShotEntity )) {
                ConcurrentHashMap<String, Object> cm = null;
                int imod = 0;
                // Uses the same shard choice as writeSnapshotCache, so the partial update finds
                // the full snapshot stored there.
                if (MarketDataUtils.isNumeric( snapShotEntity.getSecurityID() )) {
                    imod = ( Integer.parseInt( snapShotEntity.getSecurityID() ) % threadSize );
                }
                cm = cacheMap.get( imod );
                String s = snapShotEntity.getSecurityID() + "_" + snapShotEntity.getMarket() + "_" + snapShotEntity.getDataLevel();
                // This is the object stored by writeSnapshotCache, and with showHis it is also
                // held in the His list, so the setters below change what both show.
                cachedSnap = (SnapShotEntity) cm.get( s );
                if (cachedSnap == null) {
                    return;
                }

                Vector<MDEntry> sells = cachedSnap.getSells();
                Vector<MDEntry> snapShotEntitySells = snapShotEntity.getSells();
                // An incoming level replaces the cached level with an identical price string, or
                // removes it when its PriceLevelOperator is 3 (delete). A level with a new price is
                // added.
                for (MDEntry level : snapShotEntitySells) {
                    sells.removeIf( e -> Objects.equals( e.getMDEntryPx(), level.getMDEntryPx() ) );
                    if (level.getPriceLevelOperator() != ConstantData.BIDLEVELS_DELETE) {
                        sells.add( level );
                    }
                }
                // Prices are compared as integers, so a non-integer price string throws out of
                // this method to run, leaving the flags unset. Sells are ordered lowest first and
                // buys highest first. Example: cached sells 101, 102, 103, with incoming 102 as
                // delete and 104 as new, become 101, 103, 104.
                sells.sort( new Comparator<MDEntry>() {
                    @Override
                    public int compare(MDEntry o1, MDEntry o2) {
                        return ( Integer.parseInt( o1.getMDEntryPx() ) - Integer.parseInt( o2.getMDEntryPx() ) );
                    }
                } );

                Vector<MDEntry> buys = cachedSnap.getBuys();
                Vector<MDEntry> snapShotEntityBuys = snapShotEntity.getBuys();
                for (MDEntry level : snapShotEntityBuys) {
                    buys.removeIf( e -> Objects.equals( e.getMDEntryPx(), level.getMDEntryPx() ) );
                    if (level.getPriceLevelOperator() != ConstantData.BIDLEVELS_DELETE) {
                        buys.add( level );
                    }
                }
                buys.sort( new Comparator<MDEntry>() {
                    @Override
                    public int compare(MDEntry o1, MDEntry o2) {
                        return ( Integer.parseInt( o2.getMDEntryPx() ) - Integer.parseInt( o1.getMDEntryPx() ) );
                    }
                } );

                // A last price that parses to zero, such as "0" or "0.00", keeps the cached value.
                if (Double.parseDouble( snapShotEntity.getLastPx() ) != 0) {
                    cachedSnap.setLastPx( snapShotEntity.getLastPx() );
                }
                if (!Objects.isNull( snapShotEntity.getOrigTime() )) {
                    cachedSnap.setOrigTime( snapShotEntity.getOrigTime() );
                }
                // Only keys already present in the cached map are updated, and only with non-null
                // values; keys found only in the incoming map are ignored.
                if (!Objects.isNull( snapShotEntity.getExtendFieldLong() ) && !snapShotEntity.getExtendFieldLong().isEmpty()) {
                    Map<String, Long> extendFieldLong = cachedSnap.getExtendFieldLong();
                    for (String key : extendFieldLong.keySet()) {
                        if (!Objects.isNull( snapShotEntity.getExtendFieldLong().get( key ) )) {
                            extendFieldLong.put( key, snapShotEntity.getExtendFieldLong().get( key ) );
                        }
                    }
                    cachedSnap.setExtendFieldLong( extendFieldLong );
                }
                if (!Objects.isNull( snapShotEntity.getExtendFieldDbl() ) && !snapShotEntity.getExtendFieldDbl().isEmpty()) {
                    Map<String, Double> extendFieldDouble = cachedSnap.getExtendFieldDbl();
                    for (String key : extendFieldDouble.keySet()) {
                        if (!Objects.isNull( snapShotEntity.getExtendFieldDbl().get( key ) )) {
                            extendFieldDouble.put( key, snapShotEntity.getExtendFieldDbl().get( key ) );
                        }
                    }
                    cachedSnap.setExtendFieldDbl( extendFieldDouble );
                }
                if (!Objects.isNull( snapShotEntity.getExtendFieldStr() ) && !snapShotEntity.getExtendFieldStr().isEmpty()) {
                    Map<String, String> extendFieldString = cachedSnap.getExtendFieldStr();
                    for (String key : extendFieldString.keySet()) {
                        // For strings an empty value also counts as absent, so it never clears a
                        // cached value.
                        if (!Objects.isNull( snapShotEntity.getExtendFieldStr().get( key ) ) && !snapShotEntity.getExtendFieldStr().get( key ).equals( "" )) {
                            extendFieldString.put( key, snapShotEntity.getExtendFieldStr().get( key ) );
                        }
                    }
                    cachedSnap.setExtendFieldStr( extendFieldString );
                }

            }
        }
    }

    public String getsReqSID() {
        return sReqSID;
    }

    public void setsReqSID(String sReqSID) {
        this.sReqSID = sReqSID;
    }

    @Override
    public void setSID(String sid) {
        // Writes the same field as setsReqSID.
        this.sReqSID = sid;
    }

    public int getIpool() {
        return ipool;
    }

    public static Map<String, Object> getSnapshotCache() {
        return SnapshotCache;
    }

    public static void setSnapshotCache(Map<String, Object> snapshotCache) {
        SnapshotCache = snapshotCache;
    }

    @Override
    public void setCache(Vector<ConcurrentHashMap<String, Object>> cacheMap) {
        this.cacheMap = cacheMap;
    }

    @Override
    public boolean end() {
        return true;
    }
}
