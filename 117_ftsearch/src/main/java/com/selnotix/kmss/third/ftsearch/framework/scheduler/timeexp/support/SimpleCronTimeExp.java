/*
 * Renders minute, hour and day-of-month values into a Quartz cron expression with seconds fixed at
 * 0, every month and no weekday.
 */
package com.selnotix.kmss.third.ftsearch.framework.scheduler.timeexp.support;

import com.selnotix.kmss.third.ftsearch.framework.scheduler.timeexp.TimeExp;

import java.text.MessageFormat;

/** 简单Cron时间表达式，只包含分钟、小时和天 */
public class SimpleCronTimeExp extends TimeExp {

	/** 简单Cron表达式模板 */
	private static final String SimpleTimeExp_Pattern = "0 {0} {1} {2} * ?";

	/** 天，如：“*” */
	private String days;

	/** 小时，如：“1-4,6” */
	private String hours;

	/** 分钟，如：“1-4,6” */
	private String minuts;



	@Override
	public String toString() {
		// No defaults or validation are applied, and MessageFormat writes a null field as "null".
		// For example, minutes 5, hours 3, days * gives "0 5 3 * * ?".
		MessageFormat mf = new MessageFormat(SimpleTimeExp_Pattern);
		return mf
				.format(new Object[] { minuts, hours, days });
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getMinuts() {
		return minuts;
	}

	public void setMinuts(String minuts) {
		this.minuts = minuts;
	}

}
