/*
 * Base for clients built on Netty. It runs on a single-thread NIO event loop. Its static helper
 * logs whether a connect succeeded, and on failure pushes a channelInactive event through the
 * channel pipeline so that the inactive handling runs even without a live connection. close shuts
 * the loop down gracefully and clears the running flag.
 */
package com.rennetra.bfcodec.client;

import com.rennetra.bfcodec.parse.IMsgParse;
import com.rennetra.bfcodec.protocol.IProtocol;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;

import java.util.LinkedHashMap;
import java.util.Map;

public class NettyClient extends VssClient {

	
	protected EventLoopGroup group = new NioEventLoopGroup(1);
	/**
	 * A LinkedHashMap keeps decoded tags in insertion order.
	 */
	protected Map<Integer, String> tag = new LinkedHashMap<Integer, String>();

	public NettyClient(IProtocol protocol, IMsgParse parse) {
		super(protocol, parse);
	}
	
	
	public static ChannelFuture futureConnect(ChannelFuture future) {
		future.addListener(new ChannelFutureListener() {
			@Override
			public void operationComplete(ChannelFuture future) throws Exception {
				boolean succeed = future.isSuccess();
				if (!succeed) {
					logger.info("连接失败");
					// A failed connect never becomes active, so this event is fired by hand to
					// make the pipeline react as if a connection closed.
					future.channel().pipeline().fireChannelInactive(); // 触发channelInactive事件
				}else{
					logger.info("连接成功");
				}
			}
		});
		return future;
	}

	@Override
	public boolean close() {
		// shutdownGracefully returns at once without waiting for the loop to stop, so true here
		// does not mean the threads have ended.
		group.shutdownGracefully();
		isRunning = false;
		return true;
	}

	

}
