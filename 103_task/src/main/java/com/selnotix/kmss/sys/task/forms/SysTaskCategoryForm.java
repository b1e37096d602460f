/*
 * Carries a task category's name, availability flag and order as text between the page and the
 * SysTaskCategory model. reset clears them before a request fills the form, and the map used to
 * copy them into the model is built once and shared by all instances.
 */
package com.selnotix.kmss.sys.task.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.task.model.SysTaskCategory;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 任务类别表单。
 */
public class SysTaskCategoryForm extends ExtendForm {

	private String fdName;

	private String fdIsAvailable;

	private String fdOrder;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(String fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Clears the fields so that a reused form keeps nothing from an earlier request.
		fdName = null;
		fdIsAvailable = null;
		fdOrder = null;
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return SysTaskCategory.class;
	}

	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built once on the first call and kept in the static field; only the parent's entries are
		// copied in.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
		}
		return toModelPropertyMap;
	}
}
