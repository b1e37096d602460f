package com.selnotix.kmss.km.institution.model;

import com.selnotix.kmss.km.institution.forms.KmInstitutionTemplateForm;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;

/**
 * 制度分类
 */
@SuppressWarnings("serial")
public class KmInstitutionTemplate extends SysSimpleCategoryAuthTmpModel {

	/**
	 * 文档有效期（年），0为长期有效
	 */
	protected Long docExpire;

	public Long getDocExpire() {
		return docExpire;
	}

	public void setDocExpire(Long docExpire) {
		this.docExpire = docExpire;
	}

	@Override
	public Class<KmInstitutionTemplateForm> getFormClass() {
		return KmInstitutionTemplateForm.class;
	}
}
