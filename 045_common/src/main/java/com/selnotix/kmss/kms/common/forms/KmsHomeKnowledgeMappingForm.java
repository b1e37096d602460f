/*
 * Web form for a knowledge-portal mapping entry, carrying subject, url and the id and name of the
 * linked configuration item. reset clears its own four fields before the parent reset.
 * getModelClass ties the form to KmsHomeKnowledgeMapping, and the property map tells form-to-model
 * conversion how to turn fdMappingId into the fdMapping reference.
 */
package com.selnotix.kmss.kms.common.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.common.model.KmsHomeKnowledgeIntro;
import com.selnotix.kmss.kms.common.model.KmsHomeKnowledgeMapping;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 知识门户靠前条目 Form
 */
public class KmsHomeKnowledgeMappingForm extends ExtendForm {

	protected String docSubject = null;

	public String getDocSubject() {
		return this.docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	protected String fdUrl = null;

	public String getFdUrl() {
		return this.fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	protected String fdMappingId = null;

	public String getFdMappingId() {
		return this.fdMappingId;
	}

	public void setFdMappingId(String fdMappingId) {
		this.fdMappingId = fdMappingId;
	}

	protected String fdMappingName = null;

	public String getFdMappingName() {
		return this.fdMappingName;
	}

	public void setFdMappingName(String fdMappingName) {
		this.fdMappingName = fdMappingName;
	}

	public KmsHomeKnowledgeMappingForm() {
		super();
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docSubject = null;
		fdUrl = null;
		fdMappingId = null;
		fdMappingName = null;
		// Own fields are cleared first, then the parent resets its inherited ones.
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsHomeKnowledgeMapping.class;
	}

	/**
	 * Static, so it is shared by all instances and built only once, on the first call to
	 * getToModelPropertyMap.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Parent entries are copied in first, so the fdMappingId entry below is added to them
			// or replaces a same-named one.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// fdMappingId is converted to a KmsHomeKnowledgeIntro with that id and set as the
			// model's fdMapping property.
			toModelPropertyMap.put("fdMappingId", new FormConvertor_IDToModel(
					"fdMapping", KmsHomeKnowledgeIntro.class));
		}
		return toModelPropertyMap;
	}
}
