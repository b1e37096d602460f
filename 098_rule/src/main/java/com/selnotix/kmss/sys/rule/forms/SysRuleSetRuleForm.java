/*
 * Holds the editable fields of one rule for the SysRuleSetRule model, plus links to its rule set
 * document and to the parameters it uses. The fields are its order, name, condition and result
 * texts with their modes, and its return type. Conditions and results each come as a pair of plain
 * strings, fdCondition with fdDisCondition and fdResult with fdDisResult. reset sets all fourteen
 * of its own fields to null before the parent reset. getToModelPropertyMap registers converters
 * for the single document id and for the list of parameter ids.
 */
package com.selnotix.kmss.sys.rule.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.rule.model.SysRuleSetDoc;
import com.selnotix.kmss.sys.rule.model.SysRuleSetParam;
import com.selnotix.kmss.sys.rule.model.SysRuleSetRule;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysRuleSetRuleForm extends ExtendForm {

	/**
	 * A boxed Integer, so an unset order is null after reset rather than 0.
	 */
	private Integer fdOrder;
	
	private String fdName;

	private String fdConditionMode;

	private String fdCondition;

	private String fdDisCondition;

	private String fdResult;

	private String fdDisResult;
	
	private String fdResultMode;
	
	private String returnType;

	private String sysRuleSetDocId;

	private String sysRuleSetDocName;

	/**
	 * One string carries several parameter ids; it is passed to the list converter below and not
	 * split here.
	 */
	private String sysRuleSetParamIds;

	private String sysRuleSetParamNames;

	private String isMulti;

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

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public String getSysRuleSetDocId() {
		return sysRuleSetDocId;
	}

	public void setSysRuleSetDocId(String sysRuleSetDocId) {
		this.sysRuleSetDocId = sysRuleSetDocId;
	}

	public String getSysRuleSetDocName() {
		return sysRuleSetDocName;
	}

	public void setSysRuleSetDocName(String sysRuleSetDocName) {
		this.sysRuleSetDocName = sysRuleSetDocName;
	}

	public String getSysRuleSetParamIds() {
		return sysRuleSetParamIds;
	}

	public void setSysRuleSetParamIds(String sysRuleSetParamIds) {
		this.sysRuleSetParamIds = sysRuleSetParamIds;
	}

	public String getSysRuleSetParamNames() {
		return sysRuleSetParamNames;
	}

	public void setSysRuleSetParamNames(String sysRuleSetParamNames) {
		this.sysRuleSetParamNames = sysRuleSetParamNames;
	}

	public String getIsMulti() {
		return isMulti;
	}

	public void setIsMulti(String isMulti) {
		this.isMulti = isMulti;
	}

	@Override
	public Class getModelClass() {
		return SysRuleSetRule.class;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdName = null;
		returnType = null;
		fdCondition = null;
		fdDisCondition = null;
		fdConditionMode = null;
		fdResult = null;
		fdResultMode = null;
		fdDisResult = null;
		sysRuleSetDocId = null;
		sysRuleSetDocName = null;
		sysRuleSetParamIds = null;
		sysRuleSetParamNames = null;
		isMulti = null;
		fdOrder = null;
		super.reset(mapping, request);
	}

	/**
	 * Cached after the first call and reused; reset leaves it in place.
	 */
	private FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The parent mappings are copied first, and the two id converters are added on top.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());

			// sysRuleSetDocId goes through FormConvertor_IDToModel, which targets the property
			// sysRuleSetDoc with model class SysRuleSetDoc.
			toModelPropertyMap.put("sysRuleSetDocId",
					new FormConvertor_IDToModel("sysRuleSetDoc",
							SysRuleSetDoc.class));
			// This multi-id mapping targets the sysRuleSetParams list of SysRuleSetParam.
			// sysRuleSetParamNames and sysRuleSetDocName get no entry, so only the ids are
			// converted.
			toModelPropertyMap.put("sysRuleSetParamIds",
					new FormConvertor_IDsToModelList("sysRuleSetParams",
							SysRuleSetParam.class));
		}
		return toModelPropertyMap;
	}
}
