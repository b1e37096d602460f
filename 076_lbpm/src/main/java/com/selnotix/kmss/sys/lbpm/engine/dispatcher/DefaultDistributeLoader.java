/*
 * Starts the process engine's dispatch side when a cluster-ready event arrives. It starts a local
 * worker server if clustering is off or this node runs the process dispatcher, then builds a
 * business client over the dispatcher server keys. In cluster mode, one scheduled thread refreshes
 * the client and worker server lists every five minutes. A dispatcher-switch message, if that
 * class exists, refreshes only the client list. The initialized flag set at the end of start gates
 * initWorkerIfPosssible, and destroy stops the scheduler and the worker.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher;

import com.selnotix.kmss.sys.cluster.interfaces.DispatcherCenter;
import com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.cluster.model.SysClusterServer;
import com.selnotix.kmss.sys.cluster.util.SysClusterConstants;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.client.BusinessClient;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.client.FlowBusinessClient;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.server.FlowWorkerServer;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.queue.IProcessQueueService;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.util.ClassUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * 流程调度管理类，统管整个流程引擎
 * 
 */
public class DefaultDistributeLoader
        implements DistributeLoader, DisposableBean, DispatcherLoader, ApplicationListener {

    private static final Logger logger = LoggerFactory.getLogger(DefaultDistributeLoader.class);

    private FlowBusinessClient businessClient;

    private FlowWorkerServer flowWorkerServer;

    private FlowDriver flowDriver;

    private IProcessQueueService queueService;

    /**
     * Set only after start finishes; until then initWorkerIfPosssible ignores requests, because
     * start creates the worker server itself.
     */
    private boolean initialized = false;

    /**
     * One named thread runs the periodic server-list refresh and is shut down in destroy.
     */
    private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {

        @Override
        public Thread newThread(Runnable run) {
            return new Thread(run, "distributeLoaderThread");
        }
    });

    @Override
    public BusinessClient getBusinessClient() {
        return businessClient;
    }

    /**
     * Before cluster-ready startup this does nothing; after it, the worker server may be created
     * if this node qualifies.
     */
    public void initWorkerIfPosssible() throws Exception {
        if(initialized) {
            initWorkerServerIfPossible();
        }
    }

    /**
     * The reference is cleared after shutdown so a later initWorkerServerIfPossible call can
     * create a fresh worker server.
     */
    public void shutdownWorker() {
        if(flowWorkerServer != null) {
            flowWorkerServer.shutdown();
            flowWorkerServer = null;
        }
    }

    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        if (event == null){
            return;
        }
        // Only the cluster-ready event triggers startup; every other application event is ignored.
        if(!(event instanceof Event_ClusterReady)) {
            return;
        }
        try {
            start();
        } catch (Exception ex) {
            logger.error("流程后台服务启动时出错 ---> ", ex);
            // A startup failure is logged and rethrown unchecked, wrapping the original cause.
            throw new WorkflowRuntimeException(ex);
        }
    }
    
    private void start() throws Exception {
        // The worker server is started before the client is built; both are seeded by the same
        // lenient list rule in loadDispatcherServers().
        initWorkerServerIfPossible();
        businessClient = new FlowBusinessClient(loadDispatcherServers());
        if(SysClusterConstants.CLUSTER_ENABLED) {
            //非多机环境不需要定时刷新流程调度服务器清单
            this.scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    try {
                        refreshWorkList();
                    } catch (Exception ex) {
                        logger.error("ScheduledTask refreshWorkerList exception", ex);
                    }
                }
            }, 3000, 300000, TimeUnit.MILLISECONDS);
        }
        Class switchMessage = null;
        try {
            // The switch message class is looked up by name, so startup still succeeds without it
            // and only a warning is logged.
            switchMessage = ClassUtils.forName("com.selnotix.kmss.sys.cluster.dispatcher.DispatcherSwitchSuccessMessage");
        } catch (ClassNotFoundException e) {
            logger.warn("当前EKP系统中无集群切换成功消息支持，可对应升级集群组件。");
        }
        if(switchMessage != null) {
            MessageCenter.getInstance().registReceiver(switchMessage.getName(), new DefaultMessageReceiver() {
                @Override
                public void receiveMessage(IMessage message) throws Exception {
                    //调度角色切换后立即刷新客户端的调度服务器清单
                    refreshWorkList(true);
                }
            });
        }
        initialized = true;
    }
    
    private void refreshWorkList() {
        refreshWorkList(false);
    }
    
    /**
     * Uses the strict list, which can be empty; the client then keeps its previous selector. When
     * justClient is true, the worker server is not refreshed.
     */
    private void refreshWorkList(boolean justClient) {
        List<String> servers = loadDispatcherServers(true);
        if(businessClient != null) {
            businessClient.refreshWorkList(servers);
        }
        if(!justClient) {
            if(flowWorkerServer != null) {
                flowWorkerServer.refreshWorkList(servers);
            }
        }
    }

    private void initWorkerServerIfPossible() throws Exception {
        DispatcherCenter dispatcherCenter = DispatcherCenter.getInstance();
        // With clustering off the worker server is always started; in a cluster it starts only
        // when this node runs the process dispatcher and no worker exists yet.
        if(!SysClusterConstants.CLUSTER_ENABLED
                ||
                //多机环境设置出来工作服务器的IP包含本机，说明识别本机为工作服务器
                    (dispatcherCenter.isRunOnLocal(DispatcherLoader.PROCESS_DISPATCHER)
                            &&
                    flowWorkerServer == null)) {
            flowWorkerServer = new FlowWorkerServer(this.flowDriver, this, this.queueService,
                    loadDispatcherServers());
            flowWorkerServer.start();
        }
    }

    private List<String> loadDispatcherServers() {
       return loadDispatcherServers(false);
    }
    
    /**
     * With focusActived true, only keys of dispatcher entries that resolve to known servers are
     * returned, possibly none. With false, the raw dispatcher entries are used when none resolve.
     * Example: entries [a, b] with neither known gives [a, b] for false and [] for true.
     */
    private List<String> loadDispatcherServers(boolean focusActived) {
        List<String> serverIds = new ArrayList<>();
        final SysClusterParameter param = SysClusterParameter.getInstance();
        if (SysClusterConstants.CLUSTER_ENABLED) {
            List<String> disptcherList = DispatcherCenter.getInstance().
                    getDispatcherServerKeys(DispatcherLoader.PROCESS_DISPATCHER);
            //优化逻辑，不管返回 ip 还是 key， 这里保证最终结果只返回key
            List<SysClusterServer> serverList = param.getServerByKey(disptcherList);
            for (SysClusterServer server : serverList) {
                serverIds.add(server.getFdKey());
            }
            //只要当前有效的调度服务器时直接返回
            if(focusActived) {
                return serverIds;
            }
            if(serverIds.isEmpty()) {
                serverIds.addAll(disptcherList);
            }
        } else {
            // In single-node mode the local server's key is the only dispatcher.
            serverIds.add(param.getLocalServer().getFdKey());
        }
        return serverIds;
    }

    @Override
    public void destroy() throws Exception {
        if(businessClient != null) {
            businessClient = null;
        }
        // The scheduler is stopped before the worker shuts down, so no further scheduled refresh
        // starts against it.
        this.scheduledExecutorService.shutdown();
        shutdownWorker();
    }

    /**
     * Joins the client's and the worker server's diagnostic text, skipping whichever is absent.
     */
    public StringBuffer dump() {
        StringBuffer sb = new StringBuffer();
        if (businessClient != null) {
            sb.append(businessClient.dump());
        }
        if (flowWorkerServer != null) {
            sb.append(flowWorkerServer.dump());
        }
        return sb;
    }

    public void setFlowDriver(FlowDriver flowDriver) {
        this.flowDriver = flowDriver;
    }

    public void setQueueService(IProcessQueueService queueService) {
        this.queueService = queueService;
    }

}
