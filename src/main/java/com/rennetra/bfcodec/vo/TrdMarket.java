/*
 * Holds one trade for display as strings with getter and setter pairs. Like the order view, it
 * carries channel, message, stream and security columns, and it adds the trade price, quantity,
 * execution type and two order sequence numbers. No field is parsed or checked, each getter
 * returns null until set, and a later set replaces the earlier value.
 */
package com.rennetra.bfcodec.vo;

/**
 * A trade as the web app shows it.
 */
public class TrdMarket {

	private String transactTime;
	/**
	 * Price and quantity stay text, so any scaling is done before the setters are called.
	 */
	private String lastPx;
	private String lastQty;
	private String execType;
	private String channelNo;
	private String msgType;
	private String msgLen;
	private String applSeqNum;
	/**
	 * The accessors are getMDStreamID and setMDStreamID, so the JavaBeans property name is
	 * MDStreamID, not the field name.
	 */
	private String mDStreamID;
	/**
	 * The bid and offer sequence numbers are independent strings. Either may be left null or
	 * empty, and nothing here ties them to applSeqNum.
	 */
	private String bidApplSeqNum;
	private String offerApplSeqNum;
	private String securityID;
	private String securityIDSource;
	private String flag;

	public String getTransactTime() {
		return transactTime;
	}

	public void setTransactTime(String transactTime) {
		this.transactTime = transactTime;
	}

	public String getLastPx() {
		return lastPx;
	}

	public void setLastPx(String lastPx) {
		this.lastPx = lastPx;
	}

	public String getLastQty() {
		return lastQty;
	}

	public void setLastQty(String lastQty) {
		this.lastQty = lastQty;
	}

	public String getExecType() {
		return execType;
	}

	public void setExecType(String execType) {
		this.execType = execType;
	}

	public String getChannelNo() {
		return channelNo;
	}

	public void setChannelNo(String channelNo) {
		this.channelNo = channelNo;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgLen() {
		return msgLen;
	}

	public void setMsgLen(String msgLen) {
		this.msgLen = msgLen;
	}

	public String getApplSeqNum() {
		return applSeqNum;
	}

	public void setApplSeqNum(String applSeqNum) {
		this.applSeqNum = applSeqNum;
	}

	public String getMDStreamID() {
		return mDStreamID;
	}

	public void setMDStreamID(String mDStreamID) {
		this.mDStreamID = mDStreamID;
	}

	public String getBidApplSeqNum() {
		return bidApplSeqNum;
	}

	public void setBidApplSeqNum(String bidApplSeqNum) {
		this.bidApplSeqNum = bidApplSeqNum;
	}

	public String getOfferApplSeqNum() {
		return offerApplSeqNum;
	}

	public void setOfferApplSeqNum(String offerApplSeqNum) {
		this.offerApplSeqNum = offerApplSeqNum;
	}

	public String getSecurityID() {
		return securityID;
	}

	public void setSecurityID(String securityID) {
		this.securityID = securityID;
	}

	public String getSecurityIDSource() {
		return securityIDSource;
	}

	public void setSecurityIDSource(String securityIDSource) {
		this.securityIDSource = securityIDSource;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
