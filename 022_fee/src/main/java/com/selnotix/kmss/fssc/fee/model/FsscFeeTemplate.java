/*
 * Extends the category template model with a custom-form body, a flag to use it, and the list of
 * form template models that ISysFormTemplateModel requires. The body goes through the inherited
 * lazy-field helpers under the key docXform, and no form class is given.
 */
package com.selnotix.kmss.fssc.fee.model;

import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateModel;

import java.util.List;

/**
 * 事前申请模板：分类、自定义表单及流程模板
 */
public class FsscFeeTemplate extends SysSimpleCategoryAuthTmpModel implements ISysFormTemplateModel {

	private static final long serialVersionUID = 1L;

	// 自定义表单内容
	private String docXform;

	// 是否启用自定义表单
	private Boolean docUseXform;

	/**
	 * A raw List that stays null until set. The getter returns the held list itself.
	 */
	private List sysFormTemplateModels;

	@Override
	public Class getFormClass() {
		return null;
	}

	public String getDocXform() {
		return (String) readLazyField("docXform", docXform);
	}

	public void setDocXform(String docXform) {
		this.docXform = (String) writeLazyField("docXform", this.docXform, docXform);
	}

	public Boolean getDocUseXform() {
		return docUseXform;
	}

	public void setDocUseXform(Boolean docUseXform) {
		this.docUseXform = docUseXform;
	}

	@Override
	public List getSysFormTemplateModels() {
		return sysFormTemplateModels;
	}

	@Override
	public void setSysFormTemplateModels(List sysFormTemplateModels) {
		this.sysFormTemplateModels = sysFormTemplateModels;
	}
}
