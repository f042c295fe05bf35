package com.rennetra.bfcodec;

import static com.rennetra.bfcodec.Captures.*;
import static org.junit.jupiter.api.Assertions.*;

import com.rennetra.bfcodec.client.ClientFactory;
import com.rennetra.bfcodec.client.VssClient;
import com.rennetra.bfcodec.protocol.LddsProtocol;
import com.rennetra.bfcodec.service.BaseEntityHandler;
import com.rennetra.bfcodec.service.FileSingleEntityHandler;
import com.rennetra.bfcodec.util.Cache;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The feed clients: a TCP client reads STEP or Sjs frames from a server on 127.0.0.1, a UDP client
 * takes SZ messages multicast on loopback, and a file client reads LDDS frames; each hands the SZ
 * records to SZMsgParse and FileSingleEntityHandler writes them as CSV.
 */
class FeedClientTest {

	static final String SZ = "com.rennetra.bfcodec.parse.SZMsgParse";
	static final String FILE_SINGLE = "com.rennetra.bfcodec.service.FileSingleEntityHandler";

	@TempDir
	Path dir;

	VssClient client;

	byte[] snap = szSnapshot(20240315093003000L, "000001", 102000, 1523, 123450000, 126289350000L,
			szEntry("0", 10220000, 100000, 1, 5, 30000, 70000));
	byte[] order = szOrder(300192, "011", 7, "000001", 102200, 50000, "1", 20240315093000120L, field("2", 1));

	/** The handlers keep the first config of each category (with its rootPath) in a static map. */
	static class Configs extends BaseEntityHandler {
		static void clear() {
			cfg.clear();
		}
	}

	/** Clients of earlier tests leave state in the handlers' statics: FileSingleEntityHandler keeps its
	 * write tasks in a pool keyed by message type only (two end() calls write out and drop them). */
	@BeforeEach
	@AfterEach
	void clearHandlerState() throws Exception {
		if (client != null)
			client.close();
		new FileSingleEntityHandler().end();
		new FileSingleEntityHandler().end();
		Configs.clear();
	}

	VssClient start(JSONObject config) {
		Cache.putCache("startTime", System.currentTimeMillis());
		client = ClientFactory.create(config);
		assertTrue(client.init(config) && client.open());
		return client;
	}

	/** Waits for the CSV rows of snap and order; flush: the client has no end of its own, so the
	 * handler's end() writes out what it holds. */
	void assertRows(Path out, boolean flush) throws Exception {
		Path snaps = out.resolve("20240315/sz_L2_300111_20240315.csv");
		Path orders = out.resolve("20240315/sz_L2_300192_20240315.csv");
		List<String> s = List.of(), o = List.of();
		for (int i = 0; i < 100 && (s.size() < 2 || o.size() < 2); i++) {
			Thread.sleep(100);
			if (flush)
				client.getParse().getHandler().get(0).end();
			s = Files.exists(snaps) ? lines(snaps) : s;
			o = Files.exists(orders) ? lines(orders) : o;
		}
		assertEquals(2, s.size());
		assertTrue(s.get(1).contains(",000001,102000,1523,123450000,126289350000,"), s.get(1));
		assertEquals(2, o.size());
		assertTrue(o.get(1).contains(",7,011,000001,102,102200.0,50000,1,20240315093000120,2,"), o.get(1));
	}

	/** Serves one connection on 127.0.0.1:port: reads the client's first bytes (its logon), then sends data. */
	Thread serve(ServerSocket server, byte[] data) {
		Thread t = new Thread(() -> {
			try (Socket s = server.accept()) {
				InputStream in = s.getInputStream();
				in.read(new byte[1024]);
				s.getOutputStream().write(data);
				s.getOutputStream().flush();
				while (in.read(new byte[1024]) >= 0)
					;
			} catch (Exception e) {
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	@Test
	void tcpClientPassesStepFramesToTheParser() throws Exception {
		try (ServerSocket server = new ServerSocket(19001, 1, InetAddress.getByName("127.0.0.1"))) {
			// The last frame is past the end time (23:30:00): the decoder then ends the file handlers.
			serve(server, concat(stepFrame("UA5803", "20240315093003000", "5", snap),
					stepFrame("UA5803", "20240315093000120", "25", order),
					stepFrame("UA1202", "20240315-23:59:00", null, null)));
			start(client("tcp://127.0.0.1:19001", "STEP", SZ, "5,25", dir.resolve("tcp"), FILE_SINGLE));
			assertRows(dir.resolve("tcp"), false);
		}
	}

	@Test
	void tcpClientPassesUntaggedSjsMessagesToTheParser() throws Exception {
		try (ServerSocket server = new ServerSocket(19002, 1, InetAddress.getByName("127.0.0.1"))) {
			// Sjs messages carry no tags and are parsed unfiltered.
			serve(server, concat(snap, order));
			start(client("tcp://127.0.0.1:19002", "Sjs", SZ, "5,25", dir.resolve("sjs"), FILE_SINGLE));
			assertRows(dir.resolve("sjs"), true);
		}
	}

	@Test
	void udpClientPassesMulticastDatagramsToTheParser() throws Exception {
		start(client("udp://239.255.19.1:19003#127.0.0.1", null, SZ, "5,25", dir.resolve("udp"), FILE_SINGLE));
		try (MulticastSocket sender = new MulticastSocket()) {
			sender.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getByName("127.0.0.1")));
			InetSocketAddress group = new InetSocketAddress("239.255.19.1", 19003);
			// Each datagram is one SZ message; a buffer released twice closed the channel after the first.
			for (byte[] m : List.of(snap, order))
				sender.send(new DatagramPacket(m, m.length, group));
		}
		assertRows(dir.resolve("udp"), true);
	}

	/** An LDDS frame: a 40-byte head (marker, frame length, category, message type, sequence, 0 x5) and the body. */
	static byte[] ldds(int category, byte[] body) {
		return ByteBuffer.allocate(40 + body.length).putInt(LddsProtocol.BeginInteger).putInt(40 + body.length)
				.putInt(category).putInt(0).putInt(1).put(new byte[20]).put(body).array();
	}

	@Test
	void fileClientReadsLddsFrames() throws Exception {
		// Frames of different lengths, without a time tag.
		Path capture = write(dir.resolve("sz.ldds"), ldds(5, snap), ldds(25, order));
		start(client(capture.toUri().toString(), "Ldds", SZ, "5,25", dir.resolve("ldds"), FILE_SINGLE));
		for (int i = 0; i < 100 && !client.isEnd(); i++)
			Thread.sleep(100);
		assertTrue(client.isEnd());
		assertRows(dir.resolve("ldds"), false);

		// A TCP client sends the logon and heartbeat only when the protocol leaves bytes between
		// position and limit: LDDS sends none.
		ByteBuffer logon = ByteBuffer.allocate(1024), heartbeat = ByteBuffer.allocate(256);
		new LddsProtocol().createLogonMessage(logon);
		new LddsProtocol().createHeartbeatMessage(heartbeat);
		assertEquals(0, logon.remaining());
		assertEquals(0, heartbeat.limit());
	}
}
