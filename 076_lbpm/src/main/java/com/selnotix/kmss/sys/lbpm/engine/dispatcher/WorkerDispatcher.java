/*
 * Cluster dispatcher role for the process queue. Starting the role asks the injected
 * DispatcherLoader to create a local worker server, and stopping the role shuts that worker down.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher;

import com.selnotix.kmss.sys.cluster.interfaces.dispatcher.IDispatcher;
import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.util.ResourceUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程事件分发器
 * 
 */
public class WorkerDispatcher extends DefaultMessageReceiver implements IDispatcher {

    private static final Logger logger = LoggerFactory.getLogger(WorkerDispatcher.class);

    private DispatcherLoader dispatcherLoader;

    @Override
    public void start() {
        try {
            getDispatcherLoader().initWorkerIfPosssible();
        } catch (Exception ex) {
            logger.error("启动工作服务器出错 ---> ", ex);
            // A start failure is logged and rethrown unchecked with the original cause attached.
            throw new WorkflowRuntimeException("启动工作服务器出错 ---> ", ex);
        }
    }

    @Override
    public void stop() {
        getDispatcherLoader().shutdownWorker();
    }

    /**
     * Messages delivered to this receiver are accepted and ignored.
     */
    @Override
    public void receiveMessage(IMessage message) throws Exception {

    }

    @Override
    public String getName() {
        return ResourceUtil.getString("sys-lbpm-engine-dispatcher:lbpm.queueDispatcher");
    }

    /**
     * Returns the injected loader; start and stop assume it has been set.
     */
    protected DispatcherLoader getDispatcherLoader() {
        return this.dispatcherLoader;
    }

    public void setDispatcherLoader(DispatcherLoader dispatcherLoader) {
        this.dispatcherLoader = dispatcherLoader;
    }
}
