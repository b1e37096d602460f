/*
 * Holds the editable state of a common form template as it moves between the web layer and the
 * SysFormCommonTemplate model. Setters receive request values, and reset prepares the form for
 * reuse. reset returns fdDisplayType, fdSaveAsNewEdition and fdIsChanged to their starting values
 * and sets most other fields to null. getModelClass names the target model. There is no override
 * of getToModelPropertyMap here, so conversion uses the map inherited from BaseCoreInnerForm.
 */
package com.selnotix.kmss.sys.xform.base.forms;

import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

@SuppressWarnings("serial")
public class SysFormCommonTemplateForm extends BaseCoreInnerForm {

    private String fdMultiLangContent;

    public String getFdMultiLangContent() {
        return fdMultiLangContent;
    }

    public void setFdMultiLangContent(String fdMultiLangContent) {
        this.fdMultiLangContent = fdMultiLangContent;
    }

    private String fdName = null;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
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
     * Defaults to "2". reset restores the same value, so a reused form starts with the same
     * display type as a new one.
     */
    private String fdDisplayType = Integer.toString(2);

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
     * Flag kept as text, starting as "false". reset puts it back to "false", and
     * fdSaveAsNewEdition below follows the same rule.
     */
    private String fdIsChanged = "false";

    public String getFdIsChanged() {
        return fdIsChanged;
    }

    public void setFdIsChanged(String fdIsChanged) {
        this.fdIsChanged = fdIsChanged;
    }

    /**
     * 是否另存为新版本
     */
    private String fdSaveAsNewEdition = "false";

    public String getFdSaveAsNewEdition() {
        return this.fdSaveAsNewEdition;
    }

    public void setFdSaveAsNewEdition(String fdSaveAsNewEdition) {
        this.fdSaveAsNewEdition = fdSaveAsNewEdition;
    }
    /**
     * 表单事件
     */
    private String fdFormEvent;
    public String getFdFormEvent() {
        return this.fdFormEvent;
    }
    public void setFdFormEvent(String fdFormEvent) {
        this.fdFormEvent = fdFormEvent;
    }

    /**
     * 表单实体名称
     */
    private String fdFormEntityName;

    public String getFdFormEntityName() {
        return this.fdFormEntityName;
    }

    public void setFdFormEntityName(String fdFormEntityName) {
        this.fdFormEntityName = fdFormEntityName;
    }

    /**
     * 表单主模型名称
     */
    private String fdMainModelName;

    public String getFdMainModelName() {
        return this.fdMainModelName;
    }

    public void setFdMainModelName(String fdMainModelName) {
        this.fdMainModelName = fdMainModelName;
    }

    /**
     * Restores the starting values instead of null for the display type and the two text flags.
     * fdMultiLangContent, fdIsUpTab, fdCss, fdCssDesigner and fdChangeLog are not listed, so they
     * keep their current values across a reset.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {

        fdDesignerHtml = null;
        fdMetadataXml = null;
        fdDisplayType = Integer.toString(2);
        fdFormFileName = null;
        fdSaveAsNewEdition = "false";
        fdIsChanged = "false";
        fdName = null;

        fdFormEvent = null;

        fdFormEntityName = null;
        fdMainModelName = null;

        fdFragmentSetIds = null;

        super.reset(mapping, request);
    }

    /**
     * Narrowed to Class<SysFormCommonTemplate>, so callers get the template model type without a
     * cast.
     */
    @Override
    public  Class<SysFormCommonTemplate> getModelClass() {
        return SysFormCommonTemplate.class;
    }

    /**
     * A primitive boolean, so it reads false until set. Its getter uses the get prefix rather than
     * is.
     */
    private boolean fdIsUpTab;

    public boolean getFdIsUpTab() {
        return fdIsUpTab;
    }

    public void setFdIsUpTab(boolean fdIsUpTab) {
        this.fdIsUpTab = fdIsUpTab;
    }

    /**
     * 表单样式
     */
    private String fdCss = null;

    public String getFdCss() {
        return fdCss;
    }

    public void setFdCss(String fdCss) {
        this.fdCss = fdCss;
    }

    private String fdCssDesigner =null;

    public String getFdCssDesigner() {
        return fdCssDesigner;
    }

    public void setFdCssDesigner(String fdCssDesigner) {
        this.fdCssDesigner = fdCssDesigner;
    }

    private String fdFragmentSetIds;
    public String getFdFragmentSetIds() {
        return fdFragmentSetIds;
    }
    public void setFdFragmentSetIds(String fdFragmentSetIds) {
        this.fdFragmentSetIds = fdFragmentSetIds;
    }

   private  String fdChangeLog ;

    public String getFdChangeLog() {
        return fdChangeLog;
    }

    public void setFdChangeLog(String fdChangeLog) {
        this.fdChangeLog = fdChangeLog;
    }


}
