/*
 * Netty handler shared across pipelines that acts on idle events. Reader idle is treated as a dead
 * connection and closes it. Writer idle sends the protocol's heartbeat so the peer keeps seeing
 * traffic. Any other user event is passed down the pipeline unchanged.
 */
package com.rennetra.bfcodec.decode;

import com.rennetra.bfcodec.protocol.IProtocol;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.nio.ByteBuffer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ChannelHandler.Sharable
public class TcpIdleStateTrigger extends ChannelInboundHandlerAdapter{
	private Logger logger = LogManager.getLogger();
	private IProtocol p = null;

	public TcpIdleStateTrigger(IProtocol p){
		this.p = p;
	}

	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt)throws Exception{
		// Only IdleStateEvent is handled here. Both states are tested independently, and an
		// ALL_IDLE event matches neither.
		if(evt instanceof IdleStateEvent) {  
			IdleState state = ((IdleStateEvent)evt).state();  
			if(state == IdleState.READER_IDLE) {  
				logger.error("connection timeout");
				ctx.close();					
			}  
			if(state == IdleState.WRITER_IDLE) {  
				ByteBuffer buf = ByteBuffer.allocate(256);
				p.createHeartbeatMessage(buf);
				// The heartbeat bytes are those from index 0 up to the limit the protocol leaves
				// on this 256-byte heap buffer.
				if(buf.limit()>0){
					ByteBuf heartbeat = Unpooled.buffer(buf.limit());
					heartbeat.writeBytes(buf);
					ctx.writeAndFlush(heartbeat);	
					logger.trace("send heartbeat");
				}
			}  
		}
		else{  
			super.userEventTriggered(ctx, evt);  
		}		
	} 
}
