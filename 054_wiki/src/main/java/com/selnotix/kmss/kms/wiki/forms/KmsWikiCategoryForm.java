/*
 * Web form of the wiki category. It adds a type and a target parent for moves to the inherited
 * category fields, and names KmsWikiCategory as its model.
 */
package com.selnotix.kmss.kms.wiki.forms;

import com.selnotix.kmss.kms.wiki.model.KmsWikiCategory;
import com.selnotix.kmss.sys.simplecategory.forms.SysSimpleCategoryAuthTmpForm;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 百科分类表单
 */
@SuppressWarnings("serial")
public class KmsWikiCategoryForm extends SysSimpleCategoryAuthTmpForm {

	protected String fdType = null;

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * 移动分类时选择的新上级分类ID，为空表示移到顶层
	 */
	protected String fdNewParentId = null;

	public String getFdNewParentId() {
		return fdNewParentId;
	}

	public void setFdNewParentId(String fdNewParentId) {
		this.fdNewParentId = fdNewParentId;
	}

	/**
	 * Clears this form's two fields first, then runs the parent reset for the inherited state.
	 * fdType is text here, while the model holds an Integer.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdType = null;
		fdNewParentId = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<KmsWikiCategory> getModelClass() {
		return KmsWikiCategory.class;
	}
}
