/*
 * Quartz calls newJob each time a trigger fires. The job detail's name is looked up in the
 * JobSource, and the configured job type is fetched as a bean from the Spring context. The job
 * then gets freshly fetched task beans for each top-level task in its configuration. Both the
 * application context and the job source must be set before the first trigger fires.
 */
package com.selnotix.kmss.third.ftsearch.framework.scheduler.job.factory;

import com.selnotix.kmss.third.ftsearch.framework.scheduler.job.IJob;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.job.task.ITask;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.job.task.factory.TaskFactory;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.repo.JobConfBean;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.repo.TaskConfBean;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.repo.source.JobSource;

import java.util.ArrayList;
import java.util.List;

import org.quartz.Job;
import org.quartz.SchedulerException;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class JobFactoryJobSourceImpl implements JobFactory, ApplicationContextAware {

	private ApplicationContext appCtx;

	@Deprecated
	private TaskFactory taskFactory;

	private JobSource jobSource;

	@Override
	public Job newJob(TriggerFiredBundle bundle) throws SchedulerException {
		//1, create the job instance
		String jobName = bundle.getJobDetail().getName();
		JobConfBean jobConf = this.jobSource.getJobConfBean(jobName);
		// getJobType is used as a bean name, so that bean must implement IJob or this cast throws
		// ClassCastException.
		IJob job = (IJob) appCtx.getBean(jobConf.getJobType());
		job.setJobName(jobName);

		//2, create tasks instance
		List<ITask> tasks = new ArrayList<ITask>();
		for (TaskConfBean taskConf : jobConf.getTasks()) {
			// Sub-tasks are left out of the job's list, so only top-level tasks are handed to the
			// job.
			if (taskConf.isSubTask())
				continue;

			// Each task bean is named by getTaskType and gets the job name, its own task name and
			// its params before being added.
			ITask t = (ITask) appCtx.getBean(taskConf.getTaskType());
			t.setJobName(jobName);
			t.setTaskName(taskConf.getTaskName());
			t.setParams(taskConf.getParams());
			tasks.add(t);
		}
		job.setTasks(tasks);

		return job;
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.appCtx = applicationContext;
	}

	public ApplicationContext getApplicationContext() {
		return this.appCtx;
	}

	public void setTaskFactory(TaskFactory taskFactory) {
		this.taskFactory = taskFactory;
	}

	public JobSource getJobSource() {
		return jobSource;
	}

	public void setJobSource(JobSource jobSource) {
		this.jobSource = jobSource;
	}

}
