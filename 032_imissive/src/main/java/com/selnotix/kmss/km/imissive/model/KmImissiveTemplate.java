/*
 * Holds one document template record together with the linked objects that its implemented
 * interfaces ask for, such as attachments, relations, workflow, forms, numbering, print and
 * archiving. Most of these are plain fields behind a getter and setter. A few getters supply
 * defaults: an unset year-renumbering flag reads as false, an unset availability flag becomes TRUE
 * on first read, and the name passes through SysLangUtil. getToFormPropertyMap builds, once for
 * the whole class, the table that turns model properties into form fields, starting from the
 * parent's entries. The numbering mapping and print template start as new objects; the category,
 * relation, archive, subside and rule links start null.
 */
package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.km.imissive.forms.KmImissiveTemplateForm;
import com.selnotix.kmss.kms.multidoc.interfaces.IKmsMultidocSubsideModel;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocSubside;
import com.selnotix.kmss.sys.archives.interfaces.ISysArchivesFileTemplateModel;
import com.selnotix.kmss.sys.archives.model.SysArchivesFileTemplate;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.news.interfaces.ISysNewsPublishCategoryModel;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberModel;
import com.selnotix.kmss.sys.number.model.SysNumberMainMapp;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.print.interfaces.ISysPrintTemplateModel;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainModel;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpModel;
import com.selnotix.kmss.sys.rule.model.ISysRuleTemplateModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfTemplateModel;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateModel;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 公文模板基本类信息对象
 */
public class KmImissiveTemplate extends ExtendAuthTmpModel implements
        IBaseTemplateModel, IAttachment, ISysRelationMainModel,
        ISysWfTemplateModel, InterceptFieldEnabled,
        ISysFormTemplateModel, ISysNumberModel,
        ISysNewsPublishCategoryModel, ISysPrintTemplateModel,
        ISysArchivesFileTemplateModel, IKmsMultidocSubsideModel,
        ISysRuleTemplateModel {

    private static final long serialVersionUID = -5494940006490545556L;

    protected Boolean fdAcrossYearNumber;// 文号-每年重新排号

    protected String fdTempModelKey;// 模板键值，用于区分模板种类

    public Boolean getFdAcrossYearNumber() {
        // A null flag is reported as false but not written back, so the field itself stays null
        // until a setter runs; callers never see null from this getter.
        if (fdAcrossYearNumber == null) {
            return false;
        }
        return fdAcrossYearNumber;
    }

    public void setFdAcrossYearNumber(Boolean fdAcrossYearNumber) {
        this.fdAcrossYearNumber = fdAcrossYearNumber;
    }

    public String getFdTempModelKey() {
        return this.fdTempModelKey;
    }

    public void setFdTempModelKey(String fdTempModelKey) {
        this.fdTempModelKey = fdTempModelKey;
    }

    /**
     * Raw stored name; outside code should read it through getFdName, which routes the value
     * through SysLangUtil rather than returning the field directly.
     */
    protected String fdName;

    protected Long fdOrder;

    protected Boolean fdIsAvailable;

    protected String fdFlowId;

    public String getFdFlowId() {
        return fdFlowId;
    }

    public void setFdFlowId(String fdFlowId) {
        this.fdFlowId = fdFlowId;
    }

    /**
     * Starts null, so getToFormPropertyMap's "docCategory.fdName" and "docCategory.fdId" entries
     * have no category to read until one is set.
     */
    protected SysCategoryMain docCategory = null;

    /**
     * Starts as an empty list, not null, so a new template can be converted to its form before any
     * properties are attached.
     */
    protected List docProperties = new ArrayList();

    public List getDocProperties() {
        return docProperties;
    }

    public void setDocProperties(List docProperties) {
        this.docProperties = docProperties;
    }

    /**
     * Empty by default; the form mapping reads each element's fdId and deptLevelNames to fill the
     * reader id and name fields.
     */
    protected List authTmpAppRecReaders = new ArrayList();

    public List getAuthTmpAppRecReaders() {
        return authTmpAppRecReaders;
    }

    public void setAuthTmpAppRecReaders(List authTmpAppRecReaders) {
        this.authTmpAppRecReaders = authTmpAppRecReaders;
    }

    /**
     * Stamped with the current time when the object is constructed; a loaded record's setter call
     * replaces it with the stored value.
     */
    protected Date docCreateTime = new Date();

    private SysOrgPerson docAlteror;

    private Date docAlterTime;

    /**
     * Static, so one mapping table is shared by every instance of this class and is built only on
     * the first getToFormPropertyMap call.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    private List sysFormTemplateModels;

    @Override
    public String getFdName() {
        // The stored field is passed to SysLangUtil along with the property name "fdName", and
        // whatever SysLangUtil returns is the result.
        return SysLangUtil.getPropValue(this, "fdName", fdName);
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
        // The field is assigned first and then the same value is handed to SysLangUtil under
        // "fdName", so both copies receive the new name.
        SysLangUtil.setPropValue(this, "fdName", fdName);
    }

    public Long getFdOrder() {
        return fdOrder;
    }

    public void setFdOrder(Long fdOrder) {
        this.fdOrder = fdOrder;
    }

    public Boolean getFdIsAvailable() {
        // Unlike getFdAcrossYearNumber, a null here is replaced in the field itself, so the first
        // read turns a missing value into a stored TRUE.
        if (fdIsAvailable == null) {
            fdIsAvailable = Boolean.TRUE;
        }
        return fdIsAvailable;
    }

    public void setFdIsAvailable(Boolean fdIsAvailable) {
        this.fdIsAvailable = fdIsAvailable;
    }

    public SysCategoryMain getDocCategory() {
        return docCategory;
    }

    public void setDocCategory(SysCategoryMain docCategory) {
        this.docCategory = docCategory;
    }

    public Date getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(Date docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public SysOrgPerson getDocAlteror() {
        return docAlteror;
    }

    public void setDocAlteror(SysOrgPerson docAlteror) {
        this.docAlteror = docAlteror;
    }

    public Date getDocAlterTime() {
        return docAlterTime;
    }

    public void setDocAlterTime(Date docAlterTime) {
        this.docAlterTime = docAlterTime;
    }

    @Override
    public Class getFormClass() {
        return KmImissiveTemplateForm.class;
    }

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Lazy build of the shared static table; once it is non-null every later call, on any
        // instance, returns the same map unchanged.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // The parent's entries are copied in first so that the puts below add to them, and
            // replace any parent entry that uses the same key.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            toFormPropertyMap.put("docCategory.fdName", "fdCategoryName");
            toFormPropertyMap.put("docCategory.fdId", "fdCategoryId");
            // The first argument names the two form fields and the second the element properties,
            // paired by position: each element's fdId feeds docPropertyIds and its fdName feeds
            // docPropertyNames.
            toFormPropertyMap.put("docProperties",
                    new ModelConvertor_ModelListToString("docPropertyIds:docPropertyNames", "fdId:fdName"));
            toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
            // Creation time is converted with the "datetime" type so the form gets both date and
            // time, not only the date.
            toFormPropertyMap.put("docCreateTime",
                    new ModelConvertor_Common("docCreateTime")
                            .setDateTimeType("datetime"));
            toFormPropertyMap.put("docAlteror.fdName", "docAlterorName");
            toFormPropertyMap.put("docAlterTime",
                    new ModelConvertor_Common("docAlterTime")
                            .setDateTimeType("datetime"));
            // Readers are shown by deptLevelNames rather than fdName, unlike docProperties above.
            toFormPropertyMap.put("authTmpAppRecReaders",
                    new ModelConvertor_ModelListToString("authTmpAppRecReaderIds:authTmpAppRecReaderNames",
                            "fdId:deptLevelNames"));

        }
        return toFormPropertyMap;
    }

    /**
     * 表单模块需要实现的方法
     */
    public List getSysFormTemplateModels() {
        return sysFormTemplateModels;
    }

    public void setSysFormTemplateModels(List sysFormTemplateModels) {
        this.sysFormTemplateModels = sysFormTemplateModels;
    }

    /**
     * Defaults to TRUE, so a new template uses a form unless a setter turns this off.
     */
    private Boolean fdUseForm = Boolean.TRUE;

    public Boolean getFdUseForm() {
        return fdUseForm;
    }

    public void setFdUseForm(Boolean fdUseForm) {
        this.fdUseForm = fdUseForm;
    }

    /**
     * Created per instance and typed to AttachmentDetailsForm; getAttachmentForms returns this
     * same map every time, so callers share and fill it in place.
     */
    AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

    @Override
    public AutoHashMap getAttachmentForms() {
        return autoHashMap;
    }

    /**
     * 关联机制需要实现的方法
     */
    private SysRelationMain sysRelationMain = null;

    public SysRelationMain getSysRelationMain() {
        return sysRelationMain;
    }

    public void setSysRelationMain(SysRelationMain sysRelationMain) {
        this.sysRelationMain = sysRelationMain;
    }

    /**
     * 关联机制需要实现的 可以为空的方法
     */
    String relationSeparate = null;

    /**
     * Null by default; the comment above marks it as allowed to stay empty.
     */
    public String getRelationSeparate() {
        return relationSeparate;
    }

    public void setRelationSeparate(String relationSeparate) {
        this.relationSeparate = relationSeparate;
    }

    /**
     * 工作流模块需要实现的方法
     */
    private List sysWfTemplateModels;

    public List getSysWfTemplateModels() {
        return sysWfTemplateModels;
    }

    public void setSysWfTemplateModels(List sysWfTemplateModels) {
        this.sysWfTemplateModels = sysWfTemplateModels;
    }

    /**
     * 编号机制需要实现的方法
     */
    private SysNumberMainMapp sysNumberMainMapp = new SysNumberMainMapp();

    /**
     * Returns a ready-made mapping object from construction, so callers get a non-null value
     * unless setSysNumberMainMappModel is given null.
     */
    public SysNumberMainMapp getSysNumberMainMappModel() {
        return sysNumberMainMapp;
    }

    public void setSysNumberMainMappModel(
            SysNumberMainMapp sysNumberMainMapp) {
        this.sysNumberMainMapp = sysNumberMainMapp;
    }

    private List sysNewsPublishCategorys;

    public List getSysNewsPublishCategorys() {
        return sysNewsPublishCategorys;
    }

    public void setSysNewsPublishCategorys(List sysNewsPublishCategorys) {
        this.sysNewsPublishCategorys = sysNewsPublishCategorys;
    }

    /**
     * 打印机制需要实现的方法
     */
    private SysPrintTemplate sysPrintTemplate = new SysPrintTemplate();

    /**
     * Like the numbering mapping, this starts as a new object rather than null.
     */
    public SysPrintTemplate getSysPrintTemplate() {
        return this.sysPrintTemplate;
    }

    public void setSysPrintTemplate(SysPrintTemplate sysPrintTemplate) {
        this.sysPrintTemplate = sysPrintTemplate;
    }

    /**
     * 档案归档机制需要实现的方法
     */
    private SysArchivesFileTemplate sysArchivesFileTemplate = null;

    /**
     * Null by default; it stays null until an archive template is set.
     */
    public SysArchivesFileTemplate getSysArchivesFileTemplate() {
        return sysArchivesFileTemplate;
    }

    public void setSysArchivesFileTemplate(
            SysArchivesFileTemplate sysArchivesFileTemplate) {
        this.sysArchivesFileTemplate = sysArchivesFileTemplate;
    }

    /**
     * 知识分发机制需要实现的方法
     */
    private KmsMultidocSubside kmsMultidocSubside = null;

    public KmsMultidocSubside getKmsMultidocSubSide() {
        return this.kmsMultidocSubside;
    }

    public void setKmsMultidocSubside(KmsMultidocSubside kmsMultidocSubside) {
        this.kmsMultidocSubside = kmsMultidocSubside;
    }

    /**
     * 规则引擎模块需要实现的方法
     */
    private List sysRuleTemplates = null;

    /**
     * Null by default rather than an empty list, so callers iterating it must first check that it
     * was set.
     */
    public List getSysRuleTemplates() {
        return this.sysRuleTemplates;
    }

    public void setSysRuleTemplates(List sysRuleTemplate) {
        this.sysRuleTemplates = sysRuleTemplate;
    }

}
