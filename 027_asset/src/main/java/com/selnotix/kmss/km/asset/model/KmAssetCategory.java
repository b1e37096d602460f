/*
 * Asset category that adds, on top of simple-category rights, the unit of measure, a use-form
 * flag, body content, form templates and a numbering rule. docContent goes through the
 * field-interception hooks of InterceptFieldEnabled, which lets the persistence layer fill the
 * body on first read. The form templates and the numbering mapping are exposed through
 * ISysFormTemplateModel and ISysNumberModel.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.km.asset.forms.KmAssetCategoryForm;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberModel;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateModel;

import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 资产分类：新建卡片时带出计量单位、是否使用表单、正文（不用表单时）和表单模板，以及编号规则。
 */
@SuppressWarnings("serial")
public class KmAssetCategory extends SysSimpleCategoryAuthTmpModel
		implements InterceptFieldEnabled, ISysFormTemplateModel, ISysNumberModel {

	protected String fdMeasure;

	/**
	 * Defaults to false, so a new category uses no form until this flag is set.
	 */
	protected Boolean fdUseForm = Boolean.FALSE;

	/**
	 * Read and written only through the lazy-field hooks in its accessors.
	 */
	protected String docContent;

	private List sysFormTemplateModels;

	/**
	 * Starts as a fresh mapping, so a new category already has a numbering object; the setter can
	 * still replace it with null.
	 */
	private SysNumberMainMapp sysNumberMainMappModel = new SysNumberMainMapp();

	public String getFdMeasure() {
		return fdMeasure;
	}

	public void setFdMeasure(String fdMeasure) {
		this.fdMeasure = fdMeasure;
	}

	public Boolean getFdUseForm() {
		return fdUseForm;
	}

	public void setFdUseForm(Boolean fdUseForm) {
		this.fdUseForm = fdUseForm;
	}

	public String getDocContent() {
		// Goes through readLazyField instead of returning the field directly, so that content not
		// yet loaded can be filled in.
		return (String) readLazyField("docContent", docContent);
	}

	public void setDocContent(String docContent) {
		this.docContent = (String) writeLazyField("docContent", this.docContent, docContent);
	}

	@Override
	public List getSysFormTemplateModels() {
		return sysFormTemplateModels;
	}

	@Override
	public void setSysFormTemplateModels(List sysFormTemplateModels) {
		this.sysFormTemplateModels = sysFormTemplateModels;
	}

	@Override
	public SysNumberMainMapp getSysNumberMainMappModel() {
		return sysNumberMainMappModel;
	}

	@Override
	public void setSysNumberMainMappModel(SysNumberMainMapp sysNumberMainMappModel) {
		this.sysNumberMainMappModel = sysNumberMainMappModel;
	}

	@Override
	public Class<KmAssetCategoryForm> getFormClass() {
		return KmAssetCategoryForm.class;
	}
}
