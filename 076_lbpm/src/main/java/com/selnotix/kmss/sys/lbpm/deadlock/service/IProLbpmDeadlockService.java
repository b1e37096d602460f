/*
 * Declares the single scheduled step that retries process error queues held for deadlock.
 */
package com.selnotix.kmss.sys.lbpm.deadlock.service;

public interface IProLbpmDeadlockService {
	
	/**
	 * 调度的时候处理错误队列
	 * @throws Exception
	 */
	public void updateDeadlockQueue()throws Exception;
	
}
