/*
 * Answers every heartbeat request with a response message created from 0 and does nothing else,
 * since a worker that receives the beat counts as alive.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.server;

import com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty.RequestProcessor;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.protocol.Message;

import io.netty.channel.ChannelHandlerContext;

/**
 * 心跳处理,目前的实现是不用处理，只要work能收到心跳，就认为是活的
 */
public class DefaultRequestProcessor implements RequestProcessor {
    @Override
    public Message processRequest(ChannelHandlerContext ctx, Message request) {
        return Message.createResponseMessage(0);
    }
}
