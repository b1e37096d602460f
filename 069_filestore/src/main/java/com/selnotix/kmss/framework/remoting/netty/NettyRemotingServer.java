/*
 * Runs a Netty TCP server that exchanges Command objects. Each accepted connection gets an
 * encoder, a decoder, an idle detector and ServerHandler, which sends requests to
 * processRequestCommand and responses to processResponseCommand. Request processors run on a
 * separate fixed pool, so event-loop threads only decode and dispatch. Each answer is written back
 * carrying the request's identity. Connect, close, idle and exception events go to the optional
 * ChannelEventListener. shutdown() releases the listening socket and all three thread groups.
 */
package com.selnotix.kmss.framework.remoting.netty;

import com.selnotix.kmss.framework.remoting.ChannelEventListener;
import com.selnotix.kmss.framework.remoting.RemotingServer;
import com.selnotix.kmss.sys.cluster.remoting.netty.NettyDecoder;
import com.selnotix.kmss.sys.cluster.remoting.netty.NettyEncoder;
import com.selnotix.kmss.sys.cluster.remoting.netty.NettyServerConfig;
import com.selnotix.kmss.sys.cluster.remoting.netty.RequestProcessor;
import com.selnotix.kmss.sys.cluster.remoting.protocol.Command;
import com.selnotix.kmss.sys.cluster.remoting.protocol.CommandType;
import com.selnotix.kmss.sys.cluster.remoting.util.RemotingHelper;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A Netty server for Commands: requests go to the processor registered for their code (on a
 * worker pool) and its answer is written back; responses go to processResponseCommand.
 */
public class NettyRemotingServer implements RemotingServer {

	private static final Log logger = LogFactory.getLog(NettyRemotingServer.class);

	private final NettyServerConfig config;

	private final ChannelEventListener listener;

	/**
	 * A concurrent map, because worker threads read it while registerProcessor may still add
	 * entries; registering a code twice replaces the earlier processor.
	 */
	private final Map<Integer, RequestProcessor> processors = new ConcurrentHashMap<Integer, RequestProcessor>();

	private EventLoopGroup bossGroup;

	private EventLoopGroup workerGroup;

	private ExecutorService processorExecutor;

	private Channel serverChannel;

	public NettyRemotingServer(NettyServerConfig config, ChannelEventListener listener) {
		this.config = config;
		this.listener = listener;
	}

	@Override
	public void registerProcessor(int requestCode, RequestProcessor processor) {
		processors.put(requestCode, processor);
	}

	@Override
	public void start() throws InterruptedException {
		// Selector threads accept connections, worker threads do socket IO and decoding, and
		// processorExecutor runs the request processors.
		bossGroup = new NioEventLoopGroup(config.getServerSelectorThreads());
		workerGroup = new NioEventLoopGroup(config.getServerWorkerThreads());
		processorExecutor = Executors.newFixedThreadPool(config.getProcessorExecutorCoreSize());
		ServerBootstrap bootstrap = new ServerBootstrap();
		bootstrap.group(bossGroup, workerGroup).channel(NioServerSocketChannel.class)
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					public void initChannel(SocketChannel ch) {
						// Inbound bytes pass NettyDecoder, then IdleStateHandler, then
						// ServerHandler; writes from ServerHandler's context travel back through
						// NettyEncoder. Only the all-idle timer is used, since the reader and
						// writer timers are 0: with 120 seconds, two minutes with neither a read
						// nor a write fires an IdleStateEvent.
						ch.pipeline().addLast(new NettyEncoder(), new NettyDecoder(),
								new IdleStateHandler(0, 0,
										config.getServerChannelMaxIdleTimeSeconds()),
								new ServerHandler());
					}
				});
		// sync() blocks until the port is bound and rethrows a bind failure, for example a port
		// already in use.
		serverChannel = bootstrap.bind(config.getListenPort()).sync().channel();
	}

	@Override
	public void shutdown() {
		// Each part is checked for null, so shutdown() may run after a failed or missing start();
		// none of these calls waits for completion.
		if (serverChannel != null) {
			serverChannel.close();
		}
		if (bossGroup != null) {
			bossGroup.shutdownGracefully();
		}
		if (workerGroup != null) {
			workerGroup.shutdownGracefully();
		}
		if (processorExecutor != null) {
			processorExecutor.shutdown();
		}
	}

	/**
	 * Handles a response from a client; subclasses match it to the waiting request.
	 */
	protected void processResponseCommand(ChannelHandlerContext ctx, Command msg)
			throws Exception {
	}

	/**
	 * A code with no processor gets response code 3 at once on the IO thread; otherwise the
	 * processor runs on processorExecutor. Either way, the reply copies the request's identity so
	 * the client can pair it with its pending call.
	 */
	protected void processRequestCommand(final ChannelHandlerContext ctx, final Command msg) {
		final RequestProcessor processor = processors.get(msg.getCode());
		if (processor == null) {
			Command response = Command.createResponseCommand(3,
					" request type " + msg.getCode() + " not supported");
			response.setIdentity(msg.getIdentity());
			ctx.writeAndFlush(response);
			return;
		}
		processorExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					Command response = processor.processRequest(ctx, msg);
					// A null response, or any response to a one-way request, sends nothing. The
					// identity and response flag are set here, so a processor may return a fresh
					// command.
					if (response != null && !msg.isOnewayRPC()) {
						response.setIdentity(msg.getIdentity());
						response.markResponseType();
						ctx.writeAndFlush(response);
					}
				} catch (Throwable e) {
					logger.error("process request exception " + msg, e);
					// Any Throwable becomes response code 1 whose remark is the exception text
					// plus its first stack frame, for example "java.lang.IllegalStateException:
					// busy, Demo.run(Demo.java:10)".
					if (!msg.isOnewayRPC()) {
						Command response = Command.createResponseCommand(1,
								RemotingHelper.exceptionSimpleDesc(e));
						response.setIdentity(msg.getIdentity());
						ctx.writeAndFlush(response);
					}
				}
			}
		});
	}

	private class ServerHandler extends SimpleChannelInboundHandler<Command> {

		@Override
		protected void channelRead0(ChannelHandlerContext ctx, Command msg) throws Exception {
			if (msg.getType() == CommandType.REQUEST_COMMAND) {
				processRequestCommand(ctx, msg);
			} else {
				processResponseCommand(ctx, msg);
			}
		}

		@Override
		public void channelActive(ChannelHandlerContext ctx) throws Exception {
			if (listener != null) {
				listener.onChannelConnect(RemotingHelper.parseChannelRemoteAddr(ctx.channel()),
						ctx.channel());
			}
			super.channelActive(ctx);
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			if (listener != null) {
				listener.onChannelClose(RemotingHelper.parseChannelRemoteAddr(ctx.channel()),
						ctx.channel());
			}
			super.channelInactive(ctx);
		}

		@Override
		public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
			// Only idle events are reported; this handler does not close the idle channel itself.
			if (evt instanceof IdleStateEvent && listener != null) {
				listener.onChannelIdle(RemotingHelper.parseChannelRemoteAddr(ctx.channel()),
						ctx.channel());
			}
			super.userEventTriggered(ctx, evt);
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
			logger.warn("remoting server exception " + RemotingHelper.parseChannelRemoteAddr(ctx.channel()), cause);
			if (listener != null) {
				listener.onChannelException(RemotingHelper.parseChannelRemoteAddr(ctx.channel()),
						ctx.channel());
			}
			// Closing makes channelInactive run, so the listener gets onChannelClose after
			// onChannelException.
			RemotingHelper.closeChannel(ctx.channel());
		}
	}
}
