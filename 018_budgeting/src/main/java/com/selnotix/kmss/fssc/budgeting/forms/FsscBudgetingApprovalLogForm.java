/*
 * Holds the string fields of one budgeting approval log entry as posted from a request, and
 * describes how they become a FsscBudgetingApprovalLog model. reset clears every field between
 * uses. getToModelPropertyMap supplies the conversion rules: the approval time is parsed as a
 * date-time, and the operator id is turned into a SysOrgPerson reference on the model.
 */
package com.selnotix.kmss.fssc.budgeting.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.budgeting.model.FsscBudgetingApprovalLog;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class FsscBudgetingApprovalLogForm extends ExtendForm {

    /**
     * Shared by all instances of the form; it is built on the first getToModelPropertyMap call and
     * the same map is returned afterwards.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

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
    private String fdApprovalTime;

    /**
     * 文档标题
     */
    private String docSubject;

    /**
     * 审批人ID
     */
    private String fdOperatorId;

    /**
     * 审批人
     */
    private String fdOperatorName;

    /**
     * Nulls all seven of this form's own fields before the parent reset runs, so a reused form
     * instance does not carry values from an earlier request into the next binding.
     */
    @Override
    public void reset(ActionMapping mapping,
                      HttpServletRequest request) {
        fdMainId = null;
        fdDetailId = null;
        fdApprovalType = null;
        fdApprovalTime = null;
        docSubject = null;
        fdOperatorId = null;
        fdOperatorName = null;
        super.reset(mapping, request);
    }

    public Class<FsscBudgetingApprovalLog> getModelClass() {
        return FsscBudgetingApprovalLog.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // The map is filled only once: the inherited entries are copied first, then this form's
        // two entries are added after them.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // The string time is converted as a full date-time, which matches the model's Date
            // field and the datetime converter used on the model side.
            toModelPropertyMap.put("fdApprovalTime", new FormConvertor_Common("fdApprovalTime").setDateTimeType("datetime"));
            // The posted id is resolved to a SysOrgPerson and stored in the model's fdOperator.
            // fdOperatorName has no entry here, so that value only flows from the model to the
            // form.
            toModelPropertyMap.put("fdOperatorId", new FormConvertor_IDToModel("fdOperator", SysOrgPerson.class));
        }
        return toModelPropertyMap;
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

    public String getFdApprovalTime() {
        return fdApprovalTime;
    }

    public void setFdApprovalTime(String fdApprovalTime) {
        this.fdApprovalTime = fdApprovalTime;
    }

    public String getDocSubject() {
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    public String getFdOperatorId() {
        return fdOperatorId;
    }

    public void setFdOperatorId(String fdOperatorId) {
        this.fdOperatorId = fdOperatorId;
    }

    public String getFdOperatorName() {
        return fdOperatorName;
    }

    public void setFdOperatorName(String fdOperatorName) {
        this.fdOperatorName = fdOperatorName;
    }
}
