/*
 * Exposes the business client that routes and notifies queued process work.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher;

import com.selnotix.kmss.sys.lbpm.engine.dispatcher.client.BusinessClient;

/**
 * 流程客户端接口
 * 
 */
public interface DistributeLoader {

    BusinessClient getBusinessClient();
}
