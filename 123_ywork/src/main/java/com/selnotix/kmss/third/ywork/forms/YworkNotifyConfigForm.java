/*
 * Holds notification settings for one module using typed fields: an Integer platform type, three
 * Boolean switches, and a Date for the last update, alongside string module key and path. reset
 * clears only fdDoIsAvai. getToModelPropertyMap adds nothing to the parent's conversion entries,
 * so fields are converted only by whatever the parent map already covers.
 */
package com.selnotix.kmss.third.ywork.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class YworkNotifyConfigForm extends ExtendForm {

    protected Integer fdPlatformType;
    /**
     * Unlike the other forms in this package, these flags are Boolean objects, so each one can be
     * null, true or false.
     */
    protected Boolean fdDoIsAvai;
    protected Boolean fdDoingIsAvai;
    protected Boolean fdLockedIsAvai;
    protected String fdModuleKey;// 模块唯一key
    protected Date fdUpdateTime;// 更新时间
    protected String fdModulePath;// 模块路径

    @Override
    public Class getModelClass() {
        return YworkNotifyConfigForm.class;
    }

    public Integer getFdPlatformType() {
        return fdPlatformType;
    }

    public void setFdPlatformType(Integer fdPlatformType) {
        this.fdPlatformType = fdPlatformType;
    }

    public Boolean getFdDoIsAvai() {
        return fdDoIsAvai;
    }

    public void setFdDoIsAvai(Boolean fdDoIsAvai) {
        this.fdDoIsAvai = fdDoIsAvai;
    }

    public Boolean getFdDoingIsAvai() {
        return fdDoingIsAvai;
    }

    public void setFdDoingIsAvai(Boolean fdDoingIsAvai) {
        this.fdDoingIsAvai = fdDoingIsAvai;
    }

    public Boolean getFdLockedIsAvai() {
        return fdLockedIsAvai;
    }

    public void setFdLockedIsAvai(Boolean fdLockedIsAvai) {
        this.fdLockedIsAvai = fdLockedIsAvai;
    }

    public String getFdModuleKey() {
        return fdModuleKey;
    }

    public void setFdModuleKey(String fdModuleKey) {
        this.fdModuleKey = fdModuleKey;
    }

    public Date getFdUpdateTime() {
        return fdUpdateTime;
    }

    public void setFdUpdateTime(Date fdUpdateTime) {
        this.fdUpdateTime = fdUpdateTime;
    }

    public String getFdModulePath() {
        return fdModulePath;
    }

    public void setFdModulePath(String fdModulePath) {
        this.fdModulePath = fdModulePath;
    }

    /**
     * Only fdDoIsAvai is set back to null. The platform type, the other two flags, the module key,
     * the path and the update time keep their values across a reset.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdDoIsAvai = null;
        super.reset(mapping, request);
    }

    /**
     * Static and filled once from the parent's entries on the first call. It never gains entries
     * of its own.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
        }
        return toModelPropertyMap;
    }

}
