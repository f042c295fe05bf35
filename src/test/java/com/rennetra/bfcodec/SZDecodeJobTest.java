package com.rennetra.bfcodec;

import static com.rennetra.bfcodec.Captures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.rennetra.bfcodec.entity.BaseSnapEntity;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.entity.SnapTickEntity;
import com.rennetra.bfcodec.parse.SZMsgParse;
import com.rennetra.bfcodec.service.IEntityHandler;
import com.rennetra.bfcodec.util.Cache;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * SZ binary decoding through SZMsgParse: the bid/ask summary (x3/x4) columns, the stream 071 order
 * tail, the stream 410 bond book and the level-0 snapshot header, read from the CSV rows the file
 * handlers write (title from the cached header, row from toCSVString). The rows are taken from a
 * recording handler, because the file handlers keep their root path per category and their tasks
 * per message type in static maps, so a second client in one JVM writes into the first one's files.
 */
class SZDecodeJobTest {

	/** Keeps the last CSV row of each message type, keyed "mtype_securityID", with its title. */
	static class Rows implements IEntityHandler {
		final Map<String, String[]> rows = new HashMap<>();

		@Override
		public int write(BaseSnapEntity e) {
			String row = e instanceof SnapTickEntity ? ((SnapTickEntity) e).toCSVString()
					: e instanceof SnapShotEntity ? ((SnapShotEntity) e).toCSVString(false) : null;
			if (row != null)
				rows.put(e.getMtype() + "_" + e.getSecurityID(), new String[] {
						(String) Cache.getCache(e.getMarketPrefix() + "_" + e.getDataLevel() + "_" + e.getMtype() + "_t"),
						row });
			return 0;
		}

		/** The value under the column titled name. */
		String col(String key, String name) {
			String[] r = rows.get(key);
			assertNotNull(r, key + " not decoded: " + rows.keySet());
			int i = Arrays.asList(String.valueOf(r[0]).split(",", -1)).indexOf(name);
			assertTrue(i >= 0, name + " not in " + r[0]);
			return r[1].split(",", -1)[i];
		}

		@Override
		public void init(JSONObject allconfig, Vector<ConcurrentHashMap<String, Object>> cacheMap) {
		}

		@Override
		public void setSID(String sid) {
		}

		@Override
		public void setCache(Vector<ConcurrentHashMap<String, Object>> cacheMap) {
		}

		@Override
		public boolean end() {
			return true;
		}
	}

	/** 000001 with a bid/ask summary (x3, x4) and one level on each side. */
	private static byte[] stockSnapshot() {
		return szSnapshot(20240315093003000L, "000001", 102000, 1523, 123450000, 126289350000L,
				szEntry("x3", 10050000, 235000000, 0, 0), szEntry("x4", 10410000, 312000000, 0, 0),
				szEntry("0", 10220000, 1000000, 1, 5, 300000, 700000), szEntry("1", 10230000, 390000, 1, 4, 390000));
	}

	/** A bond snapshot (300211, stream 410): the 010 layout plus sub trading phases and auction totals. */
	private static byte[] bondSnapshot() {
		byte[][] entries = { szEntry("0", 118650000, 50000, 1, 3, 20000, 30000), szEntry("1", 118651000, 80000, 1, 2, 80000) };
		ByteBuffer b = ByteBuffer.allocate(512);
		b.putLong(20240315093003000L).putShort((short) 1040).put(field("410", 3)).put(field("127045", 8))
				.put(field("102", 4)).put(field("T0", 8)).putLong(1183000).putLong(642).putLong(18340000)
				.putLong(217370000000L).putInt(entries.length);
		for (byte[] e : entries)
			b.put(e);
		b.putInt(1).put(field("T", 8)).put((byte) 1).putLong(120000).putLong(1420200000L);
		return szMessage(300211, Arrays.copyOf(b.array(), b.position()));
	}

	/** Each packet as SZMsgParse gets it from the file client: tags 52 and 10142, raw data 96. */
	private static Rows decode(String category, byte[]... packets) {
		JSONObject config = client("file:///dev/null", "STEP", SZMsgParse.class.getName(), category,
				Path.of("/tmp/unused"), Rows.class.getName());
		Cache.putCache("startTime", System.currentTimeMillis());
		Rows rows = new Rows();
		SZMsgParse parse = new SZMsgParse();
		parse.addHandler(rows);
		parse.init(config);
		for (byte[] p : packets)
			parse.parse(Map.of(52, "20240315093003000", 10142, category.split(",")[0]), ByteBuffer.wrap(p));
		return rows;
	}

	@Test
	void level2SnapshotSummaryOrder071AndBond410() {
		byte[] order = szOrder(300792, "071", 9, "000001", 102300, 1000000, "2", 20240315093107000L,
				ByteBuffer.allocate(3).putShort((short) 14).put((byte) 1).array());
		Rows rows = decode("5,25", concat(stockSnapshot(), bondSnapshot()), order);

		assertEquals("10050000", rows.col("300111_000001", "买入委托数量加权平均价"));
		assertEquals("10410000", rows.col("300111_000001", "卖出委托数量加权平均价"));
		assertEquals("235000000", rows.col("300111_000001", "买入委托总数"));
		assertEquals("312000000", rows.col("300111_000001", "卖出委托总数"));
		assertEquals("10220000 1000000 5", rows.col("300111_000001", "买1"));
		assertEquals("10230000 390000 4", rows.col("300111_000001", "卖1"));

		assertEquals("118650000 50000 3", rows.col("300211_127045", "买1"));
		assertEquals("20000 30000", rows.col("300211_127045", "买盘委托明细"));
		assertEquals("118651000 80000 2", rows.col("300211_127045", "卖1"));

		assertEquals("2", rows.col("300792_000001", "买卖方向"));
		assertEquals("14", rows.col("300792_000001", "期限(天)"));
		assertEquals("1", rows.col("300792_000001", "期限类型"));
	}

	@Test
	void level0SnapshotHasItsHeader() {
		Rows rows = decode("6", stockSnapshot());

		assertEquals("312000000", rows.col("300111_000001", "卖出委托总数"));
		assertEquals("10220000 1000000", rows.col("300111_000001", "买1"));
		assertEquals("10230000 390000", rows.col("300111_000001", "卖1"));
	}
}
