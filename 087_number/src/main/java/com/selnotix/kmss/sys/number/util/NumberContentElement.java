/*
 * Plain holder for one parsed element of a number rule. Every value is a string, including the
 * counter numbers, so callers must parse them.
 */
package com.selnotix.kmss.sys.number.util;

/**
 * 编号规则的一个元素（常量、日期、时间、自定义或流水号），由"type@@@x,value@@@y,..."解析而来。
 */
public class NumberContentElement {

	/**
	 * Element id, kept as text.
	 */
	private String id;

	/**
	 * 元素类型：const、date、time、custom、flow
	 */
	private String type;

	/**
	 * 常量值、日期格式或公式
	 */
	private String value;

	/**
	 * 流水号长度
	 */
	private String len;

	/**
	 * 流水号重置周期
	 */
	private String period;

	/**
	 * 起始值
	 */
	private String start;

	/**
	 * 首个周期的起始值
	 */
	private String firstStart;

	/**
	 * 步长
	 */
	private String step;

	/**
	 * 是否隐藏（"true"）
	 */
	private String isHidden;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * A text length; in SysNumberJobsTest a rule whose counter has len "3" issues numbers such as
	 * "-001".
	 */
	public String getLen() {
		return len;
	}

	public void setLen(String len) {
		this.len = len;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	/**
	 * Text, like the other counter settings, so callers must parse it.
	 */
	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getFirstStart() {
		return firstStart;
	}

	public void setFirstStart(String firstStart) {
		this.firstStart = firstStart;
	}

	/**
	 * With a step of "1", the test rule goes from 001 to 002.
	 */
	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	/**
	 * Kept as text rather than a boolean.
	 */
	public String getIsHidden() {
		return isHidden;
	}

	public void setIsHidden(String isHidden) {
		this.isHidden = isHidden;
	}
}
