/*
 * Holds one parameter row of a foreign module: its key, display name, type and the id of the
 * module it belongs to, and serves as the element class of the module form's parameter list. reset
 * nulls all four strings before binding. Its conversion map starts from the inherited mappings and
 * adds one rule that turns fdModuleId into a SysRelationForeignModule reference on the model.
 */
package com.selnotix.kmss.sys.relation.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.relation.model.SysRelationForeignModule;
import com.selnotix.kmss.sys.relation.model.SysRelationForeignParam;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysRelationForeignParamForm extends ExtendForm {
	private static final long serialVersionUID = -549430796191791943L;
	
	private String fdParam=null;
	private String fdParamName=null;
	private String fdParamType=null;
	private String fdModuleId=null;

	public String getFdParam() {
		return fdParam;
	}

	public void setFdParam(String fdParam) {
		this.fdParam = fdParam;
	}

	public String getFdParamName() {
		return fdParamName;
	}

	public void setFdParamName(String fdParamName) {
		this.fdParamName = fdParamName;
	}

	public String getFdParamType() {
		return fdParamType;
	}

	public void setFdParamType(String fdParamType) {
		this.fdParamType = fdParamType;
	}

	public String getFdModuleId() {
		return fdModuleId;
	}

	public void setFdModuleId(String fdModuleId) {
		this.fdModuleId = fdModuleId;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdParam=null;
		this.fdParamName=null;
		this.fdParamType=null;
		this.fdModuleId=null;
		super.reset(mapping, request);
	}

	public Class<?> getModelClass() {
		return SysRelationForeignParam.class;
	}


	/**
	 * Static, so it is built once on the first call and shared across all instances.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	/** fdModuleId names the module the parameter belongs to. */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The inherited entries are copied into a newly created map, so adding the fdModuleId
			// rule below changes only this class's map and not the object the parent returned.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdModuleId",
					new FormConvertor_IDToModel("sysRelationForeignModule", SysRelationForeignModule.class));
		}
		return toModelPropertyMap;
	}
}
