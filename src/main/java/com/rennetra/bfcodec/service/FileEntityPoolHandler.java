/*
 * Writes queued entities as CSV rows through a pool of worker threads, giving each security its
 * own file. init() creates a static queue and an unwritten counter for the first configured
 * category and starts fileThreadSize worker instances on the inherited thread pool. write() checks
 * and counts each entity, then queues it. Workers poll forever, drop entities outside the
 * configured time window, turn the rest into rows and append them under a lock on the target path.
 * Every polled entity decrements the counter in a finally block, and end() waits for the counter
 * to reach zero.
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

public class FileEntityPoolHandler extends BaseEntityHandler implements IEntityHandler, Runnable {
  private int threadSize=10;
  protected Map<Integer, Integer> tradeSeq = new HashMap<Integer, Integer>();
  /**
   * Static queues keyed by the first configured category; the instance that receives write() and
   * the workers it starts all reach the same queue, which is separate from
   * FileDataEntityPoolHandler's.
   */
  protected static ConcurrentHashMap<String, ConcurrentLinkedQueue<BaseSnapEntity>> writePool = new ConcurrentHashMap<String, ConcurrentLinkedQueue<BaseSnapEntity>>();
  /**
   * Per queue: entities given to write() that no worker has finished with yet.
   */
  protected static ConcurrentHashMap<String, AtomicInteger> unwritten = new ConcurrentHashMap<String, AtomicInteger>();
  protected final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
  private int ipool=0;
  /**
   * Unboxed when the instance is built, so startTime must already be in Cache or construction
   * fails with a NullPointerException.
   */
  private long appStartTime = (Long)Cache.getCache("startTime");
  private Filter filter = new Filter();

  
  public FileEntityPoolHandler(){}
  
  /**
   * Worker constructor: each worker parses its own config from the JSON, and ipool appears only in
   * its thread name.
   */
  public FileEntityPoolHandler(int ipool,JSONObject allconfig) {
    super.init(allconfig);
    this.ipool=ipool;
    threadSize=config.getCacheThreadSize();
  }

  @Override
  public void init(JSONObject allconfig,Vector<ConcurrentHashMap<String, Object>> cacheMap) {
    super.init(allconfig);
   threadSize=config.getFileThreadSize();

      // Creates the queue and counter only if absent; calling init again for the same category
      // adds more workers to the existing queue.
      if (!FileEntityPoolHandler.writePool.containsKey(config.getCategoryList().get(0))) {
        FileEntityPoolHandler.writePool.put(config.getCategoryList().get(0), new ConcurrentLinkedQueue<BaseSnapEntity>());
      }
      unwritten.putIfAbsent(config.getCategoryList().get(0), new AtomicInteger());
    for (int i = 0; i < threadSize; i++) {
      FileEntityPoolHandler fe = new FileEntityPoolHandler(i,appconfig);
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
        // Incremented before add() so the count never lags behind what sits in the queue, which
        // end() relies on.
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
    // Runs until the thread is stopped; empty polls sleep sleepTime from the base class.
    while (true) {
      canWrite = true;
      boolean polled = false;
      try {
        snap = writePool.get(config.getCategoryList().get(0)).poll();
        polled = snap != null;
        // A polled entity without category is dropped but still sets polled, so the counter stays
        // balanced.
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
          // Entities without an OrigTime value skip the time filter and are written; a failure
          // while reading the value is printed and does not block the write.
          if (!(sdate == null)&&!sdate.equals("") && !filter.filterTime(sdate, config)) {
            canWrite = false;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (!canWrite) {
          // The finally block still runs on continue, so skipped entities are counted as finished.
          continue;
        }

        // Non-tick entities are assumed to be snapshots; a different subtype fails the cast, is
        // logged by the outer catch, and is still counted down.
        if (snap instanceof SnapTickEntity) {

          content = ((SnapTickEntity) snap).toCSVString();

        } else {
          content = ((SnapShotEntity) snap).toCSVString(false);
        }

          // The snap type is passed as the message type, which picks the subdirectory and name
          // part in getFilepath.
          filepath =writeCSV(snap, content,snap.getMarket(),snap.getDataLevel(),snap.getSnapType());//区分 L1 L2

          content = null;
          if(!hasCacheHandle) {
            snap = null;
          }


      } catch (Exception e) {

        log.error(config.getCategoryList() + "    " + filepath + "\r\n", e);
        e.printStackTrace();
      } finally {
        // Empty polls do not decrement, so the counter falls only for entities that write()
        // queued.
        if (polled) {
          unwritten.get(config.getCategoryList().get(0)).decrementAndGet();
        }
      }

    }
  }

  protected String getFilepath(int levelType, int messageType,String sId,String smarket,int fileType,String category,BaseSnapEntity baseSnap) {

      String sdate = null;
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


      String sLevelType = "L1";
      // Only LEVEL2 yields L2; every other level value is written as L1.
      if(levelType==ConstantData.LEVEL2){
        sLevelType = "L2";
      }
      // Unknown message types leave strMsgType empty, so the path gets an empty subdirectory and
      // an empty name part.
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


      // Example: prefix SH, level 1, TICKBYTICK and security 600000 give
      // <root><sdate>/tick/SH_L1_tick_600000_<sdate>.csv, one file per security and date.
      filename = smarket + "_" + sLevelType + "_" + strMsgType + "_" +sId+"_"+sdate+".csv";
      String filepath = rootPath+ sdate + "/"+ strMsgType+ "/";

      // The directory is checked and created if missing each time, so new dates and types need no
      // setup.
      File f = new File(filepath);
      if (!f.exists()) {
          f.mkdirs();
      }
      filepath = filepath+filename;

      return filepath;
  }


  protected String writeCSV(BaseSnapEntity baseSnap,String content,int market,int levelType,int messageType){
    // Returns null without writing; the worker then keeps a null filepath for its error log.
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

        // Header rows are looked up by prefix_level_mtype_t, so files of different securities with
        // the same mtype share one title.
        String headerKey = baseSnap.getMarketPrefix()+"_"+baseSnap.getDataLevel()+"_"
                +baseSnap.getMtype()+"_t";

        String csvtitle = (String) Cache.getCache(headerKey);


        // A missing file reports lastModified 0, so it takes this branch and starts with the
        // title; a file left from an earlier run is rewritten from its title line, as the existing
        // comment notes.
        if(appStartTime > f.lastModified()){ //文件最后修改早于程序启动
            FileUtils.appendFile(filepath, csvtitle+"\r\n" , false);
        }else if(f.length()==0){
            FileUtils.appendFile(filepath, csvtitle+"\r\n");
        }
        // The row always follows any title write inside the same lock, so the title stays first in
        // the file.
        FileUtils.appendFile(filepath, content+"\r\n" );
      }
    }
    return filepath;
  }


}
