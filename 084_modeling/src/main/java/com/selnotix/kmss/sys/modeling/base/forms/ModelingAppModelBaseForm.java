/*
 * Base form for ModelingAppModelBase records, holding name, icon, owning application, mechanism,
 * creator and alteration data, validity and flow switches, subject rule value and text, mechanism
 * config and table name. It also owns nested form-template, attachment and print-template form
 * objects and exposes them through the IAttachmentForm, ISysFormTemplateForm and
 * ISysPrintTemplateForm interfaces. reset restores the fields it lists to their defaults and then
 * calls the ExtendAuthTmpForm reset. getToModelPropertyMap builds a single map shared by every
 * instance: the parent's entries plus a converter that turns fdApplicationId into an fdApplication
 * reference of type ModelingApplication.
 */
package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModelBase;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.print.forms.SysPrintTemplateForm;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintTemplateForm;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpForm;
import com.selnotix.kmss.sys.xform.base.forms.SysFormTemplateForm;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class ModelingAppModelBaseForm extends ExtendAuthTmpForm implements
        IAttachmentForm, ISysFormTemplateForm,ISysPrintTemplateForm {
    private static final long serialVersionUID = 1L;

    protected String fdName;
    protected String fdIcon;
    protected String fdApplicationId;
    protected String fdApplicationName;
    protected String fdMechanism;
    private String docCreatorId;
    private String docCreatorName;
    private String docAlterorName = null;
    private String docAlterTime = null;
    private String docCreateTime = null;
    /**
     * Starts as the string "true", and reset puts the same value back.
     */
    private String fdValid = "true";
    /**
     * Kept as a Boolean wrapper, so it can be null until set; getFdEnableFlow hides that null.
     */
    protected Boolean fdEnableFlow;
    protected String fdBaseModelId;
    protected String fdSubjectRegulationValue;
    protected String fdSubjectRegulationText;
    private String fdMechanismConfig;
    // 对应数据库中的表名
    private String fdTableName;

    /**
     * Never returns null: an unset or null fdEnableFlow comes back as false, so callers can unbox
     * the result directly.
     */
    public Boolean getFdEnableFlow() {
        if (fdEnableFlow == null) {
            return false;
        }
        return fdEnableFlow;
    }

    public void setFdEnableFlow(Boolean fdEnableFlow) {
        this.fdEnableFlow = fdEnableFlow;
    }

    public String getFdBaseModelId() {
        return fdBaseModelId;
    }

    public void setFdBaseModelId(String fdBaseModelId) {
        this.fdBaseModelId = fdBaseModelId;
    }

    public String getFdValid() {
        return fdValid;
    }

    public void setFdValid(String fdValid) {
        this.fdValid = fdValid;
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

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getDocAlterorName() {
        return docAlterorName;
    }

    public void setDocAlterorName(String docAlterorName) {
        this.docAlterorName = docAlterorName;
    }

    public String getDocAlterTime() {
        return docAlterTime;
    }

    public void setDocAlterTime(String docAlterTime) {
        this.docAlterTime = docAlterTime;
    }

    public String getFdMechanism() {
        return fdMechanism;
    }

    public void setFdMechanism(String fdMechanism) {
        this.fdMechanism = fdMechanism;
    }

    public String getFdApplicationId() {
        return fdApplicationId;
    }

    public void setFdApplicationId(String fdApplicationId) {
        this.fdApplicationId = fdApplicationId;
    }

    public String getFdIcon() {
        return fdIcon;
    }

    public void setFdIcon(String fdIcon) {
        this.fdIcon = fdIcon;
    }

    public String getFdApplicationName() {
        return fdApplicationName;
    }

    public void setFdApplicationName(String fdApplicationName) {
        this.fdApplicationName = fdApplicationName;
    }

    public String getFdSubjectRegulationValue() {
        return fdSubjectRegulationValue;
    }

    public void setFdSubjectRegulationValue(String fdSubjectRegulationValue) {
        this.fdSubjectRegulationValue = fdSubjectRegulationValue;
    }

    public String getFdSubjectRegulationText() {
        return fdSubjectRegulationText;
    }

    public void setFdSubjectRegulationText(String fdSubjectRegulationText) {
        this.fdSubjectRegulationText = fdSubjectRegulationText;
    }

    public String getFdMechanismConfig() {
        return fdMechanismConfig;
    }

    public void setFdMechanismConfig(String fdMechanismConfig) {
        this.fdMechanismConfig = fdMechanismConfig;
    }

    public String getFdTableName() {
        return fdTableName;
    }

    public void setFdTableName(String fdTableName) {
        this.fdTableName = fdTableName;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Only the fields assigned here are reset in this method; fdName, docCreatorId,
        // docCreatorName, docCreateTime, fdEnableFlow, fdBaseModelId, fdExtFilePath, the nested
        // maps and the print form are not touched here.
        this.fdIcon = null;
        this.fdApplicationId = null;
        this.fdMechanism = null;
        this.docAlterorName = null;
        this.docAlterTime = null;
        this.fdValid = "true";
        this.fdApplicationName = null;
        // Restores the same "false" default the field is initialized with.
        this.authNotReaderFlag = "false";
        this.fdSubjectRegulationValue = null;
        this.fdSubjectRegulationText = null;
        this.fdMechanismConfig = null;
        this.fdTableName = null;
        // The parent reset runs after this class's own fields are restored.
        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return ModelingAppModelBase.class;
    }

    // ------------ 表单部分 -------------
    protected AutoHashMap sysFormTemplateForms = new AutoHashMap(
            SysFormTemplateForm.class);

    /**
     * Replaces the whole map object, so any form-template entries held in the previous map are no
     * longer reachable through this form.
     */
    public void setSysFormTemplateForms(AutoHashMap sysFormTemplateForms) {
        this.sysFormTemplateForms = sysFormTemplateForms;
    }

    @Override
    public AutoHashMap getSysFormTemplateForms() {
        return sysFormTemplateForms;
    }

    protected String fdExtFilePath;

    public String getFdExtFilePath() {
        return fdExtFilePath;
    }

    public void setFdExtFilePath(String filePath) {
        fdExtFilePath = filePath;
    }

    // ------------ 附件部分---------------
    protected AutoHashMap autoHashMap = new AutoHashMap(
            AttachmentDetailsForm.class);

    @Override
    public AutoHashMap getAttachmentForms() {
        return autoHashMap;
    }

    /**
     * Stored as a string, not a Boolean, with "false" as both the initial value and the value
     * reset restores.
     */
    protected String authNotReaderFlag = "false";// 默认为false

    public String getAuthNotReaderFlag() {
        return authNotReaderFlag;
    }

    public void setAuthNotReaderFlag(String authNotReaderFlag) {
        this.authNotReaderFlag = authNotReaderFlag;
    }

    /**
     * 打印模版配置
     *
     * @var sysPrintTemplateForm
     */
    private com.selnotix.kmss.sys.print.forms.SysPrintTemplateForm sysPrintTemplateForm = new com.selnotix.kmss.sys.print.forms.SysPrintTemplateForm();

    /**
     * 获取打印模版配置Form
     *
     * @see ISysPrintTemplateForm#getSysPrintTemplateForm()
     * @return sysPrintTemplateForm
     */
    @Override
    public com.selnotix.kmss.sys.print.forms.SysPrintTemplateForm getSysPrintTemplateForm() {
        // Returns the instance created at field initialization unless setSysPrintTemplateForm has
        // replaced it; reset does not replace it.
        return sysPrintTemplateForm;
    }

    /**
     * 设置打印模版配置Form
     *
     * @param form
     */
    public void setSysPrintTemplateForm(SysPrintTemplateForm form) {
        // Takes the same SysPrintTemplateForm type that the field declares by its fully qualified
        // name.
        this.sysPrintTemplateForm = form;
    }

    /**
     * Static, so one map serves every instance of this class. Because it is volatile, another
     * thread that sees the assigned map also sees its entries.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Two threads may both see null and build a map. Each builds the same entries, so
        // whichever assignment lands last is equivalent.
        if (toModelPropertyMap == null) {
            // The map is filled in a local variable and only then assigned to the shared field, so
            // no caller can get a map that is still half-filled.
            FormToModelPropertyMap map = new FormToModelPropertyMap();
            map.putAll(super.getToModelPropertyMap());
            map.put("fdApplicationId", new FormConvertor_IDToModel(
                    "fdApplication", ModelingApplication.class));
            toModelPropertyMap = map;
        }
        return toModelPropertyMap;
    }
}
