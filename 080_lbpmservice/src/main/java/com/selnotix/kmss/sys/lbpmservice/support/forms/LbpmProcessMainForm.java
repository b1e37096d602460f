package com.selnotix.kmss.sys.lbpmservice.support.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of the process panel, with which a privileged user or the drafter saves the flow data
 * (sysWfBusinessForm) and attachments of a document (fdModelName, fdModelId) apart from the
 * document itself.
 */
public class LbpmProcessMainForm extends ExtendForm implements ISysLbpmMainForm {

	private static final long serialVersionUID = 1L;

	private String fdModelId;

	private String fdModelName;

	private String docStatus;

	private final LbpmProcessForm sysWfBusinessForm = new LbpmProcessForm();

	private final AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);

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

	@Override
	public String getDocStatus() {
		return docStatus;
	}

	@Override
	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	@Override
	public LbpmProcessForm getSysWfBusinessForm() {
		return sysWfBusinessForm;
	}

	@Override
	public AutoHashMap getAttachmentForms() {
		return attachmentForms;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdModelId = null;
		fdModelName = null;
		docStatus = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<?> getModelClass() {
		return LbpmProcess.class;
	}
}
