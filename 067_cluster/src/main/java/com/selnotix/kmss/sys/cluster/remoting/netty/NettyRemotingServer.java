/*
 * Runs a Netty TCP server that decodes Commands and hands each request to the RequestProcessor
 * registered for its code. Processors run on a separate fixed thread pool, and their responses are
 * written back to the channel. subStart builds the executors, resolves the listen address,
 * installs the channel pipeline and blocks until bound; subShutdown releases them in turn. The
 * connection handler logs lifecycle changes, closes channels that go inactive, idle or fail, and,
 * when a ChannelEventListener was supplied, queues a matching NettyEvent. Error replies use code 1
 * for a processor failure, 2 for a rejected task and 3 for an unknown code.
 */
package com.selnotix.kmss.sys.cluster.remoting.netty;

import com.selnotix.kmss.sys.cluster.remoting.ChannelEventListener;
import com.selnotix.kmss.sys.cluster.remoting.RemotingServer;
import com.selnotix.kmss.sys.cluster.remoting.protocol.Command;
import com.selnotix.kmss.sys.cluster.remoting.protocol.CommandType;
import com.selnotix.kmss.sys.cluster.remoting.util.RemotingHelper;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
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
import io.netty.util.NetUtil;
import io.netty.util.concurrent.DefaultEventExecutorGroup;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NettyRemotingServer extends AbstractRemotingCaller
		implements
			RemotingServer {

	/**
	 * Static, so every server instance in the JVM logs through the same logger.
	 */
	private static final Log logger = LogFactory
			.getLog(NettyRemotingServer.class);

	// 通道的服务器引导类
	private ServerBootstrap serverBootstrap;
	// boss线程组
	private EventLoopGroup bossGroup;
	// 工作 线程组
	private EventLoopGroup workerGroup;

	/**
	 * Every pipeline handler of an accepted channel is added on this group, so encoding, decoding
	 * and request dispatch run on its threads rather than on the worker I/O threads.
	 */
	private DefaultEventExecutorGroup defaultEventExecutorGroup;

	private final NettyServerConfig config;

	/**
	 * Created in subStart, so getRequestProcessorExecutor returns null before the server has
	 * started.
	 */
	private ExecutorService requestProcessorExecutor;

	/**
	 * Filled by registerProcessor and read on every request; a code without an entry gets an error
	 * reply with code 3.
	 */
	protected final Map<Integer /* request code */, RequestProcessor /* requestProcessor */> processorTable = new HashMap<Integer, RequestProcessor>();

	private class NettyServerHandler
			extends
				SimpleChannelInboundHandler<Command> {

		@Override
		protected void channelRead0(ChannelHandlerContext ctx, Command cmd)
				throws Exception {
			if (cmd != null) {
				// Only REQUEST_COMMAND is dispatched; any other command type is dropped with just
				// an empty debug message.
				if (cmd.getType() == CommandType.REQUEST_COMMAND) {
					processRequestCommand(ctx, cmd);
				} else {
					if (getLog().isDebugEnabled()) {
						debug("");
					}
				}
			}

		}
	}

	private class NettyConnetManageHandler extends ChannelDuplexHandler {

		@Override
		public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
			final String remoteAddress = RemotingHelper.parseChannelRemoteAddr(ctx
					.channel());
			if(getLog().isInfoEnabled())
			{getLog().info( new StringBuilder().append("NETTY SERVER PIPELINE: channelRegistered ")
					.append(remoteAddress).toString() );}

			super.channelRegistered(ctx);
		}

		@Override
		public void channelUnregistered(ChannelHandlerContext ctx)
				throws Exception {
			final String remoteAddress = RemotingHelper.parseChannelRemoteAddr(ctx
					.channel());
			if(getLog().isInfoEnabled())
			{getLog().info(
					new StringBuilder().append(
							"NETTY SERVER PIPELINE: channelUnregistered, ")
							.append("the channel[").append(remoteAddress)
							.append("]").toString());}
			super.channelUnregistered(ctx);
		}

		@Override
		public void channelActive(ChannelHandlerContext ctx) throws Exception {
			final String remoteAddress = RemotingHelper.parseChannelRemoteAddr(ctx
					.channel());
			if(getLog().isInfoEnabled())
			{getLog().info( new StringBuilder().append("NETTY SERVER PIPELINE: channelActive, ")
					.append("the channel[").append( remoteAddress).append("]")
					.toString() );}
			super.channelActive(ctx);

			// Events are queued only when a listener was passed to the constructor; without one,
			// connection changes are only logged.
			if (channelEventListener != null) {
				//设定触发对应listener的事件
				putNettyEvent(new NettyEvent(NettyEventType.CONNECT,
						remoteAddress, ctx.channel()));
			}
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			final String remoteAddress = RemotingHelper.parseChannelRemoteAddr(ctx
					.channel());
			if(getLog().isInfoEnabled())
			{getLog().info( new StringBuilder().append("NETTY SERVER PIPELINE: channelInactive, ")
					.append("the channel[").append( remoteAddress).append("]")
					.toString() );}
			super.channelInactive(ctx);

			if (channelEventListener != null) {
				putNettyEvent(new NettyEvent(NettyEventType.CLOSE,
						remoteAddress, ctx.channel()));
			}
			// 服务端如果channel inactive 则自动关闭该链接
			RemotingHelper.closeChannel(ctx.channel());
		}

		@Override
		public void userEventTriggered(ChannelHandlerContext ctx, Object evt)
				throws Exception {
			if (evt instanceof IdleStateEvent) {
				IdleStateEvent evnet = (IdleStateEvent) evt;
				// The IdleStateHandler below has reader and writer timeouts of 0, so ALL_IDLE is
				// the only idle state it raises; the channel is closed before the IDLE event is
				// queued.
				if (evnet.state().equals(IdleState.ALL_IDLE)) {
					final String remoteAddress = RemotingHelper
							.parseChannelRemoteAddr(ctx.channel());
					if(getLog().isWarnEnabled())
					{getLog().warn(
							new StringBuilder().append(
									"NETTY SERVER PIPELINE: IDLE exception [")
									.append(remoteAddress).append("]")
									.toString());}
					
					RemotingHelper.closeChannel(ctx.channel());
					if (channelEventListener != null) {
						putNettyEvent(new NettyEvent(NettyEventType.IDLE,
								remoteAddress, ctx.channel()));
					}
				}
			}
			// The event is passed on in every case so later handlers still receive it.
			ctx.fireUserEventTriggered(evt);
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)
				throws Exception {
			final String remoteAddress = RemotingHelper.parseChannelRemoteAddr(ctx
					.channel());
			if(getLog().isWarnEnabled())
			{getLog().warn(
					new StringBuilder().append(
							"NETTY SERVER PIPELINE: exceptionCaught ").append(
							remoteAddress).append(" with exception.")
							.toString(), cause);}
			// The exception is not forwarded to later handlers; closing an active channel
			// afterwards also fires channelInactive, so a CLOSE event normally follows this
			// EXCEPTION event.
			if (channelEventListener != null) {
				putNettyEvent(new NettyEvent(NettyEventType.EXCEPTION,
						remoteAddress, ctx.channel()));
			}
			RemotingHelper.closeChannel(ctx.channel());
		}

		

	}

	public NettyRemotingServer(String model) {
		// Uses a NettyServerConfig with its default settings.
		this(model, new NettyServerConfig());
	}

	public NettyRemotingServer(String model, NettyServerConfig config) {
		this(model, config, null);
	}

	public NettyRemotingServer(String model, NettyServerConfig config,
			ChannelEventListener channelEventListener) {
		// super must come first, so a null model reaches it as the string "null" before the check
		// below throws.
		super(String.valueOf(model), channelEventListener);
		if (model == null || config == null) {
			throw new NullPointerException("model or config can not be null.");
		}
		this.config = config;

	}

	@Override
	protected final void subStart() throws InterruptedException {

		if (getLog().isDebugEnabled()) {
			debug("going to start remoting server");
		}

		this.serverBootstrap = new ServerBootstrap();// 通道的服务器引导类
		// Every thread factory here names threads threadPreName plus a role suffix plus the next
		// value of the shared threadIndex, so numbers are unique across all roles rather than
		// counted per role.
		this.requestProcessorExecutor = Executors
				.newFixedThreadPool(this.config.getProcessorExecutorCoreSize(),
						new ThreadFactory() {
							@Override
							public Thread newThread(Runnable r) {
								return new Thread(r, new StringBuilder()
										.append(NettyRemotingServer.this.threadPreName)
										.append("_server_PublicExecutor_")
										.append(NettyRemotingServer.this.threadIndex
												.incrementAndGet()).toString());
							}
						});

		// Boss threads accept connections; worker threads do the socket I/O of accepted channels.
		this.bossGroup = new NioEventLoopGroup(
				this.config.getServerSelectorThreads(), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable run) {
						return new Thread(run, new StringBuilder()
								.append(NettyRemotingServer.this.threadPreName)
								.append("_server_BossGroupThread_")
								.append(NettyRemotingServer.this.threadIndex
										.incrementAndGet()).toString());
					}
				});

		this.workerGroup = new NioEventLoopGroup(
				this.config.getServerWorkerThreads(), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable run) {
						return new Thread(run, new StringBuilder()
								.append(NettyRemotingServer.this.threadPreName)
								.append("_server_WorkerGroupThread_")
								.append(NettyRemotingServer.this.threadIndex
										.incrementAndGet()).toString());
					}
				});

		this.defaultEventExecutorGroup = new DefaultEventExecutorGroup(
				this.config.getServerWorkerThreads(), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable run) {
						return new Thread(run, new StringBuilder()
								.append(NettyRemotingServer.this.threadPreName)
								.append("_server_EventThread_")
								.append(NettyRemotingServer.this.threadIndex
										.incrementAndGet()).toString());
					}
				});

		InetSocketAddress inetSocketAddress = null;
		// A null or empty ip binds to RemotingHelper.getBindAddress(), falling back to the
		// wildcard address on the same port if that throws; a literal IPv4 or IPv6 address is
		// bound as given; anything else, such as a host name, is rejected before any socket is
		// opened.
		if (config.getIp() == null || "".equals(config.getIp())) {
			try {
				if(getLog().isWarnEnabled())
				{warn("Netty server ip not found, use jgroups.bind_addr as default.");}
				inetSocketAddress = new InetSocketAddress(
						RemotingHelper.getBindAddress(),
						config.getListenPort());
			} catch (Exception e) {
				inetSocketAddress = new InetSocketAddress(
						config.getListenPort());
				if(getLog().isWarnEnabled())
				{warn(new StringBuilder()
						.append("try to listen jgroups.bind_addr as netty server ip but failed, use default ip(")
						.append(inetSocketAddress).append(")").toString());}
			
			}
		} else if (NetUtil.isValidIpV4Address(config.getIp())
				|| NetUtil.isValidIpV6Address(config.getIp())) {
			try {
				// For a literal address getByName only parses it, without a name lookup.
				InetAddress inetAddress = InetAddress.getByName(config.getIp());
				inetSocketAddress = new InetSocketAddress(inetAddress,
						config.getListenPort());
			} catch (UnknownHostException e) {
				throw new IllegalArgumentException(e);
			}
		} else {
			throw new IllegalArgumentException(new StringBuilder()
					.append("非法的ip地址：").append(config.getIp())
					.append("，绑定ip地址失败").toString());
		}

		if(getLog().isInfoEnabled())
		{info(new StringBuilder().append("netty server is going to listen socket address(")
				.append(inetSocketAddress).append(")").toString());}

		// The bind below blocks until the port is bound and rethrows a bind failure, so subStart
		// returns only with a listening socket.
		serverBootstrap
				.group(this.bossGroup, this.workerGroup)// 注册线程池
				.channel(NioServerSocketChannel.class)// 使用NioServerSocketChannel作为服务器通道的实现
				.option(ChannelOption.SO_BACKLOG, 65536)// 系统用于临时存放已完成三次握手的请求的队列的最大长度,如果连接建立频繁，服务器处理创建新连接较慢，可以适当调大这个参数
				.option(ChannelOption.SO_REUSEADDR, false)// 不允许重用本地地址和端口
				.option(ChannelOption.TCP_NODELAY, true)// 禁用Nagle算法，小数据包立即发送，降低延迟
				.childOption(ChannelOption.TCP_NODELAY, true)// 同上，作用于已接受的连接
				.localAddress(inetSocketAddress)// 本地地址
				.childHandler(new ChannelInitializer<SocketChannel>() {// 设定此通道的IO事件由handler处理
							@Override
							public void initChannel(SocketChannel ch)
									throws Exception {
								if(getLog().isDebugEnabled()) 
									{debug("  ChannelInitializer;");}
								// Outbound replies pass NettyEncoder; inbound bytes go through
								// NettyDecoder, the idle check, connection tracking and finally
								// request dispatch. With an idle limit of 120, for example, a
								// channel with neither reads nor writes for 120 s is closed.
								ch.pipeline()
										.addLast(
												defaultEventExecutorGroup,
												new ChannelHandler[]{
														new NettyEncoder(),
														new NettyDecoder(),
														new IdleStateHandler(
																0,
																0,
																config.getServerChannelMaxIdleTimeSeconds()),
														new NettyConnetManageHandler(),
														new NettyServerHandler()});
							}
						});

		// 绑定服务器
		this.serverBootstrap.bind().sync();

		if (getLog().isDebugEnabled()) {
			debug("remoting server started without error.");
		}
	}

	@Override
	protected final void subShutdown() throws Exception {
		// Each step is attempted even if an earlier one throws; the first exception is kept and
		// rethrown only after the request pool has also been shut down.
		Exception firstEx = null;
		if(getLog().isWarnEnabled())
		{warn("======================================start  NettyRemotingServer  shutdown =========================================");}
		try {
			// shutdownGracefully returns at once without waiting for the group to terminate.
			this.workerGroup.shutdownGracefully();
			this.bossGroup.shutdownGracefully();
			if (this.defaultEventExecutorGroup != null) {
				this.defaultEventExecutorGroup.shutdownGracefully();
			}
		} catch (Exception ex) {
			if (firstEx == null) {
				firstEx = ex;
			}
			if(getLog().isErrorEnabled())
			{error("NettyRemotingServer shutdown exception, ", ex);}
			
		}
		if (this.requestProcessorExecutor != null) {
			try {
				// Tasks already submitted may still finish, but later submissions are rejected and
				// their two-way requests answered with code 2.
				this.requestProcessorExecutor.shutdown();
			} catch (Exception ex) {
				if (firstEx == null) {
					firstEx = ex;
				}
				if(getLog().isErrorEnabled())
				{error("NettyRemotingServer shutdown exception, ", ex);}
			}
		}
		if (firstEx != null) {
			throw firstEx;
		}
		if(getLog().isWarnEnabled())
		{warn("======================================end  NettyRemotingServer  shutdown =========================================");}
	}

	

	

	@Override
	public void registerProcessor(int requestCode, RequestProcessor processor) {
		// Replaces any processor already registered for the same code.
		this.processorTable.put(requestCode, processor);

	}

	@Override
	public ExecutorService getRequestProcessorExecutor() {
		return this.requestProcessorExecutor;
	}

	@Override
	protected Log getLog() {
		return logger;
	}

	/**
	 * Finds the processor for the request's code and runs it as a task on the request pool. Its
	 * result is sent back, or code 1 if it throws, code 2 if the pool refuses the task, and code 3
	 * if no processor exists. Oneway requests never get any reply.
	 */
	protected void processRequestCommand(final ChannelHandlerContext ctx,
			final Command msg) {
		final RequestProcessor processor = this.processorTable.get(msg.getCode());
		if (processor != null) {
			Runnable run = new Runnable() {

				public String toString() {
					return new StringBuilder()
							.append("processRequestCommand: ").append(msg)
							.toString();
				}

				@Override
				public void run() {
					try {

						// A null result sends nothing, even for a two-way request.
						final Command response = processor.processRequest(
								ctx, msg);
						if (!msg.isOnewayRPC()) {
							// 如果不是单向请求，则响应客户端
							if (response != null) {

								// The reply copies the request's identity and is marked as a
								// response type before it is written.
								response.setIdentity(msg.getIdentity());
								response.markResponseType();
								try {

									// The write completes asynchronously; the listener logs a
									// failed send together with request and response, and a
									// successful one only at debug level.
									ctx.writeAndFlush(response).addListener(
											new ChannelFutureListener() {

												@Override
												public void operationComplete(
														ChannelFuture future)
														throws Exception {
													if (!future.isSuccess()) {
														if (getLog().isErrorEnabled()) {
															error(new StringBuilder()
																	.append("response back to ")
																	.append(RemotingHelper
																			.parseChannelRemoteAddr(future
																					.channel()))
																	.append(" failed")
																	.toString(),
																	future.cause());
															error(msg
																	.toString());
															error(response
																	.toString());
														}
													} else {
														if (getLog().isDebugEnabled()) {
															debug(response
																	.toString());
														}
													}
												}
											});
								} catch (Throwable ex) {
									// Only errors thrown while starting the write reach here;
									// failures of the send itself are reported to the listener
									// above.
									if(getLog().isErrorEnabled())
									{
										error(
												"process request over, but response failed",
												ex);
										error(msg.toString());
										error(response.toString());
									} 
									
								}
							}
						}
					} catch (Throwable ex) {
						if( getLog().isErrorEnabled() )
						{
							error("process request exception",
									ex);
							error(msg.toString());
						}

						// A two-way request whose processing threw still gets a code 1 reply with
						// a short description of the exception, written without a completion
						// listener.
						if (!msg.isOnewayRPC()) {
							Command response = Command.createResponseCommand(
									1,
									RemotingHelper.exceptionSimpleDesc(ex));
							response.setIdentity(msg.getIdentity());
							ctx.writeAndFlush(response);
						}
					}
				}
			};

			try {
				this.getRequestProcessorExecutor().submit(run);
			} catch (RejectedExecutionException e) {
				if(getLog().isWarnEnabled())
				{
					String log = new StringBuilder().append(
							RemotingHelper.parseChannelRemoteAddr(ctx
									.channel())).append(
							", too many requests and system thread pool busy, RejectedExecutionException ")
							.append(getRequestProcessorExecutor().toString())
							.append(" request code: ").append(msg.getCode())
							.toString();
					warn(log);

				}

				// The rejected request is not retried; a two-way caller receives code 2 instead.
				if (!msg.isOnewayRPC()) {
					Command response = Command
							.createResponseCommand(
									2,
									"too many requests and system thread pool busy, please try another server");
					response.setIdentity(msg.getIdentity());
					ctx.writeAndFlush(response);
				}
			}
		} else {
			String error = new StringBuilder().append(" request type ")
					.append(msg.getCode()).append(" not supported").toString();
			// The warning is logged for oneway and two-way requests alike; only two-way ones also
			// receive the code 3 reply.
			if (!msg.isOnewayRPC()) {
				Command response = Command.createResponseCommand(
						3, error);
				response.setIdentity(msg.getIdentity());
				ctx.writeAndFlush(response);
			}
			if(getLog().isWarnEnabled())
			{warn(new StringBuilder().append(
					RemotingHelper.parseChannelRemoteAddr(ctx.channel())).append(
					error).toString());}
			
		}
	}

}
