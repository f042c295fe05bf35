/*
 * Holds one order's values for display as plain strings with paired getters and setters. Nothing
 * is parsed, checked or defaulted, so each getter returns null until its setter has run, and a
 * later set replaces the earlier value. Numbers such as price, quantity and sequence numbers keep
 * whatever text form the caller gave them, so any formatting happens before the setters are
 * called.
 */
package com.rennetra.bfcodec.vo;

/**
 * An order as the web app shows it.
 */
public class OrdMarket {

	private String transactTime;
	private String price;
	private String orderQty;
	private String side;
	private String channelNo;
	private String msgType;
	private String msgLen;
	private String applSeqNum;
	/**
	 * The field starts with a lowercase m, but the accessors are getMDStreamID and setMDStreamID.
	 * Under the JavaBeans rule that keeps a name whose first two letters are capitals, the derived
	 * property is MDStreamID, and reflection-based tools will use that name.
	 */
	private String mDStreamID;
	private String securityID;
	private String securityIDSource;
	private String confirmID;
	private String contactor;
	private String contactInfo;
	private String expirationDays;
	private String expirationType;
	private String flag;

	public String getTransactTime() {
		return transactTime;
	}

	public void setTransactTime(String transactTime) {
		this.transactTime = transactTime;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * Setters do no trimming or validation: null and empty strings are stored as given and come
	 * back unchanged.
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	public String getOrderQty() {
		return orderQty;
	}

	public void setOrderQty(String orderQty) {
		this.orderQty = orderQty;
	}

	public String getSide() {
		return side;
	}

	public void setSide(String side) {
		this.side = side;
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

	public String getConfirmID() {
		return confirmID;
	}

	public void setConfirmID(String confirmID) {
		this.confirmID = confirmID;
	}

	public String getContactor() {
		return contactor;
	}

	public void setContactor(String contactor) {
		this.contactor = contactor;
	}

	public String getContactInfo() {
		return contactInfo;
	}

	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}

	public String getExpirationDays() {
		return expirationDays;
	}

	public void setExpirationDays(String expirationDays) {
		this.expirationDays = expirationDays;
	}

	public String getExpirationType() {
		return expirationType;
	}

	public void setExpirationType(String expirationType) {
		this.expirationType = expirationType;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
