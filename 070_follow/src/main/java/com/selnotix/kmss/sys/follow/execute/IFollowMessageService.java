package com.selnotix.kmss.sys.follow.execute;

import com.selnotix.kmss.sys.follow.model.SysFollowLog;

/**
 * Queues a follow log after commit and processes a loaded log.
 */
public interface IFollowMessageService {

	/**
	 * 订阅激活
	 * 
	 * @param logId
	 */
	public void active(String logId);

	/**
	 * 任务分发
	 * 
	 * @param log
	 */
	public void doTask(SysFollowLog log);

}
