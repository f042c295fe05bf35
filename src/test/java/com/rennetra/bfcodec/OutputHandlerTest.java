package com.rennetra.bfcodec;

import static com.rennetra.bfcodec.Captures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.rennetra.bfcodec.builder.SHL2FormatData;
import com.rennetra.bfcodec.client.ClientFactory;
import com.rennetra.bfcodec.client.VssClient;
import com.rennetra.bfcodec.entity.MDEntry;
import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.parse.IMsgParse;
import com.rennetra.bfcodec.protocol.StepProtocol;
import com.rennetra.bfcodec.service.IEntityHandler;
import com.rennetra.bfcodec.util.Cache;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The output handlers behind an SZ parser. Handlers keep static state keyed by category (root
 * path, queues) and by message type, so every test has its own category (an SZ category other
 * than 5 and 25: level 0, "L1" files) and its own order stream.
 */
class OutputHandlerTest {

	private static final String SVC = "com.rennetra.bfcodec.service.";

	@TempDir
	Path dir;

	/** n SZ orders of one stream and category, cycling through sids, in STEP frames of 100 orders. */
	static byte[] orders(String category, int msgType, String stream, byte[] tail, long firstSeq, int n,
			String... sids) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int i = 0; i < n; i++) {
			long time = 20240315093000000L + i % 1000;
			raw.writeBytes(szOrder(msgType, stream, firstSeq + i, sids[i % sids.length], 102200, 50000, "1", time, tail));
			if (i % 100 == 99 || i == n - 1) {
				out.writeBytes(stepFrame("UA5803", String.valueOf(time), category, raw.toByteArray()));
				raw.reset();
			}
		}
		return out.toByteArray();
	}

	JSONObject config(Path capture, String category, String stockList, String... handlers) {
		JSONObject c = client(capture.toUri().toString(), "STEP", "com.rennetra.bfcodec.parse.SZMsgParse",
				category, dir.resolve("out"), handlers);
		c.getJSONObject("parse_params").put("stockList", stockList);
		return c;
	}

	/** The program's start time, a second back: file times come from a coarse clock. */
	static void started() {
		Cache.putCache("startTime", System.currentTimeMillis() - 1000);
	}

	/** Runs a file client the way Main does and waits for it to end. */
	static void runFile(JSONObject config) throws Exception {
		started();
		VssClient client = ClientFactory.create(config);
		assertTrue(client.init(config) && client.open());
		for (int i = 0; i < 300 && !client.isEnd(); i++)
			Thread.sleep(100);
		assertTrue(client.isEnd(), "file client never ended");
	}

	/** Hands STEP frames to a parser the way FileClient and TcpDecoder do. */
	static void feed(IMsgParse parse, byte[] frames) throws Exception {
		ByteBuffer b = ByteBuffer.wrap(frames);
		StepProtocol p = new StepProtocol();
		while (b.remaining() > p.getHeadLength()) {
			int end = b.position() + p.getLength(b);
			b.limit(end);
			parse.parse(p.getBody(b), b);
			b.limit(b.capacity());
			b.position(end);
		}
	}

	static void endAll(IMsgParse parse) throws Exception {
		for (IEntityHandler h : parse.getHandler())
			h.end();
	}

	static long count(List<String> lines, String sid) {
		return lines.stream().filter(l -> l.contains("," + sid + ",")).count();
	}

	@Test
	void fileSingleWritesEveryListedRowOverAnOldFile() throws Exception {
		// An older run left a longer file behind; this run must replace it, not write over its head.
		Path csv = dir.resolve("out/20240315/sz_L1_300292_20240315.csv");
		Files.createDirectories(csv.getParent());
		Files.write(csv, "old,row\r\n".repeat(200000).getBytes(GBK));
		csv.toFile().setLastModified(System.currentTimeMillis() - 3600000);
		started();
		IMsgParse parse = ClientFactory.createParse(null,
				config(dir.resolve("none"), "8101", "000001,300750", SVC + "FileSingleEntityHandler"));

		// A feed with pauses, as TcpDecoder sees it: the 2nd listed row starts a timed flush; the
		// last of the next 5002 starts a size flush that takes the whole queue into the task's
		// buffer, so end() finds an empty queue and must still write that buffer.
		feed(parse, orders("8101", 300292, "411", field("2", 1), 1, 3, "000002", "000001", "300750"));
		Thread.sleep(300);
		feed(parse, orders("8101", 300292, "411", field("2", 1), 4, 5002, "000001", "300750"));
		Thread.sleep(300);
		endAll(parse);

		List<String> lines = lines(csv);
		assertEquals(5005, lines.size());
		assertTrue(lines.get(0).startsWith("市场,"), lines.get(0));
		assertEquals(2502, count(lines, "000001"));
		assertEquals(2502, count(lines, "300750"));
	}

	@Test
	void fileCategorySingleWritesTheRowsItsFirstFlushTook() throws Exception {
		started();
		IMsgParse parse = ClientFactory.createParse(null,
				config(dir.resolve("none"), "8201", "000001,300750", SVC + "FileCategorySingleEntityHandler"));
		// The second listed row starts a flush at once; both rows sit in the task's buffer at end().
		feed(parse, orders("8201", 300792, "071", concat(new byte[] { 0, 3 }, field("1", 1)), 1, 3, "000002", "000001", "300750"));
		Thread.sleep(300);
		endAll(parse);

		List<String> lines = lines(dir.resolve("out/20240315/8201-20240315.csv"));
		assertEquals(3, lines.size(), lines.toString());
		assertEquals(1, count(lines, "000001"));
		assertEquals(1, count(lines, "300750"));
	}

	@Test
	void fileMultipleKeepsWritingAfterEndAcrossClientsWithTagColumns() throws Exception {
		JSONObject a = config(dir.resolve("none"), "8301", "000001,300750", SVC + "FileSingleEntityHandler",
				SVC + "FileMultipleEntityHandler");
		a.getJSONObject("parse_params").put("showTagCol", true);
		JSONObject b = config(dir.resolve("none"), "8302", "all", SVC + "FileMultipleEntityHandler");
		b.getJSONObject("parse_params").put("rootPath", dir.resolve("outB").toString());
		Path old = dir.resolve("out/20240315/300492/sz_L1_300492_300750_20240315.csv");
		Files.createDirectories(old.getParent());
		Files.write(old, "old,row\r\n".repeat(1000).getBytes(GBK));
		old.toFile().setLastModified(System.currentTimeMillis() - 3600000);
		started();
		IMsgParse pa = ClientFactory.createParse(null, a);
		IMsgParse pb = ClientFactory.createParse(null, b);

		byte[] tail = field("2", 1);
		feed(pa, orders("8301", 300492, "031", tail, 1, 3, "000001", "300750", "000002"));
		endAll(pa); // client A ends (past endTime); client B and A's later messages go on
		feed(pa, orders("8301", 300492, "031", tail, 4, 3, "000001", "300750", "000002"));
		feed(pb, orders("8302", 300492, "031", tail, 1, 2, "000001"));
		endAll(pa);
		endAll(pb);

		Path multiple = dir.resolve("out/20240315/300492/sz_L1_300492_000001_20240315.csv");
		assertEquals(3, lines(multiple).size());
		assertEquals(3, lines(old).size());
		assertFalse(Files.exists(dir.resolve("out/20240315/300492/sz_L1_300492_000002_20240315.csv")));
		assertEquals(3, lines(dir.resolve("outB/20240315/300492/sz_L1_300492_000001_20240315.csv")).size());
		// Both handlers render the same entities: the second one still gets the STEP tags.
		for (Path f : new Path[] { multiple, dir.resolve("out/20240315/sz_L1_300492_20240315.csv") }) {
			List<String> lines = lines(f);
			int col = List.of(lines.get(0).split(",", -1)).indexOf("TAG_52");
			assertTrue(col > 0, lines.get(0));
			for (String row : lines.subList(1, lines.size()))
				assertTrue(row.split(",", -1)[col].startsWith("20240315093000"), f + ": " + row);
		}
	}

	@Test
	void fileEntityPoolAloneEndsWithCompleteFiles() throws Exception {
		Path capture = write(dir.resolve("sz.bin"), orders("8401", 300192, "011", field("2", 1), 1, 2000, "000001", "300750"));
		runFile(config(capture, "8401", "all", SVC + "FileEntityPoolHandler"));

		for (String sid : new String[] { "000001", "300750" }) {
			List<String> lines = lines(dir.resolve("out/20240315/tick/sz_L1_tick_" + sid + "_20240315.csv"));
			assertEquals(1001, lines.size());
			assertEquals(1000, count(lines, sid));
		}
	}

	@Test
	void fileDataEntityPoolHasWrittenEverythingWhenItsClientEnds() throws Exception {
		Path capture = write(dir.resolve("sz.bin"), orders("8501", 300392, "021", field("2", 1), 1, 3000, "000001", "300750"));
		runFile(config(capture, "8501", "000001,300750", SVC + "FileSingleEntityHandler",
				SVC + "FileDataEntityPoolHandler"));

		List<String> lines = lines(dir.resolve("out/20240315/tick/sz_L1_tick_20240315_300392.csv"));
		assertEquals(3001, lines.size());
		assertEquals(1500, count(lines, "300750"));
	}

	@Test
	void fileClientDispatchesNothingPastEndTime() throws Exception {
		// Both frames come in one read; the second, past endTime, must not reach the handler.
		byte[] late = stepFrame("UA5803", "20240315093102000", "8701",
				szOrder(300192, "011", 2, "000001", 102200, 50000, "1", 20240315093102000L, field("2", 1)));
		Path capture = write(dir.resolve("sz.bin"), orders("8701", 300192, "011", field("2", 1), 1, 1, "000001"), late);
		JSONObject c = config(capture, "8701", "all", SVC + "FileSingleEntityHandler");
		c.getJSONObject("parse_params").put("startTime", "09:30:00").put("endTime", "09:31:00");
		runFile(c);

		List<String> lines = lines(dir.resolve("out/20240315/sz_L1_300192_20240315.csv"));
		assertEquals(2, lines.size(), lines.toString());
	}

	/** An SH level-2 snapshot as the SH parsers hand it over: the ImageStatus sits in the long map. */
	static SnapShotEntity shSnapshot(long imageStatus) {
		SnapShotEntity s = new SnapShotEntity();
		s.setSecurityID("600007");
		s.setMarket(0);
		s.setMarketPrefix("sh");
		s.setDataLevel(2);
		s.setSnapType(0);
		s.setLastPx("0");
		s.setFormatData(new SHL2FormatData());
		Map<String, Long> ext = new HashMap<String, Long>();
		ext.put("ImageStatus", imageStatus);
		s.setExtendFieldLong(ext);
		return s;
	}

	@Test
	void cacheEntityPoolKeepsTicksAfterAnIncrementalSnapshot() throws Exception {
		JSONObject c = config(dir.resolve("none"), "8601", "all", SVC + "CacheEntityPoolHandler");
		c.getJSONObject("parse_params").put("cacheThreadSize", 1);
		started();
		IMsgParse parse = ClientFactory.createParse(null, c);
		IEntityHandler cache = parse.getHandler().get(0);

		feed(parse, orders("8601", 300192, "011", field("2", 1), 1, 2, "000007"));
		assertEquals(0, cache.write(shSnapshot(1)));
		assertEquals(0, cache.write(shSnapshot(2)));
		feed(parse, orders("8601", 300192, "011", field("2", 1), 3, 3, "000007"));

		ConcurrentHashMap<String, Object> cm = parse.getCache(null).get(0);
		for (int i = 0; i < 50 && (cm.get("000007_1_0_HisTick") == null
				|| ((Vector<?>) cm.get("000007_1_0_HisTick")).size() < 5); i++)
			Thread.sleep(100);
		assertNotNull(cm.get("600007_0_2"));
		assertEquals(5, ((Vector<?>) cm.get("000007_1_0_HisTick")).size());
	}

	/** A price level as the SH level-2 builders make it; operator 1 adds, 3 deletes. */
	static MDEntry level(String price, long operator) {
		MDEntry e = new MDEntry();
		e.setMDEntryPx(price);
		e.setPriceLevelOperator(operator);
		return e;
	}

	static List<String> prices(Vector<MDEntry> side) {
		return side.stream().map(MDEntry::getMDEntryPx).collect(Collectors.toList());
	}

	@Test
	void cacheEntityPoolMergesAnIncrementalBook() throws Exception {
		JSONObject c = config(dir.resolve("none"), "8602", "all", SVC + "CacheEntityPoolHandler");
		c.getJSONObject("parse_params").put("cacheThreadSize", 1);
		started();
		IMsgParse parse = ClientFactory.createParse(null, c);
		IEntityHandler cache = parse.getHandler().get(0);

		SnapShotEntity full = shSnapshot(1);
		full.setBuys(new Vector<MDEntry>(List.of(level("1000", 1), level("990", 1))));
		full.setSells(new Vector<MDEntry>(List.of(level("1010", 1), level("1020", 1))));
		// The update adds a bid level between the two and deletes the best ask.
		SnapShotEntity update = shSnapshot(2);
		update.setBuys(new Vector<MDEntry>(List.of(level("995", 1))));
		update.setSells(new Vector<MDEntry>(List.of(level("1010", 3))));
		assertEquals(0, cache.write(full));
		assertEquals(0, cache.write(update));
		for (int i = 0; i < 50 && !update.isCacheFinished(); i++)
			Thread.sleep(100);

		SnapShotEntity book = (SnapShotEntity) parse.getCache(null).get(0).get("600007_0_2");
		assertEquals(List.of("1000", "995", "990"), prices(book.getBuys()));
		assertEquals(List.of("1020"), prices(book.getSells()));
	}
}
