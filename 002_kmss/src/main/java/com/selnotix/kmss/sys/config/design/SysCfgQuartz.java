/*
 * Serializable holder for a scheduled job declared in design.xml. It keeps a message key and a
 * description for display, the bean name and method to invoke, the cron expression, and an enable
 * flag stored as text rather than a boolean. Nothing here validates the cron expression or looks
 * up the bean, and every field is a plain string that may be null.
 */
package com.selnotix.kmss.sys.config.design;

import java.io.Serializable;

/**
 * design.xml中声明的定时任务：调用Bean（jobService）的方法（jobMethod），按cron表达式执行
 */
public class SysCfgQuartz implements Serializable {

	private String messageKey;

	private String jobService;

	private String jobMethod;

	private String cronExpression;

	/**
	 * 是否启用（true/false，空为默认）
	 */
	private String enable;

	private String description;

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public String getJobService() {
		return jobService;
	}

	public void setJobService(String jobService) {
		this.jobService = jobService;
	}

	public String getJobMethod() {
		return jobMethod;
	}

	public void setJobMethod(String jobMethod) {
		this.jobMethod = jobMethod;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
