/*
 * Holds the agenda category settings as plain strings. The begin time, end time, subject, notifier
 * and locate entries each keep an id, a name and a formula, and the notifier also has a select
 * type. The condition entry keeps only a name and a formula. reset returns every field to its
 * initial value before the parent's reset runs. getToModelPropertyMap builds its map once for the
 * whole class: it takes the parent's entries and adds six entries that key each formula property
 * to an id-named property.
 */
package com.selnotix.kmss.sys.agenda.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.agenda.model.SysAgendaCategory;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * The model class is SysAgendaCategory. SysAgendaMainForm declares the same fields, reset steps
 * and map entries, so a change here usually needs the matching change there.
 */
public class SysAgendaCategoryForm extends BaseCoreInnerForm {

    /**
     * 日程开始时间字段ID
     */
    protected String fdBeginTimeFieldId = null;

    /**
     * 日程开始时间字段名称
     */
    protected String fdBeginTimeFieldName = null;
    
    /**
     * 日程开始时间字段表达式
     */
    protected String fdBeginTimeFieldFormula = null;

    /**
     * 日程结束时间字段ID
     */
    protected String fdEndTimeFieldId = null;

    /**
     * 日程结束时间字段名称
     */
    protected String fdEndTimeFieldName = null;

    /**
     * 日程结束时间字段表达式
     */
    protected String fdEndTimeFieldFormula = null;
    
    /**
     * 日程主题字段ID
     */
    protected String fdSubjectFieldId = null;

    /**
     * 日程主题字段名称
     */
    protected String fdSubjectFieldName = null;

    /**
     * 日程主题字段表达式
     */
    protected String fdSubjectFieldFormula = null;
    
    /**
     * 日程知会对象ID
     */
    protected String fdNotifierIdFieldId = null;
    
    /**
     * 日程知会对象类型
     */
    protected String fdNotifierSelectType = "formula";

    /**
     * 日程知会对象字段名称
     */
    protected String fdNotifierIdFieldName = null;

    /**
     * 日程知会对象字段表达式
     */
    protected String fdNotifierIdFieldFormula = null;
    
    /**
     * 日程定位字段ID
     */
    protected String fdLocateFieldId = null;

    /**
     * 日程定位字段名称
     */
    protected String fdLocateFieldName = null;

    /**
     * 日程定位字段表达式
     */
    protected String fdLocateFieldFormula = null;
    
    /**
     * Name of the condition entry. Unlike the other entries, the condition has no separate id
     * field on this form.
     */
    protected String fdConditionFieldName = null;
    
    /**
     * Formula of the condition entry. getToModelPropertyMap keys this property to the name
     * fdConditionFieldId.
     */
    protected String fdConditionFieldFormula = null;
    
    /**
     * Returns null on a new or reset form. Every getter here does the same except
     * getFdNotifierSelectType.
     */
    public String getFdBeginTimeFieldId() {
        return fdBeginTimeFieldId;
    }

    /**
     * Stores the value as given, with no trimming, validation or null check. The other setters
     * behave the same way.
     */
    public void setFdBeginTimeFieldId(String fdBeginTimeFieldId) {
        this.fdBeginTimeFieldId = fdBeginTimeFieldId;
    }

    public String getFdBeginTimeFieldName() {
        return fdBeginTimeFieldName;
    }

    public void setFdBeginTimeFieldName(String fdBeginTimeFieldName) {
        this.fdBeginTimeFieldName = fdBeginTimeFieldName;
    }

    public String getFdEndTimeFieldId() {
        return fdEndTimeFieldId;
    }

    public void setFdEndTimeFieldId(String fdEndTimeFieldId) {
        this.fdEndTimeFieldId = fdEndTimeFieldId;
    }

    public String getFdEndTimeFieldName() {
        return fdEndTimeFieldName;
    }

    public void setFdEndTimeFieldName(String fdEndTimeFieldName) {
        this.fdEndTimeFieldName = fdEndTimeFieldName;
    }

    public String getFdSubjectFieldId() {
        return fdSubjectFieldId;
    }

    public void setFdSubjectFieldId(String fdSubjectFieldId) {
        this.fdSubjectFieldId = fdSubjectFieldId;
    }

    public String getFdSubjectFieldName() {
        return fdSubjectFieldName;
    }

    public void setFdSubjectFieldName(String fdSubjectFieldName) {
        this.fdSubjectFieldName = fdSubjectFieldName;
    }

    /**
     * Returns "formula" on a new or reset form until setFdNotifierSelectType stores another value.
     */
    public String getFdNotifierSelectType() {
        return fdNotifierSelectType;
    }

    /**
     * Accepts any string, including null. Nothing here compares it with "formula" or any other
     * choice.
     */
    public void setFdNotifierSelectType(String fdNotifierSelectType) {
        this.fdNotifierSelectType = fdNotifierSelectType;
    }

    public String getFdNotifierIdFieldId() {
        return fdNotifierIdFieldId;
    }

    public void setFdNotifierIdFieldId(String fdNotifierIdFieldId) {
        this.fdNotifierIdFieldId = fdNotifierIdFieldId;
    }

    public String getFdNotifierIdFieldName() {
        return fdNotifierIdFieldName;
    }

    public void setFdNotifierIdFieldName(String fdNotifierIdFieldName) {
        this.fdNotifierIdFieldName = fdNotifierIdFieldName;
    }

    public String getFdLocateFieldId() {
        return fdLocateFieldId;
    }

    public void setFdLocateFieldId(String fdLocateFieldId) {
        this.fdLocateFieldId = fdLocateFieldId;
    }

    public String getFdLocateFieldName() {
        return fdLocateFieldName;
    }

    public void setFdLocateFieldName(String fdLocateFieldName) {
        this.fdLocateFieldName = fdLocateFieldName;
    }

    public String getFdBeginTimeFieldFormula() {
        return fdBeginTimeFieldFormula;
    }

    public void setFdBeginTimeFieldFormula(String fdBeginTimeFieldFormula) {
        this.fdBeginTimeFieldFormula = fdBeginTimeFieldFormula;
    }

    public String getFdEndTimeFieldFormula() {
        return fdEndTimeFieldFormula;
    }

    public void setFdEndTimeFieldFormula(String fdEndTimeFieldFormula) {
        this.fdEndTimeFieldFormula = fdEndTimeFieldFormula;
    }

    public String getFdSubjectFieldFormula() {
        return fdSubjectFieldFormula;
    }

    public void setFdSubjectFieldFormula(String fdSubjectFieldFormula) {
        this.fdSubjectFieldFormula = fdSubjectFieldFormula;
    }

    public String getFdNotifierIdFieldFormula() {
        return fdNotifierIdFieldFormula;
    }

    public void setFdNotifierIdFieldFormula(String fdNotifierIdFieldFormula) {
        this.fdNotifierIdFieldFormula = fdNotifierIdFieldFormula;
    }

    public String getFdLocateFieldFormula() {
        return fdLocateFieldFormula;
    }

    public void setFdLocateFieldFormula(String fdLocateFieldFormula) {
        this.fdLocateFieldFormula = fdLocateFieldFormula;
    }
    
    /**
     * There is no matching id accessor, because the form keeps only a name and a formula for the
     * condition.
     */
    public String getFdConditionFieldName() {
        return fdConditionFieldName;
    }

    public void setFdConditionFieldName(String fdConditionFieldName) {
        this.fdConditionFieldName = fdConditionFieldName;
    }

    public String getFdConditionFieldFormula() {
        return fdConditionFieldFormula;
    }

    public void setFdConditionFieldFormula(String fdConditionFieldFormula) {
        this.fdConditionFieldFormula = fdConditionFieldFormula;
    }
    
    /**
     * Puts every field declared here back to its initializer value, so a reused instance holds
     * nothing from its earlier use. Seventeen fields become null and fdNotifierSelectType becomes
     * "formula".
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdBeginTimeFieldId = null;
        fdBeginTimeFieldName = null;
        fdEndTimeFieldId = null;
        fdEndTimeFieldName = null;
        fdSubjectFieldId = null;
        fdSubjectFieldName = null;
        fdNotifierIdFieldId = null;
        fdNotifierIdFieldName = null;
        fdLocateFieldId = null;
        fdLocateFieldName = null;
        fdBeginTimeFieldFormula = null;
        fdEndTimeFieldFormula = null;
        fdSubjectFieldFormula = null;
        fdNotifierIdFieldFormula = null;
        fdLocateFieldFormula = null;
        fdConditionFieldName = null;
        fdConditionFieldFormula = null;
        // Restores the same default as the field initializer rather than null. As a result,
        // getFdNotifierSelectType after a reset matches a freshly built form.
        fdNotifierSelectType = "formula";
        // The parent's reset runs last, after this class's own fields are cleared. The fields it
        // declares are left for it to handle.
        super.reset(mapping, request);
    }

    /**
     * Names the model type this form pairs with. SysAgendaMainForm returns SysAgendaMain here
     * instead.
     */
    public Class getModelClass() {
        return SysAgendaCategory.class;
    }

    /**
     * Static, so one map is built and then shared by every instance of this form. It stays null
     * until the first getToModelPropertyMap call.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    /**
     * Builds the map lazily. The first call copies the parent's entries and adds six formula-to-id
     * entries, and every later call returns that same object.
     */
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Example: the first call finds null and builds the map. A second call finds it already
        // set and goes straight to the return.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // The parent's entries go in first, so the six entries below sit alongside them in one
            // map.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // Each entry keys a formula property to the id-named property of the same entry, for
            // example fdSubjectFieldFormula to fdSubjectFieldId. The name properties get no entry
            // here.
            toModelPropertyMap.put("fdSubjectFieldFormula", "fdSubjectFieldId");
            toModelPropertyMap.put("fdBeginTimeFieldFormula", "fdBeginTimeFieldId");
            toModelPropertyMap.put("fdEndTimeFieldFormula", "fdEndTimeFieldId");
            toModelPropertyMap.put("fdNotifierIdFieldFormula", "fdNotifierIdFieldId");
            toModelPropertyMap.put("fdLocateFieldFormula", "fdLocateFieldId");
            toModelPropertyMap.put("fdConditionFieldFormula", "fdConditionFieldId");
        }
        return toModelPropertyMap;
    }
}
