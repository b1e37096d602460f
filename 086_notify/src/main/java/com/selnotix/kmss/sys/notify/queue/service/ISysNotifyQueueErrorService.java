/*
 * Service contract for failed notifications. Per its own docs, addFromQueue sends a queued record,
 * deletes it on success and otherwise moves it to the error queue, returning the error record id
 * or null. Other methods re-run error entries, serve scheduled jobs and list module names and
 * message types.
 */
package com.selnotix.kmss.sys.notify.queue.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.notify.queue.model.SysNotifyQueue;
import com.selnotix.kmss.sys.notify.queue.model.SysNotifyQueueError;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.List;

public interface ISysNotifyQueueErrorService extends IBaseService {
	/**
	 * 发送消息队列中的接口。如果发送成功，则删除消息,若失败则放入错误消息队列
	 * 
	 * @param notifyQueue
	 * @return 失败放入异常消息队列的主键id,如果成功则是null
	 * @throws Exception
	 */
	public String addFromQueue(SysNotifyQueue notifyQueue) throws Exception;

	/**
	 * 发送消息队列中的接口（新增queueId参数，用于当前消息的归属判断）。如果发送成功，则删除消息,若失败则放入错误消息队列
	 * 
	 * @param notifyQueue
	 * @param queueId
	 * @return 失败放入异常消息队列的主键id,如果成功则是null
	 * @throws Exception
	 */
	public String addFromQueue(SysNotifyQueue notifyQueue, String queueId) throws Exception;

	/**
	 * 把异常消息放入异常队列，再从异常队列里取出来执行
	 * 
	 * @param queue
	 * @throws Exception
	 */
	public void add2QueueAndRun(SysNotifyQueueError queue) throws Exception;

	/**
	 * Takes a Quartz job context, so it is meant to be called by the scheduler, as are
	 * updateRunErrorQueue and clear.
	 */
	public void addRunErrorNotify(SysQuartzJobContext jobContext);

	public void updateRunErrorQueue(SysQuartzJobContext jobContext);

	/**
	 * Returns a raw List, so callers must cast each element themselves.
	 */
	public List getMouduleNames() throws Exception;

	public List getMessageTypes() throws Exception;

	public void clear(SysQuartzJobContext jobContext) throws Exception;
}
