/*
 * Model of a supervision template. It holds the template's name, order, availability flag, type,
 * category and category property list, and form markup that is read and written lazily. It also
 * holds the workflow and form template lists, a numbering rule mapping, relation settings, and six
 * references to other templates of this same class. getToFormPropertyMap builds one class-wide
 * table that tells the converter how to copy these properties into KmSuperviseTempletForm. In that
 * table each referenced template or category becomes an id and name pair, and each list becomes
 * joined id and name strings. All other members are plain accessors, apart from the docXform pair.
 */
package com.selnotix.kmss.km.supervise.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseTempletForm;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.model.SysCategoryProperty;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmTemplateModel;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberModel;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainModel;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpModel;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateModel;

import java.util.ArrayList;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 督办模板
 */
public class KmSuperviseTemplet extends ExtendAuthTmpModel implements InterceptFieldEnabled, IBaseTemplateModel, ISysLbpmTemplateModel, ISysFormTemplateModel, ISysNumberModel, ISysRelationMainModel {
    /**
     * Names the form class that the property map below fills, so the converter knows which target
     * type to create.
     */
    @Override
    public Class<KmSuperviseTempletForm> getFormClass() {
        return KmSuperviseTempletForm.class;
    }

    /**
     * Static, so one map is shared by every instance. It stays null until the first call to
     * getToFormPropertyMap, which builds it.
     */
    private static com.selnotix.kmss.common.convertor.ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Only the first call builds the map. Every later call returns the same object, so
        // anything added here affects all templates.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // Parent entries are copied first, so the put calls below add to them or replace any
            // entry with the same key.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // The creation time goes through a converter set to the "datetime" type instead of
            // being copied as a raw value.
            toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common("docCreateTime").setDateTimeType("datetime"));
            // A dotted key reads a nested property. For example, the category's fdName is written
            // to the form field docCategoryName, and the next line copies its fdId to
            // docCategoryId.
            toFormPropertyMap.put("docCategory.fdName", "docCategoryName");
            toFormPropertyMap.put("docCategory.fdId", "docCategoryId");
            toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
            toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
            // The six self-references (change, make plan, feedback, stage, termination, setup)
            // follow the same pattern. Each yields a Name and an Id form field, so a null
            // reference simply leaves both empty on the form side.
            toFormPropertyMap.put("fdChange.fdName", "fdChangeName");
            toFormPropertyMap.put("fdChange.fdId", "fdChangeId");
            toFormPropertyMap.put("fdMakePlan.fdName", "fdMakePlanName");
            toFormPropertyMap.put("fdMakePlan.fdId", "fdMakePlanId");
            toFormPropertyMap.put("fdFeedback.fdName", "fdFeedbackName");
            toFormPropertyMap.put("fdFeedback.fdId", "fdFeedbackId");
            toFormPropertyMap.put("fdStage.fdName", "fdStageName");
            toFormPropertyMap.put("fdStage.fdId", "fdStageId");
            toFormPropertyMap.put("fdTermination.fdName", "fdTerminationName");
            toFormPropertyMap.put("fdTermination.fdId", "fdTerminationId");
            toFormPropertyMap.put("fdSetup.fdName", "fdSetupName");
            toFormPropertyMap.put("fdSetup.fdId", "fdSetupId");
            // The colon-separated pairs line up by position: each reader's fdId feeds
            // authReaderIds and its fdName feeds authReaderNames, joined into one string per
            // field.
            toFormPropertyMap.put("authReaders",
                new ModelConvertor_ModelListToString("authReaderIds:authReaderNames",
                    "fdId:fdName"));
            toFormPropertyMap.put("authTmpReaders",
                new ModelConvertor_ModelListToString("authTmpReaderIds:authTmpReaderNames",
                    "fdId:fdName"));
            toFormPropertyMap.put("authTmpAttCopys",
                new ModelConvertor_ModelListToString("authTmpAttCopyIds:authTmpAttCopyNames",
                    "fdId:fdName"));
            toFormPropertyMap.put("authTmpAttDownloads",
                new ModelConvertor_ModelListToString("authTmpAttDownloadIds:authTmpAttDownloadNames",
                    "fdId:fdName"));
            toFormPropertyMap.put("authTmpAttPrints",
                new ModelConvertor_ModelListToString("authTmpAttPrintIds:authTmpAttPrintNames",
                    "fdId:fdName"));
            // Category properties use the same list-to-string conversion into docPropertieIds and
            // docPropertieNames. The form field names are spelled exactly this way, and they must
            // match the form.
            toFormPropertyMap.put("docProperties",
                new ModelConvertor_ModelListToString("docPropertieIds:docPropertieNames",
                    "fdId:fdName"));
        }
        return toFormPropertyMap;
    }

    @Override
    public void recalculateFields() {
        super.recalculateFields();
    }

    private String fdName;

    @Override
    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    private Integer fdOrder;

    public Integer getFdOrder() {
        return this.fdOrder;
    }

    public void setFdOrder(Integer fdOrder) {
        this.fdOrder = fdOrder;
    }

    private Boolean fdIsAvailable;

    public Boolean getFdIsAvailable() {
        return this.fdIsAvailable;
    }

    public void setFdIsAvailable(Boolean fdIsAvailable) {
        this.fdIsAvailable = fdIsAvailable;
    }

    /**
     * Reads through readLazyField with the key "docXform" and the current field value, instead of
     * returning the field directly.
     */
    public String getDocXform() {
        return (String) readLazyField("docXform", docXform);
    }

    public void setDocXform(String docXform) {
        // The field takes whatever writeLazyField returns, given the key, the old value and the
        // new value. Assigning the field directly would skip that call.
        this.docXform = (String) writeLazyField("docXform",
            this.docXform, docXform);
    }

    private String docXform;

    private Boolean docUseXform;

    public Boolean getDocUseXform() {
        return this.docUseXform;
    }

    public void setDocUseXform(Boolean docUseXform) {
        this.docUseXform = docUseXform;
    }

    private SysCategoryMain docCategory;

    public SysCategoryMain getDocCategory() {
        return docCategory;
    }

    public void setDocCategory(SysCategoryMain docCategory) {
        this.docCategory = docCategory;
    }

    /**
     * Starts as an empty list, so the getter returns a usable list on a new object unless the
     * setter is given null.
     */
    private java.util.List<SysCategoryProperty> docProperties = new ArrayList<SysCategoryProperty>();

    public java.util.List<SysCategoryProperty> getDocProperties() {
        return docProperties;
    }

    public void setDocProperties(java.util.List<SysCategoryProperty> docProperties) {
        this.docProperties = docProperties;
    }

    /**
     * A raw List, so the element type is not fixed here.
     */
    private List sysWfTemplateModels;

    public List getSysWfTemplateModels() {
        return sysWfTemplateModels;
    }

    public void setSysWfTemplateModels(List sysWfTemplateModels) {
        this.sysWfTemplateModels = sysWfTemplateModels;
    }

    private List sysFormTemplateModels;

    public List getSysFormTemplateModels() {
        return sysFormTemplateModels;
    }

    public void setSysFormTemplateModels(List sysFormTemplateModels) {
        this.sysFormTemplateModels = sysFormTemplateModels;
    }

    /**
     * 编号规则
     */
    private SysNumberMainMapp sysNumberMainMappModel = new SysNumberMainMapp();

    /**
     * The mapping is created together with the object, so the getter is non-null unless the setter
     * is given null.
     */
    public SysNumberMainMapp getSysNumberMainMappModel() {
        return sysNumberMainMappModel;
    }

    public void setSysNumberMainMappModel(
            SysNumberMainMapp sysNumberMainMappModel) {
        this.sysNumberMainMappModel = sysNumberMainMappModel;
    }

    /**
     * No relation until one is set. The separator below also starts as null.
     */
    private SysRelationMain sysRelationMain = null;

    public SysRelationMain getSysRelationMain() {
        return sysRelationMain;
    }

    public void setSysRelationMain(SysRelationMain sysRelationMain) {
        this.sysRelationMain = sysRelationMain;
    }

    private String relationSeparate = null;

    public String getRelationSeparate() {
        return relationSeparate;
    }

    public void setRelationSeparate(String relationSeparate) {
        this.relationSeparate = relationSeparate;
    }


    private String fdType;

    public String getFdType() {
        return fdType;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }

    /**
     * Refers to another template of the same class. The property map turns it into fdChangeName
     * and fdChangeId.
     */
    private KmSuperviseTemplet fdChange;

    public KmSuperviseTemplet getFdChange() {
        return fdChange;
    }

    public void setFdChange(KmSuperviseTemplet fdChange){
        this.fdChange = fdChange;
    }

    private KmSuperviseTemplet fdMakePlan;

    public KmSuperviseTemplet getFdMakePlan() {
        return fdMakePlan;
    }

    public void setFdMakePlan(KmSuperviseTemplet fdMakePlan){
        this.fdMakePlan = fdMakePlan;
    }

    private KmSuperviseTemplet fdFeedback;

    public KmSuperviseTemplet getFdFeedback() {
        return fdFeedback;
    }

    public void setFdFeedback(KmSuperviseTemplet fdFeedback) {
        this.fdFeedback = fdFeedback;
    }

    private KmSuperviseTemplet fdTermination;

    public KmSuperviseTemplet getFdTermination() {
        return fdTermination;
    }

    public void setFdTermination(KmSuperviseTemplet fdTermination) {
        this.fdTermination = fdTermination;
    }

    private KmSuperviseTemplet fdSetup;

    public KmSuperviseTemplet getFdSetup() {
        return fdSetup;
    }

    public void setFdSetup(KmSuperviseTemplet fdSetup) {
        this.fdSetup = fdSetup;
    }

    private KmSuperviseTemplet fdStage;

    public KmSuperviseTemplet getFdStage() {
        return fdStage;
    }

    public void setFdStage(KmSuperviseTemplet fdStage) {
        this.fdStage = fdStage;
    }
}
