/*
 * Persistent record of one budgeting approval: the main document and detail row it belongs to, the
 * approval type and time, a subject, and the approving person. getFormClass pairs it with
 * FsscBudgetingApprovalLogForm. getToFormPropertyMap flattens the Date and SysOrgPerson values
 * into that form's string fields.
 */
package com.selnotix.kmss.fssc.budgeting.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.fssc.budgeting.forms.FsscBudgetingApprovalLogForm;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

public class FsscBudgetingApprovalLog extends BaseModel {

    /**
     * Shared by all instances and filled once, on the first getToFormPropertyMap call.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    /**
     * 主文档id
     */
    private String fdMainId;

    /**
     * 为来源明细表id
     */
    private String fdDetailId;

    /**
     * 审批类型
     */
    private String fdApprovalType;

    /**
     * 审批时间
     */
    private java.util.Date fdApprovalTime;

    /**
     * 文档标题
     */
    private String docSubject;

    /**
     * 审批人
     */
    private SysOrgPerson fdOperator;

    public Class<FsscBudgetingApprovalLogForm> getFormClass() {
        return FsscBudgetingApprovalLogForm.class;
    }

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // The parent's entries are copied first, then this model's three mappings are added.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // Formats the Date as a date-time string, the reverse of the form-side converter for
            // the same field.
            toFormPropertyMap.put("fdApprovalTime", new ModelConvertor_Common("fdApprovalTime").setDateTimeType("datetime"));
            // The operator is split into two form fields: its fdName goes to fdOperatorName and
            // its fdId to fdOperatorId. The form later resolves fdOperatorId back into a
            // SysOrgPerson.
            toFormPropertyMap.put("fdOperator.fdName", "fdOperatorName");
            toFormPropertyMap.put("fdOperator.fdId", "fdOperatorId");
        }
        return toFormPropertyMap;
    }

    /**
     * Adds no derived fields of its own; only the parent calculation runs.
     */
    @Override
    public void recalculateFields() {
        super.recalculateFields();
    }

    public String getFdMainId() {
        return fdMainId;
    }

    public void setFdMainId(String fdMainId) {
        this.fdMainId = fdMainId;
    }

    public String getFdDetailId() {
        return fdDetailId;
    }

    public void setFdDetailId(String fdDetailId) {
        this.fdDetailId = fdDetailId;
    }

    public String getFdApprovalType() {
        return fdApprovalType;
    }

    public void setFdApprovalType(String fdApprovalType) {
        this.fdApprovalType = fdApprovalType;
    }

    public Date getFdApprovalTime() {
        return fdApprovalTime;
    }

    public void setFdApprovalTime(Date fdApprovalTime) {
        this.fdApprovalTime = fdApprovalTime;
    }

    public String getDocSubject() {
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    public SysOrgPerson getFdOperator() {
        return fdOperator;
    }

    public void setFdOperator(SysOrgPerson fdOperator) {
        this.fdOperator = fdOperator;
    }
}
