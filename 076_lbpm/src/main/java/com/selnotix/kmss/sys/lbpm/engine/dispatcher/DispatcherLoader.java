/*
 * Start and stop hooks for the process worker server; PROCESS_DISPATCHER is the role name used to
 * look up dispatcher servers.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher;

/**
 * 流程调度中心特有的服务启动实现接口
 */
public interface DispatcherLoader {

    public static final String PROCESS_DISPATCHER = "lbpmQueueDispatcher";

    /**
     * 初始化工作服务器
     * @throws Exception
     */
    void initWorkerIfPosssible() throws Exception;

    /**
     * 关闭工作服务器
     */
    void shutdownWorker();
}
