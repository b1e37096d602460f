/*
 * Holds one modeling permission role: its name and alias, audit times and people, the app model
 * and operation it belongs to, operation code, name and script, free-form configuration strings,
 * two lists of other roles (fdInhRoles and fdRolesInh) and its list of SysModelingAuthUra entries.
 * Each role list has a pair of Hbm accessors that hand over the stored list itself and a getter
 * that returns a separate copy, so callers cannot change the stored list through it. The operation
 * script and extension JSON go through the base model's readLazyField and writeLazyField hooks
 * instead of plain field access. getToFormPropertyMap builds one class-wide table that tells form
 * conversion how to turn related objects, dates and the authUra list into SysModelingAuthRoleForm
 * properties.
 */
package com.selnotix.kmss.sys.modeling.auth.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.modeling.auth.forms.SysModelingAuthRoleForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 建模权限表
 *
 */
public class SysModelingAuthRole extends BaseModel implements InterceptFieldEnabled, Serializable {

    private static final long serialVersionUID = 9168087928088211788L;

    private String fdName;

    private Date docCreateTime;

    private SysOrgPerson docAlteror;

    private Date docAlterTime;

    // 系统角色别名
    private String fdAlias;

    // 描述
    private String fdDescription;

    // 应用解析路径
    private String fdModulePath;

    // 扩展类型
    private String fdType;

    // 应用模块
    private ModelingAppModel fdModelingAppModel;

    private SysModelingOperation fdModelingOperation;

    // 应用别名
    private String fdAppAlias;

    // 应用路径
    private String fdUrl;

    // 权限点配置
    private String fdAuthConfig;

    // 操作标识
    private String fdOprCode;

    // 操作名称
    private String fdOprName;

    // 操作js表达式
    private String fdOprJs;

    /**
     * Only setHbmInhRoles replaces this list instance; setFdInhRoles keeps the instance and swaps
     * its contents.
     */
    private List<SysModelingAuthRole> fdInhRoles;

    private List<SysModelingAuthRole> fdRolesInh;

    // 创建者
    private SysOrgPerson fdCreator;

    /**
     * 角色主体
     */
    protected List<SysModelingAuthUra> authUra;

    private String fdExtendJson;


    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public Date getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(Date createTime) {
        this.docCreateTime = createTime;
    }

    public SysOrgPerson getDocAlteror() {
        return docAlteror;
    }

    public void setDocAlteror(SysOrgPerson docAlteror) {
        this.docAlteror = docAlteror;
    }

    public Date getDocAlterTime() {
        return docAlterTime;
    }

    public void setDocAlterTime(Date docAlterTime) {
        this.docAlterTime = docAlterTime;
    }

    public String getFdAlias() {
        return fdAlias;
    }

    public void setFdAlias(String fdAlias) {
        this.fdAlias = fdAlias;
    }

    /**
     * True for any non-null alias and false only when fdAlias is null, so clearing the alias to
     * null is what turns a role into a non-system role.
     */
    public boolean isSysRole() {
        if (this.fdAlias != null) {
            return true;
        }
        return false;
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

    public ModelingAppModel getFdModelingAppModel() {
        return fdModelingAppModel;
    }

    public void setFdModelingAppModel(ModelingAppModel fdModelingAppModel) {
        this.fdModelingAppModel = fdModelingAppModel;
    }

    public SysModelingOperation getFdModelingOperation() {
        return fdModelingOperation;
    }

    public void setFdModelingOperation(SysModelingOperation fdModelingOperation) {
        this.fdModelingOperation = fdModelingOperation;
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
        // Read through the base model's lazy-field hook under the property name "fdOprJs", which
        // must match the field name; the setter writes through the same hook and stores what it
        // returns.
        return (String) readLazyField("fdOprJs", this.fdOprJs);
    }

    public void setFdOprJs(String fdOprJs) {
        this.fdOprJs = (String) writeLazyField("fdOprJs", this.fdOprJs, fdOprJs);
    }

    /**
     * 来源于注册的系统角色
     * 
     * @return fdInhRoles
     */
    public List<SysModelingAuthRole> getHbmInhRoles() {
        // Returns the stored list itself, not a copy, so changes made to the result change this
        // role.
        return this.fdInhRoles;
    }

    /**
     * 来源于注册的系统角色
     * 
     * @param inhRoles
     */
    public void setHbmInhRoles(List<SysModelingAuthRole> inhRoles) {
        this.fdInhRoles = inhRoles;
    }

    /**
     * 来源于注册的系统角色
     * 
     * @return fdInhRoles 的副本
     */
    public List<SysModelingAuthRole> getFdInhRoles() {
        // Always returns a new list, empty when nothing is stored, so adding to or removing from
        // the result leaves this role unchanged; use setFdInhRoles to change it.
        List<SysModelingAuthRole> rtnVal = new ArrayList<>();
        if (getHbmInhRoles() != null) {
            rtnVal.addAll(getHbmInhRoles());
        }
        return rtnVal;
    }

    /**
     * 来源于注册的系统角色
     * 
     * @param inhroles
     */
    public void setFdInhRoles(List<SysModelingAuthRole> inhroles) {
        // Only a null field gets a fresh list; otherwise the same list object is kept and emptied,
        // so anything already holding that instance through getHbmInhRoles sees the new contents.
        if (fdInhRoles == null) {
            this.fdInhRoles = new ArrayList<>();
        } else {
            this.fdInhRoles.clear();
        }
        // A null argument leaves the list empty rather than null, so getHbmInhRoles returns an
        // empty list after setFdInhRoles(null).
        if (inhroles != null) {
            this.fdInhRoles.addAll(inhroles);
        }
    }

    /**
     * 扩充的角色
     * 
     * @return fdRolesInh
     */
    public List<SysModelingAuthRole> getHbmRolesInh() {
        return this.fdRolesInh;
    }

    /**
     * 扩充的角色
     * 
     * @param rolesInh
     */
    public void setHbmRolesInh(List<SysModelingAuthRole> rolesInh) {
        this.fdRolesInh = rolesInh;
    }

    /**
     * 扩充的角色
     * 
     * @return fdRolesInh 的副本
     */
    public List<SysModelingAuthRole> getFdRolesInh() {
        // Same copy rule as getFdInhRoles: a null stored list gives an empty result, and edits to
        // the result are not written back.
        List<SysModelingAuthRole> rtnVal = new ArrayList<>();
        if (getHbmRolesInh() != null) {
            rtnVal.addAll(getHbmRolesInh());
        }
        return rtnVal;
    }

    public SysOrgPerson getFdCreator() {
        return fdCreator;
    }

    public void setFdCreator(SysOrgPerson creator) {
        this.fdCreator = creator;
    }

    public List<SysModelingAuthUra> getAuthUra() {
        return authUra;
    }

    public void setAuthUra(List<SysModelingAuthUra> authUra) {
        this.authUra = authUra;
    }

    public String getFdExtendJson() {
        // Uses the same lazy-field hook as fdOprJs, keyed by "fdExtendJson".
        return (String) readLazyField("fdExtendJson", this.fdExtendJson);
    }

    public void setFdExtendJson(String fdExtendJson) {
        this.fdExtendJson = (String) writeLazyField("fdExtendJson", this.fdExtendJson, fdExtendJson);
    }

    @Override
    public Class<?> getFormClass() {
        return SysModelingAuthRoleForm.class;
    }

    /**
     * Shared by all instances and built at most once per call race; volatile makes a fully built
     * map visible to other threads.
     */
    private static volatile ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            // Filled in a local map and published only at the end, so a thread that sees the
            // shared field non-null always gets every entry; two threads racing here each build
            // the same contents.
            ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
            // Each nested path maps to one flat form property, e.g. fdModelingAppModel.fdName is
            // read from the related model and written as fdModelingAppModelName.
            toFormPropertyMap.put("fdModelingAppModel.fdId", "fdModelingAppModelId");
            toFormPropertyMap.put("fdModelingAppModel.fdName", "fdModelingAppModelName");
            toFormPropertyMap.put("fdCreator.fdId", "fdCreatorId");
            toFormPropertyMap.put("fdCreator.fdName", "fdCreatorName");

            // Both date fields use a converter with date-time type "datetime", so the time of day
            // is kept as well as the date.
            toFormPropertyMap.put("docCreateTime",
                    new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
            toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
            toFormPropertyMap.put("docAlterTime",
                    new ModelConvertor_Common("docAlterTime").setDateTimeType("datetime"));
            // Converts each SysModelingAuthUra in authUra into its own form and collects them
            // under authUraForms.
            toFormPropertyMap.put("authUra",
                    new ModelConvertor_ModelListToFormList("authUraForms"));

            toFormPropertyMap.put("fdModelingOperation.fdId", "fdModelingOperationId");
            SysModelingAuthRole.toFormPropertyMap = toFormPropertyMap;

        }
        return toFormPropertyMap;
    }

    public Object copy() throws IOException, ClassNotFoundException {
        // Copies only the alias, so the copy's isSysRole matches the original; every other field
        // declared here stays unset on the copy.
        SysModelingAuthRole copyObj = new SysModelingAuthRole();
        copyObj.setFdAlias(getFdAlias());
        return copyObj;
    }
}
