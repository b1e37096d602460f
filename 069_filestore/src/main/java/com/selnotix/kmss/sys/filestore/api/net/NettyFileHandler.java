/*
 * Inbound Netty handler that ties one NettyFileClient to its channel events. Connection changes
 * update the client's started flag and notify its listeners. Decoded Commands are split by type:
 * requests go to the handler registered for their code, and responses go to the waiting
 * SyncCommand.
 */
package com.selnotix.kmss.sys.filestore.api.net;

import com.selnotix.kmss.sys.cluster.remoting.protocol.Command;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NettyFileHandler extends SimpleChannelInboundHandler<Command>
{

    private static Log logger = LogFactory.getLog(NettyFileHandler.class);

    private NettyFileClient client;

    public NettyFileHandler(NettyFileClient client)
    {
        this.client = client;
    }

    public void channelInactive(ChannelHandlerContext ctx)
    {
        // Listeners run in registration order on the event loop thread, before the client is
        // marked not started.
        for (int i = 0; i < client.getListeners().size(); i++)
        {
            client.getListeners().get(i).onDisconnect(ctx.channel());
        }

        client.setStart(false);
    }

    public void channelActive(ChannelHandlerContext ctx)
    {
        client.setStart(true);
        for (int i = 0; i < client.getListeners().size(); i++)
        {
            client.getListeners().get(i).onConnection(ctx.channel());
        }
    }

    @Override
    protected void channelRead0(ChannelHandlerContext chc, Command command) throws Exception
    {
        Command cmd = command;

        if (cmd != null)
            switch (cmd.getType())
            {
            case REQUEST_COMMAND:
                processRequestCommand(chc, cmd);
                break;
            case RESPONSE_COMMAND:
                processResponseCommand(chc, cmd);
                break;
            default:
                break;
            }

    }

    /**
     * 处理Request命令
     * 
     * @param chc
     * @param command
     */
    protected void processRequestCommand(ChannelHandlerContext chc, Command command)
    {
        // With no handler for the code, no reply is sent and the request is only logged.
        ICommandHandler handler = client.getHandler(command.getCode());
        if (handler != null)
        {
            Command cmd = handler.process(chc, command);
            // Whatever the handler returns is sent back on the same channel as the reply.
            chc.channel().writeAndFlush(cmd);
        }
        else
        {
            logger.warn(new StringBuilder("handler:").append(command.getCode()).append(" == null")
                    .append(command.toString()).toString());
        }
    }

    /**
     * 处理Response返回的命令
     * 
     * @param ctx
     * @param msg
     */
    protected void processResponseCommand(ChannelHandlerContext ctx, Command msg) throws Exception
    {

        //解析服务器响应数据，获取之前的缓存即相应的SyncCommand对象
        SyncCommand sync = client.getResponseTable().get(Integer.parseInt(msg.getRemark()));
        // The remark carries the identity of the answered request, so remark "42" finds the entry
        // write2 stored under 42; with no entry, for example after write2 timed out and removed
        // it, the response is dropped.
        if (sync != null) {
            //设置响应数据
            sync.setResponse(msg);
        }
    }

}
