/*
 * Mutable holder that a module fills in to describe one scheduled job: subject, target service and
 * method, link, parameter, cron expression, key, sync key and run settings. A fresh instance is
 * enabled, not required, run type 4 and has no sync key. The static getCronExpression helpers turn
 * one moment into a one-shot cron string, and the Date and Calendar setter overloads store that
 * string.
 */
package com.selnotix.kmss.sys.quartz.interfaces;

import java.util.Calendar;
import java.util.Date;

public class SysQuartzModelContext implements ISysQuartzModelContext {

	private String quartzSubject;// 定时任务名

	private String quartzJobService;// 执行该定时任务的处理类

	private String quartzJobMethod;// 执行该定时任务的处理方法

	private String quartzLink;// 定时任务所在模块，用于管理时模块与定时任务的对应管理界面

	private String quartzParameter;// 定时任务所需的附加参数

	private String quartzCronExpression;// 定时任务执行的cron表达式

	@Override
	public String getQuartzSubject() {
		return quartzSubject;
	}

	public void setQuartzSubject(String quartzSubject) {
		this.quartzSubject = quartzSubject;
	}

	@Override
	public String getQuartzJobService() {
		return quartzJobService;
	}

	public void setQuartzJobService(String quartzJobService) {
		this.quartzJobService = quartzJobService;
	}

	@Override
	public String getQuartzJobMethod() {
		return quartzJobMethod;
	}

	public void setQuartzJobMethod(String quartzJobMethod) {
		this.quartzJobMethod = quartzJobMethod;
	}

	@Override
	public String getQuartzLink() {
		return quartzLink;
	}

	public void setQuartzLink(String quartzLink) {
		this.quartzLink = quartzLink;
	}

	@Override
	public String getQuartzParameter() {
		return quartzParameter;
	}

	public void setQuartzParameter(String quartzParameter) {
		this.quartzParameter = quartzParameter;
	}

	@Override
	public String getQuartzCronExpression() {
		return quartzCronExpression;
	}

	public void setQuartzCronExpression(String quartzCronExpression) {
		this.quartzCronExpression = quartzCronExpression;
	}

	/**
	 * 提供直接根据Date设置quartzCronExpression的方法
	 * 
	 * @param date
	 */
	public void setQuartzCronExpression(Date date) {
		setQuartzCronExpression(getCronExpression(date));
	}

	/**
	 * 提供直接根据Calendar设置quartzCronExpression的方法
	 * 
	 * @param c
	 */
	public void setQuartzCronExpression(Calendar c) {
		setQuartzCronExpression(getCronExpression(c));
	}

	/**
	 * 根据Date获取cron expression
	 * 
	 * @param date
	 * @return
	 */
	public static String getCronExpression(Date date) {
		// Calendar.getInstance uses the default time zone, so the fields read afterwards are
		// wall-clock values in that zone.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return getCronExpression(c);
	}

	/**
	 * 根据Calendar获取cron expression
	 * 
	 * @param c
	 * @return
	 */
	public static String getCronExpression(Calendar c) {
		StringBuffer rtn = new StringBuffer();
		// Fields are seconds, minutes, hours, day of month, month, ? for day of week, then year;
		// Calendar.MONTH counts from 0, hence the +1. Example: 5 s, 30 min, 14 h, day 9, MONTH 2
		// gives "5 30 14 9 3 ? " followed by the year, so the expression matches that single
		// moment only.
		rtn.append(c.get(Calendar.SECOND)).append(' ')
				.append(c.get(Calendar.MINUTE)).append(' ')
				.append(c.get(Calendar.HOUR_OF_DAY)).append(' ')
				.append(c.get(Calendar.DAY_OF_MONTH)).append(' ')
				.append(c.get(Calendar.MONTH) + 1).append(" ? ")
				.append(c.get(Calendar.YEAR));
		return rtn.toString();
	}

	private Boolean quartzEnabled = Boolean.TRUE;

	@Override
	public Boolean getQuartzEnabled() {
		return quartzEnabled;
	}

	public void setQuartzEnabled(Boolean quartzEnabled) {
		this.quartzEnabled = quartzEnabled;
	}

	private String quartzKey;

	@Override
	public String getQuartzKey() {
		return quartzKey;
	}

	public void setQuartzKey(String quartzKey) {
		this.quartzKey = quartzKey;
	}

	private Boolean quartzRequired = Boolean.FALSE;

	@Override
	public Boolean getQuartzRequired() {
		return quartzRequired;
	}

	public void setQuartzRequired(Boolean quartzRequired) {
		this.quartzRequired = quartzRequired;
	}

	/**
	 * Run type 4 is also the value SysQuartzJob substitutes when its run type is null.
	 */
	private Integer quartzRunType = 4;

	/**
	 * Run server is not part of ISysQuartzModelContext, so callers that hold only the interface
	 * cannot read it.
	 */
	private String quartzRunServer;

	@Override
	public Integer getQuartzRunType() {
		return quartzRunType;
	}

	public void setQuartzRunType(Integer quartzRunType) {
		this.quartzRunType = quartzRunType;
	}

	public String getQuartzRunServer() {
		return quartzRunServer;
	}

	public void setQuartzRunServer(String quartzRunServer) {
		this.quartzRunServer = quartzRunServer;
	}

	private String quartzSyncKey = null;

	@Override
	public String getQuartzSyncKey() {
		return quartzSyncKey;
	}

	public void setQuartzSyncKey(String quartzSyncKey) {
		this.quartzSyncKey = quartzSyncKey;
	}

	// 测试用
	public static void main(String[] args) {
		// Prints the expression for the current time, which lets the format be checked by hand.
		System.out.println(getCronExpression(new Date()));
	}

}
