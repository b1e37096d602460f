/*
 * Holds one user's online-tracking record: login and online times, current and previous login IP,
 * login count, the linked person and a status flag. getFdIsUserOnline turns fdOnlineTime and
 * fdStatus into a localized online or offline label by asking the sysLogOnlineService bean whether
 * that time still counts as online. getToFormPropertyMap builds the model-to-form field mapping
 * once, for all instances, adding the person's id and name to the inherited entries.
 */
package com.selnotix.kmss.sys.log.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.log.forms.SysLogOnlineForm;
import com.selnotix.kmss.sys.log.service.ISysLogOnlineService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

/**
 * 在线用户详细信息
 * */
public class SysLogOnline extends BaseModel {

    private static final long serialVersionUID = -4864335190878777442L;

    /**
     * Timestamp that getFdIsUserOnline passes to isOnlineTime; if the service rejects it, the user
     * shows as offline even when fdStatus is TRUE.
     */
    protected java.util.Date fdOnlineTime;

    public java.util.Date getFdOnlineTime() {
        return this.fdOnlineTime;
    }

    public void setFdOnlineTime(java.util.Date fdOnlineTime) {
        this.fdOnlineTime = fdOnlineTime;
    }

    protected java.util.Date fdLoginTime;

    public java.util.Date getFdLoginTime() {
        return this.fdLoginTime;
    }

    public void setFdLoginTime(java.util.Date fdLoginTime) {
        this.fdLoginTime = fdLoginTime;
    }

    protected java.lang.String fdLoginIp;

    public java.lang.String getFdLoginIp() {
        return this.fdLoginIp;
    }

    public void setFdLoginIp(java.lang.String fdLoginIp) {
        this.fdLoginIp = fdLoginIp;
    }

    protected java.util.Date fdLastLoginTime;

    public java.util.Date getFdLastLoginTime() {
        return this.fdLastLoginTime;
    }

    public void setFdLastLoginTime(java.util.Date fdLastLoginTime) {
        this.fdLastLoginTime = fdLastLoginTime;
    }

    protected java.lang.String fdLastLoginIp;

    public java.lang.String getFdLastLoginIp() {
        return this.fdLastLoginIp;
    }

    public void setFdLastLoginIp(java.lang.String fdLastLoginIp) {
        this.fdLastLoginIp = fdLastLoginIp;
    }

    protected java.util.Date docCreateTime;

    public java.util.Date getDocCreateTime() {
        return this.docCreateTime;
    }

    public void setDocCreateTime(java.util.Date docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    /**
     * Boxed count, so it stays null until set; callers that add to it must handle null.
     */
    protected java.lang.Long fdLoginNum;

    public java.lang.Long getFdLoginNum() {
        return this.fdLoginNum;
    }

    public void setFdLoginNum(java.lang.Long fdLoginNum) {
        this.fdLoginNum = fdLoginNum;
    }

    /**
     * Only this person's fdId and fdName reach the form, as fdPersonId and fdPersonName, through
     * the property map below.
     */
    protected SysOrgPerson fdPerson;

    public SysOrgPerson getFdPerson() {
        return this.fdPerson;
    }

    public void setFdPerson(SysOrgPerson fdPerson) {
        this.fdPerson = fdPerson;
    }

    protected java.lang.String fdInfo;

    public java.lang.String getFdInfo() {
        return this.fdInfo;
    }

    public void setFdInfo(java.lang.String fdInfo) {
        this.fdInfo = fdInfo;
    }

    protected java.lang.Boolean fdStatus;

    public java.lang.Boolean getFdStatus() {
        // Reading the status replaces a null field with FALSE, so the object changes on its first
        // read and later reads return that same FALSE.
        if(this.fdStatus == null) {
            this.fdStatus = Boolean.FALSE;
        }
        return this.fdStatus;
    }

    public void setFdStatus(java.lang.Boolean fdStatus) {
        this.fdStatus = fdStatus;
    }

    public Class<?> getFormClass() {
        return SysLogOnlineForm.class;
    }

    /**
     * Static cache shared by every SysLogOnline; volatile so a map published by one thread is seen
     * fully built by others.
     */
    private static volatile ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Unsynchronized check: concurrent first calls may each build a map, and whichever
        // assignment runs last is the one kept.
        if (toFormPropertyMap == null) {
            ModelToFormPropertyMap map = new ModelToFormPropertyMap();
            map.putAll(super.getToFormPropertyMap());
            map.put("fdPerson.fdId", "fdPersonId");
            map.put("fdPerson.fdName", "fdPersonName");
            // The field is set only after both person entries are added, so no reader sees a
            // partly filled map.
            toFormPropertyMap = map;
        }
        return toFormPropertyMap;
    }

    /**
     * Both conditions are required: with fdStatus TRUE but isOnlineTime(fdOnlineTime) false, the
     * offline label is returned, and a null fdStatus also yields offline because
     * Boolean.TRUE.equals(null) is false. The service bean is looked up again on every call.
     */
    public String getFdIsUserOnline() {
        ISysLogOnlineService sysLogOnlineService = (ISysLogOnlineService) SpringBeanUtil.getBean("sysLogOnlineService");
        if (sysLogOnlineService.isOnlineTime(fdOnlineTime) && Boolean.TRUE.equals(fdStatus)) {
            return ResourceUtil.getString("sysLogOnline.online", "sys-log");
        } else {
            return ResourceUtil.getString("sysLogOnline.offline", "sys-log");
        }
    }

    protected String fdIsUserOnline;
}
