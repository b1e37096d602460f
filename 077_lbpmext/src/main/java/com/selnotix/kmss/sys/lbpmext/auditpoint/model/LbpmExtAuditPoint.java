/*
 * Holds one audit point as persisted: a title, an Integer order, the owning audit note's ID,
 * Boolean pass and importance flags, and a language-list string. The service creates these from
 * submitted JSON and reads them back by audit note ID, sorted on fdOrder. getFormClass and the
 * lazily built, class-wide model-to-form map tie it to LbpmExtAuditPointForm, which keeps the same
 * values as strings and has no fdLangs field.
 */
package com.selnotix.kmss.sys.lbpmext.auditpoint.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpmext.auditpoint.forms.LbpmExtAuditPointForm;

/**
 * 审批关键点数据对象
 */
public class LbpmExtAuditPoint extends BaseModel {

    /**
     * 标题
     */
    private String fdTitle;

    /**
     * 顺序号
     */
    private Integer fdOrder;

    /**
     * 审批意见ID
     */
    private String fdAuditNoteId;

    /**
     * 是否截止通过
     */
    private Boolean fdIsPass;

    /**
     * 是否重要
     */
    private Boolean fdIsImportant;

    /**
     * 用于多语言选项，记录当前数据支持哪些语言
     */
    private String fdLangs;

    public String getFdTitle()
    {
        return fdTitle;
    }

    public void setFdTitle(String fdTitle)
    {
        this.fdTitle = fdTitle;
    }

    public Integer getFdOrder()
    {
        return fdOrder;
    }

    public void setFdOrder(Integer fdOrder)
    {
        this.fdOrder = fdOrder;
    }

    public String getFdAuditNoteId()
    {
        return fdAuditNoteId;
    }

    public void setFdAuditNoteId(String fdAuditNoteId)
    {
        this.fdAuditNoteId = fdAuditNoteId;
    }

    public Boolean getFdIsPass() {
        return fdIsPass;
    }

    public void setFdIsPass(Boolean fdIsPass) {
        this.fdIsPass = fdIsPass;
    }

    public Boolean getFdIsImportant() {
        return fdIsImportant;
    }

    public void setFdIsImportant(Boolean fdIsImportant) {
        this.fdIsImportant = fdIsImportant;
    }

    public String getFdLangs() {
        return fdLangs;
    }

    public void setFdLangs(String fdLangs) {
        this.fdLangs = fdLangs;
    }

    /**
     * Pairs with LbpmExtAuditPointForm.getModelClass for conversion between the two.
     */
    public Class<LbpmExtAuditPointForm> getFormClass() {
        return LbpmExtAuditPointForm.class;
    }

    /**
     * One map per class, shared by all instances; volatile so the published map is visible across
     * threads.
     */
    private static volatile ModelToFormPropertyMap toFormPropertyMap;
    @Override
    public ModelToFormPropertyMap getToFormPropertyMap(){
        // Built on first use by copying only the inherited entries; racing first calls may each
        // build one, and the last write stays.
        if(toFormPropertyMap==null){
            ModelToFormPropertyMap toFormPropertyMap=new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            LbpmExtAuditPoint.toFormPropertyMap = toFormPropertyMap;
        }
        // Returns the static field, because the local declared inside the if block is out of scope
        // here.
        return toFormPropertyMap;
    }
}
