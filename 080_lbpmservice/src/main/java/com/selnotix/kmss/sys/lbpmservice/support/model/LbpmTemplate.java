/*
 * Persistent model of a workflow template: a name, an Integer type code with four int constants as
 * candidates, flags for default, common and deleted, a creation time, a creator, a link to another
 * template held as its common template, and a list of change-history entries. getToFormPropertyMap
 * extends the inherited mapping so that nested fields of fdCommon and fdCreator reach flat form
 * properties such as fdCommonId and fdCreatorName. That map is built once and shared through a
 * volatile static field.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmTemplateForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;
import java.util.List;

public class LbpmTemplate extends BaseCoreInnerModel {


    private static final long serialVersionUID = -2498975294328936563L;

    /**
     * Candidate values for fdType; nothing in this class checks fdType against them.
     */
    public static int DEFAULT_TEMPLATE = 1;
    public static int OTHER_TEMPLATE = 2;
    public static int DEFINE_TEMPLATE = 3;
    public static int FREEFLOW_TEMPLATE = 4;// 自由协同、协作模式
    /**
     * fdName
     */
    protected String fdName;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    /**
     * fdType
     */
    protected Integer fdType;

    public Integer getFdType() {
        return fdType;
    }

    public void setFdType(Integer fdType) {
        this.fdType = fdType;
    }

    /**
     * 默认模板
     */
    protected Boolean fdIsDefault = Boolean.FALSE;

    public Boolean getFdIsDefault() {
        return fdIsDefault;
    }

    public void setFdIsDefault(Boolean fdIsDefault) {
        this.fdIsDefault = fdIsDefault;
    }

    /**
     * fdIsCommon
     */
    protected Boolean fdIsCommon = Boolean.FALSE;

    public Boolean getFdIsCommon() {
        return fdIsCommon;
    }

    public void setFdIsCommon(Boolean fdIsCommon) {
        this.fdIsCommon = fdIsCommon;
    }

    /**
     * fdCreateTime
     */
    protected Date fdCreateTime;

    public Date getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(Date fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    /**
     * 公共模板
     */
    protected LbpmTemplate fdCommon;

    public LbpmTemplate getFdCommon() {
        return fdCommon;
    }

    public void setFdCommon(LbpmTemplate fdCommon) {
        this.fdCommon = fdCommon;
    }

    /**
     * 模板创建者
     */
    protected SysOrgElement fdCreator;

    public SysOrgElement getFdCreator() {
        return fdCreator;
    }

    public void setFdCreator(SysOrgElement fdCreator) {
        this.fdCreator = fdCreator;
    }

    /**
     * Deletion flag, false on a new instance. Its value on the linked common template reaches the
     * form as fdCommonIsDelete, so a form can tell whether the fdCommon template is marked
     * deleted.
     */
    protected Boolean fdIsDelete = Boolean.FALSE;

    public Boolean getFdIsDelete() {
        return fdIsDelete;
    }

    public void setFdIsDelete(Boolean fdIsDelete) {
        this.fdIsDelete = fdIsDelete;
    }

    /**
     * Starts as null rather than an empty list, so callers must check for null before iterating
     * unless the list was set or loaded.
     */
    protected List<LbpmTemplateChangeHistory> fdChangeHistorys = null;

    public List<LbpmTemplateChangeHistory> getFdChangeHistorys() {
        return fdChangeHistorys;
    }

    public void setFdChangeHistorys(
            List<LbpmTemplateChangeHistory> fdChangeHistorys) {
        this.fdChangeHistorys = fdChangeHistorys;
    }

    @Override
    public Class<?> getFormClass() {
        return LbpmTemplateForm.class;
    }

    /**
     * volatile, so a thread that reads a non-null reference also sees every entry put into the map
     * before it was assigned.
     */
    private static volatile ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Reads the field once into a local so the null check and the return use the same
        // reference. Two threads may both build a map on first use; each builds the same entries,
        // and whichever assignment runs last is kept.
        ModelToFormPropertyMap map = toFormPropertyMap;
        if (map == null) {
            map = new ModelToFormPropertyMap();
            map.putAll(super
                    .getToFormPropertyMap());

            // Maps nested model paths to flat form names, e.g. fdCreator.fdName becomes
            // fdCreatorName.
            map.put("fdCommon.fdId", "fdCommonId");
            map.put("fdCommon.fdName", "fdCommonName");
            map.put("fdCommon.fdIsDelete", "fdCommonIsDelete");
            map.put("fdCreator.fdId", "fdCreatorId");
            map.put("fdCreator.fdName", "fdCreatorName");
            // Assigned only after every entry is in place, so no reader gets a half-filled map.
            toFormPropertyMap = map;
        }
        return map;
    }

}
