/*
 * Batches entities per category into TaskSingle objects kept in a static map that all instances
 * share. add() drops entities whose security ID fails the stock list, works out a dated CSV path,
 * and creates a batch the first time a category appears. For a category already pooled, it submits
 * the batch to a one-thread executor once the batch holds more than 500 entities or more than five
 * seconds have passed since this instance's last submission. A batch's used flag marks a run in
 * progress; callers spin until it clears before setting it. init() must run before the first
 * submission because it creates the executor, and end() runs the leftover batches on the calling
 * thread.
 */
package com.rennetra.bfcodec.service;

import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.SnapTickEntity;
import com.rennetra.bfcodec.entity.TaskSingle;
import com.rennetra.bfcodec.entity.TickEnum;
import com.rennetra.bfcodec.filter.Filter;
import com.rennetra.bfcodec.util.MarketDataUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public  class FileCategorySingleEntityHandler extends BaseEntityHandler implements IEntityHandler {
    /**
     * Keyed by category and static, so every instance adds entities of one category to the same
     * TaskSingle.
     */
    private static ConcurrentHashMap<String, TaskSingle> writePool = new ConcurrentHashMap<>();
    private static final Logger log = LoggerFactory.getLogger(FileCategorySingleEntityHandler.class );
    private Filter filter = new Filter();
    public static int threadSize=10;
    private int ipool=0;
    private final Logger logger = LoggerFactory.getLogger(getClass());
    
    public FileCategorySingleEntityHandler(){
        
    }
    public FileCategorySingleEntityHandler(int ipool,JSONObject allconfig) {
        super.init(allconfig);
        this.ipool = ipool;
      threadSize=config.getCacheThreadSize();
    }

    /**
     * Milliseconds of this instance's last submission; because it starts at 0, the first add for
     * an already pooled category always submits, as the elapsed time is far above 5000.
     */
    private long oldTime = 0L;
    public void add(BaseSnapEntity entity) throws InterruptedException, UnsupportedEncodingException {
        String securityID = entity.getSecurityID();
        String category = entity.getCategory();
        // The entity passes when its security ID matches a stockList entry (Filter.filterSID), or
        // when the list is "all" in any case.
        if(!filter.filterSID(securityID, config) && !"all".equalsIgnoreCase(config.getStockList().trim())){
            return;
        }

        String filepath = getFilepath(entity);
        TaskSingle taskSingle = writePool.get(category);
        if(Objects.isNull(taskSingle)){
            taskSingle=new TaskSingle(entity,filepath,config);
            writePool.put(category, taskSingle);
        }else{
            long newTime = System.currentTimeMillis();
            // Example: a batch of 501 entities is submitted at once, and a batch of any size is
            // submitted when 5001 ms have passed since the last submission.
            if(writePool.get(category).size() >500 || (newTime - oldTime > 5*1000)){
                // Waits while the used flag is set, so the same TaskSingle is never handed to the
                // executor while it is still marked as in use.
                while(writePool.get(category).isUsed()){
                    Thread.sleep(1);
                }
                writePool.get(category).setUsed(true);
                newExecutorService.execute(writePool.get(category));
                oldTime = newTime;
            }
        }
        // Runs after any submission, so the entity joins the same TaskSingle object that may just
        // have been queued on the executor.
        taskSingle.add(entity);
    }

    /**
     * Static and built with one thread in init(), so submitted batches run one after another; each
     * init() call replaces it for every instance.
     */
    private static ExecutorService newExecutorService;
    @Override
    public boolean end() throws InterruptedException {
        boolean status = true;
        // Handlers of several clients share the pool, so their ends take turns.
        while(status) synchronized (writePool) {
            if(!Objects.isNull(writePool) && writePool.size()>0){
                Iterator<String> iterator = writePool.keySet().iterator();
                while (iterator.hasNext()){
                    String s = iterator.next();
                    // A batch with no entities, zero length and no run in progress is removed; any
                    // other batch is waited on, ended and run directly on this thread before end()
                    // moves to the next key.
                    if(writePool.get(s).size()<=0 && writePool.get(s).length()<=0 && !writePool.get(s).isUsed()){
                        writePool.remove(s);
                    }else{
                        while(writePool.get(s).isUsed()){
                            Thread.sleep(1);
                        }
                        TaskSingle taskSingle = writePool.get(s);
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
        // Returns -1 without entity or config, -2 without a security ID, -3 when the filter
        // rejects the ID, -4 on any exception and 0 otherwise; entities with a null or empty
        // category are dropped but still return 0.
        try {
            if(bSnap==null||config==null){return -1;}
            if(bSnap.getSecurityID()==null){return -2;}
            if(!filter.filterSID(bSnap.getSecurityID(), config)){return -3;}
            if(!Objects.isNull(bSnap.getCategory()) && !bSnap.getCategory().equals("")){
                add(bSnap);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return -4;		
        }
        return 0;
    }
 
    @Override
    public void setSID(String sid) {
    }
    @Override
    public void init(JSONObject allconfig,Vector<ConcurrentHashMap<String, Object>> cacheMap) {
        super.init(allconfig);
        // add() submits batches to this executor, so init must be called before the first
        // submission.
        newExecutorService = Executors.newFixedThreadPool(1);
    }

    @Override
    public void setCache(Vector<ConcurrentHashMap<String, Object>> cacheMap) {
    }
    private String getFilepath(BaseSnapEntity baseSnap) {
        String sdate = null;
        if (baseSnap instanceof SnapShotEntity) {
            String origTime = ((SnapShotEntity) baseSnap).getOrigTime();
            // A time with a dash and no space is cut at its first dash; any other form is read
            // from OrigTime as yyyy-MM-dd HH:mm:ss and reformatted to yyyyMMdd.
            if(!origTime.contains(" ")&& origTime.contains("-")){
                sdate= origTime.split("-")[0];
            }else{
                sdate = ((SnapShotEntity) baseSnap).getValue("OrigTime");
                sdate = MarketDataUtils.getFormatedDate2(sdate,"yyyy-MM-dd HH:mm:ss","yyyyMMdd");
            }
        }
        if (baseSnap instanceof SnapTickEntity) {
			sdate = ((SnapTickEntity) baseSnap).getValue(TickEnum.OrigTime);
			sdate = MarketDataUtils.getFormatedDate2(sdate,"yyyy-MM-dd HH:mm:ss","yyyyMMdd");
        }
        String filename="";
        // The date is appended directly to the root path, so the root must end with a separator;
        // category snap with root /data/ gives /data/<sdate>/snap-<sdate>.csv.
        String rootPath = cfg.get(baseSnap.getCategory()).getRootPath();
        filename = baseSnap.getCategory() + "-" + sdate + ".csv";
        String filepath = rootPath + sdate + "/";
        String path=filepath + filename;
        if(Objects.isNull(writePool.get(filepath))){
            File f = new File(filepath);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        return path;
    }

}
