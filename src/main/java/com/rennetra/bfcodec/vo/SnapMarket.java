/*
 * Holds one snapshot for display. Prices, volumes and the other named columns are strings, the bid
 * and ask sides are six string lists, and any further columns go in a string map. The class
 * computes nothing, and every getter returns exactly what the last setter stored, or null if none
 * ran. No constructor fills the lists or the map, so callers must check for null before iterating.
 */
package com.rennetra.bfcodec.vo;

import java.util.List;
import java.util.Map;

/**
 * A snapshot as the web app shows it: prices, bid and ask levels and the extension columns.
 */
public class SnapMarket {

	private String orgTime;
	private String channelNo;
	private String prevClosePx;
	private String totalVolumeTrade;
	private String totalValueTrade;
	private String newPrice;
	private String openPrice;
	private String highPrice;
	private String lowPrice;
	private String prevSetPx;
	private String buyOrderQty;
	private String sellOrderQty;
	/**
	 * These fields, like the rest, are stored and returned as given; the class derives none of
	 * them from other fields.
	 */
	private String x1;
	private String x2;
	private String x5;
	private String x1zf;
	private String zf;
	private String xe;
	private String xf;
	private String flag;
	/**
	 * The three buy lists and the three sell lists are separate objects, and nothing here keeps
	 * their sizes equal. Code that reads them level by level at the same index must check each
	 * list's size first.
	 */
	private List<String> buyList;
	private List<String> amtBuyList;
	private List<String> sumBuyList;
	private List<String> sellList;
	private List<String> amtSellList;
	private List<String> sumSellList;
	/**
	 * Keys and values are whatever the filler put in. Iteration order is that of the map
	 * implementation passed to the setter, which matters if columns are laid out from it.
	 */
	private Map<String, String> extendField;

	public String getOrgTime() {
		return orgTime;
	}

	public void setOrgTime(String orgTime) {
		this.orgTime = orgTime;
	}

	public String getChannelNo() {
		return channelNo;
	}

	public void setChannelNo(String channelNo) {
		this.channelNo = channelNo;
	}

	public String getPrevClosePx() {
		return prevClosePx;
	}

	public void setPrevClosePx(String prevClosePx) {
		this.prevClosePx = prevClosePx;
	}

	public String getTotalVolumeTrade() {
		return totalVolumeTrade;
	}

	public void setTotalVolumeTrade(String totalVolumeTrade) {
		this.totalVolumeTrade = totalVolumeTrade;
	}

	public String getTotalValueTrade() {
		return totalValueTrade;
	}

	public void setTotalValueTrade(String totalValueTrade) {
		this.totalValueTrade = totalValueTrade;
	}

	public String getNewPrice() {
		return newPrice;
	}

	public void setNewPrice(String newPrice) {
		this.newPrice = newPrice;
	}

	public String getOpenPrice() {
		return openPrice;
	}

	public void setOpenPrice(String openPrice) {
		this.openPrice = openPrice;
	}

	public String getHighPrice() {
		return highPrice;
	}

	public void setHighPrice(String highPrice) {
		this.highPrice = highPrice;
	}

	public String getLowPrice() {
		return lowPrice;
	}

	public void setLowPrice(String lowPrice) {
		this.lowPrice = lowPrice;
	}

	public String getPrevSetPx() {
		return prevSetPx;
	}

	public void setPrevSetPx(String prevSetPx) {
		this.prevSetPx = prevSetPx;
	}

	public String getBuyOrderQty() {
		return buyOrderQty;
	}

	public void setBuyOrderQty(String buyOrderQty) {
		this.buyOrderQty = buyOrderQty;
	}

	public String getSellOrderQty() {
		return sellOrderQty;
	}

	public void setSellOrderQty(String sellOrderQty) {
		this.sellOrderQty = sellOrderQty;
	}

	public String getX1() {
		return x1;
	}

	public void setX1(String x1) {
		this.x1 = x1;
	}

	public String getX2() {
		return x2;
	}

	public void setX2(String x2) {
		this.x2 = x2;
	}

	public String getX5() {
		return x5;
	}

	public void setX5(String x5) {
		this.x5 = x5;
	}

	public String getX1zf() {
		return x1zf;
	}

	public void setX1zf(String x1zf) {
		this.x1zf = x1zf;
	}

	public String getZf() {
		return zf;
	}

	public void setZf(String zf) {
		this.zf = zf;
	}

	public String getXe() {
		return xe;
	}

	public void setXe(String xe) {
		this.xe = xe;
	}

	public String getXf() {
		return xf;
	}

	public void setXf(String xf) {
		this.xf = xf;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	/**
	 * The list itself is returned, not a copy, so a caller that adds or removes items changes this
	 * object's state.
	 */
	public List<String> getBuyList() {
		return buyList;
	}

	/**
	 * The list passed in is kept by reference, so later changes the caller makes to it show
	 * through getBuyList. The same holds for the other list setters and for the map setter.
	 */
	public void setBuyList(List<String> buyList) {
		this.buyList = buyList;
	}

	public List<String> getAmtBuyList() {
		return amtBuyList;
	}

	public void setAmtBuyList(List<String> amtBuyList) {
		this.amtBuyList = amtBuyList;
	}

	public List<String> getSumBuyList() {
		return sumBuyList;
	}

	public void setSumBuyList(List<String> sumBuyList) {
		this.sumBuyList = sumBuyList;
	}

	public List<String> getSellList() {
		return sellList;
	}

	public void setSellList(List<String> sellList) {
		this.sellList = sellList;
	}

	public List<String> getAmtSellList() {
		return amtSellList;
	}

	public void setAmtSellList(List<String> amtSellList) {
		this.amtSellList = amtSellList;
	}

	public List<String> getSumSellList() {
		return sumSellList;
	}

	public void setSumSellList(List<String> sumSellList) {
		this.sumSellList = sumSellList;
	}

	public Map<String, String> getExtendField() {
		return extendField;
	}

	public void setExtendField(Map<String, String> extendField) {
		this.extendField = extendField;
	}
}
