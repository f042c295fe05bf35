/*
 * Runs futures records through the decode path end to end. Each test lays out exchange records
 * byte by byte with ByteBuffer and wraps them in STEP frames. run writes the frames to one capture
 * file and runs a file client with the named parser and file handlers. rows then reads the CSV
 * files back from the dated folders. The statistics test skips the client and feeds frames
 * straight into a parser built by ClientFactory.
 */
package com.rennetra.bfcodec;

import static com.rennetra.bfcodec.Captures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.rennetra.bfcodec.client.ClientFactory;
import com.rennetra.bfcodec.entity.StatisticsEntity;
import com.rennetra.bfcodec.parse.IMsgParse;
import com.rennetra.bfcodec.util.Cache;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The futures jobs: a file client reads STEP frames holding CFFEX, DCE, SHFE, ZCE or HSIL records
 * (laid out as the exchanges send them), the market's parser decodes them and a file handler writes
 * CSV files into dated folders.
 */
class FuturesDecodeTest {

	/**
	 * The STEP time tag for most frames; its date 20240605 names the output folder, and the whole
	 * tag shows up as a column in the expected rows.
	 */
	static final String T = "20240605-09:30:00.500";
	/**
	 * Handler classes, handed to run as one comma-joined string that run splits.
	 */
	static final String SINGLE = "com.rennetra.bfcodec.service.FileSingleEntityHandler";
	static final String MULTIPLE = "com.rennetra.bfcodec.service.FileMultipleEntityHandler";
	static final String POOL = "com.rennetra.bfcodec.service.FileEntityPoolHandler";
	static final String DATA_POOL = "com.rennetra.bfcodec.service.FileDataEntityPoolHandler";

	/**
	 * A fresh folder per test, so in.bin and out are never shared between tests.
	 */
	@TempDir
	Path dir;

	/**
	 * Runs one file client over the frames and returns its output folder. handler may list several
	 * handlers, joined by commas; the handlers keep a category's first config, so one test per category.
	 */
	Path run(String parser, String category, String handler, byte[]... frames) throws Exception {
		// Every frame goes into one capture file, in the order given, so frames that must come
		// first are listed first.
		Path capture = write(dir.resolve("in.bin"), frames);
		JSONObject config = client(capture.toUri().toString(), "STEP", "com.rennetra.bfcodec.parse." + parser,
				category, dir.resolve("out"), handler.split(","));
		// Set after client() has built parse_params; the expected rows below assume no tag
		// columns.
		config.getJSONObject("parse_params").put("showTagCol", false);
		runToEnd(config);
		return dir.resolve("out");
	}

	/** The data lines of a CSV file; FileMultipleEntityHandler writes after end() returns. */
	static List<String> rows(Path file, int count) throws Exception {
		// Polls up to 50 times at 100 ms until the file holds more than count lines, that is a
		// header plus count rows. It falls through on timeout, so a slow writer fails the
		// assertion below, with the lines printed.
		for (int i = 0; i < 50 && !(Files.exists(file) && lines(file).size() > count); i++)
			Thread.sleep(100);
		List<String> lines = lines(file);
		// Exactly count data lines are expected: rows(f, 2) needs 3 lines, and an extra row fails
		// as well.
		assertEquals(count, lines.size() - 1, lines.toString());
		return lines.subList(1, lines.size());
	}

	/**
	 * Every record built here is little-endian, except HSIL, which uses ByteBuffer's default
	 * big-endian order.
	 */
	static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** A CFFEX (360 bytes) or SHFE (368 bytes, no pad after level 5, then ActionDay) record. */
	static byte[] ctp(String sid, double last, int volume, boolean shfe) {
		// Offsets: 9-byte day and 9-byte group end at 18, and position(20) pads to 20. Then an
		// int, seven doubles and the volume end at 84, padded to 88.
		ByteBuffer b = le(shfe ? 368 : 360);
		b.put(field("20240605", 9)).put(field("SG01", 9)).position(20);
		b.putInt(1).putDouble(last).putDouble(3590.0).putDouble(3588.6).putDouble(150234.0).putDouble(3585.0)
				.putDouble(3586.0).putDouble(3584.2).putInt(volume).position(88);
		b.putDouble(1.5e9).putDouble(150259.0).putDouble(Double.MAX_VALUE).putDouble(Double.MAX_VALUE)
				.putDouble(3949.0).putDouble(3231.0).putDouble(0).putDouble(0);
		// Eight doubles end at 152; the 9-byte time ends at 161, padded to 164; the millis int and
		// the 31-byte sid end at 199, padded to 200.
		b.put(field("09:30:00", 9)).position(164);
		b.putInt(500).put(field(sid, 31)).position(200);
		// Each level holds bid double, int, 4 pad bytes, ask double, int and 4 pad bytes: 32
		// bytes, so 5 levels reach 360. With last 3585.4, level 0 is bid 3584.4 x 10 and ask
		// 3586.4 x 20.
		for (int lv = 0; lv < 5; lv++) {
			b.putDouble(last - lv - 1).putInt(10 + lv).position(b.position() + 4);
			b.putDouble(last + lv + 1).putInt(20 + lv);
			// SHFE drops the final pad, reaching 356. The 9-byte ActionDay then ends at 365 inside
			// the 368-byte buffer.
			if (!shfe || lv < 4)
				b.position(b.position() + 4);
		}
		if (shfe)
			b.put(field("20240605", 9));
		return b.array();
	}

	/** A DCE best-quote record of m2409 (264 bytes, then extra zero bytes): bid 3559.0 x 41, ask 3561.0 x 36. */
	static byte[] dceBest(int extra) {
		// Date and contract end at 28, padded to 32; the int ends at 36 and the record skips to
		// 80. The next fields end at 132, padded to 136.
		ByteBuffer b = le(264 + extra);
		b.put(field("20240605", 8)).put(field("m2409", 20)).position(32);
		b.putInt(990001).position(80);
		b.putDouble(3560.0).putDouble(3562.0).putDouble(3557.0).putInt(6).putInt(3400).putDouble(1.2104e8)
				.putInt(1500000).putInt(1500120).putInt(120).position(136);
		// Offsets run 200 after the eight doubles, 224 after both quote groups, 232 after the last
		// double and 244 after the 12-byte time, padded to 248. The last two doubles end at 264,
		// and any extra bytes stay zero.
		b.putDouble(0).putDouble(3102.0).putDouble(4125.0).putDouble(3810.27).putDouble(3311.73).putDouble(3561.0)
				.putDouble(3558.0).putDouble(3559.0).putInt(41).putInt(0).putDouble(3561.0).putInt(36).putInt(0)
				.putDouble(3560.0).put(field("09:00:00.500", 12)).position(248);
		b.putDouble(3560.0).putDouble(0);
		return b.array();
	}

	@Test
	void cffexLevel1ToDatedMultipleFiles() throws Exception {
		// Two contracts in one frame: the multiple handler writes one file per contract, while the
		// data pool handler puts both in one snap file, hence the 2 rows there.
		Path out = run("CFFEXMsgParse", "16", MULTIPLE + "," + DATA_POOL,
				stepFrame("UA7401", T, "16", concat(ctp("IF2406", 3585.4, 1550, false), ctp("IH2406", 2481.0, 900, false))));
		List<String> r = rows(out.resolve("20240605/UA7401/cffex_L1_UA7401_IF2406_20240605.csv"), 1);
		assertTrue(r.get(0).startsWith("UA7401,"), r.get(0));
		assertTrue(r.get(0).contains("," + T + ",20240605,SG01,1,3585.4,3590.0,3588.6,150234.0,3585.0,3586.0,3584.2,1550,"), r.get(0));
		assertTrue(r.get(0).endsWith(",IF2406,3584.4 10,3583.4 11,3582.4 12,3581.4 13,3580.4 14,3586.4 20,3587.4 21,3588.4 22,3589.4 23,3590.4 24"), r.get(0));
		assertTrue(rows(out.resolve("20240605/UA7401/cffex_L1_UA7401_IH2406_20240605.csv"), 1).get(0).contains(",2481.0,"));
		// The data pool handler dates its file by the STEP time too.
		assertTrue(rows(out.resolve("20240605/snap/cffex_L1_snap_20240605_UA7401.csv"), 2).stream()
				.anyMatch(l -> l.contains("," + T + ",20240605,SG01,1,3585.4,")));
	}

	@Test
	void cffexLevel2ToDatedMultipleFiles() throws Exception {
		// Category 27 gives an L2 file, whose levels carry a third value ("3584.4 10 0").
		Path out = run("CFFEXMsgParse", "27", MULTIPLE, stepFrame("UA7401", T, "27", ctp("IF2406", 3585.4, 1550, false)));
		String r = rows(out.resolve("20240605/UA7401/cffex_L2_UA7401_IF2406_20240605.csv"), 1).get(0);
		assertTrue(r.contains(",3585.4,3590.0,") && r.contains(",IF2406,3584.4 10 0,"), r);
	}

	@Test
	void shfeToDatedMultipleFiles() throws Exception {
		// shfe true appends ActionDay, which becomes the last column, ",20240605".
		Path out = run("SHFEMsgParse", "25", MULTIPLE, stepFrame("UA7501", T, "25", ctp("cu2407", 80200.0, 1550, true)));
		String r = rows(out.resolve("20240605/UA7501/shfe_L1_UA7501_cu2407_20240605.csv"), 1).get(0);
		assertTrue(r.contains("," + T + ",20240605,SG01,1,80200.0,"), r);
		assertTrue(r.endsWith(",cu2407,80199.0 10,80198.0 11,80197.0 12,80196.0 13,80195.0 14,80201.0 20,80202.0 21,80203.0 22,80204.0 23,80205.0 24,20240605"), r);
	}

	@Test
	void shfeStatisticsCountEachPackageAndTheBytesSinceTheLastSample() throws Exception {
		JSONObject c = client("file:///none", "STEP", "com.rennetra.bfcodec.parse.SHFEMsgParse", "25", dir.resolve("out"),
				"com.rennetra.bfcodec.service.CacheEntityPoolHandler");
		c.getJSONObject("parse_params").put("cacheThreadSize", 1).put("showTagCol", false);
		Cache.putCache("startTime", System.currentTimeMillis());
		IMsgParse parse = ClientFactory.createParse(null, c);
		ShFastDecodeTest.Categories.forget("25");
		byte[] frame = stepFrame("UA7501", T, "25", ctp("cu2407", 80200.0, 1550, true));
		OutputHandlerTest.feed(parse, frame);
		StatisticsEntity s = (StatisticsEntity) Cache.getCache("stat_2_1");
		// The next package comes a minute later; both were received since the last sample.
		s.setLastMillis(s.getLastMillis() - 60000);
		OutputHandlerTest.feed(parse, frame);
		// Two packages of 368 bytes each: 736.
		assertEquals(2 * 368, s.getTotlaPackageLenth());
		// 736 bytes times 8 bits over 60 s is about 98.13; the delta of 3 allows for the real
		// milliseconds that pass on top of the backdated minute.
		assertEquals(2 * 368 * 8000 / 60000.0, s.getBandWidth(), 3);
	}

	@Test
	void zceToDatedMultipleFiles() throws Exception {
		// 16-byte contract, two longs, four doubles, two longs and a 16-byte time fill exactly 96
		// bytes.
		ByteBuffer b = le(96);
		b.put(field("SR409", 16)).putLong(7700010).putLong(5505).putDouble(6420.0).putDouble(Double.MAX_VALUE)
				.putDouble(2.7285e8).putDouble(6419.0).putLong(8500).putLong(420030).put(field("09:00:00.500", 16));
		Path out = run("ZCEMsgParse", "24", MULTIPLE, stepFrame("UA7017", T, "24", b.array()));
		// The Double.MAX_VALUE field is expected as 0.0, and 2.7285e8 prints as 2.7285E8, Java's
		// double text.
		assertEquals(List.of("UA7017," + T + ",SR409,7700010,5505,6420.0,0.0,2.7285E8,6419.0,8500,420030,09:00:00.500"),
				rows(out.resolve("20240605/UA7017/zce_L2_UA7017_SR409_20240605.csv"), 1));
	}

	@Test
	void dce1BestQuotesToDatedFiles() throws Exception {
		// 8-byte date plus 80-byte contract ends at 88; the int ends at 92, padded to 96. The row
		// shows the contract's space as an underscore.
		ByteBuffer b = le(196);
		b.put(field("20240605", 8)).put(field("SP m2409&m2501", 80)).putInt(880003).position(96);
		b.putDouble(-12.0).putDouble(-14.0).putDouble(-10.0).putDouble(-72.0).putDouble(68.0).putDouble(288.0)
				.putDouble(-312.0).putDouble(-13.0).putInt(21).position(168);
		b.putDouble(-11.0).putInt(19).position(184);
		b.put(field("09:00:00", 8)).putInt(0);
		// Two message ids, each written to its own single file named after it.
		Path out = run("DCE1MsgParse", "21", SINGLE, stepFrame("UA7102", T, "21", b.array()),
				stepFrame("UA7101", T, "21", dceBest(8)));
		String r = rows(out.resolve("20240605/dce_L1_UA7102_20240605.csv"), 1).get(0);
		assertTrue(r.contains("," + T + ",20240605,SP_m2409&m2501,880003,-12.0,-14.0,-10.0,-72.0,68.0,288.0,-312.0,"), r);
		assertTrue(r.contains(",-312.0,-13.0,21,-11.0,19,09:00:00,-13.0 21,"), r);
		// The best quote fills both the bid and ask columns and level 1.
		r = rows(out.resolve("20240605/dce_L1_UA7101_20240605.csv"), 1).get(0);
		assertTrue(r.contains(",3561.0,3558.0,3559.0,41,0,3561.0,36,0,3560.0,09:00:00.500,"), r);
		// Only level 1 is filled from the best quote; the four empty levels print as " 0".
		assertTrue(r.endsWith(",3559.0 41, 0, 0, 0, 0,3561.0 36, 0, 0, 0, 0"), r);
	}

	@Test
	void dce2TradingStatusAndUpdatesToDatedFiles() throws Exception {
		// 12-byte time, 2-byte status at 13 and 80-byte text at 16 end at 96 of 97 bytes.
		ByteBuffer b = le(97);
		b.put(field("09:00:00.500", 12)).position(13);
		b.put(field("01", 2)).position(16);
		b.put(field("m2409 continuous", 80));
		ByteBuffer price = le(96);
		price.put(field("m2409", 80)).position(88);
		price.putDouble(3559.0);
		// Contract ends at 80, the int at 84 (padded to 88), the second int at 92 (padded to 96),
		// and two doubles fill 112.
		ByteBuffer orders = le(112);
		orders.put(field("m2409", 80)).putInt(5100).position(88);
		orders.putInt(4890).position(96);
		orders.putDouble(3557.0).putDouble(3563.0);
		// The UA7201 snapshot must come before the UA7203 and UA7204 updates that change it.
		Path out = run("DCE2MsgParse", "22", SINGLE + "," + POOL, stepFrame("UA7205", T, "22", b.array()),
				stepFrame("UA7201", T, "22", dceBest(8 + 112)), stepFrame("UA7203", T, "22", price.array()),
				stepFrame("UA7204", T, "22", orders.array()));
		assertEquals(List.of("UA7205,," + T + ",09:00:00.500,01,m2409_continuous"),
				rows(out.resolve("20240605/dce_L2_UA7205_20240605.csv"), 1));
		// UA7203 and UA7204 update the stored UA7201 snapshot; the pool handler, which renders
		// later, still writes each record as it was sent, under its own columns.
		List<String> r = rows(out.resolve("20240605/snap/dce_L2_snap_m2409_20240605.csv"), 3);
		assertTrue(r.stream().anyMatch(l -> l.startsWith("UA7201,," + T + ",20240605,m2409,990001,,3560.0,")), r.toString());
		assertTrue(r.contains("UA7203,," + T + ",m2409,3559.0"), r.toString());
		assertTrue(r.contains("UA7204,," + T + ",m2409,5100,4890,3557.0,3563.0"), r.toString());
	}

	@Test
	void hsilToDatedFile() throws Exception {
		ByteBuffer b = ByteBuffer.allocate(96);
		b.put(field("HSI", 7)).put(field("N", 1)).put(field("09:30:02", 8)).putDouble(18453.34).putDouble(56.83)
				.putDouble(18465.84).putDouble(18429.98).putDouble(18451.78).putLong(1521000000L).putDouble(18450.23)
				.putDouble(0).putDouble(18396.51).putDouble(0.31);
		// This frame uses its own STEP time, 09:30:02, rather than T.
		Path out = run("HSILMsgParse", "26", SINGLE, stepFrame("UA4601", "20240605-09:30:02.000", "26", b.array()));
		String r = rows(out.resolve("20240605/hsil_L1_UA4601_20240605.csv"), 1).get(0);
		assertTrue(r.endsWith(",HSI,N,2024-06-05 09:30:02,18453.34,56.83,18465.84,18429.98,18451.78,1521000000,18450.23,0.0,18396.51,0.31"), r);
	}
}
