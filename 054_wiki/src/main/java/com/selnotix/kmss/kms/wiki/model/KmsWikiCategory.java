/*
 * Persistent wiki category that extends the simple category with authorisation templates. It adds
 * an integer type and a property template through the ISysPropertyTemplate contract, and pairs
 * with KmsWikiCategoryForm, which names this class back as its model.
 */
package com.selnotix.kmss.kms.wiki.model;

import com.selnotix.kmss.kms.wiki.forms.KmsWikiCategoryForm;
import com.selnotix.kmss.sys.property.interfaces.ISysPropertyTemplate;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;

/**
 * 百科分类
 */
@SuppressWarnings("serial")
public class KmsWikiCategory extends SysSimpleCategoryAuthTmpModel
		implements ISysPropertyTemplate {

	/**
	 * 属性模板
	 */
	protected SysPropertyTemplate sysPropertyTemplate;

	@Override
	public SysPropertyTemplate getSysPropertyTemplate() {
		return sysPropertyTemplate;
	}

	@Override
	public void setSysPropertyTemplate(SysPropertyTemplate sysPropertyTemplate) {
		this.sysPropertyTemplate = sysPropertyTemplate;
	}

	/**
	 * 分类类型，1 为百科分类
	 */
	protected Integer fdType;

	/**
	 * May be null until set. The form holds the same value as a string.
	 */
	public Integer getFdType() {
		return fdType;
	}

	public void setFdType(Integer fdType) {
		this.fdType = fdType;
	}

	@Override
	public Class<KmsWikiCategoryForm> getFormClass() {
		return KmsWikiCategoryForm.class;
	}
}
