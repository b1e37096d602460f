/*
 * Client side of a Netty connection that exchanges Command objects with one host and port. start
 * runs run on a new thread, which connects, stores the channel, marks the client started and
 * blocks until the channel closes. write waits only for the flush, while write2 registers a
 * SyncCommand under the request identity and blocks until NettyFileHandler matches a response to
 * it. Request handlers and connection listeners are registered here and read by NettyFileHandler.
 */
package com.selnotix.kmss.sys.filestore.api.net;

import com.selnotix.kmss.sys.cluster.remoting.netty.NettyDecoder;
import com.selnotix.kmss.sys.cluster.remoting.netty.NettyEncoder;
import com.selnotix.kmss.sys.cluster.remoting.protocol.Command;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NettyFileClient implements Runnable
{
    protected static final Log logger = LogFactory.getLog(NettyFileClient.class);

    private String HOST = "127.0.0.1"; 
    private Integer PORT = 5665;

    /**
     * Pending synchronous calls keyed by request identity; write2 adds and removes entries while
     * NettyFileHandler reads them on the event loop thread.
     */
    protected final ConcurrentMap<Integer, SyncCommand> responseTable = new ConcurrentHashMap<Integer, SyncCommand>(256);

    /**
     * Command命令，命令对象
     */
    private final Map<Integer, ICommandHandler> handlers = new HashMap<Integer, ICommandHandler>();

    /**
     * Command监听器
     */
    private final List<ICommandListener> listeners = new ArrayList<ICommandListener>();

    /**
     * Set true by run and channelActive, false by channelInactive; start checks it before
     * launching a connecting thread.
     */
    private boolean isStart = false;
    /**
     * Null until run has connected, and write and write2 use it directly, so a connection must
     * exist first.
     */
    private Channel channel  = null;

    public ConcurrentMap<Integer, SyncCommand> getResponseTable() {
        return responseTable;
    }
    public boolean isStart()
    {
        return isStart;
    }

    public void registerHandler(Integer code, ICommandHandler handler)
    {
        handlers.put(code, handler);
    }

    /**
     * 注册Command监听器
     * 
     * @param listener
     */
    public void registerListener(ICommandListener listener)
    {
        listeners.add(listener);
    }

    public List<ICommandListener> getListeners()
    {
        return listeners;
    }

    public ICommandHandler getHandler(Integer code)
    {
        return handlers.get(code);
    }

    public void setStart(boolean isStart)
    {
        this.isStart = isStart;
    }

    public Channel getChannel()
    {
        return channel;
    }

    public void setChannel(Channel channel)
    {
        this.channel = channel;
    }

    public NettyFileClient(String host, int port)
    {
        this.HOST = host;
        this.PORT = port;
    }

    /**
     * 异步发送
     * @param request
     * @throws Exception
     */
    public void write(Command request) throws Exception {
        // Blocks until the write completes; no response is awaited.
        channel.writeAndFlush(request).sync();
    }

    /**
     * 同步发送
     * @param request
     * @throws Exception
     */
    public Command write2(Command request) throws Exception {
        SyncCommand sync = new SyncCommand();
        try {
            // Registered before sending, so a response that arrives quickly still finds its
            // SyncCommand.
            responseTable.put(request.getIdentity(),sync);

            ChannelFuture cf = channel.writeAndFlush(request);
            //监听
            cf.addListener(new ChannelFutureListener(){
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    sync.setSendOk(future.isSuccess());
                }
            }).sync();

            // 等待响应返回；
            Command response = sync.waitResponse(10);
            // waitResponse gives null after 10 seconds without a reply, reported here as an
            // exception.
            if (response == null) {
                throw new Exception("返回数据出错");
            }
            return response;
        }
        finally{
            // Runs on every exit path, so entries for failed or timed-out calls do not stay in
            // responseTable.
            responseTable.remove(Integer.valueOf(request.getIdentity()));
        }
    }

    public void start() throws Exception
    {
        if (!isStart()) {
            logger.info(new Date()+"NettyFileClient-start-1");
            // Connecting happens on this thread, so start returns before the channel exists.
            new Thread(this).start();
            logger.info(new Date()+"NettyFileClient-start-2");
        }
    }

    @Override
    public void run()
    {
    	logger.info(new Date()+"NettyFileClient-run-1");
        final NettyFileClient client = this;
        
        EventLoopGroup group = new NioEventLoopGroup(5);
        try {
            Bootstrap b = new Bootstrap();
            b.group(group).channel(NioSocketChannel.class)
                    .handler(new ChannelInitializer<NioSocketChannel>() {
                        @Override
                        protected void initChannel(NioSocketChannel ch) throws Exception {
                            ChannelPipeline pipeline = ch.pipeline();
                            pipeline.addLast(new NettyDecoder());
                            pipeline.addLast(new NettyEncoder());
                            pipeline.addLast(new NettyFileHandler(client));
                        }
                    });
            logger.info(new Date()+"NettyFileClient-run-2");
            // Blocks until connected; a failure is logged by the catch and the client is not
            // marked started.
            ChannelFuture f = b.connect(HOST, PORT).sync();
            logger.info(new Date()+"NettyFileClient-run-3");
            channel = f.channel();
            logger.info(new Date()+"NettyFileClient-run-4");
            setStart(true);
            // Blocks for the life of the connection; afterwards the event loop is shut down and
            // run ends, with no reconnect here.
            channel.closeFuture().sync();
            logger.info(new Date()+"NettyFileClient-run-5");
        }
        catch (Exception e) {
            logger.error("连接服务器失败,服务器可能没有启动",e);
        }
        finally {
            group.shutdownGracefully();
        }
        logger.info(new Date()+"NettyFileClient-run-6");
    }
}
