/*
 * Holds the minute, hour, day-of-month, month and day-of-week fields of a Quartz cron expression
 * whose seconds field is 0. It is built either from those fields or by parsing a full expression
 * string. Each constructor renders the expression with toString and throws ParseException if
 * CronExpression.isValidExpression rejects it. The setters and fromExp do no such check.
 */
package com.selnotix.kmss.third.ftsearch.framework.scheduler.timeexp.support;

import com.selnotix.kmss.third.ftsearch.framework.scheduler.timeexp.TimeExp;

import java.text.MessageFormat;
import java.text.ParseException;

import org.quartz.CronExpression;

public class FullCronTimeExp extends TimeExp {

	private static final long serialVersionUID = 9222948091699101812L;

	/** Cron表达式模板 */
	private static final String FullCronTimeExp_Pattern = "0 {0} {1} {2} {3} {4}";

	/** 月，如：“1-4,6” */
	private String months;

	/** 天，如：“*” */
	private String days;
	
	/** 小时，如：“1-4,6” */
	private String hours;
	
	/** 分钟，如：“1-4,6” */
	private String minuts;
	
	/** 每周内的某一天，如：“？” */
	private String dofw;
	

	public FullCronTimeExp(String months, String days, String hours,
			String minuts) throws ParseException {
		super();
		this.months = months;
		this.days = days;
		this.hours = hours;
		this.minuts = minuts;
		// The four-field form never sets a weekday, so toString turns a blank days value into "*".
		this.dofw = SC_Ignore;
		if (!CronExpression.isValidExpression(this.toString())) {
			throw new ParseException("Cron表达式语法错误.", 0);
		}
	}

	public FullCronTimeExp(String timeExp) throws ParseException{
		MessageFormat mf = new MessageFormat(FullCronTimeExp_Pattern);
		// MessageFormat matches the literal "0 " and the spaces, reading each field up to the next
		// space. For example, "0 15 8 1 * ?" gives minutes 15, hours 8, days 1, months * and
		// weekday ?. Text that does not fit makes parse throw ParseException.
		Object[] obj=mf.parse(timeExp);
		if ((obj!=null)&&(obj.length==5)){
			this.minuts=(String) obj[0];
			this.hours=(String) obj[1];
			this.days=(String) obj[2];
			this.months=(String) obj[3];
			this.dofw=(String) obj[4];
		}
		else{
			throw new ParseException("Cron表达式语法错误.", 0);
		}
		if (!CronExpression.isValidExpression(this.toString())) {
			throw new ParseException("Cron表达式语法错误.", 0);
		}
	}
	public FullCronTimeExp(String months, String days, String hours,
			String minuts, String dofw) throws ParseException {
		super();
		this.months = months;
		this.days = days;
		this.hours = hours;
		this.minuts = minuts;
		this.dofw = dofw;
		if (!CronExpression.isValidExpression(this.toString())) {
			throw new ParseException("Cron表达式语法错误.", 0);
		}
	}

	@Override
	public String toString() {
		String _months = (months == null || months.trim().length() == 0) ? SC_All
				: months;
		String _hours = (hours == null || hours.trim().length() == 0) ? SC_All
				: hours;
		String _minuts = (minuts == null || minuts.trim().length() == 0) ? SC_All
				: minuts;
		String _days = (days == null || days.trim().length() == 0) ? SC_Ignore
				: days;
		String _dofw = (dofw == null || dofw.trim().length() == 0) ? SC_Ignore
				: dofw;
		// Quartz needs exactly one of day-of-month and day-of-week to be "?", so when both are
		// unspecified, days becomes "*"; with all fields blank the result is "0 * * * * ?".
		if (_days.equals(SC_Ignore) && _dofw.equals(SC_Ignore))_days=SC_All;
		MessageFormat mf = new MessageFormat(FullCronTimeExp_Pattern);
		return mf.format(new Object[] { _minuts, _hours, _days,
				_months, _dofw });
	}
 
	public void fromExp(String timeExp) {
		// Reads items one to five into minutes, hours, days, months and weekday; item zero is not
		// read, and fewer than six items cause ArrayIndexOutOfBoundsException.
		String[] items=timeExp.split("\\|");
		minuts=items[1];
		hours=items[2];
		days=items[3];
		months=items[4];
		dofw=items[5];
	}

	public String getMonths() {
		return months;
	}

	public void setMonths(String months) {
		this.months = months;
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

	public String getDofw() {
		return dofw;
	}

	public void setDofw(String dofw) {
		this.dofw = dofw;
	}

}
