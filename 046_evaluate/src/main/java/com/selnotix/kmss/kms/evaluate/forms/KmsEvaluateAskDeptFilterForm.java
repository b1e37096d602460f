/*
 * Holds the request values for an ask-department statistics filter as plain strings, plus a list
 * of KmsEvaluateAskDeptCountForm rows, and tells the form-to-model conversion which model class
 * and convertors to use. reset clears every string field and swaps in a new row list, so values
 * from an earlier use do not remain. getModelClass names KmsEvaluateAskDeptFilter as the target
 * model. getToModelPropertyMap supplies one map, built on first use and kept in a static field.
 * That map copies the inherited entries and adds convertors for the creator ID, the department ID
 * string and the row list.
 */
package com.selnotix.kmss.kms.evaluate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskDeptFilter;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsEvaluateAskDeptFilterForm extends ExtendForm {

    /**
     * Every period and count value is kept as the submitted text; nothing in this form parses or
     * checks it, so an empty or malformed value stays exactly as given.
     */
    protected String fdCountStartTime = null;

    public String getFdCountStartTime() {
        return fdCountStartTime;
    }

    public void setFdCountStartTime(String fdCountStartTime) {
        this.fdCountStartTime = fdCountStartTime;
    }

    protected String fdCountEndTime = null;

    public String getFdCountEndTime() {
        return fdCountEndTime;
    }

    public void setFdCountEndTime(String fdCountEndTime) {
        this.fdCountEndTime = fdCountEndTime;
    }

    protected String docSubject = null;

    public String getDocSubject() {
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    protected String fdCreateTime = null;

    public String getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(String fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    protected String fdAlterTime = null;

    public String getFdAlterTime() {
        return fdAlterTime;
    }

    public void setFdAlterTime(String fdAlterTime) {
        this.fdAlterTime = fdAlterTime;
    }

    protected String fdCreatorId = null;

    public String getFdCreatorId() {
        return fdCreatorId;
    }

    public void setFdCreatorId(String fdCreatorId) {
        this.fdCreatorId = fdCreatorId;
    }

    protected String fdCreatorName = null;

    public String getFdCreatorName() {
        return fdCreatorName;
    }

    public void setFdCreatorName(String fdCreatorName) {
        this.fdCreatorName = fdCreatorName;
    }
    protected String fdTimeUnit = null;

    public String getFdTimeUnit() {
        return fdTimeUnit;
    }

    public void setFdTimeUnit(String fdTimeUnit) {
        this.fdTimeUnit = fdTimeUnit;
    }

    /**
     * The year and month bounds sit beside fdTimeUnit and the count start and end times; this form
     * does not relate them to one another, and none of them has a convertor registered in
     * getToModelPropertyMap.
     */
    protected String yearEndTime = null;

    public String getYearEndTime() {
        return yearEndTime;
    }

    public void setYearEndTime(String yearEndTime) {
        this.yearEndTime = yearEndTime;
    }

    protected String monthStartTime = null;

    public String getMonthStartTime() {
        return monthStartTime;
    }

    public void setMonthStartTime(String monthStartTime) {
        this.monthStartTime = monthStartTime;
    }

    protected String monthEndTime = null;

    public String getMonthEndTime() {
        return monthEndTime;
    }

    public void setMonthEndTime(String monthEndTime) {
        this.monthEndTime = monthEndTime;
    }

    protected String yearStartTime = null;

    public String getYearStartTime() {
        return yearStartTime;
    }

    public void setYearStartTime(String yearStartTime) {
        this.yearStartTime = yearStartTime;
    }

    /**
     * Display names for the chosen departments; only fdDeptIds gets a convertor below, so the
     * names are carried as plain text.
     */
    protected String fdDeptNames = null;

    public String getFdDeptNames() {
        return fdDeptNames;
    }

    public void setFdDeptNames(String fdDeptNames) {
        this.fdDeptNames = fdDeptNames;
    }

    /**
     * One string that may carry several IDs; its FormConvertor_IDsToModelList targets the model
     * property allDepts with SysOrgElement elements, unlike the single-ID convertor used for
     * fdCreatorId.
     */
    protected String fdDeptIds = null;

    public String getFdDeptIds() {
        return fdDeptIds;
    }

    public void setFdDeptIds(String fdDeptIds) {
        this.fdDeptIds = fdDeptIds;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        docSubject = null;
        fdCountStartTime = null;
        fdCountEndTime = null;
        // A new list object replaces the old one, so rows bound into this instance earlier are not
        // carried into the next binding; it is built with the same element class as the field
        // initializer.
        fdAskDeptCountList = new AutoArrayList(KmsEvaluateAskDeptCountForm.class);
        fdDeptNames = null;
        fdDeptIds = null;
        fdCreateTime = null;
        fdAlterTime = null;
        fdCreatorId = null;
        fdCreatorName = null;

        fdTimeUnit = null;
        yearEndTime = null;
        monthStartTime = null;
        monthEndTime = null;
        yearStartTime = null;


        super.reset(mapping, request);
    }

    /**
     * Row forms for the per-department counts; the list convertor registered under this name is
     * also given the name fdAskDeptFilter.
     */
    protected List<KmsEvaluateAskDeptCountForm> fdAskDeptCountList = new AutoArrayList(
            KmsEvaluateAskDeptCountForm.class);

    public List<KmsEvaluateAskDeptCountForm> getFdAskDeptCountList() {
        return fdAskDeptCountList;
    }

    public void setFdAskDeptCountList(List<KmsEvaluateAskDeptCountForm> fdAskDeptCountList) {
        this.fdAskDeptCountList = fdAskDeptCountList;
    }

    @Override
    public Class getModelClass() {
        return KmsEvaluateAskDeptFilter.class;
    }
    /**
     * One map for the whole class, shared by every instance; it stays null until the first
     * getToModelPropertyMap call fills it.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Built once: later calls return the same object, so the entries added here apply to every
        // later conversion of this form class.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // Inherited entries go in first, and the form-specific convertors below are added on
            // top of them.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());

            toModelPropertyMap.put("fdCreatorId", new FormConvertor_IDToModel(
                    "fdCreator", SysOrgElement.class));
            // 统计部门
            toModelPropertyMap.put("fdDeptIds", new FormConvertor_IDsToModelList(
                    "allDepts", SysOrgElement.class));

            // Converts the row forms in fdAskDeptCountList as a list. The second argument passes
            // the name fdAskDeptFilter alongside the list property name.
            toModelPropertyMap.put("fdAskDeptCountList",
                    new FormConvertor_FormListToModelList("fdAskDeptCountList",
                            "fdAskDeptFilter"));

        }
        return toModelPropertyMap;
    }
}
