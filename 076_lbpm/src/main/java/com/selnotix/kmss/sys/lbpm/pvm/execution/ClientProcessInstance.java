/*
 * Client process instance type: the client execution operations and open process instance access,
 * plus start.
 */
package com.selnotix.kmss.sys.lbpm.pvm.execution;

/**
 * 客户端流程实例接口
 * 
 * 
 */
public interface ClientProcessInstance extends ClientExecution, OpenProcessInstance {

	public void start();

}
