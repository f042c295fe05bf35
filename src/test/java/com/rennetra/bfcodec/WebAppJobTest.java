/*
 * Starts the Spring Boot app on a random port under /codec. Beforehand, @BeforeAll writes into a
 * static temp dir a six-frame SZ capture, a codecConfig.json naming one cache-handled client, a
 * logging config and codec.properties. The test polls the /v1 endpoints until all six records are
 * decoded. It then checks the history, snapshot, order, trade, totals, code list, properties and
 * unknown-market answers.
 */
package com.rennetra.bfcodec;

import static com.rennetra.bfcodec.Captures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The web app job: BFCodecApplication opens a file client (SZMsgParse, CacheEntityPoolHandler) on a
 * capture the test writes and serves the decoded data while the client runs. A client whose only
 * handler is the cache never ends, so Main's loop never exits the JVM.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "server.servlet.context-path=/codec")
class WebAppJobTest {

	@TempDir
	static Path dir;

	/**
	 * Restored in restore so later classes in the JVM do not keep the temp dir as user.dir.
	 */
	private static String userDir;

	@Autowired
	private TestRestTemplate rest;

	@DynamicPropertySource
	static void configDir(DynamicPropertyRegistry registry) {
		registry.add("config_dir", () -> dir.resolve("config").toString());
	}

	/** Main reads ./config under user.dir, so the app starts with the temp dir as working directory. */
	@BeforeAll
	static void writeConfig() throws Exception {
		Path conf = Files.createDirectories(dir.resolve("config"));
		// Volume 123450000 comes back from /snap as 1234500 and bid size 100000 as 1000, both
		// divided by 100, while prices and the traded value stay as sent. The type 2 entry at
		// 10230000 appears in neither buyList nor sellList.
		byte[] snap = szSnapshot(20240315093003000L, "000001", 102000, 1523, 123450000, 126289350000L,
				szEntry("2", 10230000, 0, 0, 0), szEntry("0", 10220000, 100000, 1, 5, 30000, 70000),
				szEntry("1", 10240000, 20000, 1, 1, 20000));
		byte[] earlier = szSnapshot(20240315093001000L, "000001", 102000, 1500, 120000000, 122400000000L);
		// /ord and /doc show price 102200 as 10.220 and size 50000 as 500.
		byte[] bid = szOrder(300192, "011", 7, "000001", 102200, 50000, "1", 20240315093000120L, field("2", 1));
		byte[] ask = szOrder(300192, "011", 8, "000001", 102400, 30000, "2", 20240315093000250L, field("2", 1));
		byte[] trade = szTrade(9, "000001", 7, 8, 102300, 20000, "F", 20240315093000380L);
		// A status record (390013) before the market opens: a SnapTickEntity of snapType 0.
		byte[] status = szMessage(390013, java.nio.ByteBuffer.allocate(34).putLong(20240315091500000L)
				.putShort((short) 1).put(field("000001", 8)).put(field("102", 4)).put(field("", 8)).putInt(0).array());
		// Records go under category 5 for status and snapshots and 25 for orders and trade; both
		// appear in the client's category string.
		Path capture = write(dir.resolve("sz.bin"), stepFrame("UA5803", "20240315091500000", "5", status),
				stepFrame("UA5803", "20240315093000120", "25", bid),
				stepFrame("UA5803", "20240315093000250", "25", ask),
				stepFrame("UA5803", "20240315093000380", "25", trade),
				stepFrame("UA5803", "20240315093001000", "5", earlier),
				stepFrame("UA5803", "20240315093003000", "5", snap));
		// org.json is named in full because the imported JSONObject is fastjson's, used for the
		// answers.
		org.json.JSONObject client = client(capture.toUri().toString(), "STEP",
				"com.rennetra.bfcodec.parse.SZMsgParse", "5,25", dir.resolve("out"),
				"com.rennetra.bfcodec.service.CacheEntityPoolHandler");
		// One cache worker: each one polls its queue without pause for the rest of the JVM.
		client.getJSONObject("parse_params").put("showHis", true).put("cacheThreadSize", 1);
		Files.writeString(conf.resolve("codecConfig.json"),
				new org.json.JSONObject().put("client", new org.json.JSONArray().put(client)).toString());
		Files.writeString(conf.resolve("log4j2-spring.xml"), "<Configuration><Appenders><Console name=\"C\"/>"
				+ "</Appenders><Loggers><Root level=\"warn\"><AppenderRef ref=\"C\"/></Root></Loggers></Configuration>");
		Files.writeString(conf.resolve("codec.properties"),
				"market.all=SZ L2,sz2\nmarket.defNameCode=SZ L2,sz2\nsz2.content=snap:Snapshot\n");
		userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.toString());
	}

	@AfterAll
	static void restore() {
		System.setProperty("user.dir", userDir);
	}

	private String get(String path) {
		// TestRestTemplate resolves paths against the random port and the /codec context path, so
		// only /v1 is added here.
		return rest.getForObject("/v1/" + path, String.class);
	}

	@Test
	void servesDecodedSzData() throws Exception {
		JSONArray doc = null;
		// Decoding runs on the client's own threads, so the history is polled every 100 ms for up
		// to about 10 s. It stops once it holds 12 elements: a time and an entry for each of the
		// six records.
		for (int i = 0; i < 100 && (doc == null || doc.size() < 12); i++) {
			Thread.sleep(100);
			doc = JSON.parseObject(get("sz2/doc/000001")).getJSONArray("data");
		}
		// History, newest first: time, entry; both snapshots and both orders keep their own values,
		// each record its type.
		assertEquals(12, doc.size(), String.valueOf(doc));
		// Newest first: indexes 0 and 1 are the 09:30:03 snapshot, 2 and 3 the 09:30:01 one, and
		// 10 and 11 the status record.
		assertEquals("09:30:03", doc.get(0));
		assertEquals("1234500", doc.getJSONObject(1).getString("totalVolumeTrade"));
		assertEquals("09:30:01", doc.get(2));
		assertEquals("1200000", doc.getJSONObject(3).getString("totalVolumeTrade"));
		assertEquals("09:15:00", doc.get(10));
		java.util.Set<String> orderPrices = new java.util.HashSet<>(), msgTypes = new java.util.HashSet<>();
		// Odd indexes hold the entries; sets drop duplicates and ignore order, so the six entries
		// need only show these pairs.
		for (int i = 1; i < 12; i += 2) {
			JSONObject entry = doc.getJSONObject(i);
			if ("1".equals(entry.getString("flag")))
				orderPrices.add(entry.getString("price") + " " + entry.getString("orderQty"));
			msgTypes.add(entry.getString("flag") + " " + entry.getString("msgType"));
		}
		assertEquals(java.util.Set.of("10.220 500", "10.240 300"), orderPrices);
		assertEquals(java.util.Set.of("0 null", "1 300192", "2 300191"), msgTypes);

		String raw = get("sz2/snap/000001");
		// fastjson writes $ref for an object it meets twice; none here means every value is
		// written out in full.
		assertFalse(raw.contains("$ref"), raw);
		JSONObject answer = JSON.parseObject(raw);
		JSONObject snap = answer.getJSONObject("snap");
		assertEquals("102000", snap.getString("prevClosePx"));
		assertEquals("1234500", snap.getString("totalVolumeTrade"));
		assertEquals("126289350000", snap.getString("totalValueTrade"));
		assertEquals(java.util.List.of("10220000"), snap.getJSONArray("buyList"));
		assertEquals(java.util.List.of("1000"), snap.getJSONArray("amtBuyList"));
		assertEquals(java.util.List.of("10240000"), snap.getJSONArray("sellList"));
		assertEquals("300 700", snap.getString("buyOrderQty"));
		assertEquals("1523", answer.getJSONObject("extendField").getString("成交笔数"));

		JSONArray ord = JSON.parseObject(get("sz2/ord/000001")).getJSONArray("data");
		// Eight values for the two orders; containsAll leaves their order free.
		assertEquals(8, ord.size(), String.valueOf(ord));
		assertTrue(ord.containsAll(java.util.List.of("10.220", "500", "买", "10.240", "300", "卖")), String.valueOf(ord));
		assertEquals(java.util.List.of("09:30:00", "10.230", "200", "成交"),
				JSON.parseObject(get("sz2/trd/000001")).getJSONArray("data"));

		JSONObject total = JSON.parseObject(get("sz2/total/000001")).getJSONObject("data");
		// Six, one per record in the capture.
		assertEquals("6", total.getString("msgCounts"));
		assertEquals("532B", total.getString("totalMsgLength"));

		assertEquals("[{\"data\":\"\",\"value\":\"000001\"}]",
				JSON.parseObject(get("showCode?market=sz2")).getString("codeList"));
		JSONObject props = JSON.parseObject(get("getProperties"));
		assertEquals("sz2", props.getString("marketCode"));
		assertEquals("SZ L2", props.getString("marketName"));

		// An unknown market answers with an empty result.
		assertEquals("{\"snap\":{}}", get("xx9/snap/000001"));
		assertEquals("{}", get("xx9/ord/000001"));
	}
}
