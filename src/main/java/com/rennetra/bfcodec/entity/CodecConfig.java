/*
 * Serializable bundle of codec settings: connection details, source and output paths, time window,
 * category and stock filters, thread counts and handler switches. Getters and setters only read
 * and write fields. Defaults are empty strings, except for the counts, sizes, booleans and write
 * mode given on the fields, and a null category list.
 */
package com.rennetra.bfcodec.entity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;

public class CodecConfig implements Serializable{

	private static final long serialVersionUID = 2787073467952048304L;
	private String startType = "";
  	private String rawDataFilepath = "";
  	private String ip = "";
  	private int port;
  	/**
  	 * Null until setSource is called.
  	 */
  	private JSONArray source;
  	/**
  	 * Null by default. TcpDecoder calls contains on it for every tagged frame that passes the
  	 * end-time check, so it must be set before such frames arrive.
  	 */
  	private List<String> categoryList = null;
	private String stockList = "";
	/**
	 * Defaults to 50.
	 */
	private int SaveSnapCountPerStock = 50;
	/**
	 * 1024*1024*10 gives 10,485,760 bytes. TcpDecoder's read buffer is a fixed 2 MiB and does not
	 * take this value.
	 */
	private int byteBuffer = 1024*1024*10;
	private String rootPath= "";
	private boolean showTagCol = false;
	/**
	 * Defaults to "overwrite".
	 */
	private String writemode = "overwrite";
	/**
	 * startTime and endTime start empty. TcpDecoder passes this whole config to its Filter for the
	 * time checks.
	 */
	private String startTime = "";
	private String endTime = "";
	private String uri = "";
	private String connectType = "";
	private String conversation = "";
	/**
	 * Both thread counts default to 5.
	 */
	private int cacheThreadSize = 5;
	private int fileThreadSize = 5;
	/**
	 * Not initialized, so it is false until set.
	 */
	private boolean showHis;
	/**
	 * Both handler switches start false.
	 */
	private boolean hasCacheHandle = false;
	private boolean hasFileHandle = false;
  	
  	public String getStartType() {
		return startType;
	}
	public void setStartType(String startType) {
		this.startType = startType;
	}
	public String getRawDataFilepath() {
		return rawDataFilepath;
	}
	public void setRawDataFilepath(String rawDataFilepath) {
		this.rawDataFilepath = rawDataFilepath;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public int getSaveSnapCountPerStock() {
		return SaveSnapCountPerStock;
	}
	public void setSaveSnapCountPerStock(int saveSnapCountPerStock) {
		SaveSnapCountPerStock = saveSnapCountPerStock;
	}

	public String getWritemode() {
		return writemode;
	}
	public void setWritemode(String writemode) {
		this.writemode = writemode;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public List<String> getCategoryList() {
		return categoryList;
	}
	/**
	 * Stores the list reference as given. Later changes to the caller's list are seen by the
	 * decoder's category check.
	 */
	public void setCategoryList(List<String> categoryList) {
		this.categoryList = categoryList;
	}
	
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public String getConnectType() {
		return connectType;
	}
	public void setConnectType(String connectType) {
		this.connectType = connectType;
	}
	public String getConversation() {
		return conversation;
	}
	public void setConversation(String conversation) {
		this.conversation = conversation;
	}
	public String getRootPath() {
		return rootPath;
	}
	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}
	public JSONArray getSource() {
		return source;
	}
	public void setSource(JSONArray source) {
		this.source = source;
	}
	public String getStockList() {
		return stockList;
	}
	public void setStockList(String stockList) {
		this.stockList = stockList;
	}
	public boolean isShowTagCol() {
		return showTagCol;
	}
	public void setShowTagCol(boolean showTagCol) {
		this.showTagCol = showTagCol;
	}
	public int getCacheThreadSize() {
		return cacheThreadSize;
	}
	public void setCacheThreadSize(int cacheThreadSize) {
		this.cacheThreadSize = cacheThreadSize;
	}
	public int getFileThreadSize() {
		return fileThreadSize;
	}
	public void setFileThreadSize(int fileThreadSize) {
		this.fileThreadSize = fileThreadSize;
	}
	public boolean isShowHis() {
		return showHis;
	}
	public void setShowHis(boolean showHis) {
		this.showHis = showHis;
	}
	public boolean isHasCacheHandle() {
		return hasCacheHandle;
	}
	public void setHasCacheHandle(boolean hasCacheHandle) {
		this.hasCacheHandle = hasCacheHandle;
	}
	public boolean isHasFileHandle() {
		return hasFileHandle;
	}
	public void setHasFileHandle(boolean hasFileHandle) {
		this.hasFileHandle = hasFileHandle;
	}
	public int getByteBuffer() {
		return byteBuffer;
	}
	public void setByteBuffer(int byteBuffer) {
		this.byteBuffer = byteBuffer;
	}
	
  	
  	

}
