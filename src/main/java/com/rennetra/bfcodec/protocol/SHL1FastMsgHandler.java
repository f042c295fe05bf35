/*
 * Decodes FIX-wrapped FAST market-data packets into snapshot entities. handle checks the step
 * tag's category, unwraps the FIX message, decodes the FAST payload with a template-based decoder,
 * updates the shared statistics counters and passes the decoded groups to decodeFastMsgSH. There,
 * every group becomes a SnapShotEntity when the FIX message type is W; each snapshot is labelled
 * by market and given a header map, and the statistics object is appended last. The statistics
 * object and lastMsgSeq live across calls.
 */
package com.rennetra.bfcodec.protocol;

import com.rennetra.bfcodec.builder.BuildBrinaryBeanSH;
import com.rennetra.bfcodec.builder.IFormatData;
import com.rennetra.bfcodec.builder.SHL1FastFormatData;
import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.StatisticsEntity;
import com.rennetra.bfcodec.util.MarketDataUtils;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.openfast.GroupValue;

/**
 * shl1fast消息处理服务类
 *
 */
public class SHL1FastMsgHandler extends MsgHandler implements IMessageHandler{
	protected final int bufSize=1024*1024*1;
	
	private StepDecodeProtocol step=new StepDecodeProtocol();
	private FixDecodeProtocol fix=new FixDecodeProtocol();
	/**
	 * Created in init; handle skips decoding while it is null.
	 */
	private FastDecodeProtocol fastl1=null;
	
	private BuildBrinaryBeanSH  builderSH=new BuildBrinaryBeanSH();	
	
	private int lastMsgSeq=0;	
	/**
	 * Starts at 0 and becomes 8 in init when the first configured category is 17.
	 */
	private int market=0;	
	private int dataLevel=1;
	Map<String,String> header=null;
	private StatisticsEntity statis=new StatisticsEntity();
	private IFormatData fd=new SHL1FastFormatData();	
	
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
	 * 构造函数
	 * @param appconfig配置文件
	 */
	public SHL1FastMsgHandler(JSONObject appconfig){
		super.init(appconfig);	
		// Runs after the parent init, which this override depends on because it reads
		// config.getCategoryList().
		init(appconfig);
	}
	
	/**
	 * 初始化构造函数
	 * @param appconfig配置文件
	 */
	@Override
	public void init(JSONObject appConfig){
		// Builds a new FAST decoder from the named template file on each init call.
		fastl1=new FastDecodeProtocol("SSE_GP_MarketData_Templates.xml");
		// Only the first configured category decides the market: 17 gives market 8 with prefix
		// shph, anything else gives market 0 with prefix sh.
		if(config.getCategoryList().get(0).equals("17")){
			statis.setDataLevel(dataLevel);
			statis.setMarket(8);
			statis.setMarketPrefix("shph");
			market=8;
		}else{
			statis.setDataLevel(dataLevel);
			statis.setMarket(0);
			statis.setMarketPrefix("sh");
		}
	}
	
	/**
	 * 消息处理函数
	 * @param buffer Tcp通道收到的消息
	 * @param tag step协议解码的步骤tag
	 * @return 返回值消息值贝模型对象列表
	 */
	@Override
	public List<BaseSnapEntity> handle(ByteBuffer buffer,Map<Integer,String> tag){
		long nowMillis=System.currentTimeMillis();
		statis.isAnotherDay();
		List<BaseSnapEntity> bsnaps=null;		
		byte[] fixMsg96 = null;	
		// The step tag map must be non-null; its key 10142 selects the category.
		String category=tag.get(10142);
		if(category!=null&&config.getCategoryList().contains(category)){
			// When nothing is unwrapped, the statistics stay untouched and handle returns null.
			fixMsg96 = fix.decodeMessage(buffer);
			fixtag =fix.getTag();
			if(fastl1!=null&&fixMsg96!=null){
			List<GroupValue> fastmsgs = fastl1.decodeMessage(fixMsg96);				
			
			statis.setLastMsgLen(statis.getMsgLength());
			statis.setLastPackageLen(statis.getPackageLenth());
			// These counters add the raw buffer limit, not the length of the FAST payload.
			statis.setTotlaPackageLenth(statis.getTotlaPackageLenth()+buffer.limit());
			statis.setTotalMsgLength(statis.getTotalMsgLength()+buffer.limit());				
			statis.setPackageCounts(statis.getPackageCounts()+1);
			statis.setPackageLenth(buffer.limit());
			
			if(statis.getMsgCounts()>0)
			statis.setAvgMsgLen(statis.getTotalMsgLength()/statis.getMsgCounts());
			if(statis.getPackageCounts()>0)
			statis.setAvgPackageLen(statis.getTotlaPackageLenth()/statis.getPackageCounts());			
			if(nowMillis-statis.getLastMillis()>=1000*60){
				statis.setBandWidth((statis.getTotlaPackageLenth()-statis.getLastTotalPackageLen())*8*1000/(nowMillis-statis.getLastMillis()));
				statis.setLastMillis(nowMillis);
				statis.setLastTotalPackageLen(statis.getTotlaPackageLenth());
			}
			if(fastmsgs==null||fastmsgs.size()<1){
				System.out.println(111);
			}

				// Called even when the FAST decoder returns an empty list, which yields a list
				// holding only the statistics.
				bsnaps= decodeFastMsgSH(fastmsgs,tag,fixtag);
			}				
		}
		
		return bsnaps;
	}

	/**
	 * 消息混解码
	 * @param fastmsgs
	 * @param steptag
	 * @param shfixtag
	 * @return List<BaseSnapEntity>
	 */
	public List<BaseSnapEntity> decodeFastMsgSH(List<GroupValue> fastmsgs,Map<Integer,String> steptag,Map<Integer,String> shfixtag){
		List<BaseSnapEntity> snaps=new LinkedList<BaseSnapEntity>();
		SnapShotEntity snap = null;
		String msgType="";
		LinkedHashMap<Integer,String> fixtag=new LinkedHashMap<Integer,String>();
		if(fixtag!=null)
			fixtag.putAll(shfixtag);

		LinkedHashMap<Integer,String> tag=new LinkedHashMap<Integer,String>();
		if(steptag!=null)
			tag.putAll(steptag);
		
		for(int i=0;i<fastmsgs.size();i++){
			// The message type is read from the same tag for every group, so all groups of one
			// packet share one type.
			if(fixtag!=null)
				msgType=fixtag.get(35);
			else
				msgType=tag.get(35);
			
			// Tag 35 must be present, because a null type makes the string switch throw
			// NullPointerException.
			switch (msgType) {
			case "W":	
				snap=builderSH.buildFastM102MsgToSnapEntity(fastmsgs.get(i),fixtag,tag);
				
				// For category 17, the last price is taken from the close price.
				if(config.getCategoryList().get(0).equals("17")){
					snap.setMarket(8);
					snap.setMarketPrefix("shph");
					snap.setLastPx(snap.getClosePx());
				}else{
					snap.setMarket(0);
					snap.setMarketPrefix("sh");
				}
				snap.setDataLevel(dataLevel);
				snap.setNowTime(this.normaldf.format(new Date()));
				snap.setCategory(config.getCategoryList().get(0));
				// Set from FIX tag 34 here, then replaced below by step tag 10072 once the
				// snapshot is kept.
				snap.setSeqNo(fixtag.get(34));
				snap.setSnapType(0);
				// Rewrites the origin time from the yyyyMMdd-HH:mm:ss pattern to yyyy-MM-dd
				// HH:mm:ss.
				snap.setOrigTime(MarketDataUtils.getFormatedDate2(snap.getOrigTime(),"yyyyMMdd-HH:mm:ss","yyyy-MM-dd HH:mm:ss"));		
				snap.setScale(3);
				snap.setFormatData(fd);
				snap.setFixtag(fixtag);
				if(tag!=null&&config.isShowTagCol())
					snap.setTag(tag);
				Map<String,String> m=setSHL1Header(dataLevel,snap.getExtendFieldStr());
				snap.setHeader(m);	
				break;
			default:
				break;
			}
			// Kept snapshots add to the message count that the average message length divides by.
			if(snap!=null&&snap.getSecurityID()!=null){
				snap.setSeqNo(tag.get(10072));
				snaps.add(snap);
				statis.setMsgCounts(statis.getMsgCounts()+1);
			}
			
			// Tracks the last FIX sequence from tag 34; parseInt throws NumberFormatException on a
			// non-numeric value.
			if(fixtag.get(34)!=null)
				lastMsgSeq=Integer.parseInt(fixtag.get(34));
		}
		// The same statistics object is appended once, after the messages, also to an empty list.
		snaps.add(statis);	
		
		return snaps;
	}

	/**
	 * Ordered column-to-label map for W snapshots. It is empty when MDStreamID is absent;
	 * otherwise it holds the same labels for every stream.
	 */
	private Map<String,String> setSHL1Header(int dataLevel,Map<String,String> param){
		   	
		   	Map<String,String> m=new LinkedHashMap<String,String>();	
			
			if(param!=null&&param.get("MDStreamID")!=null){
				String MDStreamID=param.get("MDStreamID");
				m.put("market", "市场");
				m.put("mtype","消息类型");
				m.put("SeqNo", "消息号");
				m.put("Nowtime", "本机时间");
				m.put("OrigTime", "数据落地时间");
				m.put("SecurityID", "证券代码");
				m.put("Symbol", "产品简称");
				m.put("SecurityType", "证券类型");
				m.put("TradSesMode", "交易盘交易模式");
				m.put("TradingSessionID", "全市场行情状态");
				m.put("ApplID", "应用模块ID");
				m.put("MDUpdateType", "行情类型");
				m.put("TradeDate", "交易日期");
				m.put("LastUpdateTime", "最新更新时间");
				m.put("MDCount", "行情产品数量");
				m.put("MDStreamID", "行情类别");
				m.put("LastPx", "成交价");
				m.put("PreClosePx", "昨收盘价");
				m.put("NumTrades", "成交笔数");
				m.put("TotalVolumeTrade", "成交总量");
				m.put("TotalValueTrade", "成交总额");
				m.put("PrevSetPx", "昨结算价");
				m.put("TotalLongPosition", "未平仓合约数量");
				m.put("price3", "指数价格");
				m.put("time3", "指数时间");
				m.put("OpenPx", "今开盘价");
				m.put("ClosePx", "今收盘价");
				m.put("HighPx", "当日最高成交价");
				m.put("LowPx", "当日最低成交价");
				
				// Entries go in pairs in insertion order, buyMDEntryPx1 then buyMDEntrySize1 up to
				// level 5, and the sell loop below repeats this.
				for(int i=0;i<5;i++){
					m.put("buyMDEntryPx"+(i+1), "买"+(i+1)+"价格");
					m.put("buyMDEntrySize"+(i+1), "买"+(i+1)+"申买量");					
				}
				for(int i=0;i<5;i++){
					m.put("sellMDEntryPx"+(i+1), "卖"+(i+1)+"价格");
					m.put("sellMDEntrySize"+(i+1), "卖"+(i+1)+"申卖量");
				}
				
				m.put("dealPrice2", "成交价");
				m.put("dealSize2", "成交量");
				m.put("dealTime2", "成交时间");
				m.put("dynPricex", "动态参考价格");
				m.put("dynSizex", "动态参考价量");
				m.put("dynTimex", "动态参考时间");	
				m.put("v", "IOPV");
				m.put("w", "NAV");
				m.put("TradingPhaseCode", "TradingPhaseCode");				
			}			
			
			return m;
		}	
		
}
