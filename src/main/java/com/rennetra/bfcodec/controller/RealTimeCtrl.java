/*
 * Debug GET endpoints under /realTimeCtrl that dump in-memory market data as HTML-like text joined
 * with <br>. Most of them look up a cache by market and level through RealTimeService; showSize
 * goes straight to the Cache utility with a market_level key. None of them change anything, and
 * absent entries produce a not-found text, an empty string or a zero count.
 */
package com.rennetra.bfcodec.controller;

import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.StatisticsEntity;
import com.rennetra.bfcodec.parse.IMsgParse;
import com.rennetra.bfcodec.service.RealTimeService;
import com.rennetra.bfcodec.util.Cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.HtmlUtils;

@RestController
@RequestMapping("/realTimeCtrl")
public class RealTimeCtrl {

	@Autowired
	private RealTimeService realTimeService;

	@GetMapping("/showSize")
	public String showSize(int market, int level) {
		long i = 0;
		StringBuffer ss = new StringBuffer();
		Vector<ConcurrentHashMap<String, Object>> m = null;
		// For market 1 and level 2 the key is "1_2". It both selects the IMsgParse in Cache and
		// filters the map keys counted below.
		String key = market + "_" + level;
		IMsgParse imp = (IMsgParse) Cache.getCache(key);
		if(imp!=null) {
			m = imp.getCache(key);
			for (ConcurrentHashMap<String, Object> cm : m) {
				for (String s : cm.keySet()) {
					if (s.contains(key)) {
						i++;
						ss.append(s + ",");
					}
				}
			}
		}
		// When no parser is found, m stays null, the count is 0, and System.identityHashCode(null)
		// prints 0.
		return "cacheSize:" + i + "&nbsp;&nbsp;&nbsp;&nbsp;" + System.identityHashCode(m) + "<br>" + ss.toString();
	}

	@GetMapping("/show")
	public String showSnapshot(String sid,int market,int level) {
		String r = null;
		// sid is HTML-escaped in the not-found text because it is echoed back into the page.
		r = "not Found:" + (sid == null ? null : HtmlUtils.htmlEscape(sid));
		SnapShotEntity s = realTimeService.getSnapshotCache(sid,market,level);
		StringBuilder ss = new StringBuilder();
		if (null != s) {
			r = s.toString();
			Map<String, String> header = s.getHeader();
			for (String key : header.keySet()) {
				// Each header key prints its plain value, or the extended value when the plain one
				// is null.
				if (s.getValue(key) != null) {
					ss.append(key + ":" + s.getValue(key) + "<br>");
				} else {
					ss.append(key + ":" + s.getExtendValue(key) + "<br>");
				}
			}
		}
		return r + "<br><br>" + ss.toString();
	}
	
	
	@GetMapping("/showStat")
	public String showStat(String market, String level) {
		String r = "";
		StatisticsEntity m = realTimeService.getStatCache(market,level);
		if (null != m) {
			r = m.toString();
		}
		return r;
	}

	@GetMapping("/showsid")
	public String showSid(String marketPrefix,String market,String level) {
		String r = "";
		long size = 0;
		List<HashMap<String, String>> m = realTimeService.getSIDCache(marketPrefix, market, level);
		if (null != m) {
			// size stays 0 both when the service returns null and when the list is empty.
			size = m.size();
			r = m.toString();
		}
		return "size:" + size + "<br>" + r;
	}
	
	@GetMapping("/showMarket")
	public String getMsgParse(int market,int level) {
		String r  = "not found";
		IMsgParse imp = realTimeService.getImsgParse(market,level);
		if(null!=imp) {
			r = imp.getConfig().toString();
		}
		return r + "<br>";
	}
	
	@GetMapping("/showHis")
	private String testHistoryCache(String sid,int market,int level,int type) {
		// A type of 0 falls back to 5, the snapshot history. Any type other than 1, 3 or 5 leaves
		// hs null, and the method returns an empty string.
		if(type==0) {
			type=5;
		}
		StringBuffer ss = new StringBuffer();
		Vector<BaseSnapEntity> hs = null;
		// 1: tick, 3: tick execution, 5: snapshot
		switch (type) {
		case 1:
			hs = realTimeService.getHistoryTick(sid, market,level);
			break;
		case 3:
			hs = realTimeService.getHistoryTickexe(sid, market,level);
			break;
		case 5:
			hs = realTimeService.getHistory(sid, market,level);
		default:
			break;
		}
		if (hs != null) {
			for (int i = 0; i < hs.size(); i++) {
				BaseSnapEntity m = hs.get(i);
				ss.append(m.toString() + "<br>");
			}
		}
		return ss.toString();
	}

}
