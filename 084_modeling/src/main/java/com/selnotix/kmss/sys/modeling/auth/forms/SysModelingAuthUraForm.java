/*
 * Form for one link between an authorization role and an organization element. It carries the two
 * ids and their display names, and it maps both ids to model references when converting to
 * SysModelingAuthUra. SysModelingAuthRoleForm creates instances of it and keeps them in its member
 * list.
 */
package com.selnotix.kmss.sys.modeling.auth.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthUra;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysModelingAuthUraForm extends ExtendForm {

    protected String authRoleId = null;

    public String getAuthRoleId() {
        return authRoleId;
    }

    public void setAuthRoleId(String authRoleId) {
        this.authRoleId = authRoleId;
    }

    protected String authRoleName = null;

    public String getAuthRoleName() {
        return authRoleName;
    }

    public void setAuthRoleName(String authRoleName) {
        this.authRoleName = authRoleName;
    }

    protected String orgElementId = null;

    public String getOrgElementId() {
        return orgElementId;
    }

    public void setOrgElementId(String orgElementId) {
        this.orgElementId = orgElementId;
    }

    protected String orgElementName = null;

    private static FormToModelPropertyMap toModelPropertyMap;

    public String getOrgElementName() {
        return orgElementName;
    }

    public void setOrgElementName(String orgElementName) {
        this.orgElementName = orgElementName;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Clears the four link fields, then lets the parent reset its own state.
        authRoleId = null;
        authRoleName = null;
        orgElementId = null;
        orgElementName = null;
        super.reset(mapping, request);
    }
    @Override
    public Class<?> getModelClass() {
        return SysModelingAuthUra.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Built on first use and shared by all instances of this form.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // The parent's mappings are copied in first, so the two puts below replace any parent
            // entry that has the same key.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());

            // The role id becomes a reference to a SysModelingAuthRole through the "authRole"
            // property, and the element id becomes a reference to a SysOrgElement through
            // "orgElement".
            toModelPropertyMap.put("authRoleId",
                    new FormConvertor_IDToModel("authRole", SysModelingAuthRole.class));

            toModelPropertyMap.put("orgElementId",
                    new FormConvertor_IDToModel("orgElement", SysOrgElement.class));

        }
        return toModelPropertyMap;
    }

}
