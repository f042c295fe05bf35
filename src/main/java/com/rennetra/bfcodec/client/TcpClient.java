/*
 * Opens a TCP connection for the client. open() turns the stored JSON config into a CodecConfig
 * and passes the event loop group, the uri's host and port, the protocol and the parser to
 * connect(). connect() builds a Netty Bootstrap whose pipeline on each channel runs idle
 * detection, then TcpIdleStateTrigger, then TcpDecoder.
 */
package com.rennetra.bfcodec.client;

import com.rennetra.bfcodec.decode.TcpDecoder;
import com.rennetra.bfcodec.decode.TcpIdleStateTrigger;
import com.rennetra.bfcodec.entity.CodecConfig;
import com.rennetra.bfcodec.parse.IMsgParse;
import com.rennetra.bfcodec.protocol.IProtocol;
import com.rennetra.bfcodec.util.ConfigUtils;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.AttributeKey;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class TcpClient extends NettyClient {

	public TcpClient(IProtocol protocol, IMsgParse parse) {
		super(protocol, parse);
	}

	/**
	 * <pre>
	 * connect to the TCP server given by the configured uri
	 * </pre>
	 */
	@Override
	public boolean open() {
		JSONObject jsonObject = getJsonConfig();
		CodecConfig codecConfig = ConfigUtils.parseJsonConfig(jsonObject);
		connect(group, uri.getHost(), uri.getPort(), protocol, parse, codecConfig);
		// Returns true whatever becomes of the connect attempt; its outcome is handled by
		// futureConnect.
		return true;
	}

	/**
	 * <pre>
	 * connect TCP server
	 * </pre>
	 */
	public static void connect(EventLoopGroup group, String ip, final int port, final IProtocol protocol, final IMsgParse parse, final CodecConfig codecConfig) {
		Bootstrap boot = new Bootstrap();
		synchronized (boot) {
			//@formatter:off
			boot
				.group(group)
				.channel(NioSocketChannel.class)
				.option(ChannelOption.TCP_NODELAY, true)
				.option(ChannelOption.SO_RCVBUF, 2*1024*1024)
				.handler(new ChannelInitializer<SocketChannel>() {
					@Override
					protected void initChannel(SocketChannel ch) throws Exception {
						// Order matters. IdleStateHandler fires reader-idle after 20 s without
						// reads and writer-idle after 10 s without writes, with all-idle disabled
						// by the 0. Those events reach TcpIdleStateTrigger before any decoding
						// happens.
						ch.pipeline()
						.addLast(new IdleStateHandler(20,10,0, TimeUnit.SECONDS))
						.addLast(new TcpIdleStateTrigger(protocol))
						.addLast(new TcpDecoder(protocol, parse, codecConfig));
					}
				});
			 // valueOf returns the same key for the same name, so handlers can read the target ip
			 // and port back from each channel this Bootstrap creates.
			 AttributeKey<String> address_ip = AttributeKey.valueOf("ip");
			 boot.attr(address_ip, ip);
			 AttributeKey<Integer> address_port = AttributeKey.valueOf("port");
			 boot.attr(address_port, port);	
			 //@formatter:on
			logger.info("connecting " + port);
			ChannelFuture future = boot.connect(ip, port);
			futureConnect(future);
		}
	}
}
