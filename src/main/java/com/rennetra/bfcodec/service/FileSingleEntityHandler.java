/*
 * Buffers records into one TaskSingle per message type and flushes a task on the shared executor
 * when more than a minute has passed since its stored time or when it holds more than 5000
 * records. init creates the executor. add creates tasks lazily and never waits: if a task is still
 * in use, the flush is skipped and records keep accumulating. end holds the pool's lock, waits for
 * running tasks and writes what remains on the calling thread. Pool and executor are static and
 * shared by all instances.
 */
package com.rennetra.bfcodec.service;

import com.rennetra.bfcodec.builder.ConstantData;
import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.SnapTickEntity;
import com.rennetra.bfcodec.entity.TaskSingle;
import com.rennetra.bfcodec.entity.TickEnum;
import com.rennetra.bfcodec.filter.Filter;
import com.rennetra.bfcodec.util.MarketDataUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 文件写入器，提供写文件的单线程/多线程操作
 */
public class FileSingleEntityHandler extends BaseEntityHandler implements IEntityHandler {

    private static final Logger log = LoggerFactory.getLogger(FileSingleEntityHandler.class);
    public static int threadSize = 10;
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Keyed by message type alone; the path is computed only when a task is created, so it comes
     * from the first entity of that type, whatever security ID later records carry.
     */
    private static ConcurrentHashMap<String, TaskSingle> writePool = new ConcurrentHashMap<String, TaskSingle>();
    private static ExecutorService newExecutorService;
    private Filter filter = new Filter();
    private int ipool = 0;
    private long oldTime = 0;

    /**
     * 增加记录
     *
     * @param entity
     * @throws InterruptedException
     * @throws UnsupportedEncodingException
     */
    public void add(BaseSnapEntity entity) throws InterruptedException, UnsupportedEncodingException {
        String securityID = entity.getSecurityID();
        String msgType = entity.getMtype();

        // Each stockList entry must match the whole security ID, as in Filter.filterSID. "all"
        // accepts every security ID.
        if (filter.filterSID(securityID, config)
                || "all".equalsIgnoreCase(config.getStockList().trim())) {

            // 获取任务对象

            TaskSingle taskSingle = writePool.get(msgType);
            if (Objects.isNull(taskSingle)) {
                // Computing the path also creates its date directory, before the first record is
                // written.
                String filepath = getFilepath(entity);
                taskSingle = new TaskSingle(entity, filepath, config);
                // 加入任务池
                writePool.put(msgType, taskSingle);
            } else {
                long newTime = System.currentTimeMillis();
                //判断时间或者记录是否超人缓存阈值
                TaskSingle single = writePool.get(msgType);
                // Elapsed time counts from the task's stored time, e.g. a task stamped at t and a
                // record arriving at t + 61000 ms triggers a timed flush.
                if (newTime - single.getTime() > 60 * 1000) {
                    //写数据
                    single.time();
                    // If the task is still in use, nothing is submitted and the stored time stays
                    // unchanged, so the next record retries the timed flush.
                    if (!single.isUsed()) {
                        // 加入任务池并执行任务
                        single.setTime(newTime);
                        single.setUsed(true);
                        newExecutorService.execute(writePool.get(msgType));
                    }
                } else if (single.size() > 5 * 1000) {
                    if (!single.isUsed()) {
                        single.setUsed(true);
                        newExecutorService.execute(single);
                    }
                }
            }
            // The record is added after any scheduling, so it can land in a task the pool has
            // already started; for a new task this adds its first record.
            taskSingle.add(entity);
        }
    }

    /**
     * 处理数据完成
     *
     * @return
     * @throws InterruptedException
     */
    @Override
    public boolean end() throws InterruptedException {
        boolean status = true;
        // This runs a single pass. The loop body always ends with status false. Handlers of
        // several clients share the pool, so their ends take turns.
        while (status) synchronized (writePool) {
            if (!Objects.isNull(writePool) && writePool.size() > 0) {
                for (String s : writePool.keySet()) {
                    // A task in use or holding batched bytes is flushed below, not dropped.
                    if (writePool.get(s).size() <= 0 && writePool.get(s).length() <= 0 && !writePool.get(s).isUsed()) {
                        // ConcurrentHashMap allows removal while its key set is iterated; its
                        // iterators do not throw ConcurrentModificationException.
                        writePool.remove(s);
                    } else {
                        //等待执行完毕
                        while (writePool.get(s).isUsed()) {
                            // add takes no lock on the pool, so a task submitted from add can
                            // still be running here; end waits for it before the final write.
                            Thread.sleep(1);
                        }
                        TaskSingle taskSingle = writePool.get(s);
                        // The task stays in the pool after this run; only a later end removes it,
                        // once it is empty and unused.
                        taskSingle.end();
                        taskSingle.setUsed(true);
                        taskSingle.run();
                    }
                }
            }
            status = false;
        }
        logger.info("Write file complete");
        return true;
    }

    @Override
    public int write(BaseSnapEntity bSnap) {
        // Returns -1 without entity or config, -2 without security ID, -3 when the filter rejects
        // the ID, -4 when add throws (logged), else 0; entities with a null or empty category are
        // skipped yet still return 0.
        try {
            if (bSnap == null || config == null) {
                return -1;
            } else if (bSnap.getSecurityID() == null) {
                return -2;
            }
            // 证券代码过滤
            if (!filter.filterSID(bSnap.getSecurityID(), config)) {
                return -3;
            }
            if (!Objects.isNull(bSnap.getCategory()) && !bSnap.getCategory().equals("")) {
                // 文件写入
                add(bSnap);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return -4;
        }
        return 0;
    }

    public FileSingleEntityHandler() {
    }

    /**
     * Loads config through the base class but creates no executor, so init is still required
     * before write.
     */
    public FileSingleEntityHandler(int ipool, JSONObject allconfig) {
        super.init(allconfig);
        this.ipool = ipool;
        threadSize = config.getCacheThreadSize();
    }

    @Override
    public void init(JSONObject allconfig, Vector<ConcurrentHashMap<String, Object>> cacheMap) {
        super.init(allconfig);
        // Every call replaces the static executor, sized only by the configured file thread size.
        newExecutorService = Executors.newFixedThreadPool(config.getFileThreadSize());
    }

    @Override
    public void setSID(String sid) {

    }

    @Override
    public void setCache(Vector<ConcurrentHashMap<String, Object>> cacheMap) {
    }

    /**
     * 根据市场、日期、消息类型获取文件路径
     *
     * @param baseSnap
     * @return
     */
    private String getFilepath(BaseSnapEntity baseSnap) {
        String smarket = baseSnap.getMarketPrefix();
        String sdate = null;
        if (baseSnap instanceof SnapShotEntity) {
            String origTime = ((SnapShotEntity) baseSnap).getOrigTime();
            // An OrigTime with a dash but no space is read as date-dash-time and the text before
            // the first dash is kept, e.g. "X-Y" gives "X"; any other value is parsed as
            // yyyy-MM-dd HH:mm:ss and reformatted to yyyyMMdd.
            if (!origTime.contains(" ") && origTime.contains("-")) {
                sdate = origTime.split("-")[0];
            } else {
                sdate = ((SnapShotEntity) baseSnap).getValue("OrigTime");
                sdate = MarketDataUtils.getFormatedDate2(sdate, "yyyy-MM-dd HH:mm:ss", "yyyyMMdd");
            }
        }
        // Tick times are always reformatted that way; an entity of neither type leaves the date
        // null.
        if (baseSnap instanceof SnapTickEntity) {
            sdate = ((SnapTickEntity) baseSnap).getValue(TickEnum.OrigTime);
            sdate = MarketDataUtils.getFormatedDate2(sdate, "yyyy-MM-dd HH:mm:ss", "yyyyMMdd");
        }
        String filename = "";
        String filepath = "";
        String rootPath = cfg.get(baseSnap.getCategory()).getRootPath();
        String sLevelType = "L1";
        if (baseSnap.getDataLevel() == ConstantData.LEVEL2) {
            sLevelType = "L2";
        }
        // The name carries no security ID, e.g. root "out/", market "SH", level 1, type "M" and
        // date D give out/D/SH_L1_M_D.csv.
        filename = smarket + "_" + sLevelType + "_" + baseSnap.getMtype() + "_" + sdate + ".csv";
        filepath = rootPath + sdate + "/";
        String path = filepath + filename;
        if (Objects.isNull(writePool.get(filepath))) {
            File f = new File(filepath);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        return path;
    }

}
