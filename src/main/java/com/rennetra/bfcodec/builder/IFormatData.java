/*
 * Contract for market formatters: formatData rewrites a tick's value map in place, and
 * getFormatValue returns one formatted snapshot field.
 */
package com.rennetra.bfcodec.builder;

import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.SnapTickEntity;

import java.util.Map;

/**
 * 数据格式化接口
 * 需要格式化的字段需要在实现类实现，否则不被格式化，或取不到或直接原样返回
 *
 */
public interface IFormatData {
	
	void formatData(Map<String, String> result,SnapTickEntity snap);
	
	String getFormatValue(String key,SnapShotEntity snap);
	
}
