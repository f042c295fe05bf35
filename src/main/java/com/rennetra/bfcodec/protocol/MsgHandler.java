/*
 * Holds the state and settings shared by the message handlers: the parsed CodecConfig, tag maps,
 * date formats and cached start and last dates. init copies the "parse_params" section of the
 * application JSON into config, which subclasses then read in their own handle methods.
 * getDataType maps category codes to a data-type number for the step and Sjs protocols.
 */
package com.rennetra.bfcodec.protocol;

import com.rennetra.bfcodec.entity.CodecConfig;
import com.rennetra.bfcodec.util.Cache;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MsgHandler {

	protected final int bufSize = 1024 * 1024;

    protected CodecConfig config = new CodecConfig();

    protected JSONObject appconfig = null;

    protected Map<Integer, String> tag = new LinkedHashMap<>();

	protected Map<Integer, String> fixtag = new LinkedHashMap<>();

    protected final Logger log = LoggerFactory.getLogger(getClass());

    protected static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    
	protected SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS"); 
	
	protected SimpleDateFormat normaldf = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");

	protected long appStartTime  = (Long)Cache.getCache("startTime");				//报价接收程序启动日期
	protected String lastDate = (String)Cache.getCache("lastDate");					//最近保存的报价日期
	/**
	 * Fixed when the handler is constructed; it does not advance if the process runs past
	 * midnight.
	 */
	protected String today = sdf.format(new Date());							//当前日期

    public MsgHandler(){
    	super();
    }

    public void init(JSONObject allconfig) {

    	JSONObject parse_params = allconfig.getJSONObject("parse_params");
    	config.setUri(allconfig.optString("uri"));
        config.setStartTime(parse_params.optString("startTime"));
        config.setByteBuffer(parse_params.optInt("byteBuffer", bufSize));
        config.setEndTime(parse_params.optString("endTime"));
        config.setConversation(allconfig.optString("protocol"));
        config.setStockList(parse_params.optString("stockList", "all"));
        // A comma-separated string such as "5,6" becomes ["5","6"]; a missing key gives a list
        // holding one empty string, so no real category matches.
        config.setCategoryList(Arrays.asList(parse_params.optString("category").split(",")));
        String rootPath = parse_params.optString("rootPath");
        // A trailing separator is appended when it is missing, so "/data" becomes "/data/" and
        // file names can be joined directly; an empty rootPath leaves config unchanged.
        if(rootPath != null && rootPath.length() > 0) {
	        if (!rootPath.substring(rootPath.length()-1).equals(String.valueOf(File.separatorChar))) {
				rootPath = rootPath + File.separatorChar;
	        }
	        config.setRootPath(rootPath);
        }
        config.setShowTagCol(parse_params.optBoolean("showTagCol", false));
        config.setShowHis(parse_params.optBoolean("showHis", false));
        setConfig(config);
    }
    
    /**
     * Returns 1 for categories 25 or 11, 2 for 5, 6 or 7, and 0 otherwise. For "step" the category
     * comes from tag 10142 of the given map; for "Sjs" it comes from the configured list, where 1
     * wins if both groups are present.
     */
    protected int getDataType(LinkedHashMap<Integer,String> tag) {
		
		String category = "";
		int dataType = 0;
		
    	if(config.getConversation().equals("step")) {			
			if(tag != null && tag.get(10142) != null) {
				category = tag.get(10142);
				
				//逐笔
				if(category.equals("25") || category.equals("11")) {
					dataType = 1;
				}
				
				//快照
				if(category.equals("5") || category.equals("6") || category.equals("7")) {
					dataType = 2;
				}
				
			}
    	}else if(config.getConversation().equals("Sjs")) {
			//逐笔
			if(config.getCategoryList().contains("25") || config.getCategoryList().contains("11")) {
				dataType = 1;
			}
			//快照	
			else if(config.getCategoryList().contains("5") || config.getCategoryList().contains("6") || config.getCategoryList().contains("7")) {
				dataType = 2;
			}
		}

    	return dataType;
	}

	public Map<Integer, String> getTag() {
		return tag;
	}

	public void setTag(Map<Integer, String> tag) {
		this.tag = tag;
	}

	public Map<Integer, String> getFixtag() {
		return fixtag;
	}

	public void setFixtag(Map<Integer, String> fixtag) {
		this.fixtag = fixtag;
	}

	public void setSid(String sid, int market) {}

	public CodecConfig getConfig() {
		return config;
	}

	public void setConfig(CodecConfig config) {
		this.config = config;
	}
    
}
