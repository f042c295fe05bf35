package com.rennetra.bfcodec;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rennetra.bfcodec.client.ClientFactory;
import com.rennetra.bfcodec.client.VssClient;
import com.rennetra.bfcodec.util.Cache;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.openfast.template.TemplateRegistry;
import org.openfast.template.loader.XMLMessageTemplateLoader;

/**
 * Builds small feed captures for the tests: STEP frames around SZ binary messages, laid out as
 * the exchange sends them, and the client config that reads them.
 */
public final class Captures {

	public static final Charset GBK = Charset.forName("GBK");

	private Captures() {
	}

	/** A fixed-width ASCII field, padded with spaces. */
	public static byte[] field(String value, int length) {
		byte[] out = new byte[length];
		java.util.Arrays.fill(out, (byte) ' ');
		byte[] in = value.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(in, 0, out, 0, Math.min(in.length, length));
		return out;
	}

	public static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts)
			out.writeBytes(p);
		return out.toByteArray();
	}

	/** A STEP frame with tag 52 set to time and, where given, category (10142) and raw data (95/96). */
	public static byte[] stepFrame(String msgType, String time, String category, byte[] raw) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String tags = "35=" + msgType + "\u000149=MDGW\u000156=VDE\u000134=1\u000152=" + time + "\u0001";
		if (category != null)
			tags += "10142=" + category + "\u0001";
		if (raw != null)
			tags += "95=" + raw.length + "\u000196=";
		body.writeBytes(tags.getBytes(StandardCharsets.US_ASCII));
		if (raw != null) {
			body.writeBytes(raw);
			body.write(1);
		}
		byte[] head = ("8=STEP.1.0.0\u00019=" + body.size() + "\u0001").getBytes(StandardCharsets.US_ASCII);
		byte[] frame = concat(head, body.toByteArray());
		int sum = 0;
		for (byte b : frame)
			sum += b & 0xff;
		return concat(frame, String.format("10=%03d\u0001", sum % 256).getBytes(StandardCharsets.US_ASCII));
	}

	/** An SZ binary message: type, body length, body, checksum. */
	public static byte[] szMessage(int msgType, byte[] body) {
		ByteBuffer b = ByteBuffer.allocate(12 + body.length);
		b.putInt(msgType).putInt(body.length).put(body);
		int sum = 0;
		for (int i = 0; i < 8 + body.length; i++)
			sum += b.get(i) & 0xff;
		return b.putInt(sum % 256).array();
	}

	/** One book entry of an SZ 010 snapshot: type, price x10^6, size x10^2, level, order count, orders. */
	public static byte[] szEntry(String type, long price, long size, int level, long numOrders, long... orders) {
		ByteBuffer b = ByteBuffer.allocate(32 + 8 * orders.length);
		b.put(field(type, 2)).putLong(price).putLong(size).putShort((short) level).putLong(numOrders)
				.putInt(orders.length);
		for (long o : orders)
			b.putLong(o);
		return b.array();
	}

	/** An SZ stock snapshot (300111, stream 010); prices x10^4, volume x10^2, value x10^4. */
	public static byte[] szSnapshot(long origTime, String sid, long preClose, long numTrades, long volume,
			long value, byte[]... entries) {
		ByteBuffer b = ByteBuffer.allocate(1024);
		b.putLong(origTime).putShort((short) 1010).put(field("010", 3)).put(field(sid, 8)).put(field("102", 4))
				.put(field("T0", 8)).putLong(preClose).putLong(numTrades).putLong(volume).putLong(value)
				.putInt(entries.length);
		for (byte[] e : entries)
			b.put(e);
		return szMessage(300111, java.util.Arrays.copyOf(b.array(), b.position()));
	}

	/** An SZ order (300192 for stream 011, 300792 for 071); tail is the stream's own fields. */
	public static byte[] szOrder(int msgType, String stream, long seq, String sid, long price, long qty, String side,
			long time, byte[] tail) {
		ByteBuffer b = ByteBuffer.allocate(64 + tail.length);
		b.putShort((short) 2011).putLong(seq).put(field(stream, 3)).put(field(sid, 8)).put(field("102", 4))
				.putLong(price).putLong(qty).put(field(side, 1)).putLong(time).put(tail);
		return szMessage(msgType, java.util.Arrays.copyOf(b.array(), b.position()));
	}

	/** An SZ trade (300191, stream 011). */
	public static byte[] szTrade(long seq, String sid, long bidSeq, long offerSeq, long price, long qty,
			String execType, long time) {
		ByteBuffer b = ByteBuffer.allocate(80);
		b.putShort((short) 2011).putLong(seq).put(field("011", 3)).putLong(bidSeq).putLong(offerSeq)
				.put(field(sid, 8)).put(field("102", 4)).putLong(price).putLong(qty).put(field(execType, 1))
				.putLong(time);
		return szMessage(300191, java.util.Arrays.copyOf(b.array(), b.position()));
	}

	public static Path write(Path file, byte[]... frames) throws IOException {
		Files.write(file, concat(frames));
		return file;
	}

	/** One client entry of codecConfig.json. */
	public static JSONObject client(String uri, String protocol, String parseClass, String category,
			Path rootPath, String... handlers) {
		JSONObject params = new JSONObject().put("category", category).put("rootPath", rootPath.toString())
				.put("cacheThreadSize", 2).put("fileThreadSize", 2).put("handler", new JSONArray(handlers));
		return new JSONObject().put("uri", uri).put("protocol", protocol).put("parse_class", parseClass)
				.put("parse_params", params);
	}

	/** The FAST templates of a shipped config file, loaded the way FastDecodeProtocol loads them. */
	public static TemplateRegistry templates(String file) throws IOException {
		XMLMessageTemplateLoader loader = new XMLMessageTemplateLoader(false);
		loader.setLoadTemplateIdFromAuxId(true);
		try (InputStream in = new FileInputStream("config/" + file)) {
			loader.load(in);
		}
		return loader.getTemplateRegistry();
	}

	/** Opens the client of config as Main does and waits until it has ended. */
	public static void runToEnd(JSONObject config) throws InterruptedException {
		Cache.putCache("startTime", System.currentTimeMillis());
		VssClient client = ClientFactory.create(config);
		assertTrue(client.init(config) && client.open());
		for (int i = 0; i < 100 && !client.isEnd(); i++)
			Thread.sleep(100);
		assertTrue(client.isEnd());
	}

	/** The lines of a CSV file the handlers wrote, read as GBK. */
	public static List<String> lines(Path file) throws IOException {
		return Files.readAllLines(file, GBK).stream().filter(l -> !l.isEmpty()).collect(Collectors.toList());
	}
}
