package com.rennetra.bfcodec;

import static com.rennetra.bfcodec.Captures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.rennetra.bfcodec.service.BaseEntityHandler;
import com.rennetra.bfcodec.util.Cache;
import com.rennetra.bfcodec.util.ConfigUtils;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openfast.Context;
import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.SequenceValue;
import org.openfast.codec.FastEncoder;
import org.openfast.template.Sequence;
import org.openfast.template.TemplateRegistry;

/**
 * The SH FAST paths: captures encoded with OpenFAST and the template files shipped in config/,
 * read by a file client and decoded by each parser into CSV files.
 */
class ShFastDecodeTest {

	static final String T0 = "20240102-09:30:00.000";
	static final String T1 = "20240102-09:30:01.000";

	@TempDir
	Path dir;

	String categories = "";

	/**
	 * The output handlers keep, process-wide, the first config seen for each category (its
	 * rootPath); tests in one JVM forget theirs so that each run writes under its own folder.
	 */
	static class Categories extends BaseEntityHandler {
		static void forget(String list) {
			for (String c : list.split(","))
				cfg.remove(c);
		}
	}

	@AfterEach
	void forgetCategories() {
		Categories.forget(categories);
	}

	@BeforeEach
	void configDir() {
		ConfigUtils.setConfigDir(Paths.get("config").toAbsolutePath().toString());
		Cache.putCache("startTime", System.currentTimeMillis());
	}

	/**
	 * One FAST message, encoded with a fresh context. Values are name/value pairs; an Object[][]
	 * value fills a sequence, one name/value array per entry.
	 */
	static byte[] fast(TemplateRegistry reg, int id, Object... kv) {
		Message m = new Message(reg.get(id));
		fill(m, kv);
		Context ctx = new Context();
		ctx.setTemplateRegistry(reg);
		return new FastEncoder(ctx).encode(m);
	}

	static void fill(GroupValue g, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			String name = (String) kv[i];
			if (kv[i + 1] instanceof Object[][]) {
				Sequence s = g.getGroup().getSequence(name);
				SequenceValue sv = new SequenceValue(s);
				for (Object[] row : (Object[][]) kv[i + 1]) {
					GroupValue r = new GroupValue(s.getGroup());
					fill(r, row);
					sv.add(r);
				}
				g.setFieldValue(name, sv);
			} else if (kv[i + 1] instanceof byte[]) {
				g.setByteVector(name, (byte[]) kv[i + 1]);
			} else {
				g.setString(name, String.valueOf(kv[i + 1]));
			}
		}
	}

	/** Captures.stepFrame writes tags 35, 49, 56, 34 and 52 only; further tags ride after 35. */
	static String type(String msgType, String... tags) {
		StringBuilder b = new StringBuilder(msgType);
		for (String t : tags)
			b.append('\u0001').append(t);
		return b.toString();
	}

	/** Runs a file client over the frames until it ends and returns the output root. */
	Path decode(String parseClass, String category, String handler, byte[]... frames) throws Exception {
		categories = category;
		Categories.forget(category);
		Path capture = write(dir.resolve("sh.bin"), frames);
		JSONObject config = client(capture.toUri().toString(), "STEP", "com.rennetra.bfcodec.parse." + parseClass,
				category, dir.resolve("out"), "com.rennetra.bfcodec.service." + handler);
		runToEnd(config);
		return dir.resolve("out/20240102");
	}

	@Test
	void level1SnapshotInsideFixW() throws Exception {
		TemplateRegistry reg = templates("SSE_GP_MarketData_Templates.xml");
		byte[] payload = fast(reg, 4001, "MDStreamID", "MD002", "SecurityID", "600000", "Symbol",
				"浦发银行".getBytes(GBK), "PrevClosePx", "10.40", "TradeVolume", 1000, "NumTrades", 10,
				"TotalValueTraded", "10500.00", "TradingPhaseCode", "T111", "MDFullGrp",
				new Object[][] { { "MDEntryType", "0", "MDEntryPx", "10.49", "MDEntrySize", 100, "MDEntryPositionNo", 0 },
						{ "MDEntryType", "2", "MDEntryPx", "10.50", "MDEntrySize", 100, "MDEntryTime", "93000000" } });
		byte[] inner = stepFrame(type("W", "1180=101", "1181=5001", "265=0", "75=20240102", "779=093000000",
				"5468=1", "167=CS", "339=2"), T0, null, payload);
		// a snapshot without TradeVolume (an optional field)
		byte[] noVolume = stepFrame(type("W", "1180=101", "1181=5002", "265=0", "75=20240102", "779=093001000",
				"5468=1", "167=CS", "339=2"), T1, null, fast(reg, 4001, "MDStreamID", "MD002", "SecurityID", "600004",
				"Symbol", "白云机场".getBytes(GBK), "PrevClosePx", "9.80"));
		Path out = decode("SHL1FastMsgParse", "5", "FileSingleEntityHandler", stepFrame("W", T0, "5", inner),
				stepFrame("W", T1, "5", noVolume));

		List<String> rows = lines(out.resolve("sh_L1_W_20240102.csv"));
		assertEquals(3, rows.size(), String.valueOf(rows));
		assertTrue(rows.get(2).contains(",2024-01-02 09:30:01,600004,白云机场,CS,"), rows.get(2));
		assertTrue(rows.get(1).startsWith("shLevel-1快照,W,5001,"), rows.get(1));
		assertTrue(rows.get(1).contains(",2024-01-02 09:30:00,600000,浦发银行,CS,2,,101,0,20240102,093000000,1,MD002,"
				+ "10.5,10.4,10,1000,10500,"), rows.get(1));
		assertTrue(rows.get(1).contains(",10.49,100,"), rows.get(1));
	}

	@Test
	void level2SnapshotAndMarketTime() throws Exception {
		TemplateRegistry reg = templates("market_data_templates.xml");
		byte[] snap = fast(reg, 3202, "DataTimeStamp", 93000, "SecurityID", "688981", "ImageStatus", 1,
				"PreClosePx", 52200, "LastPx", 52300, "NumTrades", 10, "TotalVolumeTrade", 1000, "BidLevels",
				new Object[][] { { "Price", 52290, "OrderQty", 300, "NumOrders", 2, "NoOrders",
						new Object[][] { { "OrderQty", 100 }, { "OrderQty", 200 } } } });
		byte[] time = fast(reg, 3815, "DataTimestamp", 93001, "SecurityID", "600000", "OrigTime", 9300100,
				"OrigDate", 20240102);
		Path out = decode("SHL2MsgParse", "6,39", "FileSingleEntityHandler",
				stepFrame(type("UA3202", "10072=11"), T0, "6", snap), stepFrame(type("UA3815", "10072=12"), T1, "39", time));

		List<String> snaps = lines(out.resolve("sh_L2_UA3202_20240102.csv"));
		assertTrue(snaps.get(1).startsWith("shLevel-2快照,UA3202,11,"), snaps.get(1));
		assertTrue(snaps.get(1).contains("," + T0 + ",93000,688981,1,52200,,,,52300,"), snaps.get(1));
		assertTrue(snaps.get(1).contains(",52290,300,2,2,100 200,"), snaps.get(1));
		// 数据落地时间 is the STEP time, 市场时间（毫秒） the message's own OrigTime.
		List<String> times = lines(out.resolve("sh_L2_UA3815_20240102.csv"));
		assertTrue(times.get(1).startsWith("shLevel-2,UA3815,12,"), times.get(1));
		assertTrue(times.get(1).endsWith("," + T1 + ",93001,600000,9300100,20240102"), times.get(1));
	}

	@Test
	void level2SnapshotDatedByAnUndashedStepTime() throws Exception {
		// Tag 52 in the 17 digits yyyyMMddHHmmssSSS, as the SZ feeds send it.
		TemplateRegistry reg = templates("market_data_templates.xml");
		byte[] snap = fast(reg, 3202, "DataTimeStamp", 93000, "SecurityID", "688981", "ImageStatus", 1, "LastPx", 52300);
		Path out = decode("SHL2MsgParse", "6", "FileSingleEntityHandler",
				stepFrame(type("UA3202", "10072=11"), "20240102093000000", "6", snap));

		List<String> snaps = lines(out.resolve("sh_L2_UA3202_20240102.csv"));
		assertTrue(snaps.get(1).contains(",93000,688981,1,"), snaps.get(1));
	}

	@Test
	void bondUpdateKeepsEachLevelsOrdersApart() throws Exception {
		// An update (ImageStatus 2) lists the queued orders of every level; a level with one order
		// must still be set off from the next by "&".
		TemplateRegistry reg = templates("market_data_templates.xml");
		byte[] snap = fast(reg, 3802, "DataTimeStamp", 93000, "SecurityID", "019547", "ImageStatus", 2, "BidLevels",
				new Object[][] { { "Price", 100010, "OrderQty", 300, "NumOrders", 1, "NoOrders", new Object[][] { { "OrderQty", 300 } } },
						{ "Price", 100000, "OrderQty", 300, "NumOrders", 2, "NoOrders",
								new Object[][] { { "OrderQty", 100 }, { "OrderQty", 200 } } } },
				"OfferLevels",
				new Object[][] { { "Price", 100020, "OrderQty", 400, "NumOrders", 1, "NoOrders", new Object[][] { { "OrderQty", 400 } } },
						{ "Price", 100030, "OrderQty", 500, "NumOrders", 1, "NoOrders", new Object[][] { { "OrderQty", 500 } } } });
		Path out = decode("SHL2MsgParse", "38", "FileSingleEntityHandler", stepFrame(type("UA3802", "10072=31"), T0, "38", snap));

		String row = lines(out.resolve("sh_L2_UA3802_20240102.csv")).get(1);
		assertTrue(row.contains(",10001000300&10000000100|10000000200,"), row);
		assertTrue(row.contains(",10002000400&10003000500,"), row);
	}

	@Test
	void phSnapshotAndTradeKeepTheirDate() throws Exception {
		TemplateRegistry reg = templates("market_data_templates.xml");
		byte[] snap = fast(reg, 3108, "DataTimeStamp", 93000, "SecurityID", "600000", "ImageStatus", 1,
				"ClosePx", 10500, "NumTrades", 1, "TotalVolumeTrade", 200);
		byte[] trade = fast(reg, 3209, "TradeIndex", 1, "SecurityID", "688981", "TradeTime", 9300000,
				"TradePrice", 52300, "TradeQty", 100, "TradeBSFlag", "B");
		Path out = decode("SHPHL2MsgParse", "56,57", "FileMultipleEntityHandler",
				stepFrame(type("UA3108", "10072=21"), T0, "56", snap), stepFrame(type("UA3209", "10072=22"), T1, "57", trade));

		List<String> snaps = lines(out.resolve("UA3108/shph_L2_UA3108_600000_20240102.csv"));
		assertTrue(snaps.get(1).startsWith("shphLevel-2快照,UA3108,21," + T0 + ",93000,600000,1,10500,,1,200,"),
				snaps.get(1));
		List<String> trades = lines(out.resolve("UA3209/shph_L2_UA3209_688981_20240102.csv"));
		assertTrue(trades.get(1).startsWith("shphLevel-2逐笔成交,UA3209,22,"), trades.get(1));
		assertTrue(trades.get(1).contains(",688981,,1,,9300000,52300.0,100,"), trades.get(1));
	}

	@Test
	void messageBodyWrittenAsText() throws Exception {
		TemplateRegistry reg = templates("market_data_templates.xml");
		byte[] trade = fast(reg, 3201, "SecurityID", "600000", "TradePrice", 10500, "TradeBSFlag", "S");
		Path out = decode("MsgBodyParse", "6", "FileSingleEntityHandler", stepFrame("UA3201", T0, "6", trade));

		List<String> rows = lines(out.resolve("sh_L2_0_20240102.csv"));
		assertEquals(List.of("结构体",
				"[UA3201 -> {3201, UA3201, null, null, null, 600000, null, 10500, null, null, null, null, S, null}]"),
				rows);
	}
}
