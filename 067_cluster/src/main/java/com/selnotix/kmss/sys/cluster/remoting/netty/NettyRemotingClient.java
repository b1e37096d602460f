/*
 * Sends commands to remote addresses over Netty and matches each reply to its waiting request by a
 * numeric identity kept in a shared response table. An asynchronous request takes a table slot,
 * gets its timeout put on a delay queue and goes to one of two pre-executors, which fetch or open
 * the channel for the address and write the command. A reply, a write or connect failure and an
 * expired delay all end in pushResponseToPostExecutor, where only a successful tryFinish sends the
 * future on to the post-executor. Addresses whose connect fails in that path are put on a black
 * table, where a small semaphore limits how many requests may still try them, until a reply or a
 * successful connect clears the entry or the guardian thread expires it. The channel, response and
 * black tables are shared by caller threads, Netty handler threads, the executors and the
 * background threads. The send paths use the executors, semaphores and bootstrap that subStart
 * creates.
 */
package com.selnotix.kmss.sys.cluster.remoting.netty;

import com.selnotix.kmss.sys.cluster.remoting.ChannelEventListener;
import com.selnotix.kmss.sys.cluster.remoting.InvokeCallback;
import com.selnotix.kmss.sys.cluster.remoting.RemotingClient;
import com.selnotix.kmss.sys.cluster.remoting.exception.RemotingConnectException;
import com.selnotix.kmss.sys.cluster.remoting.exception.RemotingException;
import com.selnotix.kmss.sys.cluster.remoting.exception.RemotingSendRequestException;
import com.selnotix.kmss.sys.cluster.remoting.exception.RemotingTimeoutException;
import com.selnotix.kmss.sys.cluster.remoting.exception.RemotingTooMuchRequestException;
import com.selnotix.kmss.sys.cluster.remoting.protocol.Command;
import com.selnotix.kmss.sys.cluster.remoting.protocol.CommandType;
import com.selnotix.kmss.sys.cluster.remoting.util.RemotingHelper;
import com.selnotix.kmss.sys.cluster.remoting.util.concurrent.CancelableDelayQueue;
import com.selnotix.kmss.sys.cluster.remoting.util.concurrent.IndexableDelayed;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPromise;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.DefaultEventExecutorGroup;

import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 类描述：Netty客户端实现类。
 */
public class NettyRemotingClient extends AbstractRemotingCaller implements RemotingClient {

    /**
     * Inbound handler at the tail of each client pipeline. Decoded commands of type
     * RESPONSE_COMMAND go to processResponseCommand, which clears any black mark for the sending
     * address and completes the matching request. Every other command type is dropped, with only
     * an empty debug line when debug is on.
     */
    private class NettyClientHandler extends SimpleChannelInboundHandler<Command> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Command msg) throws Exception {
            Command cmd = msg;
            if (cmd != null) {
                if (cmd.getType() == CommandType.RESPONSE_COMMAND) {
                    processResponseCommand(ctx, cmd);
                } else if (getLog().isDebugEnabled()) {
                    debug("");
                }
            }
        }
    }

    private final static Log logger = LogFactory.getLog(NettyRemotingClient.class);

    /**
     * Source of the tuning values read at construction and in subStart: thread counts, semaphore
     * sizes, queue sizes, timeouts and black-table limits.
     */
    private final NettyClientConfig config;

    /**
     * Built anew on each subStart and used by createAvailableChannel for every outbound
     * connection.
     */
    private Bootstrap bootstrap = null;
    /**
     * Selector threads for the socket channels; subShutdown stops them gracefully only after the
     * table's channels have been closed.
     */
    private EventLoopGroup eventLoopGroup;
    /**
     * Worker threads on which all pipeline handlers run, so encoding, decoding and response
     * dispatch stay off the selector threads.
     */
    private DefaultEventExecutorGroup defaultEventExecutorGroup;

    /**
     * One shared entry put into responseTable under a freshly drawn identity to reserve a slot
     * before the real ResponseFuture exists. It counts toward requestThresold like a real request
     * until it is replaced.
     */
    private final static ResponseFuture Placeholder_Response = new ResponseFuture(0, "", 0, null, null, null);

    /**
     * How long createAvailableChannel and both closeChannel methods wait for lockChannelTables
     * before giving up.
     */
    private final long lockTimeoutMillis;
    /**
     * Fixed one-second wait for a semaphoreAsync permit in writeAndFlush, independent of the
     * config.
     */
    private final long semaphoreAsyncLockTimeoutMillis;
    /**
     * Serialises creating, replacing and removing entries in channelTables; the lock-free read in
     * getAvailableChannel does not take it.
     */
    private Lock lockChannelTables = null;

    /**
     * Maps the address string, exactly as callers pass it, to the wrapper of the connection for
     * that address; a wrapper may still hold a connect in progress.
     */
    private ConcurrentHashMap<String /* addr */, ChannelWrapper> channelTables = null;

    /**
     * Limits how many one-way writes from invokeOneway may be in flight; the permit is handed back
     * when the write completes, whether or not it succeeded.
     */
    private Semaphore/* NotifyOnly */semaphoreOneway;
    /**
     * Limits concurrent writes for asynchronous requests in writeAndFlush and invokeAsync;
     * writeAndFlush hands the permit back once the write itself completes, not when the reply
     * arrives.
     */
    private Semaphore/* NotifyOnly */semaphoreAsync;


    /**
     * Runs the connect-and-write step for requests to addresses that are not on the black table.
     */
    private ExecutorService preExecutor4Normal;
    /**
     * Runs the same step for requests that hold a black permit, so connects to failing addresses
     * tie up this pool rather than the normal one.
     */
    private ExecutorService preExecutor4Weak;
    /**
     * Turns entries of the delay queue whose time has run out into timeout failures.
     */
    private DelayedTimeoutExecutor timeoutExecutor;
    /**
     * Runs finished ResponseFutures; its bounded queue means that when the pool is saturated a
     * result is dropped with an error log.
     */
    private ExecutorService postExecutor;

    /**
     * Upper bound on responseTable size, checked before an asynchronous request is admitted; with
     * a threshold of 1000 and 1000 entries present, the next call is rejected.
     */
    private final int requestThresold;
    /**
     * Maps request identity to its ResponseFuture, or to the placeholder, from registration until
     * a reply, failure or timeout is processed; incoming replies are matched through it.
     */
    private ConcurrentMap<Integer, ResponseFuture> responseTable;

    /**
     * Makes the size check and the placeholder insert in sendMessageOnAsync and trySetup one step,
     * so two callers cannot both take the last free slot.
     */
    private ReentrantLock responseTableLock;
    /**
     * Addresses whose connect failed, each with a fair semaphore whose permits bound how many
     * requests may still try that address at once.
     */
    private ConcurrentMap<String, Semaphore /* NotifyOnly */> blackTable;
    /**
     * Time each black entry was created or last had a permit taken; the guardian drops entries
     * older than the configured lifetime.
     */
    private Map<String, Long> blackTableTimeout;
    /**
     * Held only by markBlackTable, so its contains check and the two puts happen together;
     * removals elsewhere do not take it.
     */
    private ReentrantLock blackTableLock;

    /**
     * Background thread that periodically expires black-table entries; subShutdown interrupts it.
     */
    private Thread guardian;

    /**
     * 方法描述：一种模式的客户端构造函数。
     */
    public NettyRemotingClient(String model) {
        this(model, new NettyClientConfig());
    }

    /**
     * 方法描述：一种模式和参数的客户端构造函数。
     */
    public NettyRemotingClient(final String model, final NettyClientConfig config) {
        // Same as the full constructor with no channel event listener, so the connection handler
        // posts no NettyEvents.
        this(model, config, null);
    }

    /**
     * 方法描述：客户端构造函数。
     */
    public NettyRemotingClient(final String model, final NettyClientConfig config,
                               final ChannelEventListener channelEventListener) {
        // String.valueOf turns a null model into the text "null" for the super call, which has to
        // come first; the check below still rejects the null.
        super(String.valueOf(model), channelEventListener);
        if (config == null || model == null) {
            throw new NullPointerException("model or config can not be null.");
        }
        this.config = config;

        // The lock timeout and request threshold are copied once here, unlike values such as the
        // connect timeout, which are read from config on each use.
        this.lockTimeoutMillis = this.config.getLockTimeoutMillis();
        this.semaphoreAsyncLockTimeoutMillis = 1000L;

        this.requestThresold = this.config.getRequestThresold();
    }

    /**
     * Creates the locks, tables and timeout executor only while they are still null. A restart
     * after subShutdown therefore reuses the same objects, which shutdown only cleared, and the
     * timeout executor rebuilds its threads in its own start method.
     */
    private void reusableItems() {
        if (lockChannelTables == null) {
            lockChannelTables = new ReentrantLock();
        }

        if (this.responseTableLock == null) {
            this.responseTableLock = new ReentrantLock();
        }

        if (this.blackTableLock == null) {
            this.blackTableLock = new ReentrantLock();
        }

        if (channelTables == null) {
            channelTables = new ConcurrentHashMap<String, ChannelWrapper>();
        }

        if (this.responseTable == null) {
            // Initial capacity is half the threshold, e.g. 500 for a threshold of 1000; the map
            // can still grow beyond it.
            this.responseTable = new ConcurrentHashMap<Integer, ResponseFuture>(this.requestThresold / 2);
        }

        if (this.blackTable == null) {
            this.blackTable = new ConcurrentHashMap<String, Semaphore>();
        }

        if (this.blackTableTimeout == null) {
            this.blackTableTimeout = new ConcurrentHashMap<String, Long>();
        }

        if (timeoutExecutor == null) {
            // Queue sizes come from config, and the worker count is capped inside
            // DelayedTimeoutExecutor.
            timeoutExecutor = new DelayedTimeoutExecutor(config.getTimeoutExecutorSize(),
                    new SimpleCancelableDelayQueue(this.config.getTimeoutInitQueueSize(), this.config.getTimeoutQueueSize()));
        }
    }

    /**
     * Builds every thread pool, background thread and the bootstrap; the send paths call the
     * executors, semaphores and bootstrap made here.
     */
    @Override
    protected final void subStart() {
        if (this.getLog().isDebugEnabled()) {
            this.debug("going to start remoting client.");
        }

        // Has to come first, since the timeout executor started below and the future creation in
        // the send paths use the objects it makes.
        this.reusableItems();

        // Semaphores are recreated on each start and are fair, so waiting threads get permits in
        // arrival order.
        this.semaphoreOneway = new Semaphore(config.getClientOnewaySemaphoreValue(), true);
        this.semaphoreAsync = new Semaphore(config.getClientAsyncSemaphoreValue(), true);

        // Each thread factory here names its threads from threadPreName plus a role and the shared
        // running threadIndex, so names stay distinct across all pools.
        this.eventLoopGroup = new NioEventLoopGroup(this.config.getClientSelectorThreads(), new ThreadFactory() {

            @Override
            public Thread newThread(Runnable run) {
                return new Thread(run,
                        new StringBuilder(String.valueOf(NettyRemotingClient.this.threadPreName)).append("_client_SelectorThread_")
                                .append(NettyRemotingClient.this.threadIndex.incrementAndGet()).toString());
            }
        });

        this.preExecutor4Normal = Executors.newFixedThreadPool(this.config.getPreExecutorSize(), new ThreadFactory() {

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r,
                        new StringBuilder(String.valueOf(NettyRemotingClient.this.threadPreName)).append("_client_preExecutor4Normal_")
                                .append(NettyRemotingClient.this.threadIndex.incrementAndGet()).toString());
            }

        });

        // A separate fixed pool, so requests to black addresses, which may sit in slow connects,
        // never take threads from the normal pool.
        this.preExecutor4Weak = Executors.newFixedThreadPool(this.config.getPreExecutor4WeakSize(), new ThreadFactory() {

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r,
                        new StringBuilder(String.valueOf(NettyRemotingClient.this.threadPreName)).append("_client_preExecutor4Weak_")
                                .append(NettyRemotingClient.this.threadIndex.incrementAndGet()).toString());
            }

        });

        // Fixed-size pool whose queue holds at most postQueueSize tasks; when it is full, the
        // default abort policy throws RejectedExecutionException, which pushResponseToPostExecutor
        // catches and logs.
        this.postExecutor = new ThreadPoolExecutor(this.config.getPostExecutorThreadSize(),
                this.config.getPostExecutorThreadSize(), 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(this.config.getPostQueueSize()), new ThreadFactory() {

                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r,
                                new StringBuilder(String.valueOf(NettyRemotingClient.this.threadPreName)).append("_client_postExecutor_")
                                        .append(NettyRemotingClient.this.threadIndex.incrementAndGet()).toString());
                    }

                });

        // Starts workers only if the executor is in its shut-down state, which holds after
        // construction and after subShutdown.
        timeoutExecutor.start();

        // A new Guardian on each start, since a Thread can be started only once and the previous
        // one was interrupted at shutdown.
        this.guardian = new Guardian();
        guardian.start();

        this.defaultEventExecutorGroup = new DefaultEventExecutorGroup(this.config.getClientWorkerThreads(), new ThreadFactory() {

            @Override
            public Thread newThread(Runnable run) {
                return new Thread(run,
                        new StringBuilder(String.valueOf(NettyRemotingClient.this.threadPreName)).append("_client_EventGroup_")
                                .append(NettyRemotingClient.this.threadIndex.incrementAndGet()).toString());
            }

        });

        this.bootstrap = new Bootstrap();
        // TCP_NODELAY sends each small command at once instead of holding it back to batch.
        this.bootstrap.group(this.eventLoopGroup).channel(NioSocketChannel.class).option(ChannelOption.TCP_NODELAY, true)
                .handler(new ChannelInitializer<SocketChannel>() {

                    @Override
                    public void initChannel(SocketChannel channel) throws Exception {
                        // Handlers added with defaultEventExecutorGroup run on its threads.
                        // IdleStateHandler watches only all-idle time, so a channel with neither a
                        // read nor a write for the configured seconds gets an ALL_IDLE event, and
                        // NettyConnetManageHandler closes it.
                        channel.pipeline().addLast(
                                defaultEventExecutorGroup,
                                new NettyEncoder(), new NettyDecoder(), // 粘包部分，netty自己处理。
                                new IdleStateHandler(0, 0, config.getClientChannelMaxIdleTimeSeconds(), TimeUnit.SECONDS),
                                new NettyConnetManageHandler(),
                                new NettyClientHandler());
                    }

                });
        if (this.getLog().isDebugEnabled()) {
            this.debug("remoting client started without error.");
        }

    }

    /**
     * Each stage sits in its own try, so a failure in one does not skip the next. The first
     * exception caught is thrown only after the tables are cleared and the guardian is
     * interrupted.
     */
    @Override
    protected final void subShutdown() throws Exception {

        if (this.getLog().isWarnEnabled()) {
            this.warn("======================================NettyRemotingClient start shutdown =========================================");
        }

        Exception firstEx = null;
        // 断开channel
        try {
            // Channels are closed before the event loops stop. A null address makes closeChannel
            // use the channel's remote address, and once it holds the lock it closes the channel
            // even when that address is not the table key.
            for (ChannelWrapper cw : this.channelTables.values()) {
                this.closeChannel(null, cw.getChannel());
            }
            this.eventLoopGroup.shutdownGracefully();
            if (this.defaultEventExecutorGroup != null) {
                this.defaultEventExecutorGroup.shutdownGracefully();
            }
        } catch (Exception ex) {
            if (firstEx == null) {
                firstEx = ex;
            }
            if (this.getLog().isErrorEnabled()) {
                this.error("NettyRemotingClient shutdown exception, ", ex);
            }
        }

        // Holds whatever each pool reports as never run; it is used only for logging.
        List<?> restRunnable = null;

        // 断开后续所有线程池
        try {
            // shutdownNow interrupts running tasks and returns queued ones; the requests inside
            // them are only logged here, not failed.
            restRunnable = this.preExecutor4Normal.shutdownNow();
            if (this.getLog().isWarnEnabled()) {
                this.warn(printRemainingTask("preExecutor4Normal", restRunnable));
            }
        } catch (Exception e) {
            if (firstEx == null) {
                firstEx = e;
            }
            if (getLog().isErrorEnabled()) {
                this.error("", e);
            }
        }

        try {
            restRunnable = this.preExecutor4Weak.shutdownNow();
            if (this.getLog().isWarnEnabled()) {
                this.warn(printRemainingTask("preExecutor4Weak", restRunnable));
            }
        } catch (Exception e) {
            if (firstEx == null) {
                firstEx = e;
            }
            if (this.getLog().isErrorEnabled()) {
                this.error("", e);
            }
        }

        try {
            restRunnable = this.postExecutor.shutdownNow();
            if (this.getLog().isWarnEnabled()) {
                this.warn(printRemainingTask("postExecutor", restRunnable));
            }
        } catch (Exception e) {
            if (firstEx == null) {
                firstEx = e;
            }
            if (this.getLog().isErrorEnabled()) {
                this.error("", e);
            }
        }

        try {

            // Returns the futures still waiting in the delay queue, or null if it was already shut
            // down, which printRemainingTask logs as empty.
            restRunnable = this.timeoutExecutor.shutdown();
            if (this.getLog().isWarnEnabled()) {
                this.warn(printRemainingTask("timeoutExecutor", restRunnable));
            }
        } catch (Exception e) {
            if (firstEx == null) {
                firstEx = e;
            }
            if (this.getLog().isErrorEnabled()) {
                this.error("", e);
            }
        }

        // 清理引用
        this.channelTables.clear();
        // The tables are cleared rather than replaced, so reusableItems finds them again on the
        // next start.
        this.responseTable.clear();
        this.blackTable.clear();
        this.blackTableTimeout.clear();
        // Interrupting the guardian wakes it from its sleep, which ends its loop.
        this.guardian.interrupt();

        if (firstEx != null) {
            throw firstEx;
        }
        if (this.getLog().isWarnEnabled()) {
            this.warn("======================================NettyRemotingClient shutdown=========================================");
        }
    }

    /**
     * Builds the shutdown log text. Null or empty gives "name is empty."; otherwise the header is
     * followed directly by each task's toString and a CRLF, so two tasks give the header, task
     * one, CRLF, task two, CRLF.
     */
    private String printRemainingTask(String executorName, Collection<?> tasks) {
        if (tasks != null && tasks.size() >= 1) {
            StringBuilder sb = new StringBuilder(new StringBuilder(String.valueOf(executorName)).append(" remaining task:").toString());
            for (Object r : tasks) {
                sb.append(r.toString()).append("\r\n");
            }
            return sb.toString();
        }
        return new StringBuilder(String.valueOf(executorName)).append(" is empty.").toString();
    }

    /**
     * Returns a connected wrapper for the address or throws. The lock-free lookup serves the
     * common case, and only a missing or inactive channel goes to the locked create path.
     */
    private ChannelWrapper getAndCreateChannel(final String address) throws RemotingConnectException, RemotingTimeoutException,
            InterruptedException {

        if (address == null) {
            throw new NullPointerException("server address can not be null.");
        }

        ChannelWrapper cw = this.getAvailableChannel(address);
        if (cw != null) {
            return cw;
        }

        return this.createAvailableChannel(address);
    }

    /**
     * Lock-free read; it returns null both when no entry exists and when the entry's channel is
     * not active, for example while still connecting.
     */
    private ChannelWrapper getAvailableChannel(String address) {
        ChannelWrapper cw = this.channelTables.get(address);
        // 通道存在且可用
        if (cw != null && cw.isOK()) {
            return cw;
        }
        return null;
    }

    // 异步的方式获取通道
    private ChannelWrapper createAvailableChannel(String address) throws InterruptedException, RemotingConnectException {
        // Under the table lock this decides whether to start a connect, then waits for the connect
        // outside the lock, so connects to other addresses are not held up by the wait. A caller
        // that finds a connect still in progress for the address shares that same future instead
        // of opening a second socket. Lock timeout, connect failure and connect timeout all end in
        // RemotingConnectException, which processFailedResponseFuture turns into a black mark.
        ChannelWrapper cw = null;

        // Waits at most lockTimeoutMillis; if the lock is not obtained, no connect is tried and
        // the outer else throws.
        if (lockChannelTables.tryLock(lockTimeoutMillis, TimeUnit.MILLISECONDS)) {
            try {

                // Reading the table again under the lock catches a wrapper that another thread
                // stored after the lock-free check.
                boolean createNewConnection = false;
                // 找到该地址channel
                cw = channelTables.get(address);
                // 存在情况处理，不存在情况处理
                if (cw != null) {
                    if (cw.isOK()/* 通道可用，返回 */) {
                        return cw;
                    } else {

                        // 连接未死亡的
                        if (!cw.getChannelFuture().isDone()) {
                            // A connect still in progress is left in place and waited on below.
                            createNewConnection = false;
                        }
                        // 连接死亡的
                        else {
                            // A finished but inactive connection, whether failed or closed, is
                            // dropped so that a fresh connect can replace it.
                            this.channelTables.remove(address);
                            createNewConnection = true;
                        }
                    }
                } else {
                    createNewConnection = true;
                }

                // 创建链接
                if (createNewConnection) {
                    // connect returns at once. The wrapper is stored under the caller's address
                    // string before the connect finishes, so concurrent callers find it and share
                    // it.
                    ChannelFuture channelFuture = this.bootstrap.connect(RemotingHelper.string2SocketAddress(address));
                    if (this.getLog().isInfoEnabled()) {
                        this.info(new StringBuilder("createChannel: begin to connect remote host[").append(address)
                                .append("] asynchronously").toString());
                    }
                    // 放进去，key为初始地址
                    cw = new ChannelWrapper(channelFuture);
                    this.channelTables.put(address, cw);
                }
            } catch (Exception e) {
                if (this.getLog().isDebugEnabled()) {
                    this.debug("createChannel: create channel exception", e);
                }
                throw new RemotingConnectException("createChannel: create channel exception", e);
            } finally {
                lockChannelTables.unlock();
            }

            // 等待连接
            if (cw != null) {
                ChannelFuture channelFuture = cw.getChannelFuture();
                // awaitUninterruptibly returns true once the connect has finished either way, so
                // success is checked again with isOK; false means the timeout passed first.
                if (channelFuture.awaitUninterruptibly(this.config.getConnectTimeoutMillis())) {
                    if (cw.isOK()) {
                        if (this.getLog().isInfoEnabled()) {
                            this.info(new StringBuilder("createChannel: connect remote host[").append(address)
                                    .append("] success, ").append(channelFuture.toString()).toString());
                        }
                        // A working connection lifts any black mark on the address.
                        this.clearBlackTable(address);
                        return cw;
                    } else {
                        String log = new StringBuilder("createChannel: try to connect remote host[").append(address)
                                .append("] but failed, ").append(channelFuture.toString()).toString();
                        if (this.getLog().isInfoEnabled()) {
                            this.info(log, channelFuture.cause());
                        }
                        // The failed wrapper stays in the table; the next create call sees its
                        // finished future and replaces it.
                        throw new RemotingConnectException(log);
                    }
                } else {
                    String log = new StringBuilder("createChannel: connect remote host[").append(address).append("] timeout ")
                            .append(this.config.getConnectTimeoutMillis()).append("ms, ").append(channelFuture.toString())
                            .toString();
                    if (this.getLog().isInfoEnabled()) {
                        this.info(log);
                    }
                    // On timeout the connect in progress stays in the table, so the next caller
                    // waits on that same future again.
                    throw new RemotingConnectException(log);
                }
            } else {
                throw new RemotingConnectException(new StringBuilder("create channel for ").append(address).append(" failed.")
                        .toString());
            }
        } else {// 等待创建锁超时
            String log = new StringBuilder("createChannel: try to lock channel table, but timeout, ").append(lockTimeoutMillis)
                    .append("ms").toString();
            if (this.getLog().isDebugEnabled()) {
                this.debug(log);
            }
            throw new RemotingConnectException(log);
        }
    }


    /**
     * Adds a black entry only if none exists, so repeated failures keep the existing semaphore and
     * its timestamp; the permit count comes from blackTableSemaphoreValue.
     */
    private void markBlackTable(ResponseFuture f) {
        blackTableLock.lock();
        try {
            if (!blackTable.containsKey(f.getTargetAddress())) {
                blackTable.put(f.getTargetAddress(), new Semaphore(config.getBlackTableSemaphoreValue(), true));
                blackTableTimeout.put(f.getTargetAddress(), System.currentTimeMillis());

                if (this.getLog().isWarnEnabled()) {
                    warn(new StringBuilder("This target address ").append(f.getTargetAddress())
                            .append(" has been marked as black address.").toString());
                }

            }
        } finally {
            blackTableLock.unlock();
        }
    }

    /**
     * Runs on a successful connect, on any reply from the address and from the connect handler; it
     * removes both entries without blackTableLock.
     */
    private void clearBlackTable(String address) {
        if (address != null) {
            blackTable.remove(address);
            blackTableTimeout.remove(address);
            if (this.getLog().isDebugEnabled()) {
                this.debug(new StringBuilder("clearBlackTable for ").append(address).toString());
            }
        }
    }

    /**
     * Used by the pipeline handler, which knows only the channel. It finds the table entry holding
     * this exact channel instance by a linear scan, removes it and closes the channel; if no entry
     * holds it, nothing is closed.
     */
    private void closeChannel(Channel channel) {
        if (null == channel)
            return;

        try {
            if (this.lockChannelTables.tryLock(lockTimeoutMillis, TimeUnit.MILLISECONDS)) {
                try {
                    boolean removeItemFromTable = true;
                    ChannelWrapper prevCW = null;
                    String addrRemote = null;
                    // Identity comparison: a newer connection for the same address is a different
                    // instance and is left alone.
                    for (String key : channelTables.keySet()) {
                        ChannelWrapper prev = this.channelTables.get(key);
                        if (prev.getChannel() != null) {
                            if (prev.getChannel() == channel) {
                                prevCW = prev;
                                addrRemote = key;
                                break;
                            }
                        }
                    }

                    if (null == prevCW) {
                        if (this.getLog().isInfoEnabled()) {
                            this.info(new StringBuilder("closeChannel: the channel[").append(addrRemote)
                                    .append("] has been removed from the channel table before").toString());
                        }
                        removeItemFromTable = false;
                    }

                    if (removeItemFromTable) {
                        this.channelTables.remove(addrRemote);
                        if (this.getLog().isInfoEnabled()) {
                            this.info(new StringBuilder("closeChannel: the channel[").append(addrRemote).append("] was removed from channel table")
                                    .toString());
                        }
                        RemotingHelper.closeChannel(channel);
                    }

                } catch (Exception e) {
                    if (this.getLog().isErrorEnabled()) {
                        this.error("closeChannel: close the channel exception", e);
                    }
                } finally {
                    this.lockChannelTables.unlock();
                }
            } else {
                if (this.getLog().isWarnEnabled()) {
                    this.warn(new StringBuilder("closeChannel: try to lock channel table, but timeout, ").append(lockTimeoutMillis).append("ms")
                            .toString());
                }
            }
        } catch (InterruptedException e) {
            if (this.getLog().isErrorEnabled()) {
                this.error("closeChannel exception", e);
            }
        }
    }

    /**
     * Removes the entry under the given address, or under the channel's remote address when
     * address is null, but only if that entry wraps this same channel. A different instance means
     * the address was already reconnected, and the new connection stays. Once the lock is obtained
     * within lockTimeoutMillis, the given channel is closed whether or not an entry was removed.
     */
    private void closeChannel(final String address, final Channel channel) {
        if (null == channel)
            return;

        final String addressRemote = null == address ? RemotingHelper.parseChannelRemoteAddr(channel) : address;

        try {
            if (this.lockChannelTables.tryLock(lockTimeoutMillis, TimeUnit.MILLISECONDS)) {
                try {
                    boolean removeItemFromTable = true;
                    final ChannelWrapper prevCW = this.channelTables.get(addressRemote);

                    if (this.getLog().isInfoEnabled()) {
                        this.info(new StringBuilder("closeChannel: begin close the channel[").append(addressRemote).append("] Found: ")
                                .append(prevCW != null).toString());
                    }

                    if (null == prevCW) {
                        if (this.getLog().isInfoEnabled()) {
                            this.info(new StringBuilder("closeChannel: the channel[").append(addressRemote)
                                    .append("] has been removed from the channel table before").toString());
                        }
                        removeItemFromTable = false;
                    } else if (prevCW.getChannel() != channel) {
                        if (this.getLog().isInfoEnabled()) {
                            this.info(new StringBuilder("closeChannel: the channel[").append(addressRemote)
                                    .append("] has been closed before, and has been created again, nothing to do.").toString());
                        }
                        removeItemFromTable = false;
                    }

                    if (removeItemFromTable) {
                        this.channelTables.remove(addressRemote);
                        if (this.getLog().isInfoEnabled()) {
                            this.info(new StringBuilder("closeChannel: the channel[").append(addressRemote).append("] was removed from channel table")
                                    .toString());
                        }
                    }
                    RemotingHelper.closeChannel(channel);
                } catch (Exception e) {
                    if (this.getLog().isErrorEnabled()) {
                        this.error("closeChannel: close the channel exception", e);
                    }
                } finally {
                    this.lockChannelTables.unlock();
                }
            } else {
                // 拿锁超时
                if (this.getLog().isWarnEnabled()) {
                    this.warn(new StringBuilder("closeChannel: try to lock channel table, but timeout, ").append(lockTimeoutMillis).append("ms")
                            .toString());
                }
            }
        } catch (InterruptedException e) {
            if (this.getLog().isErrorEnabled()) {
                this.error("closeChannel exception", e);
            }
        }
    }

    /**
     * Blocking send. The timeout must lie in [1000, 60000] ms inclusive: 500 throws
     * IllegalArgumentException, while 60000 is accepted. A failed write closes the channel, so the
     * next call reconnects; a reply timeout keeps the channel, because its write went through.
     */
    @Override
    public Command sendMessageOnSync(String address, Command request,
                                     long timeoutMillis/* Request */) throws InterruptedException, RemotingConnectException,
            RemotingSendRequestException, RemotingTimeoutException {
        if (this.started) {
            if (timeoutMillis <= 60000L && 1000L <= timeoutMillis) {
                ChannelWrapper cw = this.getAndCreateChannel(address);
                // channel存在并且活着的
                if (cw != null && cw.channelFuture.channel().isActive()) {
                    try {
                        return this.invokeSync(cw.getChannel(), request, timeoutMillis);
                    } catch (RemotingSendRequestException e) {
                        if (this.getLog().isWarnEnabled()) {
                            this.warn(new StringBuilder("sendMessageOnSync: send request exception, so close the channel[").append(address)
                                    .append("]").toString());
                        }
                        this.closeChannel(address, cw.getChannel());
                        throw e;
                    } catch (RemotingTimeoutException e) {
                        if (this.getLog().isWarnEnabled()) {
                            this.warn(new StringBuilder("sendMessageOnSync: wait response timeout exception, the channel[").append(address)
                                    .append("]").toString());
                        }
                        throw e;
                    }
                } else {
                    // An inactive channel is closed and its entry removed before the address is
                    // reported as unreachable.
                    this.closeChannel(address, cw.getChannel());
                    throw new RemotingConnectException(address);
                }
            } else {
                throw new IllegalArgumentException(
                        new StringBuilder("The timeoutMillis is out of range between [").append(1000L)
                                .append(',').append(60000L).append(']').toString());
            }
        } else {
            throw new IllegalStateException("This client does not start yet.");
        }
    }

    /**
     * 根据地址选择长连接，然后发送请求的异步实现
     */
    @Override
    public final void sendMessageOnAsync(String address /* 目标服务器地址 */, Command request,
                                         long expectTimeoutMillis/* 期望超时时间 */, InvokeCallback invokeCallback) throws InterruptedException,
            RemotingException {
        // 入参检查
        if (!this.started) {
            // All checks run before any black permit or table slot is taken, so a rejected call
            // leaves no state behind.
            throw new IllegalStateException("This client does not start yet.");
        }
        if (invokeCallback == null) {
            throw new NullPointerException("The callback can not be null.");
        }
        if (request == null) {
            throw new NullPointerException("The request can not be null.");
        }
        // Same inclusive range as the sync call: 1000 and 60000 pass, 999 and 60001 throw.
        if (expectTimeoutMillis > 60000L || 1000L > expectTimeoutMillis) {
            throw new IllegalArgumentException(new StringBuilder("The expectTimeoutMillis is out of range between [")
                    .append(1000L).append(',').append(60000L).append(']').toString());
        }

        // The asynchronous path takes a black permit if the address is black, reserves a
        // response-table slot, registers the real future, starts its timeout and hands it to a
        // pre-executor. From there the outcome reaches the callback only through
        // pushResponseToPostExecutor.
        final int innerCommandId = InnerRequestIdGenerator.getNext();

        boolean isBlackAddress = false;

        SemaphoreReleaseOnlyOnce blackPermit = null;
        // A black address admits a request only while its semaphore grants a permit through the
        // no-argument tryAcquire; a refusal fails the call at once as unreachable.
        Semaphore/* NotifyOnly */permit = blackTable.get(address);
        if (permit != null) {
            blackPermit = new SemaphoreReleaseOnlyOnce(permit);
            if (this.getLog().isDebugEnabled()) {
                this.debug(new StringBuilder("try to acquire black permit for address ").append(address).append(", available count is ")
                        .append(permit.availablePermits()).toString());
            }
            if (!blackPermit.tryAcquire()) {
                if (this.getLog().isDebugEnabled()) {
                    this.debug(new StringBuilder("try to acquire black permit for address ").append(address).append(" failed.").toString());
                }
                throw new RemotingException(new StringBuilder("This address: ").append(address).append(" is unreachable.").toString());
            }
            if (this.getLog().isDebugEnabled()) {
                this.debug(new StringBuilder("acquired black permit for address ").append(address).append(", available count is ")
                        .append(permit.availablePermits()).toString());
            }

            // Taking a permit refreshes the entry's timestamp, so the guardian keeps the address
            // black while requests keep trying it.
            this.blackTableTimeout.put(address, System.currentTimeMillis());
            isBlackAddress = true;
        }

        responseTableLock.lock();
        try {
            // With a threshold of 1000 and 999 entries, remaining is 1, so this call takes the
            // last slot and the next one is rejected until an entry leaves the table.
            int remaining = this.requestThresold - this.responseTable.size();
            if (this.getLog().isDebugEnabled()) {
                this.debug(new StringBuilder("before trySetup, request table remaining is ").append(remaining).toString());
            }
            if (remaining <= 0) {
                if (isBlackAddress) {
                    // The black permit taken above is handed back, since the request never starts.
                    blackPermit.release();
                }
                throw new RemotingException("Request queue is full, this one is rejected.");
            }
            // The placeholder reserves the slot inside the lock; the real future is created and
            // stored only after the lock is released.
            this.responseTable.put(innerCommandId, NettyRemotingClient.Placeholder_Response);
            if (this.getLog().isDebugEnabled()) {
                this.debug(new StringBuilder("after trySetup, request table remaining is ").append(this.requestThresold - this.responseTable.size())
                        .toString());
            }
        } finally {
            responseTableLock.unlock();
        }

        ResponseFuture responseFuture = null;
        try {
            // The request's identity is the key under which its future is stored and later looked
            // up when the reply comes in.
            request.setIdentity(innerCommandId);
            responseFuture = createResponseFuture(innerCommandId, address, expectTimeoutMillis, invokeCallback);
            if (isBlackAddress) {
                responseFuture.setBlackPermit(blackPermit);
            }
            // 缓存call back
            this.responseTable.put(innerCommandId, responseFuture);
            // 开始计时
            startTimeout(responseFuture);
            // The real future has replaced the placeholder and its timeout was started before
            // dispatch, so a request still waiting for an executor thread or a connect can still
            // time out.
            decideThenExecute(address, responseFuture, request);
        } catch (Exception e) {
            if (responseFuture != null) {
                // On any failure here the future gives up what it holds through releaseAll, and
                // the exception is rethrown as RemotingException.
                responseFuture.releaseAll();
            }
            throw new RemotingException(e.getMessage(), e);
        }

    }

    /**
     * A future that already holds a black permit runs on the weak executor and every other one on
     * the normal executor. A normal task may still move itself to the weak executor if the address
     * turned black in the meantime.
     */
    private void decideThenExecute(final String addr, final ResponseFuture resp, Command request)
            throws RemotingTooMuchRequestException {

        SemaphoreReleaseOnlyOnce blackPermit = resp.getBlackPermit();

        // 非黑名单，直接作为正常请求处理
        if (blackPermit == null) {
            doNettyCommunication(true, addr, resp, request);
        }
        // 黑名单，特殊处理
        else {
            doNettyCommunication(false, addr, resp, request);
        }
    }

    @Override
    protected Log getLog() {
        return logger;
    }

    /**
     * The future is offered to the delay queue only when setInTimeoutQueue returns true; a refused
     * offer is logged inside execute.
     */
    private void startTimeout(final ResponseFuture f) {
        if (f.setInTimeoutQueue()) {
            this.timeoutExecutor.execute(f);
        }
    }

    /**
     * Blocking request used by sendMessageOnSync. It registers a future without a callback,
     * skipping the threshold check and every semaphore, writes, then waits up to timeoutMillis. A
     * null result counts as a timeout if the write succeeded and as a send failure if it did not.
     * The finally block removes the identity in every case, so a reply arriving after the wait
     * finds no entry and is only logged.
     */
    protected final Command invokeSync(final Channel channel, final Command request, final long timeoutMillis)
            throws InterruptedException, RemotingSendRequestException, RemotingTimeoutException {
        try {
            final int innerCommandId = InnerRequestIdGenerator.getNext();
            request.setIdentity(innerCommandId);
            final ResponseFuture responseFuture = createResponseFuture(innerCommandId,
                    RemotingHelper.parseChannelRemoteAddr(channel), timeoutMillis, null);
            this.responseTable.put(innerCommandId, responseFuture);
            channel.writeAndFlush(request).addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture f) throws Exception {
                    if (f.isSuccess()) {
                        responseFuture.setSendRequestOK(true);
                        return;
                    } else {
                        responseFuture.setSendRequestOK(false);
                    }

                    // On a failed write the entry is removed at once and the cause is stored, so
                    // the exception thrown below can carry it.
                    responseTable.remove(request.getIdentity());
                    responseFuture.setCause(f.cause());
                    responseFuture.putResponse(null);
                    if (getLog().isWarnEnabled()) {
                        warn(new StringBuilder("send a request command to channel <").append(channel.remoteAddress()).append("> failed.")
                                .toString());
                        warn(request.toString());
                    }
                }
            });

            Command response = responseFuture.waitResponse(timeoutMillis, TimeUnit.MILLISECONDS);
            if (response == null) {
                if (responseFuture.isSendRequestOK()) {
                    throw new RemotingTimeoutException(RemotingHelper.parseChannelRemoteAddr(channel), timeoutMillis, responseFuture.getCause());
                } else {
                    throw new RemotingSendRequestException(RemotingHelper.parseChannelRemoteAddr(channel), responseFuture.getCause());
                }
            }

            return response;
        } finally {
            this.responseTable.remove(request.getIdentity());
        }
    }

    /**
     * Older asynchronous path that reuses the identity already set on the request and holds a
     * semaphoreAsync permit, waiting up to timeoutMillis to get it. A timeout of 0 or less reports
     * a refusal as too many requests rather than as a timeout.
     */
    @Deprecated
    protected final void invokeAsync(final Channel channel, final Command request, final long timeoutMillis,
                                     final InvokeCallback invokeCallback) throws InterruptedException, RemotingTooMuchRequestException,
            RemotingTimeoutException, RemotingSendRequestException {

        final ResponseFuture responseFuture = createResponseFuture(request.getIdentity(),
                RemotingHelper.parseChannelRemoteAddr(channel), timeoutMillis, invokeCallback);

        SemaphoreReleaseOnlyOnce once = new SemaphoreReleaseOnlyOnce(semaphoreAsync);
        responseFuture.setNettyPermit(once);

        if (responseFuture.getNettyPermit().tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS)) {
            responseTable.put(request.getIdentity(), responseFuture);
        } else {// 获取许可超时
            if (timeoutMillis <= 0) {
                throw new RemotingTooMuchRequestException("invokeAsyncImpl invoke too fast");
            } else {
                if (this.getLog().isWarnEnabled()) {
                    this.warn(new StringBuilder("invokeAsyncImpl tryAcquire semaphore timeout, ").append(timeoutMillis)
                            .append(" waiting thread nums: ").append(semaphoreAsync.getQueueLength()).toString());
                    this.warn(request.toString());
                }
                throw new RemotingTimeoutException(new StringBuilder("tryAcquire timeout(ms) ").append(timeoutMillis).toString());
            }
        }

        try {
            ChannelFuture future = channel.writeAndFlush(request);
            future.addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture f) throws Exception {
                    if (f.isSuccess()) {
                        responseFuture.setSendRequestOK(true);
                        return;
                    } else {
                        responseFuture.setSendRequestOK(false);
                    }

                    // A failed write hands the permit back and removes the entry; a successful
                    // write leaves the permit with the future.
                    responseFuture.releaseNettyPermit();
                    responseTable.remove(request.getIdentity());
                    responseFuture.putResponse(null);
                    if (getLog().isWarnEnabled()) {
                        warn(new StringBuilder("send a request command to channel <").append(channel.remoteAddress()).append("> failed.")
                                .toString());
                        warn(request.toString());
                    }
                }
            });
        } catch (Exception e) {
            // If writeAndFlush itself throws, the permit taken above is handed back before the
            // exception is rethrown.
            once.release();
            if (this.getLog().isWarnEnabled()) {
                this.warn(new StringBuilder("write send a request command to channel <").append(channel.remoteAddress()).append("> failed.")
                        .toString());
            }
            throw new RemotingSendRequestException(RemotingHelper.parseChannelRemoteAddr(channel), e);
        }

    }

    /**
     * Fire-and-forget send: it marks the command one-way, bounds concurrency with semaphoreOneway
     * and registers nothing in the response table, so no reply is matched.
     */
    @Deprecated
    protected final void invokeOneway(final Channel channel, final Command request, final long timeoutMillis)
            throws InterruptedException, RemotingSendRequestException, RemotingTooMuchRequestException, RemotingTimeoutException {
        request.markOnewayRPC();
        if (semaphoreOneway.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS)) {
            final SemaphoreReleaseOnlyOnce once = new SemaphoreReleaseOnlyOnce(semaphoreOneway);
            try {
                channel.writeAndFlush(request).addListener(new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture f) throws Exception {
                        if (getLog().isDebugEnabled()) {
                            debug("invokeOneway: operationComplete!");
                        }
                        // Released before success is checked, so a failed write also frees its
                        // permit.
                        once.release();
                        if (!f.isSuccess()) {
                            if (getLog().isWarnEnabled()) {
                                error(new StringBuilder("send a request command to channel <").append(channel.remoteAddress()).append("> failed.")
                                        .toString());
                                error(request.toString());
                            }
                        }
                    }
                });
            } catch (Exception e) {
                once.release();
                if (this.getLog().isWarnEnabled()) {
                    this.warn(new StringBuilder("send a request command to channel <").append(channel.remoteAddress()).append("> failed.")
                            .toString());
                }
                throw new RemotingSendRequestException(RemotingHelper.parseChannelRemoteAddr(channel), e);
            }
        } else {
            if (timeoutMillis <= 0) {
                throw new RemotingTooMuchRequestException("invokeOneway invoke too fast");
            } else {
                if (this.getLog().isWarnEnabled()) {
                    this.warn(new StringBuilder("invokeOneway tryAcquire semaphore timeout, ").append(timeoutMillis)
                            .append(" waiting thread nums: ").append(semaphoreOneway.getQueueLength()).toString());
                    this.warn(request.toString());
                }
                throw new RemotingTimeoutException(new StringBuilder("tryAcquire timeout(ms) ").append(timeoutMillis).toString());
            }
        }
    }

    /**
     * Runs on a pre-executor thread once the channel is ready. A future already frozen by another
     * thread is skipped both before the write and in the listener, so a finished request is
     * neither written nor failed again. If no permit comes within the fixed one-second wait, the
     * request fails with RemotingTimeoutException.
     */
    protected final void writeAndFlush(final Channel channel, final String address, final ResponseFuture respFuture, final Command command) {
        if (respFuture.isFreezed()) {
            if (this.getLog().isDebugEnabled()) {
                this.debug(new StringBuilder("before writeAndFlush but future ").append(respFuture).append(" already freezed by other thread.")
                        .toString());
            }
            return;
        }
        try {
            // 获取能发送许可
            respFuture.setNettyPermit(new SemaphoreReleaseOnlyOnce(semaphoreAsync));
            if (respFuture.getNettyPermit().tryAcquire(semaphoreAsyncLockTimeoutMillis, TimeUnit.MILLISECONDS)) {
                if (this.getLog().isDebugEnabled()) {
                    this.debug(new StringBuilder("acquired netty permit for address ").append(address).append(", available permits: ")
                            .append(semaphoreAsync.availablePermits()).toString());
                }
                // 异步执行
                channel.writeAndFlush(command).addListener(new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture f) throws Exception {
                        // 已被其他线程处理则直接返回
                        if (respFuture.isFreezed()) {
                            if (getLog().isDebugEnabled()) {
                                debug(new StringBuilder("after writeAndFlush but future ").append(respFuture)
                                        .append(" already freezed by other thread, nothing to do.").toString());
                            }
                            return;
                        }

                        respFuture.setSendRequestOK(f.isSuccess());
                        // The permit is handed back as soon as the write completes, so
                        // semaphoreAsync caps writes in flight, not requests waiting for replies.
                        respFuture.releaseNettyPermit();
                        if (f.isSuccess()) {
                            if (getLog().isDebugEnabled()) {
                                debug(command + " writeAndFlush success for " + address);
                            }
                        } else {
                            if (getLog().isWarnEnabled()) {
                                warn(command + " writeAndFlush failed for " + address);
                            }
                            // A write failure fails the request through the same path as connect
                            // and permit failures.
                            processFailedResponseFuture(respFuture, f.cause());
                        }
                    }
                });
            } else {
                // 获取发送许可超时
                processFailedResponseFuture(respFuture, new RemotingTimeoutException("try to acquire communication permit timeout failed"));
            }
        } catch (InterruptedException e) {
            // On interrupt the request is neither written nor failed here and is left to its
            // timeout.
            if (this.getLog().isWarnEnabled()) {
                this.warn(" Interrupted.", e);
            }
        }

    }

    /**
     * Every future gets the response table and the timeout executor's queue along with its
     * identity, address, timeout and callback; sync calls pass a null callback.
     */
    protected ResponseFuture createResponseFuture(int identity, String targetAddress, long timeoutMillis, InvokeCallback invokeCallback) {
        return new ResponseFuture(identity, targetAddress, timeoutMillis, invokeCallback, responseTable,
                this.timeoutExecutor.getQueue());
    }

    /**
     * Same reservation as in sendMessageOnAsync, but it returns false instead of throwing, both
     * when the table is full and when the lock is not obtained within one second.
     */
    protected final boolean trySetup(Integer requestIdentity, String address) throws InterruptedException {
        if (responseTableLock.tryLock(1, TimeUnit.SECONDS)) {
            try {
                int remaining = this.requestThresold - this.responseTable.size();
                if (this.getLog().isDebugEnabled()) {
                    this.debug(new StringBuilder("before trySetup, request table remaining is ").append(remaining).toString());
                }
                if (remaining <= 0) {
                    return false;
                }
                this.responseTable.put(requestIdentity, Placeholder_Response);
                if (this.getLog().isDebugEnabled()) {
                    this.debug(new StringBuilder("after trySetup, request table remaining is ").append(this.requestThresold - this.responseTable.size())
                            .toString());
                }
            } finally {
                responseTableLock.unlock();
            }
            return true;
        }
        return false;
    }

    /**
     * Queues the connect-and-write step on the chosen pre-executor, so the asynchronous caller
     * does not block on connecting or writing.
     */
    protected void doNettyCommunication(final boolean isNormal, final String address, final ResponseFuture respFuture, final Command command) {
        String print = isNormal ? "preExecutor4Normal" : "preExecutor4Weak";
        ExecutorService exe = isNormal ? this.preExecutor4Normal : this.preExecutor4Weak;
        exe.execute(new Runnable() {

            // Gives the task a readable form; shutdownNow returns queued tasks, and
            // printRemainingTask logs them with this text.
            @Override
            public String toString() {
                return new StringBuilder(print).append(" task, information: ").append(respFuture).append(command).toString();
            }

            @Override
            public void run() {
                // 分析黑名单处理方式，如果是普通任务
                if (isNormal && blackTable.containsKey(address)) {
                    // A normal task whose address turned black after dispatch must take a black
                    // permit just as a new request would. With a permit it re-queues itself on the
                    // weak executor; without one the request fails as unreachable.
                    if (getLog().isDebugEnabled()) {
                        debug(new StringBuilder("preExecutor4Normal-->preExecutor4Weak before send ").append(command).append(" to ").append(address)
                                .toString());
                    }
                    // 切成慢任务处理，获取特殊的通行证，超时throw掉
                    try {
                        Semaphore/* NotifyOnly */permit = blackTable.get(address);
                        SemaphoreReleaseOnlyOnce blackPermit = new SemaphoreReleaseOnlyOnce(permit);
                        if (getLog().isDebugEnabled()) {
                            debug(new StringBuilder("preExecutor4Normal-->preExecutor4Weak, try to acquire black permit for address ").append(address)
                                    .append(", available count is ").append(permit.availablePermits()).toString());
                        }
                        if (blackPermit.tryAcquire()) {
                            if (getLog().isDebugEnabled()) {
                                debug(new StringBuilder("preExecutor4Normal-->preExecutor4Weak, acquired black permit for address ").append(address)
                                        .append(", available count is ").append(permit.availablePermits()).toString());
                            }
                            respFuture.setBlackPermit(blackPermit);
                            // Refreshes the entry's timestamp, which keeps the address black for
                            // another lifetime.
                            blackTableTimeout.put(respFuture.getTargetAddress(), System.currentTimeMillis());
                            // 交给慢executor继续处理
                            doNettyCommunication(false, address, respFuture, command);
                        } else {
                            if (getLog().isDebugEnabled()) {
                                debug(new StringBuilder("preExecutor4Normal-->preExecutor4Weak, try to acquire black permit for address ")
                                        .append(address).append(" failed.").toString());
                            }
                            // This is not a RemotingConnectException, so failing here does not
                            // mark the address again.
                            throw new RemotingException(new StringBuilder("Before start fount this address: ").append(address)
                                    .append(" is unreachable.").toString());
                        }
                    } catch (Exception e) {
                        processFailedResponseFuture(respFuture, e);
                    }
                } else {
                    try {
                        ChannelWrapper cw = getAvailableChannel(address);
                        if (cw == null) {
                            // Can block this executor thread up to the connect timeout; a
                            // RemotingConnectException from it marks the address black through
                            // processFailedResponseFuture.
                            cw = createAvailableChannel(address);
                        }
                        writeAndFlush(cw.getChannel(), address, respFuture, command);
                    } catch (Throwable t) {
                        // Catching Throwable makes sure nothing escapes the pool task without the
                        // future being completed.
                        processFailedResponseFuture(respFuture, t);
                    }
                }
            }
        });
    }

    /**
     * Single exit for every outcome, whether reply, failure or timeout. Only a call for which
     * tryFinish returns true stores the response and cause and submits the future; later calls for
     * the same future only log.
     */
    private void pushResponseToPostExecutor(final ResponseFuture responseFuture, Command command, Throwable t) {
        if (responseFuture.tryFinish()) {
            if (this.getLog().isDebugEnabled()) {
                this.debug(new StringBuilder(" tryFinish ").append(responseFuture).append(", command ").append(command).append(", throw ").append(t)
                        .toString());
            }

            responseFuture.setResponse(command);
            responseFuture.setCause(t);

            try {
                // If the pool queue is full, the result is dropped with an error log and is not
                // retried.
                this.postExecutor.submit(responseFuture);
            } catch (RejectedExecutionException e) {
                if (this.getLog().isErrorEnabled()) {
                    String log = new StringBuilder("postExecutor thread pool too busy, throw RejectedExecutionException ")
                            .append("the request will be ignored:").append(responseFuture.toString()).toString();
                    this.error(log);
                }
            } catch (Exception e) {
                if (this.getLog().isErrorEnabled()) {
                    this.error(new StringBuilder("pushResponseToPostExecutor :").append(responseFuture).toString(), e);
                }
            }
        } else {
            if (this.getLog().isDebugEnabled()) {
                this.debug(new StringBuilder("The response:").append(responseFuture.getIdentity()).append(" has bean processed already.")
                        .toString());
            }
        }
    }

    /**
     * Any reply from an address shows it is reachable, so its black entry is cleared before the
     * reply is matched.
     */
    protected final void processResponseCommand(ChannelHandlerContext ctx, Command respCommand) {
        String address = RemotingHelper.parseChannelRemoteAddr(ctx.channel());
        clearBlackTable(address);
        this.processResponseCommand(ctx, respCommand, null, null);
    }

    /**
     * Only connect failures make an address black; other failures complete the request without
     * touching the black table.
     */
    protected final void processFailedResponseFuture(final ResponseFuture responseFuture, Throwable t) {
        // 链接被拒绝
        if (t instanceof RemotingConnectException) {
            this.markBlackTable(responseFuture);
        }

        this.processResponseCommand(null, null, responseFuture, t);
    }

    protected void processResponseCommand(ChannelHandlerContext ctx, Command respCommand, ResponseFuture rf, Throwable t) {
        // A reply is matched by its identity in responseTable, while a failure already carries its
        // future. A reply for a sync call that timed out, and was removed in invokeSync's finally
        // block, finds nothing and only produces the warning.
        ResponseFuture responseFuture = respCommand != null ? responseTable.get(respCommand.getIdentity()) : rf;

        if (responseFuture != null) {
            pushResponseToPostExecutor(responseFuture, respCommand, t);
        } else if (this.getLog().isWarnEnabled()) {
            this.warn(new StringBuilder("receive response[").append(respCommand).append("]but not matched any request, maybe executed by other thread")
                    .toString());
        }
    }

    /**
     * Keeps channelTables in step with the channel's life. Inactivity, disconnect, close,
     * exceptions and all-idle timeouts each remove the channel's table entry, and a CONNECT,
     * CLOSE, EXCEPTION or IDLE event is posted only when a channel event listener was given.
     */
    private class NettyConnetManageHandler extends ChannelDuplexHandler {
        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);

            if (getLog().isInfoEnabled()) {
                info(new StringBuilder("NETTY CLIENT PIPELINE: inactive {").append(ctx.channel().localAddress()).append("}").toString());
            }

            // Removes the entry found by channel identity; the channel is closed here only if an
            // entry held it.
            closeChannel(ctx.channel());
            if (channelEventListener != null) {
                putNettyEvent(new NettyEvent(NettyEventType.CLOSE, RemotingHelper.parseChannelRemoteAddr(ctx.channel()), ctx.channel()));
            }
        }

        @Override
        public void connect(ChannelHandlerContext ctx, SocketAddress remoteAddress, SocketAddress localAddress, ChannelPromise promise)
                throws Exception {
            if (getLog().isInfoEnabled()) {
                info(new StringBuilder().append(currentThreadName()).append("NETTY CLIENT PIPELINE: CONNECT  {").append(safeAddressValue(localAddress))
                        .append("} => {").append(safeAddressValue(remoteAddress)).append("}").toString());
            }

            // Clears the black entry for the address parsed from the channel before the connect
            // goes on down the pipeline.
            String address = RemotingHelper.parseChannelRemoteAddr(ctx.channel());
            NettyRemotingClient.this.clearBlackTable(address);

            super.connect(ctx, remoteAddress, localAddress, promise);

            if (channelEventListener != null) {
                putNettyEvent(new NettyEvent(NettyEventType.CONNECT, remoteAddress.toString(), ctx.channel()));
            }
        }

        private String safeAddressValue(SocketAddress value) {
            return value == null ? "UNKNOW" : value.toString();
        }

        @Override
        public void disconnect(ChannelHandlerContext ctx, ChannelPromise promise) throws Exception {
            final String remoteAddress = RemotingHelper.parseChannelRemoteAddr(ctx.channel());
            if (getLog().isInfoEnabled()) {
                info(new StringBuilder("NETTY CLIENT PIPELINE: DISCONNECT {").append(remoteAddress).append("}").toString());
            }
            // The table entry is removed before the disconnect goes down the pipeline, so
            // getAvailableChannel no longer returns this channel.
            closeChannel(ctx.channel());
            super.disconnect(ctx, promise);
            if (channelEventListener != null) {
                putNettyEvent(new NettyEvent(NettyEventType.CLOSE, remoteAddress, ctx.channel()));
            }
        }

        @Override
        public void close(ChannelHandlerContext ctx, ChannelPromise promise) throws Exception {
            final String remoteAddress = RemotingHelper.parseChannelRemoteAddr(ctx.channel());
            if (getLog().isInfoEnabled()) {
                info(new StringBuilder("NETTY CLIENT PIPELINE: CLOSE {").append(remoteAddress).append("}").toString());
            }
            closeChannel(ctx.channel());
            super.close(ctx, promise);
            if (channelEventListener != null) {
                putNettyEvent(new NettyEvent(NettyEventType.CLOSE, remoteAddress, ctx.channel()));
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            final String remoteAddress = RemotingHelper.parseChannelRemoteAddr(ctx.channel());
            if (getLog().isWarnEnabled()) {
                warn(new StringBuilder("NETTY CLIENT PIPELINE: exceptionCaught {").append(remoteAddress).append("}").toString());
                warn(new StringBuilder("NETTY CLIENT PIPELINE: exceptionCaught exception.").append(cause).toString());
            }

            // The exception is not passed on to later handlers; the channel's entry is removed
            // instead.
            closeChannel(ctx.channel());
            if (channelEventListener != null) {
                putNettyEvent(new NettyEvent(NettyEventType.EXCEPTION, remoteAddress, ctx.channel()));
            }
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof IdleStateEvent) {
                IdleStateEvent evnet = (IdleStateEvent) evt;
                // Only ALL_IDLE is handled; the pipeline's IdleStateHandler is set up to produce
                // only that state.
                if (evnet.state().equals(IdleState.ALL_IDLE)) {
                    final String remoteAddress = RemotingHelper.parseChannelRemoteAddr(ctx.channel());
                    if (getLog().isInfoEnabled()) {
                        info(new StringBuilder("NETTY CLIENT PIPELINE: IDLE exception [").append(remoteAddress).append("]").toString());
                    }
                    closeChannel(ctx.channel());
                    if (channelEventListener != null) {
                        putNettyEvent(new NettyEvent(NettyEventType.IDLE, remoteAddress, ctx.channel()));
                    }
                }
            }

            // Every user event, handled or not, is passed on to the next handler.
            ctx.fireUserEventTriggered(evt);
        }
    }

    /**
     * Fixed set of worker threads that block on the cancelable delay queue. For each
     * ResponseFuture whose delay has run out, a worker calls pushResponseToPostExecutor with a
     * RemotingTimeoutException, and a monitor thread restarts workers that have died. start and
     * shutdown may alternate across client restarts.
     */
    private class DelayedTimeoutExecutor {

        /**
         * Sized once at construction; the monitor replaces entries, and shutdown sets them to
         * null.
         */
        private final Thread[] threads;
        private Thread selfMonitor;

        private final int coreSize;
        private String exeName;
        /**
         * volatile, so workers and the monitor see a shutdown set from another thread.
         */
        private volatile boolean isShutdown;

        /**
         * Every ResponseFuture gets this same queue through getQueue, so futures refer to the
         * queue their timeouts are kept in.
         */
        private CancelableDelayQueue<IndexableDelayed> queue;

        /**
         * Returns false and logs a warning when the queue refuses the offer.
         */
        boolean execute(ResponseFuture task) {
            boolean offered = this.queue.offer(task);
            if (!offered) {
                if (getLog().isWarnEnabled()) {
                    warn(new StringBuilder("Offer ").append(task).append(" into timeout queue failed.").toString());
                }
            }
            return offered;
        }

        /**
         * reusableItems builds this executor with a SimpleCancelableDelayQueue, which this cast
         * relies on.
         */
        SimpleCancelableDelayQueue getQueue() {
            return (SimpleCancelableDelayQueue) this.queue;
        }

        void remove(ResponseFuture task) {
            this.queue.remove(task);
        }

        DelayedTimeoutExecutor(int coreSize, CancelableDelayQueue<IndexableDelayed> timeoutQueue) {
            this.exeName = new StringBuilder(String.valueOf(NettyRemotingClient.this.threadPreName)).append("_client_timeoutExecutor_").toString();
            // This starts as true so that start() builds and runs the threads. start() sets it to
            // false just before the threads are started, and shutdown() sets it back so a later
            // start() can rebuild.
            this.isShutdown = true;
            // The factory ignores its Runnable and returns a thread whose own run loop is the
            // worker, so start and the monitor create workers with newThread(null).
            this.tfFactory = new ThreadFactory() {

                @Override
                public Thread newThread(Runnable unused) {
                    return new Thread(new StringBuilder(exeName).append(threadIndex.incrementAndGet()).toString()) {
                        @Override
                        public void run() {
                            // Loops until interrupted or shut down; take blocks until some
                            // future's delay has run out.
                            while (!isInterrupted() && !isShutdown) {
                                try {
                                    ResponseFuture responseFuture = (ResponseFuture) queue.take();
                                    // An expiry is passed on as a timeout failure; if tryFinish
                                    // returns false, the expiry is only logged.
                                    pushResponseToPostExecutor(responseFuture, null,
                                            new RemotingTimeoutException(new StringBuilder("the request is timeout:").append(responseFuture).toString()));
                                } catch (InterruptedException e) {
                                    if (NettyRemotingClient.this.getLog().isWarnEnabled()) {
                                        NettyRemotingClient.this.warn("interrupted by someone, ready to die.");
                                    }
                                    // An interrupt during take ends this worker; the monitor
                                    // replaces it unless shutdown is set.
                                    break;
                                }
                            }
                            if (NettyRemotingClient.this.getLog().isDebugEnabled()) {
                                NettyRemotingClient.this.debug(new StringBuilder(getName()).append(" going down.").toString());
                            }
                        }
                    };
                }
            };
            this.queue = timeoutQueue;

            // coreSize 0 throws here; coreSize 8 with a cpu_core of 4 gives 4 workers.
            if (coreSize <= 0)
                throw new IllegalArgumentException("DelayedTimeoutExecutor core size is less than 0");
            this.coreSize = Math.min(coreSize, NettyClientConfig.cpu_core);
            this.threads = new Thread[this.coreSize];
        }

        /**
         * Does nothing unless shut down, so a second start on a running executor creates no extra
         * threads.
         */
        void start() {
            if (this.isShutdown) {
                for (int i = 0; i < this.coreSize; i++) {
                    threads[i] = tfFactory.newThread(null);
                }

                // 监控线程：定期检查超时处理线程，发现已停止的则重建
                this.selfMonitor = new Thread(new StringBuilder(exeName).append("_selfMonitor_").append(threadIndex.incrementAndGet()).toString()) {

                    @Override
                    public void run() {
                        while (true/* 借助interrupt跳出循环 */) {

                            // Checked both before and after the sleep. An interrupt during the
                            // sleep is swallowed and its flag cleared, so after waking only
                            // isShutdown, which shutdown sets before it interrupts, stops the
                            // loop.
                            if (isShutdown || this.isInterrupted())
                                break;

                            try {
                                Thread.sleep(config.getTimeoutMonitorInterval());
                            } catch (InterruptedException e) {
                            }

                            if (isShutdown || this.isInterrupted())
                                break;

                            for (int i = 0; i < coreSize; i++) {
                                // A worker that has exited, for example after an interrupt in
                                // take, is replaced by a new one in the same slot.
                                if (threads[i].isInterrupted() || !threads[i].isAlive()) {
                                    if (getLog().isInfoEnabled()) {
                                        info(new StringBuilder("Detect thread ").append(threads[i].getName()).append(" is down, go to setup new one.")
                                                .toString());
                                    }
                                    threads[i] = null;
                                    threads[i] = tfFactory.newThread(null);
                                    threads[i].start();
                                    if (getLog().isInfoEnabled()) {
                                        info(new StringBuilder("New thread ").append(threads[i].getName()).append(" on the way.").toString());
                                    }
                                }
                            }
                        }
                        if (getLog().isWarnEnabled()) {
                            warn(new StringBuilder(getName()).append(" going down.").toString());
                        }
                    }
                };

                this.isShutdown = false;
                for (Thread t : threads) {
                    t.start();
                }
                this.selfMonitor.start();
            }
        }

        /**
         * Returns null if already shut down. Otherwise it stops all threads and returns the
         * futures still waiting in the queue, which are only cleared, not failed.
         */
        List shutdown() {
            List list = null;
            if (!this.isShutdown) {
                // The flag is set before the interrupts, so the monitor and workers see it and
                // exit even when an interrupt is swallowed.
                this.isShutdown = true;
                this.selfMonitor.interrupt();
                for (int i = 0; i < coreSize; i++) {
                    threads[i].interrupt();
                    threads[i] = null;
                }
                Object[] array = this.queue.toArray();
                list = Arrays.asList(array);
                queue.clear();
            }
            return list;
        }

        private ThreadFactory tfFactory;
    }

    /**
     * Wraps the connect future, whose channel exists as soon as connect is called, so the table
     * can hold a connection before it is established.
     */
    private class ChannelWrapper {

        private final ChannelFuture channelFuture;

        public ChannelWrapper(ChannelFuture channelFuture) {
            this.channelFuture = channelFuture;
        }

        /**
         * True only once the channel is active; a connection still connecting, failed or closed is
         * not OK.
         */
        public boolean isOK() {
            if (this.channelFuture.channel() != null && this.channelFuture.channel().isActive()) {
                return true;
            }
            return false;
        }

        public Channel getChannel() {
            return this.channelFuture.channel();
        }

        public ChannelFuture getChannelFuture() {
            return channelFuture;
        }
    }

    /**
     * Expires black-table entries every guardianInterval milliseconds until interrupted, which
     * subShutdown does.
     */
    private class Guardian extends Thread {
        public Guardian() {
            super(new StringBuilder(String.valueOf(NettyRemotingClient.this.threadPreName)).append("_client_Guardian_")
                    .append(NettyRemotingClient.this.threadIndex.incrementAndGet()).toString());
        }

        @Override
        public void run() {
            while (!this.isInterrupted()) {
                try {
                    Thread.sleep(config.getGuardianInterval());
                } catch (InterruptedException e) {
                    // An interrupt during the sleep ends the thread at once; an interrupt during a
                    // drain ends it at the next loop check.
                    break;
                }
                // 清理过期的黑名单地址
                this.drainBlackTable();
            }
            if (getLog().isWarnEnabled()) {
                warn("Guardian going down.");
            }
        }

        /**
         * Removes each address whose last touch is older than blackAddressLifetime: with a
         * lifetime of 30000, a last touch 30001 ms ago is removed and one 30000 ms ago stays. It
         * runs without blackTableLock, over the concurrent maps' live views.
         */
        private void drainBlackTable() {
            if (!blackTableTimeout.isEmpty()) {
                if (getLog().isDebugEnabled()) {
                    debug(new StringBuilder("before drain black address: ").append(blackTableTimeout).toString());
                }
                Set<Map.Entry<String, Long>> entrySet = blackTableTimeout.entrySet();
                for (Iterator<Map.Entry<String, Long>> it = entrySet.iterator(); it.hasNext();) {
                    Map.Entry<String, Long> e = it.next();
                    // 存在的情况在判断时间
                    if (blackTable.containsKey(e.getKey())) {
                        Long time = e.getValue();
                        if ((System.currentTimeMillis() - time) > config.getBlackAddressLifetime()) {
                            it.remove();
                            blackTable.remove(e.getKey());
                            if (getLog().isDebugEnabled()) {
                                debug(new StringBuilder("remove from blackTable with ").append(e.getKey()).toString());
                            }
                        }
                    } else {
                        // A timestamp whose black entry is already gone is dropped.
                        it.remove();
                    }
                }
                if (!blackTableTimeout.isEmpty() && getLog().isWarnEnabled()) {
                    warn(new StringBuilder("after drain, still remaining black addresses: ").append(blackTableTimeout).append(".").toString());
                }
            }
        }
    }
}
