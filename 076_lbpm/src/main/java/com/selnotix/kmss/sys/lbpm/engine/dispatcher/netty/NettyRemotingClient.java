/*
 * Sends Messages to peers over Netty. The constructor creates the callback pool and the selector
 * loop, and start wires the bootstrap and the channel pipeline. Each send first gets a channel
 * through getAndCreateChannel, then hands it to the inherited invokeSync or invokeOneway. Every
 * Message that comes in reaches processMessageReceived through NettyClientHandler. start must run
 * before any send, because the bootstrap has no group or handler until then. A failed send or a
 * failed connect closes the channel and drops its entry. An idle timeout or a pipeline exception
 * only closes the channel, and the next lookup replaces the entry once the channel is inactive.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty;

import com.selnotix.kmss.sys.cluster.remoting.exception.RemotingTimeoutException;
import com.selnotix.kmss.sys.cluster.remoting.util.RemotingHelper;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception.RemotingConnectException;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception.RemotingSendRequestException;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception.RemotingTooMuchRequestException;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.protocol.Message;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.DefaultEventExecutorGroup;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Client side of the dispatcher: keeps one channel per "host:port" address, opened on first use
 * and opened again once it is no longer active; responses are matched to their requests by
 * identity.
 */
public class NettyRemotingClient extends AbstractRemotingCaller implements RemotingClient {

	private static final Log logger = LogFactory.getLog(NettyRemotingClient.class);

	private final NettyClientConfig config;

	private final Bootstrap bootstrap = new Bootstrap();

	private final EventLoopGroup eventLoopGroup;

	private DefaultEventExecutorGroup defaultEventExecutorGroup;

	private final ExecutorService publicExecutor;

	/**
	 * Holds the connect future rather than the channel, so a thread can find and wait on a connect
	 * that another thread started.
	 */
	private final ConcurrentHashMap<String, ChannelFuture> channelTables = new ConcurrentHashMap<String, ChannelFuture>();

	/**
	 * Guards only the check-and-connect step, so two threads missing the same address start one
	 * connect. Plain reads go straight to the concurrent map.
	 */
	private final Lock lockChannelTables = new ReentrantLock();

	public NettyRemotingClient(final NettyClientConfig config) {
		super(config.getClientOnewaySemaphoreValue());
		this.config = config;
		// Math.max keeps the pool at one thread or more, since newFixedThreadPool rejects a size
		// of 0.
		this.publicExecutor = Executors.newFixedThreadPool(Math.max(1, config.getClientCallbackExecutorThreads()));
		this.eventLoopGroup = new NioEventLoopGroup(config.getClientSelectorThreads());
	}

	@Override
	public void start() {
		// Created in start rather than in the constructor, which is why shutdown checks it for
		// null when start never ran.
		this.defaultEventExecutorGroup = new DefaultEventExecutorGroup(config.getClientWorkerThreads());
		this.bootstrap.group(this.eventLoopGroup).channel(NioSocketChannel.class)
				.option(ChannelOption.TCP_NODELAY, true)
				.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, (int) config.getConnectTimeoutMillis())
				.handler(new ChannelInitializer<SocketChannel>() {
					@Override
					public void initChannel(SocketChannel ch) throws Exception {
						// These handlers run on defaultEventExecutorGroup, not on the I/O loop.
						// Inbound bytes pass NettyDecoder, the idle handler and the connection
						// handler before reaching NettyClientHandler; outbound Messages go through
						// NettyEncoder. With the default of 120, a channel with no reads or writes
						// for 120 seconds fires ALL_IDLE and is closed.
						ch.pipeline().addLast(defaultEventExecutorGroup, new NettyEncoder(), new NettyDecoder(),
								new IdleStateHandler(0, 0, config.getClientChannelMaxIdleTimeSeconds()),
								new NettyConnetManageHandler(), new NettyClientHandler());
					}
				});
	}

	@Override
	public void registerProcessor(int requestCode, RequestProcessor processor) {
		this.processorTable.put(requestCode, processor);
	}

	@Override
	public Message sendMessageOnSync(String addr, Message request, long timeoutMillis)
			throws InterruptedException, RemotingConnectException, RemotingSendRequestException,
			RemotingTimeoutException {
		Channel channel = getAndCreateChannel(addr);
		try {
			return invokeSync(channel, request, timeoutMillis);
		} catch (RemotingSendRequestException e) {
			// A failed send drops the channel, so the next call connects again.
			closeChannel(addr, channel);
			throw e;
		}
	}

	@Override
	public void sendMessageOnOneway(String addr, Message request, long timeoutMillis)
			throws InterruptedException, RemotingConnectException, RemotingTooMuchRequestException,
			RemotingTimeoutException, RemotingSendRequestException {
		Channel channel = getAndCreateChannel(addr);
		try {
			invokeOneway(channel, request, timeoutMillis);
		} catch (RemotingSendRequestException e) {
			closeChannel(addr, channel);
			throw e;
		}
	}

	private Channel getAndCreateChannel(String addr) throws InterruptedException, RemotingConnectException {
		// Fast path without the lock: an active channel from the table is returned at once.
		ChannelFuture future = channelTables.get(addr);
		if (future == null || !future.channel().isActive()) {
			lockChannelTables.lock();
			try {
				future = channelTables.get(addr);
				// A connect still in progress is awaited below instead of starting another.
				if (future == null || (future.isDone() && !future.channel().isActive())) {
					// Stored before anyone waits, so other threads wait on this same future.
					// connect returns at once and completes asynchronously.
					future = bootstrap.connect(RemotingHelper.string2SocketAddress(addr));
					channelTables.put(addr, future);
				}
			} finally {
				lockChannelTables.unlock();
			}
			// Waits up to the connect timeout (3000 ms by default). On a timeout, or on a finished
			// but inactive channel, the entry is dropped and the channel closed, and the exception
			// carries future.cause(), which is null when the wait simply timed out.
			if (!future.await(config.getConnectTimeoutMillis()) || !future.channel().isActive()) {
				closeChannel(addr, future.channel());
				throw new RemotingConnectException(addr, future.cause());
			}
		}
		return future.channel();
	}

	/**
	 * Removes the table entry only if it still holds this channel, then closes the channel.
	 */
	private void closeChannel(String addr, Channel channel) {
		ChannelFuture future = channelTables.get(addr);
		if (future != null && future.channel() == channel) {
			// The two-argument remove also leaves the entry alone if it was replaced between the
			// get and here.
			channelTables.remove(addr, future);
		}
		RemotingHelper.closeChannel(channel);
	}

	@Override
	public void shutdown() {
		try {
			for (ChannelFuture future : channelTables.values()) {
				// Each close is started without waiting for it to finish.
				future.channel().close();
			}
			channelTables.clear();
			eventLoopGroup.shutdownGracefully();
			if (defaultEventExecutorGroup != null) {
				defaultEventExecutorGroup.shutdownGracefully();
			}
		} catch (Exception ex) {
			logger.error("NettyRemotingClient shutdown exception, ", ex);
		}
		// Outside the try, so the callback pool is shut down even when closing the channels or the
		// groups throws.
		publicExecutor.shutdown();
	}

	private class NettyClientHandler extends SimpleChannelInboundHandler<Message> {
		@Override
		protected void channelRead0(ChannelHandlerContext ctx, Message msg) throws Exception {
			// Every decoded Message, request or response, is handed to the inherited
			// processMessageReceived.
			processMessageReceived(ctx, msg);
		}
	}

	/**
	 * Closes channels that go idle or raise an exception.
	 */
	private class NettyConnetManageHandler extends ChannelDuplexHandler {
		@Override
		public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
			// Only ALL_IDLE closes the channel. The event is still passed on, so later handlers
			// see it.
			if (evt instanceof IdleStateEvent && ((IdleStateEvent) evt).state() == IdleState.ALL_IDLE) {
				logger.warn("NETTY CLIENT PIPELINE: IDLE exception [" + RemotingHelper.parseChannelRemoteAddr(ctx.channel()) + "]");
				RemotingHelper.closeChannel(ctx.channel());
			}
			ctx.fireUserEventTriggered(evt);
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
			logger.warn("NETTY CLIENT PIPELINE: exceptionCaught " + RemotingHelper.parseChannelRemoteAddr(ctx.channel()), cause);
			// The exception is not passed on. Because the channel is no longer active, the next
			// send to this address connects again.
			RemotingHelper.closeChannel(ctx.channel());
		}
	}

	@Override
	protected ExecutorService getExecutor() {
		// Supplies publicExecutor, the pool sized in the constructor, to the superclass.
		return publicExecutor;
	}

	@Override
	protected Log getLog() {
		return logger;
	}
}
