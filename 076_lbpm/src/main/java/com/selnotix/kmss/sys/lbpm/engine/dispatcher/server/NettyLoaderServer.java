/*
 * Runs the loader-side Netty remoting server, which handles two request codes. A worker-list
 * notification has its extension fields split into current and missing workers, and both lists go
 * to the DefaultDistributeLoader. A balancer-shutdown request is passed to the loader's locked
 * shutdown. start must run before shutdown has a server to close, and both handlers return null
 * rather than a response message.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.server;

import static com.selnotix.kmss.sys.lbpm.engine.dispatcher.util.WorkerUtil.MESSAGE_MISSING_PREFIX;
import static com.selnotix.kmss.sys.lbpm.engine.dispatcher.util.WorkerUtil.MESSAGE_WORKER_PREFIX;
import static com.selnotix.kmss.sys.lbpm.engine.dispatcher.util.WorkerUtil.REQUEST_NOTIFY_WORKERLIST;
import static com.selnotix.kmss.sys.lbpm.engine.dispatcher.util.WorkerUtil.REQUEST_SHUTDOWN_BALANCER;

import com.selnotix.kmss.sys.lbpm.engine.dispatcher.DefaultDistributeLoader;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.config.WorkerServer;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.config.support.WorkerServerWraper;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty.NettyRemotingServer;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty.NettyServerConfig;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty.RemotingServer;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty.RequestProcessor;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.protocol.Message;

import io.netty.channel.ChannelHandlerContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 注册、通知监听端口
 */
public class NettyLoaderServer {
    private final NettyServerConfig config;
    private RemotingServer loaderServer;
    private final DefaultDistributeLoader dLoader;

    public NettyLoaderServer(DefaultDistributeLoader loader, NettyServerConfig config) {
        this.dLoader = loader;
        // A null config falls back to a default NettyServerConfig, so start always has listen
        // settings to build the server from.
        this.config = config == null ? new NettyServerConfig() : config;
    }

    public void start() throws Exception {
        // The server exists only after start, so loaderServer stays null until then, which
        // shutdown checks for.
        loaderServer = new NettyRemotingServer(config);
        loaderServer.start();
        loaderServer.registerProcessor(REQUEST_NOTIFY_WORKERLIST, new RequestProcessor() {
            @Override
            public Message processRequest(ChannelHandlerContext ctx, Message request) {
                updateWorkerList(request);
                return null;
            }
        });
        loaderServer.registerProcessor(REQUEST_SHUTDOWN_BALANCER, new RequestProcessor() {
            @Override
            public Message processRequest(ChannelHandlerContext ctx, Message request) {
                dLoader.shutdownBalancerWithLock();
                return null;
            }
        });
    }

    /**
     * Every field value is decoded, then filed by key prefix: a key like newest_worker_1 goes to
     * the newest list, missing_worker_1 to the missing list, and any other key is dropped.
     */
    private void updateWorkerList(Message request) {
        List<WorkerServer> newestWorkers = new ArrayList<>();
        List<WorkerServer> missingWorkers = new ArrayList<>();
        Map<String, String> messageInfo = request.getExtFields();
        for (Map.Entry<String, String> entry : messageInfo.entrySet()) {
            String key = entry.getKey();
            WorkerServer worker = WorkerServerWraper.decode(entry.getValue());
            if (key.startsWith(MESSAGE_WORKER_PREFIX)) {
                newestWorkers.add(worker);
            } else if (key.startsWith(MESSAGE_MISSING_PREFIX)) {
                missingWorkers.add(worker);
            }
        }
        dLoader.updateWorkerList(newestWorkers, missingWorkers);
    }

    public void shutdown() {
        if (loaderServer != null) {
            loaderServer.shutdown();
        }
    }
}
