/*
 * Outbound Netty encoder that serializes each Message through its own encode method and copies the
 * bytes into the outgoing buffer. If encoding fails, the error and the message are logged and the
 * channel is closed instead of rethrowing.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty;

import com.selnotix.kmss.sys.lbpm.engine.dispatcher.protocol.Message;
import com.selnotix.kmss.sys.cluster.remoting.util.RemotingHelper;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.nio.ByteBuffer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NettyEncoder extends MessageToByteEncoder<Message> {
	
	private static final Log logger = LogFactory.getLog(NettyEncoder.class);
	
	@Override
	protected void encode(ChannelHandlerContext ctx, Message msg, ByteBuf out) throws Exception {
		try {
			ByteBuffer body = msg.encode();
			// writeBytes copies the bytes from the buffer's position to its limit, so encode must
			// return the buffer ready for reading.
			out.writeBytes(body);
		} catch (Exception e) {
			logger.error("encoder exception:" + RemotingHelper.parseChannelRemoteAddr(ctx.channel()), e);
			if (msg != null) {
				logger.error(msg.toString());
			}
			RemotingHelper.closeChannel(ctx.channel());
		}
	}
	
}
