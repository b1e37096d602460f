/*
 * Form for a data-push record: subject, content, the pushed document's model name and id, and a
 * status string. reset clears each field before the parent form's reset, and getModelClass binds
 * the form to KmsCommonDataPush.
 */
package com.selnotix.kmss.kms.common.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.common.model.KmsCommonDataPush;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 数据推送 表单
 */
public class KmsCommonDataPushForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	protected String docSubject = null;

	protected String docContent = null;

	protected String fdModelName = null;

	/**
	 * With fdModelName it names the pushed document.
	 */
	protected String fdModelId = null;

	/**
	 * Kept as text; the ask module's tests create pushes with status "1".
	 */
	protected String status = null;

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
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Cleared so a reused form cannot carry values from an earlier request.
		docSubject = null;
		docContent = null;
		fdModelName = null;
		fdModelId = null;
		status = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		// Returns a raw Class; the form is bound to KmsCommonDataPush.
		return KmsCommonDataPush.class;
	}
}
