/*
 * Web form for a change-log header, holding flat string fields, an auth-area id and name pair, and
 * a growable list of LbpmTemplateChangeLogDetailForm rows. reset clears every field and swaps in a
 * new empty detail list before the parent reset runs, so a reused form instance starts blank.
 * getModelClass ties the form to LbpmTemplateChangeLog. getToModelPropertyMap extends the
 * inherited mappings once, registering docCreateTime as a no-convert property.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.lbpmservice.changelog.model.LbpmTemplateChangeLog;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class LbpmTemplateChangeLogForm extends ExtendForm implements ISysAuthAreaForm {

    /**
     * Static and built lazily on the first call, then reused by every instance of this form.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    private String fdName;

    private String fdIp;

    private String fdTemplateId;

    private String fdModelId;

    private String fdModelName;

    private String docCreateTime;

    private String docCreatorId;

    private String docCreatorName;

    private String fdDeptName;

    private String fdVersion;

    /**
     * Held as a String like every other scalar here, not as a boolean.
     */
    private String isLatestVersion;

    private String fdModuleName;

    private String fdUrl;

    /**
     * The explicit null matches what reset sets, so a new form and a reset form look the same.
     */
    private String authAreaId = null;

    private String authAreaName = null;

    /**
     * AutoArrayList is built with the row form class LbpmTemplateChangeLogDetailForm, the same
     * element class reset uses when it rebuilds the list.
     */
    private AutoArrayList changeLogDetails = new AutoArrayList(LbpmTemplateChangeLogDetailForm.class);

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdName = null;
        fdIp = null;
        fdTemplateId = null;
        fdModelId = null;
        fdModelName = null;
        docCreateTime = null;
        docCreatorId = null;
        docCreatorName = null;
        fdDeptName = null;
        fdVersion = null;
        fdModuleName = null;
        fdUrl = null;
        isLatestVersion = null;
        authAreaId = null;
        authAreaName = null;
        // A new list rather than clearing the old one, so a list reference obtained earlier from
        // getChangeLogDetails keeps its old rows and is no longer tied to this form.
        changeLogDetails = new AutoArrayList(LbpmTemplateChangeLogDetailForm.class);
        // The parent reset runs last, after this class's own fields are cleared.
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return LbpmTemplateChangeLog.class;
    }

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // docCreateTime, a String here, is passed to addNoConvertProperty after the inherited
            // entries are copied.
            toModelPropertyMap.addNoConvertProperty("docCreateTime");
        }
        return toModelPropertyMap;
    }

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getFdIp() {
        return fdIp;
    }

    public void setFdIp(String fdIp) {
        this.fdIp = fdIp;
    }

    public String getFdModelId() {
        return fdModelId;
    }

    public void setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
    }

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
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

    public AutoArrayList getChangeLogDetails() {
        return changeLogDetails;
    }

    /**
     * Replaces the whole list; the element class is whatever the passed list was built with.
     */
    public void setChangeLogDetails(AutoArrayList changeLogDetails) {
        this.changeLogDetails = changeLogDetails;
    }

    public String getFdDeptName() {
        return fdDeptName;
    }

    public void setFdDeptName(String fdDeptName) {
        this.fdDeptName = fdDeptName;
    }

    public String getFdTemplateId() {
        return fdTemplateId;
    }

    public void setFdTemplateId(String fdTemplateId) {
        this.fdTemplateId = fdTemplateId;
    }

    public String getFdVersion() {
        return fdVersion;
    }

    public void setFdVersion(String fdVersion) {
        this.fdVersion = fdVersion;
    }

    public String getFdModuleName() {
        return fdModuleName;
    }

    public void setFdModuleName(String fdModuleName) {
        this.fdModuleName = fdModuleName;
    }

    public String getFdUrl() {
        return fdUrl;
    }

    public void setFdUrl(String fdUrl) {
        this.fdUrl = fdUrl;
    }

    public String getIsLatestVersion() {
        return isLatestVersion;
    }

    public void setIsLatestVersion(String isLatestVersion) {
        this.isLatestVersion = isLatestVersion;
    }

    public String getAuthAreaId() {
        return authAreaId;
    }

    @Override
    public void setAuthAreaId(String authAreaId) {
        this.authAreaId = authAreaId;
    }

    public String getAuthAreaName() {
        return authAreaName;
    }

    @Override
    public void setAuthAreaName(String authAreaName) {
        this.authAreaName = authAreaName;
    }
}
