/*
 * Buffers snapshot and tick records in one Task per category and per security-and-message-type
 * key, and hands a task to a shared fixed thread pool once its buffer grows past 200 records. init
 * must run before write: it registers an empty task map for each configured category and creates
 * the executor. write checks an entity and calls add, which creates or fills the Task and
 * schedules it. end then waits for running tasks and writes the rest on the calling thread. The
 * pool and executor are static, so every instance shares them.
 */
package com.rennetra.bfcodec.service;

import com.rennetra.bfcodec.builder.ConstantData;
import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.SnapTickEntity;
import com.rennetra.bfcodec.entity.Task;
import com.rennetra.bfcodec.entity.TickEnum;
import com.rennetra.bfcodec.filter.Filter;
import com.rennetra.bfcodec.util.MarketDataUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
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
public class FileMultipleEntityHandler extends BaseEntityHandler implements IEntityHandler {
    private static final Logger log = LoggerFactory.getLogger(FileMultipleEntityHandler.class);
    public static int threadSize = 10;
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Maps a category to a map keyed securityID + "_" + mtype, e.g. "S_M" for ID S and type M;
     * init only adds missing categories, so keys survive later init calls.
     */
    private static HashMap<String, HashMap<String, Task>> writePool = new HashMap<String, HashMap<String, Task>>();
    /**
     * Reassigned by every init call; add submits to whichever executor the latest init created.
     */
    private static ExecutorService newExecutorService;
    private Filter filter = new Filter();
    private int ipool = 0;

    public FileMultipleEntityHandler() {
    }

    /**
     * Loads config through the base class but creates neither category maps nor the executor, so
     * init is still required before write.
     */
    public FileMultipleEntityHandler(int ipool, JSONObject allconfig) {
        super.init(allconfig);
        this.ipool = ipool;
        threadSize = config.getCacheThreadSize();
    }

    /**
     * 增加记录
     *
     * @param entity
     * @throws InterruptedException
     * @throws UnsupportedEncodingException
     */
    public void add(BaseSnapEntity entity) throws InterruptedException, UnsupportedEncodingException {
        String category = entity.getCategory();
        String securityID = entity.getSecurityID();
        String mtype = entity.getMtype();
        // Each list entry must match the whole security ID, as in Filter.filterSID. "all" accepts
        // every ID.
        if (filter.filterSID(securityID, config)
                || "all".equalsIgnoreCase(config.getStockList().trim())) {
            // The entity's category must have been registered by init; otherwise writePool.get
            // returns null, and the exception thrown here reaches write's catch, which returns -4.
            Task task = writePool.get(category).get(securityID + "_" + mtype);
            if (Objects.isNull(task)) {
                // 任务池中没有对应的任务
                task = new Task(entity, getFilepath(entity), config, System.currentTimeMillis());
                task.add(entity);
                writePool.get(category).put(securityID + "_" + mtype, task);
            } else {
                task.add(entity);
                // The record is added before the check, so if size() counts buffered records, the
                // 201st one makes it exceed 200 and triggers a flush.
                long newTime = System.currentTimeMillis();
                //判断记录是否超出缓存阈值
                if (task.size() > 200) {
                    //判断任务是否被工作中
                    while (task.isUsed()) {
                        // Polls every millisecond until isUsed() turns false; setting the flag
                        // before execute makes later adds that pass the threshold wait here
                        // instead of submitting the task again while it is still marked in use.
                        Thread.sleep(1);
                    }
                    task.setUsed(true);
                    task.setTime(newTime);
                    newExecutorService.execute(task);
                }
            }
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
        // One pass: every task of this handler's categories with records is written before end
        // returns.
        while (status) {
            // After init has registered at least one category the pool is not empty, so the else
            // branch runs.
            if (Objects.isNull(writePool) || writePool.isEmpty()) {
                status = false;
                logger.info("Write file complete");
            } else {
                // Another client may be adding to its own categories meanwhile.
                Iterator<String> categories = config.getCategoryList().iterator();
                while (categories.hasNext()) {
                    //取出类型对象
                    HashMap<String, Task> taskMap = writePool.get(categories.next());
                    //取出证券代码列表
                    Iterator<Map.Entry<String, Task>> tasks = taskMap.entrySet().iterator();
                    while (tasks.hasNext()) {
                        //取出任务对象
                        Task task = tasks.next().getValue();
                        // Waits for a running flush, then writes leftover records on the calling
                        // thread, so end returns only after every write has finished.
                        while (task.isUsed()) {
                            Thread.sleep(1);
                        }
                        if (task.size() > 0) {
                            task.setUsed(true);
                            task.run();
                        } else {
                            // HashMap permits removal through its own iterator during iteration;
                            // an empty task drops out, so the next add for that key builds a new
                            // Task with a freshly computed path.
                            tasks.remove();
                        }
                    }
                }
                // The category maps stay registered, so later writes still find them.
                status = false;
            }
        }
        // Always true, so the result does not show whether any task was written.
        return true;
    }

    @Override
    public int write(BaseSnapEntity bSnap) {
        try {
            // Returns -1 without entity or config, -2 without security ID, -3 when the filter
            // rejects the ID, -4 when add throws (the exception is logged), else 0, including
            // entities with a null or empty category, which are skipped.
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

    @Override
    public void init(JSONObject allconfig, Vector<ConcurrentHashMap<String, Object>> cacheMap) {
        super.init(allconfig);
        // Categories already present keep their maps, so a second init does not discard tasks that
        // other handlers have buffered.
        Iterator<String> categories = config.getCategoryList().iterator();
        while (categories.hasNext()) {
            String s = categories.next();
            if (!writePool.containsKey(s)) {
                //不存在类型 增加主题
                HashMap<String, Task> taskMap = new HashMap<String, Task>();
                writePool.put(s, taskMap);
                continue;
            }
        }

        // With an explicit list the pool gets one thread per comma-separated entry, e.g. "A,B,C"
        // gives 3 threads; "all" uses the configured file thread size instead.
        if ("all".equalsIgnoreCase(config.getStockList().trim())) {
            newExecutorService = Executors.newFixedThreadPool(config.getFileThreadSize());
        } else {
            newExecutorService = Executors.newFixedThreadPool(config.getStockList().split(",").length);
        }
    }

    @Override
    public void setSID(String sid) {

    }

    @Override
    public void setCache(Vector<ConcurrentHashMap<String, Object>> cacheMap) {
    }

    /**
     * 根据市场、日期、证券类型、证券代码获取文件路径
     *
     * @param baseSnap
     * @return
     */
    private String getFilepath(BaseSnapEntity baseSnap) {
        int snapType = baseSnap.getSnapType();
        String sId = baseSnap.getSecurityID();
        String smarket = baseSnap.getMarketPrefix();
        String sdate = null;
        if (baseSnap instanceof SnapShotEntity) {
            sdate = ((SnapShotEntity) baseSnap).getValue("OrigTime");
        }
        if (baseSnap instanceof SnapTickEntity) {
            sdate = ((SnapTickEntity) baseSnap).getValue(TickEnum.OrigTime);
        }
        // OrigTime comes from the snapshot field or from the tick enum; an entity of neither type
        // passes null to getOrigDate.
        sdate = MarketDataUtils.getOrigDate(sdate);

        String filename = "";
        String filepath = "";
        String rootPath = cfg.get(baseSnap.getCategory()).getRootPath();
        String sLevelType = "L1";
        if (baseSnap.getDataLevel() == ConstantData.LEVEL2) {
            sLevelType = "L2";
        }
        // For root "out/", market "SH", level 2, type "M", ID "S" and date part D this gives
        // out/D/M/SH_L2_M_S_D.csv; rootPath is joined without a separator, so it must end with
        // one.
        filename = smarket + "_" + sLevelType + "_" + baseSnap.getMtype() + "_" + sId + "_" + sdate + ".csv";
        filepath = rootPath + sdate + "/" + baseSnap.getMtype() + "/";

        // The directory is created when the Task is first built, before any record of it is
        // written.
        File f = new File(filepath);
        if (!f.exists()) {
            f.mkdirs();
        }
        filepath += filename;
        return filepath;
    }
}
