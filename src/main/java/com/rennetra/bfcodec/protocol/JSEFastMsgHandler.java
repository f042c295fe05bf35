/*
 * Decodes FAST market-data packets for the market numbered 12 into snapshot entities, while
 * keeping running traffic statistics in one shared StatisticsEntity. The constructor loads the
 * common settings through MsgHandler.init and then this class's init, which loads the FAST
 * template and marks the statistics with the market. handle copies the packet body, drops packets
 * whose category (tag 10142) is not configured, and decodes the bytes. For category "40" only, it
 * updates the counters and passes the decoded messages to decodeFastMsgJSE. That method returns
 * the built snapshots together with the statistics entity.
 */
package com.rennetra.bfcodec.protocol;

import com.rennetra.bfcodec.builder.IFormatData;
import com.rennetra.bfcodec.builder.JSEFastFormatData;
import com.rennetra.bfcodec.builder.JSEFastMsg;
import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.StatisticsEntity;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.openfast.GroupValue;

public class JSEFastMsgHandler extends MsgHandler implements IMessageHandler{

    protected final int bufSize = 1024 * 1024;
    private StepDecodeProtocol step = new StepDecodeProtocol();
    private FixDecodeProtocol fix = new FixDecodeProtocol();
    private FastDecodeProtocol fast = null;
    private JSEFastMsg builderJSE = new JSEFastMsg();
    private int lastMsgSeq = 0;
    private int market = 12;//市场类型	12=JSE
	private int dataLevel=1;
	Map<String, String> header;
	/**
	 * One statistics object lives for the handler's whole life and is added to every result list,
	 * so callers all receive the same mutable instance rather than a per-packet copy.
	 */
	private StatisticsEntity statis;
	private IFormatData fd;
	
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
	
    public JSEFastMsgHandler(JSONObject appconfig) {
		super();
		header = null;
		// statis and fd must exist before init runs, because init writes the market settings into
		// statis; super.init runs first so that config, including the category list, is loaded
		// before handle filters on it.
		statis= new StatisticsEntity();
		fd = new JSEFastFormatData();
		super.init(appconfig);
		init(appconfig);
	}

	@Override
	public void init(JSONObject appConfig) {
		// The template file name is fixed here; appConfig is not read for it.
		fast = new FastDecodeProtocol("MIT_FAST_Templates_JSE_FTSE_v_5.0.0.0.xml");
		statis.setMarket(market);//市场类型	12=JSE
		statis.setMarketPrefix("jse");
	}

	@Override
	public List<BaseSnapEntity> handle(ByteBuffer b, Map<Integer, String> tag) {
		long nowMillis = System.currentTimeMillis();
		statis.isAnotherDay();//配合统计函数分开统计每天的计数器
		List<BaseSnapEntity> bsnaps = null;
		// The array is sized by limit but filled from the current position, so the buffer must be
		// at position 0 or get throws BufferUnderflowException.
		byte[] msg96 = new byte[b.limit()];
        b.get(msg96);
        String category = tag.get(10142);
        // Returns null, not an empty list, when the category is missing or not configured; for
        // categories other than "40" the result is also null.
        if(category == null || (!config.getCategoryList().contains(category))){
            return null;
        }
        List<GroupValue> fastmsgs = null;
        if (fast != null) {
	        if(msg96 != null){	        	
	        	fastmsgs = fast.decodeMessageJSE(msg96); 
				if(category.equals("40")){
					// messages whose first field is 8 are not counted
					if(fastmsgs.get(0).getInt(0) != 8){
						statis.setLastMsgLen(statis.getMsgLength());
            			statis.setLastPackageLen(statis.getPackageLenth());
		            	statis.setTotlaPackageLenth(statis.getTotlaPackageLenth() + msg96.length);
		        		statis.setTotalMsgLength(statis.getTotalMsgLength() + msg96.length);
		        		statis.setPackageCounts(statis.getPackageCounts() + 1);
		        		statis.setPackageLenth(msg96.length);
		        		
		        		// The average uses the message count from earlier calls, because
		        		// decodeFastMsgJSE raises it only afterwards; e.g. 5000 total bytes over
		        		// 40 counted messages gives 125.
		        		if(statis.getMsgCounts() > 0) {
		        			statis.setAvgMsgLen(statis.getTotalMsgLength()/statis.getMsgCounts());
		        		}
		        		if(statis.getPackageCounts() > 0) {
		        			statis.setAvgPackageLen(statis.getTotlaPackageLenth()/statis.getPackageCounts());
		        		}
		        		// The rate is recomputed at most once per minute as bits per second since
		        		// the last sample: 750000 new bytes over 60000 ms gives
		        		// 750000*8*1000/60000 = 100000.
		        		if(nowMillis - statis.getLastMillis() >= 60000) {
		        			statis.setBandWidth((statis.getTotlaPackageLenth() - statis.getLastTotalPackageLen())*8*1000/(nowMillis - statis.getLastMillis()));
		        			statis.setLastMillis(nowMillis);
		        			statis.setLastTotalPackageLen(statis.getTotlaPackageLenth());
		        		}
		        		
						bsnaps = decodeFastMsgJSE(fastmsgs, tag, null);	
					}						
				}
	        }
        }
        return bsnaps;
	}
	
	public List<BaseSnapEntity> decodeFastMsgJSE(List<GroupValue> fastmsgs, Map<Integer, String> steptag,Map<Integer, String> shfixtag) {

		List<BaseSnapEntity> snaps = new LinkedList<BaseSnapEntity>();
		SnapShotEntity snap = null;
		String msgType = "";
		LinkedHashMap<Integer,String> tag = new LinkedHashMap<Integer,String>();
		
		if(steptag != null)
			tag.putAll(steptag);
		for (int i=0; i < fastmsgs.size(); i++) {
			// The message type is read from the copied header tags, not from the FAST message, so
			// every message in one packet takes the same branch.
			msgType = tag.get(35);
			switch(msgType){
			case "UA4001": 
				snap = builderJSE.buildFastJSEMsgToSnapEntity(fastmsgs.get(i), tag);
				snap.setSnapType(4);
				if (tag != null && config.isShowTagCol()) snap.setTag(tag);
				snap.setMarket(12);
				snap.setMarketPrefix("jse");
                if(tag.get(34) != null) {
                	snap.setSeqNo(tag.get(34));
                }
				snap.setNowTime(normaldf.format(new Date()));
				snap.setScale(5);
				snap.setFormatData(fd);
				snap.setCategory(tag.get(10142));
				snap.setHeader(setJSEHeader());
				break;
			default:
			}
			// Only entities with a security ID are kept and counted, but the statistics entity is
			// appended once per decoded message whether or not a snapshot was added.
			if (snap != null && snap.getSecurityID() != null) {
				snaps.add(snap);
				statis.setMsgCounts(statis.getMsgCounts()+1);
			}
			snaps.add(statis);
		}
		return snaps;
	}
	
	/**
	 * The LinkedHashMap keeps insertion order, so the labels come out in exactly this order; a
	 * fresh map is built for each snapshot.
	 */
	private Map<String, String> setJSEHeader(){
		Map<String, String>m = new LinkedHashMap<String, String>();
		m.put("market","市场");
		m.put("mtype","消息类型");
		m.put("seqNo","消息号");
		m.put("Nowtime","本机时间");
		m.put("OrigTime","数据生成时间");
		m.put("SecurityID","证券代码");
		m.put("MsgType","MsgType");
		m.put("SendingTime","SendingTime");
		m.put("ApplID","ApplID");
		m.put("ApplSeqNum","ApplSeqNum");
		m.put("LastRptRequested","LastRptRequested");
		m.put("MDUpdateAction_3","MDUpdateAction_3");
		m.put("Symbol_3","Symbol_3");
		m.put("MDEntryType_3","MDEntryType_3");
		m.put("MDEntryPx_3","MDEntryPx_3");
		m.put("NetChgPrevDay_3","NetChgPrevDay_3");
		m.put("Text_3","Text_3");
		m.put("MDEntryTime_3","MDEntryTime_3");
		m.put("MDEntryDate_3","MDEntryDate_3");
		m.put("Currency_3","Currency_3");
		m.put("RptSeq_3","RptSeq_3");
		m.put("MDUpdateAction_f","MDUpdateAction_f");
		m.put("Symbol_f","Symbol_f");
		m.put("MDEntryType_f","MDEntryType_f");
		m.put("MDEntryPx_f","MDEntryPx_f");
		m.put("NetChgPrevDay_f","NetChgPrevDay_f");
		m.put("Text_f","Text_f");
		m.put("MDEntryTime_f","MDEntryTime_f");
		m.put("MDEntryDate_f","MDEntryDate_f");
		m.put("Currency_f","Currency_f");
		m.put("RptSeq_f","RptSeq_f");
		m.put("MDUpdateAction_x","MDUpdateAction_x");
		m.put("Symbol_x","Symbol_x");
		m.put("MDEntryType_x","MDEntryType_x");
		m.put("MDEntryPx_x","MDEntryPx_x");
		m.put("NetChgPrevDay_x","NetChgPrevDay_x");
		m.put("Text_x","Text_x");
		m.put("MDEntryTime_x","MDEntryTime_x");
		m.put("MDEntryDate_x","MDEntryDate_x");
		m.put("Currency_x","Currency_x");
		m.put("RptSeq_x","RptSeq_x");
		m.put("MDUpdateAction_y","MDUpdateAction_y");
		m.put("Symbol_y","Symbol_y");
		m.put("MDEntryType_y","MDEntryType_y");
		m.put("MDEntryPx_y","MDEntryPx_y");
		m.put("NetChgPrevDay_y","NetChgPrevDay_y");
		m.put("Text_y","Text_y");
		m.put("MDEntryTime_y","MDEntryTime_y");
		m.put("MDEntryDate_y","MDEntryDate_y");
		m.put("Currency_y","Currency_y");
		m.put("RptSeq_y","RptSeq_y");
				
		return m;
	}
}
