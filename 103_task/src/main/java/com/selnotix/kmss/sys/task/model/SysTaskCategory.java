/*
 * Persistent task category with a name, an availability flag and an order number, linked through
 * getFormClass to SysTaskCategoryForm.
 */
package com.selnotix.kmss.sys.task.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.task.forms.SysTaskCategoryForm;

@SuppressWarnings("serial")
public class SysTaskCategory extends BaseModel {

	protected java.lang.String fdName;
	/**
	 * These wrapper types let a missing flag or order stay null rather than false or 0.
	 */
	protected java.lang.Boolean fdIsAvailable;
	protected java.lang.Integer fdOrder;
	/**
	 * 获取名称
	 */
	public java.lang.String getFdName() {
		return fdName;
	}

	/**
	 * 设置名称
	 */
	public void setFdName(java.lang.String fdName) {
		this.fdName = fdName;
	}

	@Override
	public Class getFormClass() {
		return SysTaskCategoryForm.class;
	}


	public java.lang.Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}
	
	public void setFdIsAvailable(java.lang.Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public java.lang.Integer getFdOrder() {
		return fdOrder;
	}
	
	public void setFdOrder(java.lang.Integer fdOrder) {
		this.fdOrder = fdOrder;
	}
}
