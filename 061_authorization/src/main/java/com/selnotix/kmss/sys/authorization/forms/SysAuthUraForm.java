/*
 * One role assignment, joining a role, an area and an organization element, stored as ids plus
 * display names. SysAuthRoleForm builds, filters and compares lists of these. Only the ids are
 * mapped to model references; the names are not mapped and serve display.
 */
package com.selnotix.kmss.sys.authorization.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.model.SysAuthRole;
import com.selnotix.kmss.sys.authorization.model.SysAuthUra;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysAuthUraForm extends ExtendForm {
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

    protected String authAreaId = null;

    public String getAuthAreaId() {
        return authAreaId;
    }

    public void setAuthAreaId(String authAreaId) {
        this.authAreaId = authAreaId;
    }

    protected String authAreaName = null;

    public String getAuthAreaName() {
        return authAreaName;
    }

    public void setAuthAreaName(String authAreaName) {
        this.authAreaName = authAreaName;
    }

    protected String orgElementId = null;

    public String getOrgElementId() {
        return orgElementId;
    }

    public void setOrgElementId(String orgElementId) {
        this.orgElementId = orgElementId;
    }

    protected String orgElementName = null;

    public String getOrgElementName() {
        return orgElementName;
    }

    public void setOrgElementName(String orgElementName) {
        this.orgElementName = orgElementName;
    }

    /**
     * Clears all six fields and then hands the base fields to super.reset, so each request starts
     * from nulls.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        authRoleId = null;
        authRoleName = null;
        authAreaId = null;
        authAreaName = null;
        orgElementId = null;
        orgElementName = null;
        super.reset(mapping, request);
    }

    public Class<?> getModelClass() {
        return SysAuthUra.class;
    }

    /**
     * Shared by every instance and built on the first call.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap = null;

    @Override
    @SuppressWarnings("rawtypes")
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
            // Starts from the base form's mappings. The three puts that follow replace any base
            // entry stored under the same key.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // Each id is resolved into a model reference: authRole as SysAuthRole, authArea as
            // SysAuthArea and orgElement as SysOrgElement.
            toModelPropertyMap.put("authRoleId",
                    new FormConvertor_IDToModel("authRole", SysAuthRole.class));
            toModelPropertyMap.put("authAreaId",
                    new FormConvertor_IDToModel("authArea",
                            SysAuthArea.class));
            toModelPropertyMap
                    .put("orgElementId", new FormConvertor_IDToModel(
                            "orgElement", SysOrgElement.class));
            // Assigned only after the map is fully filled, so another thread reading the volatile
            // field never sees it half built.
            SysAuthUraForm.toModelPropertyMap = toModelPropertyMap;
        }
        return toModelPropertyMap;
    }
}
