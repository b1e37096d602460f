/*
 * Logs job lifecycle events from Quartz under the name given at construction. It writes an info
 * line before each run, and after a run either a completion line or an error line carrying the
 * exception message.
 */
package com.selnotix.kmss.third.ftsearch.framework.scheduler.job.listener;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobListener;

public class SimpleJobListener implements JobListener {
	final static Logger log = Logger.getLogger(SimpleJobListener.class.getName());

	/**
	 * Returned by getName, the name Quartz uses to identify this listener.
	 */
	private String listenerName;

	public SimpleJobListener(String listenerName) {
		this.listenerName = listenerName;
	}

	public String getName() {
		return listenerName;
	}

	public void jobToBeExecuted(JobExecutionContext context) {
		String jobName = context.getJobDetail().getKey().getName();
		log.info("Job[" + jobName + "] is to be executed...");
	}

	/**
	 * Vetoed runs produce no log line.
	 */
	public void jobExecutionVetoed(JobExecutionContext context) {
		context.getJobDetail().getKey().getName();
	}

	public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
		String jobName = context.getJobDetail().getKey().getName();
		if(jobException==null){
			log.info("Job[" + jobName + "] is completed.");	
		}else{
			log.error("Job[" + jobName + "] exception："+jobException.getMessage());
		}
	}
}
