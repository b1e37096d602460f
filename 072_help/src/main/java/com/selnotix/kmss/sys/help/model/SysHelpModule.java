/*
 * A help module entity with a name, a module path and an enabled flag, bound to SysHelpModuleForm.
 */
package com.selnotix.kmss.sys.help.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.help.forms.SysHelpModuleForm;

/**
 * 模块
 */
public class SysHelpModule extends BaseModel {

	private static final long serialVersionUID = -6123878343880530285L;

	private static ModelToFormPropertyMap toFormPropertyMap;

	private String fdName;
	private String fdModulePath;
	/**
	 * Boolean, so null is possible besides true and false.
	 */
	private Boolean fdIsOpen; // 是否启用

	@Override
	public Class<SysHelpModuleForm> getFormClass() {
		return SysHelpModuleForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built once and shared across instances; it copies the parent map and adds no module
		// entries, so the fields convert by the base mapping alone.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}

	@Override
	public void recalculateFields() {
		super.recalculateFields();
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdModulePath() {
		return fdModulePath;
	}

	public void setFdModulePath(String fdModulePath) {
		this.fdModulePath = fdModulePath;
	}

	public Boolean getFdIsOpen() {
		return fdIsOpen;
	}

	public void setFdIsOpen(Boolean fdIsOpen) {
		this.fdIsOpen = fdIsOpen;
	}
}
