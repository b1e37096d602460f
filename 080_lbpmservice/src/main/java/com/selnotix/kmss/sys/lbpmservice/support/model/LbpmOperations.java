/*
 * Describes one configured process operation: its name, type, order number, handler type, a JSON
 * string of language text, and a link to an LbpmOperMain record in fdOperator. Conversion to
 * LbpmOperationsForm uses the inherited property map plus two entries that flatten the fdOperator
 * link.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmOperationsForm;

/**
 * 流程操作配置表
 */
public class LbpmOperations extends BaseModel {

	private static final long serialVersionUID = -2904698209008405818L;

	public LbpmOperations() {
	}

	// 操作名称
	private String fdOperName;

	// 操作类型
	private String fdOperType;

	// 顺序号
	private Integer fdOrder;

	// 处理人类型
	private String fdHandlerType;

	// 处理人
	private LbpmOperMain fdOperator;

	// 操作语言文本
	private String fdLangJson;

	public String getFdOperName() {
		return fdOperName;
	}

	public void setFdOperName(String fdOperName) {
		this.fdOperName = fdOperName;
	}

	public String getFdOperType() {
		return fdOperType;
	}

	public void setFdOperType(String fdOperType) {
		this.fdOperType = fdOperType;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdHandlerType() {
		return fdHandlerType;
	}

	public void setFdHandlerType(String fdHandlerType) {
		this.fdHandlerType = fdHandlerType;
	}

	public LbpmOperMain getFdOperator() {
		return fdOperator;
	}

	public void setFdOperator(LbpmOperMain fdOperator) {
		this.fdOperator = fdOperator;
	}

	@Override
	public Class<?> getFormClass() {
		return LbpmOperationsForm.class;
	}

	public String getFdLangJson() {
		return fdLangJson;
	}

	public void setFdLangJson(String fdLangJson) {
		this.fdLangJson = fdLangJson;
	}

	/**
	 * Static, so it is filled on the first getToFormPropertyMap call and reused by every instance
	 * afterwards.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Only the linked record's id and name reach the form, as fdOperatorId and
			// fdOperatorName, not the object itself.
			toFormPropertyMap.put("fdOperator.fdId", "fdOperatorId");
			toFormPropertyMap.put("fdOperator.fdName", "fdOperatorName");
		}
		return toFormPropertyMap;
	}
}
