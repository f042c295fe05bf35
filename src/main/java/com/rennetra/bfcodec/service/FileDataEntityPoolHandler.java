/*
 * Queues entities and writes each one as a CSV row from a pool of worker threads. init() creates
 * the shared queue and an unwritten counter for the first configured category, then starts
 * fileThreadSize worker instances on the inherited thread pool. write() filters by security ID,
 * counts the entity and queues it. Each worker loops forever in run(): it polls, skips entities
 * outside the configured time window, renders a row, appends it under a lock on the file path and
 * then decrements the counter; end() spins until that counter reaches zero. Rows share one file
 * per market prefix, level, message type, date and mtype.
 */
package com.rennetra.bfcodec.service;

import com.rennetra.bfcodec.builder.ConstantData;
import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.SnapTickEntity;
import com.rennetra.bfcodec.entity.TickEnum;
import com.rennetra.bfcodec.filter.Filter;
import com.rennetra.bfcodec.util.Cache;
import com.rennetra.bfcodec.util.FileUtils;
import com.rennetra.bfcodec.util.MarketDataUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class FileDataEntityPoolHandler extends BaseEntityHandler implements IEntityHandler, Runnable {
  private int threadSize=10;
  protected Map<Integer, Integer> tradeSeq = new HashMap<Integer, Integer>();
  /**
   * Keyed by the first configured category; static, so the handler that receives write() calls and
   * the workers it starts use the same queue, while FileEntityPoolHandler has its own map.
   */
  protected static ConcurrentHashMap<String, ConcurrentLinkedQueue<BaseSnapEntity>> writePool = new ConcurrentHashMap<String, ConcurrentLinkedQueue<BaseSnapEntity>>();
  /**
   * Per queue: entities given to write() that no worker has finished with yet.
   */
  protected static ConcurrentHashMap<String, AtomicInteger> unwritten = new ConcurrentHashMap<String, AtomicInteger>();
  protected final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
  private int ipool=0;
  /**
   * Read and unboxed at construction, so Cache must already hold startTime when any instance is
   * built, or a NullPointerException is thrown.
   */
  private long appStartTime = (Long)Cache.getCache("startTime");
  private Filter filter = new Filter();

  
  public FileDataEntityPoolHandler(){}
  
  /**
   * Builds one worker: it gets its own config from the same JSON, and ipool only numbers the
   * thread name.
   */
  public FileDataEntityPoolHandler(int ipool,JSONObject allconfig) {
    super.init(allconfig);
    this.ipool=ipool;
    threadSize=config.getCacheThreadSize();
  }

  @Override
  public void init(JSONObject allconfig,Vector<ConcurrentHashMap<String, Object>> cacheMap) {
    super.init(allconfig);
   threadSize=config.getFileThreadSize();

      // The queue and counter are created only when missing, so a second init for the same
      // category reuses them but still starts another set of workers.
      if (!FileDataEntityPoolHandler.writePool.containsKey(config.getCategoryList().get(0))) {
        FileDataEntityPoolHandler.writePool.put(config.getCategoryList().get(0), new ConcurrentLinkedQueue<BaseSnapEntity>());
      }
      unwritten.putIfAbsent(config.getCategoryList().get(0), new AtomicInteger());
    for (int i = 0; i < threadSize; i++) {
      FileDataEntityPoolHandler fe = new FileDataEntityPoolHandler(i,appconfig);
      fe.setThreadName("FileEntity" + config.getCategoryList().toString() + "_" + i);
      threadPoolExecutor.execute(fe);
    }

  }

  @Override
  public int write(BaseSnapEntity bSnap) {
    try {
      if(bSnap==null||config==null){return -1;}
      if(bSnap.getSecurityID()==null){return -2;}
      if(!filter.filterSID(bSnap.getSecurityID(), config)){return -3;}

        int size = writePool.get(config.getCategoryList().get(0)).size();
        while (size> Integer.MAX_VALUE-1) {
          Thread.sleep(1);
          size = writePool.get(config.getCategoryList().get(0)).size();
        }
        // Counted before the entity is queued, so a worker that polls and decrements at once
        // cannot leave end() seeing zero while the entity is still pending.
        unwritten.get(config.getCategoryList().get(0)).incrementAndGet();
        writePool.get(config.getCategoryList().get(0)).add(bSnap);

    } catch (Exception e) {
      log.error(e.getMessage(), e);
      return -4;		
    }
    return 0;
  }
  @Override
  public void setSID(String sid){}
  @Override
  public void setCache(Vector<ConcurrentHashMap<String, Object>> cacheMap){}

  @Override
  public boolean end() throws InterruptedException {
    // Returns once the workers have written every entity queued so far.
    while (unwritten.get(config.getCategoryList().get(0)).get() > 0) {
      Thread.sleep(1);
    }
    return true;
  }
  @Override
  public void run() {
    BaseSnapEntity snap;
    String content = "";
    String filepath = "";
    Thread.currentThread().setName("FileEntity" + config.getCategoryList().toString() + "_" + ipool);
    boolean canWrite = true;
    long printCount = 0;
    // No exit condition; the worker polls until its thread is stopped, sleeping sleepTime between
    // empty polls.
    while (true) {
      canWrite = true;
      boolean polled = false;
      try {
        snap = writePool.get(config.getCategoryList().get(0)).poll();
        polled = snap != null;
        // An entity with a null category counts as polled, so it is dropped here yet still
        // decremented in the finally block.
        if (snap == null || snap.getCategory()==null) {
          Thread.sleep(sleepTime);
          continue;
        }

        String sdate = null;
        try {
          if (snap instanceof SnapShotEntity) {
            sdate = ((SnapShotEntity) snap).getValue("OrigTime");
          }
          if (snap instanceof SnapTickEntity) {
            sdate = ((SnapTickEntity) snap).getValue(TickEnum.OrigTime);
          }
          // The time filter applies only when OrigTime is present and non-empty; if reading it
          // throws, the stack trace is printed and the entity is still written.
          if (!(sdate == null)&&!sdate.equals("") && !filter.filterTime(sdate, config)) {
            canWrite = false;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (!canWrite) {
          // Continuing from inside the try still runs the finally block, so filtered entities also
          // decrement the counter.
          continue;
        }

        // Every entity that is not a tick is cast to SnapShotEntity; any other subtype throws
        // ClassCastException, which the outer catch logs, and the counter is still decremented.
        if (snap instanceof SnapTickEntity) {

          content = ((SnapTickEntity) snap).toCSVString();

        } else {
          content = ((SnapShotEntity) snap).toCSVString(false);
        }

          filepath =writeCSV(snap, content,snap.getMarket(),snap.getDataLevel(),snap.getSnapType());//区分 L1 L2

          content = null;
          if(!hasCacheHandle) {
            snap = null;
          }


      } catch (Exception e) {

        log.error(config.getCategoryList() + "    " + filepath + "\r\n", e);
        e.printStackTrace();
      } finally {
        // Only polls that returned an entity decrement, so idle polls cannot push the counter
        // below zero.
        if (polled) {
          unwritten.get(config.getCategoryList().get(0)).decrementAndGet();
        }
      }

    }
  }

  protected String getFilepath(int levelType, int messageType,String sId,String smarket,int fileType,String category,BaseSnapEntity baseSnap) {

      String sdate = null;
      String msgType = baseSnap.getMtype();
      if(msgType.equals("UA7202")){
          System.out.println(msgType);
      }
      if (baseSnap instanceof SnapShotEntity) {
          sdate = ((SnapShotEntity) baseSnap).getValue("OrigTime");
      }
      if (baseSnap instanceof SnapTickEntity) {
          sdate = ((SnapTickEntity) baseSnap).getValue(TickEnum.OrigTime);
      }
      sdate = MarketDataUtils.getOrigDate(sdate);
      String today = sdf.format(new Date());

      String filename="";

      String strMsgType ="";

      String rootPath = cfg.get(category).getRootPath();


      // Any level other than LEVEL2 is labelled L1.
      String sLevelType = "L1";
      if(levelType==ConstantData.LEVEL2){
        sLevelType = "L2";
      }
      // Exactly one of these constants can match; an unmatched type leaves strMsgType empty,
      // giving an empty directory segment and an empty name part.
      if(messageType ==ConstantData.SNAPSHOT) {
        strMsgType = "snap";
      }
      if(messageType ==ConstantData.TICKBYTICK) {
        strMsgType = "tick";
      }
      if(messageType ==ConstantData.TICKEXE) {
        strMsgType = "tickexe";
      }
      if(messageType ==ConstantData.TICKMERGER) {
        strMsgType = "tickmerger";
      }
      if(messageType ==ConstantData.TICKCHANNEL) {
        strMsgType = "tickchannel";
      }
      if(messageType ==ConstantData.INDEXMD) {
        strMsgType = "snapidx";
      }
      if(messageType ==ConstantData.MARKET) {
        strMsgType = "market";
      }
      if(messageType ==ConstantData.SECURITY) {
        strMsgType = "security";
      }
      if(messageType ==ConstantData.BROKER) {
        strMsgType = "broker";
      }
      if(messageType ==ConstantData.CURRENCY) {
        strMsgType = "currency";
      }
      if(messageType ==ConstantData.OVERVIEW) {
        strMsgType = "overview";
      }
      if(messageType ==ConstantData.VCM) {
        strMsgType = "VCM";
      }
      if(messageType ==ConstantData.CAS) {
        strMsgType = "CAS";
      }
      if(messageType ==ConstantData.ODDLOT) {
        strMsgType = "oddLot";
      }


      // Example: prefix SZ, LEVEL2, SNAPSHOT and mtype M1 give
      // <root><sdate>/snap/SZ_L2_snap_<sdate>_M1.csv, so all securities of one mtype share a file.
      filename = smarket + "_" + sLevelType + "_" + strMsgType + "_" +sdate+"_"+msgType+".csv";
      String filepath = rootPath+ sdate + "/"+ strMsgType+ "/";

      // Checked on every call, so the directory is created as soon as the first entity for a new
      // date or type arrives.
      File f = new File(filepath);
      if (!f.exists()) {
          f.mkdirs();
      }
      filepath = filepath+filename;

      return filepath;
  }


  protected String writeCSV(BaseSnapEntity baseSnap,String content,int market,int levelType,int messageType){
    // A null return leaves filepath null, which only shows up in the worker's error log.
    if(content==null||baseSnap==null){
      log.info("content or snap is empty!");
      return null;
    }

    String filepath = getFilepath(levelType,messageType,baseSnap.getSecurityID(),baseSnap.getMarketPrefix(),0, baseSnap.getCategory(),baseSnap);
    File f = new File(filepath);

    if(f!=null){
      // Workers writing the same file take turns, so one worker's truncating title write
      // cannot wipe rows another worker has just appended.
      synchronized (filepath.intern()) {

        // The header row is cached under prefix_level_mtype_t, so every file with the same prefix,
        // level and mtype gets the same title line.
        String headerKey = baseSnap.getMarketPrefix()+"_"+baseSnap.getDataLevel()+"_"
                +baseSnap.getMtype()+"_t";

        String csvtitle = (String) Cache.getCache(headerKey);


        // File.lastModified() returns 0 for a missing file, so a new file also takes this branch
        // and is created with the title as its first row; once written, its time is no earlier
        // than start and later rows append.
        if(appStartTime > f.lastModified()){ //文件最后修改早于程序启动
            FileUtils.appendFile(filepath, csvtitle+"\r\n" , false);
        }else if(f.length()==0){
            FileUtils.appendFile(filepath, csvtitle+"\r\n");
        }
        // Each entity becomes one row ending in CRLF, written while the path lock is held.
        FileUtils.appendFile(filepath, content+"\r\n" );
      }
    }
    return filepath;
  }


}
