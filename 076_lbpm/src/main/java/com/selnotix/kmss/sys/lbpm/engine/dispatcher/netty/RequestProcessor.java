/*
 * Handles one received request Message on its channel and returns a Message.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty;

import com.selnotix.kmss.sys.lbpm.engine.dispatcher.protocol.Message;

import io.netty.channel.ChannelHandlerContext;

public interface RequestProcessor {

	public Message processRequest(ChannelHandlerContext ctx, Message request);
}
