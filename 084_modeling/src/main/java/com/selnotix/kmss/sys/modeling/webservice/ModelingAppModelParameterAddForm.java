package com.selnotix.kmss.sys.modeling.webservice;

import com.selnotix.kmss.sys.webservice2.forms.AttachmentForm;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of the web service that adds a record to a modeling form: the form model and flow,
 * the subject and status, the creator (an organisation JSON such as {"PersonNo":"001"}), the field
 * values as JSON and the attachments.
 */
public class ModelingAppModelParameterAddForm {

	private String fdModelId;

	private String fdFlowId;

	private String docSubject;

	/** "10" saves a draft, anything else submits */
	private String docStatus;

	private String docCreator;

	/** the form's field values, a JSON object keyed by field */
	private String formValues;

	private List<AttachmentForm> attachmentForms = new ArrayList<AttachmentForm>();

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdFlowId() {
		return fdFlowId;
	}

	public void setFdFlowId(String fdFlowId) {
		this.fdFlowId = fdFlowId;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	public String getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(String docCreator) {
		this.docCreator = docCreator;
	}

	public String getFormValues() {
		return formValues;
	}

	public void setFormValues(String formValues) {
		this.formValues = formValues;
	}

	public List<AttachmentForm> getAttachmentForms() {
		return attachmentForms;
	}

	public void setAttachmentForms(List<AttachmentForm> attachmentForms) {
		this.attachmentForms = attachmentForms;
	}

	/**
	 * A new record needs the form model, the flow and the creator.
	 */
	public boolean isLegalParameters() {
		return StringUtil.isNotNull(fdModelId) && StringUtil.isNotNull(fdFlowId)
				&& StringUtil.isNotNull(docCreator);
	}
}
