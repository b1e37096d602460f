/*
 * Model for a loan-transfer document that ties a transfer amount to an existing loan document
 * (fdLoanMain) and to a receiving person, department and cost center. It also carries workflow,
 * attachment, circulation, relation and recycle-bin data. getToFormPropertyMap builds a single
 * class-wide mapping that tells the form layer how to fill FsscLoanTransferForm, turning related
 * objects into flat name and id fields. recalculateReaderField adds the receiver and the original
 * loan's creator to the inherited reader list. isNeedIndex reads the delete flag to decide whether
 * the document is indexed.
 */
package com.selnotix.kmss.fssc.loan.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCostCenter;
import com.selnotix.kmss.fssc.loan.forms.FsscLoanTransferForm;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationModel;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainModel;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.recycle.model.ISysRecycleModel;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainModel;
import com.selnotix.kmss.sys.relation.model.SysRelationMain;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.Date;

public class FsscLoanTransfer extends ExtendAuthModel
        implements ISysLbpmMainModel, IAttachment, ISysCirculationModel,
        ISysRelationMainModel, ISysRecycleModel {

    /**
     * Names the form class that the mapping from getToFormPropertyMap fills when this model is
     * shown or edited.
     */
    public Class<FsscLoanTransferForm> getFormClass() {
        return FsscLoanTransferForm.class;
    }

    /**
     * Created at construction, so getSysWfBusinessModel never returns null, even for a document
     * that has not entered workflow yet.
     */
    private LbpmProcessForm sysWfBusinessModel = new LbpmProcessForm();

    public LbpmProcessForm getSysWfBusinessModel() {
        return sysWfBusinessModel;
    }

    /**
     * Stays null until setSysRelationMain is called; callers of the getter must handle a document
     * with no relation data.
     */
    private SysRelationMain sysRelationMain = null;

    /**
     * Holds AttachmentDetailsForm entries. getAttachmentForms returns this same instance, so
     * changes made by callers act directly on the model's attachment data.
     */
    AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

    public AutoHashMap getAttachmentForms() {
        return autoHashMap;
    }

    /**
     * Static, so one mapping is shared by every instance of this class and is built only on the
     * first call to getToFormPropertyMap.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Lazy build: later calls skip this block and return the mapping already built.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // Starts from the parent's mappings so inherited properties still reach the form, then
            // adds this class's own entries.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // Date fields go through a converter set to the "datetime" type rather than a plain
            // string copy, so the form gets formatted time values.
            toFormPropertyMap.put("docCreateTime", new ModelConvertor_Common(
                    "docCreateTime").setDateTimeType("datetime"));
            toFormPropertyMap.put("docPublishTime",
                    new ModelConvertor_Common("docPublishTime")
                            .setDateTimeType("datetime"));
            // Dotted keys are read through an association. For example, "docCreator.fdName" reads
            // the creator person's name into the form field docCreatorName.
            toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
            toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
            toFormPropertyMap.put("fdTurnOut.fdName", "fdTurnOutName");
            toFormPropertyMap.put("fdTurnOut.fdId", "fdTurnOutId");
            toFormPropertyMap.put("fdTurnOutDept.fdName",
                    "fdTurnOutDeptName");
            toFormPropertyMap.put("fdTurnOutDept.fdId", "fdTurnOutDeptId");
            toFormPropertyMap.put("fdLoanMain.docSubject",
                    "fdLoanMainName");
            toFormPropertyMap.put("fdLoanMain.fdId", "fdLoanMainId");
            // Reads two associations deep: from the linked loan to its company, then to that
            // company's id.
            toFormPropertyMap.put("fdLoanMain.fdCompany.fdId",
                    "fdLoanMainCompanyId");
            toFormPropertyMap.put("fdReceive.fdName", "fdReceiveName");
            toFormPropertyMap.put("fdReceive.fdId", "fdReceiveId");
            toFormPropertyMap.put("fdReceiveDept.fdName",
                    "fdReceiveDeptName");
            toFormPropertyMap.put("fdReceiveDept.fdId", "fdReceiveDeptId");
            toFormPropertyMap.put("fdReceiveCostCenter.fdName",
                    "fdReceiveCostCenterName");
            toFormPropertyMap.put("fdReceiveCostCenter.fdId",
                    "fdReceiveCostCenterId");
            toFormPropertyMap.put("docCreatorDept.fdName",
                    "docCreatorDeptName");
            toFormPropertyMap.put("docCreatorDept.fdId", "docCreatorDeptId");
        }
        return toFormPropertyMap;
    }

    @Override
    public void recalculateFields() {
        // Only delegates. Reader recalculation is customised in recalculateReaderField, not here.
        super.recalculateFields();
    }

    @Override
    protected void recalculateReaderField() {
        // The parent fills authAllReaders first; the additions below must come after it, or the
        // parent's recalculation would not include them.
        super.recalculateReaderField();
        // 设置领款人为阅读者
        SysOrgPerson receive = this.getFdReceive();
        // The contains check keeps the receiver from appearing twice when the parent or workflow
        // already added them.
        if (!authAllReaders.contains(receive)) {
            authAllReaders.add(receive);
        }
        // 设置借款人为阅读者
        if (this.getFdLoanMain() != null) {
            // Runs only when a loan is linked. The borrower on the original loan can then read the
            // transfer made against it.
            SysOrgPerson loanCreator = this.getFdLoanMain()
                    .getDocCreator();
            if (!authAllReaders.contains(loanCreator)) {
                authAllReaders.add(loanCreator);
            }
        }
    }

    @Override
    public Date getDocCreateTime() {
        return docCreateTime;
    }

    @Override
    public void setDocCreateTime(Date docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    // 创建时间
    private java.util.Date docCreateTime;

    /**
     * 标题
     */
    public String getDocSubject() {
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    private String docSubject;

    /**
     * 编号
     */
    public String getDocNumber() {
        return docNumber;
    }

    public void setDocNumber(String docNumber) {
        this.docNumber = docNumber;
    }

    private String docNumber;

    /**
     * 状态
     */
    @Override
    public String getDocStatus() {
        return docStatus;
    }

    @Override
    public void setDocStatus(String docStatus) {
        this.docStatus = docStatus;
    }

    private String docStatus;

    /**
     * 可用冲账额度
     */
    public Double getFdCanOffsetMoney() {
        // Boxed Double, so null means "not set" and is distinct from 0.0.
        return fdCanOffsetMoney;
    }

    public void setFdCanOffsetMoney(Double fdCanOffsetMoney) {
        this.fdCanOffsetMoney = fdCanOffsetMoney;
    }

    private Double fdCanOffsetMoney;

    /**
     * 转借款金额
     */

    public Double getFdTransferMoney() {
        return fdTransferMoney;
    }

    public void setFdTransferMoney(Double fdTransferMoney) {
        this.fdTransferMoney = fdTransferMoney;
    }

    /**
     * Also a boxed Double; null is possible until the form sets an amount.
     */
    private Double fdTransferMoney;

    /**
     * 凭证状态
     */
    public String getFdVoucherStatus() {
        return fdVoucherStatus;
    }

    public void setFdVoucherStatus(String fdVoucherStatus) {
        this.fdVoucherStatus = fdVoucherStatus;
    }

    private String fdVoucherStatus;

    /**
     * 记账状态
     */
    public String getFdBookkeepingStatus() {
        return fdBookkeepingStatus;
    }

    public void setFdBookkeepingStatus(String fdBookkeepingStatus) {
        this.fdBookkeepingStatus = fdBookkeepingStatus;
    }

    private String fdBookkeepingStatus;

    /**
     * 记账信息
     */
    public String getFdBookkeepingMessage() {
        return fdBookkeepingMessage;
    }

    public void setFdBookkeepingMessage(String fdBookkeepingMessage) {
        this.fdBookkeepingMessage = fdBookkeepingMessage;
    }

    private String fdBookkeepingMessage;

    /**
     * 转借款理由
     */
    public String getFdReason() {
        return fdReason;
    }

    public void setFdReason(String fdReason) {
        this.fdReason = fdReason;
    }

    private String fdReason;

    /**
     * 创建人
     */
    @Override
    public SysOrgPerson getDocCreator() {
        return docCreator;
    }

    @Override
    public void setDocCreator(SysOrgPerson docCreator) {
        this.docCreator = docCreator;
    }

    private SysOrgPerson docCreator;

    /**
     * 转出人
     */
    public SysOrgPerson getFdTurnOut() {
        return fdTurnOut;
    }

    public void setFdTurnOut(SysOrgPerson fdTurnOut) {
        this.fdTurnOut = fdTurnOut;
    }

    private SysOrgPerson fdTurnOut;

    /**
     * 转出人部门
     */
    public SysOrgElement getFdTurnOutDept() {
        return fdTurnOutDept;
    }

    public void setFdTurnOutDept(SysOrgElement fdTurnOutDept) {
        this.fdTurnOutDept = fdTurnOutDept;
    }

    private SysOrgElement fdTurnOutDept;

    /**
     * 被转借款主文档
     */
    public FsscLoanMain getFdLoanMain() {
        return fdLoanMain;
    }

    public void setFdLoanMain(FsscLoanMain fdLoanMain) {
        this.fdLoanMain = fdLoanMain;
    }

    private FsscLoanMain fdLoanMain;

    /**
     * 领款人
     */
    public SysOrgPerson getFdReceive() {
        return fdReceive;
    }

    public void setFdReceive(SysOrgPerson fdReceive) {
        this.fdReceive = fdReceive;
    }

    private SysOrgPerson fdReceive;

    /**
     * 领款人部门
     */
    public SysOrgElement getFdReceiveDept() {
        return fdReceiveDept;
    }

    public void setFdReceiveDept(SysOrgElement fdReceiveDept) {
        this.fdReceiveDept = fdReceiveDept;
    }

    private SysOrgElement fdReceiveDept;

    /**
     * 领款人成本中心
     */
    public EopBasedataCostCenter getFdReceiveCostCenter() {
        return fdReceiveCostCenter;
    }

    public void setFdReceiveCostCenter(
            EopBasedataCostCenter fdReceiveCostCenter) {
        this.fdReceiveCostCenter = fdReceiveCostCenter;
    }

    private EopBasedataCostCenter fdReceiveCostCenter;

    /**
     * 创建人部门
     */
    public SysOrgElement getDocCreatorDept() {
        return docCreatorDept;
    }

    public void setDocCreatorDept(SysOrgElement docCreatorDept) {
        this.docCreatorDept = docCreatorDept;
    }

    private SysOrgElement docCreatorDept;

    /**
     * @return 始终返回 false
     */
    public Boolean getAuthReaderFlag() {
        return false;
    }

    public SysRelationMain getSysRelationMain() {
        return sysRelationMain;
    }

    public void setSysRelationMain(SysRelationMain sysRelationMain) {
        this.sysRelationMain = sysRelationMain;
    }

    /**
     * 不实现此方法，所以此处为空
     *
     */

    public String getCirculationSeparate() {
        return null;
    }

    /**
     * 不实现此方法，此处需保持空
     */
    public void setCirculationSeparate(String circulationSeparate) {

    }

    /**
     * 回收站 0 正常 1 删除
     */
    private Integer docDeleteFlag;

    /**
     * Boxed Integer that may be null. isNeedIndex treats null like 0.
     */
    public Integer getDocDeleteFlag() {
        return docDeleteFlag;
    }

    public void setDocDeleteFlag(Integer docDeleteFlag) {
        this.docDeleteFlag = docDeleteFlag;
    }

    /**
     * 回收站 删除时间
     */
    private Date docDeleteTime;

    public Date getDocDeleteTime() {
        return docDeleteTime;
    }

    public void setDocDeleteTime(Date docDeleteTime) {
        this.docDeleteTime = docDeleteTime;
    }

    /**
     * 回收站 删除人员
     */
    private SysOrgPerson docDeleteBy;

    public SysOrgPerson getDocDeleteBy() {
        return docDeleteBy;
    }

    public void setDocDeleteBy(SysOrgPerson docDeleteBy) {
        this.docDeleteBy = docDeleteBy;
    }

    /**
     * 回收站回收文档 排除索引
     */
    public boolean isNeedIndex() {
        // The null test comes first because comparing a null Integer with 0 would unbox it and
        // throw. Null gives true, 0 gives true, 1 gives false, and any other non-zero value also
        // gives false.
        if ((docDeleteFlag != null) && (docDeleteFlag != 0)) {
            return false;
        }
        return true;
    }

    /**
     * 文档发布时间
     */
    public Date getDocPublishTime() {
        return docPublishTime;
    }

    public void setDocPublishTime(Date docPublishTime) {
        this.docPublishTime = docPublishTime;
    }

    /**
     * Mapped to the form with the same "datetime" converter as docCreateTime.
     */
    private Date docPublishTime;
}
