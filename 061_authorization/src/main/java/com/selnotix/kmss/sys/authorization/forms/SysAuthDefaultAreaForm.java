/*
 * Form side of a default-area row, with the area and the login user each held as an id plus a
 * display name. Its conversion map adds two converters to the base entries: authAreaId becomes
 * authArea, loaded as a SysAuthArea, and loginUserId becomes loginUser, loaded as a SysOrgPerson.
 * The names come from SysAuthDefaultArea's map in the other direction. The test saves a row by
 * posting just loginUserId and authAreaId.
 */
package com.selnotix.kmss.sys.authorization.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.model.SysAuthDefaultArea;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * One default-area row of an area: the area and the user who chose it.
 */
public class SysAuthDefaultAreaForm extends ExtendForm {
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

    protected String loginUserId = null;

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }

    protected String loginUserName = null;

    public String getLoginUserName() {
        return loginUserName;
    }

    public void setLoginUserName(String loginUserName) {
        this.loginUserName = loginUserName;
    }

    /**
     * Clears the four fields, then lets the base reset its own.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        authAreaId = null;
        authAreaName = null;
        loginUserId = null;
        loginUserName = null;
        super.reset(mapping, request);
    }

    @Override
    public Class<?> getModelClass() {
        return SysAuthDefaultArea.class;
    }

    /**
     * Shared by all instances and built lazily; volatile publishes the finished map to other
     * threads.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap = null;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Built completely in a local map before the static field is set, so a concurrent reader
        // gets either null, and builds its own, or a full map.
        if (toModelPropertyMap == null) {
            FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // Each id converter names the model property to set and the class to load the id as.
            // Area and user are therefore stored as references, not as text.
            toModelPropertyMap.put("authAreaId",
                    new FormConvertor_IDToModel("authArea", SysAuthArea.class));
            toModelPropertyMap.put("loginUserId",
                    new FormConvertor_IDToModel("loginUser", SysOrgPerson.class));
            SysAuthDefaultAreaForm.toModelPropertyMap = toModelPropertyMap;
        }
        return toModelPropertyMap;
    }
}
