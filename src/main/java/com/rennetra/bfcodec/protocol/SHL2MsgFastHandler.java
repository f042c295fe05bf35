/*
 * Turns Shanghai level-2 FAST payloads into entity lists. handle copies the payload, filters it by
 * message type (tag 35) and category (tag 10142), decodes it through fastl2 and updates byte
 * statistics. decodeFastMsgSH then maps each decoded GroupValue through builderSH into a snapshot
 * or tick entity, stamps it with market fields, and attaches a column header map from one of the
 * private header builders. The single statis object carries counters across calls and is appended
 * to every list decodeFastMsgSH returns. The constructor must run before handle so that fastl2
 * exists.
 */
package com.rennetra.bfcodec.protocol;

import com.rennetra.bfcodec.builder.BuildBrinaryBeanSH;
import com.rennetra.bfcodec.builder.IFormatData;
import com.rennetra.bfcodec.builder.SHL2FormatData;
import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.SnapTickEntity;
import com.rennetra.bfcodec.entity.StatisticsEntity;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.openfast.GroupValue;

/**
 * 上证 FAST 实现类， 实现自IMessageHandler 接口
 */
public class SHL2MsgFastHandler extends MsgHandler implements IMessageHandler {

	/**
	 * 1024 * 1024 = 1048576 bytes, the capacity given to bb.
	 */
	protected final int bufSize = 1024 * 1024;
	private ByteBuffer bb = ByteBuffer.allocate(bufSize);
	private StepDecodeProtocol step = new StepDecodeProtocol();
	private FastDecodeProtocol fastl2 = null;
	private BuildBrinaryBeanSH builderSH = new BuildBrinaryBeanSH();
	private int lastMsgSeq = 0;
	private int market = 0;
	private int dataLevel = 2;
	/**
	 * Shared across every call, so the package, byte and message counters accumulate over the
	 * handler's lifetime rather than per payload.
	 */
	private StatisticsEntity statis = new StatisticsEntity();
	/**
	 * One formatter instance is handed to every entity this handler builds.
	 */
	private IFormatData fd = new SHL2FormatData();

	public int getMarket() {
		return market;
	}

	public void setMarket(int market) {
		this.market = market;
	}

	public int getDataLevel() {
		return dataLevel;
	}

	public void setDataLevel(int dataLevel) {
		this.dataLevel = dataLevel;
	}

	/**
	 * The parent's init receives the app config before Init runs, so the parent's setup is in
	 * place before the decoder and statistics are prepared.
	 */
	public SHL2MsgFastHandler(JSONObject appconfig) {
		super.init(appconfig);
		Init();
	}

	/**
	 * Copies market and dataLevel into statis once, at construction; calling setMarket or
	 * setDataLevel afterwards does not change what statis holds.
	 */
	private void Init() {
		fastl2 = new FastDecodeProtocol("template");
		statis.setDataLevel(dataLevel);
		statis.setMarket(market);
		statis.setMarketPrefix("sh");
	}

	// 净荷进入，开始解析
	@Override
	public List<BaseSnapEntity> handle(ByteBuffer buffer, Map<Integer, String> tag) {
		long nowMillis = System.currentTimeMillis();
		byte[] msg96 = null;
		
		statis.isAnotherDay();

		List<BaseSnapEntity> bsnaps = null;
		// The array is sized by limit, not remaining, so the buffer must be at position zero or
		// get throws BufferUnderflowException; the copy also consumes the buffer before any of the
		// early returns below.
		msg96 = new byte[buffer.limit()];
		buffer.get(msg96);
		String category = tag.get(10142);

		// Payloads of type UA3915 are dropped before category filtering, and the caller receives
		// null.
		if(tag.get(35).equals("UA3915")) {
			return null;
		}
		// Only categories listed in the config go on to be decoded; a missing category tag or an
		// unlisted one returns null.
		if (category != null && config.getCategoryList().contains(category)) {
			if (fastl2 != null && msg96 != null) {
				List<GroupValue> fastmsgs = fastl2.decodeMessage(msg96);
				// Decoding happens for every configured category, but statistics and entity
				// building happen only for these seven codes. Any other configured category leaves
				// bsnaps null, so the method returns null.
				if (category.equals("6") || category.equals("7") || category.equals("58") || category.equals("39")
						|| category.equals("38") || category.equals("9") || category.equals("15")) {
					// 统计用
					statis.setLastMsgLen(statis.getMsgLength());
					statis.setLastPackageLen(statis.getPackageLenth());
					statis.setTotlaPackageLenth(statis.getTotlaPackageLenth() + msg96.length);
					statis.setTotalMsgLength(statis.getTotalMsgLength() + msg96.length);// 累计的msg长度
					statis.setPackageCounts(statis.getPackageCounts() + 1);
					statis.setPackageLenth(msg96.length);
					// The message count grows only in decodeFastMsgSH, which runs later, so this
					// average divides all bytes including this package by the messages counted in
					// earlier calls; the guard avoids division by zero on the first package.
					if (statis.getMsgCounts() > 0) {
						statis.setAvgMsgLen(statis.getTotalMsgLength() / statis.getMsgCounts());
					}
					if (statis.getPackageCounts() > 0) {
						statis.setAvgPackageLen(statis.getTotlaPackageLenth() / statis.getPackageCounts());
					}
					// Bandwidth in bits per second over the elapsed window, recomputed at most
					// once a minute. For example, 750000 new bytes over 60000 ms gives 750000 * 8
					// * 1000 / 60000 = 100000.
					if (nowMillis - statis.getLastMillis() >= 60000) {// 一分钟算一次带宽
						statis.setBandWidth((statis.getTotlaPackageLenth() - statis.getLastTotalPackageLen()) * 8L
								* 1000L / (nowMillis - statis.getLastMillis()));
						// Resetting both the time and the byte baseline makes the next window
						// measure only traffic that arrives after this point.
						statis.setLastMillis(nowMillis);
						statis.setLastTotalPackageLen(statis.getTotlaPackageLenth());
					}
					// No fixed tag map is passed here, so the message type comes from the step
					// tags.
					bsnaps = decodeFastMsgSH(fastmsgs, tag, null);
				}
			}
		} else {
			return null;
		}
		return bsnaps;
	}

	/**
	 * 解析快照队列里面的快照消息，然后按不同具体消息类型解析成相应的BaseSnapEntity
	 * 
	 * @param fastmsgs
	 * @param steptag
	 * @param shfixtag
	 * @return
	 */
	public List<BaseSnapEntity> decodeFastMsgSH(List<GroupValue> fastmsgs, Map<Integer, String> steptag,
			Map<Integer, String> shfixtag) {
		List<BaseSnapEntity> snaps = new LinkedList<BaseSnapEntity>();
		SnapShotEntity snap = null;
		SnapTickEntity tick = null;

		String msgType = "";
		int dataType = 0;
		// Both tag maps are copied into LinkedHashMaps so that the log output keeps insertion
		// order and a null argument becomes an empty map.
		LinkedHashMap<Integer, String> fixtag = new LinkedHashMap<Integer, String>();
		if (shfixtag != null) {
			fixtag.putAll(shfixtag);
		}

		LinkedHashMap<Integer, String> tag = new LinkedHashMap<Integer, String>();
		if (steptag != null) {
			tag.putAll(steptag);
		}
		dataType = getDataType(tag);
		log.debug(tag.toString());
		if (shfixtag != null) {
			log.debug(fixtag.toString());
		}

		// msgType is read from the same tag map on each pass, so every GroupValue decoded from one
		// payload takes the same switch case.
		for (int i = 0; i < fastmsgs.size(); i++) {
			if (shfixtag != null) {
				// When a fixed tag map is given, its tag 35 chooses the message type, but the
				// entity fields still come from the step tags.
				msgType = fixtag.get(35);
			} else {
				msgType = tag.get(35);
			}

			// Each case calls its own builder, sets a snapType code and picks a header map. Some
			// codes are shared: UA3202 and UA3802 both use 0, UA3115 and UA3815 both use 10, and
			// UA5801 and UA1502 both use 1.
			switch (msgType) {
			// Order book snapshot with scale 3. Unlike the other cases, it sets the tag map
			// without a null check on tag, which is safe here because tag is always a fresh map.
			case "UA3202": // 行情快照
				snap = builderSH.build3202MsgToSnapEntity(fastmsgs.get(i), tag);
				snap.setSnapType(0);
				if (config.isShowTagCol()) snap.setTag(tag);
				snap.setMarket(0);
				snap.setMarketPrefix("sh");
				snap.setDataLevel(2);
				snap.setNowTime(normaldf.format(new Date()));
				snap.setScale(3);
				snap.setFormatData(fd);
				snap.setCategory(tag.get(10142));
				Map<String, String> m = setSHL2UA3202Header(snap.getDataLevel(), null);
				snap.setHeader(m);
				break;
			// The index snapshot is the one entity given scale 5; every other snapshot uses 3.
			case "UA3113": // 指数快照
				snap = builderSH.build3113MsgToSnapEntity(fastmsgs.get(i), tag);
				snap.setSnapType(4);
				if (tag != null && config.isShowTagCol())
					snap.setTag(tag);
				snap.setMarket(0);
				snap.setMarketPrefix("sh");
				snap.setDataLevel(2);
				snap.setNowTime(normaldf.format(new Date()));
				snap.setScale(5);
				snap.setFormatData(fd);
				snap.setCategory(tag.get(10142));
				snap.setHeader(setSHL2IndexHeader(snap.getDataLevel(), null));
				break;
			// Uses the short header that holds only timing and status columns.
			case "UA3115":
				snap = builderSH.build3115MsgToSnapEntity(fastmsgs.get(i), tag);
				snap.setSnapType(10);
				if (tag != null && config.isShowTagCol())
					snap.setTag(tag);
				snap.setMarket(0);
				snap.setMarketPrefix("sh");
				snap.setDataLevel(2);
				snap.setNowTime(normaldf.format(new Date()));
				snap.setScale(3);
				snap.setFormatData(fd);
				snap.setCategory(tag.get(10142));
				Map<String, String> mmSHL2ALLHeader = setSHL2ALLHeader(snap.getDataLevel(), null);
				snap.setHeader(mmSHL2ALLHeader);
				break;
			// The tick entities set no scale inside their case; scale 3 is applied after the
			// switch.
			case "UA3201": // 逐笔成交
				tick = builderSH.build3201MsgSnapEntity(fastmsgs.get(i), tag);
				tick.setSnapType(3);
				if (tag != null && config.isShowTagCol())
					tick.setTag(tag);
				tick.setMarket(0);
				tick.setMarketPrefix("sh");
				tick.setDataLevel(2);
				tick.setNowTime(normaldf.format(new Date()));
				tick.setFormatData(fd);
				tick.setCategory(tag.get(10142));
				tick.setHeader(setSHL2TickHeader(tick.getDataLevel(), tick.getExtendField()));
				break;
			// Order-by-order entrusts take the header with order type and buy/sell flag columns.
			case "UA5801": // 逐笔委托
				tick = builderSH.build5801MsgSnapEntity(fastmsgs.get(i), tag);
				tick.setSnapType(1);
				if (tag != null && config.isShowTagCol())
					tick.setTag(tag);
				tick.setMarket(0);
				tick.setMarketPrefix("sh");
				tick.setDataLevel(2);
				tick.setNowTime(normaldf.format(new Date()));
				tick.setFormatData(fd);
				tick.setCategory(tag.get(10142));
				tick.setHeader(setSH2TICKBYTICK(tick.getDataLevel(), tick.getExtendField()));
				break;
			// The bond snapshot header lists 20 detail columns on each side, compared with 10
			// price levels in the UA3202 header.
			case "UA3802": // 债券快照
				snap = builderSH.build3802MsgToSnapEntity(fastmsgs.get(i), tag);
				snap.setSnapType(0);
				if (tag != null && config.isShowTagCol())
					snap.setTag(tag);
				snap.setMarket(0);
				snap.setMarketPrefix("sh");
				snap.setDataLevel(2);
				snap.setNowTime(normaldf.format(new Date()));
				snap.setScale(3);
				snap.setFormatData(fd);
				snap.setCategory(tag.get(10142));
				Map<String, String> mm = setSHL2BondHeader(snap.getDataLevel(), null);
				snap.setHeader(mm);
				break;
			// This is the only case that reads tag 34. It stores the value as the entity's seqNo
			// and parses it into lastMsgSeq; Integer.parseInt throws NumberFormatException if the
			// value is not numeric.
			case "UA3815":
				snap = builderSH.build3815MsgToSnapEntity(fastmsgs.get(i), tag);
				snap.setSnapType(10);
				if (tag != null && config.isShowTagCol())
					snap.setTag(tag);
				snap.setMarket(0);
				snap.setMarketPrefix("sh");
				snap.setDataLevel(2);
				if (tag.get(34) != null) {
					snap.setSeqNo(tag.get(34));
					lastMsgSeq = Integer.parseInt(tag.get(34));
				}
				snap.setNowTime(normaldf.format(new Date()));
				snap.setScale(3);
				snap.setFormatData(fd);
				snap.setCategory(tag.get(10142));
				Map<String, String> mmSHL2ALLBondHeader = setSHL2ALLBondHeader(snap.getDataLevel(), null);
				snap.setHeader(mmSHL2ALLBondHeader);
				break;
			// UA3901 and UA5803 share one header layout, which covers entries that are either
			// orders or trades.
			case "UA3901": // 逐笔委托及成交
				tick = builderSH.build3901MsgSnapEntity(fastmsgs.get(i), tag);
				tick.setSnapType(7);
				if (tag != null && config.isShowTagCol())
					tick.setTag(tag);
				tick.setMarket(0);
				tick.setMarketPrefix("sh");
				tick.setDataLevel(2);
				tick.setNowTime(normaldf.format(new Date()));
				tick.setFormatData(fd);
				tick.setCategory(tag.get(10142));
				tick.setHeader(setTICKBYTICKANDTICKEXE(tick.getDataLevel(), tick.getExtendField()));
				break;
			case "UA5803": // 上海逐笔
				tick = builderSH.build5803MsgSnapEntity(fastmsgs.get(i), tag);
				tick.setSnapType(14);
				if (tag != null && config.isShowTagCol())
					tick.setTag(tag);
				tick.setMarket(0);
				tick.setMarketPrefix("sh");
				tick.setDataLevel(2);
				tick.setNowTime(normaldf.format(new Date()));
				tick.setFormatData(fd);
				tick.setCategory(tag.get(10142));
				tick.setHeader(setTICKBYTICKANDTICKEXE(tick.getDataLevel(), tick.getExtendField()));
				break;
			// The header holds only the channel number and its highest tick index.
			case "UA5815": // 逐笔分通道最大值
				tick = builderSH.build5815MsgSnapEntity(fastmsgs.get(i), tag);
				tick.setSnapType(15);
				if (tag != null && config.isShowTagCol())
					tick.setTag(tag);
				tick.setMarket(0);
				tick.setMarketPrefix("sh");
				tick.setDataLevel(2);
				tick.setNowTime(normaldf.format(new Date()));
				tick.setFormatData(fd);
				tick.setCategory(tag.get(10142));
				tick.setHeader(setTICKChannel(tick.getDataLevel(), tick.getExtendField()));
				break;
			// ETF creation and redemption totals are built as a tick entity and use a header whose
			// labels are the field names themselves.
			case "UA1502": // etf 申赎汇总
				tick = builderSH.build1502MsgSnapEntity(fastmsgs.get(i), tag);
				tick.setSnapType(1);
				if (tag != null && config.isShowTagCol())
					tick.setTag(tag);
				tick.setMarket(0);
				tick.setMarketPrefix("sh");
				tick.setDataLevel(2);
				tick.setNowTime(normaldf.format(new Date()));
				tick.setFormatData(fd);
				tick.setCategory(tag.get(10142));
				tick.setHeader(setETFMarket(tick.getDataLevel(), tick.getExtendField()));
				break;
			}

			// An entity is kept only if its builder filled in a security ID. Its seqNo is then set
			// from tag 10072, which replaces any value the case assigned, and each kept entity
			// adds one to the message count.
			if (snap != null && snap.getSecurityID() != null) {
				snap.setSeqNo(tag.get(10072));
				snaps.add(snap);
				statis.setMsgCounts(statis.getMsgCounts() + 1);
			}
			// Tick entities receive scale 3 here, at the same point they are added to the list.
			if (tick != null && tick.getSecurityID() != null) {
				tick.setScale(3);
				tick.setSeqNo(tag.get(10072));
				snaps.add(tick);
				statis.setMsgCounts(statis.getMsgCounts() + 1);
			}
		}
		// The statistics entity is always the last element, so even a payload that yields no
		// entities returns a list of size one.
		snaps.add(statis);
		return snaps;
	}

	/**
	 * The parameters are not read; the result is a fresh ordered map from field key to display
	 * label, and insertion order sets the column order.
	 */
	private Map<String, String> setSHL2UA3202Header(int dataLevel, Map<String, String> param) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("market", "市场");
		m.put("mtype", "消息类型");
		m.put("seqNo", "消息号");
		m.put("Nowtime", "本机时间");
		m.put("OrigTime", "数据落地时间");
		m.put("DataTimeStamp", "行情时间");
		m.put("SecurityID", "证券代码");
		m.put("ImageStatus", "快照类型(1：全，2：增)");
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
		m.put("BuyNoBidLevel", "买盘价位数量");

		// Each of the 10 buy levels adds 5 keys, such as buyPrice1 through buyOrderQty1 for level
		// one, giving 50 entries. The sell loop below follows the same pattern.
		for (int i = 0; i < 10; i++) {
			String buyPrice = "买" + (i + 1) + "价格";
			String buyOrderQtyS = "买" + (i + 1) + "申买量";
			String buyNumOrders = "买" + (i + 1) + "实际总委托笔数";
			String buyNoOrders = "买" + (i + 1) + "发布委托笔数";
			String buyOrderQty = "买" + (i + 1) + "订单量";

			m.put("buyPrice" + (i + 1), buyPrice);
			m.put("buyOrderQtyS" + (i + 1), buyOrderQtyS);
			m.put("buyNumOrders" + (i + 1), buyNumOrders);
			m.put("buyNoOrders" + (i + 1), buyNoOrders);
			m.put("buyOrderQty" + (i + 1), buyOrderQty);
		}
		m.put("SellNoOfferLevel", "卖盘价位数量");
		for (int i = 0; i < 10; i++) {
			String sellPrice = "卖" + (i + 1) + "价格";
			String sellOrderQtyS = "卖" + (i + 1) + "申卖量";
			String sellNumOrders = "卖" + (i + 1) + "实际总委托笔数";
			String sellNoOrders = "卖" + (i + 1) + "发布委托笔数";
			String sellOrderQty = "卖" + (i + 1) + "订单量";
			m.put("sellPrice" + (i + 1), sellPrice);
			m.put("sellOrderQtyS" + (i + 1), sellOrderQtyS);
			m.put("sellNumOrders" + (i + 1), sellNumOrders);
			m.put("sellNoOrders" + (i + 1), sellNoOrders);
			m.put("sellOrderQty" + (i + 1), sellOrderQty);
		}
		return m;
	}

	/**
	 * Index header; its timestamp key is spelled DataTimestamp, while most other headers use
	 * DataTimeStamp.
	 */
	private Map<String, String> setSHL2IndexHeader(int dataLevel, Map<String, String> param) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("market", "市场");
		m.put("mtype", "消息类型");
		m.put("seqNo", "消息号");
		m.put("Nowtime", "本机时间");
		m.put("OrigTime", "数据落地时间");
		m.put("DataTimestamp", "行情时间");
		m.put("SecurityID", "证券代码");
		m.put("DataStatus", "数据类型(1：重复，2：未授权)");
		m.put("PreClosePx", "前收盘指数");
		m.put("OpenPx", "今开盘指数");
		m.put("TotalValueTrade", "成交金额（元）");
		m.put("HighPx", "最高指数");
		m.put("LowPx", "最低指数");
		m.put("LastPx", "最新指数");
		m.put("TradeTime", "成交时间");
		m.put("TotalVolumeTrade", "参与计算相应指数的交易数量（手）");
		m.put("ClosePx", "今日收盘指数（大于0 为有效值）");
		return m;
	}

	/**
	 * Header for the snapshot types that carry only timing and status columns.
	 */
	private Map<String, String> setSHL2ALLHeader(int dataLevel, Map<String, String> param) {
		LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
		m.put("market", "市场");
		m.put("mtype", "消息类型");
		m.put("seqNo", "消息号");
		m.put("Nowtime", "本机时间");
		m.put("OrigTime", "数据落地时间");
		m.put("DataTimeStamp", "行情时间（秒）");
		m.put("DataStatus", "数据状态");
		m.put("SecurityID", "证券代码");
		m.put("OrigTimep", "市场时间（百分之一秒）");
		m.put("OrigDatep", "市场日期");
		return m;
	}

	/**
	 * Trade-by-trade columns, including buy and sell order numbers and the inside/outside flag.
	 */
	private Map<String, String> setSHL2TickHeader(int dataLevel2, Map<String, String> extendField) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("market", "市场");
		m.put("mtype", "消息类型");
		m.put("seqNo", "消息号");
		m.put("Nowtime", "本机时间");
		m.put("OrigTime", "数据落地时间");
		m.put("SecurityID", "证券代码");
		m.put("DataStatus", "数据类型(1：重复，2：未授权)");
		m.put("TradeIndex", "成交序号");
		m.put("ChannelNo", "成交通道");
		m.put("TradeTime", "成交时间");
		m.put("TradePrice", "成交价格(元)");
		m.put("TradeQty", "成交数量");
		m.put("TradeMoney", "成交金额(元)");
		m.put("TradeBuyNo", "买方订单号");
		m.put("TradeSellNo", "卖方订单号");
		m.put("TradeBSFlag", "内外盘标志");
		m.put("BizIndex", "业务序号");

		return m;
	}

	/**
	 * Entrust columns; the label for OrderType lists A for a new order and D for a deleted one.
	 */
	private Map<String, String> setSH2TICKBYTICK(int dataLevel2, Map<String, String> extendField) {
		LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
		m.put("market", "市场");
		m.put("mtype", "消息类型");
		m.put("seqNo", "消息序号");
		m.put("Nowtime", "本机时间");
		m.put("OrigTime", "数据落地时间");
		m.put("SecurityID", "证券代码");
		m.put("DataStatus", "数据类型(1：重复，2：未授权)");
		m.put("ApplSeqNum", "委托序号");
		m.put("ChannelNo", "通道");
		m.put("TransactTime", "委托时间");
		m.put("OrderType", "订单类型(A– 新增委托订单，D – 删除委托订单)");
		m.put("TradeBuyNo", "原始订单号");
		m.put("LastPx", "委托价格(元)");
		m.put("LastQty", "委托数量");
		m.put("OrderBSFlag", "买卖单标志：B – 买单，S – 卖单");
		m.put("BizIndex", "业务序列号");
		return m;
	}

	/**
	 * The Type label lists four kinds of entry (A, D, S, T); the order number, price and quantity
	 * columns apply only to some of them.
	 */
	private Map<String, String> setTICKBYTICKANDTICKEXE(int dataLevel2, Map<String, String> extendField) {
		LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
		m.put("market", "市场");
		m.put("mtype", "消息类型");
		m.put("seqNo", "消息序号");
		m.put("Nowtime", "本机时间");
		m.put("OrigTime", "数据落地时间");
		m.put("ApplSeqNum", "逐笔序号");
		m.put("ChannelNo", "通道");
		m.put("SecurityID", "证券代码");
		m.put("TransactTime", "订单或成交时间");
		m.put("Type", "类型(A – 新增委托订单，D – 删除委托订单，S – 产品状态订单，T – 成交)");
		m.put("BuyOrderNO", "买方订单(若为产品状态订单或卖方订单，则无意义)");
		m.put("SellOrderNO", "卖方订单(若为产品状态订单或买方订单，则无意义)");
		m.put("LastPx", "价格(元)(若为产品状态订单、删除订单，则无意义)");
		m.put("LastQty", "数量(手)(若为产品状态订单，则无意义)");
		m.put("TradeMoney", "成交金额(元)(仅适用于类型为：成交)");
		m.put("TickBSFlag", "标志");
		return m;
	}

	/**
	 * Smallest header: the common columns plus the channel and its highest tick index.
	 */
	private Map<String, String> setTICKChannel(int dataLevel2, Map<String, String> extendField) {
		LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
		m.put("market", "市场");
		m.put("mtype", "消息类型");
		m.put("seqNo", "消息序号");
		m.put("Nowtime", "本机时间");
		m.put("OrigTime", "数据落地时间");
		m.put("ChannelNo", "通道");
		m.put("CurrentIndex", "最大逐笔序号");
		return m;
	}

	/**
	 * Bond snapshot columns. After the summary fields come a level count and a detail column for
	 * each side.
	 */
	private Map<String, String> setSHL2BondHeader(int dataLevel, Map<String, String> param) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("market", "市场");
		m.put("mtype", "消息类型");
		m.put("seqNo", "消息号");
		m.put("Nowtime", "本机时间");
		m.put("OrigTime", "数据落地时间");
		m.put("DataTimeStamp", "行情时间");
		m.put("SecurityID", "证券代码");
		m.put("ImageStatus", "快照类型(1：全，2：增)");
		m.put("PreClosePx", "昨收盘价");
		m.put("OpenPx", "开盘价");
		m.put("HighPx", "最高价");
		m.put("LowPx", "最低价");
		m.put("LastPx", "现价");
		m.put("ClosePx", "今日收盘价格");
		m.put("InstrumentStatus", "当前品种交易状态");

		m.put("NumTrades", "成交笔数");
		m.put("TotalVolumeTrade", "成交总量");
		m.put("TotalValueTrade", "成交总金额（元）");
		m.put("TotalBidQty", "委托买入总量");
		m.put("AltWeightedAvgBidPx", "债券加权平均委买价格（元）");
		m.put("TotalOfferQty", "委托卖出总量");
		m.put("AltWeightedAvgOfferPx", "债券加权平均委卖价格");
		m.put("WeightedAvgPx", "加权平均价");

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
		m.put("buyOrderQty", "买盘委托明细");
		// Adds buy1 to buy20 labelled 买1 to 买20; the sell loop below adds sell1 to sell20 in the
		// same way.
		for (int i = 0; i < 20; i++) {
			m.put("buy" + (i + 1), "买" + (i + 1));
		}
		m.put("NoOfferLevel", "卖盘价位数量");
		m.put("sellOrderQty", "卖盘委托明细");
		for (int i = 0; i < 20; i++) {
			m.put("sell" + (i + 1), "卖" + (i + 1));
		}
		return m;
	}

	/**
	 * Unlike the other headers, the landing time uses the key dataLandingTime, and OrigTime holds
	 * the market time in milliseconds.
	 */
	private Map<String, String> setSHL2ALLBondHeader(int dataLevel, Map<String, String> param) {
		LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
		m.put("market", "市场");
		m.put("mtype", "消息类型");
		m.put("seqNo", "消息号");
		m.put("Nowtime", "本机时间");
		m.put("dataLandingTime", "数据落地时间");
		m.put("DataTimeStamp", "行情时间（毫秒）");
		m.put("SecurityID", "证券代码");
		m.put("OrigTime", "市场时间（毫秒）");
		m.put("OrigDate", "市场时间");
		return m;
	}

	/**
	 * Past the shared leading columns, each ETF field's label is its own key.
	 */
	private Map<String, String> setETFMarket(int dataLevel2, Map<String, String> extendField) {
		LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
		m.put("market", "市场");
		m.put("mtype", "消息类型");
		m.put("seqNo", "消息序号");
		m.put("Nowtime", "本机时间");
		m.put("OrigTime", "数据落地时间");
		m.put("DataTimeStamp", "DataTimeStamp");
		m.put("SecurityID", "SecurityID");
		m.put("ETFBuyNumber", "ETFBuyNumber");
		m.put("ETFBuyAmount", "ETFBuyAmount");
		m.put("ETFBuyMoney", "ETFBuyMoney");
		m.put("ETFSellNumber", "ETFSellNumber");
		m.put("ETFSellAmount", "ETFSellAmount");
		m.put("ETFSellMoney", "ETFSellMoney");
		return m;
	}
}
