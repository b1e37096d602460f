/*
 * Record of one alert sent for a failed job: when it was created, a subject, a description, the
 * push channel number and the target recipients.
 */
package com.selnotix.kmss.sys.log.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.selnotix.kmss.sys.log.common.model.BaseDoc;

import java.util.Date;

/**
 * 异常任务提醒记录表
 */
public class SysLogNotify extends BaseDoc {

	private static final long serialVersionUID = 1L;

	/**
	 * When fastjson writes this object, the time is formatted as year-month-day
	 * hours:minutes:seconds in 24-hour form rather than in its default form.
	 */
	@JSONField(format="yyyy-MM-dd HH:mm:ss")
	private Date fdCreateTime;

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	private String fdSubject;

	public String getFdSubject() {
		return fdSubject;
	}

	public void setFdSubject(String fdSubject) {
		this.fdSubject = fdSubject;
	}

	private String fdDesc;

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	private String fdNotifyType;// 推送通道编号

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	/**
	 * Stored as a single string.
	 */
	private String fdNotifyTargets;// 推送通道目标人

	public String getFdNotifyTargets() {
		return fdNotifyTargets;
	}

	public void setFdNotifyTargets(String fdNotifyTargets) {
		this.fdNotifyTargets = fdNotifyTargets;
	}


}
