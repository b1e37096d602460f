/*
 * Persistent model of one foreign-module parameter: fdParam, fdParamName and fdParamType strings,
 * plus a back-reference to the owning SysRelationForeignModule. Its form map flattens that
 * reference so the form receives the parent's id as fdModuleId.
 */
package com.selnotix.kmss.sys.relation.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.relation.forms.SysRelationForeignParamForm;

public class SysRelationForeignParam extends BaseModel {
    private static final long serialVersionUID = 8700952186758306585L;
    protected String fdParam;
    protected String fdParamName;
    protected String fdParamType;
    
    protected SysRelationForeignModule sysRelationForeignModule = null; 
    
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
    public SysRelationForeignModule getSysRelationForeignModule() {
        return sysRelationForeignModule;
    }
    public void setSysRelationForeignModule(
            SysRelationForeignModule sysRelationForeignModule) {
        this.sysRelationForeignModule = sysRelationForeignModule;
    }
    @Override
    public Class<?> getFormClass() {
        return SysRelationForeignParamForm.class;
    }
    

	/**
	 * Static, so one map is shared by every instance and built only on the first call from any of
	 * them.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Copies BaseModel's entries into a new map before adding the parent-id mapping. For
			// example, a parent whose fdId is X yields the form field fdModuleId with value X.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("sysRelationForeignModule.fdId", "fdModuleId");
		}
		return toFormPropertyMap;
	}
}
