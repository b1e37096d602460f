/*
 * Web form that carries an authorization area between request values and the SysAuthArea model. It
 * holds every simple value as a String and also holds two lists of sub-forms. reset nulls each
 * field, replaces both lists with fresh ones and then hands over to the superclass.
 * getToModelPropertyMap supplies the conversion rules: single ID strings become SysAuthArea or
 * SysOrgElement references, multi-ID strings become model lists, and the sub-form lists become
 * model lists. The rule map is built once and cached in a static field shared by all instances.
 */
package com.selnotix.kmss.sys.authorization.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysAuthAreaForm extends ExtendForm {
    private static final long serialVersionUID = 3343646504272865617L;

    protected String fdName = null;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    /**
     * Held as text like the other scalars; this class adds no conversion rule for it, so its
     * mapping rests on the inherited rules.
     */
    protected String fdOrder = null;

    public String getFdOrder() {
        return fdOrder;
    }

    public void setFdOrder(String fdOrder) {
        this.fdOrder = fdOrder;
    }

    protected String fdIsAvailable = null;

    public String getFdIsAvailable() {
        return fdIsAvailable;
    }

    public void setFdIsAvailable(String fdIsAvailable) {
        this.fdIsAvailable = fdIsAvailable;
    }

    protected String docCreateTime = null;

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    protected String docAlterTime = null;

    public String getDocAlterTime() {
        return docAlterTime;
    }

    public void setDocAlterTime(String docAlterTime) {
        this.docAlterTime = docAlterTime;
    }

    protected String fdOasSyncType = null;

    public String getFdOasSyncType() {
        return fdOasSyncType;
    }

    public void setFdOasSyncType(String fdOasSyncType) {
        this.fdOasSyncType = fdOasSyncType;
    }

    /**
     * 上一级区域
     */
    protected String fdParentId = null;

    /**
     * The conversion map turns this ID into the model's fdParent property, typed as SysAuthArea.
     */
    public String getFdParentId() {
        return fdParentId;
    }

    public void setFdParentId(String fdParentId) {
        this.fdParentId = fdParentId;
    }

    /**
     * Display name for the parent; unlike fdParentId it gets no entry in the conversion map, so it
     * is not turned into a model reference here.
     */
    protected String fdParentName = null;

    public String getFdParentName() {
        return fdParentName;
    }

    public void setFdParentName(String fdParentName) {
        this.fdParentName = fdParentName;
    }

    /**
     * 创建者
     */
    protected String docCreatorId = null;

    /**
     * Mapped to the model's docCreator as a SysOrgElement; docCreatorName below has no rule and is
     * not converted.
     */
    public String getDocCreatorId() {
        return docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }

    protected String docCreatorName = null;

    public String getDocCreatorName() {
        return docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }

    /**
     * 修改者
     */
    protected String docAlterorId = null;

    /**
     * Mapped to the model's docAlteror as a SysOrgElement; docAlterorName has no rule.
     */
    public String getDocAlterorId() {
        return docAlterorId;
    }

    public void setDocAlterorId(String docAlterorId) {
        this.docAlterorId = docAlterorId;
    }

    protected String docAlterorName = null;

    public String getDocAlterorName() {
        return docAlterorName;
    }

    public void setDocAlterorName(String docAlterorName) {
        this.docAlterorName = docAlterorName;
    }

    /**
     * 管理角色
     */
    protected String fdCreateRole = null;

    /**
     * A single String with no conversion rule added by this class.
     */
    public String getFdCreateRole() {
        return fdCreateRole;
    }

    public void setFdCreateRole(String fdCreateRole) {
        this.fdCreateRole = fdCreateRole;
    }

    /**
     * 授权使用者
     */
    protected String authAreaVisitorIds = null;

    /**
     * Holds several organization IDs in one string; the conversion map turns it into the model's
     * authAreaVisitor list of SysOrgElement.
     */
    public String getAuthAreaVisitorIds() {
        return authAreaVisitorIds;
    }

    public void setAuthAreaVisitorIds(String authAreaVisitorIds) {
        this.authAreaVisitorIds = authAreaVisitorIds;
    }

    protected String authAreaVisitorNames = null;

    /**
     * Names paired with authAreaVisitorIds; only the IDs field is mapped to the model.
     */
    public String getAuthAreaVisitorNames() {
        return authAreaVisitorNames;
    }

    public void setAuthAreaVisitorNames(String authAreaVisitorNames) {
        this.authAreaVisitorNames = authAreaVisitorNames;
    }

    /**
     * 授权使用者组织
     */
    protected String authAreaOrgIds = null;

    /**
     * IDs converted into the model's authAreaOrg list of SysOrgElement; the matching names field
     * is not mapped.
     */
    public String getAuthAreaOrgIds() {
        return authAreaOrgIds;
    }

    public void setAuthAreaOrgIds(String authAreaOrgIds) {
        this.authAreaOrgIds = authAreaOrgIds;
    }

    protected String authAreaOrgNames = null;

    public String getAuthAreaOrgNames() {
        return authAreaOrgNames;
    }

    public void setAuthAreaOrgNames(String authAreaOrgNames) {
        this.authAreaOrgNames = authAreaOrgNames;
    }

    /**
     * 授权使用管理员
     */
    protected String authAreaAdminIds = null;

    /**
     * IDs converted into the model's authAreaAdmin list of SysOrgElement.
     */
    public String getAuthAreaAdminIds() {
        return authAreaAdminIds;
    }

    public void setAuthAreaAdminIds(String authAreaAdminIds) {
        this.authAreaAdminIds = authAreaAdminIds;
    }

    protected String authAreaAdminNames = null;

    public String getAuthAreaAdminNames() {
        return authAreaAdminNames;
    }

    public void setAuthAreaAdminNames(String authAreaAdminNames) {
        this.authAreaAdminNames = authAreaAdminNames;
    }

    // 角色关系列表
    protected AutoArrayList authUraForms = new AutoArrayList(SysAuthUraForm.class);

    /**
     * List of SysAuthUraForm sub-forms; its element class is fixed when the list is built and must
     * match the class reset uses when it recreates the list.
     */
    public AutoArrayList getAuthUraForms() {
        return authUraForms;
    }

    public void setAuthUraForms(AutoArrayList authUraForms) {
        this.authUraForms = authUraForms;
    }
    
    // 默认域列表
    protected AutoArrayList authDefaultAreaForms = new AutoArrayList(SysAuthDefaultAreaForm.class);

    /**
     * List of SysAuthDefaultAreaForm sub-forms, converted into the model's authDefaultArea list.
     */
    public AutoArrayList getAuthDefaultAreaForms() {
        return authDefaultAreaForms;
    }

    public void setAuthDefaultAreaForms(AutoArrayList authDefaultAreaForms) {
        this.authDefaultAreaForms = authDefaultAreaForms;
    }

    /**
     * Clears this form's own fields first and calls super.reset last. Both lists are replaced with
     * new instances rather than cleared, so a list obtained earlier through a getter keeps its
     * contents. A field added to this class must also be nulled here, or it keeps the value it
     * held before reset.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        fdName = null;
        fdOrder = null;
        fdIsAvailable = null;
        docCreateTime = null;
        docAlterTime = null;
        fdOasSyncType = null;

        fdParentId = null;
        fdParentName = null;
        docCreatorId = null;
        docCreatorName = null;
        docAlterorId = null;
        docAlterorName = null;
        fdCreateRole = null;
        authAreaVisitorIds = null;
        authAreaVisitorNames = null;
        authAreaOrgIds = null;
        authAreaOrgNames = null;
        authAreaAdminIds = null;
        authAreaAdminNames = null;
        authUraForms = new AutoArrayList(SysAuthUraForm.class);
        authDefaultAreaForms = new AutoArrayList(SysAuthDefaultAreaForm.class);
        super.reset(mapping, request);
    }

    /**
     * Names SysAuthArea as the model type this form converts to and from.
     */
    @Override
    public Class<?> getModelClass()
    {
        return SysAuthArea.class;
    }

    /**
     * Cache shared by all instances; volatile, so a thread that sees it non-null also sees the
     * fully filled map assigned at the end of the build.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap()
    {
        // Lazy build: if two threads find it null at once, each builds its own map with the same
        // entries and the last assignment stays, so the result is the same either way.
        if (toModelPropertyMap == null)
        {
            // Local with the same name as the static field; the map is filled here and published
            // only once complete.
            FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
            // Inherited mappings are copied in first, then this form's entries are added on top.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // 设置上一级区域属性对应关系
            toModelPropertyMap.put("fdParentId", new FormConvertor_IDToModel(
                    "fdParent", SysAuthArea.class));

            // 设置创建人属性对应关系
            toModelPropertyMap.put("docCreatorId",
                    new FormConvertor_IDToModel("docCreator",
                            SysOrgElement.class));
            // 设置修改人属性对应关系
            toModelPropertyMap.put("docAlterorId",
                    new FormConvertor_IDToModel("docAlteror",
                            SysOrgElement.class));

            // Maps the authUraForms sub-form list to the model's authUra list, with authArea as
            // the second argument, the same pairing used for authDefaultAreaForms.
            toModelPropertyMap.put("authUraForms",
                    new FormConvertor_FormListToModelList("authUra",
                            "authArea"));

            // 设置管理使用者属性对应关系
            toModelPropertyMap.put("authAreaVisitorIds",
                    new FormConvertor_IDsToModelList("authAreaVisitor",
                            SysOrgElement.class));

            toModelPropertyMap.put("authAreaOrgIds",
                    new FormConvertor_IDsToModelList("authAreaOrg",
                            SysOrgElement.class));

            // 设置使用管理员属性对应关系
            toModelPropertyMap.put("authAreaAdminIds",
                    new FormConvertor_IDsToModelList("authAreaAdmin",
                            SysOrgElement.class));
            toModelPropertyMap.put("authDefaultAreaForms",
                    new FormConvertor_FormListToModelList("authDefaultArea",
                            "authArea"));
            // Assigned only after every entry is in, so readers of the static field never see a
            // partly built map.
            SysAuthAreaForm.toModelPropertyMap = toModelPropertyMap;
        }
        // Outside the if block this name refers to the static field again, because the local is
        // out of scope.
        return toModelPropertyMap;
    }

}
