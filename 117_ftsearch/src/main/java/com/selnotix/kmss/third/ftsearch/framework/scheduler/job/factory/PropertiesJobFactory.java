/*
 * Builds Quartz jobs from a Properties set. A JobBundle may carry its own properties; otherwise
 * they are read from TaskRepository by job name. The fire time is written into the properties as
 * exectime, and the jobtype property names the Spring bean to fetch. That job is filled with name,
 * exec time, task factory and properties. Jobs that implement JobFactoryAware get this factory
 * back so they can create further jobs, as BatchJob does. Any failure is rethrown as a
 * SchedulerException carrying the job name.
 */
package com.selnotix.kmss.third.ftsearch.framework.scheduler.job.factory;

import com.selnotix.kmss.third.ftsearch.framework.scheduler.job.AbstractJob;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.job.JobBundle;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.job.JobFactoryAware;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.job.task.factory.TaskFactory;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.repo.impl.TaskRepository;
import com.selnotix.kmss.third.ftsearch.utils.DateTimeUtils;

import java.util.Date;
import java.util.Properties;

import org.quartz.Job;
import org.quartz.SchedulerException;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class PropertiesJobFactory implements JobFactory, ApplicationContextAware {

	private ApplicationContext appCtx;

	private TaskFactory taskFactory;

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.appCtx = applicationContext;
	}

	public ApplicationContext getApplicationContext() {
		return this.appCtx;
	}

	public Properties findProp(String jobName) throws Exception {
		return TaskRepository.getSingleInstance2().getTaskConf(jobName);
	}

	@Override
	public Job newJob(TriggerFiredBundle bundle) throws SchedulerException {
		String jobName = bundle.getJobDetail().getName();
		try {
			Properties props = null;
			// Only a JobBundle can carry props; any other bundle always falls through to the
			// repository lookup below.
			if (JobBundle.class.isAssignableFrom(bundle.getClass())) { // 由批处理方式调入
				JobBundle cBundle = (JobBundle) bundle;
				props = cBundle.getProps(); //任务特殊传入的属性
			}

			if (props == null) { //若没有在props中指定，则从常规的任务存储器中读取
				props = findProp(jobName);
			}

			Date execDate = bundle.getFireTime();
			// The properties object is changed in place, so the exectime set here is also seen by
			// any other holder of the same object.
			props.setProperty("exectime", DateTimeUtils.DateToString(execDate));
			String jobType = props.getProperty("jobtype");

			AbstractJob job = (AbstractJob) appCtx.getBean(jobType);
			job.setJobName(jobName);
			job.setExecTime(DateTimeUtils.DateToString(execDate));
			job.setTaskFactory(this.taskFactory);
			job.setJobProps(props);

			if (JobFactoryAware.class.isAssignableFrom(job.getClass())) {
				((JobFactoryAware) job).setJobFactory(this);
			}

			return job;
		} catch (Exception ex) {
			throw new SchedulerException("[" + jobName + "] " + "Creation Exception: ", ex);
		}
	}

	public void setTaskFactory(TaskFactory taskFactory) {
		this.taskFactory = taskFactory;
	}

}
