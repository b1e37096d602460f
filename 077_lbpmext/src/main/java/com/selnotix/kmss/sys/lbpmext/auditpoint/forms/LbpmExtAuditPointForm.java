/*
 * Carries one audit point's title, order, audit note ID, pass flag and importance flag as text for
 * page binding, paired with the LbpmExtAuditPoint model. The form has no field for the model's
 * fdLangs. reset clears these fields before the base reset. The form-to-model property map is
 * built lazily and shared by all instances, and it copies only the inherited entries, adding no
 * mappings of its own.
 */
package com.selnotix.kmss.sys.lbpmext.auditpoint.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.lbpmext.auditpoint.model.LbpmExtAuditPoint;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class LbpmExtAuditPointForm extends ExtendForm {

    /**
     * 标题
     */
    private String fdTitle;

    /**
     * 顺序号
     */
    private String fdOrder;

    /**
     * 审批意见ID
     */
    private String fdAuditNoteId;

    /**
     * 是否截止通过
     */
    private String fdIsPass;

    /**
     * 是否重要
     */
    private String fdIsImportant;

    /**
     * Shared by every instance of this form; volatile so a map published by one thread is seen by
     * others.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap;

    public String getFdTitle()
    {
        return fdTitle;
    }

    public void setFdTitle(String fdTitle)
    {
        this.fdTitle = fdTitle;
    }

    public String getFdOrder()
    {
        return fdOrder;
    }

    public void setFdOrder(String fdOrder)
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

    public String getFdIsPass() {
        return fdIsPass;
    }

    public void setFdIsPass(String fdIsPass) {
        this.fdIsPass = fdIsPass;
    }

    public String getFdIsImportant() {
        return fdIsImportant;
    }

    public void setFdIsImportant(String fdIsImportant) {
        this.fdIsImportant = fdIsImportant;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Cleared before the base reset so values bound in an earlier request do not linger when
        // the form is populated again.
        this.fdTitle = null;
        this.fdOrder = null;
        this.fdAuditNoteId = null;
        this.fdIsPass = null;
        this.fdIsImportant = null;
        super.reset(mapping, request);
    }

    @Override
    public Class<LbpmExtAuditPoint> getModelClass() {
        // Names the model class this form converts to; LbpmExtAuditPoint.getFormClass points back
        // here.
        return LbpmExtAuditPoint.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Concurrent first calls may each build a map, and the last assignment stays; each build
        // copies the inherited entries.
        if (toModelPropertyMap == null) {
            FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            LbpmExtAuditPointForm.toModelPropertyMap = toModelPropertyMap;
        }
        // This reads the static field, since the local of the same name is scoped to the if block.
        return toModelPropertyMap;
    }
}
