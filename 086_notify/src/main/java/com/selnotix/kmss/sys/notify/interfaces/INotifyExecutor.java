/*
 * Contract for one asynchronous notify action, run against a single queued SysNotifyQueue entry.
 */
package com.selnotix.kmss.sys.notify.interfaces;

import com.selnotix.kmss.sys.notify.queue.model.SysNotifyQueue;

/**
 * 待办异步操作
 * 
 */
public interface INotifyExecutor {

	public void execute(SysNotifyQueue queue) throws Exception;
}
