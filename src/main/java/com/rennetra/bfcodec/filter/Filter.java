/*
 * Decides whether a decoded message passes the configured filters: a regex list of security IDs, a
 * time-of-day window (both bounds or just one), and a category list. Each time check parses the
 * message timestamp in one of three layouts and takes that timestamp's own calendar day. It joins
 * that day with the configured HH:mm:ss start or end time, so the window is tested on the
 * message's date. Parse failures are printed and make the check return false.
 */
package com.rennetra.bfcodec.filter;

import com.rennetra.bfcodec.entity.CodecConfig;
import com.rennetra.bfcodec.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class Filter {
	/**
	 * Layout for one-dash timestamps such as yyyyMMdd-HH:mm:ss; it also parses every window bound
	 * built from a day prefix plus a configured time.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
	private SimpleDateFormat ndf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat szdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	/**
	 * 根据股票列表过滤报文
	 * @param sid
	 * @param config
	 * @return
	 */
	public boolean filterSID(String sid,CodecConfig config) {
		boolean ret = false;
		String stockList = config.getStockList();
		// "all" in any letter case accepts every ID, even a null one, because this test runs
		// before the null check.
		if(stockList !=null && stockList.equalsIgnoreCase("all")){
			ret = true;
		}else{
			if(stockList == null || sid == null){
				ret = false;
			}else{
				String[] stocks = stockList.split(",");
				for(int i =0;i<stocks.length;i++){
					// Each comma-separated entry is a regular expression that must match the whole
					// ID, so "60.*" accepts 600000 but "600" does not; entries are not trimmed, so
					// a space after a comma becomes part of the pattern.
					if(Pattern.matches(stocks[i], sid)){
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 根据时间过滤报文
	 * @param msgTime
	 * @param config
	 * @return
	 */
	public boolean filterTime(String msgTime,CodecConfig config){
		
		String sTime = config.getStartTime();
		String eTime = config.getEndTime();
		Date now =null;
		Date beginTime = null;
		Date endTime = null;
		String dateStr = "";
		
		if(msgTime == null || msgTime.equals("null")){
			return false;
		}
		
		try {
			// The layout is chosen by dashes: two or more give three pieces (yyyy-MM-dd HH:mm:ss),
			// none means the 17-digit yyyyMMddHHmmssSSS form, and exactly one means
			// yyyyMMdd-HH:mm:ss; each branch leaves dateStr as an 8-digit yyyyMMdd day.
			if(msgTime.split("-").length >2) {
				dateStr = msgTime.substring(0,10).replace("-", "");
				now = ndf.parse(msgTime);
			}else if(!msgTime.contains("-")){//sz timer的格式为yyyyMMddHHmmssSSS
				dateStr = msgTime.substring(0,8);
				now = szdf.parse(msgTime);
			}else{
				dateStr = msgTime.substring(0,8);
				now = df.parse(msgTime);
			}
			
			if(dateStr==null){
				return false;
			}
			
			// Bounds are rebuilt per message, e.g. the day prefix plus start time 09:30:00 gives
			// "yyyyMMdd-09:30:00" for df; a too-short timestamp throws and leaves values null.
			beginTime = df.parse(dateStr+"-"+sTime);
			endTime = df.parse(dateStr+"-"+eTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean flag= false;
		// Any null here means the timestamp or a bound could not be read, so the message is
		// rejected.
		if(now != null && beginTime != null && endTime != null) {
			flag = DateUtils.belongCalendar(now, beginTime, endTime);
		}
		return flag;
	}
	/**
	 * 根据时间过滤报文
	 * @param msgTime
	 * @param config
	 * @return
	 */
	public boolean filterStepEndTime(String msgTime,CodecConfig config){
		
		String eTime = config.getEndTime();
		Date now = null;
		Date endTime = null;
		String dateStr = "";
		
		if(msgTime == null || msgTime.equals("null")){
			return false;
		}
		
		try {
			if(msgTime.split("-").length >2) {
				dateStr = msgTime.substring(0,10).replace("-", "");
				now = ndf.parse(msgTime);
			}else if(!msgTime.contains("-")){//sz timer的格式为yyyyMMddHHmmssSSS
				dateStr = msgTime.substring(0,8);
				now = szdf.parse(msgTime);
			}else{
				dateStr = msgTime.substring(0,8);
				now = df.parse(msgTime);
			}
			
			if(dateStr.equals("")){
				return false;
			}
			
			// Only the end bound is built; the comparison itself is left to DateUtils.endCalendar.
			endTime = df.parse(dateStr+"-"+eTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		boolean flag = false;
		if(now != null && endTime != null) {
			flag = DateUtils.endCalendar(now, endTime);
		}
		return flag;
	}
	/**
	 * 根据时间过滤报文
	 * @param msgTime
	 * @param config
	 * @return
	 */
	public boolean filterStepStartTime(String msgTime,CodecConfig config){
		
		String sTime = config.getStartTime();
		Date now = null;
		Date beginTime = null;
		String dateStr = "";
		
		if(msgTime == null || msgTime.equals("null")){
			return false;
		}
		
		try {
			if(msgTime.split("-").length >2) {
				dateStr = msgTime.substring(0,10).replace("-", "");
				now = ndf.parse(msgTime);
			}else if(!msgTime.contains("-")){//sz timer的格式为yyyyMMddHHmmssSSS
				dateStr = msgTime.substring(0,8);
				now = szdf.parse(msgTime);
			}else{
				dateStr = msgTime.substring(0,8);
				now = df.parse(msgTime);
			}
			
			if(dateStr.equals("")){
				return false;
			}
			
			// Only the start bound is built; the comparison is left to DateUtils.startCalendar.
			beginTime = df.parse(dateStr+"-"+sTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		boolean flag = false;
		if(now != null && beginTime != null) {
			flag = DateUtils.startCalendar(now, beginTime);
		}
		return flag;
	}
	
	
	/**
	 * 根据类型过滤报文
	 * @param category
	 * @param config
	 * @return
	 */
	public boolean filterCategory(String category,CodecConfig config) {
		// Membership test on the configured category list.
		if(config.getCategoryList().contains(category)) {
			return true;
		}else {
			return false;
		}
	}
	
}
