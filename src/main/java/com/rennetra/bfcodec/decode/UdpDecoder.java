/*
 * Copies each received UDP datagram into a reusable 64 KiB buffer and passes it whole to the
 * parser with a null tag map. Frames are not split or filtered as they are in the TCP path.
 */
package com.rennetra.bfcodec.decode;

import com.rennetra.bfcodec.parse.IMsgParse;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.DatagramPacket;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

public class UdpDecoder extends SimpleChannelInboundHandler<DatagramPacket>{
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private IMsgParse parse = null;
	private ByteBuffer readBuf = ByteBuffer.allocateDirect(1024*64);
	private Map<Integer, String> tag = new LinkedHashMap<Integer, String>();

	public UdpDecoder(IMsgParse parse){
	    this.parse = parse;
	}
	
	 @Override
	    public void channelRead0(ChannelHandlerContext ctx,
	                                DatagramPacket msg) throws Exception {
		 ByteBuf b = msg.content();


		 // Position 0 and a limit equal to the datagram size bound the copy. For a 1,200-byte
		 // datagram, the read ends at position 1200, and flip then exposes bytes 0 to 1200 to the
		 // parser. A datagram larger than 64 KiB would fail when the limit is set.
		 this.readBuf.position(0);
		 this.readBuf.limit(b.readableBytes());
		 b.readBytes(this.readBuf);
		 this.readBuf.flip();
		    if (this.parse != null) {
		        this.parse.parse(null, this.readBuf);
		    }
		 
	    }
	 
	    @Override
	    public void exceptionCaught(ChannelHandlerContext ctx,
	                                Throwable cause) {
	        // Closing ends the channel. No reconnect happens here.
	        cause.printStackTrace();
	        ctx.close();
	    }
}
