package com.selnotix.kmss.sys.filestore.api.net;

import io.netty.channel.Channel;

/**
 * 服务端连接接口
 *
 * 
 */
public interface ICommandListener {
    /**
     * 当流连接断开时触发
     * @param ctx 当前的连接通道
     */
    void onDisconnect(Channel ctx);

    /**
     * 当有连接建立时触发
     * @param ctx 当前的连接通道
     */
    void onConnection(Channel ctx);
}
