package com.rennetra.bfcodec;

import static com.rennetra.bfcodec.Captures.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SZ binary decoding through a file client, SZMsgParse and a file handler: the bid/ask summary
 * (x3/x4) columns, the stream 071 order tail, the stream 410 bond book, the stream 630 HK book and
 * the level-0 snapshot header, read by column title from the CSV files written.
 */
class SZDecodeJobTest {

	@TempDir
	Path dir;

	/** The rows of the CSV file written for one message type, each row keyed by column title. */
	static class Rows {
		final List<String> lines;

		Rows(Path out, String mtype) throws Exception {
			try (Stream<Path> files = Files.walk(out)) {
				Path file = files.filter(f -> f.getFileName().toString().contains("_" + mtype + "_")).findFirst()
						.orElseThrow(() -> new AssertionError(mtype + " not written"));
				lines = lines(file);
			}
		}

		/** The value under the column titled name, in the row of security sid. */
		String col(String sid, String name) {
			List<String> title = Arrays.asList(lines.get(0).split(",", -1));
			assertTrue(title.contains(name), name + " not in " + lines.get(0));
			for (String row : lines)
				if (row.contains("," + sid + ","))
					return row.split(",", -1)[title.indexOf(name)];
			throw new AssertionError(sid + " not in " + lines);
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

	/** An HK snapshot (00700, stream 630): entries of type, price, size and level, then one event time pair. */
	private static byte[] hkSnapshot() {
		ByteBuffer b = ByteBuffer.allocate(512);
		b.putLong(20240315093003000L).putShort((short) 1630).put(field("630", 3)).put(field("00700", 8))
				.put(field("102", 4)).put(field("T0", 8)).putLong(3014000).putLong(12011).putLong(882000000)
				.putLong(26812345000000L).putInt(2);
		b.put(field("0", 2)).putLong(304400000).putLong(1200000).putShort((short) 1);
		b.put(field("1", 2)).putLong(304600000).putLong(800000).putShort((short) 1);
		b.putInt(1).putLong(20240315093000000L).putLong(20240315120000000L);
		return szMessage(306311, Arrays.copyOf(b.array(), b.position()));
	}

	/** Each packet in a STEP frame of its category, read by a file client into handler's CSV files. */
	private Path decode(String category, String handler, byte[]... packets) throws Exception {
		byte[][] frames = new byte[packets.length][];
		for (int i = 0; i < packets.length; i++)
			frames[i] = stepFrame("UA5803", "20240315093003000", category.split(",")[i % category.split(",").length], packets[i]);
		JSONObject config = client(write(dir.resolve("sz.bin"), frames).toUri().toString(), "STEP",
				"com.rennetra.bfcodec.parse.SZMsgParse", category, dir.resolve("out"), "com.rennetra.bfcodec.service." + handler);
		runToEnd(config);
		return dir.resolve("out");
	}

	@Test
	void level2SnapshotSummaryOrder071Bond410AndHk630() throws Exception {
		byte[] order = szOrder(300792, "071", 9, "000001", 102300, 1000000, "2", 20240315093107000L,
				ByteBuffer.allocate(3).putShort((short) 14).put((byte) 1).array());
		Path out = decode("5,25", "FileSingleEntityHandler", concat(stockSnapshot(), bondSnapshot(), hkSnapshot()), order);

		Rows snaps = new Rows(out, "300111");
		assertEquals("10050000", snaps.col("000001", "买入委托数量加权平均价"));
		assertEquals("10410000", snaps.col("000001", "卖出委托数量加权平均价"));
		assertEquals("235000000", snaps.col("000001", "买入委托总数"));
		assertEquals("312000000", snaps.col("000001", "卖出委托总数"));
		assertEquals("10220000 1000000 5", snaps.col("000001", "买1"));
		assertEquals("10230000 390000 4", snaps.col("000001", "卖1"));

		Rows bonds = new Rows(out, "300211");
		assertEquals("118650000 50000 3", bonds.col("127045", "买1"));
		assertEquals("20000 30000", bonds.col("127045", "买盘委托明细"));
		assertEquals("118651000 80000 2", bonds.col("127045", "卖1"));

		Rows hk = new Rows(out, "306311");
		assertEquals("304400000 1200000 0", hk.col("00700", "买1"));
		assertEquals("304600000 800000 0", hk.col("00700", "卖1"));

		Rows orders = new Rows(out, "300792");
		assertEquals("2", orders.col("000001", "买卖方向"));
		assertEquals("14", orders.col("000001", "期限(天)"));
		assertEquals("1", orders.col("000001", "期限类型"));
	}

	@Test
	void level0SnapshotHasItsHeader() throws Exception {
		Rows rows = new Rows(decode("6", "FileMultipleEntityHandler", stockSnapshot()), "300111");

		assertEquals("312000000", rows.col("000001", "卖出委托总数"));
		assertEquals("10220000 1000000", rows.col("000001", "买1"));
		assertEquals("10230000 390000", rows.col("000001", "卖1"));
	}
}
