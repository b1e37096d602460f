/*
 * Holds the date-based timer settings tied to one event definition: start date, repeat type,
 * period type, interval and end rules. The definition is final and constructor-only; everything
 * else is set through setters, with no checks here.
 */
package com.selnotix.kmss.sys.lbpm.engine.event.timer;

import com.selnotix.kmss.sys.lbpm.engine.builder.EventDefinition;

import java.util.Date;

public class TimeDateParameter {
	public TimeDateParameter(EventDefinition definition) {
		this.definition = definition;
	}

	private final EventDefinition definition;

	public EventDefinition getDefinition() {
		return definition;
	}

	private Date timeDate;

	public Date getTimeDate() {
		return timeDate;
	}

	public void setTimeDate(Date timeDate) {
		this.timeDate = timeDate;
	}

	private String repeatType;

	public String getRepeatType() {
		return repeatType;
	}

	public void setRepeatType(String repeatType) {
		this.repeatType = repeatType;
	}

	/**
	 * Parsed by TimerDateType.value, which returns null for unknown text, so this may be null.
	 */
	private TimerDateType rateType;

	public TimerDateType getRateType() {
		return rateType;
	}

	public void setRateType(TimerDateType rateType) {
		this.rateType = rateType;
	}

	/**
	 * A boxed Integer, so unlike times it stays null until set.
	 */
	private Integer interval;

	public Integer getInterval() {
		return interval;
	}

	public void setInterval(Integer interval) {
		this.interval = interval;
	}

	// 反复时间
	private String repeatTime;

	public String getRepeatTime() {
		return repeatTime;
	}

	public void setRepeatTime(String repeatTime) {
		this.repeatTime = repeatTime;
	}

	private String endType;

	public String getEndType() {
		return endType;
	}

	public void setEndType(String endType) {
		this.endType = endType;
	}

	/**
	 * Zero until set; endType and endDate sit beside it as other end settings.
	 */
	private int times = 0;

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	private Date endDate;

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

}
