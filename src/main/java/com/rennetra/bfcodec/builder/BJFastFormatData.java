/*
 * Formats snapshot fields for output by key. formatData leaves its map unchanged, and
 * getFormatValue handles only OrigTime, passing it to MarketDataUtils.getFormatedDate2 with the
 * same pattern twice; any other key, or an exception, yields null.
 */
package com.rennetra.bfcodec.builder;

import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.SnapTickEntity;
import com.rennetra.bfcodec.util.MarketDataUtils;

import java.io.Serializable;
import java.util.Map;

public class BJFastFormatData implements IFormatData, Serializable {
	private static final long serialVersionUID = -2429939878931170102L;

	@Override
	public void formatData(Map<String, String> result, SnapTickEntity snap) {
	}

	@Override
	public String getFormatValue(String key, SnapShotEntity snap) {
		String sRet = null;
		try {
			switch (key) {
				case "OrigTime": {
					sRet = MarketDataUtils.getFormatedDate2(snap.getOrigTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
					break;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return sRet;
	}

}
