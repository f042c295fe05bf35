/*
 * Holds one queued order at a price level: its queue position, order number and quantity.
 * SnapShotEntity reads these three values when it builds per-level order strings. The class is
 * Serializable so that snapshots holding it can be deep-copied by serialization.
 */
package com.rennetra.bfcodec.entity;

import java.io.Serializable;

public class Order implements Serializable{

	private static final long serialVersionUID = 2890610728563286721L;
	private long OrderQueueOperator;//订单位置
	private long OrderQueueOperatorEntryID;//订单号
	private long OrderQty;//委托价格档位下单数量

	public long getOrderQueueOperator() {
		return OrderQueueOperator;
	}

	public void setOrderQueueOperator(long orderQueueOperator) {
		this.OrderQueueOperator = orderQueueOperator;
	}

	public long getOrderQueueOperatorEntryID() {
		return OrderQueueOperatorEntryID;
	}

	public void setOrderQueueOperatorEntryID(long orderQueueOperatorEntryID) {
		this.OrderQueueOperatorEntryID = orderQueueOperatorEntryID;
	}

	public long getOrderQty() {
		return OrderQty;
	}

	public void setOrderQty(long orderQty) {
		this.OrderQty = orderQty;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Order [OrderQueueOperator=");
		builder.append(OrderQueueOperator);
		builder.append(", OrderQueueOperatorEntryID=");
		builder.append(OrderQueueOperatorEntryID);
		builder.append(", OrderQty=");
		builder.append(OrderQty);
		builder.append("]");
		return builder.toString();
	}
	
}
