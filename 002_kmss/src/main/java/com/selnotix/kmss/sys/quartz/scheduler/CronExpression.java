/*
 * Wraps a Quartz CronExpression, so parsing happens once, in the constructor, where a bad
 * expression fails. Each next-time query reuses the parsed form, and toString gives back the
 * expression text.
 */
package com.selnotix.kmss.sys.quartz.scheduler;

import java.text.ParseException;
import java.util.Date;

/**
 * 定时任务的cron表达式（秒 分 时 日 月 周 [年]），由Quartz的CronExpression解析和计算
 */
public class CronExpression {

	private final org.quartz.CronExpression expression;

	/**
	 * @throws ParseException 表达式格式错误
	 */
	public CronExpression(String cronExpression) throws ParseException {
		this.expression = new org.quartz.CronExpression(cronExpression);
	}

	/**
	 * @return 指定时间之后的下一个满足表达式的时间，没有时为null
	 */
	public Date getNextValidTimeAfter(Date date) {
		return expression.getNextValidTimeAfter(date);
	}

	@Override
	public String toString() {
		return expression.getCronExpression();
	}

}
