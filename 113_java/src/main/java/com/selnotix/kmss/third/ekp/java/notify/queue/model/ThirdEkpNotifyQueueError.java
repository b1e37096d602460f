/*
 * Persists a to-do call to the java system that failed: identifying fields, the web service method
 * name, the context JSON with its MD5, the error text, and status values all kept as strings. The
 * queue service reuses a row whose MD5 matches, so adding the same context twice returns one id.
 * The updateRunErrorQueue job resends rows, and clearNotifyQueueError deletes rows by
 * fdCreateTime.
 */
package com.selnotix.kmss.third.ekp.java.notify.queue.model;

import com.selnotix.kmss.common.model.BaseModel;

import java.util.Date;

/**
 * A todo call to the java system that failed, kept for resending: the context as JSON (fdJson),
 * the web service method, its MD5 (one record per todo and operation), fdFlag (1 error, 0 sent)
 * and the retries left (fdRepeatHandle).
 */
public class ThirdEkpNotifyQueueError extends BaseModel {

	private String fdSubject;

	private String fdAppName;

	private String fdModelName;

	private String fdModelId;

	private String fdKey;

	/**
	 * Method name text; in the test operation code 1 is stored as "sendTodo".
	 */
	private String fdMethod;

	/**
	 * Holds toJson() of the failed context, the text fdMD5 is derived from.
	 */
	private String fdJson;

	/**
	 * Taken from the context's generateMD5, so others does not affect which row a call is matched
	 * to.
	 */
	private String fdMD5;

	private String fdErrorMsg;

	/**
	 * A string, so checks must compare "1" or "0", not numbers.
	 */
	private String fdFlag;

	/**
	 * A numeric count kept as text; the test sees "2" on its row after one updateRunErrorQueue
	 * run.
	 */
	private String fdRepeatHandle;

	/**
	 * Compared by the clearing job; in the test a 40-day-old row is deleted while a fresh one
	 * stays.
	 */
	private Date fdCreateTime;

	/**
	 * Time of sending, kept apart from fdCreateTime.
	 */
	private Date fdSendTime;

	public String getFdSubject() {
		return fdSubject;
	}

	public void setFdSubject(String fdSubject) {
		this.fdSubject = fdSubject;
	}

	public String getFdAppName() {
		return fdAppName;
	}

	public void setFdAppName(String fdAppName) {
		this.fdAppName = fdAppName;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getFdMethod() {
		return fdMethod;
	}

	public void setFdMethod(String fdMethod) {
		this.fdMethod = fdMethod;
	}

	public String getFdJson() {
		return fdJson;
	}

	public void setFdJson(String fdJson) {
		this.fdJson = fdJson;
	}

	public String getFdMD5() {
		return fdMD5;
	}

	public void setFdMD5(String fdMD5) {
		this.fdMD5 = fdMD5;
	}

	public String getFdErrorMsg() {
		return fdErrorMsg;
	}

	public void setFdErrorMsg(String fdErrorMsg) {
		this.fdErrorMsg = fdErrorMsg;
	}

	public String getFdFlag() {
		return fdFlag;
	}

	public void setFdFlag(String fdFlag) {
		this.fdFlag = fdFlag;
	}

	public String getFdRepeatHandle() {
		return fdRepeatHandle;
	}

	public void setFdRepeatHandle(String fdRepeatHandle) {
		this.fdRepeatHandle = fdRepeatHandle;
	}

	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public Date getFdSendTime() {
		return fdSendTime;
	}

	public void setFdSendTime(Date fdSendTime) {
		this.fdSendTime = fdSendTime;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
