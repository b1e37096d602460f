/*
 * Holds an authorization role's editable fields as strings, together with its assignments as a
 * list of SysAuthUraForm entries that link role, area and organization element. That list is the
 * shared state: getFdOrgElementIds and getFdOrgElementNames flatten it into ";"-joined strings,
 * updateCurrentUraForms appends entries parsed from those strings, retrieveCurrentUraForms narrows
 * it to the current user's area, and updatePublicAreaUraForms merges model assignments into it
 * without repeats. reset clears each field declared here and swaps in a fresh list.
 * getToModelPropertyMap tells the form-to-model conversion how the id fields and the list become
 * model references.
 */
package com.selnotix.kmss.sys.authorization.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.model.SysAuthCategory;
import com.selnotix.kmss.sys.authorization.model.SysAuthRole;
import com.selnotix.kmss.sys.authorization.model.SysAuthUra;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;

public class SysAuthRoleForm extends ExtendForm {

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

    private String fdType;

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

    public String getFdType() {
        return fdType;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }

    private String authAreaId = null;

    public String getAuthAreaId() {
        return authAreaId;
    }

    public void setAuthAreaId(String authAreaId) {
        this.authAreaId = authAreaId;
    }

    private String authAreaName = null;

    public String getAuthAreaName() {
        return authAreaName;
    }

    public void setAuthAreaName(String authAreaName) {
        this.authAreaName = authAreaName;
    }

    private String fdOrgElementIds = null;

    /**
     * Prefixes each non-empty id with ";" and then drops the first character, so entries with ids
     * "a", an empty one and "b" give "a;b". The field is overwritten only when at least one id was
     * found, so with an empty list or no ids it returns the value last stored by
     * setFdOrgElementIds, possibly null.
     */
    public String getFdOrgElementIds() {
        // form中的URA转换为;分隔的权限对象id串
        StringBuilder sb = new StringBuilder();
        for (Object form : authUraForms) {
            // The cast requires every list entry to be a SysAuthUraForm, otherwise a
            // ClassCastException is thrown.
            SysAuthUraForm authUraForm = (SysAuthUraForm) form;
            String id = authUraForm.getOrgElementId();
            if (StringUtil.isNotNull(id)) {
                sb.append(";").append(id);
            }
        }
        // The check keeps an empty builder from replacing a submitted value with an empty string.
        if (sb.length() > 0) {
            fdOrgElementIds = sb.substring(1);
        }
        return fdOrgElementIds;
    }

    public void setFdOrgElementIds(String fdOrgElementIds) {
        this.fdOrgElementIds = fdOrgElementIds;
    }

    private String fdOrgElementNames = null;

    private String fdTemplate;// 模板

    private String fdTemplateId;// 模板ID

    private String fdTemplateName;// 模板名称

    /**
     * Works like getFdOrgElementIds, but entries without a name are skipped separately from
     * entries without an id. The two strings can therefore hold different counts and no longer
     * line up by position.
     */
    public String getFdOrgElementNames() {
        // form中的URA转换为;分隔的权限对象名称串
        StringBuilder sb = new StringBuilder();
        for (Object form : authUraForms) {
            SysAuthUraForm authUraForm = (SysAuthUraForm) form;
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
     * Appends to authUraForms and never clears it, so a second call, or a call on a list that
     * already has entries, adds duplicates. Ids and names are split on ";" and paired by position:
     * "a;b" with "A;B" gives the entries (a, A) and (b, B). "a;b" with "A" adds nothing. Each new
     * entry takes the role id from fdId in the base form, plus this form's name and area. If
     * either string is empty but the area id and name are set, one entry with only role and area
     * is added.
     */
    public void updateCurrentUraForms() {
        // 将;分隔的权限对象id、名称串转换为UraForm添加到authUraForms中
        if (StringUtil.isNotNull(fdOrgElementIds)
                && StringUtil.isNotNull(fdOrgElementNames)) {
            String[] ids = fdOrgElementIds.split("[;]");
            String[] names = fdOrgElementNames.split("[;]");
            // String.split drops trailing empty parts, so "a;b;" counts as two ids. The
            // equal-length check is what stops a mismatched pair of strings from being zipped.
            if (ids.length > 0 && names.length > 0 && ids.length == names.length) {
                for (int i = 0; i < ids.length; i++) {
                    SysAuthUraForm authUraForm = new SysAuthUraForm();
                    authUraForm.setAuthRoleId(fdId);
                    authUraForm.setAuthRoleName(fdName);
                    authUraForm.setAuthAreaId(authAreaId);
                    authUraForm.setAuthAreaName(authAreaName);
                    authUraForm.setOrgElementId(ids[i]);
                    authUraForm.setOrgElementName(names[i]);
                    authUraForms.add(authUraForm);
                }
            }
        } else if (StringUtil.isNotNull(authAreaId)
                && StringUtil.isNotNull(authAreaName)) {
            // 只有角色，没有关联任何权限对象
            SysAuthUraForm authUraForm = new SysAuthUraForm();
            // This entry has no organization element, so getFdOrgElementIds and
            // getFdOrgElementNames skip it when flattening.
            authUraForm.setAuthRoleId(fdId);
            authUraForm.setAuthRoleName(fdName);
            authUraForm.setAuthAreaId(authAreaId);
            authUraForm.setAuthAreaName(authAreaName);
            authUraForms.add(authUraForm);
        }
    }

    private String authReaderIds = null;

    private String authReaderNames = null;

	public String getFdTemplate() {
		return fdTemplate;
	}

	public void setFdTemplate(String fdTemplate) {
		this.fdTemplate = fdTemplate;
    }

    public String getFdTemplateId() {
        return fdTemplateId;
    }

    public void setFdTemplateId(String fdTemplateId) {
        this.fdTemplateId = fdTemplateId;
    }

    public String getFdTemplateName() {
        return fdTemplateName;
    }

    public void setFdTemplateName(String fdTemplateName) {
        this.fdTemplateName = fdTemplateName;
    }

    public String getAuthReaderIds() {
        return authReaderIds;
    }

    public void setAuthReaderIds(String authReaderIds) {
        this.authReaderIds = authReaderIds;
    }

    public String getAuthReaderNames() {
        return authReaderNames;
    }

    public void setAuthReaderNames(String authReaderNames) {
        this.authReaderNames = authReaderNames;
    }

    private String authEditorIds = null;

    public String getAuthEditorIds() {
        return authEditorIds;
    }

    public void setAuthEditorIds(String authEditorIds) {
        this.authEditorIds = authEditorIds;
    }

    private String authEditorNames = null;

    public String getAuthEditorNames() {
        return authEditorNames;
    }

    public void setAuthEditorNames(String authEditorNames) {
        this.authEditorNames = authEditorNames;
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

    public String getFdAuthAssignIds() {
        return fdAuthAssignIds;
    }

    public void setFdAuthAssignIds(String fdAuthAssignIds) {
        this.fdAuthAssignIds = fdAuthAssignIds;
    }

    private String fdCreatorId;

    private String fdCreatorName;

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

    private String fdCategoryId;

    private String fdCategoryName;

    public String getFdCategoryId() {
        return fdCategoryId;
    }

    public void setFdCategoryId(String fdCategoryId) {
        this.fdCategoryId = fdCategoryId;
    }

    public String getFdCategoryName() {
        return fdCategoryName;
    }

    public void setFdCategoryName(String fdCategoryName) {
        this.fdCategoryName = fdCategoryName;
    }

    /**
     * Every method here casts entries to SysAuthUraForm, so anything added to this list must be of
     * that type.
     */
    protected com.selnotix.kmss.util.AutoArrayList authUraForms = new com.selnotix.kmss.util.AutoArrayList(
            SysAuthUraForm.class);

    public com.selnotix.kmss.util.AutoArrayList getAuthUraForms() {
        return authUraForms;
    }

    public void setAuthUraForms(
            com.selnotix.kmss.util.AutoArrayList authUraForms) {
        this.authUraForms = authUraForms;
    }

    /**
     * For type "1" or "2", the area id and name come from the current user and overwrite any
     * submitted values. For type "2" only, the list is also replaced by one that keeps just the
     * entries whose area id equals the user's area. Any other type, including null, leaves the
     * form unchanged.
     */
    @SuppressWarnings("rawtypes")
    public void retrieveCurrentUraForms() {
        // 类型为1、2时取当前用户的场所；类型为2时只保留当前场所的URA
        if ("1".equals(getFdType()) || "2".equals(getFdType())) {
            authAreaId = UserUtil.getKMSSUser().getAuthAreaId();
            authAreaName = UserUtil.getKMSSUser().getAuthAreaName();
            if ("2".equals(getFdType())) {
                // This local list shadows the field. The field itself changes only when the
                // filtered list is assigned back below.
                AutoArrayList authUraForms = new AutoArrayList(
                        SysAuthUraForm.class);
                // Without a current area id there is nothing to compare against, so the list is
                // kept unfiltered.
                if (StringUtil.isNotNull(authAreaId)) {
                    for (Object obj : this.authUraForms) {
                        SysAuthUraForm authUraForm = (SysAuthUraForm) obj;
                        // The known non-null id is on the left, so entries with a null area id are
                        // simply dropped.
                        if (authAreaId.equals(authUraForm.getAuthAreaId())) {
                            authUraForms.add(obj);
                        }
                    }
                    this.authUraForms = authUraForms;
                }
            }
        }
    }

    /**
     * Each model assignment that isDuplicated does not find is turned into a form entry. The id
     * and name of its area, role and element are copied when present, and a null part leaves those
     * form fields null.
     */
    public void updatePublicAreaUraForms(List<SysAuthUra> authUraList) {
        for (SysAuthUra authUra : authUraList) {
            if (!isDuplicated(authUra)) {
                SysAuthArea authArea = authUra.getAuthArea();
                SysAuthRole authRole = authUra.getAuthRole();
                SysOrgElement org = authUra.getOrgElement();
                SysAuthUraForm authUraForm = new SysAuthUraForm();
                if (authArea != null) {
                    authUraForm.setAuthAreaId(authArea.getFdId());
                    authUraForm.setAuthAreaName(authArea.getFdName());
                }
                if (authRole != null) {
                    authUraForm.setAuthRoleId(authRole.getFdId());
                    authUraForm.setAuthRoleName(authRole.getFdName());
                }
                if (org != null) {
                    authUraForm.setOrgElementId(org.getFdId());
                    authUraForm.setOrgElementName(org.getFdName());
                }
                // The entry is added at once, so isDuplicated sees it for the rest of the loop,
                // and repeats inside authUraList are added only once.
                authUraForms.add(authUraForm);
            }
        }
    }

    /**
     * Runs before the request populates the form, so values from an earlier request cannot leak
     * into this one.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdName = null;
        docCreateTime = null;
        docAlterorName = null;
        docAlterTime = null;
        fdAlias = null;
        fdDescription = null;
        authAreaId = null;
        authAreaName = null;
        fdOrgElementIds = null;
        fdOrgElementNames = null;
        fdInhRoleIds = null;
        fdInhRoleNames = null;
        fdAuthAssignIds = null;
        fdAuthAssignMap = null;
        fdAuthAssignAllMap = null;
        fdCreatorId = null;
        fdCreatorName = null;
        fdCategoryId = null;
        fdCategoryName = null;
        fdTemplateId = null;
        fdTemplate = null;
        fdTemplateName = null;
        authReaderIds = null;
        authReaderNames = null;
        authEditorIds = null;
        authEditorNames = null;
        // A new list is created instead of clearing the old one, so a list already obtained
        // through getAuthUraForms keeps its entries.
        authUraForms = new AutoArrayList(SysAuthUraForm.class);
        fdType = null;
        super.reset(mapping, request);
    }

    public Class<?> getModelClass() {
        return SysAuthRole.class;
    }

    /**
     * Shared by all instances and built on the first call to getToModelPropertyMap.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap = null;

    @Override
    @SuppressWarnings("rawtypes")
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            // The map is filled in a local variable and assigned to the volatile field only once
            // complete, so a reader sees either null or the whole map.
            FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.put("fdCreatorId",
                    new FormConvertor_IDToModel("fdCreator", SysOrgPerson.class));
            toModelPropertyMap.put("authReaderIds",
                    new FormConvertor_IDsToModelList("authReaders",
                            SysOrgElement.class));
            toModelPropertyMap.put("authEditorIds",
                    new FormConvertor_IDsToModelList("authEditors",
                            SysOrgElement.class));
            toModelPropertyMap.put("fdCategoryId",
                    new FormConvertor_IDToModel("sysAuthCategory",
                            SysAuthCategory.class));
            // The list of entry forms is converted into the model list property authUra, with
            // "authRole" passed to the convertor.
            toModelPropertyMap.put("authUraForms",
                    new FormConvertor_FormListToModelList("authUra",
                            "authRole"));
            SysAuthRoleForm.toModelPropertyMap = toModelPropertyMap;
        }
        return toModelPropertyMap;
    }

    /**
     * Returns true at the first form entry that matches on area, role and element together. A
     * present model part must equal the form's id. A null part matches only a form id that is null
     * or empty. For example, a model (area A, role R, no element) matches the form (A, R, "") but
     * not (A, R, "X").
     */
    private boolean isDuplicated(SysAuthUra authUra) {
        SysAuthArea authArea = authUra.getAuthArea();
        SysAuthRole authRole = authUra.getAuthRole();
        SysOrgElement org = authUra.getOrgElement();
        for (int index = 0; index < authUraForms.size(); index++) {
            SysAuthUraForm authUraForm = (SysAuthUraForm) authUraForms
                    .get(index);
            // Ids are compared by String.equals, so matching is exact and case-sensitive, and a
            // model part whose getFdId returns null throws a NullPointerException.
            boolean isDuplicated = (((authArea != null
                    && authArea.getFdId().equals(authUraForm.getAuthAreaId()))
                    || (authArea == null
                            && !StringUtils.hasLength(authUraForm.getAuthAreaId())))
                    && ((authRole != null
                            && authRole.getFdId().equals(
                                    authUraForm.getAuthRoleId()))
                            || (authRole == null && !StringUtils
                                    .hasLength(authUraForm.getAuthRoleId())))
                    && ((org != null && org.getFdId().equals(
                            authUraForm.getOrgElementId()))
                            || (org == null && !StringUtils
                                    .hasLength(authUraForm.getOrgElementId()))));
            if (isDuplicated) {
                return true;
            }
        }
        return false;
    }
}
