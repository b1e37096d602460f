/*
 * Contract for executing queued notifications. Records are added, counted and paged by id, and
 * each one is sent through doNotify. Processing is started either by active or by a scheduled
 * Quartz run that passes its job context.
 */
package com.selnotix.kmss.sys.notify.queue.service;

import com.selnotix.kmss.sys.notify.queue.model.SysNotifyQueue;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.List;

public interface INotifyQueueExecuteService {

	public void add(SysNotifyQueue model);

	public void active();

	public int getCount();

	public int getCount(boolean isPriority);

	/**
	 * Works on a single record id, the form returned by the two paging methods.
	 */
	public void doNotify(String fdId);

	public List<String> getNotifyIds(int pageSize, int pageNo);

	public List<String> getNotifyExtendIds(int pageSize, int pageNo);

	public void run(SysQuartzJobContext jobcontext);
}
