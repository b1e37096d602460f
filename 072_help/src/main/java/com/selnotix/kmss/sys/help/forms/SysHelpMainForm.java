/*
 * Carries one help main document between the web layer and SysHelpMain. It holds the subject,
 * status, creator, module and times as strings, a list of SysHelpCatelogForm entries for the
 * document's catelog nodes, and a map of attachment detail forms. getToModelPropertyMap adds
 * date-time parsing for the publish time and list conversion for the catelog entries, so one
 * submit can carry the document together with its nested nodes. reset prepares the form for the
 * next fill.
 */
package com.selnotix.kmss.sys.help.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.help.model.SysHelpMain;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SysHelpMainForm extends ExtendForm implements IAttachmentForm{
    private static final long serialVersionUID = 7728957758693373948L;

    /**
     * Shared by all instances and built once on the first getToModelPropertyMap call; volatile
     * makes the finished map visible to other threads.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap = null;

    private String docSubject;//标题

    private String fdAttId;//附件id

    private String docCreateTime;//创建时间

    private String docPublishTime;//发布时间

    private String docCreatorId;//创建者Id

    private String docCreatorName;//创建者nName

    private String docStatus;//文档状态

    private String fdModuleName;//对应所属模块

    private String fdModulePath;//对应所属模块path

    /**
     * Protected so that subclasses can reach it directly. Starting as an AutoArrayList of
     * SysHelpCatelogForm lets indexed request values for nested nodes land in elements of that
     * type.
     */
    protected List<SysHelpCatelogForm> sysHelpCatelogList = new AutoArrayList(SysHelpCatelogForm.class);

    /**
     * Returned by getAttachmentForms, which satisfies IAttachmentForm. Its values are
     * AttachmentDetailsForm instances.
     */
    private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);

    /**
     * Clears the scalar fields and replaces the catelog list, then lets ExtendForm reset its own
     * state. The attachment map is not replaced here.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {

        this.docSubject = null;

        this.fdModuleName = null;

        this.fdModulePath = null;

        this.fdAttId = null;

        this.docCreateTime = null;

        this.docStatus = null;

        this.docPublishTime = null;

        this.docCreatorId = null;

        this.docCreatorName = null;

        // A new list is assigned rather than the old one being cleared, so a caller that still
        // holds the previous list from getSysHelpCatelogList keeps its entries.
        this.sysHelpCatelogList = new AutoArrayList(SysHelpCatelogForm.class);

        super.reset(mapping, request);
    }

    @Override
    public Class<SysHelpMain> getModelClass() {
        return SysHelpMain.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            FormToModelPropertyMap toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // The creation time is not converted from the form. SysHelpMainDaoImp.add sets it when
            // the model's value is null.
            toModelPropertyMap.addNoConvertProperty("docCreateTime");
            // The publish time string is converted with the datetime type, so both the date part
            // and the time part are carried over to the model.
            toModelPropertyMap.put("docPublishTime", new FormConvertor_Common("docPublishTime").setDateTimeType("datetime"));
            // Converts the nested SysHelpCatelogForm list into the model's sysHelpCatelogList,
            // with sysHelpMain passed as the second argument.
            toModelPropertyMap.put("sysHelpCatelogList", new FormConvertor_FormListToModelList("sysHelpCatelogList", "sysHelpMain"));
            SysHelpMainForm.toModelPropertyMap = toModelPropertyMap;
        }
        // Outside the if block this name is the static field, so every call after the first
        // returns the cached map.
        return toModelPropertyMap;
    }

    public String getDocSubject() {
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    public String getFdAttId() {
        return fdAttId;
    }

    public void setFdAttId(String fdAttId) {
        this.fdAttId = fdAttId;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public String getDocPublishTime() {
        return docPublishTime;
    }

    public void setDocPublishTime(String docPublishTime) {
        this.docPublishTime = docPublishTime;
    }

    public String getDocCreatorId() {
        return docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }

    public String getDocCreatorName() {
        return docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }

    public String getDocStatus() {
        return docStatus;
    }

    public void setDocStatus(String docStatus) {
        this.docStatus = docStatus;
    }

    public List<SysHelpCatelogForm> getSysHelpCatelogList() {
        return sysHelpCatelogList;
    }

    public void setSysHelpCatelogList(List<SysHelpCatelogForm> sysHelpCatelogList) {
        this.sysHelpCatelogList = sysHelpCatelogList;
    }

    /**
     * Returns the same map instance on every call, so callers add attachment entries to this
     * form's own state.
     */
    @Override
    public AutoHashMap getAttachmentForms() {
        return attachmentForms;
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
}
