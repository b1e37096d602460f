/*
 * Models an asset card: one asset with its name, code, status, values, dates, department, people,
 * category, place, provider, parent and child cards, custom form data and attachments. Most
 * members are plain fields with getters and setters. Three large text fields go through
 * readLazyField and writeLazyField instead of direct field access. Reader rights are widened with
 * the responsible person after the base class computes them. For display, the card converts to
 * KmAssetCardForm through a static property map, and getDocSubject returns the name, so docSubject
 * paths resolve to fdName.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.asset.forms.KmAssetCardForm;
import com.selnotix.kmss.km.provider.model.KmProviderMain;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.model.ExtendDataModelInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * Reader rights come from ExtendAuthModel. The IExtendDataModel and IAttachment members are the
 * extendData fields and the attachment map further down.
 */
public class KmAssetCard extends ExtendAuthModel implements InterceptFieldEnabled, IExtendDataModel, IAttachment {

    private static final long serialVersionUID = -4391710979958660301L;

    //资产名称
    protected String fdName;

    // 资产状态
    protected String fdAssetStatus;

    //创建时间
    public Date docCreateTime;

    //更新时间
    protected Date docAlterTime;

    //排序号
    protected Integer fdOrder;

    // 资产编码
    protected String fdCode;

    // 发票编码
    protected String fdNo;

    // 资产规格
    protected String fdStandard;

    // 资产计量单位
    protected String fdMeasure;

    // 资产原始价值
    protected Double fdFirstValue;

    //资产原始计量单位
    protected String fdFirstUnit;

    //父级资产编号
    private String fdParentCode;

    //预设可用年限
    protected String fdCanUseYears;

    //资产购入日期
    protected Date fdBuyDate;

    // 该资产入固定资产部入库单编号
    protected String fdInDeptNo;

    // 入库单中的资产明细
    protected KmAssetApplyInList fdApplyInList;

    // 入部门库的时间
    protected Date fdInDeptDate;

    // 保修期
    protected String fdWarranty;

    // 首次启用日期
    protected Date fdFirstUsedDate;

    // 备注说明
    protected String fdExplanation;

    // 锁定标志
    protected Boolean fdIsLocked;

    // 资产描述
    protected String fdContent;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getFdAssetStatus() {
        return fdAssetStatus;
    }

    public void setFdAssetStatus(String fdAssetStatus) {
        this.fdAssetStatus = fdAssetStatus;
    }

    public Date getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(Date docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public Date getDocAlterTime() {
        return docAlterTime;
    }

    public void setDocAlterTime(Date docAlterTime) {
        this.docAlterTime = docAlterTime;
    }

    public Integer getFdOrder() {
        return fdOrder;
    }

    public void setFdOrder(Integer fdOrder) {
        this.fdOrder = fdOrder;
    }

    public String getFdCode() {
        return fdCode;
    }

    public void setFdCode(String fdCode) {
        this.fdCode = fdCode;
    }

    public String getFdNo() {
        return fdNo;
    }

    public void setFdNo(String fdNo) {
        this.fdNo = fdNo;
    }

    public String getFdStandard() {
        // A value that StringUtil.isNull accepts is returned as an empty string, so callers of
        // this getter get "" instead.
        if (StringUtil.isNull(fdStandard)) {
            return "";
        }
        return fdStandard;
    }

    public void setFdStandard(String fdStandard) {
        this.fdStandard = fdStandard;
    }

    public String getFdMeasure() {
        return fdMeasure;
    }

    public void setFdMeasure(String fdMeasure) {
        this.fdMeasure = fdMeasure;
    }

    public Double getFdFirstValue() {
        return fdFirstValue;
    }

    public void setFdFirstValue(Double fdFirstValue) {
        this.fdFirstValue = fdFirstValue;
    }

    public String getFdFirstUnit() {
        return fdFirstUnit;
    }

    public void setFdFirstUnit(String fdFirstUnit) {
        this.fdFirstUnit = fdFirstUnit;
    }

    public String getFdParentCode() {
        return fdParentCode;
    }

    public void setFdParentCode(String fdParentCode) {
        this.fdParentCode = fdParentCode;
    }

    public String getFdCanUseYears() {
        return fdCanUseYears;
    }

    public void setFdCanUseYears(String fdCanUseYears) {
        this.fdCanUseYears = fdCanUseYears;
    }

    public Date getFdBuyDate() {
        return fdBuyDate;
    }

    public void setFdBuyDate(Date fdBuyDate) {
        this.fdBuyDate = fdBuyDate;
    }

    public String getFdInDeptNo() {
        return fdInDeptNo;
    }

    public void setFdInDeptNo(String fdInDeptNo) {
        this.fdInDeptNo = fdInDeptNo;
    }

    public KmAssetApplyInList getFdApplyInList() {
        return fdApplyInList;
    }

    public void setFdApplyInList(KmAssetApplyInList fdApplyInList) {
        this.fdApplyInList = fdApplyInList;
    }

    public Date getFdInDeptDate() {
        return fdInDeptDate;
    }

    public void setFdInDeptDate(Date fdInDeptDate) {
        this.fdInDeptDate = fdInDeptDate;
    }

    public String getFdWarranty() {
        return fdWarranty;
    }

    public void setFdWarranty(String fdWarranty) {
        this.fdWarranty = fdWarranty;
    }

    public Date getFdFirstUsedDate() {
        return fdFirstUsedDate;
    }

    public void setFdFirstUsedDate(Date fdFirstUsedDate) {
        this.fdFirstUsedDate = fdFirstUsedDate;
    }

    public String getFdExplanation() {
        return fdExplanation;
    }

    public void setFdExplanation(String fdExplanation) {
        this.fdExplanation = fdExplanation;
    }

    public Boolean getFdIsLocked() {
        return fdIsLocked;
    }

    public void setFdIsLocked(Boolean fdIsLocked) {
        this.fdIsLocked = fdIsLocked;
    }

    public String getFdContent() {
        // The value is read through readLazyField with the key "fdContent". That key must match
        // the field name and the key used in the setter, and docContent and extendDataXML follow
        // the same pattern.
        return (String) readLazyField("fdContent", fdContent);
    }

    public void setFdContent(String fdContent) {
        // The field takes whatever writeLazyField returns, given the old and new values. Assigning
        // the parameter straight to the field would bypass that call.
        this.fdContent = (String) writeLazyField("fdContent", this.fdContent, fdContent);
    }


    // 资产存放部门
    protected SysOrgElement docDept;

    /**
     * Department where the asset is kept. The form shows its fdId and its deptLevelNames.
     */
    public SysOrgElement getDocDept() {
        return docDept;
    }

    public void setDocDept(SysOrgElement docDept) {
        this.docDept = docDept;
    }

    protected String docDeptCode = null;

    /**
     * Starts as null. It is a separate string and is not derived from docDept anywhere in this
     * class.
     */
    public String getDocDeptCode() {
        return docDeptCode;
    }

    public void setDocDeptCode(String docDeptCode) {
        this.docDeptCode = docDeptCode;
    }

    /**
     * Parent card in a tree of cards, whose children are in fdItems. The form's fdParentId,
     * fdParentName and fdParentCode come from this parent.
     */
    protected KmAssetCard fdParent;

    public KmAssetCard getFdParent() {
        return fdParent;
    }

    public void setFdParent(KmAssetCard fdParent) {
        this.fdParent = fdParent;
    }

    /**
     * Starts as an empty list, so a new card returns a list rather than null. setFdItems can still
     * replace it with any list, including null.
     */
    private List<KmAssetCard> fdItems = new ArrayList<KmAssetCard>();

    public List<KmAssetCard> getFdItems() {
        return fdItems;
    }

    public void setFdItems(List<KmAssetCard> fdItems) {
        this.fdItems = fdItems;
    }

    //负责人
    protected SysOrgElement fdResponsiblePerson;

    //更新人
    protected SysOrgElement docAlter;

    //经办人
    protected SysOrgElement fdBuyer;

    //资产类别
    protected KmAssetCategory fdAssetCategory;

    //所在地点
    protected KmAssetAddress fdAssetAddress;

    //供应商
    protected KmProviderMain fdProvider;

    /**
     * The responsible person also feeds recalculateReaderField here and the conditional mapping in
     * KmAssetApplyTaskDetail.
     */
    public SysOrgElement getFdResponsiblePerson() {
        return fdResponsiblePerson;
    }

    public void setFdResponsiblePerson(SysOrgElement fdResponsiblePerson) {
        this.fdResponsiblePerson = fdResponsiblePerson;
    }

    public SysOrgElement getDocAlter() {
        return docAlter;
    }

    public void setDocAlter(SysOrgElement docAlter) {
        this.docAlter = docAlter;
    }

    public SysOrgElement getFdBuyer() {
        return fdBuyer;
    }

    public void setFdBuyer(SysOrgElement fdBuyer) {
        this.fdBuyer = fdBuyer;
    }

    public KmAssetCategory getFdAssetCategory() {
        return fdAssetCategory;
    }

    public void setFdAssetCategory(KmAssetCategory fdAssetCategory) {
        this.fdAssetCategory = fdAssetCategory;
    }

    public KmAssetAddress getFdAssetAddress() {
        return fdAssetAddress;
    }

    public void setFdAssetAddress(KmAssetAddress fdAssetAddress) {
        this.fdAssetAddress = fdAssetAddress;
    }

    public KmProviderMain getFdProvider() {
        return fdProvider;
    }

    public void setFdProvider(KmProviderMain fdProvider) {
        this.fdProvider = fdProvider;
    }

    /**
     * Defaults to 1 on a new card, not null.
     */
    private Integer fdNum = 1;

    public Integer getFdNum() {
        return fdNum;
    }

    public void setFdNum(Integer fdNum) {
        this.fdNum = fdNum;
    }

    /**
     * Created in the field initializer with this card, so each card has its own
     * ExtendDataModelInfo from construction. There is no setter for it.
     */
    private ExtendDataModelInfo extendDataModelInfo = new ExtendDataModelInfo(this);
    private String extendDataXML;
    private String extendFilePath;

    public ExtendDataModelInfo getExtendDataModelInfo() {
        return extendDataModelInfo;
    }

    public String getExtendDataXML() {
        // Lazily handled under the key "extendDataXML", in the same way as fdContent.
        return (String) readLazyField("extendDataXML", extendDataXML);
    }

    public void setExtendDataXML(String extendDataXML) {
        this.extendDataXML = (String) writeLazyField("extendDataXML", this.extendDataXML, extendDataXML);
    }

    public String getExtendFilePath() {
        return extendFilePath;
    }

    public void setExtendFilePath(String extendFilePath) {
        this.extendFilePath = extendFilePath;
    }

    //是否使用自定义表单
    private Boolean fdUseForm = Boolean.FALSE;

    /**
     * Returns FALSE on a new card, because the field starts as Boolean.FALSE rather than null.
     */
    public Boolean getFdUseForm() {
        return fdUseForm;
    }

    public void setFdUseForm(Boolean fdUseForm) {
        this.fdUseForm = fdUseForm;
    }

    protected String docContent;

    public String getDocContent() {
        // Lazily handled under the key "docContent", in the same way as fdContent.
        return (String) readLazyField("docContent", docContent);
    }

    public void setDocContent(String docContent) {
        this.docContent = (String) writeLazyField("docContent", this.docContent, docContent);
    }

    private KmAssetApplyTask fdTask;

    /**
     * Task this card is linked to. The form shows the task's fdId and docSubject as fdTaskId and
     * fdTaskName.
     */
    public KmAssetApplyTask getFdTask() {
        return fdTask;
    }

    public void setFdTask(KmAssetApplyTask fdTask) {
        this.fdTask = fdTask;
    }

    @Override
    protected void recalculateReaderField() {
        // The base readers are computed first, and then the responsible person is added to
        // authAllReaders. When there is no responsible person, the readers stay as the base class
        // left them.
        super.recalculateReaderField();
        if (getFdResponsiblePerson() != null) {
            authAllReaders.add(getFdResponsiblePerson());
        }
    }

    /**
     * Each card has one AutoHashMap, created with AttachmentDetailsForm.class and returned as the
     * card's attachment forms. The field is package-private and has no setter.
     */
    AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

    public AutoHashMap getAttachmentForms() {
        return autoHashMap;
    }

    public Class getFormClass() {
        return KmAssetCardForm.class;
    }

    private static volatile ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // The map is static and built once on the first call, then shared by all cards. Entries
        // here must not depend on any one card's state. It is filled in a local and published last.
        if (toFormPropertyMap == null) {
            // This local has the same name as the static field and hides it inside this block.
            // That is why the assignment at the end uses the qualified name
            // KmAssetCard.toFormPropertyMap.
            ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // 资产存放部门
            toFormPropertyMap.put("docDept.fdId", "docDeptId");
            // The department's display name comes from deptLevelNames, not from fdName as it does
            // for the people mapped below.
            toFormPropertyMap.put("docDept.deptLevelNames", "docDeptName");
            toFormPropertyMap.put("fdParent.fdId", "fdParentId");
            toFormPropertyMap.put("fdParent.fdName", "fdParentName");
            // The form's fdParentCode is taken from the parent card's fdCode, not from this card's
            // own fdParentCode field.
            toFormPropertyMap.put("fdParent.fdCode", "fdParentCode");
            // 负责人
            toFormPropertyMap.put("fdResponsiblePerson.fdId", "fdResponsiblePersonId");
            toFormPropertyMap.put("fdResponsiblePerson.fdName", "fdResponsiblePersonName");
            // 经办人
            toFormPropertyMap.put("fdBuyer.fdId", "fdBuyerId");
            toFormPropertyMap.put("fdBuyer.fdName", "fdBuyerName");
            // docCreator has no field in this class, so this path relies on a property inherited
            // from the base model.
            toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
            toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
            // 最后修改者
            toFormPropertyMap.put("docAlter.fdId", "docAlterId");
            toFormPropertyMap.put("docAlter.fdName", "docAlterName");
            // 资产类别
            toFormPropertyMap.put("fdAssetCategory.fdId", "fdAssetCategoryId");
            toFormPropertyMap.put("fdAssetCategory.fdName", "fdAssetCategoryName");
            // 所在地点
            toFormPropertyMap.put("fdAssetAddress.fdId", "fdAssetAddressId");
            // The address name is read from fdAddress, which matches the mapping in
            // KmAssetApplyTask.
            toFormPropertyMap.put("fdAssetAddress.fdAddress", "fdAssetAddressName");
            // 供应商
            toFormPropertyMap.put("fdProvider.fdId", "fdProviderId");
            toFormPropertyMap.put("fdProvider.fdName", "fdProviderName");
            // Child cards are reduced to their fdId values and placed in the single form field
            // fdItemIds.
            toFormPropertyMap.put("fdItems", new ModelConvertor_ModelListToString("fdItemIds", "fdId"));
            // 入库单中的资产明细
            toFormPropertyMap.put("fdApplyInList.fdId", "fdApplyInListId");
            // A two-level path: the in-list detail's fdAssetApplyIn supplies fdApplyInId.
            toFormPropertyMap.put("fdApplyInList.fdAssetApplyIn.fdId", "fdApplyInId");

            // These three dates use a converter set to the "date" type rather than a plain copy by
            // name.
            toFormPropertyMap.put("fdInDeptDate", new ModelConvertor_Common("fdInDeptDate").setDateTimeType("date"));
            toFormPropertyMap.put("fdBuyDate", new ModelConvertor_Common("fdBuyDate").setDateTimeType("date"));
            toFormPropertyMap.put("fdFirstUsedDate", new ModelConvertor_Common("fdFirstUsedDate").setDateTimeType("date"));
            toFormPropertyMap.put("fdTask.fdId", "fdTaskId");
            toFormPropertyMap.put("fdTask.docSubject", "fdTaskName");
            // A thread that sees this volatile write also sees every entry put above. If two
            // threads race on the first call, each builds an identical map and one assignment is
            // kept.
            KmAssetCard.toFormPropertyMap = toFormPropertyMap;
        }
        return toFormPropertyMap;
    }

    /**
     * Returns fdName. As a result, paths such as fdAssetCard.docSubject in
     * KmAssetApplyTaskDetail's map yield the card's name.
     */
    public String getDocSubject() {
        return getFdName();
    }
}
