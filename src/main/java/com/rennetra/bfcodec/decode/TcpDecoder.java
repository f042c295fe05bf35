/*
 * Reads a TCP byte stream, cuts it into complete protocol frames, and hands each frame's body to
 * the message parser. Bytes build up in one 2 MiB buffer across reads, so a frame split between
 * two reads is parsed once its last byte arrives. Tagged frames are filtered first: tag 52 is
 * checked against the configured end and start times, and tag 10142 against the category list. On
 * connect the handler sends the protocol's logon message. On disconnect it sends logout and
 * reconnects to the host and port stored on the channel. A full buffer or a failed parse closes
 * the channel and ends every file-writing handler.
 */
package com.rennetra.bfcodec.decode;

import com.rennetra.bfcodec.client.TcpClient;
import com.rennetra.bfcodec.entity.CodecConfig;
import com.rennetra.bfcodec.filter.Filter;
import com.rennetra.bfcodec.parse.IMsgParse;
import com.rennetra.bfcodec.protocol.IProtocol;
import com.rennetra.bfcodec.service.FileCategorySingleEntityHandler;
import com.rennetra.bfcodec.service.FileDataEntityPoolHandler;
import com.rennetra.bfcodec.service.FileEntityPoolHandler;
import com.rennetra.bfcodec.service.FileMultipleEntityHandler;
import com.rennetra.bfcodec.service.FileSingleEntityHandler;
import com.rennetra.bfcodec.service.IEntityHandler;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.Attribute;
import io.netty.util.AttributeKey;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TcpDecoder extends ChannelInboundHandlerAdapter{
	private Logger logger = LogManager.getLogger(TcpDecoder.class.getName());
	private IProtocol p = null;
	/**
	 * Keeps the unparsed tail of earlier reads. Between calls it is in write mode: position marks
	 * the end of the kept bytes.
	 */
	private ByteBuffer readBuf = ByteBuffer.allocateDirect(1024*1024*2);
	private IMsgParse parse = null;
	private Map<Integer, String> tag = null;
	private CodecConfig codecConfig;
	private Filter filter = new Filter();
	
	public TcpDecoder(IProtocol p, IMsgParse parse, CodecConfig codecConfig){
		this.parse = parse;
		this.p = p;
		if(!Objects.isNull(codecConfig)) {
			this.codecConfig = codecConfig;
		}
	}
	

	
	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		ByteBuf bb = (ByteBuf)msg;
		// The check is strict. With 2,097,000 bytes kept and 200 arriving, 2,097,200 is not below
		// 2,097,152, so the connection is dropped. The incoming byte count is taken from
		// writerIndex.
		if(this.readBuf.position()+bb.writerIndex() < this.readBuf.capacity()) {
		}
		else {
			logger.warn("capacity not enough"+this.readBuf.position()+bb.writerIndex());
			ctx.close();
			bb.release();
			end();
			return;
		}
		// Limit is set to exactly the end of the new data, so readBytes copies the whole ByteBuf
		// and stops there.
		this.readBuf.limit(this.readBuf.position()+bb.writerIndex());
		bb.readBytes(this.readBuf);
		// Rewinding to 0 works as a flip: the kept tail plus the new bytes now lie between
		// position and limit.
		this.readBuf.position(0);
		int msgLen = 0;
		try {
		    // A frame is taken only when more than a header's worth of bytes remain and the length
		    // reported by the protocol fits. Short-circuit evaluation calls getLength only once a
		    // header is present.
		    while(this.readBuf.remaining()>this.p.getHeadLength()&&this.readBuf.remaining()>=(msgLen=this.p.getLength(this.readBuf))){
		    	int lmt = this.readBuf.limit();
				int pos = this.readBuf.position() + msgLen;
				// Bounding the limit to the frame end keeps getBody and parse from reading into
				// the next frame.
				this.readBuf.limit(pos);
			       if (this.parse != null) {
			            // The tag map is whatever getBody returns for the frame. A null map means
			            // the frame carries no tags.
			            this.tag = this.p.getBody(readBuf);
			        // Messages without tags (Sjs, SHBin) are parsed unfiltered.
			        if (tag == null) {
			        	this.parse.parse(tag, this.readBuf);
			        } else {
			        String time = tag.get(52);
			        // Failing the end-time check ends the file handlers and skips this message.
			        // Messages without a time (LDDS) skip the time checks.
			        if(time != null && !filter.filterStepEndTime(time, this.codecConfig)) end();
			        else if(this.codecConfig.getCategoryList().contains(tag.get(10142))
			            && (time == null || filter.filterStepStartTime(time, this.codecConfig))) {
			        	this.parse.parse(tag, this.readBuf);
			        }
			        }
			    }
				// Restoring limit and setting position to the frame end moves to the next frame
				// however many bytes parse actually consumed.
				this.readBuf.limit(lmt);
				this.readBuf.position(pos);
			}
		} 
		catch (Exception e) {
			// The buffer is not compacted on this path, so its contents stay as they were when the
			// exception was thrown.
			logger.error(e.getMessage(),e);
			ctx.close();
			bb.release();
			end();
			return;
		}
		// Compact moves the partial trailing frame to index 0 and leaves position after it, ready
		// for the next append.
		this.readBuf.compact();
		bb.release();
	}
	
	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		logger.info("channelActive, connect tcp:/"
				+ ctx.channel().remoteAddress() + " succeed!");
		// The protocol fills this buffer. The logon is sent only if it leaves bytes between
		// position and limit.
		ByteBuffer buf = ByteBuffer.allocateDirect(1024);
		this.p.createLogonMessage(buf);
		if (buf.limit()-buf.position() != 0) {
			ByteBuf logon = Unpooled.buffer(buf.limit());
			logon.writeBytes(buf);
			ctx.writeAndFlush(logon);
		}
		ctx.fireChannelActive();
	}
	
	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		logger.info("called TcpDecoder,disconnect tcp:/"+ ctx.channel().remoteAddress());
		ByteBuffer buf = ByteBuffer.allocateDirect(1024);
		this.p.createLogoutMessage(buf);
		if (buf.limit()-buf.position() != 0) {
			ByteBuf logout = Unpooled.buffer(buf.limit());
			logout.writeBytes(buf);
			ctx.writeAndFlush(logout);
		}
		// Close happens before reconnect. A new connection is built rather than this channel being
		// reused.
		ctx.close();
		reConnect(ctx);

	}

	/**
	 * Overridden empty, so user events reaching this handler are not passed further down the
	 * pipeline.
	 */
	@Override
	public void userEventTriggered(ChannelHandlerContext ctx,Object evt)throws Exception{
	}

	@Override  
	public void exceptionCaught(
			ChannelHandlerContext ctx, Throwable cause) throws Exception {
		logger.warn("called IDecoder exceptionCaught, cause = " 
				+ cause.getMessage());
		// Closing here leads Netty to call channelInactive, which is where logout and reconnect
		// happen.
		ctx.close(); 
	}

	/**
	 * Host and port come from the channel attributes "ip" and "port", which must already be set.
	 * The same event loop, protocol, parser and config are reused.
	 */
	public void reConnect(ChannelHandlerContext ctx) {
		AttributeKey<String> sIP = AttributeKey.valueOf("ip");
		Attribute<String> ip = ctx.channel().attr(sIP);
		AttributeKey<Integer> sPort = AttributeKey.valueOf("port");
		Attribute<Integer> port = ctx.channel().attr(sPort);		
		TcpClient.connect(ctx.channel().eventLoop(), ip.get(), 
				port.get(), this.p, this.parse, this.codecConfig);
	}
	
	/**
	 * Only handlers of the five file types are ended. Each end call is caught separately, so one
	 * handler failing does not stop the rest.
	 */
	public void end() {
		for(IEntityHandler iEntityHandler : parse.getHandler()){
			if(iEntityHandler instanceof FileMultipleEntityHandler 
					|| iEntityHandler instanceof FileSingleEntityHandler
					|| iEntityHandler instanceof FileCategorySingleEntityHandler
					|| iEntityHandler instanceof FileEntityPoolHandler
					|| iEntityHandler instanceof FileDataEntityPoolHandler) {
				try {
					iEntityHandler.end();
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
}
