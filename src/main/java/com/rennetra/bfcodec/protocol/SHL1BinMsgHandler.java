/*
 * Decodes binary market-data packets into snapshot entities. handle copies the received bytes and
 * picks a category from the step tag, or else from the first configured category. It then updates
 * the shared StatisticsEntity counters and bandwidth and passes the bytes to decodeBinMsgSH. That
 * method splits the bytes into whole messages with getMsgs, reads each message's four-byte type
 * and builds a SnapShotEntity for M102 or M101 through the builder, attaching a column-to-label
 * header map. The reusable buffer bb, the statistics object and lastMsgSeq live across calls, so
 * one instance carries state from packet to packet.
 */
package com.rennetra.bfcodec.protocol;

import com.rennetra.bfcodec.builder.BuildBrinaryBeanSH;
import com.rennetra.bfcodec.builder.IFormatData;
import com.rennetra.bfcodec.builder.SHL1BinFormatData;
import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.StatisticsEntity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * shl1bin消息处理服务类
 *
 */
public class SHL1BinMsgHandler extends MsgHandler implements IMessageHandler{
	/**
	 * Starting capacity of the split buffer, 1 MiB; getMsgs swaps in a larger buffer when a packet
	 * exceeds it.
	 */
	protected final int bufSize=1024*1024*1;
		
	/**
	 * Reused by getMsgs for every packet and cleared before each use, so it holds only one packet
	 * at a time.
	 */
	private ByteBuffer bb=ByteBuffer.allocate(bufSize);
	
	private StepDecodeProtocol step=new StepDecodeProtocol();	
	
	private BuildBrinaryBeanSH  builderSH=new BuildBrinaryBeanSH();
	
	private int lastMsgSeq=0;
	/**
	 * Copied onto the statistics object in the constructor and onto every decoded snapshot.
	 */
	private int market=7;
	private int dataLevel=1;
	private byte[] bytes4=new byte[4];
	
	/**
	 * Running counters shared across calls; this same instance is appended at the end of every
	 * decoded list.
	 */
	private StatisticsEntity statis=new StatisticsEntity();	
	
	private IFormatData fd=new SHL1BinFormatData();	
	/**
	 * 构造函数
	 * @param appconfig配置文件
	 */
	public SHL1BinMsgHandler(JSONObject appconfig){
		super.init(appconfig);		
		// Statistics are labelled once here, so a later setMarket or setDataLevel call does not
		// relabel them.
		statis.setDataLevel(dataLevel);
		statis.setMarket(market);
		statis.setMarketPrefix("shbin");
	}
	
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
	 * 消息处理函数
	 * @param buffer Tcp通道收到的消息
	 * @param tag step协议解码的步骤tag
	 * @return 返回值消息值贝模型对象列表
	 */
	@Override
	public List<BaseSnapEntity> handle(ByteBuffer buffer,Map<Integer,String> tag){
		// Taken once so that the whole bandwidth window below uses a single timestamp.
		long nowMillis=System.currentTimeMillis();
		statis.isAnotherDay();
		List<BaseSnapEntity> bsnaps=null;
		// The array is sized by limit, so the buffer must be at position 0 or get throws
		// BufferUnderflowException.
		byte[] msg96=new byte[buffer.limit()];		
		buffer.get(msg96);
		String category = null;
		// Without a step tag, the first configured category is used, and it passes the contains
		// check below.
		if(tag!=null)
			category=tag.get(10142);
		else
			category=config.getCategoryList().get(0);		
			
		if(category!=null&&config.getCategoryList().contains(category)){
			// Only these four categories are decoded; for any other category, or one not
			// configured, handle returns null rather than a list.
			if(msg96!=null&&(category.equals("47")||category.equals("48")||category.equals("49")||category.equals("50"))){			
				statis.setLastMsgLen(statis.getMsgLength());
				statis.setLastPackageLen(statis.getPackageLenth());
				statis.setTotlaPackageLenth(statis.getTotlaPackageLenth()+msg96.length);
				statis.setTotalMsgLength(statis.getTotalMsgLength()+msg96.length);				
				statis.setPackageCounts(statis.getPackageCounts()+1);
				statis.setPackageLenth(msg96.length);
				
				// Divides by the number of snapshots accepted so far and is skipped while that
				// number is still zero.
				if(statis.getMsgCounts()>0)
				statis.setAvgMsgLen(statis.getTotalMsgLength()/statis.getMsgCounts());
				if(statis.getPackageCounts()>0)
				statis.setAvgPackageLen(statis.getTotlaPackageLenth()/statis.getPackageCounts());			
					
				// Bandwidth is recomputed at most once a minute, in bits per second: 750,000 new
				// bytes over 60,000 ms gives 750000*8*1000/60000 = 100,000.
				if(nowMillis-statis.getLastMillis()>=1000*60){
					statis.setBandWidth((statis.getTotlaPackageLenth()-statis.getLastTotalPackageLen())*8*1000/(nowMillis-statis.getLastMillis()));
					statis.setLastMillis(nowMillis);
					statis.setLastTotalPackageLen(statis.getTotlaPackageLenth());
				}
				
				bsnaps= decodeBinMsgSH(msg96,tag);
			}
		}
		
		return bsnaps;
	}
	
	/**
	 * Returns the built snapshots followed by the statistics object, so the list is never empty;
	 * message types other than M102 and M101 are dropped.
	 */
	private List<BaseSnapEntity> decodeBinMsgSH(byte[] msg,Map<Integer,String> steptag){	
		List<BaseSnapEntity> snaps=new LinkedList<BaseSnapEntity>();
		String msgType="";
		SnapShotEntity snap = null;
		List<byte[]> oneMsgs=getMsgs(msg);
		// One copy of the step tag is shared by every snapshot of this packet, not copied per
		// message.
		LinkedHashMap<Integer,String> tag=new LinkedHashMap<Integer,String>();
		if(steptag!=null)
			tag.putAll(steptag);		

		for(int i=0;i<oneMsgs.size();i++){
			snap = null;
			msgType = getMsgType(oneMsgs.get(i));
			
			switch (msgType) {
			case "M102":
				snap=builderSH.buildBinaryM102MsgToSnapEntity(oneMsgs.get(i),tag);				
				snap.setMarket(market);	
				snap.setDataLevel(dataLevel);
				snap.setMarketPrefix("shbin");
				snap.setNowTime(this.normaldf.format(new Date()));
				snap.setCategory(config.getCategoryList().get(0));
				snap.setSnapType(0);
				snap.setScale(5);
				snap.setFormatData(fd);
				if(tag!=null&&config.isShowTagCol())
					snap.setTag(tag);
				snap.setHeader(setSHL1Header(dataLevel, snap.getExtendFieldStr()));
				Map<String,String> m=setSHL1Header(dataLevel,snap.getExtendFieldStr());	
				snap.setHeader(m);
				break;
			case "M101":
				snap=builderSH.buildBinaryM101MsgToSnapEntity(oneMsgs.get(i),tag);		
				snap.setMarket(market);	
				snap.setDataLevel(dataLevel);
				snap.setMarketPrefix("shbin");
				snap.setNowTime(this.normaldf.format(new Date()));
				snap.setCategory(config.getCategoryList().get(0));
				snap.setSnapType(5);
				snap.setScale(5);
				snap.setFormatData(fd);
				// Overview messages carry no security of their own; a fixed ID lets the non-null
				// check below keep them.
				snap.setSecurityID("00000");
				if(tag!=null&&config.isShowTagCol())
					snap.setTag(tag);	
				snap.setHeader(setSHL1OverviewHeader(dataLevel,snap.getExtendFieldStr()));
				break;
			default:
				break;
			}
			// Snapshots without a security ID are skipped and not counted.
			if(snap!=null&&snap.getSecurityID()!=null){
				snaps.add(snap);
				statis.setMsgCounts(statis.getMsgCounts()+1);
			}
		}
		snaps.add(statis);	
		// Keeps the packet's step sequence from tag 10072 when present; Integer.valueOf throws
		// NumberFormatException if the value is not numeric.
		if(tag.get(10072)!=null)
			lastMsgSeq=Integer.valueOf(tag.get(10072));
		return snaps;
	}
	
	private String getMsgType(byte[] oneMsgs) {
		String mtype="";
		// The first four bytes are read as the type name in the platform default charset; copyOf
		// zero-pads a message shorter than four bytes.
		mtype = new String(Arrays.copyOf(oneMsgs, 4));
		return mtype;
	}

	/**
	 * Splits a packet into whole messages, each a 24-byte header, a body and a 4-byte tail; the
	 * body length is read as a big-endian int at offset 20 of each header.
	 */
	protected List<byte[]> getMsgs(byte[] msg96){
		 List<byte[]> retMsgs = new ArrayList<byte[]>();
		 if(bb.capacity()< msg96.length){
			 bb=ByteBuffer.allocate(msg96.length);				 
		 } 		
		 bb.clear();		 
		 bb.put(msg96);				
		 bb.flip();	
		  int msgHeaderLen =24;//消息头长度
		  int withoutBodyLen=20;//消息头 - 消息体之前的内容 不含消息长度, 所以不能直接拿消息拿长度值,要补上后面的
		  int bodyLen=4;//body 长度值的位数.
		  int tailLen=4;//4位的Tagcheck
		  int count=0;
		  while(bb.hasRemaining()){		    
		    int aMsgStartPos = bb.position();
		    				 
		    /*
		     * 消息由3部分组成:
		     * MsgHead
		     * MsgBody
		     * MsgTail
		     */
		    if(bb.remaining()<withoutBodyLen+bodyLen){
		    	// Fewer than 24 bytes left means there is no full length field, so those trailing
		    	// bytes are dropped.
		    	break;
		    }
		    bb.position(aMsgStartPos+withoutBodyLen);
		    int bodyLength=bb.getInt();
		    // A negative length, or a body that would run past the buffer, ends the split and
		    // keeps only the messages already found; with 100 bytes from the message start, a body
		    // of up to 100-24-4 = 72 bytes is accepted, making a 100-byte message.
		    if(bodyLength<0||bodyLength>bb.limit()-aMsgStartPos-msgHeaderLen-tailLen){
		    	break;
		    }
		    int msgLen = msgHeaderLen + bodyLength + tailLen ;	
			
		    //直接按上文消息长度组成一个byte 数组
			bb.position(aMsgStartPos);  //回退头部
			
			byte[] amsg = new byte[msgLen];
						
			bb.get(amsg);
			retMsgs.add(amsg);
			count++;
			// Points at the start of the next message, so each loop pass advances by exactly
			// msgLen.
			bb.position(aMsgStartPos+msgLen);
		  }

		  return retMsgs;
			}
		 	
	
	 /**
	  * Builds an ordered column-to-label map; extend fields without MDStreamID get an empty
	  * header. MD001 gets index labels, while other streams get five-level book and trade-price
	  * labels, plus two extra labels for MD004 and MD301.
	  */
	 private Map<String,String> setSHL1Header(int dataLevel,Map<String,String> param){
		   	
		   	Map<String,String> m=new LinkedHashMap<String,String>();	
			
			if(param!=null&&param.get("MDStreamID")!=null){
				String MDStreamID=param.get("MDStreamID");
				m.put("market", "市场");
				m.put("mtype", "消息类型");
				m.put("seqNo", "消息号");
				m.put("OrigTime", "消息时间");
				m.put("SecurityID", "产品代码");				
				m.put("Symbol", "产品简称");
				m.put("SecurityType", "证券类型");		
				m.put("TradSesMode", "交易盘交易模式");
				m.put("TradeDate", "交易日期");
				m.put("LastUpdateTime", "最新更新时间");
				m.put("MDStreamID", "行情类别");
				m.put("PreClosePx", "昨收盘");
				m.put("TotalVolumeTrade", "成交数量");
				m.put("NumTrades", "成交笔数");
				m.put("TotalValueTrade", "成交金额");
				m.put("TradingPhaseCode", "实时阶段及标志");				
				if("MD001".equals(MDStreamID)){
					m.put("LastPx", "最新指数");
					m.put("OpenPx", "今开盘指数");
					m.put("ClosePx", "今收盘指数");
					m.put("HighPx", "最高指数");
					m.put("LowPx", "最低指数");	
				}else{
					m.put("buy1", "买1");
					m.put("buy2", "买2");
					m.put("buy3", "买3");
					m.put("buy4", "买4");
					m.put("buy5", "买5");
					m.put("sell1", "卖1");
					m.put("sell2", "卖2");
					m.put("sell3", "卖3");
					m.put("sell4", "卖4");
					m.put("sell5", "卖5");
					m.put("LastPx", "最新成交价");
					m.put("OpenPx", "今开盘价");
					m.put("ClosePx", "今收盘价");
					m.put("6", "今结算价");
					m.put("HighPx", "当日最高成交价");
					m.put("LowPx", "当日最低成交价");
					m.put("PrevClosePx", "昨日结算价");				
					switch (MDStreamID) {
					case "MD004":
						m.put("v", "IOPV");
						m.put("w", "前一日IOPV");
						break;
					case "MD301":
						m.put("x", "动态参考价格 及虚拟匹配数量");
						m.put("z2", "总持仓量");	
						break;	
					case "MD002":
						
						break;
					case "MD003":
						
					default:
						break;
					}			
				}
			}
			
			return m;
		}	
		 
	/**
	 * Fixed column labels for M101 overview messages; neither parameter is read.
	 */
	private Map<String,String> setSHL1OverviewHeader(int dataLevel,Map<String,String> param){
		   	
		   	Map<String,String> m=new LinkedHashMap<String,String>();	
			m.put("market", "市场");	
			m.put("mtype", "消息类型");
			m.put("seqNo", "消息号");
			m.put("OrigTime", "消息时间");
			m.put("SecurityType", "证券类型");		
			m.put("TradSesMode", "交易盘交易模式");
			m.put("TotNoRelatedSym", "最大产品数目（包括指数）");		
			m.put("TradingSessionID", "全市场行情状态");
			
			return m;
		}
}
