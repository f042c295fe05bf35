/*
 * Holds one set of traffic figures as display strings with getter and setter pairs. Numbers, units
 * and averages are formatted by whoever fills the object, and the class neither parses nor
 * recomputes them, so no average is checked against its totals and counts.
 */
package com.rennetra.bfcodec.vo;

/**
 * Traffic statistics as the web app shows them, already turned into display strings.
 */
public class StatisticsMarket {

	private String bandWidth;
	/**
	 * The accessors repeat this spelling as getTotlaPackageLenth and setTotlaPackageLenth, so any
	 * code or binding that names the property must use it exactly as written. packageLenth spells
	 * length the same way.
	 */
	private String totlaPackageLenth;
	private String totalMsgLength;
	private String packageCounts;
	private String msgCounts;
	private String packageLenth;
	private String msgLength;
	private String avgPackageLen;
	private String avgMsgLen;

	public String getBandWidth() {
		return bandWidth;
	}

	public void setBandWidth(String bandWidth) {
		this.bandWidth = bandWidth;
	}

	public String getTotlaPackageLenth() {
		return totlaPackageLenth;
	}

	public void setTotlaPackageLenth(String totlaPackageLenth) {
		this.totlaPackageLenth = totlaPackageLenth;
	}

	public String getTotalMsgLength() {
		return totalMsgLength;
	}

	public void setTotalMsgLength(String totalMsgLength) {
		this.totalMsgLength = totalMsgLength;
	}

	public String getPackageCounts() {
		return packageCounts;
	}

	public void setPackageCounts(String packageCounts) {
		this.packageCounts = packageCounts;
	}

	public String getMsgCounts() {
		return msgCounts;
	}

	public void setMsgCounts(String msgCounts) {
		this.msgCounts = msgCounts;
	}

	public String getPackageLenth() {
		return packageLenth;
	}

	public void setPackageLenth(String packageLenth) {
		this.packageLenth = packageLenth;
	}

	public String getMsgLength() {
		return msgLength;
	}

	public void setMsgLength(String msgLength) {
		this.msgLength = msgLength;
	}

	public String getAvgPackageLen() {
		return avgPackageLen;
	}

	public void setAvgPackageLen(String avgPackageLen) {
		this.avgPackageLen = avgPackageLen;
	}

	public String getAvgMsgLen() {
		return avgMsgLen;
	}

	public void setAvgMsgLen(String avgMsgLen) {
		this.avgMsgLen = avgMsgLen;
	}
}
