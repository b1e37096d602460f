/*
 * Carries the values of one KmSuperviseTemplet between request strings and the model, along with
 * nested forms for workflow templates, form templates, numbering and relations that its four
 * interfaces expose. Scalar values arrive as strings through the setters. getToModelPropertyMap
 * tells the form-to-model conversion which single ids become references and which id strings
 * become lists of org elements or category properties. reset clears every string field and both
 * AutoHashMaps before the superclass reset, so a reused instance starts empty. The property map is
 * one static instance, built on the first call and shared by every instance after that.
 */
package com.selnotix.kmss.km.supervise.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTemplet;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.model.SysCategoryProperty;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmTemplateForm;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmTemplateForm;
import com.selnotix.kmss.sys.number.forms.SysNumberMainMappForm;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainForm;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainForm;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpForm;
import com.selnotix.kmss.sys.xform.base.forms.SysFormTemplateForm;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 督办模板Form
 */
public class KmSuperviseTempletForm extends ExtendAuthTmpForm implements
        ISysLbpmTemplateForm, ISysFormTemplateForm, ISysNumberForm,
        ISysRelationMainForm {

    /**
     * Built lazily by getToModelPropertyMap and kept in a static field, so one map serves every
     * instance of this form. An entry added to it changes the conversion for all instances, not
     * just the one that made the call.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    private String fdName;

    private String fdOrder;

    private String docCreateTime;

    private String fdIsAvailable;

    private String docXform;

    private String docUseXform;

    private String docCategoryId;

    private String docCategoryName;

    private String docCreatorId;

    private String docCreatorName;

    private String docPropertieIds;

    private String docPropertieNames;

    /**
     * Keyed map whose entries are of the class passed to its constructor, LbpmTemplateForm. There
     * is no setter, so this same object lives as long as the form does, and reset empties it
     * rather than replacing it.
     */
    private AutoHashMap sysWfTemplateForms = new AutoHashMap(
            LbpmTemplateForm.class);

    /**
     * Same arrangement as sysWfTemplateForms, but for SysFormTemplateForm entries. It also has no
     * setter and is emptied in place by reset.
     */
    private AutoHashMap sysFormTemplateForms = new AutoHashMap(
            SysFormTemplateForm.class);

    /**
     * 扩展文件路径
     */
    private String fdExtFilePath;

    /**
     * Created eagerly, so the getter returns an object from the start unless the setter is later
     * given null. reset leaves this object and its contents in place.
     */
    private SysNumberMainMappForm sysNumberMainMappForm = new SysNumberMainMappForm();

    /**
     * Created eagerly and never reassigned in this class, since it has no setter. reset does not
     * touch it, so it keeps whatever it held before.
     */
    private SysRelationMainForm sysRelationMainForm = new SysRelationMainForm();

    /**
     * 督办类型
     */
    private String fdType;

    /**
     * 指标变更反馈Id
     */
    private String fdChangeId;

    /**
     * 指标变更反馈名称
     */
    private String fdChangeName;

    /**
     * 计划制定/下达id
     */
    private String fdMakePlanId;

    /**
     * 计划制定/下达名字
     */
    private String fdMakePlanName;


    /**
     * 指标考评/反馈Id
     */
    private String fdFeedbackId;

    /**
     * 指标考评/反馈Name
     */
    private String fdFeedbackName;

    /**
     * 进度/阶段完成成果ID
     */
    private String fdStageId;

    /**
     * 进度/阶段完成成果name
     */
    private String fdStageName;

    /**
     * 项目终止Id
     */
    private String fdTerminationId;

    /**
     * 项目终止name
     */
    private String fdTerminationName;

    /**
     * 项目启动Id
     */
    private String fdSetupId;

    /**
     * 项目启动name
     */
    private String fdSetupName;

    /**
     * Nulls every string field and empties both AutoHashMaps, then delegates to the superclass so
     * the inherited fields are cleared too. sysNumberMainMappForm and sysRelationMainForm keep the
     * objects they already hold.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdName = null;
        this.fdOrder = null;
        this.docCreateTime = null;
        this.fdIsAvailable = null;
        this.docXform = null;
        this.docUseXform = null;
        this.docCategoryId = null;
        this.docCategoryName = null;
        this.docCreatorId = null;
        this.docCreatorName = null;
        this.docPropertieIds = null;
        this.docPropertieNames = null;
        this.fdType = null;
        this.fdChangeId = null;
        this.fdChangeName = null;
        this.fdMakePlanId = null;
        this.fdMakePlanName = null;
        this.fdFeedbackId = null;
        this.fdFeedbackName = null;
        this.fdStageId = null;
        this.fdStageName = null;
        this.fdTerminationId = null;
        this.fdTerminationName = null;
        this.fdSetupId = null;
        this.fdSetupName = null;
        // The maps are cleared in place because the getters hand out these same instances and no
        // setter exists to swap in new ones.
        sysWfTemplateForms.clear();
        this.fdExtFilePath = null;
        sysFormTemplateForms.clear();
        super.reset(mapping, request);
    }

    /**
     * Names the model class this form's values are converted into. The same class is also the
     * target type of the six id convertors for the fdChange to fdSetup links below.
     */
    @Override
    public Class<KmSuperviseTemplet> getModelClass() {
        return KmSuperviseTemplet.class;
    }

    /**
     * Builds, on the first call, a map from form property names to convertors and returns that
     * same map on every later call. Changing an entry here changes the conversion for all
     * instances, because the map is static.
     */
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // The superclass entries are copied first, so any key put below under the same name
            // replaces the inherited rule instead of being overwritten by it.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap.addNoConvertProperty("docCreateTime");
            // Each of these six ids maps to a model property of class KmSuperviseTemplet. For
            // example, the string in fdChangeId goes to the model property fdChange, so the link
            // points at another object of this same model class.
            toModelPropertyMap.put("fdChangeId", new FormConvertor_IDToModel(
                    "fdChange", KmSuperviseTemplet.class));
            toModelPropertyMap.put("fdMakePlanId",
                    new FormConvertor_IDToModel("fdMakePlan",
                            KmSuperviseTemplet.class));
            toModelPropertyMap.put("fdFeedbackId",
                    new FormConvertor_IDToModel("fdFeedback",
                            KmSuperviseTemplet.class));
            toModelPropertyMap.put("fdStageId",
                    new FormConvertor_IDToModel("fdStage",
                            KmSuperviseTemplet.class));
            toModelPropertyMap.put("fdTerminationId",
                    new FormConvertor_IDToModel("fdTermination",
                            KmSuperviseTemplet.class));
            toModelPropertyMap.put("fdSetupId", new FormConvertor_IDToModel(
                    "fdSetup", KmSuperviseTemplet.class));
            // docCategoryId maps to docCategory with SysCategoryMain as its class. This differs
            // from the six entries above, which target this model class.
            toModelPropertyMap.put("docCategoryId",
                    new FormConvertor_IDToModel("docCategory",
                            SysCategoryMain.class));
            // None of the auth ids keys names a field declared in this class. Each maps one string
            // of ids to a list property of SysOrgElement objects, for example authReaderIds to
            // authReaders.
            toModelPropertyMap.put("authReaderIds",
                    new FormConvertor_IDsToModelList("authReaders",
                            SysOrgElement.class));
            toModelPropertyMap.put("authTmpReaderIds",
                    new FormConvertor_IDsToModelList("authTmpReaders",
                            SysOrgElement.class));
            toModelPropertyMap.put("authTmpAttCopyIds",
                    new FormConvertor_IDsToModelList("authTmpAttCopys",
                            SysOrgElement.class));
            toModelPropertyMap.put("authTmpAttDownloadIds",
                    new FormConvertor_IDsToModelList("authTmpAttDownloads",
                            SysOrgElement.class));
            toModelPropertyMap.put("authTmpAttPrintIds",
                    new FormConvertor_IDsToModelList("authTmpAttPrints",
                            SysOrgElement.class));
            // docPropertieIds, held here as one string, maps to the list property docProperties of
            // SysCategoryProperty objects. docPropertieNames has no entry in this map.
            toModelPropertyMap.put("docPropertieIds",
                    new FormConvertor_IDsToModelList("docProperties",
                            SysCategoryProperty.class));
        }
        // Later calls skip the build block above and return this same instance, including any
        // entries callers have added since.
        return toModelPropertyMap;
    }

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getFdOrder() {
        return fdOrder;
    }

    public void setFdOrder(String fdOrder) {
        this.fdOrder = fdOrder;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public String getFdIsAvailable() {
        return fdIsAvailable;
    }

    public void setFdIsAvailable(String fdIsAvailable) {
        this.fdIsAvailable = fdIsAvailable;
    }

    public String getDocXform() {
        return docXform;
    }

    public void setDocXform(String docXform) {
        this.docXform = docXform;
    }

    public String getDocUseXform() {
        return docUseXform;
    }

    public void setDocUseXform(String docUseXform) {
        this.docUseXform = docUseXform;
    }

    public String getDocCategoryId() {
        return docCategoryId;
    }

    public void setDocCategoryId(String docCategoryId) {
        this.docCategoryId = docCategoryId;
    }

    public String getDocCategoryName() {
        return docCategoryName;
    }

    public void setDocCategoryName(String docCategoryName) {
        this.docCategoryName = docCategoryName;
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

    public String getDocPropertieIds() {
        return docPropertieIds;
    }

    public void setDocPropertieIds(String docPropertieIds) {
        this.docPropertieIds = docPropertieIds;
    }

    public String getDocPropertieNames() {
        return docPropertieNames;
    }

    public void setDocPropertieNames(String docPropertieNames) {
        this.docPropertieNames = docPropertieNames;
    }

    /**
     * Returns the fixed value "2" for every instance. No field backs it and no setter exists.
     */
    public String getAuthReaderNoteFlag() {
        return "2";
    }

    /**
     * Returns the live map, so a caller that adds or changes entries changes this form's state
     * directly.
     */
    public AutoHashMap getSysWfTemplateForms() {
        return sysWfTemplateForms;
    }

    public AutoHashMap getSysFormTemplateForms() {
        return sysFormTemplateForms;
    }

    public String getFdExtFilePath() {
        return fdExtFilePath;
    }

    public void setFdExtFilePath(String fdExtFilePath) {
        this.fdExtFilePath = fdExtFilePath;
    }

    public SysNumberMainMappForm getSysNumberMainMappForm() {
        return sysNumberMainMappForm;
    }

    /**
     * Replaces the eagerly created instance. Passing null makes the getter return null until the
     * setter is called again.
     */
    public void setSysNumberMainMappForm(
            SysNumberMainMappForm sysNumberMainMappForm) {
        this.sysNumberMainMappForm = sysNumberMainMappForm;
    }

    public SysRelationMainForm getSysRelationMainForm() {
        return sysRelationMainForm;
    }

    public String getFdType() {
        return fdType;
    }

    public void setFdType(String fdType) {
        this.fdType = fdType;
    }

    public String getFdChangeId() {
        return fdChangeId;
    }

    public void setFdChangeId(String fdChangeId) {
        this.fdChangeId = fdChangeId;
    }

    public String getFdChangeName() {
        return fdChangeName;
    }

    public void setFdChangeName(String fdChangeName) {
        this.fdChangeName = fdChangeName;
    }

    public String getFdMakePlanId() {
        return fdMakePlanId;
    }

    public void setFdMakePlanId(String fdMakePlanId) {
        this.fdMakePlanId = fdMakePlanId;
    }

    public String getFdMakePlanName() {
        return fdMakePlanName;
    }

    public void setFdMakePlanName(String fdMakePlanName) {
        this.fdMakePlanName = fdMakePlanName;
    }

    public String getFdFeedbackId() {
        return fdFeedbackId;
    }

    public void setFdFeedbackId(String fdFeedbackId) {
        this.fdFeedbackId = fdFeedbackId;
    }

    public String getFdFeedbackName() {
        return fdFeedbackName;
    }

    public void setFdFeedbackName(String fdFeedbackName) {
        this.fdFeedbackName = fdFeedbackName;
    }

    public String getFdStageId() {
        return fdStageId;
    }

    public void setFdStageId(String fdStageId) {
        this.fdStageId = fdStageId;
    }

    public String getFdStageName() {
        return fdStageName;
    }

    public void setFdStageName(String fdStageName) {
        this.fdStageName = fdStageName;
    }

    public String getFdTerminationId() {
        return fdTerminationId;
    }

    public void setFdTerminationId(String fdTerminationId) {
        this.fdTerminationId = fdTerminationId;
    }

    public String getFdTerminationName() {
        return fdTerminationName;
    }

    public void setFdTerminationName(String fdTerminationName) {
        this.fdTerminationName = fdTerminationName;
    }

    public String getFdSetupId() {
        return fdSetupId;
    }

    public void setFdSetupId(String fdSetupId) {
        this.fdSetupId = fdSetupId;
    }

    public String getFdSetupName() {
        return fdSetupName;
    }

    public void setFdSetupName(String fdSetupName) {
        this.fdSetupName = fdSetupName;
    }
}
