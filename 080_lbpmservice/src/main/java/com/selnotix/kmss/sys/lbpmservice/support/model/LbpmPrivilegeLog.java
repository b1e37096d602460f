/*
 * Records one privilege-related action on a process instance as a persistent model. It stores who
 * handled the action, from which IP address, and which process, document model and template were
 * involved, along with the owning area. Besides plain accessors, it supplies the property map used
 * to convert this model into LbpmPrivilegeLogForm. That map adds date-time conversion for the
 * creation time and flattened paths for the handler's parent names and the area's ID and name. The
 * area is exposed through ISysAuthAreaModel.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaModel;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmPrivilegeLogForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * 流程权限操作日志表
 */
public class LbpmPrivilegeLog extends BaseModel implements ISysAuthAreaModel {

    /**
     * Shared by every instance of the class. It starts null, is filled on the first call to
     * getToFormPropertyMap, and is never reset here.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    private String fdSubject;

    private String fdActionKey;// 操作类型

    private String fdActionName;// 操作名称

    private String fdActionInfo;// 变动信息描述

    private LbpmProcess fdProcess;// 流程实例

    private Date fdCreateTime;// 操作时间

    private SysOrgElement fdHandler;// 处理人

    private String fdIpAddr;// 记录IP

    private String fdModelId;// 模型ID

    private String fdModelName;// 模型名称

    private String fdTemplateModelId;// 模版ID

    private String fdTemplateModelName;// 模版名称

    private String fdKey;// 模型Key

    private SysAuthArea authArea;// 所属场所

    public String getFdSubject() {
        return fdSubject;
    }

    public void setFdSubject(String fdSubject) {
        this.fdSubject = fdSubject;
    }

    public String getFdActionKey() {
        return fdActionKey;
    }

    public void setFdActionKey(String fdActionKey) {
        this.fdActionKey = fdActionKey;
    }

    public String getFdActionName() {
        return fdActionName;
    }

    public void setFdActionName(String fdActionName) {
        this.fdActionName = fdActionName;
    }

    public String getFdActionInfo() {
        return fdActionInfo;
    }

    public void setFdActionInfo(String fdActionInfo) {
        this.fdActionInfo = fdActionInfo;
    }

    public Date getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(Date fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    public LbpmProcess getFdProcess() {
        return fdProcess;
    }

    public void setFdProcess(LbpmProcess fdProcess) {
        this.fdProcess = fdProcess;
    }

    /**
     * Returns the same object as getFdProcess, so both property names read the single fdProcess
     * field; no setter uses this second name.
     */
    public LbpmProcess getFdProcess_2() {
        return getFdProcess();
    }

    public SysOrgElement getFdHandler() {
        return fdHandler;
    }

    public void setFdHandler(SysOrgElement fdHandler) {
        this.fdHandler = fdHandler;
    }

    public String getFdIpAddr() {
        return fdIpAddr;
    }

    public void setFdIpAddr(String fdIpAddr) {
        this.fdIpAddr = fdIpAddr;
    }

    public String getFdModelId() {
        return fdModelId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    public String getFdTemplateModelId() {
        return fdTemplateModelId;
    }

    public void setFdTemplateModelId(String fdTemplateModelId) {
        this.fdTemplateModelId = fdTemplateModelId;
    }

    public String getFdTemplateModelName() {
        return fdTemplateModelName;
    }

    public void setFdTemplateModelName(String fdTemplateModelName) {
        this.fdTemplateModelName = fdTemplateModelName;
    }

    public String getFdKey() {
        return fdKey;
    }

    public void setFdKey(String fdKey) {
        this.fdKey = fdKey;
    }

    private String fdAllLangs;

    public String getFdAllLangs() {

        // Reads go through the inherited readLazyField helper, keyed by the literal "fdAllLangs"
        // and given the current field value; the key must stay identical to the one used in
        // setFdAllLangs.
        return (String) this.readLazyField("fdAllLangs", this.fdAllLangs);
    }

    public void setFdAllLangs(String fdAllLangs) {

        // The field receives whatever writeLazyField returns for the old and new values, not the
        // argument itself, so that helper decides what is finally stored.
        this.fdAllLangs = (String) this.writeLazyField("fdAllLangs", this.fdAllLangs, fdAllLangs);
    }


    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Lazy build: once the map exists, later calls go straight to the return, so the entries
        // below are computed once for the whole class rather than per object.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // Starts from a copy of the parent's entries so the additions below extend the base
            // mapping; if the parent already has one of the keys, the put below overwrites it.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // 创建时间
            toFormPropertyMap.put("fdCreateTime", new ModelConvertor_Common("fdCreateTime")
                    .setDateTimeType("datetime"));
            // 处理人部门
            toFormPropertyMap.put("fdHandler.fdParentsName", "fdCurrDept");
            // 所属场所ID
            toFormPropertyMap.put("authArea.fdId", "authAreaId");
            // 所属场所名称
            toFormPropertyMap.put("authArea.fdName", "authAreaName");
        }
        return toFormPropertyMap;
    }

    @Override
    public Class getFormClass() {
        // Names the form type that the property map above converts this model into.
        return LbpmPrivilegeLogForm.class;
    }


    @Override
    public SysAuthArea getAuthArea() {
        // Satisfies ISysAuthAreaModel by returning the stored area, which is null until
        // setAuthArea is called.
        return this.authArea;
    }


    public void setAuthArea(SysAuthArea authArea) {
        this.authArea = authArea;
    }

}
