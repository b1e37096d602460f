package com.selnotix.kmss.sys.filestore.api.net;

import com.selnotix.kmss.sys.cluster.remoting.protocol.Command;

import io.netty.channel.ChannelHandlerContext;

/**
 * 请求处理接口
 *
 */
public interface ICommandHandler {
    /**
     * 分发请求
     * @param ctx
     * @param request
     */
    Command process(ChannelHandlerContext ctx, Command request);
}
