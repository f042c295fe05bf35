/*
 * Joins an IPv4 multicast group over UDP and feeds each received datagram to UdpDecoder with the
 * parser. Each part of the uri has its own role: the host is the group, and the port is both the
 * local bind port and the group port. The fragment names the local interface address, and the user
 * info, when present, is the source for a source-specific join.
 */
package com.rennetra.bfcodec.client;

import com.rennetra.bfcodec.decode.UdpDecoder;
import com.rennetra.bfcodec.parse.IMsgParse;
import com.rennetra.bfcodec.protocol.IProtocol;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFactory;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.FixedRecvByteBufAllocator;
import io.netty.channel.socket.InternetProtocolFamily;
import io.netty.channel.socket.nio.NioDatagramChannel;

import java.net.InetAddress;
import java.net.NetworkInterface;

public class UdpClient extends NettyClient {

	public UdpClient(IProtocol protocol, IMsgParse parse) {
		super(protocol, parse);
	}

	/**
	 * <pre>
	 * open UDP socket, and join multicast group
	 * </pre>
	 */
	@Override
	public boolean open() {
		String source = uri.getUserInfo();
		try {
			// The fragment address picks the network interface used both for outgoing multicast
			// and for the join below.
			NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getByName(uri.getFragment()));
			Bootstrap b = new Bootstrap();
			//@formatter:off
			b.group(this.group)
			 .channelFactory(new ChannelFactory<NioDatagramChannel>() {

				@Override
				public NioDatagramChannel newChannel() {
					return new NioDatagramChannel(InternetProtocolFamily.IPv4);
				}
			 })
			 .option(ChannelOption.IP_MULTICAST_IF, ni)
			 .option(ChannelOption.SO_REUSEADDR, true)
			 .option(ChannelOption.RCVBUF_ALLOCATOR, new FixedRecvByteBufAllocator(65536))
			 .option(ChannelOption.SO_RCVBUF, 2*1024*1024)
			 .handler(new ChannelInitializer<NioDatagramChannel>() {
				@Override
				public void initChannel(NioDatagramChannel ch) throws Exception {
					 ch.pipeline()
					.addLast(new UdpDecoder(parse));
				}
			});
			//@formatter:on
			InetAddress iad = InetAddress.getByName(uri.getHost());
			// sync() blocks until the bind ends. A bind that fails throws here and lands in the
			// catch, which logs it and returns false.
			ChannelFuture f = b.bind(uri.getPort()).sync();
			if (f.isSuccess()) {
				logger.debug("bind local ip " + uri.getFragment() + " success");
				NioDatagramChannel ch = (NioDatagramChannel) f.channel();
				// With no user info this is an any-source join; otherwise only traffic from that
				// source address is joined.
				if (source == null) {
					f = ch.joinGroup(iad, ni, null);
				} else {
					f = ch.joinGroup(iad, ni, InetAddress.getByName(uri.getUserInfo())).sync();
				}
				if (f.isSuccess()) {
					logger.info("join " + uri.getHost() + ":" + uri.getPort() + " success");
					return true;
				} else {
					logger.error("join " + uri.getHost() + ":" + uri.getPort() + " failed");
				}
			} else {
				logger.error("bind local ip " + uri.getFragment() + " failed");
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return false;
	}
}
