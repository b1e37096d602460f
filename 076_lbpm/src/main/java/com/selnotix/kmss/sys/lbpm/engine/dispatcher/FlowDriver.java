/*
 * Runs process work for a given FlowWorker; the worker server receives it.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher;

import com.selnotix.kmss.sys.lbpm.engine.dispatcher.server.FlowWorker;

/**
 * 流程调度对象
 */
public interface FlowDriver {
    
    void doProcess(FlowWorker worker) throws Exception;
}
