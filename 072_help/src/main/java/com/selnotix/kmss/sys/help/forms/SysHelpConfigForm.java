/*
 * Web form for a help configuration that holds seven string fields bound from the request and
 * clears them on reset. It names SysHelpConfig as the model it converts to. The form-to-model
 * property map is built once from a copy of the parent's map, with docCreateTime added as a
 * no-convert property, and one static field shares it across all instances.
 */
package com.selnotix.kmss.sys.help.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.help.model.SysHelpConfig;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Form for a help configuration: module, page url and status.
 */
public class SysHelpConfigForm extends ExtendForm {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by every instance and null until the first getToModelPropertyMap call fills it.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap = null;

    private String fdModuleName;//所属模块

    private String fdModulePath;//所属模块path

    private String fdName;//名称

    private String fdUrl;//页面链接

    private String fdStatus;//状态

    private String sysHelpCatelogId;//对应目录

    /**
     * Kept as text and listed as a no-convert property in getToModelPropertyMap.
     */
    private String docCreateTime;//创建时间

    /**
     * Clears all seven fields before the parent resets its own, so no value from an earlier
     * binding is left behind.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdModuleName = null;
        this.fdModulePath = null;
        this.fdName = null;
        this.fdUrl = null;
        this.fdStatus = null;
        this.sysHelpCatelogId = null;
        this.docCreateTime = null;
        super.reset(mapping, request);
    }

    @Override
    public Class<SysHelpConfig> getModelClass() {
        return SysHelpConfig.class;
    }

    /**
     * The map is filled in a local variable and only then stored in the volatile field, so a
     * reader that sees the field non-null sees every entry. Two threads that arrive at once each
     * build an equal map, and the later assignment is the one kept.
     */
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
            // Copies the parent's entries into the new map, so the addition below goes only into
            // this form's map.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap.addNoConvertProperty("docCreateTime");
            SysHelpConfigForm.toModelPropertyMap = toModelPropertyMap;
        }
        // The local declared inside the if block is out of scope here, so this returns the static
        // field.
        return toModelPropertyMap;
    }

    public String getFdModuleName() {
        return fdModuleName;
    }

    public void setFdModuleName(String fdModuleName) {
        this.fdModuleName = fdModuleName;
    }

    public String getFdModulePath() {
        return fdModulePath;
    }

    public void setFdModulePath(String fdModulePath) {
        this.fdModulePath = fdModulePath;
    }

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getFdUrl() {
        return fdUrl;
    }

    public void setFdUrl(String fdUrl) {
        this.fdUrl = fdUrl;
    }

    public String getFdStatus() {
        return fdStatus;
    }

    public void setFdStatus(String fdStatus) {
        this.fdStatus = fdStatus;
    }

    public String getSysHelpCatelogId() {
        return sysHelpCatelogId;
    }

    public void setSysHelpCatelogId(String sysHelpCatelogId) {
        this.sysHelpCatelogId = sysHelpCatelogId;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }
}
