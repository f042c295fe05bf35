/*
 * Builds SH binary captures byte by byte and runs them through a file client with a level-1 or
 * level-2 parser. The last test uses the STEP protocol instead of SHBin. It then reads back the
 * CSV files that the single-entity handler writes under out/<date>. Records go into a packet, a
 * packet becomes a frame's body, and frames are written back to back. The shared counter seq
 * numbers frames in the order they are built.
 */
package com.rennetra.bfcodec;

import static com.rennetra.bfcodec.Captures.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SH binary captures (protocol SHBin) read by a file client, decoded by SHL1BinMsgParse and
 * SHL2BinMsgParse, and written by FileSingleEntityHandler.
 */
class SHBinDecodeTest {

	@TempDir
	Path dir;

	/**
	 * Pre-incremented by frame, so the first frame gets MsgSeqNum 1 unless a test sets seq first.
	 */
	private long seq = 0;

	/** Head (type, SendingTime, MsgSeqNum, BodyLength), body and a checksum the decoder ignores. */
	private byte[] frame(String type, long sendingTime, byte[] body) {
		// The 28 bytes of overhead are a 24-byte head (4 type, 8 time, 8 sequence, 4 length) plus
		// a 4-byte checksum written as zero.
		return ByteBuffer.allocate(28 + body.length).put(field(type, 4)).putLong(sendingTime).putLong(++seq)
				.putInt(body.length).put(body).putInt(0).array();
	}

	/** A level-2 packet: CategoryID, MsgSeqID, MsgCount, then records of equal length. */
	private byte[] packet(String type, long sendingTime, int category, byte[]... recs) {
		// The buffer is sized from the first record, so at least one record is needed and all must
		// have the same length; MsgSeqID is always 1.
		ByteBuffer b = ByteBuffer.allocate(12 + recs.length * recs[0].length).putInt(category).putInt(1)
				.putInt(recs.length);
		for (byte[] r : recs)
			b.put(r);
		return frame(type, sendingTime, b.array());
	}

	/** The 69-byte record of 3201 and 3209. */
	private static byte[] trade(String sid, int time, long price, long qty, String flag) {
		// The fields sum to 8 + 4 + 4 + 4 + 6 * 8 + 1 = 69 bytes. The amount is price * qty * 100,
		// e.g. 6630 * 20000 * 100 = 13260000000.
		return ByteBuffer.allocate(69).put(field(sid, 8)).putInt(time).putInt(1).putInt(201).putLong(5004)
				.putLong(price).putLong(qty).putLong(price * qty * 100).putLong(900101).putLong(900103)
				.put(field(flag, 1)).array();
	}

	/** A 3202 (quote 20 bytes) or 3108 (quote 12 bytes) snapshot with one bid and one offer level. */
	private static byte[] snapshot(int time, int fixed, int quote, int tail) {
		// Fixed part, then per side a one-byte level count and one quote, then two bytes and the
		// tail. That gives 92 + 42 + 2 + 152 = 288 bytes for 3202 and 52 + 26 + 2 + 40 = 120 for
		// 3108.
		ByteBuffer b = ByteBuffer.allocate(fixed + 2 * (1 + quote) + 2 + tail).put(field("688981", 8)).putInt(time)
				.put(field("TRADE", 8));
		// Each side's level count is set to 1 and everything else stays zero; the 3202 checks read
		// 1 and 0 from these bytes.
		b.position(fixed).put((byte) 1).position(fixed + 1 + quote).put((byte) 1);
		return b.array();
	}

	/**
	 * Split with limit -1 keeps trailing empty fields so columns stay aligned with the header; a
	 * line with fewer fields than the header throws.
	 */
	private static List<Map<String, String>> rows(Path file) throws Exception {
		List<String> lines = lines(file);
		String[] head = lines.get(0).split(",", -1);
		List<Map<String, String>> rows = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			String[] v = line.split(",", -1);
			Map<String, String> row = new HashMap<>();
			for (int i = 0; i < head.length; i++)
				row.put(head[i], v[i]);
			rows.add(row);
		}
		return rows;
	}

	private void decode(Path capture, String parseClass, String category) throws Exception {
		JSONObject config = client(capture.toUri().toString(), "SHBin", "com.rennetra.bfcodec.parse." + parseClass,
				category, dir.resolve("out"), "com.rennetra.bfcodec.service.FileSingleEntityHandler");
		runToEnd(config);
	}

	@Test
	void level2TicksSnapshotsAndOverview() throws Exception {
		// The 20-byte body is three ints and an 8-byte status. The 产品类别 checked later is the
		// packet's category 6, not a body field.
		byte[] overview = ByteBuffer.allocate(20).putInt(9150000).putInt(20240102).putInt(2345).put(field("START", 8))
				.array();
		byte[] index = ByteBuffer.allocate(80).put(field("000001", 8)).putInt(100006).putInt(10000600).array();
		byte[] order = ByteBuffer.allocate(58).put(field("600000", 8)).putInt(9300001).putInt(1).putInt(101)
				.putLong(5001).putLong(6610).putLong(30000).putLong(900101).put(field("B", 1)).put(field("A", 5))
				.array();
		// Category 6 packets carry the overview, index and snapshots; category 7 packets carry the
		// order and trades. The two 3209 records and the two 3108 snapshots come back in the order
		// sent.
		Path capture = write(dir.resolve("l2.bin"), packet("3115", 20240102091500000L, 6, overview),
				packet("3113", 20240102100006010L, 6, index), packet("3202", 20240102093003000L, 6, snapshot(93003, 92, 20, 152)),
				packet("3108", 20240102093000000L, 6, snapshot(93000, 52, 12, 40)),
				packet("3108", 20240102150500000L, 6, snapshot(150500, 52, 12, 40)),
				packet("5801", 20240102093000040L, 7, order),
				packet("3201", 20240102131503500L, 7, trade("600000", 13150301, 6630, 20000, "B"),
						trade("688981", 13150322, 52550, 800, "S")),
				packet("3209", 20240102151000200L, 7, trade("688981", 15100012, 52560, 400, "S"),
						trade("688981", 15100045, 52560, 200, "B")));
		decode(capture, "SHL2BinMsgParse", "6");

		Path out = dir.resolve("out/20240102");
		// The record time is appended to the date, so 13150301 gives 2024010213150301.
		List<Map<String, String>> trades = rows(out.resolve("sh2bin_L2_3201_20240102.csv"));
		assertEquals(List.of("2024010213150301", "B"), List.of(trades.get(0).get("数据生成时间"), trades.get(0).get("内外盘标志：")));
		assertEquals(List.of("2024010213150322", "S"), List.of(trades.get(1).get("数据生成时间"), trades.get(1).get("内外盘标志：")));
		List<Map<String, String>> fixed = rows(out.resolve("sh2bin_L2_3209_20240102.csv"));
		assertEquals("S", fixed.get(0).get("内外盘标志："));
		assertEquals("B", fixed.get(1).get("内外盘标志："));
		Map<String, String> ord = rows(out.resolve("sh2bin_L2_5801_20240102.csv")).get(0);
		// The seven-digit order time 9300001 is zero-padded, giving 2024010209300001.
		assertEquals(List.of("2024010209300001", "30000", "900101", "B"),
				List.of(ord.get("数据生成时间"), ord.get("剩余委托量"), ord.get("原始订单号"), ord.get("订单类型")));
		Map<String, String> ov = rows(out.resolve("sh2bin_L2_3115_20240102.csv")).get(0);
		assertEquals(List.of("6", "20240102", "2345", "START"), List.of(ov.get("产品类别"), ov.get("市场日期"),
				ov.get("最大产品数目（包括指数）"), ov.get("全市场行情状态")));
		Map<String, String> idx = rows(out.resolve("sh2bin_L2_3113_20240102.csv")).get(0);
		assertEquals(List.of("6", "10000600"), List.of(idx.get("产品类别"), idx.get("成交时间")));
		assertEquals("1", rows(out.resolve("sh2bin_L2_3202_20240102.csv")).get(0).get("买盘价位数量"));
		assertEquals("0", rows(out.resolve("sh2bin_L2_3202_20240102.csv")).get(0).get("ETF赎回金额"));
		List<Map<String, String>> ph = rows(out.resolve("sh2bin_L2_3108_20240102.csv"));
		assertEquals(List.of("6", "1"), List.of(ph.get(0).get("产品类别"), ph.get(0).get("买盘价位数量")));
		// 93000 is padded to 093000, so the 09:30 row is dated like the 15:05 one.
		assertEquals(List.of("20240102093000000", "20240102150500000"),
				List.of(ph.get(0).get("数据生成时间"), ph.get(1).get("数据生成时间")));
	}

	@Test
	void level1OverviewM101AndMD301() throws Exception {
		byte[] body = ByteBuffer.allocate(14).put((byte) 1).put((byte) 1).put(field("START", 8)).putInt(2345).array();
		// An M102 of stream MD301 whose entries are x (52.55, 3000) and z2 (777).
		byte[] md301 = ByteBuffer.allocate(111).position(10).put(field("MD301", 5)).put(field("688981", 8))
				.position(71).putShort((short) 2).put(field("x", 2)).putLong(5255000).putLong(3000).put((byte) 0)
				.put(field("z2", 2)).putLong(0).putLong(777).put((byte) 0).array();
		// Makes the M101 frame's MsgSeqNum 7, which the 消息号 column must echo.
		seq = 6;
		Path capture = write(dir.resolve("l1.bin"), frame("M101", 20240102091500000L, body),
				frame("M102", 20240102150500000L, md301));
		decode(capture, "SHL1BinMsgParse", "47");

		Map<String, String> m101 = rows(dir.resolve("out/20240102/shbin_L1_M101_20240102.csv")).get(0);
		assertEquals(List.of("7", "2345", "START"),
				List.of(m101.get("消息号"), m101.get("最大产品数目（包括指数）"), m101.get("全市场行情状态")));
		Map<String, String> x = rows(dir.resolve("out/20240102/shbin_L1_M102_MD301_20240102.csv")).get(0);
		// Entry x's two longs share one column joined by a space, while z2 contributes only its
		// second long, 777.
		assertEquals(List.of("5255000 3000", "777"), List.of(x.get("动态参考价格 及虚拟匹配数量"), x.get("总持仓量")));
	}

	@Test
	void level1SnapshotFollowedByAnotherMessageInOneStepFrame() throws Exception {
		// A 73-byte body with the stream id at offset 10 and the security id after it; the rest
		// stays zero.
		byte[] md002 = ByteBuffer.allocate(73).position(10).put(field("MD002", 5)).put(field("600000", 8)).array();
		// One STEP frame carries an M102 frame followed by an S003 frame with an empty body, so
		// the parser must find the second frame after the first.
		Path capture = write(dir.resolve("l1step.bin"), stepFrame("UA3102", "20240102-09:30:00.000", "48",
				concat(frame("M102", 20240102093000000L, md002), frame("S003", 20240102093000000L, new byte[0]))));
		runToEnd(client(capture.toUri().toString(), "STEP", "com.rennetra.bfcodec.parse.SHL1BinMsgParse", "48",
				dir.resolve("out"), "com.rennetra.bfcodec.service.FileSingleEntityHandler"));

		// Exactly one row means the trailing S003 neither repeats the snapshot nor breaks its
		// decoding.
		assertEquals(1, rows(dir.resolve("out/20240102/shbin_L1_M102_MD002_20240102.csv")).size());
	}
}
