/*
 * Turns decoded market data held in parser caches into fastjson objects for display.
 * getMarketParam maps a code such as "sz2" to a numeric market, level and prefix. Parsers are
 * found by "market_level", and each parser's cache is a Vector of ConcurrentHashMap shards; a
 * numeric security id modulo cacheThreadSize picks the shard, and a non-numeric one uses shard 0.
 * Snapshot, history and code-list lookups read those shards. getSnap derives order-book lists and
 * change figures, and the tick and history methods walk history vectors from the last element back
 * to the first. Traffic statistics come straight from Cache under "stat_market_level".
 */
package com.rennetra.bfcodec.service;

import com.alibaba.fastjson.JSONArray;
import com.rennetra.bfcodec.builder.ConstantData;
import com.rennetra.bfcodec.Main;
import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.entity.CodecConfig;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.SnapTickEntity;
import com.rennetra.bfcodec.entity.StatisticsEntity;
import com.rennetra.bfcodec.entity.TickEnum;
import com.rennetra.bfcodec.parse.IMsgParse;
import com.rennetra.bfcodec.util.ByteUtils;
import com.rennetra.bfcodec.util.Cache;
import com.rennetra.bfcodec.util.MarketDataUtils;
import com.rennetra.bfcodec.util.PropertiesUtils;
import com.rennetra.bfcodec.vo.OrdMarket;
import com.rennetra.bfcodec.vo.SnapMarket;
import com.rennetra.bfcodec.vo.StatisticsMarket;
import com.rennetra.bfcodec.vo.TrdMarket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.springframework.stereotype.Service;

@Service
public class RealTimeService {
	private final String ROOTPATH_HISTORY = "cacheData/";
	private CodecConfig config = new CodecConfig();
	private Main main = new Main();
	private boolean hasStart = false;
	private Map<String, Long> stockListSize = new HashMap<>();
	/**
	 * Code list last built per "market_level" key; getSIDCache rebuilds it only when the count of
	 * cached snapshots differs from this list's size.
	 */
	private Map<String, List<HashMap<String, String>>> stockLists = new ConcurrentHashMap<>();
	/**
	 * Parsers keyed "market_level" (for example "1_2"), filled once in the constructor;
	 * getImsgParse never sees a parser put into Cache after that.
	 */
	private Map<String, IMsgParse> msgParseMap = new HashMap<>();

	/**
	 * Probes market numbers 0 to 49 with levels 1 and 2 only, copying each parser found in Cache,
	 * so only parsers registered before this bean is created are picked up.
	 */
	public RealTimeService() {
		for (int i = 0; i < 50; i++) {
			String key = i + "_" + 1;
			IMsgParse imp = (IMsgParse) Cache.getCache(key);
			if (imp != null) {
				msgParseMap.put(key, imp);
			}
			key = i + "_" + 2;
			IMsgParse imp2 = (IMsgParse) Cache.getCache(key);
			if (imp2 != null) {
				msgParseMap.put(key, imp2);
			}
		}
	}

	/**
	 * Returns null for any market and level pair the constructor did not find.
	 */
	public IMsgParse getImsgParse(int market, int level) {
		return msgParseMap.get(market + "_" + level);
	}

	/**
	 * Expects a registered parser for market and level, since imp is used without a null test;
	 * both callers check getImsgParse first.
	 */
	private Vector<ConcurrentHashMap<String, Object>> getImpCache(int market, int level) {
		String key = market + "_" + level;
		IMsgParse imp = getImsgParse(market, level);

		Vector<ConcurrentHashMap<String, Object>> m = imp.getCache(key);
		return m;
	}

	/**
	 * Looks up the entry named "sid_market_level" in one shard and returns null when there is no
	 * parser or no entry. Example: sid "000001" with cacheThreadSize 8 gives Integer 1, 1 % 8 = 1,
	 * so shard 1 is read for "000001_2_1" when market is 2 and level 1.
	 */
	public SnapShotEntity getSnapshotCache(String sid, int market, int level) {
		SnapShotEntity s = null;
		String cacheName = sid + "_" + market + "_" + level;
		IMsgParse imp = getImsgParse(market, level);
		if (imp != null) {
			JSONObject parse_params = imp.getConfig().getJSONObject("parse_params");
			// The modulo result indexes the Vector directly, so it must be below the number of
			// shards the parser created.
			int threadSize = parse_params.getInt("cacheThreadSize");
			Vector<ConcurrentHashMap<String, Object>> m = getImpCache(market, level);
			ConcurrentHashMap<String, Object> cm = null;
			int imod = 0;
			
			// the cache is sharded by numeric security id modulo the thread count
			if(MarketDataUtils.isNumeric(sid))
				imod=Integer.valueOf(sid)%threadSize;
			else
				imod=0;
			cm = m.get(imod);
			s = (SnapShotEntity) cm.get(cacheName);
		}
		return s;
	}

	/**
	 * Reads Cache directly under a key such as "stat_1_2" and returns null when no statistics were
	 * stored.
	 */
	public StatisticsEntity getStatCache(String market, String level) {
		String cacheName = "stat_" + market + "_" + level;
		return (StatisticsEntity) Cache.getCache(cacheName);
	}

	/**
	 * First counts every SnapShotEntity value across all shards. Only when that count differs from
	 * the size of the stored list does it walk the shards again and build entries of the form
	 * {value: security id, data: Symbol or ""}, skipping empty ids.
	 */
	public List<HashMap<String, String>> getSIDCache(String marketPrefix, String market, String level) {
		String key = market + "_" + level;
		Vector<ConcurrentHashMap<String, Object>> m = null;
		long stockSize = 0;
		long newStockSize = 0;
		long realNewStockSize = 0;
		List<HashMap<String, String>> l = new ArrayList<>();

		IMsgParse imp = getImsgParse(Integer.valueOf(market), Integer.valueOf(level));
		if (imp != null) {
			m = imp.getCache(key);

			for (ConcurrentHashMap<String, Object> cm : m) {
				for (Iterator<String> it = cm.keySet().iterator(); it.hasNext();) {
					String s = it.next();
					if (cm.get(s) instanceof SnapShotEntity) {
						newStockSize++;
					}
				}
			}

			// With no list stored yet the size counts as 0, so the first call that finds any
			// snapshot builds one.
			long lastSize = (stockLists.get(key) == null) ? 0 : stockLists.get(key).size();

			if (newStockSize != lastSize) {
				for (ConcurrentHashMap<String, Object> cm : m) {
					for (Iterator<String> it = cm.keySet().iterator(); it.hasNext();) {
						String s = it.next();
						if (cm.get(s) instanceof SnapShotEntity) {
							realNewStockSize++;
							SnapShotEntity snap = (SnapShotEntity) cm.get(s);
							if (snap != null && snap.getSecurityID() != null && !snap.getSecurityID().equals("")) {
								HashMap<String, String> ret = new HashMap<>();
								ret.put("value", snap.getSecurityID());
								if (snap.getExtendFieldStr().containsKey("Symbol"))
									ret.put("data", snap.getExtendFieldStr().get("Symbol"));
								else
									ret.put("data", "");
								// HashMap equality compares both "value" and "data", so an
								// identical id and symbol pair is added only once.
								if (!l.contains(ret))
									l.add(ret);
							}					
						}
					}
				}
				// The new list replaces the stored one whole rather than being merged into it.
				stockLists.put(key, l);
			}
		}
		// Null when the parser is missing, or when no snapshot has been counted and no list was
		// ever stored.
		return stockLists.get(key);
	}

	/**
	 * Uses the same shard choice as getSnapshotCache. The entry name adds a suffix, so sid
	 * "600000" with market 1, level 2 and cacheName "His" reads "600000_1_2_His". Returns null
	 * when there is no parser or no entry.
	 */
	public Vector<BaseSnapEntity> getHistoryFromCache(String sid, int market, int level, String cacheName) {
		Vector<BaseSnapEntity> oneStockHistoryCache = null;

		IMsgParse imp = getImsgParse(market, level);
		if (imp != null) {
			JSONObject parse_params = imp.getConfig().getJSONObject("parse_params");
			int threadSize = parse_params.getInt("cacheThreadSize");
			Vector<ConcurrentHashMap<String, Object>> m = getImpCache(market, level);
			ConcurrentHashMap<String, Object> cm = null;
			int imod = 0;
			
			if(MarketDataUtils.isNumeric(sid))
				imod=Integer.valueOf(sid)%threadSize;
			else
				imod=0;
			
			cm = m.get(imod);
			String realId = sid + "_" + market + "_" + level + "_" + cacheName;
			oneStockHistoryCache = (Vector<BaseSnapEntity>) cm.get(realId);
		}

		return oneStockHistoryCache;
	}

	/**
	 * Prints any exception thrown by the lookup and returns null instead, so the four history
	 * getters below never throw.
	 */
	private Vector<BaseSnapEntity> getHistoryFromCacheName(String sid, int market, int level, String cacheName) {
		Vector<BaseSnapEntity> hisCache = null;
		try {
			hisCache = getHistoryFromCache(sid, market, level, cacheName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hisCache;
	}

	/**
	 * The "His" vector can mix snapshots, order ticks and trade ticks; getAllHistory tells them
	 * apart by snap type.
	 */
	public Vector<BaseSnapEntity> getHistory(String sid, int market, int dataLevel) {
		return getHistoryFromCacheName(sid, market, dataLevel, "His");
	}

	public Vector<BaseSnapEntity> getHistoryTick(String sid, int market, int dataLevel) {
		return getHistoryFromCacheName(sid, market, dataLevel, "HisTick");
	}

	public Vector<BaseSnapEntity> getHistoryTickexe(String sid, int market, int dataLevel) {
		return getHistoryFromCacheName(sid, market, dataLevel, "HisTickExe");
	}
	
	public Vector<BaseSnapEntity> getHistoryTickTickexe(String sid, int market, int dataLevel) {
		return getHistoryFromCacheName(sid, market, dataLevel, "HisTickTickExe");
	}

	/**
	 * Stores the key in the same "sid_market_level" form used for snapshot cache names.
	 */
	public void switchSid(String sid, int market, int level) {
		Cache.setSid(sid + "_" + market + "_" + level);
	}

	/**
	 * Passes null so that getSnap falls back to the latest cached snapshot for the code.
	 */
	public com.alibaba.fastjson.JSONObject getSnap(String marketLevel, String code) {
		return getSnap(marketLevel, code, null);
	}

	/**
	 * The answer for snapshot s, or for the latest cached snapshot of the code when s is null.
	 */
	public com.alibaba.fastjson.JSONObject getSnap(String marketLevel, String code, SnapShotEntity s) {
		// An unknown marketLevel yields 99 and 99, which finds no parser, so an empty SnapMarket
		// is returned.
		int market = (int) getMarketParam(marketLevel).get(0);
		int level = (int) getMarketParam(marketLevel).get(1);

		SnapMarket snap = new SnapMarket();

		if (null == s)
			s = getSnapshotCache(code, market, level);
		if (null != s) {
			SnapShotEntity snapshot = s.cloneSnap();
			/**
			 * 封装买卖盘
			 */
			List<String> buys = new ArrayList<String>();
			List<String> sells = new ArrayList<String>();

			List<String> buyList = new ArrayList<String>();
			List<String> amtBuyList = new ArrayList<String>();
			List<String> sumBuyList = new ArrayList<String>();
			List<String> sellList = new ArrayList<String>();
			List<String> amtSellList = new ArrayList<String>();
			List<String> sumSellList = new ArrayList<String>();

			// Collects the raw buy1..buy10 and sell1..sell10 values, skipping null ones.
			for (int i = 1; i <= 10; i++) {
				if (null != snapshot.getValue("buy" + i) && "" != snapshot.getValue("buy" + i))
					buys.add(snapshot.getValue("buy" + i));

				if (null != snapshot.getValue("sell" + i) && "" != snapshot.getValue("sell" + i))
					sells.add(snapshot.getValue("sell" + i));
			}

			// Each level splits on single spaces into up to three tokens going to three lists in
			// order. Example: "10.5 200 2100" adds 10.5, 200 and 2100. A level with fewer tokens
			// adds only to the first lists, so the three lists can differ in length.
			for (int i = 0; i < buys.size(); i++) {
				String[] arr = buys.get(i).split(" ");
				if (arr[0] != null && arr[0].length() != 0) {
					buyList.add(arr[0]);
				}

				if (arr.length > 1 && arr[1] != null && arr[1].length() != 0) {
					amtBuyList.add(arr[1]);
				}

				if (arr.length > 2 && arr[2] != null && arr[2].length() != 0) {
					sumBuyList.add(arr[2]);
				}
			}

			for (int i = 0; i < sells.size(); i++) {
				String[] arr = sells.get(i).split(" ");
				if (arr[0] != null && arr[0].length() != 0) {
					sellList.add(arr[0]);
				}

				if (arr.length > 1 && arr[1] != null && arr[1].length() != 0) {
					amtSellList.add(arr[1]);
				}

				if (arr.length > 2 && arr[2] != null && arr[2].length() != 0) {
					sumSellList.add(arr[2]);
				}

			}

			snap.setBuyList(buyList);
			snap.setAmtBuyList(amtBuyList);
			snap.setSumBuyList(sumBuyList);

			snap.setSellList(sellList);
			snap.setAmtSellList(amtSellList);
			snap.setSumSellList(sumSellList);

			// Each scalar field is copied only when present and non-empty; otherwise the
			// SnapMarket keeps its default.
			String OrgTime = snapshot.getValue("OrigTime");
			if (OrgTime != null && OrgTime.length() != 0) {
				snap.setOrgTime(OrgTime);
			}

			String ChannelNo = snapshot.getValue("ChannelNo");
			if (ChannelNo != null && ChannelNo.length() != 0) {
				snap.setChannelNo(ChannelNo);
			}

			String PreClosePx = snapshot.getValue("PreClosePx");
			if (PreClosePx != null && PreClosePx.length() != 0) {
				snap.setPrevClosePx(PreClosePx);
			}

			String TotalVolumeTrade = snapshot.getValue("TotalVolumeTrade");
			if (TotalVolumeTrade != null && TotalVolumeTrade.length() != 0) {
				snap.setTotalVolumeTrade(TotalVolumeTrade);
			}

			String TotalValueTrade = snapshot.getValue("TotalValueTrade");
			if (TotalValueTrade != null && TotalValueTrade.length() != 0) {
				snap.setTotalValueTrade(TotalValueTrade);
			}

			String NewPrice = snapshot.getValue("LastPx");
			if (NewPrice != null && NewPrice.length() != 0) {
				snap.setNewPrice(NewPrice);
			}

			String OpenPrice = snapshot.getValue("OpenPx");
			if (OpenPrice != null && OpenPrice.length() != 0) {
				snap.setOpenPrice(OpenPrice);
			}

			String HighPrice = snapshot.getValue("HighPx");
			if (HighPrice != null && HighPrice.length() != 0) {
				snap.setHighPrice(HighPrice);
			}

			String LowPrice = snapshot.getValue("LowPx");
			if (LowPrice != null && LowPrice.length() != 0) {
				snap.setLowPrice(LowPrice);
			}

			String PrevSetPx = snapshot.getValue("PrevSetPx");
			if (PrevSetPx != null && PrevSetPx.length() != 0) {
				snap.setPrevSetPx(PrevSetPx);
			}

			if (snapshot.getValue("buyOrderQty") != null && snapshot.getValue("buyOrderQty").length() != 0) {
				List<String> arrList = new ArrayList<>();
				String[] arrStr = snapshot.getValue("buyOrderQty").trim().split(" ");
				for (String ss : arrStr) {
					arrList.add(ss);
					if (arrList.size() > 49) {
						break;
					}
				}
				// The whole original string is passed on, not the trimmed or split tokens.
				snap.setBuyOrderQty(snapshot.getValue("buyOrderQty"));
			}

			if (snapshot.getValue("sellOrderQty") != null && snapshot.getValue("sellOrderQty").length() != 0) {
				List<String> arrList = new ArrayList<>();
				String[] arrStr = snapshot.getValue("sellOrderQty").trim().split(" ");
				for (String ss : arrStr) {
					arrList.add(ss);
					if (arrList.size() > 49) {
						break;
					}
				}
				snap.setSellOrderQty(snapshot.getValue("sellOrderQty"));
			}

			String x5 = snapshot.getExtendValue("x5");
			if (x5 != null && x5.length() != 0) {
				snap.setX5(x5);
			}

			// Uses the extension value x1 when present; otherwise it derives x1 as last price
			// minus previous close, rounded by saveP2. Example: LastPx 10.5 and PreClosePx 10.0
			// give "0.5" before saveP2.
			String x1 = snapshot.getExtendValue("x1");
			if (x1 != null && x1.length() != 0) {
				snap.setX1(x1);
			} else if (snap.getNewPrice() != null && snap.getNewPrice().length() != 0 && snap.getPrevClosePx() != null
					&& snap.getPrevClosePx().length() != 0) {
				snap.setX1(MarketDataUtils.saveP2(
						String.valueOf(Double.valueOf(snap.getNewPrice()) - Double.valueOf(snap.getPrevClosePx()))));
			}

			String x2 = snapshot.getExtendValue("x2");
			if (x2 != null && x2.length() != 0) {
				snap.setX2(x2);
			}

			// The range is (high - low) / previous close * 100 with "%" appended, and is skipped
			// when the previous close reduces to "0", which avoids dividing by zero. Example: high
			// 10.8, low 10.2 and previous close 10.0 give about 6 before formatting.
			if (!"0".equals(MarketDataUtils.subZeroAndDot(snap.getPrevClosePx()))) {
				if (snap.getPrevClosePx() != null && snap.getPrevClosePx().length() != 0 && snap.getHighPrice() != null
						&& snap.getHighPrice().length() != 0 && snap.getLowPrice() != null
						&& snap.getLowPrice().length() != 0) {

					String zf = MarketDataUtils
							.formatFloatNumber(((Double.valueOf(snap.getHighPrice()) - Double.valueOf(snap.getLowPrice()))
									/ Double.valueOf(snap.getPrevClosePx()) * 100));
					snap.setZf(zf + "%");
				}
			}

			// The change percentage is x1 / previous close * 100, so x1 0.5 over 10.0 gives 5
			// before formatting and "%" is appended; it relies on x1 having been set above.
			if (!"0".equals(MarketDataUtils.subZeroAndDot(snap.getPrevClosePx()))) {
				if (snap.getPrevClosePx() != null && snap.getPrevClosePx().length() != 0 && snap.getX1() != null
						&& snap.getX1().length() != 0) {

					String x1zf = MarketDataUtils
							.formatFloatNumber(Double.valueOf(snap.getX1()) / Double.valueOf(snap.getPrevClosePx())
									* 100);
					snap.setX1zf(x1zf + "%");

				}
			}

			if (null != snapshot.getExtendValue("xe") && snapshot.getExtendValue("xe").length() != 0) {
				snap.setXe(snapshot.getExtendValue("xe"));
			}

			if (null != snapshot.getExtendValue("xf") && snapshot.getExtendValue("xf").length() != 0) {
				snap.setXf(snapshot.getExtendValue("xf"));
			}

			// The header maps extension keys to display names, and the result is keyed by display
			// name with the extension value. Two keys sharing a display name leave only one value,
			// and an empty header never sets the map.
			Map<String, String> header = snapshot.getHeader();
			Map<String, String> snapExpand = new HashMap<String, String>();
			header.forEach((key, value) -> {
				snapExpand.put(header.get(key), snapshot.getExtendValue(key));
				snap.setExtendField(snapExpand);
			});

		}
		// "snap" is always present, so a missing code yields an empty SnapMarket rather than no
		// key.
		com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
		data.put("snap", snap);
		// A copy, so that fastjson writes the map again instead of a $ref to the one in "snap".
		data.put("extendField", snap.getExtendField() == null ? null : new HashMap<>(snap.getExtendField()));

		return data;
	}

	/**
	 * Flattens the "HisTick" vector into one list with four strings per entry (time, price,
	 * quantity, side), reading from the last element to the first. For example, two ticks give
	 * eight strings. Null entries are skipped, and "data" is absent when there is no history.
	 */
	public com.alibaba.fastjson.JSONObject getTick(String marketLevel, String code) {
		int market = (int) getMarketParam(marketLevel).get(0);
		int level = (int) getMarketParam(marketLevel).get(1);
		SnapTickEntity tick = null;
		com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
		Vector<BaseSnapEntity> tickHis = null;

		tickHis = getHistoryTick(code, market, level);
		if (null != tickHis) {
			List<String> ordList = new LinkedList<>();
			for (int i = tickHis.size() - 1; i >= 0; i--) {
				tick = (SnapTickEntity) tickHis.get(i);
				if (null != tick) {
					ordList.add(tick.getValue(TickEnum.TransactTime));
					ordList.add(tick.getValue(TickEnum.Price));
					ordList.add(tick.getValue(TickEnum.OrderQty));
					ordList.add(tick.getValue(TickEnum.Side));
				}
			}
			data.put("data", ordList);
		}

		return data;
	}

	/**
	 * Same four-values-per-entry layout as getTick, read from the "HisTickExe" vector.
	 */
	public com.alibaba.fastjson.JSONObject getTickexe(String marketLevel, String code) {
		int market = (int) getMarketParam(marketLevel).get(0);
		int level = (int) getMarketParam(marketLevel).get(1);
		SnapTickEntity tick = null;
		Vector<BaseSnapEntity> tickHis = null;
		com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
		tickHis = getHistoryTickexe(code, market, level);
		if (tickHis != null) {
			List<String> trdList = new LinkedList<>();
			for (int i = tickHis.size() - 1; i >= 0; i--) {
				tick = (SnapTickEntity) tickHis.get(i);
				if (tick != null) {
					trdList.add(tick.getValue(TickEnum.TransactTime));
					trdList.add(tick.getValue(TickEnum.Price));
					trdList.add(tick.getValue(TickEnum.OrderQty));
					trdList.add(tick.getValue(TickEnum.Side));
				}
			}
			data.put("data", trdList);

		}
		return data;
	}
	
	

	/**
	 * Same four-values-per-entry layout as getTick, read from the "HisTickTickExe" vector.
	 */
	public com.alibaba.fastjson.JSONObject getTickbytickandTickexe(String marketLevel, String code) {
		int market = (int) getMarketParam(marketLevel).get(0);
		int level = (int) getMarketParam(marketLevel).get(1);
		SnapTickEntity tick = null;
		Vector<BaseSnapEntity> tickHis = null;
		com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
		tickHis = getHistoryTickTickexe(code, market, level);
		if (tickHis != null) {
			List<String> trdList = new LinkedList<>();
			for (int i = tickHis.size() - 1; i >= 0; i--) {
				tick = (SnapTickEntity) tickHis.get(i);
				if (tick != null) {
					trdList.add(tick.getValue(TickEnum.TransactTime));
					trdList.add(tick.getValue(TickEnum.Price));
					trdList.add(tick.getValue(TickEnum.OrderQty));
					trdList.add(tick.getValue(TickEnum.Side));
				}
			}
			data.put("data", trdList);

		}
		return data;
	}

	/**
	 * Reads showHis from the parser's parse_params, defaulting to false; the parser comes from
	 * Cache rather than msgParseMap. When showHis is false, only isShowHis is returned.
	 */
	public com.alibaba.fastjson.JSONObject getAllHistory(String marketLevel, String code) {
		int market = (int) getMarketParam(marketLevel).get(0);

		int level = (int) getMarketParam(marketLevel).get(1);

		com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
		String key = market + "_" + level;
		IMsgParse imp = (IMsgParse) Cache.getCache(key);
		boolean showHis = false;
		if (null != imp) {
			JSONObject parse_params = imp.getConfig().getJSONObject("parse_params");
			showHis = parse_params.optBoolean("showHis", false);
		}

		if (showHis) {
			Vector<BaseSnapEntity> tickHis = null;
			SnapShotEntity snapshot = null;
			SnapTickEntity tick = null;
			BaseSnapEntity bsnap = null;
			tickHis = getHistory(code, market, level);
			OrdMarket ord = new OrdMarket();
			TrdMarket trd = new TrdMarket();
			SnapMarket snap = new SnapMarket();
			if (null != tickHis) {
				List<Object> docList = new LinkedList<>();
				// Each entry adds a time followed by an object, so the list alternates time and
				// record, and the flag "0", "1" or "2" tells the client the record's kind.
				for (int i = tickHis.size() - 1; i >= 0; i--) {
					BaseSnapEntity o = tickHis.get(i);
					bsnap = o;
					int snapType = bsnap.getSnapType();
					switch (snapType) {
					case ConstantData.SNAPSHOT:
						// An SZ status record (390013, 390019) is a SnapTickEntity of type 0.
						tick = o instanceof SnapTickEntity ? (SnapTickEntity) o : null;
						snapshot = null == tick ? (SnapShotEntity) o : null;
						// The body is the entry's own snapshot; a status record, which has none,
						// shows the latest cached snapshot for the code.
						com.alibaba.fastjson.JSONObject json = getSnap(marketLevel, code, snapshot);
						snap = (SnapMarket) json.get("snap");
						snap.setFlag("0");
						// A status record takes its own TransactTime, while a snapshot's OrigTime
						// is converted to "HH:mm:ss".
						docList.add(null != tick ? tick.getValue(TickEnum.TransactTime) : MarketDataUtils.getFormatedDate2(snapshot.getValue("OrigTime"), "yyyy-MM-dd HH:mm:ss",
								"HH:mm:ss"));
						docList.add(snap);
						break;
					// An order tick copies its routing and contact fields as well as time, price,
					// quantity and side.
					case ConstantData.TICKBYTICK:
						tick = (SnapTickEntity) o;
						ord = new OrdMarket();
						ord.setTransactTime(tick.getValue(TickEnum.TransactTime));
						ord.setPrice(tick.getValue(TickEnum.Price));
						ord.setOrderQty(tick.getValue(TickEnum.OrderQty));
						ord.setSide(tick.getValue(TickEnum.Side));
						ord.setChannelNo(tick.getValue(TickEnum.ChannelNo));
						ord.setMsgType(tick.getMtype());
						ord.setMsgLen(tick.getValue(TickEnum.msgLen));
						ord.setApplSeqNum(tick.getValue(TickEnum.ApplSeqNum));
						ord.setMDStreamID(tick.getValue(TickEnum.MDStreamID));
						ord.setSecurityID(tick.getSecurityID());
						ord.setSecurityIDSource(tick.getValue(TickEnum.SecurityIDSource));
						ord.setConfirmID(tick.getValue(TickEnum.ConfirmID));
						ord.setContactor(tick.getValue(TickEnum.Contactor));
						ord.setContactInfo(tick.getValue(TickEnum.ContactInfo));
						ord.setExpirationDays(tick.getValue(TickEnum.ExpirationDays));
						ord.setExpirationType(tick.getValue(TickEnum.ExpirationType));
						ord.setFlag("1");
						docList.add(tick.getValue(TickEnum.TransactTime));
						docList.add(ord);
						break;
					// Trade ticks reuse the same tick slots: Price becomes LastPx, OrderQty
					// becomes LastQty and Side becomes ExecType.
					case ConstantData.TICKEXE:
						tick = (SnapTickEntity) o;
						trd = new TrdMarket();
						trd.setTransactTime(tick.getValue(TickEnum.TransactTime));
						trd.setLastPx(tick.getValue(TickEnum.Price));
						trd.setLastQty(tick.getValue(TickEnum.OrderQty));
						trd.setExecType(tick.getValue(TickEnum.Side));
						trd.setChannelNo(tick.getValue(TickEnum.ChannelNo));
						trd.setMsgType(tick.getMtype());
						trd.setMsgLen(tick.getValue(TickEnum.msgLen));
						trd.setApplSeqNum(tick.getValue(TickEnum.ApplSeqNum));
						trd.setMDStreamID(tick.getValue(TickEnum.MDStreamID));
						trd.setBidApplSeqNum(tick.getValue(TickEnum.BidApplSeqNum));
						trd.setOfferApplSeqNum(tick.getValue(TickEnum.OfferApplSeqNum));
						trd.setSecurityID(tick.getSecurityID());
						trd.setSecurityIDSource(tick.getValue(TickEnum.SecurityIDSource));
						trd.setFlag("2");
						docList.add(tick.getValue(TickEnum.TransactTime));
						docList.add(trd);
						break;
					default:
						break;
					}
				}
				// Converts the beans to JSON before storing them, so "data" holds plain JSON
				// values.
				Object list = JSONArray.toJSON(docList);
				data.put("data", list);
			}

		}
		// isShowHis is always set, whether or not history was built.
		data.put("isShowHis", showHis);
		return data;
	}

	/**
	 * Byte and bandwidth totals are formatted into readable units by ByteUtils, and counts become
	 * strings; with no statistics the StatisticsMarket stays empty but is still returned under
	 * "data".
	 */
	public com.alibaba.fastjson.JSONObject getTotal(String marketLevel, String code) {
		String market = String.valueOf(getMarketParam(marketLevel).get(0));
		String level = String.valueOf(getMarketParam(marketLevel).get(1));

		/**
		 * 选择市场
		 */
		StatisticsEntity sy = getStatCache(market, level);
		StatisticsMarket st = new StatisticsMarket();
		if (null != sy) {
			st.setBandWidth(ByteUtils.bps2Kbps_Mbps(sy.getBandWidth()));
			st.setTotlaPackageLenth(ByteUtils.bytes2Kb_Mb(sy.getTotlaPackageLenth()));
			st.setTotalMsgLength(ByteUtils.bytes2Kb_Mb(sy.getTotalMsgLength()));
			st.setPackageCounts(String.valueOf(sy.getPackageCounts()));
			st.setMsgCounts(String.valueOf(sy.getMsgCounts()));
			st.setPackageLenth(String.valueOf(sy.getPackageLenth()));
			st.setMsgLength(String.valueOf(sy.getMsgLength()));
			st.setAvgPackageLen(String.valueOf(sy.getAvgPackageLen()));
			st.setAvgMsgLen(String.valueOf(sy.getAvgMsgLen()));

		}
		com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
		data.put("data", st);

		return data;
	}

	/**
	 * Returns "codeList" as null when getSIDCache has no list for the market.
	 */
	public com.alibaba.fastjson.JSONObject getCodeCache(String marketLevel) {
		String market = getMarketParam(marketLevel).get(0).toString();
		String level = getMarketParam(marketLevel).get(1).toString();
		// 表头所属市场
		String marketPrefix = getMarketParam(marketLevel).get(2).toString();

		List<HashMap<String, String>> vt = getSIDCache(marketPrefix, market, level);
		com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
		Object vtData = null;
		if (null != vt) {
			vtData = JSONArray.toJSON(vt);
		}
		data.put("codeList", vtData);

		return data;
	}

	/**
	 * Reads the property "<code>.content" for each known code; an unknown code leaves content as
	 * "". showHis is read the same way as in getAllHistory.
	 */
	public com.alibaba.fastjson.JSONObject getDivIDName(String market) {
		int mt = (int) getMarketParam(market).get(0);
		int level = (int) getMarketParam(market).get(1);
		String content = "";

		switch (market) {
		case "sh1":
			content = PropertiesUtils.getProperty("sh1.content");
			break;
		case "sh2":
			content = PropertiesUtils.getProperty("sh2.content");
			break;
		case "sz1":
			content = PropertiesUtils.getProperty("sz1.content");
			break;
		case "sz2":
			content = PropertiesUtils.getProperty("sz2.content");
			break;
		case "shph1":
			content = PropertiesUtils.getProperty("shph1.content");
			break;
		case "shph2":
			content = PropertiesUtils.getProperty("shph2.content");
			break;
		case "shbin":
			content = PropertiesUtils.getProperty("shbin.content");
			break;
		case "shfe":
			content = PropertiesUtils.getProperty("shfe.content");
			break;
		case "hsil":
			content = PropertiesUtils.getProperty("hsil.content");
			break;
		case "cffex1":
			content = PropertiesUtils.getProperty("cffex1.content");
			break;
		case "cffex2":
			content = PropertiesUtils.getProperty("cffex2.content");
			break;
		case "zce2":
			content = PropertiesUtils.getProperty("zce2.content");
			break;
		case "dce1":
			content = PropertiesUtils.getProperty("dce1.content");
			break;
		case "dce2":
			content = PropertiesUtils.getProperty("dce2.content");
			break;
		default:
			break;
		}

		String key = mt + "_" + level;
		IMsgParse imp = (IMsgParse) Cache.getCache(key);
		boolean showHis = false;
		if (null != imp) {
			JSONObject parse_params = imp.getConfig().getJSONObject("parse_params");
			showHis = parse_params.optBoolean("showHis", false);
		}
		com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
		data.put("content", content);
		data.put("isShowHis", showHis);

		return data;
	}

	/**
	 * Returns a fixed-position list: index 0 is the market number, index 1 is the level and index
	 * 2 is the prefix. Unknown codes give 99, 99 and "99". Example: "sz2" gives SZ_MARKET, LEVEL2
	 * and "sz".
	 */
	public List<Object> getMarketParam(String marketLevel) {
		int market = 99;
		int level = 99;
		String marketPrefix = "99";
		switch (marketLevel) {
		case "sh1":
			market = ConstantData.SH_MARKET;
			level = ConstantData.LEVEL1;
			marketPrefix = "sh";
			break;
		case "sh2":
			market = ConstantData.SH_MARKET;
			level = ConstantData.LEVEL2;
			marketPrefix = "sh";
			break;
		case "sz1":
			market = ConstantData.SZ_MARKET;
			level = ConstantData.LEVEL1;
			marketPrefix = "sz";
			break;
		case "sz2":
			market = ConstantData.SZ_MARKET;
			level = ConstantData.LEVEL2;
			marketPrefix = "sz";
			break;
		case "shph1":
			market = ConstantData.SHPH_MARKET;
			level = ConstantData.LEVEL1;
			marketPrefix = "shph";
			break;
		case "shph2":
			market = ConstantData.SHPH_MARKET;
			level = ConstantData.LEVEL2;
			marketPrefix = "shph";
			break;
		case "shbin":
			market = ConstantData.SHL1BIN_MARKET;
			level = ConstantData.LEVEL1;
			marketPrefix = "shbin";
			break;
		case "shfe":
			market = ConstantData.SHFE_MARKET;
			level = ConstantData.LEVEL1;
			marketPrefix = "shfe";
			break;
		case "hsil":
			market = ConstantData.HSIL_MARKET;
			level = ConstantData.LEVEL1;
			marketPrefix = "hsil";
			break;
		case "cffex1":
			market = ConstantData.CFFEX_MARKET;
			level = ConstantData.LEVEL1;
			marketPrefix = "cffex";
			break;
		case "cffex2":
			market = ConstantData.CFFEX_MARKET;
			level = ConstantData.LEVEL2;
			marketPrefix = "cffex";
			break;
		case "zce2":
			market = ConstantData.ZCE_MARKET;
			level = ConstantData.LEVEL2;
			marketPrefix = "zce";
			break;
		case "dce1":
			market = ConstantData.DCE_MARKET;
			level = ConstantData.LEVEL1;
			marketPrefix = "zce";
			break;
		case "dce2":
			market = ConstantData.DCE_MARKET;
			level = ConstantData.LEVEL2;
			marketPrefix = "dce";
			break;
		default:
			break;
		}
		// Callers cast indexes 0 and 1 to int, which relies on those slots holding boxed Integers.
		List<Object> mt = new ArrayList<Object>();
		mt.add(0, market);
		mt.add(1, level);
		mt.add(2, marketPrefix);
		return mt;
	}
}
