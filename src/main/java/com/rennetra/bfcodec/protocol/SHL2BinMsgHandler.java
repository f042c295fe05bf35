/*
 * Decodes binary level-2 market packets into snapshot and tick entities. handle copies the buffer
 * and picks a category, either from the caller's tag map or the first configured one. For a few
 * categories it updates the shared traffic statistics, then calls decodeBinMsgSH. That method has
 * getMsgs parse the fixed header into a tag map keyed by numeric field ids and split the body into
 * equal-size records, builds one entity per record by message type, and appends the shared
 * statistics entity last. The scratch buffer, statistics and last sequence number are instance
 * state, so calls on one handler must not overlap.
 */
package com.rennetra.bfcodec.protocol;

import com.rennetra.bfcodec.builder.BuildBrinaryBeanSH;
import com.rennetra.bfcodec.builder.IFormatData;
import com.rennetra.bfcodec.builder.SHL1BinFormatData;
import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.SnapTickEntity;
import com.rennetra.bfcodec.entity.StatisticsEntity;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SHL2BinMsgHandler extends MsgHandler implements IMessageHandler {
	/**
	 * Initial capacity of the scratch buffer, one MiB; getMsgs replaces bb with a larger one when
	 * a packet exceeds its capacity, and never shrinks it.
	 */
	protected final int bufSize = 1024 * 1024;
	/**
	 * Reused by every getMsgs call (cleared, filled, flipped), so its contents are only meaningful
	 * during one decode.
	 */
	private ByteBuffer bb = ByteBuffer.allocate(bufSize);
	private StepDecodeProtocol step = new StepDecodeProtocol();
	private BuildBrinaryBeanSH builderSH = new BuildBrinaryBeanSH();
	/**
	 * Holds the msgSeqID (tag 10072) of the last packet that carried one; packets of 28 bytes or
	 * less leave it unchanged.
	 */
	private int lastMsgSeq = 0;
	/**
	 * Default market and data level; the constructor copies them into statis, so later setMarket
	 * or setDataLevel calls affect new entities but not statis.
	 */
	private int market = 10;
	private int dataLevel = 2;
	private byte[] typeBytes = new byte[4];
	/**
	 * One statistics object for the handler's lifetime; every decode appends this same instance,
	 * so receivers all see one mutable object.
	 */
	private StatisticsEntity statis = new StatisticsEntity();
	/**
	 * Formatter handed to every snapshot and tick built here.
	 */
	private IFormatData fd = new SHL1BinFormatData();

	public SHL2BinMsgHandler(JSONObject appconfig) {
		super.init(appconfig);
		statis.setDataLevel(dataLevel);
		statis.setMarket(market);
		statis.setMarketPrefix("shbin");
	}
	
	public int getMarket() {
		return market;
	}

	/**
	 * Only the field changes; statis keeps the market set in the constructor.
	 */
	public void setMarket(int market) {
		this.market = market;
	}
	
	public int getDataLevel() {
		return dataLevel;
	}

	public void setDataLevel(int dataLevel) {
		this.dataLevel = dataLevel;
	}
	
	@Override
	public List<BaseSnapEntity> handle(ByteBuffer buffer, Map<Integer, String> tag) {
		// Taken once so the bandwidth check in this call uses a single instant.
		long nowMillis = System.currentTimeMillis();
		statis.isAnotherDay();
		List<BaseSnapEntity> bsnaps = null;
		String category = null;
		// Sized by limit and filled by a relative get, so the buffer's position must be zero or
		// get throws BufferUnderflowException; afterwards the buffer's position sits at its limit.
		byte[] msgBytes = new byte[buffer.limit()];
		buffer.get(msgBytes);
		// Tag 10142 is the same key getMsgs fills with a packet's categoryID; without a tag map
		// the first configured category is assumed, so an empty category list throws
		// IndexOutOfBoundsException.
		if (tag != null) {
			category = tag.get(10142);// 配置的category
		}
		else {
			// 获取配置的第一个category
			category = this.config.getCategoryList().get(0);
		}
		// Unknown or unconfigured categories yield null rather than an empty list, so callers must
		// handle both results.
		if (category == null || !this.config.getCategoryList().contains(category))
			return null;
		else {
			if (msgBytes != null) {
				// Categories 6, 7, 56, 57 and 58 update statistics identically; any other
				// configured category skips this accounting but is still decoded below.
				if (category.equals("6")) {
					// Package totals grow by the full raw length; the average message length
					// divides by message counts from earlier calls, because this packet's records
					// are only counted inside decodeBinMsgSH.
					statis.setLastMsgLen(statis.getMsgLength());
					statis.setLastPackageLen(statis.getPackageLenth());
					statis.setTotlaPackageLenth(statis.getTotlaPackageLenth() + msgBytes.length);
					statis.setTotalMsgLength(statis.getTotalMsgLength() + msgBytes.length);
					statis.setPackageCounts(statis.getPackageCounts() + 1);
					statis.setPackageLenth(msgBytes.length);
					if(statis.getMsgCounts()>0)
						statis.setAvgMsgLen(statis.getTotalMsgLength() / statis.getMsgCounts());
					if(statis.getPackageCounts()>0)
						statis.setAvgPackageLen(statis.getTotlaPackageLenth() / statis.getPackageCounts());
					// Bandwidth is recomputed at most once per 60 s, in bits per second: 750000
					// new bytes over 60000 ms gives 8*1000*750000/60000 = 100000.
					if (nowMillis - statis.getLastMillis() >= 60000) {
						statis.setBandWidth(
								8 * 1000 * (statis.getTotlaPackageLenth() - statis.getLastTotalPackageLen())
										/ (nowMillis - statis.getLastMillis()));
						statis.setLastMillis(nowMillis);
						statis.setLastTotalPackageLen(statis.getTotlaPackageLenth());
					}
				} else if (category.equals("7")) {
					// Same accounting as category 6.
					statis.setLastMsgLen(statis.getMsgLength());
					statis.setLastPackageLen(statis.getPackageLenth());
					statis.setTotlaPackageLenth(statis.getTotlaPackageLenth() + msgBytes.length);
					statis.setTotalMsgLength(statis.getTotalMsgLength() + msgBytes.length);
					statis.setPackageCounts(statis.getPackageCounts() + 1);
					statis.setPackageLenth(msgBytes.length);
					if(statis.getMsgCounts()>0)
						statis.setAvgMsgLen(statis.getTotalMsgLength() / statis.getMsgCounts());
					if(statis.getPackageCounts()>0)
						statis.setAvgPackageLen(statis.getTotlaPackageLenth() / statis.getPackageCounts());
					if (nowMillis - statis.getLastMillis() >= 60000) {
						statis.setBandWidth(
								8 * 1000 * (statis.getTotlaPackageLenth() - statis.getLastTotalPackageLen())
										/ (nowMillis - statis.getLastMillis()));
						statis.setLastMillis(nowMillis);
						statis.setLastTotalPackageLen(statis.getTotlaPackageLenth());
					}
				} else if (category.equals("56")) {
					// Same accounting as category 6.
					statis.setLastMsgLen(statis.getMsgLength());
					statis.setLastPackageLen(statis.getPackageLenth());
					statis.setTotlaPackageLenth(statis.getTotlaPackageLenth() + msgBytes.length);
					statis.setTotalMsgLength(statis.getTotalMsgLength() + msgBytes.length);
					statis.setPackageCounts(statis.getPackageCounts() + 1);
					statis.setPackageLenth(msgBytes.length);
					if(statis.getMsgCounts()>0)
						statis.setAvgMsgLen(statis.getTotalMsgLength() / statis.getMsgCounts());
					if(statis.getPackageCounts()>0)
						statis.setAvgPackageLen(statis.getTotlaPackageLenth() / statis.getPackageCounts());
					if (nowMillis - statis.getLastMillis() >= 60000) {
						statis.setBandWidth(
								8 * 1000 * (statis.getTotlaPackageLenth() - statis.getLastTotalPackageLen())
										/ (nowMillis - statis.getLastMillis()));
						statis.setLastMillis(nowMillis);
						statis.setLastTotalPackageLen(statis.getTotlaPackageLenth());
					}
				} else if (category.equals("57")) {
					// Same accounting as category 6.
					statis.setLastMsgLen(statis.getMsgLength());
					statis.setLastPackageLen(statis.getPackageLenth());
					statis.setTotlaPackageLenth(statis.getTotlaPackageLenth() + msgBytes.length);
					statis.setTotalMsgLength(statis.getTotalMsgLength() + msgBytes.length);
					statis.setPackageCounts(statis.getPackageCounts() + 1);
					statis.setPackageLenth(msgBytes.length);
					if(statis.getMsgCounts()>0)
						statis.setAvgMsgLen(statis.getTotalMsgLength() / statis.getMsgCounts());
					if(statis.getPackageCounts()>0)
						statis.setAvgPackageLen(statis.getTotlaPackageLenth() / statis.getPackageCounts());
					if (nowMillis - statis.getLastMillis() >= 60000) {
						statis.setBandWidth(
								8 * 1000 * (statis.getTotlaPackageLenth() - statis.getLastTotalPackageLen())
										/ (nowMillis - statis.getLastMillis()));
						statis.setLastMillis(nowMillis);
						statis.setLastTotalPackageLen(statis.getTotlaPackageLenth());
					}
				} else if (category.equals("58")) {
					// Same accounting as category 6.
					statis.setLastMsgLen(statis.getMsgLength());
					statis.setLastPackageLen(statis.getPackageLenth());
					statis.setTotlaPackageLenth(statis.getTotlaPackageLenth() + msgBytes.length);
					statis.setTotalMsgLength(statis.getTotalMsgLength() + msgBytes.length);
					statis.setPackageCounts(statis.getPackageCounts() + 1);
					statis.setPackageLenth(msgBytes.length);
					if(statis.getMsgCounts()>0)
						statis.setAvgMsgLen(statis.getTotalMsgLength() / statis.getMsgCounts());
					if(statis.getPackageCounts()>0)
						statis.setAvgPackageLen(statis.getTotlaPackageLenth() / statis.getPackageCounts());
					if (nowMillis - statis.getLastMillis() >= 60000) {
						statis.setBandWidth(
								8 * 1000 * (statis.getTotlaPackageLenth() - statis.getLastTotalPackageLen())
										/ (nowMillis - statis.getLastMillis()));
						statis.setLastMillis(nowMillis);
						statis.setLastTotalPackageLen(statis.getTotlaPackageLenth());
					}
				}
				// Reached for every accepted category; the caller's tag map is passed along but
				// decodeBinMsgSH builds and reads its own.
				bsnaps = decodeBinMsgSH(msgBytes, tag);
			}
			return bsnaps;
		}
	}

	private List<BaseSnapEntity> decodeBinMsgSH(byte[] msg, Map<Integer, String> steptag) {
		// LinkedList keeps records in decode order, with statis always appended last.
		List<BaseSnapEntity> snaps = new LinkedList<BaseSnapEntity>();
		// Declared outside the loop and never reset, so each iteration overwrites them; a packet
		// carries one message type, so only one of snap or tick is ever set.
		SnapShotEntity snap = null;
		SnapTickEntity tick = null;
		LinkedHashMap<Integer, String> tag = new LinkedHashMap<Integer, String>();
		List<byte[]> oneMsgs = null;
		// getMsgs fills tag from the packet header; tag 35 holds the trimmed four-byte type that
		// drives the switch.
		oneMsgs = getMsgs(msg, tag);
		String msgType = tag.get(35);
		// With no body records the loop is skipped and the result holds only statis.
		for (int i = 0; i < oneMsgs.size(); i++) {
			switch (msgType) {
			/* 实时行情 */
			case "3113": {
				snap = builderSH.buildBinaryM3113MsgToSnapEntity(oneMsgs.get(i), tag);
				snap.setMarket(market);
				snap.setDataLevel(dataLevel);
				snap.setMarketPrefix("sh2bin");
				snap.setNowTime(normaldf.format(new Date()));
				snap.setCategory(this.config.getCategoryList().get(0));
				snap.setSnapType(4);
				snap.setScale(5);
				snap.setFormatData(fd);
				// tag is a local map, so the null test always passes; the header map is attached
				// only when the config asks for a tag column, and every entity from this packet
				// shares that map instance.
				if (tag != null && this.config.isShowTagCol())
					snap.setTag(tag);
				snap.setHeader(setSHL2IndexHeader(dataLevel, snap.getExtendFieldStr()));
			}
				break;
			// Snapshot type 6, built with the reduced single-level column set.
			case "3108": {
				snap = builderSH.buildBinaryM3108MsgToSnapEntity(oneMsgs.get(i), tag);
				snap.setMarket(market);
				snap.setDataLevel(dataLevel);
				snap.setMarketPrefix("sh2bin");
				snap.setNowTime(normaldf.format(new Date()));
				snap.setCategory(this.config.getCategoryList().get(0));
				snap.setSnapType(6);
				snap.setScale(5);
				snap.setFormatData(fd);
				if (tag != null && this.config.isShowTagCol())
					snap.setTag(tag);
				snap.setHeader(setSHL2PHHeader(dataLevel, snap.getExtendFieldStr()));
			}
				break;
			// Snapshot type 0 with the full ten-level bid and offer columns.
			case "3202": {
				snap = builderSH.buildBinaryM3202MsgToSnapEntity(oneMsgs.get(i), tag);
				snap.setMarket(market);
				snap.setDataLevel(dataLevel);
				snap.setMarketPrefix("sh2bin");
				snap.setNowTime(normaldf.format(new Date()));
				snap.setCategory(this.config.getCategoryList().get(0));
				snap.setSnapType(0);
				snap.setScale(5);
				snap.setFormatData(fd);
				if (tag != null && this.config.isShowTagCol())
					snap.setTag(tag);
				snap.setHeader(setSHL2Header(dataLevel, snap.getExtendFieldStr()));
			}
				break;
			/* 实时逐笔 */
			case "3201": {
				tick = builderSH.buildBinary3201MsgSnapEntity(oneMsgs.get(i), tag);
				tick.setMarket(market);
				tick.setDataLevel(dataLevel);
				tick.setMarketPrefix("sh2bin");
				tick.setNowTime(normaldf.format(new Date()));
				tick.setCategory(this.config.getCategoryList().get(0));
				tick.setSnapType(3);
				tick.setFormatData(fd);
				tick.setHeader(setSHL2TickHeader(dataLevel, tick.getExtendField()));
			}
				break;
			// Tick type 2, with the same column set as 3201.
			case "3209": {
				tick = builderSH.buildBinary3209MsgSnapEntity(oneMsgs.get(i), tag);
				tick.setMarket(market);
				tick.setDataLevel(dataLevel);
				tick.setMarketPrefix("sh2bin");
				tick.setNowTime(normaldf.format(new Date()));
				tick.setCategory(this.config.getCategoryList().get(0));
				tick.setSnapType(2);
				tick.setFormatData(fd);
				tick.setHeader(setSHL2PHTickHeader(dataLevel, tick.getExtendField()));
			}
				break;
			// Tick type 1, with order-by-order columns.
			case "5801": {
				tick = builderSH.buildBinary5801MsgSnapEntity(oneMsgs.get(i), tag);
				tick.setMarket(market);
				tick.setDataLevel(dataLevel);
				tick.setMarketPrefix("sh2bin");
				tick.setNowTime(normaldf.format(new Date()));
				tick.setCategory(this.config.getCategoryList().get(0));
				tick.setSnapType(1);
				tick.setFormatData(fd);
				tick.setHeader(setSHL2TickByTickHeader(dataLevel, tick.getExtendField()));
			}
				break;
			// Snapshot type 5; SecurityID is forced to "00000", so the null-ID check below never
			// drops it.
			case "3115": {
				snap = builderSH.buildBinaryM3115MsgToSnapEntity(oneMsgs.get(i), tag);
				snap.setMarket(market);
				snap.setDataLevel(dataLevel);
				snap.setMarketPrefix("sh2bin");
				snap.setNowTime(normaldf.format(new Date()));
				snap.setCategory(this.config.getCategoryList().get(0));
				snap.setSnapType(5);
				snap.setSecurityID("00000");
				snap.setScale(5);
				snap.setFormatData(fd);
				if (tag != null && this.config.isShowTagCol())
					snap.setTag(tag);
				snap.setHeader(setSHL2OverViewHeader(dataLevel, snap.getExtendFieldStr()));
			}
				break;
			}
			// Entities whose builder left SecurityID null are dropped and not counted; each kept
			// one adds one to msgCounts, which feeds handle's average message length on the next
			// packet.
			if (snap != null && snap.getSecurityID() != null) {
				snaps.add(snap);
				statis.setMsgCounts(statis.getMsgCounts() + 1);
			}
			if (tick != null && tick.getSecurityID() != null) {
				snaps.add(tick);
				statis.setMsgCounts(statis.getMsgCounts() + 1);
			}
		}
		// Added even when no records were decoded.
		snaps.add(statis);// 在最后添加统计数据
		// Only headers longer than 28 bytes set tag 10072, and its value came from an int, so
		// parsing back cannot fail.
		if (tag.get(10072) != null)
			lastMsgSeq = Integer.valueOf(tag.get(10072));

		return snaps;
	}

	/**
	 * Copies the first four bytes, zero-padded when the array is shorter, and decodes them with
	 * the platform default charset rather than GBK.
	 */
	private String getMsgType(byte[] oneMsgs) {
		String mtype = "";
		mtype = new String(Arrays.copyOf(oneMsgs, 4));
		return mtype;
	}

	//////////////////////////////////////
	// 报文解析
	//////////////////////////////////////
	protected List<byte[]> getMsgs(byte[] msgBytes, LinkedHashMap<Integer, String> tag) {
		// Body records in packet order; stays empty when the count or lengths do not fit.
		List<byte[]> retMsgs = new ArrayList<byte[]>();
		// Grows to exactly the packet size so the put below cannot overflow.
		if (bb.capacity() < msgBytes.length) {
			bb = ByteBuffer.allocate(msgBytes.length);
		}
		try {
			// clear, put, then flip leaves position 0 and limit at the packet length for the reads
			// below.
			bb.clear();
			bb.put(msgBytes);
			bb.flip();
			// Over 28 bytes the header is read as 36 bytes: a 4-byte type, two longs, then four
			// ints, all in ByteBuffer's default big-endian order; packets of 29 to 35 bytes
			// therefore throw BufferUnderflowException.
			if (bb.limit() > 28) {
				byte[] msgType = new byte[4];
				bb.get(msgType);
				// Decoded as GBK and trimmed, so surrounding spaces and control bytes are dropped
				// from the type.
				tag.put(35, (new String(msgType, "gbk")).trim());// 注意gbk编码
				long sendingTime = bb.getLong();
				tag.put(52, String.valueOf(sendingTime));
				long msgSeqNum = bb.getLong();
				tag.put(34, String.valueOf(msgSeqNum));
				int bodyLength = bb.getInt();
				tag.put(9, String.valueOf(bodyLength));
				int categoryID = bb.getInt();
				tag.put(10142, String.valueOf(categoryID));
				int msgSeqID = bb.getInt();
				tag.put(10072, String.valueOf(msgSeqID));
				int msgCount = bb.getInt();
				tag.put(5468, String.valueOf(msgCount));
				// Records are taken as equal size, with the 12 bytes subtracted matching the three
				// ints read after BodyLength: BodyLength 412 and msgCount 4 give 100-byte records
				// needing 400 remaining bytes; any remainder of the division is left unread.
				if (msgCount > 0 && bodyLength >= 12) {
					int msgLen = (bodyLength - 12) / msgCount;
					// The long product avoids int overflow; if the records do not fit, none are
					// returned.
					if ((long) msgLen * msgCount <= bb.remaining()) {
						for (int i = 0; i < msgCount; i++) {
							byte[] amsg = new byte[msgLen];
							bb.get(amsg);
							System.out.println(amsg.length);
							System.out.println(tag);
							retMsgs.add(amsg);
						}
					}
				}
				// Reads the four bytes right after the last record taken, or right after the
				// header when no records were taken.
				if (bb.remaining() >= 4) {
					int checkSum = bb.getInt();
					tag.put(10, String.valueOf(checkSum));
				}
			} else {
				byte[] msgType = new byte[4];
				bb.get(msgType);
				tag.put(35, (new String(msgType, "gbk")).trim());// 注意gbk编码
				long sendingTime = bb.getLong();
				tag.put(52, String.valueOf(sendingTime));
				long msgSeqNum = bb.getLong();
				tag.put(34, String.valueOf(msgSeqNum));
				int bodyLength = bb.getInt();
				tag.put(9, String.valueOf(bodyLength));
				int checkSum = bb.getInt();
				tag.put(10, String.valueOf(checkSum));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return retMsgs;
	}

	/**
	 * Maps column keys to display labels for 3202 snapshots; LinkedHashMap insertion order fixes
	 * the column order. dataLevel and param are not read, and a new map is built per entity.
	 */
	private Map<String, String> setSHL2Header(int dataLevel, Map<String, String> param) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("market", "市场");
		m.put("mtype", "消息类型");
		m.put("SendingTime", "发送时间格式");
		m.put("BodyLength", "消息体长度");
		m.put("msgCount", "消息条数");
		m.put("Nowtime", "本机时间");
		m.put("OrigTime", "数据生成时间");
		m.put("SecurityID", "证券代码");
		m.put("PreClosePx", "昨收盘价");
		m.put("OpenPx", "开盘价");
		m.put("HighPx", "最高价");
		m.put("LowPx", "最低价");
		m.put("LastPx", "现价");
		m.put("ClosePx", "今日收盘价格");
		m.put("InstrumentStatus", "当前品种交易状态");
		m.put("TradingPhaseCode", "当前产品状态");
		m.put("NumTrades", "成交笔数");
		m.put("TotalVolumeTrade", "成交总量");
		m.put("TotalValueTrade", "成交总金额（元）");
		m.put("TotalBidQty", "委托买入总量");
		m.put("WeightedAvgBidPx", "加权平均委买价格（元）");
		m.put("AltWeightedAvgBidPx", "债券加权平均委买价格（元）");
		m.put("TotalOfferQty", "委托卖出总量");
		m.put("WeightedAvgOfferPx", "加权平均委卖价格（元）");
		m.put("AltWeightedAvgOfferPx", "债券加权平均委卖价格");
		m.put("IOPV", "ETF净值估值");
		m.put("ETFBuyNumber", "ETF申购笔数");
		m.put("ETFBuyAmount", "ETF申购数量");
		m.put("ETFBuyMoney", "ETF申购金额");
		m.put("ETFSellNumber", "ETF赎回笔数");
		m.put("ETFSellAmount", "ETF赎回数量");
		m.put("ETFSellMoney", "ETF赎回金额");
		m.put("YieldToMaturity", "债券到期收益率");
		m.put("TotalWarrantExecQty", "权证执行的总数量");
		m.put("WarLowerPx", "债券质押式回购品种加权平均价");
		m.put("WarUpperPx", "权证涨停价格（元）");
		m.put("WithdrawBuyNumber", "买入撤单笔数");
		m.put("WithdrawBuyAmount", "买入撤单数量");
		m.put("WithdrawBuyMoney", "买入撤单金额");
		m.put("WithdrawSellNumber", "卖出撤单笔数");
		m.put("WithdrawSellAmount", "卖出撤单数量");
		m.put("WithdrawSellMoney", "卖出撤单金额");
		m.put("TotalBidNumber", "买入总笔数");
		m.put("TotalOfferNumber", "卖出总笔数");
		m.put("BidTradeMaxDuration", "买入委托成交最大等待时间");
		m.put("OfferTradeMaxDuration", "卖出委托成交最大等待时间");
		m.put("NumBidOrders", "买方委托价位数");
		m.put("NumOfferOrders", "卖方委托价位数");
		m.put("NoBidLevel", "买盘价位数量");
		m.put("buy1", "买1");
		m.put("buyOrderQty", "买盘委托明细");
		m.put("buy2", "买2");
		m.put("buy3", "买3");
		m.put("buy4", "买4");
		m.put("buy5", "买5");
		m.put("buy6", "买6");
		m.put("buy7", "买7");
		m.put("buy8", "买8");
		m.put("buy9", "买9");
		m.put("buy10", "买10");
		m.put("NoOfferLevel", "卖盘价位数量");
		m.put("sell1", "卖1");
		m.put("sellOrderQty", "卖盘委托明细");

		m.put("sell2", "卖2");
		m.put("sell3", "卖3");
		m.put("sell4", "卖4");
		m.put("sell5", "卖5");
		m.put("sell6", "卖6");
		m.put("sell7", "卖7");
		m.put("sell8", "卖8");
		m.put("sell9", "卖9");
		m.put("sell10", "卖10");
		return m;
	}

	/**
	 * For 3113; unlike setSHL2Header it includes seqNo, categoryID and msgSeqID.
	 */
	private Map<String, String> setSHL2IndexHeader(int dataLevel, Map<String, String> param) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("market", "市场");
		m.put("mtype", "消息类型");
		m.put("SendingTime", "发送时间格式");
		m.put("seqNo", "消息序号");
		m.put("BodyLength", "消息体长度");
		m.put("categoryID", "产品类别");
		m.put("msgSeqID", "消息序号(按产品类别从1开始顺序排序)");
		m.put("msgCount", "消息条数");
		m.put("Nowtime", "本机时间");
		m.put("OrigTime", "数据生成时间");
		m.put("SecurityID", "证券代码");
		m.put("TradeTime", "成交时间");
		m.put("PreClosePx", "昨收盘价");
		m.put("OpenPx", "开盘价");
		m.put("HighPx", "最高价");
		m.put("LowPx", "最低价");
		m.put("LastPx", "现价");
		m.put("ClosePx", "今日收盘价格");
		m.put("TotalVolumeTrade", "成交总量");
		m.put("TotalValueTrade", "成交总金额（元）");
		return m;
	}

	/**
	 * For 3201 ticks; setSHL2PHTickHeader builds the same keys and labels.
	 */
	private Map<String, String> setSHL2TickHeader(int dataLevel, Map<String, String> param) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("market", "市场");
		m.put("mtype", "消息类型");
		m.put("SendingTime", "发送时间格式");
		m.put("BodyLength", "消息体长度");
		m.put("msgCount", "消息条数");
		m.put("Nowtime", "本机时间");
		m.put("OrigTime", "数据生成时间");
		m.put("SecurityID", "证券代码");
		m.put("ApplSeqNum", "成交序号");
		m.put("ChannelNo", "成交通道");
		m.put("TradeTime", "成交时间");
		m.put("TradePrice", "成交价格(元)");
		m.put("TradeQty", "成交数量");
		m.put("TradeMoney", "成交金额(元)");
		m.put("TradeBuyNo", "买方订单号");
		m.put("TradeSellNo", "卖方订单号");
		m.put("ExecType", "内外盘标志：");
		return m;
	}

	/**
	 * For 3108; only one bid and one offer level column.
	 */
	private Map<String, String> setSHL2PHHeader(int dataLevel, Map<String, String> param) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("market", "市场");
		m.put("mtype", "消息类型");
		m.put("SendingTime", "发送时间格式");
		m.put("seqNo", "消息序号");
		m.put("BodyLength", "消息体长度");
		m.put("categoryID", "产品类别");
		m.put("msgSeqID", "消息序号(按产品类别从1开始顺序排序)");
		m.put("msgCount", "消息条数");
		m.put("Nowtime", "本机时间");
		m.put("OrigTime", "数据生成时间");
		m.put("SecurityID", "证券代码");
		m.put("ClosePx", "今日收盘价格");
		m.put("InstrumentStatus", "当前品种交易状态");
		m.put("TradingPhaseCode", "当前产品状态");
		m.put("NumTrades", "成交笔数");
		m.put("TotalVolumeTrade", "成交总量");
		m.put("TotalValueTrade", "成交总金额（元）");
		m.put("TotalBidQty", "委托买入总量");
		m.put("TotalOfferQty", "委托卖出总量");
		m.put("WithdrawBuyNumber", "买入撤单笔数");
		m.put("WithdrawBuyAmount", "买入撤单数量");
		m.put("WithdrawSellNumber", "卖出撤单笔数");
		m.put("WithdrawSellAmount", "卖出撤单数量");
		m.put("NumBidOrders", "买方委托价位数");
		m.put("NumOfferOrders", "卖方委托价位数");
		m.put("NoBidLevel", "买盘价位数量");
		m.put("buy1", "买1");
		m.put("buyOrderQty", "买盘委托明细");
		m.put("NoOfferLevel", "卖盘价位数量");
		m.put("sell1", "卖1");
		m.put("sellOrderQty", "卖盘委托明细");
		return m;
	}

	/**
	 * For 3209 ticks.
	 */
	private Map<String, String> setSHL2PHTickHeader(int dataLevel, Map<String, String> param) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("market", "市场");
		m.put("mtype", "消息类型");
		m.put("SendingTime", "发送时间格式");
		m.put("BodyLength", "消息体长度");
		m.put("msgCount", "消息条数");
		m.put("Nowtime", "本机时间");
		m.put("OrigTime", "数据生成时间");
		m.put("SecurityID", "证券代码");
		m.put("ApplSeqNum", "成交序号");
		m.put("ChannelNo", "成交通道");
		m.put("TradeTime", "成交时间");
		m.put("TradePrice", "成交价格(元)");
		m.put("TradeQty", "成交数量");
		m.put("TradeMoney", "成交金额(元)");
		m.put("TradeBuyNo", "买方订单号");
		m.put("TradeSellNo", "卖方订单号");
		m.put("ExecType", "内外盘标志：");
		return m;
	}

	/**
	 * For 5801 ticks; here ApplSeqNum and LastPx carry order-side labels.
	 */
	private Map<String, String> setSHL2TickByTickHeader(int dataLevel, Map<String, String> param) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("market", "市场");
		m.put("mtype", "消息类型");
		m.put("SendingTime", "发送时间格式");
		m.put("BodyLength", "消息体长度");
		m.put("msgCount", "消息条数");
		m.put("Nowtime", "本机时间");
		m.put("OrigTime", "数据生成时间");
		m.put("SecurityID", "证券代码");
		m.put("ApplSeqNum", "委托序号");
		m.put("BizIndex", "业务序列号");
		m.put("ChannelNo", "成交通道");
		m.put("TransactTime", "委托时间");
		m.put("LastPx", "成交价格(元)");
		m.put("Balance", "剩余委托量");
		m.put("OrderNo", "原始订单号");
		m.put("ExecType", "订单类型");
		m.put("OrderFlag", "对于委托订单");
		return m;
	}

	/**
	 * For 3115; market-wide header and status fields only, with no per-security price columns.
	 */
	private Map<String, String> setSHL2OverViewHeader(int dataLevel, Map<String, String> param) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("market", "市场");
		m.put("mtype", "消息类型");
		m.put("SendingTime", "发送时间格式");
		m.put("seqNo", "消息序号");
		m.put("BodyLength", "消息体长度");
		m.put("categoryID", "产品类别");
		m.put("msgSeqID", "消息序号(按产品类别从1开始顺序排序)");
		m.put("msgCount", "消息条数");
		m.put("Nowtime", "本机时间");
		m.put("OrigTime", "数据生成时间");
		m.put("OrigDate", "市场日期");
		m.put("TotNoRelatedSym", "最大产品数目（包括指数）");
		m.put("TradingSessionID", "全市场行情状态");
		return m;
	}
}
