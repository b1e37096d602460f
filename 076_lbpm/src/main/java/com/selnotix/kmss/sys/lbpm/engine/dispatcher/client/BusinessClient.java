package com.selnotix.kmss.sys.lbpm.engine.dispatcher.client;

import com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception.DistributeIdNotEmptyException;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception.NoAvailableWorkerException;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQueue;

/**
 * 流程业务客户端
 * 
 */
public interface BusinessClient {

    /**
     * 获取队列对应的分发标识
     * 
     * @param queue
     * @return
     * @throws NoAvailableWorkerException
     * @throws DistributeIdNotEmptyException 
     */
    public String getDistributeId(LbpmQueue queue) throws NoAvailableWorkerException,DistributeIdNotEmptyException;

    /**
     * 通知对应的工作服务器执行命令
     * 
     * @param queue
     */
    public void notifyWorker(LbpmQueue queue);
}
