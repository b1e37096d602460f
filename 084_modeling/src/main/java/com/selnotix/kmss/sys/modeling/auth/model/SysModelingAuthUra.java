/*
 * Links one SysModelingAuthRole to one organization element; SysModelingAuthRole keeps these
 * entries in its authUra list and converts them into SysModelingAuthUraForm.
 */
package com.selnotix.kmss.sys.modeling.auth.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.modeling.auth.forms.SysModelingAuthUraForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

/**
 * 系统角色扩展表
 *
 */
public class SysModelingAuthUra extends BaseModel {
    private static final long serialVersionUID = 6326795934552269636L;

    protected SysModelingAuthRole authRole;

    protected SysOrgElement orgElement;

    public SysModelingAuthRole getAuthRole() {
        return authRole;
    }

    public void setAuthRole(SysModelingAuthRole authRole) {
        this.authRole = authRole;
    }

    public SysOrgElement getOrgElement() {
        return orgElement;
    }

    public void setOrgElement(SysOrgElement orgElement) {
        this.orgElement = orgElement;
    }

    @Override
    public Class<?> getFormClass() {
        return SysModelingAuthUraForm.class;
    }

    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Built once and shared by all instances; starts with the base model's own mappings so
        // they still apply, then adds id and name fields for both links, e.g. authRole.fdName
        // becomes authRoleName.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("authRole.fdId", "authRoleId");
            toFormPropertyMap.put("authRole.fdName", "authRoleName");
            toFormPropertyMap.put("orgElement.fdId", "orgElementId");
            toFormPropertyMap.put("orgElement.fdName", "orgElementName");

        }
        return toFormPropertyMap;
    }

}
