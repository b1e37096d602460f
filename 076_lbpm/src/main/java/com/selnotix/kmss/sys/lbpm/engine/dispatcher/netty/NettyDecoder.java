package com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty;

import com.selnotix.kmss.sys.cluster.remoting.util.RemotingHelper;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.protocol.Message;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Cuts the stream into frames by their 4-byte length prefix (written by Message.encode) and
 * decodes each into a Message; on a broken frame the channel is closed.
 */
public class NettyDecoder extends LengthFieldBasedFrameDecoder {

	private static final Log logger = LogFactory.getLog(NettyDecoder.class);

	private static final int FRAME_MAX_LENGTH = 16777216;

	public NettyDecoder() {
		super(FRAME_MAX_LENGTH, 0, 4, 0, 4);
	}

	@Override
	protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
		ByteBuf frame = null;
		try {
			frame = (ByteBuf) super.decode(ctx, in);
			if (frame == null) {
				return null;
			}
			return Message.decode(frame.nioBuffer());
		} catch (Exception e) {
			logger.error("decode exception, " + RemotingHelper.parseChannelRemoteAddr(ctx.channel()), e);
			RemotingHelper.closeChannel(ctx.channel());
		} finally {
			if (frame != null) {
				frame.release();
			}
		}
		return null;
	}
}
