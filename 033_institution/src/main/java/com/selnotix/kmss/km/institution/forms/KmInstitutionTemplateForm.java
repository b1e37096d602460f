/*
 * Form for KmInstitutionTemplate: it adds the document validity term, held as text, to the
 * inherited category and authorization fields, and getModelClass ties it back to the model class.
 */
package com.selnotix.kmss.km.institution.forms;

import com.selnotix.kmss.km.institution.model.KmInstitutionTemplate;
import com.selnotix.kmss.sys.simplecategory.forms.SysSimpleCategoryAuthTmpForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 制度分类表单
 */
@SuppressWarnings("serial")
public class KmInstitutionTemplateForm extends SysSimpleCategoryAuthTmpForm {

	/**
	 * 文档有效期（年），"0"为长期有效
	 */
	private String docExpire;

	public String getDocExpire() {
		return docExpire;
	}

	public void setDocExpire(String docExpire) {
		this.docExpire = docExpire;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Cleared on reset so a reused form instance keeps no term from an earlier request.
		docExpire = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<KmInstitutionTemplate> getModelClass() {
		return KmInstitutionTemplate.class;
	}
}
