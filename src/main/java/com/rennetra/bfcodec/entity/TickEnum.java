/*
 * Names the fields of a tick record as constants. Each constant is paired with a string identical
 * to its own name, which getValue returns.
 */
package com.rennetra.bfcodec.entity;

public enum TickEnum {
	DataStatus("DataStatus"), imsgtype("imsgtype"), msgLen("msgLen"),
	ChannelNo("ChannelNo"), ApplSeqNum("ApplSeqNum"), MDStreamID(
			"MDStreamID"), BidApplSeqNum("BidApplSeqNum"), OfferApplSeqNum(
			"OfferApplSeqNum"), SecurityIDSource("SecurityIDSource"), TradeMoney(
			"TradeMoney"), TradeBuyNo("TradeBuyNo"), TradeSellNo(
			"TradeSellNo"), ExecType("ExecType"), ConfirmID("ConfirmID"), Contactor(
			"Contactor"), ContactInfo("ContactInfo"), OrdType("OrdType"), ExpirationDays(
			"ExpirationDays"), ExpirationType("ExpirationType"), Price(
			"Price"), LastPx("LastPx"), TradePrice("TradePrice"), OrderQty(
			"OrderQty"), LastQty("LastQty"), TradeQty("TradeQty"), Side("Side"), TransactTime(
			"TransactTime"), OrigTime("OrigTime"), TradeIndex("TradeIndex"), TradeChannel(
			"TradeChannel");
	/**
	 * Set once in the constructor and never changed; for example, TradeQty holds "TradeQty".
	 */
	private String value;

	TickEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
