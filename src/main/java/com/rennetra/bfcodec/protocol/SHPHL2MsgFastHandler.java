/*
 * Decodes Shanghai level-2 packets into snapshot and trade entities. handle filters each packet by
 * the category in tag 10142 and FAST-decodes it. For categories 56 and 57 it updates the shared
 * traffic statistics, then passes the decoded messages to decodeFastMsgSH, which builds one entity
 * per message. The single StatisticsEntity lives as long as the handler, keeps counting across
 * calls, and is appended to the end of every list that decodeFastMsgSH returns.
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
 * 上证普通L2
 * 上证业务协议处理器 
 *
 */
public class SHPHL2MsgFastHandler extends MsgHandler implements IMessageHandler {
	//缓冲区大小
	protected final int bufSize=1024*1024;
	private ByteBuffer bb=ByteBuffer.allocate(bufSize);
	private StepDecodeProtocol step=new StepDecodeProtocol();
	private FastDecodeProtocol fastl2=null;
	private BuildBrinaryBeanSH builderSH=new BuildBrinaryBeanSH();
	private int lastMsgSeq=0;
	private int market=8;
	private int dataLevel=2;
	private StatisticsEntity statis=new StatisticsEntity();
	private IFormatData fd = new SHL2FormatData();
	public int getMarket() {
		return market;
	}

	/**
	 * Market and data level are copied into the statistics only once, in Init during construction,
	 * and the built entities set 8 and 2 themselves, so these setters do not change either.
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

	public SHPHL2MsgFastHandler(JSONObject appconfig) {
		super.init(appconfig);
		Init();
	}
	private void Init()
	{
		fastl2=new FastDecodeProtocol("template");
		//统计
		statis.setDataLevel(dataLevel);
		statis.setMarket(market);
		statis.setMarketPrefix("shph");
	}
	//处理上证L2
	@Override
	public List<BaseSnapEntity> handle(ByteBuffer b, Map<Integer, String> tag) {
		long nowMillis=System.currentTimeMillis();
		statis.isAnotherDay();
		List<BaseSnapEntity> bsnaps=null;
		// Reads b.limit() bytes from the buffer's current position, so the buffer is expected to
		// be positioned at zero.
		byte[] msg96 = new byte[b.limit()];
		b.get(msg96);
		String category=tag.get(10142);
		// A missing category, or one not in the configured list, gives null without decoding.
		if (category != null && config.getCategoryList().contains(category))
		{
			if (fastl2 != null && msg96 != null)
			{
				// Any configured category is decoded, but only 56 and 57 go on to produce
				// entities; for other categories bsnaps stays null and null is returned.
				List<GroupValue> fastmsgs = fastl2.decodeMessage(msg96);
				// 只统计并解码类别 56、57 的消息
				if (category.equals("56") || category.equals("57")) {

					//在解析之前记录上一次包信息
					statis.setLastMsgLen(statis.getMsgLength());
					statis.setLastPackageLen(statis.getPackageLenth());
					statis.setTotlaPackageLenth(statis.getTotlaPackageLenth() + msg96.length);
					statis.setTotalMsgLength(statis.getTotalMsgLength() + msg96.length);
					statis.setPackageCounts(statis.getPackageCounts() + 1);
					statis.setPackageLenth(msg96.length);
					if (statis.getMsgCounts() > 0) {
						// msgCounts is only increased later in decodeFastMsgSH, so this average
						// covers earlier packets only; it uses integer division, for example 3000
						// bytes over 7 messages gives 428.
						statis.setAvgMsgLen(statis.getTotalMsgLength() / statis.getMsgCounts());
					}
					if (statis.getPackageCounts() > 0) {
						statis.setAvgPackageLen(statis.getTotlaPackageLenth() / statis.getPackageCounts());
					}
					if (nowMillis - statis.getLastMillis() >= 60000) {
						// Bits per second since the last sample: bytes added times 8, times 1000,
						// over elapsed milliseconds; 750000 bytes over 60000 ms gives 100000.
						statis.setBandWidth(((statis.getTotlaPackageLenth() - statis.getLastTotalPackageLen()) * 8) * 1000 / (nowMillis - statis.getLastMillis()));
						statis.setLastMillis(nowMillis);
						statis.setLastTotalPackageLen(statis.getTotlaPackageLenth());
					}
					// Passing null as shfixtag makes the message type come from tag 35 of the step
					// tags.
					bsnaps = decodeFastMsgSH(fastmsgs, tag, null);
				}
			}
			return bsnaps;
		}
		else
		{
			return null;
		}
	}
	/**
	 * 处理上证L2
	 * @param fastmsgs fast解出来的fast消息
	 * @param steptag fast解码生成的标签
	 * @param shfixtag 数据源原始标签(fast解码没生成)
	 * @return 返回解码成的一系列对象
	 */
	public List<BaseSnapEntity> decodeFastMsgSH(List<GroupValue> fastmsgs,Map<Integer,String> steptag,Map<Integer,String> shfixtag)
	{

		List<BaseSnapEntity> snaps=new LinkedList<BaseSnapEntity>();
		SnapShotEntity snap=null;
		SnapTickEntity tick=null;
		String msgType = "";
		int dataType=0;
		// Copies the tags into new maps, so entities given a tag map get this copy; all entities
		// from one call share it.
		LinkedHashMap<Integer,String> fixtag=new LinkedHashMap<Integer,String>();
		if(shfixtag!=null)fixtag.putAll(shfixtag);
		LinkedHashMap<Integer,String> tag=new LinkedHashMap<Integer,String>();
		if(steptag!=null)tag.putAll(steptag);
		dataType=getDataType(tag);
 		log.debug(tag.toString());
		if(shfixtag!=null)log.debug(fixtag.toString());
		// The tags do not change inside the loop, so every decoded message in one call is handled
		// as the same type from tag 35.
		for(int i=0;i<fastmsgs.size();i++)
		{
			if(shfixtag!=null)
			{
				msgType = fixtag.get(35);
			}else
			{
				msgType = tag.get(35);
			}
			switch (msgType) {
				case "UA3108":
					//上交所股票业务快照
					snap = builderSH.build3108MsgToSnapEntity(fastmsgs.get(i),tag);
					//3108快照没有昨收
					snap.setLastPx(snap.getClosePx());
					snap.setSnapType(0);
					if(tag!=null&&config.isShowTagCol()){
						snap.setTag(tag);
					}
					snap.setMarket(8);
					snap.setMarketPrefix("shph");
					snap.setDataLevel(2);
					if(tag.get(34)!=null)
					{
						// Integer.valueOf throws NumberFormatException if tag 34 is not numeric;
						// the sequence number set here is replaced by tag 10072 when the entity is
						// kept below.
						snap.setSeqNo(tag.get(34));
						lastMsgSeq=Integer.valueOf(tag.get(34));
					}
					snap.setNowTime(normaldf.format(new Date()));
					snap.setScale(3);
					snap.setFormatData(fd);
					snap.setCategory(tag.get(10142));

					// The header's field names key their display labels, and the column order is
					// kept.
					Map<String,String> m=setSHL2Header(snap.getDataLevel(),null);
					snap.setHeader(m);
					break;
				case "UA3209":
					//3209成交记录
					tick = builderSH.build3209MsgSnapEntity(fastmsgs.get(i),tag);
					tick.setSnapType(3);
					if(tag!=null&&config.isShowTagCol()){
						tick.setTag(tag);
					}
					tick.setMarket(8);
					tick.setMarketPrefix("shph");
					tick.setDataLevel(2);
					if(tag.get(34)!=null)
					{
						tick.setSeqNo(tag.get(34));
						lastMsgSeq=Integer.valueOf(tag.get(34));
					}
					tick.setNowTime(normaldf.format(new Date()));
					tick.setFormatData(fd);
					tick.setCategory(tag.get(10142));
					// Only the data level and the extend field are passed, and setSHL2TickHeader
					// builds its fixed map without using either.
					tick.setHeader(setSHL2TickHeader(tick.getDataLevel(),tick.getExtendField()));
					break;
			}
			// snap and tick keep their last value across iterations; an entity without a
			// SecurityID is neither returned nor counted.
			if (snap != null) {
				if (snap.getSecurityID() != null)
				{
					snaps.add(snap);
					snap.setSeqNo(tag.get(10072));
					statis.setMsgCounts(statis.getMsgCounts() + 1);
				}
			}
			if (tick != null) {
				if (tick.getSecurityID() != null) {
					tick.setScale(3);
					tick.setSeqNo(tag.get(10072));
					snaps.add(tick);
					statis.setMsgCounts(statis.getMsgCounts() + 1);
				}
			}
		}
		// The statistics entity is always the last element, even when no message produced an
		// entity.
		snaps.add(statis);
		return snaps;
	}

	/**
	 * Both parameters go unused; the same fixed field-to-label map is built on each call.
	 */
	private Map<String,String> setSHL2Header(int dataLevel2, Map<String,String> param) {
		Map<String,String> m=new LinkedHashMap<String,String>();
		m.put("market","市场");
		m.put("mtype","消息类型");
		m.put("seqNo","消息号");
		m.put("OrigTime","数据落地时间");
		m.put("DataTimeStamp","行情时间");
		m.put("SecurityID","证券代码");
		m.put("ImageStatus","快照类型(1：全，2：增)");
		m.put("ClosePx","今日收盘价格");
		//行情状态类型
		m.put("InstrumentStatus","当前品种交易状态");
		m.put("NumTrades","成交笔数");
		m.put("TotalVolumeTrade","成交总量");
		m.put("TotalValueTrade","成交总金额（元）");
		m.put("TotalBidQty","委托买入总量");
		m.put("TotalOfferQty","委托卖出总量");
		m.put("WithdrawBuyNumber","买入撤单笔数");
		m.put("WithdrawBuyAmount","买入撤单数量");
		m.put("WithdrawSellNumber","卖出撤单笔数");
		m.put("WithdrawSellAmount","卖出撤单数量");
		m.put("NoBidLevel","买盘价位数量");
		m.put("buy1","买1");
		m.put("buyOrderQty","买盘委托明细");
		m.put("buy2","买2");
		m.put("buy3","买3");
		m.put("buy4","买4");
		m.put("buy5","买5");
		m.put("buy6","买6");
		m.put("buy7","买7");
		m.put("buy8","买8");
		m.put("buy9","买9");
		m.put("buy10","买10");
		m.put("NoOfferLevel","卖盘价位数量");
		m.put("sell1","卖1");
		m.put("sellOrderQty","卖盘委托明细");
		m.put("sell2","卖2");
		m.put("sell3","卖3");
		m.put("sell4","卖4");
		m.put("sell5","卖5");
		m.put("sell6","卖6");
		m.put("sell7","卖7");
		m.put("sell8","卖8");
		m.put("sell9","卖9");
		m.put("sell10","卖10");
		return m;
	}
	/**
	 * Gives trade-record columns in display order, mapping each field name to its label.
	 */
	private Map<String,String> setSHL2TickHeader(int dataLevel2, Map<String,String> extendField) {
		Map<String,String> m=new LinkedHashMap<String,String>();
		m.put("market","市场");
		m.put("mtype","消息类型");
		m.put("seqNo","消息号");
		m.put("Nowtime","本机时间");
		m.put("SecurityID","证券代码");
		//数据类型 (1：重复，2：未授权)
		m.put("DataStatus","数据类型(1：重复，2：未授权)");
		m.put("TradeIndex","成交序号");
		m.put("ChannelNo","成交通道");
		m.put("TradeTime","成交时间");
		m.put("TradePrice","成交价格(元)");
		m.put("TradeQty","成交数量");
		m.put("TradeMoney","成交金额(元)");
		m.put("TradeBuyNo","买方订单号");
		m.put("TradeSellNo","卖方订单号");
		m.put("TradeBSFlag","内外盘标志：");
		return m;
	}

}
