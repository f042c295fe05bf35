/*
 * Decodes a message body with a configurable FAST template and wraps the whole decoded result as
 * text in one snapshot entity. The constructor loads the common settings, then reads the template
 * name and whether the body must first be extracted by the FIX decoder. handle filters on category
 * tag 10142, decodes the body, and returns a single-element list.
 */
package com.rennetra.bfcodec.protocol;

import com.rennetra.bfcodec.builder.IFormatData;
import com.rennetra.bfcodec.builder.SHL2FormatData;
import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.entity.SnapShotEntity;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.openfast.GroupValue;

public class MsgBodyFastHandler extends MsgHandler implements IMessageHandler{
    protected final int bufSize = 1024 * 1024;
    private ByteBuffer bb = ByteBuffer.allocate(bufSize);
    private FixDecodeProtocol fix = new FixDecodeProtocol();
    private boolean isFix = false;
    private FastDecodeProtocol fastl2 = null;
    private int market = 0;
    private int dataLevel=2;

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
    
    public MsgBodyFastHandler(JSONObject appconfig) {
		super();
		fd = new SHL2FormatData();
		super.init(appconfig);
		Init(appconfig);
	}
    
    private void Init(JSONObject appconfig) {
        JSONObject parse_params = appconfig.getJSONObject("parse_params");
        String template_ = parse_params.optString("template","template");
        // When isFix is true, the FIX decoder extracts the bytes that are passed to FAST;
        // otherwise the raw body is decoded directly.
        isFix = parse_params.optBoolean("isFix",false);
        fastl2 = new FastDecodeProtocol(template_);
    }

	@Override
	public List<BaseSnapEntity> handle(ByteBuffer b, Map<Integer, String> tag) {
		List<BaseSnapEntity> bsnaps = new ArrayList<>();
        byte[] fixMsg96 = null;
        byte[] msg96 = null;
        String category = tag.get(10142);
        if(category == null || (!config.getCategoryList().contains(category))){
            return null;
        }
        if(isFix){
            fixMsg96 = fix.decodeMessage(b);
        }else{     	
        	// The copy is sized by limit, so the buffer must be at position 0 for get to fill it.
        	msg96 = new byte[b.limit()];
            b.get(msg96);
        }
		if(category == null || (!config.getCategoryList().contains(category))){
		    return null;
		}
        if (fastl2 != null) {
			//实体类用于存储数据
			SnapShotEntity entity = new SnapShotEntity();
			//存储解析数据
			List<GroupValue> fastmsgs = null;

			//fix解码
			if(isFix) {
				if(fixMsg96 != null){
					fastmsgs = fastl2.decodeMessage(fixMsg96);
				}
			//fast解码
			}else{
				fastmsgs = fastl2.decodeMessage(msg96);
			}

			HashMap<String, String> map = new HashMap<>();
			HashMap<String, String> HeaderMap = new HashMap<>();
			// OrigTime is the STEP sending time (tag 52), which dates the output files.
			entity.setOrigTime(tag.get(52));
			HeaderMap.put("body","结构体");
			// A null result means the category was rejected or nothing was decoded; a FIX
			// extraction that returns null also ends here.
			if(fastmsgs == null){
				return null;
			}
			map.put("body",fastmsgs.toString());
			entity.setExtendFieldStr(map);
			entity.setExtendFieldLong(new HashMap<>());
			entity.setCategory(category);
			entity.setSeqNo(tag.get(34));
			// The security ID and message type are the fixed values "00000" and "0", so every
			// entity from this handler carries the same values and only the body text differs.
			entity.setSecurityID("00000");
			entity.setMtype("0");
			entity.setFormatData(fd);
			entity.setMarketPrefix("sh");
			entity.setDataLevel(dataLevel);
			entity.setHeader(HeaderMap);
			bsnaps.add(entity);
		}
        return bsnaps;
	}

}
