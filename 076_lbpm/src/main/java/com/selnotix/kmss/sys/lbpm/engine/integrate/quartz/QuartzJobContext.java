package com.selnotix.kmss.sys.lbpm.engine.integrate.quartz;

import com.selnotix.kmss.common.model.IBaseModel;

/**
 * A job the engine asks ILbpmQuartzJobService to schedule: the bean (jobService) that runs it,
 * its cron expression, its key among the jobs of its host model, and its subject.
 */
public class QuartzJobContext {

	private String subject;

	private String jobService;

	private String cronExpression;

	private String key;

	private IBaseModel hostModel;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getJobService() {
		return jobService;
	}

	public void setJobService(String jobService) {
		this.jobService = jobService;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public IBaseModel getHostModel() {
		return hostModel;
	}

	public void setHostModel(IBaseModel hostModel) {
		this.hostModel = hostModel;
	}
}
