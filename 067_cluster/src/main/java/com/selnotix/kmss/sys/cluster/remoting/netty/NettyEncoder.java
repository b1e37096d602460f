/*
 * Netty outbound encoder that writes the bytes produced by Command.encode() into the outgoing
 * buffer.
 */
package com.selnotix.kmss.sys.cluster.remoting.netty;

import com.selnotix.kmss.sys.cluster.remoting.protocol.Command;
import com.selnotix.kmss.sys.cluster.remoting.util.RemotingHelper;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.nio.ByteBuffer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NettyEncoder extends MessageToByteEncoder<Command> {
	private static final Log logger = LogFactory.getLog(NettyEncoder.class);

	@Override
	protected void encode(ChannelHandlerContext ctx, Command msg, ByteBuf out) throws Exception {
		try {
			ByteBuffer body = msg.encode();
			// writeBytes copies the remaining bytes of the ByteBuffer and advances its position.
			out.writeBytes(body);
		}
		catch (Exception ex) {
			// The failure is not rethrown; instead the error, remote address and command are
			// logged and the channel is closed.
			logger.error("encoder exception:" + RemotingHelper.parseChannelRemoteAddr(ctx.channel()), ex);
			if (msg != null) {
				logger.error(msg.toString());
			}
			RemotingHelper.closeChannel(ctx.channel());
		}
	}
}
