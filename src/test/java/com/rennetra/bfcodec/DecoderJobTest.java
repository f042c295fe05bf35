/*
 * Runs a file client end to end over a two-frame capture and checks the CSV rows it writes, one
 * file per SZ message type.
 */
package com.rennetra.bfcodec;

import static com.rennetra.bfcodec.Captures.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The decoder job: a file client reads STEP-framed SZ data and FileSingleEntityHandler writes CSV. */
class DecoderJobTest {

	@TempDir
	Path dir;

	@Test
	void fileClientWritesSzCsv() throws Exception {
		byte[] snap = szSnapshot(20240315093003000L, "000001", 102000, 1523, 123450000, 126289350000L,
				szEntry("2", 10230000, 0, 0, 0), szEntry("0", 10220000, 100000, 1, 5, 30000, 70000));
		byte[] order = szOrder(300192, "011", 7, "000001", 102200, 50000, "1", 20240315093000120L,
				field("2", 1));
		Path capture = write(dir.resolve("sz.bin"), stepFrame("UA5803", "20240315093003000", "5", snap),
				stepFrame("UA5803", "20240315093000120", "25", order));
		// The category list names both frames' 10142 values, 5 and 25.
		JSONObject config = client(capture.toUri().toString(), "STEP", "com.rennetra.bfcodec.parse.SZMsgParse",
				"5,25", dir.resolve("out"), "com.rennetra.bfcodec.service.FileSingleEntityHandler");

		runToEnd(config);

		// Both files sit under the 20240315 folder, and each file name carries that date and its
		// message type.
		List<String> snaps = lines(dir.resolve("out/20240315/sz_L2_300111_20240315.csv"));
		assertEquals(2, snaps.size());
		assertTrue(snaps.get(1).contains(",000001,102000,1523,123450000,126289350000,"), snaps.get(1));
		// The second book entry prints as price, size and order count, then the number of listed
		// orders, 2, then the orders 30000 and 70000.
		assertTrue(snaps.get(1).contains(",10220000 100000 5,2,30000 70000,"), snaps.get(1));
		List<String> orders = lines(dir.resolve("out/20240315/sz_L2_300192_20240315.csv"));
		// The order's price of 102200 comes out as 102200.0, and its one tail byte, 2, follows the
		// transact time.
		assertTrue(orders.get(1).endsWith(",7,011,000001,102,102200.0,50000,1,20240315093000120,2,,,,0,0"),
				orders.get(1));
	}
}
