/*
 * Turns one raw exchange packet into snapshot entities: the packet is split by the FIX/STEP
 * decoder, its body is FAST-decoded with the newest market-data templates, and each UA5102 message
 * becomes a SnapShotEntity tagged with market, sequence number, time and archive header labels. A
 * single StatisticsEntity, kept across calls, gathers package counts, lengths, averages and
 * bandwidth and is appended to every result list. The first configured category decides the
 * market: "51" gives market 8 with prefix "shph", anything else gives market 0 with prefix "sh".
 */
package com.rennetra.bfcodec.protocol;

import com.rennetra.bfcodec.builder.BJFastFormatData;
import com.rennetra.bfcodec.builder.BuildBrinaryBeanBJ;
import com.rennetra.bfcodec.builder.IFormatData;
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
 * 北交所Mkddata报消息解析器
 */
public class BJMsgHandler extends MsgHandler implements IMessageHandler {
	
	/**
	 * 1024 * 1024 = 1,048,576 bytes.
	 */
	protected final int bufSize = 1024 * 1024;

	// 拆包器，用于拆分SH的MessageData报
	private StepDecodeProtocol step = new StepDecodeProtocol();
	// 拆包器，用于FIX报
	private FixDecodeProtocol fix = new FixDecodeProtocol();
	// 拆包器，用于FAST压缩的数据的路由报
	private FastDecodeProtocol fastl1 = null;
	
	// 快照实体构建器
	private BuildBrinaryBeanBJ builderBJ = new BuildBrinaryBeanBJ();

	// 上一条消息号
	private int lastMsgSeq = 0;
	
	// 市场
	private int market = 0;
	// 数据等级
	private int dataLevel = 1;
	
	Map<String,String> header = null;
	
	/**
	 * One instance for the life of this handler; every list returned by decodeFastMsgBJ ends with
	 * this same object.
	 */
	private StatisticsEntity statis = new StatisticsEntity();
	
	// 格式化输出类
	private IFormatData fd = new BJFastFormatData();
	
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

	public BJMsgHandler(JSONObject appconfig){
		// super.init runs first because init below reads the inherited config.
		super.init(appconfig);
		init(appconfig);
	}
	
	@Override
	public void init(JSONObject appConfig){
		
		// Loads the newest file in the config directory whose name contains this template file
		// name.
		fastl1 = new FastDecodeProtocol("SSE_GP_MarketData_Templates.xml");
		
		// 保存行情等级
		if ( config.getCategoryList().get(0).equals("51")){
			statis.setDataLevel(dataLevel);
			statis.setMarket(8);
			statis.setMarketPrefix("shph");
			market = 8;	
		}
		else{
			statis.setDataLevel(dataLevel);
			statis.setMarket(0);
			statis.setMarketPrefix("sh");
		}
		
	}
	
	/**
	 * 解析Mkdata消息
	 */
	@Override
	public List<BaseSnapEntity> handle(ByteBuffer buf,Map<Integer,String> tag) {
		long nowMillis = System.currentTimeMillis();
		statis.isAnotherDay();
		
		List<BaseSnapEntity> bsnaps = null;
		
		// 消息（包头+包体）
		byte[] fixMsg96 = null;
		// Tag 10142 is the category; a missing category or one not in the configured list leaves
		// the result null.
		String category = tag.get(10142);
		if ( null==category ){
			return null;
		}else{
			if (config.getCategoryList().contains(category) )
			{
				fixMsg96 = fix.decodeMessage(buf);
								
				// Read after decodeMessage, because each decode call replaces the FIX decoder's
				// tag map.
				fixtag = fix.getTag();
				//过滤出有效的消息包
				if ( fastl1 != null && fixMsg96 != null ) {
					
					// 解码FAST消息
					List<GroupValue> fastmsgs = this.fastl1.decodeMessage(fixMsg96);
					
					// The previous lengths are saved before the current package overwrites them.
					statis.setLastMsgLen(statis.getMsgLength());
					statis.setLastPackageLen(statis.getPackageLenth());
					// Both totals grow by the buffer's limit, so package and message totals rise
					// by the same amount.
					statis.setTotlaPackageLenth(statis.getTotlaPackageLenth()+buf.limit());
					statis.setTotalMsgLength(statis.getTotalMsgLength()+buf.limit());
					statis.setPackageCounts(statis.getPackageCounts()+1);
					statis.setPackageLenth(buf.limit());
					
					// The count checks avoid division by zero; message counts are only incremented
					// later, in decodeFastMsgBJ, so this average uses the count from earlier
					// packages.
					if( statis.getMsgCounts()>0 ){
						statis.setAvgMsgLen(statis.getTotalMsgLength()/statis.getMsgCounts());
					}
					if ( statis.getPackageCounts()>0 ) {
						statis.setAvgPackageLen(statis.getTotlaPackageLenth()/statis.getPackageCounts());
					}
					
					// Bandwidth is in bits per second and is refreshed at most once a minute, for
					// example 750,000 new bytes over 60,000 ms gives 750000*8*1000/60000 =
					// 100,000.
					if ( nowMillis-statis.getLastMillis()>=60000 ) {
						statis.setBandWidth(((statis.getTotlaPackageLenth()-statis.getLastTotalPackageLen())*8*1000)/(nowMillis-statis.getLastMillis()));
						
						statis.setLastMillis(nowMillis);
						statis.setLastTotalPackageLen(statis.getTotlaPackageLenth());
					}
						
					bsnaps = decodeFastMsgBJ(fastmsgs,tag,fixtag);
				}				
			}
		}
		
		return bsnaps;
	}

	/**
	 * 解析FastMsg
	 * @param fastmsgs   消息集合
	 * @param steptag    step对标识的消息信息进行截取后保存的标识集合
	 * @param shfixtag   step对标识的消息号
	 */
	public List<BaseSnapEntity> decodeFastMsgBJ(List<GroupValue> fastmsgs,Map<Integer,String> steptag,Map<Integer,String> shfixtag) {

		// Copies of both tag maps are made so later changes to the caller's maps do not reach the
		// entities; every snapshot built in one call shares the same fixtag copy.
		List<BaseSnapEntity> snaps = new LinkedList<BaseSnapEntity>();
		SnapShotEntity snap = null;
		String msgType = "";
		// 保存行情消息的Tag,消息号
		LinkedHashMap<Integer, String> fixtag = new LinkedHashMap<Integer, String>();
		if ( shfixtag != null ) {
			fixtag.putAll(shfixtag);
		} 
		// 保存行情消息的Tag,message
		LinkedHashMap<Integer, String> tag = new LinkedHashMap<Integer, String>();
		if ( steptag != null ) {
			tag.putAll(steptag);
		} 
		for (int i = 0; i < fastmsgs.size(); i++) {
			// 消息类型
			msgType = tag.get(35);
			switch ( msgType ) {
			// UA5102 is the only message type that builds a snapshot.
			case "UA5102" :
				snap = builderBJ.buildFastM102MsgToSnapEntity(fastmsgs.get(i),fixtag,tag);
				// 市场区别
				if ( config.getCategoryList().get(0).equals("51")) {
					snap.setMarket(8);
					snap.setMarketPrefix("shph");
					// 最新价取收盘价
					snap.setLastPx(snap.getClosePx());
				}	
				else{
					snap.setMarket(0);
					snap.setMarketPrefix("sh");
				}
				snap.setDataLevel(dataLevel);
				snap.setNowTime(normaldf.format(new Date()));
				snap.setCategory(tag.get(10142));
				snap.setSeqNo(fixtag.get(34));
				snap.setSnapType(0);
				// Reformats the message time from "yyyyMMdd-HH:mm:ss" to "yyyy-MM-dd HH:mm:ss".
				snap.setOrigTime(MarketDataUtils.getFormatedDate2(snap.getOrigTime(), "yyyyMMdd-HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
				// 数据显示时保留小数点后3位
				snap.setScale(3);
				// 设置格式化输出类
				snap.setFormatData(fd);
				snap.setFixtag(fixtag);
				// 设置tag输出
				if ( tag != null && config.isShowTagCol() ) {
					snap.setTag(tag);
				}
				Map<String,String> m = setBJHeader(dataLevel,snap.getExtendFieldStr());
				snap.setHeader(m);

				break;
			}
			// Only snapshots carrying a security ID are added and counted as messages.
			if ( snap != null && snap.getSecurityID() != null ) {
				snaps.add(snap);
				statis.setMsgCounts(statis.getMsgCounts()+1);
			}
			

			// Tag 34 is the sequence number; it must be numeric or parseInt throws.
			if ( fixtag.get(34) != null )
				lastMsgSeq = Integer.parseInt(fixtag.get(34));
		}
		// The same StatisticsEntity instance is appended once, after the decoded FAST messages.
		snaps.add(statis);
		
		// The list holds the added snapshots followed by the statistics entity, so it has one more
		// entry than the snapshots added.
		return snaps;
	}
	// 设置归档时的表头
	private Map<String,String> setBJHeader(int dataLevel,Map<String,String> param) {
		// A LinkedHashMap keeps insertion order, which fixes the archive column order.
		Map<String,String> m = new LinkedHashMap<String,String>();
		
		// Without extended fields or an MDStreamID the header is empty.
		if ( param == null || param.get("MDStreamID") == null ){
			return m;
		} else {
			String MDStreamID = param.get("MDStreamID");
				m.put("market", "市场");
				m.put("mtype", "消息类型");                         					
				m.put("SeqNo","消息号");						
				m.put("Nowtime","本机时间");                       	
				m.put("OrigTime","消息时间");                     	
				m.put("SecurityID","证券代码");                    	
				m.put("Symbol","产品简称");                       	
				m.put("SecurityType","证券类型");                   	
				m.put("TradSesMode","交易盘交易模式");                  
				m.put("ApplID","应用模块ID");                      	
				m.put("MDUpdateType","行情类型");                   	
				m.put("TradeDate","交易日期");                      	
				m.put("LastUpdateTime","最新更新时间");                 
				m.put("MDCount","行情产品数量");                     	
				m.put("MDStreamID","行情类别");					   		
				
				m.put("XXYWJC","英文简称");	                   
				m.put("XXJCZQ","基础证券");                   
				m.put("XXISIN","ISIN编码");                   
				m.put("XXZRDW","交易单位");                   
				m.put("XXHYZL","行业种类");                   
				m.put("XXHBZL","货币种类");                   
				m.put("XXMGMZ","每股面值");                   
				m.put("XXZGB","总股本");                     
				m.put("XXFXSGB","非限售股本");                  
				m.put("XXSNSY","上年每股收益");                 
				m.put("XXBNSY","本年每股收益");                 
				m.put("XXJSFL","经手费率");                   
				m.put("XXYHSL","印花税率");                   
				m.put("XXGHFL","过户费率");                   
				m.put("XXGPRQ","挂牌日期");                   
				m.put("XXZQQXR","起息日");                    
				m.put("XXDQR","到期日");                     
				m.put("XXMBXL","每笔限量");                   
				m.put("XXBLDW","买数量单位");                  
				m.put("XXSLDW","卖数量单位");                  
				m.put("XXZXSBSL","最小申报数量");                
				m.put("XXJGDW","价格档位");                   
				m.put("XXSBCS","首笔交易限价参数");               
				m.put("XXHXCS","后续交易限价参数");               
				m.put("XXXJXZ","限价参数性质");                  
				m.put("XXZTJG","涨停价格");                   
				m.put("XXDTJG","跌停价格");                   
				m.put("XXDZZTJG","大宗交易价格上限");             
				m.put("XXDZDTJG","大宗交易价格下限");             
				m.put("XXCFGBZ","成分股标志");                 
				m.put("XXZHBL","折合比例");                  
				m.put("XXZRZT","交易状态");                  
				m.put("XXZQJB","证券级别");                  
				m.put("XXZRLX","交易类型");                  
				m.put("XXZSSSL","做市商数量");                
				m.put("XXTPBZ","停牌标志");                  
				m.put("XXCQCX","除权除息标志");                
				m.put("XXWLTP","网络投票标志");                
				m.put("XXQTYW","其他业务状态");                
				m.put("XXGXSJ","记录更新时间");                            
		}
		return m; 
	}
	
}
