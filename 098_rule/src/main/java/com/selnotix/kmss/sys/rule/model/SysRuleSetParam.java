/*
 * Model of one parameter of a rule set, holding its name, its type, two flags stored as strings,
 * and a reference to the owning SysRuleSetDoc. getToFormPropertyMap copies the owner's id and name
 * into sysRuleSetDocId and sysRuleSetDocName for SysRuleSetParamForm. SysRuleSetDocForm holds that
 * form as one row of its sysRuleSetParams list.
 */
package com.selnotix.kmss.sys.rule.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.rule.forms.SysRuleSetParamForm;

/**
 * 规则集参数：名称、类型、是否多值、是否可编辑，属于一个规则集。
 */
public class SysRuleSetParam extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * 参数名称
	 */
	private String fdName;

	/**
	 * 参数类型
	 */
	private String fdType;

	/**
	 * 是否多值（"true"/"false"）
	 */
	private String isMulti;

	/**
	 * 是否可编辑（"true"/"false"）
	 */
	private String isEdit;

	/**
	 * 所属规则集
	 */
	private SysRuleSetDoc sysRuleSetDoc;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public String getIsMulti() {
		return isMulti;
	}

	public void setIsMulti(String isMulti) {
		this.isMulti = isMulti;
	}

	public String getIsEdit() {
		return isEdit;
	}

	public void setIsEdit(String isEdit) {
		this.isEdit = isEdit;
	}

	public SysRuleSetDoc getSysRuleSetDoc() {
		return sysRuleSetDoc;
	}

	/**
	 * This back-reference is the property that SysRuleSetDocForm's list conversion names as
	 * sysRuleSetDoc. The test sets it by hand before saving the rule set.
	 */
	public void setSysRuleSetDoc(SysRuleSetDoc sysRuleSetDoc) {
		this.sysRuleSetDoc = sysRuleSetDoc;
	}

	@Override
	public Class getFormClass() {
		return SysRuleSetParamForm.class;
	}

	/**
	 * Built on the first call of getToFormPropertyMap and shared across instances.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("sysRuleSetDoc.fdId", "sysRuleSetDocId");
			toFormPropertyMap.put("sysRuleSetDoc.fdName", "sysRuleSetDocName");
		}
		return toFormPropertyMap;
	}
}
