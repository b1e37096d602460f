/*
 * Holds one job log record as six strings: start and end time, subject, job class, success flag
 * and messages. reset nulls all six fields and getModelClass returns null.
 */
package com.selnotix.kmss.sys.log.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysLogJobForm extends ExtendForm {

	private String fdStartTime;

	public String getFdStartTime() {
		return fdStartTime;
	}

	public void setFdStartTime(String fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	private String fdEndTime;

	public String getFdEndTime() {
		return fdEndTime;
	}

	public void setFdEndTime(String fdEndTime) {
		this.fdEndTime = fdEndTime;
	}

	private String fdSubject;

	public String getFdSubject() {
		return fdSubject;
	}

	public void setFdSubject(String fdSubject) {
		this.fdSubject = fdSubject;
	}

	private String fdJobClass;

	public String getFdJobClass() {
		return fdJobClass;
	}

	public void setFdJobClass(String fdJobClass) {
		this.fdJobClass = fdJobClass;
	}

	/**
	 * The success flag is a string, so any true or false meaning rests with whoever sets or reads
	 * it. This class neither parses nor checks it.
	 */
	private String fdSuccess;

	public String getFdSuccess() {
		return fdSuccess;
	}

	public void setFdSuccess(String fdSuccess) {
		this.fdSuccess = fdSuccess;
	}

	private String fdMessages;

	public String getFdMessages() {
		return fdMessages;
	}

	public void setFdMessages(String fdMessages) {
		this.fdMessages = fdMessages;
	}

	/**
	 * Nulls the six fields before the parent reset runs.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdStartTime = null;
		this.fdEndTime = null;
		this.fdSubject = null;
		this.fdJobClass = null;
		this.fdSuccess = null;
		this.fdMessages = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return null;
	}

}
