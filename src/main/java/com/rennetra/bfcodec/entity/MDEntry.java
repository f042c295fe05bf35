/*
 * Serializable price-level entry: price and type kept as strings, operator, size, level and order
 * counts as longs, and a Vector of Order objects. toString prints every field, including the order
 * list.
 */
package com.rennetra.bfcodec.entity;

import java.io.Serializable;
import java.util.Vector;

public class MDEntry implements Serializable{
	private static final long serialVersionUID = 7392289970326544914L;
	/**
	 * A numeric operator, where MDBJEntry keeps the operator as a string.
	 */
	private long PriceLevelOperator;
	/**
	 * Type and price start as empty strings rather than null, so toString shows blanks for entries
	 * never set.
	 */
	private String MDEntryType = "";
	/**
	 * Kept as text, so a price passes through unchanged, with no floating-point rounding.
	 */
	private String MDEntryPx = "";
	private long MDEntrySize;
	private long MDPriceLevel;
	private long NumOfOrders;
	/**
	 * Set independently of NoOrders. Nothing here keeps it equal to the vector's size.
	 */
	private long NoOrdersCounts;
	
	

	 @Override
	public String toString() {
		return "MDEntry [PriceLevelOperator=" + PriceLevelOperator + ", MDEntryType=" + MDEntryType + ", MDEntryPx="
				+ MDEntryPx + ", MDEntrySize=" + MDEntrySize + ", MDPriceLevel=" + MDPriceLevel + ", NumOfOrders="
				+ NumOfOrders + ", NoOrdersCounts=" + NoOrdersCounts + ", NoOrders=" + NoOrders + "]";
	}

	/**
	 * Starts as an empty Vector, which synchronizes each call. setNoOrders replaces the reference,
	 * and null would print as "null".
	 */
	private Vector<Order> NoOrders = new Vector<Order>();
	
	
	public long getPriceLevelOperator() {
		return PriceLevelOperator;
	}

	public void setPriceLevelOperator(long priceLevelOperator) {
		PriceLevelOperator = priceLevelOperator;
	}

	public String getMDEntryType() {
		return MDEntryType;
	}

	public void setMDEntryType(String mDEntryType) {
		MDEntryType = mDEntryType;
	}

	public String getMDEntryPx() {
		return MDEntryPx;
	}

	public void setMDEntryPx(String mDEntryPx) {
		MDEntryPx = mDEntryPx;
	}

	public long getMDEntrySize() {
		return MDEntrySize;
	}

	public void setMDEntrySize(long mDEntrySize) {
		MDEntrySize = mDEntrySize;
	}

	public long getMDPriceLevel() {
		return MDPriceLevel;
	}

	public void setMDPriceLevel(long mDPriceLevel) {
		MDPriceLevel = mDPriceLevel;
	}

	public long getNumOfOrders() {
		return NumOfOrders;
	}

	public void setNumOfOrders(long numOfOrders) {
		NumOfOrders = numOfOrders;
	}

	public long getNoOrdersCounts() {
		return NoOrdersCounts;
	}

	public void setNoOrdersCounts(long noOrdersCounts) {
		NoOrdersCounts = noOrdersCounts;
	}

	public Vector<Order> getNoOrders() {
		return NoOrders;
	}
	/**
	 * Stores the given vector itself, so the caller and this entry share one list.
	 */
	public void setNoOrders(Vector<Order> noOrders) {
		NoOrders = noOrders;
	}
}
