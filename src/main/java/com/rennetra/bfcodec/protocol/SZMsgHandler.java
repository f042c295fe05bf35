/*
 * Splits each incoming packet into framed binary messages, decodes every frame by message type
 * into snapshot or tick entities, and keeps running traffic statistics. handle copies the buffer
 * into an array for decodeRealMsg, which first calls getMsgs to cut frames and update the shared
 * StatisticsEntity, then dispatches on the type read by BuildBrinaryBeanSZ. Each kept entity is
 * stamped with market 1, prefix "sz", the data level, the local time, the formatter, the first
 * configured category and a column header map built once in the constructor. The same statistics
 * object ends every returned list and accumulates across calls.
 */
package com.rennetra.bfcodec.protocol;

import com.rennetra.bfcodec.builder.BuildBrinaryBeanSZ;
import com.rennetra.bfcodec.builder.IFormatData;
import com.rennetra.bfcodec.builder.SZFormatData;
import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.SnapTickEntity;
import com.rennetra.bfcodec.entity.StatisticsEntity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SZMsgHandler extends MsgHandler implements IMessageHandler {
	protected final int bufSize = 1024*1024;

	/**
	 * Reused for every packet; it starts at bufSize bytes, is replaced by a larger one when a
	 * packet exceeds its capacity, and never shrinks.
	 */
	private ByteBuffer bb = ByteBuffer.allocate(bufSize);
	private BuildBrinaryBeanSZ builderSZ = new BuildBrinaryBeanSZ();

	/**
	 * Stamped on every entity and returned by getMarket; nothing here reassigns it.
	 */
	private int market = 1;
	/**
	 * Also picks the "snap010_" header for snapshots and is compared with tag 10142 to skip
	 * packets.
	 */
	private int dataLevel = 0; //0: level1, 1: 类别25, 2: 类别5
	/**
	 * Filled once in the constructor; entities receive references to these same map instances, not
	 * copies.
	 */
	private Map<String, Map<String, String>> header = new LinkedHashMap<String, Map<String, String>>();
	/**
	 * One object for the handler's lifetime; getMsgs mutates it on every packet and decodeRealMsg
	 * appends it to each result.
	 */
	private StatisticsEntity statis = new StatisticsEntity();
	private IFormatData fd = new SZFormatData();

	/**
	 * The array is sized by b.limit(), so b must be at position 0; otherwise get throws
	 * BufferUnderflowException. It returns null when decodeRealMsg skips the packet because of tag
	 * 10142.
	 */
	@Override
	public List<BaseSnapEntity> handle(ByteBuffer b, Map<Integer, String> tag) {
		List<BaseSnapEntity> bsnaps = null;
		byte[] msg96 = new byte[b.limit()];

		b.get(msg96);
		statis.isAnotherDay();
		bsnaps = decodeRealMsg(msg96, tag);
		
		return bsnaps;
	}
	
	/**
	 * The if/else below prefers "25", but getDataLevel then runs and overwrites dataLevel, so with
	 * both "25" and "5" configured the final level is 2.
	 */
	public SZMsgHandler(JSONObject allconfig) {
		super.init(allconfig);

		// All three level variants are built because the lookup key is chosen at decode time from
		// dataLevel; only level 2 adds order detail and depth 6 to 10.
		this.header.put("snap010_0", setSnapHeader(0,""));
		this.header.put("snap010_1", setSnapHeader(1,""));
		this.header.put("snap010_2", setSnapHeader(2,""));
		this.header.put("MarketRealTimeStatus", setMarketRealTimeStatus(2,null));
		this.header.put("RealTimeStatus", setRealTimeStatus(2,null));
		this.header.put("tick",setTickHeader(2,null));
		this.header.put("tickexe",setTickExeHeader(2,null));

		if(config.getCategoryList().contains("25")){
			this.dataLevel = 1;
		}else if(config.getCategoryList().contains("5")){
			this.dataLevel = 2;
		}
		// The statistics take the level the parser is registered under (getDataLevel).
		statis.setDataLevel(getDataLevel());
		statis.setMarket(1);
		statis.setMarketPrefix("sz");
	}

	/**
	 * Returns the complete frames in packet order. Trailing bytes that do not form a whole frame
	 * are dropped, not carried over to the next packet.
	 */
	protected List<byte[]> getMsgs(final byte[] msg96){
		long nowMillis = System.currentTimeMillis();
		List<byte[]> retMsgs = new ArrayList<byte[]>();
		if(bb.capacity() < msg96.length)					//buffer大小不够。
			bb = ByteBuffer.allocate(msg96.length);
		
		//保存上一次的消息长度，用于统计
		statis.setLastMsgLen(statis.getMsgLength());		
		// The message total grows by the whole packet length, not by the sum of frame lengths, so
		// the message average divides packet bytes by frame count.
		statis.setLastPackageLen(statis.getPackageLenth());		
		statis.setTotlaPackageLenth(statis.getTotlaPackageLenth() + msg96.length);
		statis.setTotalMsgLength(statis.getTotalMsgLength() + msg96.length);
		statis.setPackageCounts(statis.getPackageCounts() + 1);
		statis.setPackageLenth(msg96.length);
		// Both averages are guarded against a zero count. The message average is taken after the
		// split below, once the message count includes this packet.
		if(statis.getPackageCounts() > 0)
			statis.setAvgPackageLen(statis.getTotlaPackageLenth() / statis.getPackageCounts());
		// Bandwidth is in bits per second and is refreshed at most once a minute. Example: 750000
		// new bytes over 60000 ms gives 750000*8*1000/60000 = 100000.
		if((nowMillis - statis.getLastMillis()) >= 60*1000){
			statis.setBandWidth((statis.getTotlaPackageLenth() - statis.getLastTotalPackageLen())*8*1000 / (nowMillis - statis.getLastMillis()));				//统计带宽
			statis.setLastMillis(nowMillis);
			statis.setLastTotalPackageLen(statis.getTotlaPackageLenth());
		}
		
		bb.clear();															//为填充数据做准备
		bb.put(msg96);
		bb.flip();
		final int msgHeaderLen = 8;
		final int bodyLen = 4;
		final int tailLen = 4;
		//按 消息头(8字节，其中后4字节为消息体长度) + 消息体 + 校验尾(4字节) 拆分
		while(bb.remaining() >= msgHeaderLen){
			final int aMsgStartPos = bb.position();
			// The first header int is read and discarded; only the big-endian length at offset 4
			// is used for framing.
			bb.getInt();
			bb.position(aMsgStartPos + bodyLen);
			final int bodyLength = bb.getInt();
			// The bound keeps header, body and tail inside the packet. Example: a 40-byte packet
			// with bodyLength 28 gives 40-0-8-4 = 28, which passes, and msgLen = 40.
			if(bodyLength < 0 || bodyLength > bb.limit() - aMsgStartPos - msgHeaderLen - tailLen)
				break;
			final int msgLen = msgHeaderLen + bodyLength + tailLen;

			bb.position(aMsgStartPos);
			byte[] amsg = new byte[msgLen];
			bb.get(amsg);

			retMsgs.add(amsg);
			// Moves to the next frame start regardless of where the copy left the position.
			bb.position(aMsgStartPos + msgLen);
			// Holds only the last frame's length; the next call saves it as lastMsgLen.
			statis.setMsgLength(msgLen);
		}
		statis.setMsgCounts(statis.getMsgCounts() + retMsgs.size());
		if(statis.getMsgCounts() > 0)
			statis.setAvgMsgLen(statis.getTotalMsgLength() / statis.getMsgCounts());
		return retMsgs;
	}
	
	/**
	 * Builds entities from all frames and always ends the list with the statistics object, even
	 * when no frame decoded. Entities lacking a SecurityID are left out.
	 */
	public List<BaseSnapEntity> decodeRealMsg(byte[] msgs, Map<Integer, String> steptag) {
		Map<String, String> m = null;
		List<BaseSnapEntity> snaps = new LinkedList<BaseSnapEntity>();
		SnapShotEntity snap = null;
		SnapTickEntity tick = null;
		String headerKey = "";
		String MDStreamID = "";
		Map<Integer, String> tag = null;
		
		// Tag handling applies only when tag columns are enabled. A 10142 value equal to the
		// current level as a string, for example "2" at level 2, discards the whole packet.
		if(config.isShowTagCol() && steptag != null){
			//标签10142与当前数据级别相同时不处理
			if(steptag.get(10142) != null && steptag.get(10142).equals(dataLevel+"")){
				return null;
			}
			// A copy made once per call, so all entities from this packet share the same tag map.
			tag = new LinkedHashMap<Integer, String>();
			tag.putAll(steptag);
		}
		
		List<byte[]> oneMsgs = new ArrayList<byte[]>();
		oneMsgs = getMsgs(msgs);
		for(int j = 0; j < oneMsgs.size(); j++){
			byte[] oneMessage = oneMsgs.get(j);

			int msgType = builderSZ.getMessageType(oneMessage);
			switch (msgType) {
				case 300111:
				case 300211:
				case 300611:
				case 306311:
				case 309011:
				case 309111:
					// Snapshot types become snapType 0 and use the level-specific header.
					snap = builderSZ.buildBinary3XXX11MsgToSnapEntity(oneMessage);
					snap.setSnapType(0);
					if(snap.getExtendFieldStr() != null && snap.getExtendFieldStr().get("MDStreamID") != null){
						MDStreamID = snap.getExtendFieldStr().get("MDStreamID");
					}
					snap.setDataLevel(dataLevel);
					if(tag != null) snap.setTag(tag);
					m = header.get("snap010_"+dataLevel);
					snap.setMarket(market);
					snap.setMarketPrefix("sz");
					headerKey = snap.getMarketPrefix()+"_"+snap.getDataLevel()+"_"+snap.getMtype();
					snap.setNowTime(normaldf.format(new Date()));
					snap.setFormatData(fd);
					// get(0) throws IndexOutOfBoundsException if no category is configured.
					snap.setCategory(config.getCategoryList().get(0));
					snap.setHeader(m);
					break;
				case 300191:			
				case 300291:
				case 300391:				
				case 300491:
				case 300591:
				case 300791:
					// Types ending in 91 become snapType 3 with the "tickexe" header.
					tick = builderSZ.buildBinary30XX91MsgToSnapEntity(oneMessage);
					tick.setSnapType(3);
					if(tick.getExtendField() != null && tick.getExtendField().get("MDStreamID") != null){
						MDStreamID = tick.getExtendField().get("MDStreamID");
					}
					tick.setDataLevel(dataLevel);
					if(tag != null) tick.setTag(tag);
					m = header.get("tickexe");
					tick.setMarket(market);
					tick.setMarketPrefix("sz");
					headerKey = tick.getMarketPrefix()+"_"+tick.getDataLevel()+"_"+tick.getMtype();
					tick.setNowTime(normaldf.format(new Date()));
					tick.setFormatData(fd);
					tick.setCategory(config.getCategoryList().get(0));
					tick.setHeader(m);
					break;
				case 300192:
				case 300292:
				case 300392:
				case 300492:
				case 300592:
				case 300792:
					// Types ending in 92 become snapType 1 with the "tick" header; MDStreamID is
					// not read for these.
					tick = builderSZ.buildBinary30XX92MsgToSnapEntity(oneMessage);
					tick.setSnapType(1);
					tick.setDataLevel(dataLevel);
					if(tag != null) tick.setTag(tag);
					m = header.get("tick");
					tick.setMarket(market);
					tick.setMarketPrefix("sz");
					headerKey = tick.getMarketPrefix()+"_"+tick.getDataLevel()+"_"+tick.getMtype();
					tick.setNowTime(normaldf.format(new Date()));
					tick.setFormatData(fd);
					tick.setCategory(config.getCategoryList().get(0));
					tick.setHeader(m);
					break;			
				case 390013:
					tick = builderSZ.buildBinary390013MsgToSnapEntity(oneMessage);
					tick.setSnapType(0);
					tick.setDataLevel(dataLevel);
					if(tag != null) tick.setTag(tag);
					m = header.get("RealTimeStatus");
					tick.setMarket(market);
					tick.setMarketPrefix("sz");
					tick.setNowTime(normaldf.format(new Date()));
					tick.setFormatData(fd);
					tick.setCategory(config.getCategoryList().get(0));
					tick.setHeader(m);
					break;
				case 390019:
					tick = builderSZ.buildBinary390019MsgToSnapEntity(oneMessage);
					tick.setSnapType(0);
					tick.setDataLevel(dataLevel);
					if(tag != null) tick.setTag(tag);
					m = header.get("MarketRealTimeStatus");
					tick.setMarket(market);
					tick.setMarketPrefix("sz");
					tick.setNowTime(normaldf.format(new Date()));
					tick.setFormatData(fd);
					tick.setCategory(config.getCategoryList().get(0));
					// The fixed code lets this status message pass the SecurityID filter below.
					tick.setSecurityID("00000");
					tick.setHeader(m);
					break;
				// Unrecognised types add nothing to the result.
				default:
					break;
			}
			// Snapshots get scale 6 and ticks scale 4. Each variable is nulled after adding, so an
			// entity is never added twice.
			if (snap != null && snap.getSecurityID() != null) {
				snap.setScale(6);
				snaps.add(snap);
				snap = null;
			}
			if (tick != null && tick.getSecurityID() != null) {
				tick.setScale(4);
				snaps.add(tick);
				tick = null;
			}			
		}
		// Added by reference, so callers see later updates to the same object.
		snaps.add(statis);
		return snaps;
	}
	
	public int getMarket() {
		return market;
	}
	
	/**
	 * This recomputes and stores the level on every call. With both "25" and "5" present it
	 * returns 2.
	 */
	public int getDataLevel() {
		if(config.getCategoryList().contains("25")){
			this.dataLevel = 1;
		}
		if(config.getCategoryList().contains("5")){
			this.dataLevel = 2;
		}
		return this.dataLevel;
	}
	
	/**
	 * LinkedHashMap keeps insertion order, which sets the column order; levels 0 and 1 produce
	 * identical maps, and level 2 inserts order-detail keys after buy1 and sell1.
	 */
	private Map<String, String> setSnapHeader(int dataLevel, String MDStreamID) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("market", "市场");
		m.put("mtype", "消息类型");
		m.put("Nowtime", "本机时间");
		m.put("OrigTime", "数据生成时间");
		m.put("ChannelNo", "频道代码");
		m.put("SecurityID", "证券代码");
		m.put("PreClosePx", "昨收价");
		m.put("NumTrades", "成交笔数");
		m.put("TotalVolumeTrade", "成交总量");
		m.put("TotalValueTrade", "成交总金额");
		m.put("MDStreamID", "行情类别");
		m.put("SecurityIDSource", "证券代码源");
		m.put("TradingPhaseCode", "交易代码"); 
		m.put("NoMDEntries", "行情条目数");
		m.put("LastPx", "最近价");
		m.put("OpenPx", "开盘价");
		m.put("HighPx", "最高价");
		m.put("LowPx", "最低价");
		m.put("9", "加权平均价");
		m.put("x1", "升跌一");
		m.put("x2", "升跌二");
		m.put("buypricex3", "买入委托数量加权平均价");
		m.put("sellpricex3", "卖出委托数量加权平均价");
		m.put("buyx4", "买入委托总数");
		m.put("sellx4", "卖出委托总数");
		m.put("x5", "市盈率一");
		m.put("x7", "基金T-1日净值");
		m.put("x8", "基金实时参考净值");
		m.put("x9", "权证溢价率");
		m.put("xe", "涨停价");
		m.put("xf", "跌停价");
		m.put("xj", "加权平均价涨跌BP");
		m.put("xk", "昨收盘加权平均价");
		m.put("xg", "合约持仓量");
		m.put("StockNum", "统计量指标样本个数");
		m.put("xh", "按盘价");
		m.put("xi", "参考价");
		m.put("buy1", "买1");
		if(dataLevel == 2){
			m.put("buyNoOrders", "买盘委托明细笔数");
			m.put("buyOrderQty", "买盘委托明细");
		}
		m.put("buy2", "买2");
		m.put("buy3", "买3");
		m.put("buy4", "买4");
		m.put("buy5", "买5");
		if(dataLevel == 2){
			m.put("buy6", "买6");
			m.put("buy7", "买7");
			m.put("buy8", "买8");
			m.put("buy9", "买9");
			m.put("buy10", "买10");
		}
		m.put("sell1", "卖1");
		if(dataLevel == 2){
			m.put("sellNoOrders", "卖盘委托明细笔数");
			m.put("sellOrderQty", "卖盘委托明细");
		}
		m.put("sell2", "卖2");
		m.put("sell3", "卖3");
		m.put("sell4", "卖4");
		m.put("sell5", "卖5");
		if(dataLevel == 2){
			m.put("sell6", "卖6");
			m.put("sell7", "卖7");
			m.put("sell8", "卖8");
			m.put("sell9", "卖9");
			m.put("sell10", "卖10");
		}
		return m;
	}
	
	/**
	 * Header for the 92-type messages.
	 */
	private Map<String, String> setTickHeader(int dataLevel, String MDStreamID) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("market", "市场");
		m.put("mtype", "消息类型");
		m.put("Nowtime", "本机时间");
		m.put("ChannelNo", "频道代码");
		m.put("ApplSeqNum", "消息记录号");
		m.put("MDStreamID", "行情类别");
		m.put("SecurityID", "证券代码");
		m.put("SecurityIDSource", "证券代码源");
		m.put("Price", "委托价格");
		m.put("OrderQty", "委托数量");
		m.put("Side", "买卖方向");
		m.put("TransactTime", "委托时间");
		m.put("OrdType", "订单类别");
		m.put("ConfirmID", "定价行情约定号");
		m.put("Contactor", "联系人");
		m.put("ContactInfo", "联系方式");
		m.put("ExpirationDays", "期限(天)");
		m.put("ExpirationType", "期限类型");
		return m;
		}
	
	/**
	 * Header for the 91-type messages.
	 */
	private Map<String, String> setTickExeHeader(int dataLevel, String MDStreamID) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("market", "市场");
		m.put("mtype", "消息类型");
		m.put("Nowtime", "本机时间");
		m.put("ChannelNo", "频道代码");
		m.put("ApplSeqNum", "消息记录号");
		m.put("MDStreamID", "行情类别");
		m.put("BidApplSeqNum", "买方委托索引");
		m.put("OfferApplSeqNum", "卖方委托索引");
		m.put("SecurityID", "证券代码");
		m.put("SecurityIDSource", "证券代码源");
		m.put("LastPx", "委托价格");
		m.put("LastQty", "委托数量");
		m.put("ExecType", "成交类别");
		m.put("TransactTime", "委托时间");
		return m;
		}
	
	/**
	 * Header for 390019 messages.
	 */
	private Map<String, String> setMarketRealTimeStatus(int dataLevel, String MDStreamID) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("market", "市场");
		m.put("mtype", "消息类型");
		m.put("Nowtime", "本机时间");
		m.put("OrigTime", "数据生成时间");
		m.put("ChannelNo", "频道代码");
		m.put("MarketID", "市场代码");
		m.put("MarketSegmentID", "市场板块代码");
		m.put("TradingSessionID", "交易会话ID");
		m.put("TradingSessionSubID", "交易会话子ID");
		m.put("TradSesStatus", "交易会话状态");
		m.put("TradSesStartTime", "交易会话起始时间");
		m.put("TradSesEndTime", "交易会话结束时间");
		m.put("ThresholdAmount", "每日初始额度");
		m.put("PosAmt", "日中剩余额度");
		m.put("AmountStatus", "额度状态");
		return m;
		}
	
	/**
	 * Header for 390013 messages.
	 */
	private Map<String, String> setRealTimeStatus(int dataLevel, String MDStreamID) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("market", "市场");
		m.put("mtype", "消息类型");
		m.put("Nowtime", "本机时间");
		m.put("OrigTime", "数据生成时间");
		m.put("ChannelNo", "频道代码");
		m.put("SecurityID", "证券代码");
		m.put("SecurityIDSource", "证券代码源");
		m.put("FinancialStatus", "证券状态");
		m.put("NoSwitch", "开关个数");
		m.put("SecuritySwitchType", "开关类别");
		m.put("SecuritySwitchStatus", "开关状态");
		return m;
		}

	public StatisticsEntity getStatis() {
		return statis;
	}
	/**
	 * The replacement receives all later getMsgs updates and is the one appended to results.
	 */
	public void setStatis(StatisticsEntity statis) {
		this.statis = statis;
	}
}
