/*
 * Holds the request-bound fields of a modeling authorization role and the converters that turn it
 * into a SysModelingAuthRole. The role's organization members live in two forms: the authUraForms
 * list of SysModelingAuthUraForm entries, and a pair of semicolon-joined id and name strings. The
 * two getters rebuild those strings from the list, while updateCurrentUraForms goes the other way
 * and appends list entries built from the strings. reset clears most text fields before the
 * request is bound, and getToModelPropertyMap supplies the converters for the id, creator,
 * operation and member-list properties.
 */
package com.selnotix.kmss.sys.modeling.auth.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.util.StringUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SysModelingAuthRoleForm extends ExtendForm {

    private static final long serialVersionUID = -2258157825905703337L;

    private String fdName;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    private String docCreateTime = null;
    private String docAlterorName;
    private String docAlterTime;
    private String fdAlias;
    private String fdDescription;
    private String fdModulePath;
    private String fdType;

    private String fdModelingAppModelId;
    private String fdModelingAppModelName;

    private String fdAppAlias;
    private String fdUrl;
    private String fdAuthConfig;

    private String fdOprCode;
    private String fdOprName;
    private String fdOprJs;

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public String getDocAlterorName() {
        return docAlterorName;
    }

    public void setDocAlterorName(String docAlterorName) {
        this.docAlterorName = docAlterorName;
    }

    public String getDocAlterTime() {
        return docAlterTime;
    }

    public void setDocAlterTime(String docAlterTime) {
        this.docAlterTime = docAlterTime;
    }

    public String getFdAlias() {
        return fdAlias;
    }

    public void setFdAlias(String fdAlias) {
        this.fdAlias = fdAlias;
    }

    public String getFdDescription() {
        return fdDescription;
    }

    public void setFdDescription(String fdDescription) {
        this.fdDescription = fdDescription;
    }

    public String getFdModulePath() {
        return fdModulePath;
    }

    public void setFdModulePath(String fdModulePath) {
        this.fdModulePath = fdModulePath;
    }

    public String getFdType() {
        return fdType;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }

    public String getFdModelingAppModelId() {
        return fdModelingAppModelId;
    }

    public void setFdModelingAppModelId(String fdModelingAppModelId) {
        this.fdModelingAppModelId = fdModelingAppModelId;
    }

    public String getFdModelingAppModelName() {
        return fdModelingAppModelName;
    }

    public void setFdModelingAppModelName(String fdModelingAppModelName) {
        this.fdModelingAppModelName = fdModelingAppModelName;
    }

    public String getFdAppAlias() {
        return fdAppAlias;
    }

    public void setFdAppAlias(String fdAppAlias) {
        this.fdAppAlias = fdAppAlias;
    }

    public String getFdUrl() {
        return fdUrl;
    }

    public void setFdUrl(String fdUrl) {
        this.fdUrl = fdUrl;
    }

    public String getFdAuthConfig() {
        return fdAuthConfig;
    }

    public void setFdAuthConfig(String fdAuthConfig) {
        this.fdAuthConfig = fdAuthConfig;
    }

    public String getFdOprCode() {
        return fdOprCode;
    }

    public void setFdOprCode(String fdOprCode) {
        this.fdOprCode = fdOprCode;
    }

    public String getFdOprName() {
        return fdOprName;
    }

    public void setFdOprName(String fdOprName) {
        this.fdOprName = fdOprName;
    }

    public String getFdOprJs() {
        return fdOprJs;
    }

    public void setFdOprJs(String fdOprJs) {
        this.fdOprJs = fdOprJs;
    }

    /**
     * Member entries of this role. Both string getters cast every element to
     * SysModelingAuthUraForm, so any other element type makes them throw ClassCastException.
     */
    protected AutoArrayList authUraForms = new AutoArrayList(
            SysModelingAuthUraForm.class);

    public AutoArrayList getAuthUraForms() {
        return authUraForms;
    }

    public void setAuthUraForms(AutoArrayList authUraForms) {
        this.authUraForms = authUraForms;
    }

    private String fdExtendJson;

    public String getFdExtendJson() {
        return fdExtendJson;
    }

    public void setFdExtendJson(String fdExtendJson) {
        this.fdExtendJson = fdExtendJson;
    }

    /**
     * Joined member ids, filled either by the setter or by getFdOrgElementIds, which writes its
     * rebuilt value back here.
     */
    private String fdOrgElementIds = null;

    public String getFdOrgElementIds() {
        // Joins the non-blank org element id of each list entry with ";" and skips entries whose
        // id is blank.
        StringBuilder sb = new StringBuilder();
        for (Object form : authUraForms) {
            SysModelingAuthUraForm authUraForm = (SysModelingAuthUraForm) form;
            String id = authUraForm.getOrgElementId();
            if (StringUtil.isNotNull(id)) {
                sb.append(";").append(id);
            }
        }
        // The field is replaced only when at least one id was found. With an empty list, or only
        // blank ids, the getter returns whatever was last set or built.
        if (sb.length() > 0) {
            // The builder text always starts with a ";". For entries with ids "a" and "b" it holds
            // ";a;b", and substring(1) gives "a;b".
            fdOrgElementIds = sb.substring(1);
        }
        return fdOrgElementIds;
    }

    public void setFdOrgElementIds(String fdOrgElementIds) {
        this.fdOrgElementIds = fdOrgElementIds;
    }

    private String fdOrgElementNames = null;

    private String fdModelingOperationId;

    /**
     * Builds the names the same way as the id getter. Blank names are skipped separately from ids,
     * so an entry with an id but no name makes the two strings differ in count.
     */
    public String getFdOrgElementNames() {
        StringBuilder sb = new StringBuilder();
        for (Object form : authUraForms) {
            SysModelingAuthUraForm authUraForm = (SysModelingAuthUraForm) form;
            String name = authUraForm.getOrgElementName();
            if (StringUtil.isNotNull(name)) {
                sb.append(";").append(name);
            }
        }
        if (sb.length() > 0) {
            fdOrgElementNames = sb.substring(1);
        }
        return fdOrgElementNames;
    }

    public void setFdOrgElementNames(String fdOrgElementNames) {
        this.fdOrgElementNames = fdOrgElementNames;
    }

    /**
     * Reads the raw fields rather than the getters, so it uses the submitted strings, not ones
     * rebuilt from the list. Nothing is added unless both strings are non-blank.
     */
    public void updateCurrentUraForms() {
        if (StringUtil.isNotNull(this.fdOrgElementIds)
                && StringUtil.isNotNull(this.fdOrgElementNames)) {
            // The pattern "[;]" matches a single semicolon. String.split drops trailing empty
            // parts, so "a;b;" gives ["a","b"], "a;;b" gives ["a","","b"], and ";" alone gives an
            // empty array.
            String[] ids = this.fdOrgElementIds.split("[;]");
            String[] names = this.fdOrgElementNames.split("[;]");
            // Ids and names are paired by position, so the counts must match. With "a;b" against
            // "x" no entry is created at all.
            if (ids.length > 0 && names.length > 0
                    && ids.length == names.length) {
                for (int i = 0; i < ids.length; i++) {
                    SysModelingAuthUraForm authUraForm = new SysModelingAuthUraForm();
                    // fdId is inherited from the parent form. Each new entry records this role's
                    // id and name alongside the member.
                    authUraForm.setAuthRoleId(this.fdId);
                    authUraForm.setAuthRoleName(this.fdName);
                    authUraForm.setOrgElementId(ids[i]);
                    authUraForm.setOrgElementName(names[i]);
                    // Entries are appended to whatever the list already holds, so calling this
                    // twice adds every pair twice.
                    this.authUraForms.add(authUraForm);
                }
            }
        }

    }

    public String getFdModelingOperationId() {
        return fdModelingOperationId;
    }

    public void setFdModelingOperationId(String fdModelingOperationId) {
        this.fdModelingOperationId = fdModelingOperationId;
    }

    private String fdInhRoleIds = null;

    public String getFdInhRoleIds() {
        return fdInhRoleIds;
    }

    public void setFdInhRoleIds(String fdInhRoleIds) {
        this.fdInhRoleIds = fdInhRoleIds;
    }

    private String fdInhRoleNames = null;

    public String getFdInhRoleNames() {
        return fdInhRoleNames;
    }

    public void setFdInhRoleNames(String fdInhRoleNames) {
        this.fdInhRoleNames = fdInhRoleNames;
    }

    private Map fdAuthAssignMap = null;

    public Map getFdAuthAssignMap() {
        return fdAuthAssignMap;
    }

    public void setFdAuthAssignMap(Map fdAuthAssignMap) {
        this.fdAuthAssignMap = fdAuthAssignMap;
    }

    private Map fdAuthAssignAllMap = null;

    public Map getFdAuthAssignAllMap() {
        return fdAuthAssignAllMap;
    }

    public void setFdAuthAssignAllMap(Map fdAuthAssignAllMap) {
        this.fdAuthAssignAllMap = fdAuthAssignAllMap;
    }

    private String fdAuthAssignIds = null;
    private String fdCreatorId;
    private String fdCreatorName;

    public String getFdAuthAssignIds() {
        return fdAuthAssignIds;
    }

    public void setFdAuthAssignIds(String fdAuthAssignIds) {
        this.fdAuthAssignIds = fdAuthAssignIds;
    }

    public String getFdCreatorId() {
        return fdCreatorId;
    }

    public void setFdCreatorId(String fdCreatorId) {
        this.fdCreatorId = fdCreatorId;
    }

    public String getFdCreatorName() {
        return fdCreatorName;
    }

    public void setFdCreatorName(String fdCreatorName) {
        this.fdCreatorName = fdCreatorName;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Clears the role's scalar fields before the request is bound. fdModulePath, fdAuthConfig,
        // fdExtendJson and authUraForms are not cleared by this method.
        this.fdName = null;
        this.docCreateTime = null;
        this.docAlterorName = null;
        this.docAlterTime = null;
        this.fdAlias = null;
        this.fdDescription = null;
        this.fdOrgElementIds = null;
        this.fdOrgElementNames = null;
        this.fdModelingOperationId = null;
        this.fdInhRoleIds = null;
        this.fdInhRoleNames = null;
        this.fdAuthAssignIds = null;
        this.fdAuthAssignMap = null;
        this.fdAuthAssignAllMap = null;
        this.fdCreatorId = null;
        this.fdCreatorName = null;
        this.fdModelingAppModelId = null;
        this.fdModelingAppModelName = null;
        this.fdAppAlias = null;
        this.fdUrl = null;
        this.fdOprCode = null;
        this.fdOprName = null;
        this.fdOprJs = null;
        this.fdType = null;
        // The parent reset runs last, after this form's own fields are cleared.
        super.reset(mapping, request);
    }

    @Override
    public Class<?> getModelClass() {
        return SysModelingAuthRole.class;
    }

    /**
     * Shared by all instances and built once. It is volatile so other threads see the finished map
     * once the field is assigned.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap = null;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Concurrent first calls may each build a map. Each builds the same entries, and the last
        // assignment is the one kept.
        if (toModelPropertyMap == null) {
            FormToModelPropertyMap map = new FormToModelPropertyMap();
            // Each entry keys a form property to a converter that names the model property it
            // fills. Id entries also give the model class, here SysOrgPerson for the creator.
            map.put("fdCreatorId", new FormConvertor_IDToModel(
                    "fdCreator", SysOrgPerson.class));

            map.put("fdModelingAppModelId",
                    new FormConvertor_IDToModel("fdModelingAppModel",
                            ModelingAppModel.class));

            // The member list gets a list converter, which is passed "authUra" and "authRole",
            // instead of an id lookup.
            map.put("authUraForms",
                    new FormConvertor_FormListToModelList("authUra",
                            "authRole"));
            map.put("fdModelingOperationId",
                    new FormConvertor_IDToModel("fdModelingOperation",
                            SysModelingOperation.class));
            // The map is filled in a local variable and assigned only after all of its entries are
            // in place, so a reader never sees a partly filled map.
            toModelPropertyMap = map;
        }
        return toModelPropertyMap;
    }

}
