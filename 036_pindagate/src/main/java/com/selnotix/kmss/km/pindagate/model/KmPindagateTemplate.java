/*
 * A survey template model that holds a name, an availability flag and a category, together with
 * the flow templates its surveys are drafted under. Its form class is KmPindagateTemplateForm,
 * which is how the rights layer reads it. Through ISysWfTemplateModel, the workflow layer gets and
 * sets the flow template list.
 */
package com.selnotix.kmss.km.pindagate.model;

import com.selnotix.kmss.km.pindagate.forms.KmPindagateTemplateForm;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfTemplateModel;

import java.util.List;

/**
 * 调查模板; it carries the flow of the surveys drafted from it (key pindagateMain)
 */
public class KmPindagateTemplate extends ExtendAuthTmpModel implements ISysWfTemplateModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getFormClass() {
		// This link to the form is what lets the rights service treat a template as a form when it
		// copies the template's rights to a new survey.
		return KmPindagateTemplateForm.class;
	}

	/**
	 * The workflow layer fills and reads this through the ISysWfTemplateModel accessors below; the
	 * model only holds the list.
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

	/**
	 * 名称
	 */
	private String fdName;

	/**
	 * This overrides a getter declared above this class, so callers that see the template only
	 * through that parent or interface still get its name.
	 */
	@Override
	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 是否可用
	 */
	private Boolean fdIsAvailable;

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	/**
	 * 所属类别
	 */
	private SysCategoryMain docCategory;

	public SysCategoryMain getDocCategory() {
		return docCategory;
	}

	public void setDocCategory(SysCategoryMain docCategory) {
		this.docCategory = docCategory;
	}
}
