package com.selnotix.kmss.sys.modeling.main.interfaces;

import com.selnotix.kmss.sys.modeling.main.queue.model.SysModelingQueue;

/**
 * 执行器
 * 
 */
public interface IModelingExecutor {

	/**
	 * 执行队列任务
	 * 
	 * @param queue
	 * @throws Exception
	 */
	public void execute(SysModelingQueue queue) throws Exception;

}
