/*
 * Persistent mapping row that ties one rule-set parameter of a check template to a document field
 * formula, with a sort index and a field name. It converts to SysIassisterPmForm, and its property
 * map flattens param.fdId into paramId, the reverse of the form's converter. The map is built once
 * and kept in a static field.
 */
package com.selnotix.kmss.sys.iassister.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.iassister.forms.SysIassisterPmForm;
import com.selnotix.kmss.sys.rule.model.SysRuleSetParam;

/**
 * 映射参数：检查模板中一个规则参数与文档字段（公式）的对应
 */
@SuppressWarnings("serial")
public class SysIassisterPm extends BaseModel {

	/**
	 * 规则参数
	 */
	private SysRuleSetParam param;

	/**
	 * 所属检查模板
	 */
	private SysIassisterTemplate docMain;

	/**
	 * 排序号
	 */
	private Integer docIndex;

	/**
	 * 映射字段（公式）
	 */
	private String fieldId;

	/**
	 * 映射字段名称
	 */
	private String fieldName;

	public SysRuleSetParam getParam() {
		return param;
	}

	public void setParam(SysRuleSetParam param) {
		this.param = param;
	}

	public SysIassisterTemplate getDocMain() {
		return docMain;
	}

	public void setDocMain(SysIassisterTemplate docMain) {
		this.docMain = docMain;
	}

	/**
	 * The jobs test creates its single row with index 0.
	 */
	public Integer getDocIndex() {
		return docIndex;
	}

	public void setDocIndex(Integer docIndex) {
		this.docIndex = docIndex;
	}

	/**
	 * Holds formula text such as "$fdA$+$fdB$"; for that formula, the jobs test expects the
	 * template info to list fdA and fdB as mapping fields.
	 */
	public String getFieldId() {
		return fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * Shared by all instances and null until the first getToFormPropertyMap call.
	 */
	private static volatile ModelToFormPropertyMap toFormMap = null;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormMap == null) {
			// Adds to the map object the parent returns, without copying it here, and the volatile
			// field is set only after the put.
			ModelToFormPropertyMap toFormMap = super.getToFormPropertyMap();
			toFormMap.put("param.fdId", "paramId");
			SysIassisterPm.toFormMap = toFormMap;
		}
		return toFormMap;
	}

	@Override
	public Class getFormClass() {
		return SysIassisterPmForm.class;
	}
}
