/*
 * Institution category model: it adds the document validity term in years to the inherited
 * category and authorization fields, and through ISysWfTemplateModel it holds the flow templates
 * of the category. getFormClass binds it to KmInstitutionTemplateForm, whose docExpire is text
 * while this one is a Long.
 */
package com.selnotix.kmss.km.institution.model;

import com.selnotix.kmss.km.institution.forms.KmInstitutionTemplateForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfTemplateModel;

import java.util.List;

/**
 * 制度分类; it carries the flow of the abolish requests of its institutions (key abolishDoc)
 */
@SuppressWarnings("serial")
public class KmInstitutionTemplate extends SysSimpleCategoryAuthTmpModel implements ISysWfTemplateModel {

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

	/**
	 * Starts null, so callers must set it or check for null before iterating.
	 */
	private List<LbpmTemplate> sysWfTemplateModels;

	@Override
	public List<LbpmTemplate> getSysWfTemplateModels() {
		return sysWfTemplateModels;
	}

	@Override
	public void setSysWfTemplateModels(List<LbpmTemplate> sysWfTemplateModels) {
		this.sysWfTemplateModels = sysWfTemplateModels;
	}

	@Override
	public Class<KmInstitutionTemplateForm> getFormClass() {
		return KmInstitutionTemplateForm.class;
	}
}
