/*
 * Carries the request fields of one saved history snapshot of a common form template, for
 * conversion to and from the SysFormCommonTempHistory model. Setters take the submitted values,
 * reset clears them before the form is filled again, and getToModelPropertyMap tells the base
 * conversion how fields become model properties. The template link travels as the string
 * fdTemplateId, which the property map turns into the model's fdTemplate reference. The fdTemplate
 * field in this form is a separate object reference that the map does not use.
 */
package com.selnotix.kmss.sys.xform.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTempHistory;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

@SuppressWarnings("serial")
public class SysFormCommonTempHistoryForm extends BaseCoreInnerForm {

    private String fdName;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    /**
     * 实体Bean全限定名: com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate
     */
    private SysFormCommonTemplate fdTemplate;

    public SysFormCommonTemplate getFdTemplate() {
        return fdTemplate;
    }

    public void setFdTemplate(SysFormCommonTemplate fdTemplate) {
        this.fdTemplate = fdTemplate;
    }


    private String fdMultiLangContent;

    public String getFdMultiLangContent() {
        return fdMultiLangContent;
    }

    public void setFdMultiLangContent(String fdMultiLangContent) {
        this.fdMultiLangContent = fdMultiLangContent;
    }

    private String fdDesignerHtml;

    public String getFdDesignerHtml() {
        return fdDesignerHtml;
    }

    public void setFdDesignerHtml(String fdDesignerHtml) {
        this.fdDesignerHtml = fdDesignerHtml;
    }

    private String fdMetadataXml;

    public String getFdMetadataXml() {
        return fdMetadataXml;
    }

    public void setFdMetadataXml(String fdMetadataXml) {
        this.fdMetadataXml = fdMetadataXml;
    }

    /**
     * Starts as "2" on a new instance, but reset sets it to null, so after a reset it holds only
     * what the request submits.
     */
    private String fdDisplayType =Integer.toString(2);

    public String getFdDisplayType() {
        return this.fdDisplayType;
    }

    public void setFdDisplayType(String fdDisplayType) {
        this.fdDisplayType = fdDisplayType;
    }

    private String fdFormFileName;

    public String getFdFormFileName() {
        return this.fdFormFileName;
    }

    public void setFdFormFileName(String fdFormFileName) {
        this.fdFormFileName = fdFormFileName;
    }

    /**
     * 修改时间
     */
    private Date fdAlterTime;

    public Date getFdAlterTime() {
        return this.fdAlterTime;
    }

    public void setFdAlterTime(Date fdAlterTime) {
        this.fdAlterTime = fdAlterTime;
    }

    /**
     * 模版版本号
     */
    private String fdTemplateEdition;

    public String getFdTemplateEdition() {
        return this.fdTemplateEdition;
    }

    public void setFdTemplateEdition(String fdTemplateEdition) {
        this.fdTemplateEdition = fdTemplateEdition;
    }

    private String fdCss =null;

    public String getFdCss() {
        return fdCss;
    }

    public void setFdCss(String fdCss) {
        this.fdCss = fdCss;
    }

    private String fdCssDesigner = null;

    public String getFdCssDesigner() {
        return fdCssDesigner;
    }

    public void setFdCssDesigner(String fdCssDesigner) {
        this.fdCssDesigner = fdCssDesigner;
    }

    /**
     * Id string of the owning template. The property map converts this value, not the fdTemplate
     * field, into the model's template reference.
     */
    private String fdTemplateId;

    public String getFdTemplateId() {
        return fdTemplateId;
    }

    public void setFdTemplateId(String fdTemplateId) {
        this.fdTemplateId = fdTemplateId;
    }

    private String fdAlterorId;

    public String getFdAlterorId() {
        return fdAlterorId;
    }

    public void setFdAlterorId(String fdAlterorId) {
        this.fdAlterorId = fdAlterorId;
    }

    private String fdAlterorName;

    public String getFdAlterorName() {
        return fdAlterorName;
    }

    public void setFdAlterorName(String fdAlterorName) {
        this.fdAlterorName = fdAlterorName;
    }

    private String fdMainModelName;

    public String getFdMainModelName() {
        return this.fdMainModelName;
    }

    public void setFdMainModelName(String fdMainModelName) {
        this.fdMainModelName = fdMainModelName;
    }

    /**
     * Sets the per-request fields to null, then lets the base class reset its own state. Unlike
     * the template form, fdDisplayType is set to null here rather than returned to "2".
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdMultiLangContent = null;
        fdDesignerHtml = null;
        fdMetadataXml = null;
        fdDisplayType = null;
        fdFormFileName = null;
        fdAlterTime = null;
        fdFragmentSetIds=null;
        fdAlterorId = null;
        fdAlterorName = null;
        fdTemplateEdition = null;
        fdCss = null;
        fdCssDesigner = null;
        fdTemplateId = null;
        fdFragmentSetIds = null;
        fdMainModelName = null;
        super.reset(mapping, request);
    }

    /**
     * Names the model type the base form converts to and from. Conversion therefore targets the
     * history model, not SysFormCommonTemplate.
     */
    @Override
    public Class getModelClass() {
        return SysFormCommonTempHistory.class;
    }

    /**
     * One map shared by every instance of this class. It stays null until the first call to
     * getToModelPropertyMap.
     */
    private static FormToModelPropertyMap toModelPropertyMap = null;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Built only once: it copies the entries the parent map holds at that moment and then adds
        // the template-id entry. Every later call returns the same cached map, so entries the
        // parent gains afterwards are not picked up.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // Maps the submitted fdTemplateId to the model's fdTemplate property, resolved by id
            // against SysFormCommonTemplate.
            toModelPropertyMap.put("fdTemplateId", new FormConvertor_IDToModel("fdTemplate", SysFormCommonTemplate.class));
            toModelPropertyMap.put("fdTemplateId", new FormConvertor_IDToModel("fdTemplate", SysFormCommonTemplate.class));
        }
        return toModelPropertyMap;
    }

    private String fdFragmentSetIds;

    public String getFdFragmentSetIds() {
        return fdFragmentSetIds;
    }

    public void setFdFragmentSetIds(String fdFragmentSetIds) {
        this.fdFragmentSetIds = fdFragmentSetIds;
    }
}
