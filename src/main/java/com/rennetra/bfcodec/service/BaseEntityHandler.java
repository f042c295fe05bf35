/*
 * Collects the configuration and shared resources that the entity handlers have in common. init
 * parses a JSON configuration into a CodecConfig. It records which handler kinds are listed and
 * registers the config per category in a static map that every handler shares. A static thread
 * pool runs the handler workers. getFilepathForCache builds a dated CSV path for subclasses from
 * the root path that init stores.
 */
package com.rennetra.bfcodec.service;

import com.rennetra.bfcodec.builder.ConstantData;
import com.rennetra.bfcodec.entity.CodecConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseEntityHandler {
    protected static final Logger log = LoggerFactory.getLogger(BaseEntityHandler.class);
    protected final int tailLen = 7;															// 设置写入日志时序号长度，默认为7
    protected final int linesPerFile = 10000;													// 每个日志文件写入行数,默认：10000
    protected final int bytesPerLine = 40;														// 每行字节数，默认为40
    protected final String ROOTPATH_NEWS = "newsData/";
    protected final String ROOTPATH_HISTORY = "cacheData/";
    protected CodecConfig config = new CodecConfig();											// 交易所配置信息类
    protected JSONObject appconfig = null;														// 全局配置
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance; it formats the
     * per-day cache directory name.
     */
    protected final static ThreadLocal<SimpleDateFormat> sdf = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyyMMdd"));
    /**
     * Shared by every handler instance; it maps each category name to the config of the first
     * handler that listed it.
     */
    protected static Map<String, CodecConfig> cfg = new ConcurrentHashMap<String, CodecConfig>();		// 配置类
    protected String reqSecurityID = "";
    protected String lastSecurityID = "";
    protected int sleepTime = 1;
    protected String threadName = "";

    protected boolean hasCacheHandle = false;									// 是否初始化cache类型的handler
    protected boolean hasFileHandle = false;									// 是否初始化file类型的handler

    /**
     * Shared by all subclasses: 300 core threads, up to 500, extra idle threads kept for 60 ms,
     * and a queue of 100. A task rejected when the threads and the queue are full is only logged
     * and never runs.
     */
    protected static ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor( 300, 500, 60, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>( 100 ), (r, executor) -> {
        log.info( "被拒绝任务为" + r.toString() );
    } ) {
        @Override
        protected void beforeExecute(Thread t, Runnable r) {
            super.beforeExecute( t, r );
            log.info( r.getClass().getName() + "线程执行之前" );
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            super.afterExecute( r, t );
        }
    };

    public void init(JSONObject allconfig) {

        // getJSONObject throws if parse_params is absent, so that key is required; the other keys
        // fall back to the defaults given here.
        JSONObject parse_params = allconfig.getJSONObject( "parse_params" );
        config.setUri( allconfig.optString( "uri" ) );
        config.setStartTime( parse_params.optString( "startTime", "08:30:00" ) );
        config.setEndTime( parse_params.optString( "endTime", "23:30:00" ) );
        config.setConversation( allconfig.optString( "protocol" ) );
        config.setByteBuffer( parse_params.optInt( "byteBuffer", 1048576 ) );
        config.setStockList( parse_params.optString( "stockList", "all" ) );
        // A missing category gives a list holding one empty string, because splitting "" yields
        // one element; subclasses key their queue on the first element.
        config.setCategoryList( Arrays.asList( parse_params.optString( "category" ).split( "," ) ) );

        String rootPath = parse_params.optString( "rootPath" );
        // Adds a trailing separator so file names can be appended directly, e.g. "data" becomes
        // "data/". An empty value leaves the config's root path unset.
        if (rootPath != null && rootPath.length() > 0) {
            if (!(rootPath.substring( rootPath.length() - 1 ).equals( "\\" ) || rootPath.substring( rootPath.length() - 1 ).equals( "/" ))) {
                rootPath += "/";
            }
            config.setRootPath( rootPath );
        }
        config.setShowTagCol( parse_params.optBoolean( "showTagCol", false ) );
        config.setCacheThreadSize( parse_params.optInt( "cacheThreadSize", 5 ) );
        config.setFileThreadSize( parse_params.optInt( "fileThreadSize", 5 ) );
        config.setShowHis( parse_params.optBoolean( "showHis", false ) );
        // getJSONArray makes the handler list required. A name matches only when the searched text
        // starts after index 0, as in a package-qualified class name; empty entries are skipped.
        JSONArray handlerClass = parse_params.getJSONArray( "handler" );
        for (int i = 0; i < handlerClass.length(); i++) {
            if (handlerClass.optString( i ).equals( "" )) {
                continue;
            }
            if (handlerClass.getString( i ).indexOf( "FileEntityPoolHandler" ) > 0 || handlerClass.getString( i ).indexOf( "BasePoolEntityHandler" ) > 0) {
                config.setHasFileHandle( true );
                hasFileHandle = true;
            }
            if (handlerClass.getString( i ).indexOf( "CacheEntityPoolHandler" ) > 0) {
                config.setHasCacheHandle( true );
                hasCacheHandle = true;
            }

        }
        appconfig = allconfig;

        for (String s : config.getCategoryList()) {
            // An existing entry is kept, so a later handler listing the same category does not
            // replace its config.
            if (cfg.containsKey( s )) {
                continue;
            }
            cfg.put( s, config );
        }
    }

    // 根据messageType返回cache存放路径
    protected String getFilepathForCache(int messageType, String sId, int market) {
        // Only the listed message types get a file name; any other type returns just the dated
        // directory path with its trailing slash.
        String filename = "";
        String rootPath = config.getRootPath();
        rootPath += ROOTPATH_HISTORY;
        if (messageType == ConstantData.SNAPSHOT || messageType == ConstantData.OVERVIEW || messageType == ConstantData.TICKEXE || messageType == ConstantData.TICKBYTICK ||
                messageType == ConstantData.TICKMERGER || messageType == ConstantData.TICKCHANNEL) {
            filename = sId + ".csv";
        }

        // Example: root "/data/" and sId "600000_1_2" give /data/cacheData/<today as
        // yyyyMMdd>/600000_1_2.csv; the directory is created on first use each day.
        String filepath = rootPath + sdf.get().format( new Date() ) + "/";
        File f = new File( filepath );
        if (!f.exists()) {
            f.mkdirs();
        }
        filepath += filename;

        return filepath;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

}
