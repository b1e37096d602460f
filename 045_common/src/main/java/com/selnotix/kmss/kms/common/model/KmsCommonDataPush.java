/*
 * Persistent record of a document queued for pushing, holding a copy of its subject and content
 * together with the model name and id of the source. Its creation fields come from
 * BaseCreateInfoModel, and getFormClass pairs it with KmsCommonDataPushForm.
 */
package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.kms.common.forms.KmsCommonDataPushForm;

/**
 * 数据推送原表数据记录: the subject and content of a document (fdModelName, fdModelId) pushed to
 * another module; status "0" while the push is open, "1" once it is done.
 */
public class KmsCommonDataPush extends BaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	/** 待推送 */
	public static final String STATUS_TODO = "0";

	protected String docSubject;

	protected String docContent;

	/**
	 * fdModelName and fdModelId together locate the source document; neither is validated here.
	 */
	protected String fdModelName;

	protected String fdModelId;

	/**
	 * Holds a code such as STATUS_TODO; setStatus accepts any string without checking it.
	 */
	protected String status;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public Class getFormClass() {
		return KmsCommonDataPushForm.class;
	}
}
