/*
 * Quartz job that also accepts a task list, a name, an execution time and a description, and holds
 * a settable result object.
 */
package com.selnotix.kmss.third.ftsearch.framework.scheduler.job;

import com.selnotix.kmss.third.ftsearch.framework.scheduler.job.task.ITask;

import java.util.List;

import org.quartz.Job;

public interface IJob extends Job {
	public void setTasks(List<ITask> tasks);
	public void setJobName(String jobName);
	public void setExecTime(String execTime);
	public void setDesc(String desc);
	public Object getResult();
	public void setResult(Object result);
}
