/*
 * Form for a third-party download queue record. Every property is a String with a plain getter and
 * setter, including the two time fields. getModelClass links the form to SysAtt3rdDownloadQueue.
 * The class adds no checks or conversion of its own.
 */
package com.selnotix.kmss.sys.attachment.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.attachment.model.SysAtt3rdDownloadQueue;

/**
 * Form of a download task of a third-party store (SysAtt3rdDownloadQueue).
 */
public class SysAtt3rdDownloadQueueForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Task id as text.
	 */
	private String fdTaskId;

	private String fdStatus;

	private String fdType;

	private String fdDownloadMethod;

	private String fdModelId;

	private String fdModelName;

	/**
	 * Id of an attachment record, held as text.
	 */
	private String fdAttMainId;

	/**
	 * Times are held as strings like every other field here, not as Date.
	 */
	private String fdCreateTime;

	private String fdUpdateTime;

	private String fdCreatedBy;

	/**
	 * Tells the ExtendForm base which model class this form pairs with.
	 */
	@Override
	public Class getModelClass() {
		return SysAtt3rdDownloadQueue.class;
	}

	public String getFdTaskId() {
		return fdTaskId;
	}

	public void setFdTaskId(String fdTaskId) {
		this.fdTaskId = fdTaskId;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public String getFdDownloadMethod() {
		return fdDownloadMethod;
	}

	public void setFdDownloadMethod(String fdDownloadMethod) {
		this.fdDownloadMethod = fdDownloadMethod;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdAttMainId() {
		return fdAttMainId;
	}

	public void setFdAttMainId(String fdAttMainId) {
		this.fdAttMainId = fdAttMainId;
	}

	public String getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(String fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	public String getFdUpdateTime() {
		return fdUpdateTime;
	}

	public void setFdUpdateTime(String fdUpdateTime) {
		this.fdUpdateTime = fdUpdateTime;
	}

	public String getFdCreatedBy() {
		return fdCreatedBy;
	}

	public void setFdCreatedBy(String fdCreatedBy) {
		this.fdCreatedBy = fdCreatedBy;
	}
}
