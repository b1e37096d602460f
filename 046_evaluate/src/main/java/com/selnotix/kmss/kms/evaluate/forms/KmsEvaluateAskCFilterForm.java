/*
 * Carries the criteria and result rows of an evaluation filter: a counting window and time unit,
 * year and month bounds, subject, creator, selected categories and a list of per-category count
 * forms, all scalars as strings. It binds to KmsEvaluateAskCFilter. getToModelPropertyMap extends
 * the parent's mapping so the creator id becomes an organization element, the category ids become
 * the model list allDocCategory, and each child form in fdAskCCountList becomes a model linked
 * back through fdAskCFilter. reset clears every scalar, replaces the child list with an empty one,
 * and then runs the parent reset.
 */
package com.selnotix.kmss.kms.evaluate.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.evaluate.model.KmsEvaluateAskCFilter;
import com.selnotix.kmss.kms.log.model.KmsLogContextCategory;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

public class KmsEvaluateAskCFilterForm extends ExtendForm {


    /**
     * Start of the counting window, paired with fdCountEndTime; both are plain text, and this form
     * neither parses them nor checks their order.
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

    /**
     * Subject text with no converter entry added here, so it passes through the inherited mapping
     * only.
     */
    protected String docSubject = null;

    public String getDocSubject() {
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }


    /**
     * Creation and alteration times are strings as well; this form applies no date format to them.
     */
    protected String fdCreateTime = null;
    protected String fdAlterTime = null;

    public String getFdCreateTime() {
        return fdCreateTime;
    }

    public void setFdCreateTime(String fdCreateTime) {
        this.fdCreateTime = fdCreateTime;
    }

    public String getFdAlterTime() {
        return fdAlterTime;
    }

    public void setFdAlterTime(String fdAlterTime) {
        this.fdAlterTime = fdAlterTime;
    }

    /**
     * Creator id; getToModelPropertyMap maps it to fdCreator, a SysOrgElement reference.
     */
    protected String fdCreatorId = null;

    public String getFdCreatorId() {
        return fdCreatorId;
    }

    public void setFdCreatorId(String fdCreatorId) {
        this.fdCreatorId = fdCreatorId;
    }

    /**
     * Creator name for display; of the creator fields, only the id has an entry added below.
     */
    protected String fdCreatorName = null;

    public String getFdCreatorName() {
        return fdCreatorName;
    }

    public void setFdCreatorName(String fdCreatorName) {
        this.fdCreatorName = fdCreatorName;
    }

    /**
     * Time unit for the count, stored exactly as set, with no check here on which values are
     * allowed.
     */
    protected String fdTimeUnit = null;

    public String getFdTimeUnit() {
        return fdTimeUnit;
    }

    public void setFdTimeUnit(String fdTimeUnit) {
        this.fdTimeUnit = fdTimeUnit;
    }


    /**
     * One of four year and month bounds (yearStartTime, yearEndTime, monthStartTime,
     * monthEndTime); all four are free text that reset sets back to null.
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
     * Clears every scalar field and starts a new empty row list before calling the parent reset,
     * so after reset the form holds no criteria or rows from before.
     */
    @Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdCountStartTime = null;
        this.fdCountEndTime = null;
        this.docSubject = null;
        this.fdCreateTime = null;
        this.fdAlterTime = null;
        this.fdCreatorId = null;
        this.fdCreatorName = null;
        this.fdTimeUnit = null;
        this.yearEndTime = null;
        this.monthStartTime = null;
        this.monthEndTime = null;
        this.yearStartTime = null;
        // Using a fresh list rather than null keeps getFdAskCCountList from returning null, unless
        // setFdAskCCountList is later given null.
        this.fdAskCCountList = new AutoArrayList(KmsEvaluateAskCCountForm.class);
        this.docCategoryIds = null;
        this.docCategoryNames = null;
        super.reset(mapping, request);
    }

    /**
     * Child rows, one KmsEvaluateAskCCountForm each; the list is created with that element class
     * and feeds the fdAskCCountList converter.
     */
    protected List<KmsEvaluateAskCCountForm> fdAskCCountList = new AutoArrayList(KmsEvaluateAskCCountForm.class);

    public List<KmsEvaluateAskCCountForm> getFdAskCCountList() {
        return fdAskCCountList;
    }

    public void setFdAskCCountList(List<KmsEvaluateAskCCountForm> fdAskCCountList) {
        this.fdAskCCountList = fdAskCCountList;
    }

    /**
     * Ids of the selected categories held in a single String; they are converted as a whole into
     * the model list allDocCategory, so the model property name differs from this field's name.
     */
    protected String docCategoryIds = null;

    public String getDocCategoryIds() {
        return docCategoryIds;
    }

    public void setDocCategoryIds(String docCategoryIds) {
        this.docCategoryIds = docCategoryIds;
    }

    /**
     * Names that go with docCategoryIds, for display; no converter entry is added for this field.
     */
    protected String docCategoryNames = null;

    public String getDocCategoryNames() {
        return docCategoryNames;
    }

    public void setDocCategoryNames(String docCategoryNames) {
        this.docCategoryNames = docCategoryNames;
    }

    /**
     * One map per class, shared by all instances and null until the first getToModelPropertyMap
     * call.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    /**
     * Names KmsEvaluateAskCFilter as the model for this form.
     */
    @Override
	public Class getModelClass() {
        return KmsEvaluateAskCFilter.class;
    }

    @Override
	public FormToModelPropertyMap getToModelPropertyMap() {
        // Built only on the first call; every later call reuses the same map.
        if(toModelPropertyMap==null){
            toModelPropertyMap = new FormToModelPropertyMap();
            // Keeps the parent's entries so inherited mappings still apply next to the three added
            // here.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // fdCreatorId becomes fdCreator, a SysOrgElement reference.
            toModelPropertyMap.put("fdCreatorId",
                    new FormConvertor_IDToModel("fdCreator", SysOrgElement.class));
            // The id string fills the model's allDocCategory list with KmsLogContextCategory
            // models.
            toModelPropertyMap.put("docCategoryIds",
                    new FormConvertor_IDsToModelList("allDocCategory", KmsLogContextCategory.class));
            // Converts each child count form to a model, using fdAskCFilter as the linking
            // property, the same property the count form maps its fdAskCFilterId to.
            toModelPropertyMap.put("fdAskCCountList",
                    new FormConvertor_FormListToModelList("fdAskCCountList", "fdAskCFilter"));


        }
        // Returns the shared map, so callers get the same instance on every call.
        return toModelPropertyMap;
    }
}
