package com.rennetra.bfcodec;

import static com.rennetra.bfcodec.Captures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.rennetra.bfcodec.entity.SnapShotEntity;
import com.rennetra.bfcodec.service.RealTimeService;
import com.rennetra.bfcodec.util.ConfigUtils;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openfast.Context;
import org.openfast.GroupValue;
import org.openfast.Message;
import org.openfast.SequenceValue;
import org.openfast.codec.FastEncoder;
import org.openfast.template.TemplateRegistry;

/**
 * The BJ, HK level-2 and JSE FAST paths: captures encoded with OpenFAST and the shipped template
 * files in config/, read by a file client through each parser into FileSingleEntityHandler CSV.
 */
class FastPathsTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void configDir() {
		ConfigUtils.setConfigDir(Paths.get("config").toAbsolutePath().toString());
	}

	/** One FAST stream with a fresh context, as the decoder resets its context per frame. */
	static byte[] fast(TemplateRegistry reg, Message... msgs) {
		Context c = new Context();
		c.setTemplateRegistry(reg);
		FastEncoder enc = new FastEncoder(c);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Message m : msgs)
			out.writeBytes(enc.encode(m));
		return out.toByteArray();
	}

	static GroupValue entry(Message m, String seq) {
		SequenceValue sv = (SequenceValue) m.getValue(seq);
		if (sv == null) {
			sv = new SequenceValue(m.getTemplate().getSequence(seq));
			m.setFieldValue(seq, sv);
		}
		GroupValue g = new GroupValue(sv.getSequence().getGroup());
		sv.add(g);
		return g;
	}

	List<String> run(String parse, String category, Path capture, String csv, String... handlers) throws Exception {
		JSONObject config = client(capture.toUri().toString(), "STEP", "com.rennetra.bfcodec.parse." + parse,
				category, dir.resolve("out"), "com.rennetra.bfcodec.service.FileSingleEntityHandler");
		for (String h : handlers)
			config.getJSONObject("parse_params").getJSONArray("handler").put("com.rennetra.bfcodec.service." + h);
		runToEnd(config);
		return lines(dir.resolve("out/20240102/" + csv));
	}

	static Message bjSnapshot(TemplateRegistry reg, String sid, String symbol, String upLimit) {
		Message m = new Message(reg.get(4001));
		m.setString("MDStreamID", "MD401");
		m.setString("SecurityID", sid);
		m.setByteVector("Symbol", symbol.getBytes(GBK));
		GroupValue g = entry(m, "MDFullGrp");
		g.setString("MDEntryType", "x76");
		g.setDecimal("MDEntryPx", new BigDecimal(upLimit));
		g = entry(m, "MDFullGrp");
		g.setString("MDEntryType", "x51");
		g.setString("MDEntryTime", "ENG " + sid);
		return m;
	}

	@Test
	void bjSnapshotsInAFixMessage() throws Exception {
		TemplateRegistry reg = templates("SSE_GP_MarketData_Templates.xml");
		byte[] raw = fast(reg, bjSnapshot(reg, "830799", "艾融软件", "55.55"), bjSnapshot(reg, "430047", "诺思兰德", "12.35"));
		String tags = "35=W\u000134=7\u00011180=BJ01\u00011181=7\u0001265=0\u000175=20240102\u0001779=093000000\u0001"
				+ "5468=2\u0001167=ST\u0001339=1\u000195=" + raw.length + "\u000196=";
		byte[] fix = concat(("8=FIXT.1.1\u00019=0\u0001" + tags).getBytes(StandardCharsets.US_ASCII), raw,
				"\u000110=000\u0001".getBytes(StandardCharsets.US_ASCII));
		Path capture = write(dir.resolve("bj.bin"), stepFrame("UA5102", "20240102-09:30:01.000", "5", fix));

		List<String> rows = run("BJMsgParse", "5", capture, "sh_L1_W_20240102.csv");
		assertEquals(3, rows.size());
		assertTrue(rows.get(1).contains(",2024-01-02 09:30:01,830799,艾融软件,ST,1,BJ01,0,20240102,093000000,2,MD401,ENG 830799,"),
				rows.get(1));
		assertTrue(rows.get(1).contains(",55.55,"), rows.get(1));
		assertTrue(rows.get(2).contains(",430047,诺思兰德,") && rows.get(2).contains(",12.35,"), rows.get(2));
	}

	/** One UA2221 security row: 29 cells, the underlying count, then product type to the position limits. */
	static String securityRow(String sid, String count, String posLimits) {
		return sid + "|MAIN|HK0000000001|EQTY|01|" + sid + "|HKD|N1|N2|100|350.200|Y|Y|Y|Y|N|N|Y|20040616|||N|||||||"
				+ "|" + count + "|1||||||N|" + posLimits + "\n";
	}

	static Message hkVcm(TemplateRegistry reg) {
		Message vcm = new Message(reg.get(2205));
		vcm.setString("MessageType", "UA2205");
		vcm.setInteger("DataTimestamp", 101503);
		vcm.setString("SecurityID", "00700");
		vcm.setInteger("VCMStartTime", 101500);
		vcm.setInteger("VCMEndTime", 102000);
		vcm.setInteger("VCMReffPrice", 3510);
		return vcm;
	}

	@Test
	void hkSnapshotsVcmAndSecurityRows() throws Exception {
		TemplateRegistry reg = templates("market_data_templates.xml");
		Message[] snaps = new Message[2];
		String[] sids = { "00700", "00005" };
		for (int i = 0; i < 2; i++) {
			Message m = snaps[i] = new Message(reg.get(2202));
			m.setString("MessageType", "UA2202");
			m.setInteger("DataTimestamp", 101500);
			m.setString("SecurityID", sids[i]);
			m.setInteger("ImageStatus", 1);
			m.setInteger("LastPx", 3502 - i);
			m.setLong("TotalVolumeTrade", 100000);
			GroupValue g = entry(m, "BidPriceLevel");
			g.setInteger("BidPx", 3500);
			g.setLong("BidSize", 1000);
			g.setInteger("BidOrderNumbers", 3);
			g = entry(m, "OfferPriceLevel");
			g.setInteger("OfferPx", 3504);
			g.setLong("OfferSize", 1000);
			g.setInteger("OfferOrderNumbers", 2);
		}
		Path capture = write(dir.resolve("hk.bin"),
				stepFrame("UA2202", "20240102-10:15:00.000", "8", fast(reg, snaps)),
				stepFrame("UA2205", "20240102-10:15:03.000", "8", fast(reg, hkVcm(reg))),
				// blank position limits at a row's end; an underlying count with spaces around it
				stepFrame("UA2221", "20240102-10:15:04.000", "8",
						(securityRow("00700", "0", "|") + securityRow("00005", " 0 ", "5000|100")).getBytes(GBK)));

		List<String> rows = run("HKL2MsgParse", "8", capture, "hk_L2_UA2202_20240102.csv", "CacheEntityPoolHandler");
		assertEquals(3, rows.size());
		assertTrue(rows.get(1).startsWith("hkLevel-2快照,UA2202,1,"), rows.get(1));
		assertTrue(rows.get(1).contains(",20240102-101500,00700,1,,,,,3502,,,,,,,100000,,1,3500 1000 3,"), rows.get(1));
		assertTrue(rows.get(2).contains(",00005,1,,,,,3501,"), rows.get(2));
		List<String> vcms = lines(dir.resolve("out/20240102/hk_L2_UA2205_20240102.csv"));
		assertTrue(vcms.get(1).startsWith("hkLevel-2,UA2205,1,"), vcms.get(1));
		assertTrue(vcms.get(1).endsWith(",00700,101503,,101500,102000,3510,,"), vcms.get(1));
		List<String> securities = lines(dir.resolve("out/20240102/hk_L2_UA2221_20240102.csv"));
		assertEquals(3, securities.size(), String.valueOf(securities));
		assertTrue(securities.get(1).contains(",00700,MAIN,") && securities.get(1).endsWith(",N,,,,,,"), securities.get(1));
		assertTrue(securities.get(2).contains(",00005,MAIN,") && securities.get(2).contains(",N,5000,100,"), securities.get(2));
		// The web app (realTimeCtrl/show) gives bid and ask sizes at the same scale.
		SnapShotEntity snap = null;
		for (int i = 0; i < 50 && snap == null; i++, Thread.sleep(100))
			snap = new RealTimeService().getSnapshotCache("00700", 9, 2);
		assertEquals("3.500 1 3", snap.getValue("buy1"));
		assertEquals("3.504 1 2", snap.getValue("sell1"));
	}

	@Test
	void hkTemplatesOfTheHighestVersionLoaded() throws Exception {
		Path conf = Files.createDirectories(dir.resolve("conf"));
		Files.writeString(conf.resolve("market_data_templates_2.9.xml"),
				"<templates xmlns=\"http://www.fixprotocol.org/ns/fast/td/1.1\"/>");
		Files.copy(Paths.get("config/market_data_templates.xml"), conf.resolve("market_data_templates_3.0.xml"));
		TemplateRegistry reg = templates("market_data_templates.xml");
		Path capture = write(dir.resolve("hk.bin"), stepFrame("UA2205", "20240102-10:15:03.000", "8", fast(reg, hkVcm(reg))));
		ConfigUtils.setConfigDir(conf.toString());
		ShFastDecodeTest.Categories.forget("8");
		try {
			runToEnd(client(capture.toUri().toString(), "STEP", "com.rennetra.bfcodec.parse.HKL2MsgParse", "8",
					dir.resolve("out"), "com.rennetra.bfcodec.service.FileDataEntityPoolHandler"));
		} finally {
			configDir();
			ShFastDecodeTest.Categories.forget("8");
		}
		List<String> rows = lines(dir.resolve("out/20240102/VCM/hk_L2_VCM_20240102_UA2205.csv"));
		assertEquals(2, rows.size(), rows.toString());
		assertTrue(rows.get(1).endsWith(",00700,101503,,101500,102000,3510,,"), rows.get(1));
	}

	@Test
	void hkMarketListOfTheAfternoonKeptByTheTimeWindow() throws Exception {
		Path capture = write(dir.resolve("hk2220.bin"), stepFrame("UA2220", "20240102-14:30:00.000", "8",
				"HK|Hong Kong|HKD|2500\n".getBytes(StandardCharsets.US_ASCII)));
		ShFastDecodeTest.Categories.forget("8");
		runToEnd(client(capture.toUri().toString(), "STEP", "com.rennetra.bfcodec.parse.HKL2MsgParse", "8",
				dir.resolve("out"), "com.rennetra.bfcodec.service.FileEntityPoolHandler"));
		ShFastDecodeTest.Categories.forget("8");
		List<String> rows = lines(dir.resolve("out/20240102/market/hk_L2_market_00000_20240102.csv"));
		assertEquals(2, rows.size(), rows.toString());
		assertTrue(rows.get(1).endsWith(",HK,Hong Kong,HKD,2500"), rows.get(1));
	}

	@Test
	void jseRefreshesAfterThePreamble() throws Exception {
		TemplateRegistry reg = templates("MIT_FAST_Templates_JSE_FTSE_v_5.0.0.0.xml");
		Message[] msgs = new Message[2];
		String[][] v = { { "J200", "71250.00", "3.94" }, { "J203", "78330.10", "37.16" } };
		for (int i = 0; i < 2; i++) {
			Message m = msgs[i] = new Message(reg.get(2));
			m.setString("MessageType", "X");
			m.setLong("ApplSeqNum", 3 + i);
			GroupValue g = entry(m, "MDEntries");
			g.setString("Symbol", v[i][0]);
			g.setString("MDEntryType", "3");
			g.setDecimal("MDEntryPx", new BigDecimal(v[i][1]));
			g.setDecimal("NetChgPrevDay", new BigDecimal(v[i][2]));
		}
		// one stop-bit byte (the packet number) before the FAST stream
		Path capture = write(dir.resolve("jse.bin"),
				stepFrame("UA4001", "20240102-09:05:00.000", "40", concat(new byte[] { (byte) 0x85 }, fast(reg, msgs))));

		List<String> rows = run("JSEFastMsgParse", "40", capture, "jse_L1_UA4001_20240102.csv");
		assertEquals(3, rows.size());
		assertTrue(rows.get(1).contains(",UA4001,1,") && rows.get(1).contains(",J200,X,,,3,,,J200,3,71250.0,3.94,"),
				rows.get(1));
		assertTrue(rows.get(2).contains(",J203,X,,,4,,,J203,3,78330.1,37.16,"), rows.get(2));
	}
}
