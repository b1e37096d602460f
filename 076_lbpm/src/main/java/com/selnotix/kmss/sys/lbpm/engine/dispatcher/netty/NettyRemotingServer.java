/*
 * Runs a Netty TCP server that accepts connections on the configured port, turns incoming bytes
 * into Message objects and hands each one to processMessageReceived from AbstractRemotingCaller.
 * The constructor builds the bootstrap, the acceptor and I/O loop groups, and a fixed thread pool
 * that getExecutor returns. start must be called next: it creates the handler thread group, sets
 * up each connection's pipeline and binds. An inner handler logs connection events and closes
 * connections that go idle or throw. shutdown stops the loop groups, the handler group if start
 * created it, and the public pool.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty;

import com.selnotix.kmss.sys.lbpm.engine.dispatcher.protocol.Message;
import com.selnotix.kmss.sys.cluster.remoting.util.RemotingHelper;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.DefaultEventExecutorGroup;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NettyRemotingServer extends AbstractRemotingCaller implements RemotingServer {

	private final static Log logger = LogFactory.getLog(NettyRemotingServer.class);
	
	private final ServerBootstrap serverBootstrap;
	private final EventLoopGroup bossGroup;
	private final EventLoopGroup workerGroup;
	private DefaultEventExecutorGroup defaultEventExecutorGroup;
	private final NettyServerConfig config;
	
	private final ExecutorService publicExecutor;
	
	public NettyRemotingServer(final NettyServerConfig config) {
		// Hands the configured one-way semaphore value to AbstractRemotingCaller.
		super(config.getServerOnewaySemaphoreValue());
		this.config = config;
		this.serverBootstrap = new ServerBootstrap();
		int publicThreadNums = config.getServerCallbackExecutorThreads();
		// A zero or negative configured count falls back to 4 threads, so a setting of 0 gives a
		// pool of 4.
		if (publicThreadNums <= 0) {
			publicThreadNums = 4;
		}
		publicExecutor = Executors.newFixedThreadPool(publicThreadNums, new ThreadFactory() {

			private AtomicInteger threadIndex = new AtomicInteger(0);

			@Override
			public Thread newThread(Runnable r) {
				// incrementAndGet starts the numbering at 1, giving NettyServerPublicExecutor_1,
				// _2 and so on.
				return new Thread(r, "NettyServerPublicExecutor_" + this.threadIndex.incrementAndGet());
			}
		});
		
		// The boss group accepts connections using the configured selector thread count; the
		// worker group uses Netty's default thread count.
		bossGroup = new NioEventLoopGroup(config.getServerSelectorThreads());
		workerGroup = new NioEventLoopGroup();
	}

	@Override
	public void start() throws InterruptedException {
		// Created here rather than in the constructor, so it stays null until start runs, which is
		// why shutdown checks it.
		defaultEventExecutorGroup = new DefaultEventExecutorGroup(
				config.getServerWorkerThreads(),
				new ThreadFactory() {

					private AtomicInteger threadIndex = new AtomicInteger(0);

					@Override
					public Thread newThread(Runnable r) {
						return new Thread(r, "NettyServerWorkerThread_" + this.threadIndex.incrementAndGet());
					}
				});
		
		serverBootstrap.group(bossGroup, workerGroup)
				.channel(NioServerSocketChannel.class)
				.option(ChannelOption.SO_BACKLOG, 65536)
				.option(ChannelOption.SO_REUSEADDR, true)
				.childOption(ChannelOption.TCP_NODELAY, true)
				.localAddress(new InetSocketAddress(this.config.getListenPort()))
				.childHandler(new ChannelInitializer<SocketChannel>() {
					@Override
					public void initChannel(SocketChannel ch) throws Exception {
						// Passing the executor group first makes every handler below run on its
						// threads instead of the worker event loop. Inbound data goes through the
						// decoder, the idle handler, the connection manager and then
						// NettyServerHandler; outbound writes go through NettyEncoder.
						ch.pipeline()
								.addLast(
										defaultEventExecutorGroup,
										new NettyEncoder(),
										new NettyDecoder(),
										new IdleStateHandler(0, 0, config.getServerChannelMaxIdleTimeSeconds()),
										new NettyConnetManageHandler(),
										new NettyServerHandler());
					}
				});

		// Blocks the caller until the bind completes and throws if it fails.
		serverBootstrap.bind().sync();
	}
	
	@Override
	public void shutdown() {
		try {
			// shutdownGracefully returns without waiting for the groups to terminate.
			workerGroup.shutdownGracefully();
			bossGroup.shutdownGracefully();
			
			if (this.defaultEventExecutorGroup != null) {
				this.defaultEventExecutorGroup.shutdownGracefully();
			}
		} catch (Exception ex) {
			getLog().error("NettyRemotingServer shutdown exception, ", ex);
		}

		if (this.publicExecutor != null) {
			try {
				// Stops new tasks but lets queued ones finish, without waiting for them.
				this.publicExecutor.shutdown();
			} catch (Exception ex) {
				logger.error("NettyRemotingServer shutdown exception, ", ex);
			}
		}
	}
	
	@Override
	public void registerProcessor(int requestCode, RequestProcessor processor) {
		// Stores the processor in the inherited processorTable, keyed by request code.
		this.processorTable.put(requestCode, processor);
	}
	
	/**
	 * Last inbound handler: SimpleChannelInboundHandler calls channelRead0 only for Message
	 * objects and passes anything else along the pipeline.
	 */
	private class NettyServerHandler extends SimpleChannelInboundHandler<Message> {
		@Override
		protected void channelRead0(ChannelHandlerContext ctx, Message msg) throws Exception {
			processMessageReceived(ctx, msg);
		}

	}
	
	/**
	 * Logs connection lifecycle events and closes connections on idle timeout or on any exception;
	 * each lifecycle override calls super so the event keeps propagating.
	 */
	private class NettyConnetManageHandler extends ChannelDuplexHandler {
		@Override
		public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
			final String remoteAddress = RemotingHelper.parseChannelRemoteAddr(ctx.channel());
			getLog().info("NETTY SERVER PIPELINE: channelRegistered " + remoteAddress);
			super.channelRegistered(ctx);
		}

		@Override
		public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
			final String remoteAddress = RemotingHelper.parseChannelRemoteAddr(ctx.channel());
			getLog().info("NETTY SERVER PIPELINE: channelUnregistered, the channel[" + remoteAddress + "]");
			super.channelUnregistered(ctx);
		}

		@Override
		public void channelActive(ChannelHandlerContext ctx) throws Exception {
			final String remoteAddress = RemotingHelper.parseChannelRemoteAddr(ctx.channel());
			getLog().info("NETTY SERVER PIPELINE: channelActive, the channel[" + remoteAddress + "]");
			super.channelActive(ctx);
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			final String remoteAddress = RemotingHelper.parseChannelRemoteAddr(ctx.channel());
			getLog().info("NETTY SERVER PIPELINE: channelInactive, the channel[" + remoteAddress + "]");
			super.channelInactive(ctx);
		}

		@Override
		public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
			if (evt instanceof IdleStateEvent) {
				IdleStateEvent evnet = (IdleStateEvent) evt;
				// Only ALL_IDLE closes the channel, which is the one idle state the
				// IdleStateHandler above is set up to raise.
				if (evnet.state().equals(IdleState.ALL_IDLE)) {
					final String remoteAddress = RemotingHelper.parseChannelRemoteAddr(ctx.channel());
					getLog().warn("NETTY SERVER PIPELINE: IDLE exception [" + remoteAddress + "]");
					RemotingHelper.closeChannel(ctx.channel());
				}
			}

			// The event is forwarded even after the close, so later handlers still receive it.
			ctx.fireUserEventTriggered(evt);
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
			getLog().warn("NETTY SERVER PIPELINE: exceptionCaught " + RemotingHelper.parseChannelRemoteAddr(ctx.channel()));
			getLog().warn("NETTY SERVER PIPELINE: exceptionCaught exception.", cause);
			// The exception is not forwarded; handling ends here once the channel is closed.
			RemotingHelper.closeChannel(ctx.channel());
		}
	}

	@Override
	protected ExecutorService getExecutor() {
		return this.publicExecutor;
	}

	@Override
	protected Log getLog() {
		return logger;
	}

}
