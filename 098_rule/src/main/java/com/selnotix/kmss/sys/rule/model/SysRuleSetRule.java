/*
 * Models one rule in a rule set document: a priority and a name, plus a condition and a result,
 * each stored as text with a display text and a mode string. It also holds a return type, a
 * multi-value flag, the SysRuleSetDoc it belongs to and the parameters the rule uses. Only the
 * name goes through SysLangUtil; every other property is a plain field. getToFormPropertyMap
 * lazily builds the mapping onto SysRuleSetRuleForm, flattening the document link and the
 * parameter list into id and name fields.
 */
package com.selnotix.kmss.sys.rule.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.rule.forms.SysRuleSetRuleForm;

import java.util.List;

/**
 * 规则:存储规则集合和判断规则
 */
public class SysRuleSetRule extends BaseModel {

	/**
	 * 优先级
	 */
	private Integer fdOrder;
	/**
	 * 名称
	 */
	private String fdName;
	/**
	 * 判断规则执行模式
	 */
	private String fdConditionMode;
	/**
	 * 判断规则
	 */
	private String fdCondition;
	/**
	 * 判断规则描述
	 */
	private String fdDisCondition;
	/**
	 * 结果规则
	 */
	private String fdResult;
	/**
	 * 结果规则描述
	 */
	private String fdDisResult;
	/**
	 * 结果执行模式
	 */
	private String fdResultMode;
	/**
	 * 返回值
	 */
	private String returnType;
	/**
	 * 是否为数组
	 */
	private String isMulti;
	/**
	 * 声明规则所属规则库
	 */
	private SysRuleSetDoc sysRuleSetDoc;
	
    /**
	 * 规则使用的参数
	 */
	private List<SysRuleSetParam> sysRuleSetParams;

	/**
	 * Priority is an Integer here, while SysRuleSetDoc uses Long for its fdOrder; nothing in this
	 * class sorts or checks it.
	 */
	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdResult() {
		return fdResult;
	}

	public void setFdResult(String fdResult) {
		this.fdResult = fdResult;
	}

	public String getFdDisResult() {
		return fdDisResult;
	}

	public void setFdDisResult(String fdDisResult) {
		this.fdDisResult = fdDisResult;
	}

	public String getFdResultMode() {
		return fdResultMode;
	}

	public void setFdResultMode(String fdResultMode) {
		this.fdResultMode = fdResultMode;
	}

	public String getFdConditionMode() {
		return fdConditionMode;
	}

	public void setFdConditionMode(String fdConditionMode) {
		this.fdConditionMode = fdConditionMode;
	}

	public String getFdCondition() {
		return fdCondition;
	}

	public void setFdCondition(String condition) {
		this.fdCondition = condition;
	}

	public String getFdDisCondition() {
		return fdDisCondition;
	}

	public void setFdDisCondition(String disCondition) {
		this.fdDisCondition = disCondition;
	}

	/**
	 * Goes through SysLangUtil with the stored field as the third argument; getFdNameOri and
	 * setFdNameOri bypass it.
	 */
	public String getFdName() {
		return SysLangUtil.getPropValue(this, "fdName", fdName);
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
		SysLangUtil.setPropValue(this, "fdName", fdName);
	}

	public String getFdNameOri() {
		return this.fdName;
	}

	public void setFdNameOri(String fdName) {
		this.fdName = fdName;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public SysRuleSetDoc getSysRuleSetDoc() {
		return sysRuleSetDoc;
	}

	public void setSysRuleSetDoc(SysRuleSetDoc sysRuleSetDoc) {
		this.sysRuleSetDoc = sysRuleSetDoc;
	}

	/**
	 * Returns the field as stored, which can be null, unlike the list getters of SysRuleSetDoc,
	 * which substitute an empty list.
	 */
	public List<SysRuleSetParam> getSysRuleSetParams() {
		return sysRuleSetParams;
	}

	public void setSysRuleSetParams(List<SysRuleSetParam> sysRuleSetPrams) {
		this.sysRuleSetParams = sysRuleSetPrams;
	}
	
	/**
	 * The flag is a String rather than a Boolean, so its values are whatever callers store.
	 */
	public String getIsMulti() {
		return isMulti;
	}

	public void setIsMulti(String isMulti) {
		this.isMulti = isMulti;
	}

	@Override
	public Class getFormClass() {
		return SysRuleSetRuleForm.class;
	}

	private ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Cached after the first call. The document's name and id become sysRuleSetDocName and
		// sysRuleSetDocId, and the parameter list becomes paired id and name fields through
		// ModelConvertor_ModelListToString; these override any inherited entry with the same key.
		if (this.toFormPropertyMap == null) {
			this.toFormPropertyMap = new ModelToFormPropertyMap();
			this.toFormPropertyMap.putAll(super.getToFormPropertyMap());

			// 规则库
			this.toFormPropertyMap.put("sysRuleSetDoc.fdName", "sysRuleSetDocName");
			this.toFormPropertyMap.put("sysRuleSetDoc.fdId", "sysRuleSetDocId");
			// 集合参数
			this.toFormPropertyMap.put("sysRuleSetParams",
					new ModelConvertor_ModelListToString("sysRuleSetParamIds:sysRuleSetParamNames", "fdId:fdName"));

		}
		return toFormPropertyMap;
	}
}
