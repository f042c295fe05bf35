/*
 * FeedStandIn: a stand-in for the exchange feed server (TCP) and the multicast source (UDP) that
 * bfcodec's TcpClient and UdpClient receive from. Neither can be had here; this serves a capture
 * file on the loopback interface so the decoder's network clients can be tried. Run it with the JDK
 * alone, no build:
 *
 *   java stubs/FeedStandIn.java tcp PORT CAPTURE [step|sjs|shbin|ldds]
 *       Listens on 127.0.0.1:PORT. For each connection it reads the client's logon in the given
 *       framing (default step; an Ldds client sends none), sends the bytes of CAPTURE, then sends a
 *       heartbeat in the same framing every 5 s (a STEP one is 35=UA1202; the client closes a
 *       connection that reads nothing for 20 s) until the client goes away. The client's own
 *       heartbeats are read and dropped.
 *
 *   java stubs/FeedStandIn.java udp GROUP:PORT CAPTURE
 *       Sends each message of a raw SZ binary capture (type u32, body length u32, body, 4-byte
 *       checksum, back to back as Sjs frames them) as one datagram to GROUP:PORT on the loopback
 *       interface. A trailing piece that is not a whole message is sent as it is, last.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FeedStandIn {

	static final char SOH = 1;

	public static void main(String[] args) throws Exception {
		if (args.length < 3 || !(args[0].equals("tcp") || args[0].equals("udp"))) {
			System.err.println("usage: java stubs/FeedStandIn.java tcp PORT CAPTURE [step|sjs|shbin|ldds]");
			System.err.println("       java stubs/FeedStandIn.java udp GROUP:PORT CAPTURE");
			System.exit(2);
		}
		byte[] capture = Files.readAllBytes(Paths.get(args[2]));
		if (args[0].equals("tcp"))
			serve(Integer.parseInt(args[1]), capture, args.length > 3 ? args[3].toLowerCase() : "step");
		else
			multicast(args[1], capture);
	}

	// ---------------------------------------------------------------- TCP

	static void serve(int port, byte[] capture, String framing) throws IOException {
		if (!framing.matches("step|sjs|shbin|ldds"))
			throw new IllegalArgumentException("framing must be step, sjs, shbin or ldds: " + framing);
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
			System.out.println("listening on 127.0.0.1:" + port + ", " + framing + ", " + capture.length + " bytes to send");
			while (true) {
				Socket s = server.accept();
				new Thread(() -> session(s, capture, framing)).start();
			}
		}
	}

	static void session(Socket s, byte[] capture, String framing) {
		String peer = String.valueOf(s.getRemoteSocketAddress());
		try (s) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			System.out.println(peer + ": connected, logon " + readLogon(in, framing));
			long[] received = new long[1];
			Thread drain = new Thread(() -> drain(in, received));
			drain.setDaemon(true);
			drain.start();
			OutputStream out = s.getOutputStream();
			out.write(capture);
			out.flush();
			System.out.println(peer + ": sent " + capture.length + " bytes");
			long seq = 1;
			while (drain.isAlive()) {
				drain.join(5000);
				if (drain.isAlive()) {
					out.write(heartbeat(framing, seq++));
					out.flush();
				}
			}
			System.out.println(peer + ": closed by the client, which sent " + received[0] + " bytes after its logon");
		} catch (Exception e) {
			System.out.println(peer + ": " + e);
		}
	}

	/** Reads one logon frame of the given framing and describes it. */
	static String readLogon(DataInputStream in, String framing) throws IOException {
		switch (framing) {
		case "step": {
			// 8=STEP.1.0.0<SOH>9=n<SOH> then n body bytes and the 7-byte tail 10=ccc<SOH>
			StringBuilder head = new StringBuilder();
			int soh = 0;
			while (soh < 2) {
				int c = in.read();
				if (c < 0)
					throw new IOException("closed before logon");
				head.append((char) c);
				if (c == SOH)
					soh++;
			}
			String h = head.toString();
			int n = Integer.parseInt(h.substring(h.indexOf("9=") + 2, h.length() - 1));
			byte[] rest = new byte[n + 7];
			in.readFully(rest);
			String body = new String(rest, StandardCharsets.US_ASCII);
			return "STEP, " + (h.length() + rest.length) + " bytes: " + body.replace(SOH, '|');
		}
		case "sjs": {
			int type = in.readInt(), len = in.readInt();
			in.readFully(new byte[len + 4]);
			return "Sjs type " + type + ", body " + len + " bytes";
		}
		case "shbin": {
			byte[] head = new byte[24];
			in.readFully(head);
			int len = ByteBuffer.wrap(head).getInt(20);
			in.readFully(new byte[len + 4]);
			return "SHBin " + new String(head, 0, 4, StandardCharsets.US_ASCII) + ", body " + len + " bytes";
		}
		default:
			return "none (Ldds)";
		}
	}

	static void drain(InputStream in, long[] received) {
		byte[] b = new byte[4096];
		try {
			for (int n; (n = in.read(b)) >= 0;)
				received[0] += n;
		} catch (IOException e) {
		}
	}

	/** A heartbeat frame of the given framing, as the client's protocol classes read them. */
	static byte[] heartbeat(String framing, long seq) {
		switch (framing) {
		case "step": {
			String body = "35=UA1202" + SOH + "49=VDE" + SOH + "56=VSS" + SOH + "34=" + seq + SOH + "52="
					+ new SimpleDateFormat("yyyyMMdd-HH:mm:ss").format(new Date()) + SOH;
			String frame = "8=STEP.1.0.0" + SOH + "9=" + body.length() + SOH + body;
			return (frame + String.format("10=%03d", checksum(frame.getBytes(StandardCharsets.US_ASCII), 0, frame.length()))
					+ SOH).getBytes(StandardCharsets.US_ASCII);
		}
		case "sjs": {
			ByteBuffer b = ByteBuffer.allocate(12).putInt(3).putInt(0);
			return b.putInt(checksum(b.array(), 0, 8)).array();
		}
		case "shbin": {
			ByteBuffer b = ByteBuffer.allocate(28).put("S003".getBytes(StandardCharsets.US_ASCII))
					.putLong(Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())))
					.putLong(seq).putInt(0);
			return b.putInt(checksum(b.array(), 0, 24)).array();
		}
		default:
			// LDDS head: marker, frame length, category 0, heartbeat type, sequence, five zero ints
			return ByteBuffer.allocate(40).putInt(312403).putInt(40).putInt(0).putInt(100003).putInt((int) seq)
					.array();
		}
	}

	static int checksum(byte[] b, int from, int to) {
		int sum = 0;
		for (int i = from; i < to; i++)
			sum += b[i] & 0xff;
		return sum % 256;
	}

	// ---------------------------------------------------------------- UDP

	static void multicast(String groupPort, byte[] capture) throws Exception {
		int colon = groupPort.lastIndexOf(':');
		InetSocketAddress group = new InetSocketAddress(groupPort.substring(0, colon),
				Integer.parseInt(groupPort.substring(colon + 1)));
		try (MulticastSocket socket = new MulticastSocket()) {
			socket.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getByName("127.0.0.1")));
			socket.setTimeToLive(1);
			ByteBuffer b = ByteBuffer.wrap(capture);
			int sent = 0;
			while (b.hasRemaining()) {
				int start = b.position(), len = b.remaining();
				if (len >= 8 && b.getInt(start + 4) >= 0 && 12L + b.getInt(start + 4) <= len)
					len = 12 + b.getInt(start + 4);
				else
					System.out.println("trailing " + len + " bytes are not a whole SZ message; sent as they are");
				if (len > 65507)
					throw new IOException("message at " + start + " is " + len + " bytes, too long for a datagram");
				socket.send(new DatagramPacket(capture, start, len, group));
				b.position(start + len);
				sent++;
				Thread.sleep(1);
			}
			System.out.println("sent " + sent + " datagrams, " + capture.length + " bytes, to " + groupPort + " on lo");
		}
	}
}
