/*
 * Form bean for task progress feedback: who reported it and when, the progress value, completion
 * date and time, overdue flag, target task, content, notification choices and attachments. reset
 * prefills a new form with the current user, the current timestamp, progress "0" and the present
 * date and time as completion. getToModelPropertyMap turns the creator and task ids into model
 * references for SysTaskFeedback. getAttachmentForms exposes a per-form map of attachment detail
 * forms through IAttachmentForm.
 */
package com.selnotix.kmss.sys.task.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.task.model.SysTaskFeedback;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class SysTaskFeedbackForm extends ExtendForm implements
        IAttachmentForm {

    private static final long serialVersionUID = 1L;

    private String docCreatorId = null;

    private String docCreatorName = null;

    private String docCreateTime = null;

    private String fdProgress = null;

    private String fdCompleteTime = null;

    private String fdCompleteDate = null;

    private String fdCompleteDateTime = null;

    private String fdPastDue = null;

    private String fdTaskId = null;

    private String fdTaskName = null;

    private String docContent = null;

    private String shortContent = null;

    private String fdProgressAuto = null;

    /**
     * Starts as an array of four null slots rather than null, so getFdNotifyTypeList returns an
     * array even when nothing was set. reset does not replace it.
     */
    private String[] fdNotifyTypeList = new String[4];
    /**
     * Protected, unlike the other fields, so subclasses can reach it directly; reset sets it back
     * to null.
     */
    protected String fdNotifyWay;

    public String getFdNotifyWay() {
        return fdNotifyWay;
    }

    public void setFdNotifyWay(String fdNotifyWay) {
        this.fdNotifyWay = fdNotifyWay;
    }

    private Integer clientType = null;

    private SysTaskMainForm sysTaskMainForm;

    public String getDocCreatorId() {
        return docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public String getFdProgress() {
        return fdProgress;
    }

    public void setFdProgress(String fdProgress) {
        this.fdProgress = fdProgress;
    }

    public String getFdCompleteTime() {
        return fdCompleteTime;
    }

    public void setFdCompleteTime(String fdCompleteTime) {
        this.fdCompleteTime = fdCompleteTime;
    }

    public String getFdTaskId() {
        return fdTaskId;
    }

    public void setFdTaskId(String fdTaskId) {
        this.fdTaskId = fdTaskId;
    }

    public String getDocContent() {
        return docContent;
    }

    public void setDocContent(String docContent) {
        this.docContent = docContent;
    }

    public String getShortContent() {
        return shortContent;
    }

    public void setShortContent(String shortContent) {
        this.shortContent = shortContent;
    }

    public String getDocCreatorName() {
        return docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }

    public String getFdCompleteDate() {
        return fdCompleteDate;
    }

    public void setFdCompleteDate(String fdCompleteDate) {
        this.fdCompleteDate = fdCompleteDate;
    }

    public String getFdPastDue() {
        return fdPastDue;
    }

    public void setFdPastDue(String fdPastDue) {
        this.fdPastDue = fdPastDue;
    }

    public SysTaskMainForm getSysTaskMainForm() {
        return sysTaskMainForm;
    }

    public void setSysTaskMainForm(SysTaskMainForm sysTaskMainForm) {
        this.sysTaskMainForm = sysTaskMainForm;
    }

    public String[] getFdNotifyTypeList() {
        return fdNotifyTypeList;
    }

    public void setFdNotifyTypeList(String[] fdNotifyTypeList) {
        this.fdNotifyTypeList = fdNotifyTypeList;
    }

    public Integer getClientType() {
        return clientType;
    }

    public void setClientType(Integer clientType) {
        this.clientType = clientType;
    }

    /**
     * Clears the task and content fields but fills creator, create time, progress and completion
     * with defaults, so a new feedback opens already attributed and dated.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Needs a logged-in user. UserUtil.getUser() is dereferenced twice here, so a null user
        // fails before any field is reset.
        docCreatorId = UserUtil.getUser().getFdId();
        docCreatorName = UserUtil.getUser().getFdName();
        // The timestamp pattern comes from the resource key date.format.datetime. The completion
        // fields below use the date.format.date and date.format.time keys the same way.
        docCreateTime = DateUtil.convertDateToString(new Date(),
                ResourceUtil.getString("date.format.datetime"));
        // Progress starts as the string "0" rather than null, so a new feedback has a zero value
        // to show and submit.
        fdProgress = "0";
        fdTaskId = null;
        fdTaskName = null;
        docContent = null;
        fdNotifyWay = null;
        // Completion date and time each default to now from their own new Date().
        // fdCompleteDateTime is not filled here.
        fdCompleteDate = DateUtil.convertDateToString(new Date(),
                ResourceUtil.getString("date.format.date"));
        fdCompleteTime = DateUtil.convertDateToString(new Date(),
                ResourceUtil.getString("date.format.time"));
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return SysTaskFeedback.class;
    }

    private static volatile FormToModelPropertyMap toModelPropertyMap = null;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // The map may be built more than once if threads race. Its entries map creator id to
        // docCreator (SysOrgElement) and task id to sysTaskMain (SysTaskMain), so any assignment
        // that lands is equivalent.
        if (toModelPropertyMap == null) {
            FormToModelPropertyMap map = new FormToModelPropertyMap();
            map.put("docCreatorId",
                    new FormConvertor_IDToModel("docCreator",
                            SysOrgElement.class));
            map.put("fdTaskId",
                    new FormConvertor_IDToModel("sysTaskMain",
                            SysTaskMain.class));
            toModelPropertyMap = map;
        }
        return toModelPropertyMap;
    }

    public String getFdCompleteDateTime() {
        return fdCompleteDateTime;
    }

    public void setFdCompleteDateTime(String fdCompleteDateTime) {
        this.fdCompleteDateTime = fdCompleteDateTime;
    }

    public String getFdTaskName() {
        return fdTaskName;
    }

    public void setFdTaskName(String fdTaskName) {
        this.fdTaskName = fdTaskName;
    }

    public String getFdProgressAuto() {
        return fdProgressAuto;
    }

    public void setFdProgressAuto(String fdProgressAuto) {
        this.fdProgressAuto = fdProgressAuto;
    }

    /*
     * 附件
     */
    AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

    /**
     * Returns the same per-instance AutoHashMap of AttachmentDetailsForm entries on every call, so
     * attachment data put into it stays with this form. reset does not clear it.
     */
    @Override
    public AutoHashMap getAttachmentForms() {
        return autoHashMap;
    }
}
