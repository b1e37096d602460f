/*
 * Holds the department statistics filter. Its fields cover a counting period given as start and
 * end times plus year, month and time-unit values, aggregate counts, creator data and a name. It
 * also holds the chosen departments and a list of KmsEvaluateDeptCountForm rows. reset clears all
 * of these and gives the form a new row list, so values from an earlier use do not remain.
 * getModelClass names KmsEvaluateDeptFilter. getToModelPropertyMap returns one class-wide map of
 * convertors for the creator ID, the department ID string and the row list. Each row's
 * fdDeptFilterId maps onto fdDeptFilter, the name the list convertor is also given.
 */
package com.selnotix.kmss.kms.evaluate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateDeptFilter;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsEvaluateDeptFilterForm extends ExtendForm {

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

    /**
     * Unlike the other fields these two are private, so subclasses reach them only through the
     * accessors.
     */
    private String yearStartTime = null;

    private String yearEndTime = null;

    //开始月份
    protected String monthStartTime;

    //结束月份
    protected String monthEndTime;

    public String getYearStartTime() {
        return yearStartTime;
    }

    public void setYearStartTime(String yearStartTime) {
        this.yearStartTime = yearStartTime;
    }

    public String getYearEndTime() {
        return yearEndTime;
    }

    public void setYearEndTime(String yearEndTime) {
        this.yearEndTime = yearEndTime;
    }

    public String getMonthStartTime() {
        return monthStartTime;
    }

    public void setMonthStartTime(String monthStartTime) {
        this.monthStartTime = monthStartTime;
    }

    public String getMonthEndTime() {
        return monthEndTime;
    }

    public void setMonthEndTime(String monthEndTime) {
        this.monthEndTime = monthEndTime;
    }

    protected String docSubject = null;

    public String getDocSubject() {
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    /**
     * fdTimeUnit, like the year and month fields, has no convertor registered here and is carried
     * as submitted text.
     */
    protected String fdTimeUnit = null;
    public String getFdTimeUnit() {
        return fdTimeUnit;
    }

    public void setFdTimeUnit(String fdTimeUnit) {
        this.fdTimeUnit = fdTimeUnit;
    }

    /**
     * Filter-level totals use the same six count names as each KmsEvaluateDeptCountForm row; this
     * form does not sum the rows into them.
     */
    protected String docReadCount = null;

    public String getDocReadCount() {
        return docReadCount;
    }

    public void setDocReadCount(String docReadCount) {
        this.docReadCount = docReadCount;
    }

    protected String docEvaluationCount = null;

    public String getDocEvaluationCount() {
        return docEvaluationCount;
    }

    public void setDocEvaluationCount(String docEvaluationCount) {
        this.docEvaluationCount = docEvaluationCount;
    }

    protected String docIntroduceCount = null;

    public String getDocIntroduceCount() {
        return docIntroduceCount;
    }

    public void setDocIntroduceCount(String docIntroduceCount) {
        this.docIntroduceCount = docIntroduceCount;
    }

    protected String docAddCount = null;

    public String getDocAddCount() {
        return docAddCount;
    }

    public void setDocAddCount(String docAddCount) {
        this.docAddCount = docAddCount;
    }

    protected String docDeleteCount = null;

    public String getDocDeleteCount() {
        return docDeleteCount;
    }

    public void setDocDeleteCount(String docDeleteCount) {
        this.docDeleteCount = docDeleteCount;
    }

    protected String docUpdateCount = null;

    public String getDocUpdateCount() {
        return docUpdateCount;
    }

    public void setDocUpdateCount(String docUpdateCount) {
        this.docUpdateCount = docUpdateCount;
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


    /**
     * fdCountName has no convertor of its own in getToModelPropertyMap and is carried as plain
     * text.
     */
    protected String fdCountName = null;

    public String getFdCountName() {
        return fdCountName;
    }

    public void setFdCountName(String fdCountName) {
        this.fdCountName = fdCountName;
    }

    protected String fdDeptNames = null;

    public String getFdDeptNames() {
        return fdDeptNames;
    }

    public void setFdDeptNames(String fdDeptNames) {
        this.fdDeptNames = fdDeptNames;
    }

    /**
     * A single string that may hold several department IDs; it is converted as a list into
     * allDepts, while fdDeptNames stays display text.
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

        fdCountStartTime = null;
        fdCountEndTime = null;
        docReadCount = null;
        docEvaluationCount = null;
        docIntroduceCount = null;
        docAddCount = null;
        docDeleteCount = null;
        docUpdateCount = null;
        fdCreateTime = null;
        fdAlterTime = null;
        fdCreatorId = null;
        fdCreatorName = null;
        fdCountName = null;
        fdDeptIds = null;
        fdDeptNames = null;
        docSubject = null;

        fdTimeUnit = null;
        yearStartTime = null;
        yearEndTime = null;
        monthStartTime = null;
        monthEndTime = null;

        // A fresh list object replaces the bound rows before the inherited reset runs, so no row
        // from an earlier binding survives.
        fdDeptCountList = new AutoArrayList(
                KmsEvaluateDeptCountForm.class);
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return KmsEvaluateDeptFilter.class;
    }

    /**
     * Rows typed as KmsEvaluateDeptCountForm; each carries fdDeptFilterId pointing at its parent
     * filter.
     */
    protected List<KmsEvaluateDeptCountForm> fdDeptCountList = new AutoArrayList(
            KmsEvaluateDeptCountForm.class);

    public List<KmsEvaluateDeptCountForm> getFdDeptCountList() {
        return fdDeptCountList;
    }

    public void setFdDeptCountList(List<KmsEvaluateDeptCountForm> fdDeptCountList) {
        this.fdDeptCountList = fdDeptCountList;
    }
    /**
     * volatile makes the fully built map visible to other threads once the field is assigned.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            // The map is filled in a local variable and published only at the end, so a thread
            // that sees a non-null field never sees a half-filled map. Two threads passing the
            // null check together may each build a map, and whichever assignment comes last is
            // kept.
            FormToModelPropertyMap map = new FormToModelPropertyMap();
            map.putAll(super.getToModelPropertyMap());

            map.put("fdCreatorId", new FormConvertor_IDToModel(
                    "fdCreator", SysOrgElement.class));
            // 统计部门
            map.put("fdDeptIds", new FormConvertor_IDsToModelList(
                    "allDepts", SysOrgElement.class));

            // The second argument, fdDeptFilter, matches the model property that
            // KmsEvaluateDeptCountForm maps its fdDeptFilterId onto.
            map.put("fdDeptCountList",
                    new FormConvertor_FormListToModelList("fdDeptCountList",
                            "fdDeptFilter"));
            // Assigned only after every put above, which is what keeps the published map complete.
            toModelPropertyMap = map;
        }
        return toModelPropertyMap;
    }
}
