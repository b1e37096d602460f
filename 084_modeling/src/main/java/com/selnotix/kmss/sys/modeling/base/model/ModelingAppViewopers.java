/*
 * Describes one operation attached to a view: the referenced SysModelingOperation, the owning
 * ModelingAppView in docMain and an execution order in docIndex. It also holds the condition that
 * decides when the operation applies. That condition is stored as a judge type, a judge config
 * string, a formula, and a field, operator, value and direct input value. getToFormPropertyMap
 * turns the operation and view relations into name and ID form properties and builds that map only
 * once for the class.
 */
package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppViewopersForm;

/**
 * 视图事件操作
 * 
 */
public class ModelingAppViewopers extends BaseModel {

	/**
	 * Shared by every instance and built on the first getToFormPropertyMap call.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	private SysModelingOperation fdOperation;

	@SuppressWarnings("unchecked")
	@Override
	public Class<ModelingAppViewopersForm> getFormClass() {
		return ModelingAppViewopersForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());

			// Exposes the related operation and view as flat form properties; for example
			// docMain.fdId becomes docMainId.
			toFormPropertyMap.put("fdOperation.fdName", "fdOperationName");
			toFormPropertyMap.put("fdOperation.fdId", "fdOperationId");

			toFormPropertyMap.put("docMain.fdName", "docMainName");
			toFormPropertyMap.put("docMain.fdId", "docMainId");

		}
		return toFormPropertyMap;
	}

	private String fdIsNewPc;

	public String getFdIsNewPc() {
		return fdIsNewPc;
	}

	public void setFdIsNewPc(String fdIsNewPc) {
		this.fdIsNewPc = fdIsNewPc;
	}

	public SysModelingOperation getFdOperation() {
		return fdOperation;
	}

	public void setFdOperation(SysModelingOperation fdOperation) {
		this.fdOperation = fdOperation;
	}

	private String fdJudgeType; // 条件类型为字段

	private String fdJudgeConfig;// 条件类型为字段的配置对象

	private String fdFormula;// javascript表达式

	private String fdField; // 判断字段

	private String fdOperator;// 匹配符

	private String fdValue;// 判断值

	private String fdInputValue;// 直接输入值

	public String getFdField() {
		return fdField;
	}

	public void setFdField(String fdField) {
		this.fdField = fdField;
	}

	public String getFdOperator() {
		return fdOperator;
	}

	public void setFdOperator(String fdOperator) {
		this.fdOperator = fdOperator;
	}

	public String getFdValue() {
		return fdValue;
	}

	public void setFdValue(String fdValue) {
		this.fdValue = fdValue;
	}

	public String getFdInputValue() {
		return fdInputValue;
	}

	public void setFdInputValue(String fdInputValue) {
		this.fdInputValue = fdInputValue;
	}

	public String getFdJudgeType() {
		return fdJudgeType;
	}

	public void setFdJudgeType(String fdJudgeType) {
		this.fdJudgeType = fdJudgeType;
	}

	public String getFdFormula() {
		return fdFormula;
	}

	public void setFdFormula(String fdFormula) {
		this.fdFormula = fdFormula;
	}

	private ModelingAppView docMain;// 视图

	private Integer docIndex;// 执行顺序

	public ModelingAppView getDocMain() {
		return docMain;
	}

	public void setDocMain(ModelingAppView docMain) {
		this.docMain = docMain;
	}

	public Integer getDocIndex() {
		return docIndex;
	}

	public void setDocIndex(Integer docIndex) {
		this.docIndex = docIndex;
	}

	public String getFdJudgeConfig() {
		return fdJudgeConfig;
	}

	/**
	 * This setter does not assign the field directly. It passes the field name, the old value and
	 * the new value to writeLazyField from the parent class and stores whatever that call returns.
	 */
	public void setFdJudgeConfig(String fdJudgeConfig) {
		this.fdJudgeConfig = (String) writeLazyField("fdJudgeConfig",
				this.fdJudgeConfig, fdJudgeConfig);
	}
}
