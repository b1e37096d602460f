/*
 * Persists a failed to-do call for resending: the request as JSON in fdData, an integer operation
 * code, fdFlag, a retry count and the error text. The synchroError job picks up pending rows and
 * resends them. clearNotifyQueueError removes rows by docCreateTime through
 * ThirdEkpJavaNotifyQueErrDaoImp.clear.
 */
package com.selnotix.kmss.third.ekp.java.notify.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * A failed todo call kept for resending: request data (JSON) and operation code; fdFlag 1 while pending, fdRepeatHandle counts the retries.
 */
public class ThirdEkpJavaNotifyQueErr extends BaseModel {

	private String docSubject;

	/**
	 * Compared by clear(days) against now minus the day count; older rows are deleted whatever
	 * their flag.
	 */
	private Date docCreateTime;

	private Date docAlterTime;

	private String fdNotifyId;

	/**
	 * The test stores JSON with id, appName, subject, targets and type, with targets itself a JSON
	 * string.
	 */
	private String fdData;

	private String fdErrMsg;

	/**
	 * Integer code of the operation; the test's rows use 1.
	 */
	private Integer fdMethod;

	/**
	 * In the test a resend the remote accepts moves this to 0, while a refused one stays 1.
	 */
	private Integer fdFlag;

	/**
	 * In the test a successful resend takes this from 0 to 1.
	 */
	private Integer fdRepeatHandle;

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

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public String getFdNotifyId() {
		return fdNotifyId;
	}

	public void setFdNotifyId(String fdNotifyId) {
		this.fdNotifyId = fdNotifyId;
	}

	public String getFdData() {
		return fdData;
	}

	public void setFdData(String fdData) {
		this.fdData = fdData;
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

	public Integer getFdFlag() {
		return fdFlag;
	}

	public void setFdFlag(Integer fdFlag) {
		this.fdFlag = fdFlag;
	}

	public Integer getFdRepeatHandle() {
		return fdRepeatHandle;
	}

	public void setFdRepeatHandle(Integer fdRepeatHandle) {
		this.fdRepeatHandle = fdRepeatHandle;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
