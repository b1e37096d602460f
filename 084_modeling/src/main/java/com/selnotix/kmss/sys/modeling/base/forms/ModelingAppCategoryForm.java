/*
 * Web form of an application category: text fields bound from the request, cleared by reset before
 * each bind, and converted to and from ModelingAppCategory.
 */
package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppCategory;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form of a modeling application category.
 */
public class ModelingAppCategoryForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdName;

	/**
	 * Kept as text like every field here, since request values arrive as strings.
	 */
	private String fdOrder;

	private String docCreatorName;

	private String docCreateTime;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * Clearing every field before binding keeps values from an earlier request out of a reused
	 * form; super.reset runs last so the inherited fields are cleared too.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		fdOrder = null;
		docCreatorName = null;
		docCreateTime = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return ModelingAppCategory.class;
	}
}
