/*
 * Persists one call of the to-do web service: subject, time, notify id, request and response text,
 * response time, a long value, result code, error message and method code. getFormClass ties the
 * entity to ThirdEkpJavaNotifyLogForm for form conversion. The log service clears old rows through
 * its DAO's clear(days).
 */
package com.selnotix.kmss.third.ekp.java.notify.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.third.ekp.java.notify.forms.ThirdEkpJavaNotifyLogForm;

import java.util.Date;

/**
 * One call of the todo web service: request and response data, duration (ms) and result (1 success, 2 failure).
 */
public class ThirdEkpJavaNotifyLog extends BaseModel {

	private String docSubject;

	private Date docCreateTime;

	private String fdNotifyId;

	/**
	 * The request as sent, stored as text.
	 */
	private String fdReqData;

	private String fdResData;

	/**
	 * When the response arrived, as distinct from docCreateTime.
	 */
	private Date fdResTime;

	private Long fdExpireTime;

	/**
	 * Result code; per the class comment, 1 for success and 2 for failure.
	 */
	private Integer fdResult;

	/**
	 * The test expects the service's returned message here when the remote side refuses a to-do,
	 * not only on transport errors.
	 */
	private String fdErrMsg;

	/**
	 * Integer code of the operation, the same kind of code as ThirdEkpJavaNotifyQueErr.fdMethod.
	 */
	private Integer fdMethod;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdNotifyId() {
		return fdNotifyId;
	}

	public void setFdNotifyId(String fdNotifyId) {
		this.fdNotifyId = fdNotifyId;
	}

	public String getFdReqData() {
		return fdReqData;
	}

	public void setFdReqData(String fdReqData) {
		this.fdReqData = fdReqData;
	}

	public String getFdResData() {
		return fdResData;
	}

	public void setFdResData(String fdResData) {
		this.fdResData = fdResData;
	}

	public Date getFdResTime() {
		return fdResTime;
	}

	public void setFdResTime(Date fdResTime) {
		this.fdResTime = fdResTime;
	}

	public Long getFdExpireTime() {
		return fdExpireTime;
	}

	public void setFdExpireTime(Long fdExpireTime) {
		this.fdExpireTime = fdExpireTime;
	}

	public Integer getFdResult() {
		return fdResult;
	}

	public void setFdResult(Integer fdResult) {
		this.fdResult = fdResult;
	}

	public String getFdErrMsg() {
		return fdErrMsg;
	}

	public void setFdErrMsg(String fdErrMsg) {
		this.fdErrMsg = fdErrMsg;
	}

	public Integer getFdMethod() {
		return fdMethod;
	}

	public void setFdMethod(Integer fdMethod) {
		this.fdMethod = fdMethod;
	}

	@Override
	public Class getFormClass() {
		return ThirdEkpJavaNotifyLogForm.class;
	}
}
