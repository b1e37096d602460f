/*
 * Holds the fields of a loan transfer document for the FsscLoanTransfer model, all as text. These
 * are the loan it refers to, the amounts, the person and department on the turn-out side, the
 * person, department and cost center on the receiving side, and the voucher and bookkeeping
 * status. reset clears them and replaces the workflow holder before calling the parent's reset.
 * getToModelPropertyMap adds conversions on top of the parent's map and builds the whole map in a
 * local variable before storing it in a static volatile field, so another thread sees either null
 * or a finished map. The attachment, circulation and relation sub-forms are created with the
 * instance and kept across reset.
 */
package com.selnotix.kmss.fssc.loan.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCostCenter;
import com.selnotix.kmss.fssc.loan.model.FsscLoanMain;
import com.selnotix.kmss.fssc.loan.model.FsscLoanTransfer;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.circulation.forms.CirculationForm;
import com.selnotix.kmss.sys.circulation.interfaces.ISysCirculationForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.recycle.forms.ISysRecycleModelForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationMainForm;
import com.selnotix.kmss.sys.relation.interfaces.ISysRelationMainForm;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * Implements the same module interfaces as the repayment form, and it also overrides the parent's
 * docStatus accessors.
 */
public class FsscLoanTransferForm extends ExtendAuthForm implements ISysLbpmMainForm, IAttachmentForm, ISysCirculationForm, ISysRelationMainForm, ISysRecycleModelForm {

    /**
     * Being volatile, the single assignment at the end of getToModelPropertyMap is seen by every
     * thread; two threads that both find it null may each build a map, and the later assignment is
     * the one kept.
     */
    private static volatile FormToModelPropertyMap toModelPropertyMap;

    /**
     * 创建时间
     */
    private String docCreateTime;

    public String getDocCreateTime() {
        return this.docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    /**
     * 主题
     */
    private String docSubject;

    public String getDocSubject() {
        return this.docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    /**
     * 单据编号
     */
    private String docNumber;

    /**
     * Like docCreateTime, registered with addNoConvertProperty instead of being given a converter.
     */
    public String getDocNumber() {
        return this.docNumber;
    }

    public void setDocNumber(String docNumber) {
        this.docNumber = docNumber;
    }

    /**
     * 流程状态
     */
    private String docStatus;

    /**
     * Overrides the parent's accessor with a field declared in this class; reset clears it along
     * with the rest.
     */
    @Override
    public String getDocStatus() {
        return this.docStatus;
    }

    @Override
    public void setDocStatus(String docStatus) {
        this.docStatus = docStatus;
    }

    /**
     * 可抵账金额
     */
    private String fdCanOffsetMoney;

    /**
     * Both amounts are text, and this class adds no map entry for fdCanOffsetMoney or
     * fdTransferMoney.
     */
    public String getFdCanOffsetMoney() {
        return this.fdCanOffsetMoney;
    }

    public void setFdCanOffsetMoney(String fdCanOffsetMoney) {
        this.fdCanOffsetMoney = fdCanOffsetMoney;
    }

    /**
     * 转出金额
     */
    private String fdTransferMoney;

    public String getFdTransferMoney() {
        return this.fdTransferMoney;
    }

    public void setFdTransferMoney(String fdTransferMoney) {
        this.fdTransferMoney = fdTransferMoney;
    }

    /**
     * 凭证生成状态
     */
    private String fdVoucherStatus;

    /**
     * The voucher status, bookkeeping status and bookkeeping message have no converter in this
     * class; reset clears all three.
     */
    public String getFdVoucherStatus() {
        return this.fdVoucherStatus;
    }

    public void setFdVoucherStatus(String fdVoucherStatus) {
        this.fdVoucherStatus = fdVoucherStatus;
    }

    /**
     * 入账状态
     */
    private String fdBookkeepingStatus;

    public String getFdBookkeepingStatus() {
        return this.fdBookkeepingStatus;
    }

    public void setFdBookkeepingStatus(String fdBookkeepingStatus) {
        this.fdBookkeepingStatus = fdBookkeepingStatus;
    }

    /**
     * 入账信息
     */
    private String fdBookkeepingMessage;

    public String getFdBookkeepingMessage() {
        return this.fdBookkeepingMessage;
    }

    public void setFdBookkeepingMessage(String fdBookkeepingMessage) {
        this.fdBookkeepingMessage = fdBookkeepingMessage;
    }

    /**
     * 事由
     */
    private String fdReason;

    public String getFdReason() {
        return this.fdReason;
    }

    public void setFdReason(String fdReason) {
        this.fdReason = fdReason;
    }

    /**
     * 创建人
     */
    private String docCreatorId;

    public String getDocCreatorId() {
        return this.docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }

    /**
     * 创建人
     */
    private String docCreatorName;

    public String getDocCreatorName() {
        return this.docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }

    /**
     * 转出人
     */
    private String fdTurnOutId;

    /**
     * The turn-out person and department ids have no converter in this class, while the matching
     * ids on the receiving side do.
     */
    public String getFdTurnOutId() {
        return this.fdTurnOutId;
    }

    public void setFdTurnOutId(String fdTurnOutId) {
        this.fdTurnOutId = fdTurnOutId;
    }

    /**
     * 转出人
     */
    private String fdTurnOutName;

    public String getFdTurnOutName() {
        return this.fdTurnOutName;
    }

    public void setFdTurnOutName(String fdTurnOutName) {
        this.fdTurnOutName = fdTurnOutName;
    }

    /**
     * 转出部门
     */
    private String fdTurnOutDeptId;

    public String getFdTurnOutDeptId() {
        return this.fdTurnOutDeptId;
    }

    public void setFdTurnOutDeptId(String fdTurnOutDeptId) {
        this.fdTurnOutDeptId = fdTurnOutDeptId;
    }

    /**
     * 转出部门
     */
    private String fdTurnOutDeptName;

    public String getFdTurnOutDeptName() {
        return this.fdTurnOutDeptName;
    }

    public void setFdTurnOutDeptName(String fdTurnOutDeptName) {
        this.fdTurnOutDeptName = fdTurnOutDeptName;
    }

    /**
     * 關聯借款
     */
    private String fdLoanMainId;

    /**
     * Converted to the FsscLoanMain with this id, under the model property fdLoanMain.
     */
    public String getFdLoanMainId() {
        return this.fdLoanMainId;
    }

    public void setFdLoanMainId(String fdLoanMainId) {
        this.fdLoanMainId = fdLoanMainId;
    }

    /**
     * 關聯借款
     */
    private String fdLoanMainName;

    public String getFdLoanMainName() {
        return this.fdLoanMainName;
    }

    public void setFdLoanMainName(String fdLoanMainName) {
        this.fdLoanMainName = fdLoanMainName;
    }

    /**
     * Cleared by reset but absent from the entries getToModelPropertyMap adds.
     */
    private String fdLoanMainCompanyId;

    public String getFdLoanMainCompanyId() {
        return fdLoanMainCompanyId;
    }

    public void setFdLoanMainCompanyId(String fdLoanMainCompanyId) {
        this.fdLoanMainCompanyId = fdLoanMainCompanyId;
    }

    /**
     * 轉入人
     */
    private String fdReceiveId;

    /**
     * Looked up as a SysOrgPerson and set as fdReceive on the model; the name field below has no
     * converter.
     */
    public String getFdReceiveId() {
        return this.fdReceiveId;
    }

    public void setFdReceiveId(String fdReceiveId) {
        this.fdReceiveId = fdReceiveId;
    }

    /**
     * 轉入人
     */
    private String fdReceiveName;

    public String getFdReceiveName() {
        return this.fdReceiveName;
    }

    public void setFdReceiveName(String fdReceiveName) {
        this.fdReceiveName = fdReceiveName;
    }

    /**
     * 转入部门
     */
    private String fdReceiveDeptId;

    /**
     * Converted to a SysOrgElement, the general organization type, not SysOrgPerson as for the
     * receiving person.
     */
    public String getFdReceiveDeptId() {
        return this.fdReceiveDeptId;
    }

    public void setFdReceiveDeptId(String fdReceiveDeptId) {
        this.fdReceiveDeptId = fdReceiveDeptId;
    }

    /**
     * 转入部门
     */
    private String fdReceiveDeptName;

    public String getFdReceiveDeptName() {
        return this.fdReceiveDeptName;
    }

    public void setFdReceiveDeptName(String fdReceiveDeptName) {
        this.fdReceiveDeptName = fdReceiveDeptName;
    }

    /**
     * 转入成本中心
     */
    private String fdReceiveCostCenterId;

    /**
     * Converted to an EopBasedataCostCenter under fdReceiveCostCenter; the name field is text
     * only.
     */
    public String getFdReceiveCostCenterId() {
        return this.fdReceiveCostCenterId;
    }

    public void setFdReceiveCostCenterId(String fdReceiveCostCenterId) {
        this.fdReceiveCostCenterId = fdReceiveCostCenterId;
    }

    /**
     * 转入成本中心
     */
    private String fdReceiveCostCenterName;

    public String getFdReceiveCostCenterName() {
        return this.fdReceiveCostCenterName;
    }

    public void setFdReceiveCostCenterName(String fdReceiveCostCenterName) {
        this.fdReceiveCostCenterName = fdReceiveCostCenterName;
    }

    /**
     * 部门
     */
    private String docCreatorDeptId;

    /**
     * Neither creator department field, nor the creator id or name, has a map entry in this class.
     */
    public String getDocCreatorDeptId() {
        return this.docCreatorDeptId;
    }

    public void setDocCreatorDeptId(String docCreatorDeptId) {
        this.docCreatorDeptId = docCreatorDeptId;
    }

    /**
     * 部门
     */
    private String docCreatorDeptName;

    public String getDocCreatorDeptName() {
        return this.docCreatorDeptName;
    }

    public void setDocCreatorDeptName(String docCreatorDeptName) {
        this.docCreatorDeptName = docCreatorDeptName;
    }

    /**
     * Names FsscLoanTransfer as the model type paired with this form.
     */
    @Override
    public Class<FsscLoanTransfer> getModelClass() {
        return FsscLoanTransfer.class;
    }

    /**
     * Clears every text field, including docStatus and docPublishTime, and replaces only the
     * workflow holder; unlike the repayment form, the attachment map, circulationForm,
     * sysRelationMainForm and docDeleteFlag keep their current values.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        docCreateTime = null;
        docSubject = null;
        docNumber = null;
        docStatus = null;
        fdCanOffsetMoney = null;
        fdTransferMoney = null;
        fdVoucherStatus = null;
        fdBookkeepingStatus = null;
        fdBookkeepingMessage = null;
        fdReason = null;
        docCreatorId = null;
        docCreatorName = null;
        fdTurnOutId = null;
        fdTurnOutName = null;
        fdTurnOutDeptId = null;
        fdTurnOutDeptName = null;
        fdLoanMainId = null;
        fdLoanMainName = null;
        fdLoanMainCompanyId = null;
        fdReceiveId = null;
        fdReceiveName = null;
        fdReceiveDeptId = null;
        fdReceiveDeptName = null;
        fdReceiveCostCenterId = null;
        fdReceiveCostCenterName = null;
        docCreatorDeptId = null;
        docCreatorDeptName = null;
        docPublishTime = null;
        // A new instance, so a workflow holder handed out earlier is no longer the one this form
        // returns.
        sysWfBusinessForm = new LbpmProcessForm();
        // Runs after this class has cleared its own state.
        super.reset(mapping, request);
    }

    /**
     * Adds only id and date conversions; unlike the repayment form, it registers no auth id list
     * entries of its own.
     */
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            // Built in a local map so the static field is only ever assigned a complete map.
            FormToModelPropertyMap map = new FormToModelPropertyMap();
            // Inherited entries go in first, so the entries added below are placed on top of them.
            map.putAll(super.getToModelPropertyMap());
            map.addNoConvertProperty("docCreateTime");
            map.addNoConvertProperty("docNumber");
            map.put("fdLoanMainId", new FormConvertor_IDToModel("fdLoanMain", FsscLoanMain.class));
            // For example, a fdReceiveId value is looked up as a SysOrgPerson and placed on the
            // model's fdReceive property.
            map.put("fdReceiveId", new FormConvertor_IDToModel("fdReceive", SysOrgPerson.class));
            map.put("fdReceiveDeptId", new FormConvertor_IDToModel("fdReceiveDept", SysOrgElement.class));
            map.put("fdReceiveCostCenterId", new FormConvertor_IDToModel("fdReceiveCostCenter", EopBasedataCostCenter.class));
            // The only entry here with a date type; docPublishTime is converted with the type
            // "date".
            map.put("docPublishTime", new FormConvertor_Common("docPublishTime").setDateTimeType("date"));
            // The single write that publishes the finished map to every instance and thread.
            toModelPropertyMap = map;
        }
        return toModelPropertyMap;
    }

    /**
     * Workflow data for this document; reset swaps in a new LbpmProcessForm.
     */
    private LbpmProcessForm sysWfBusinessForm = new LbpmProcessForm();

    public LbpmProcessForm getSysWfBusinessForm() {
        return sysWfBusinessForm;
    }

    /**
     * Package-private and created once per instance; reset leaves it in place, so attachment
     * entries survive a reset.
     */
    AutoHashMap autoHashMap = new AutoHashMap(AttachmentDetailsForm.class);

    public AutoHashMap getAttachmentForms() {
        return autoHashMap;
    }

    /**
     * Public as well as exposed through its getter, and not touched by reset.
     */
    public CirculationForm circulationForm = new CirculationForm();

    public CirculationForm getCirculationForm() {
        return circulationForm;
    }

    /**
     * Created once per form instance; reset leaves it as is.
     */
    private SysRelationMainForm sysRelationMainForm = new SysRelationMainForm();

    public SysRelationMainForm getSysRelationMainForm() {
        return sysRelationMainForm;
    }

    /**
     * An Integer rather than text, and the only simple field of this class that reset does not
     * clear.
     */
    private Integer docDeleteFlag;

    public Integer getDocDeleteFlag() {
        return docDeleteFlag;
    }

    public void setDocDeleteFlag(Integer docDeleteFlag) {
        this.docDeleteFlag = docDeleteFlag;
    }

    /**
     * Cleared by reset and converted as a date through the FormConvertor_Common entry in
     * getToModelPropertyMap.
     */
    private String docPublishTime;

    public String getDocPublishTime() {
        return docPublishTime;
    }

    public void setDocPublishTime(String docPublishTime) {
        this.docPublishTime = docPublishTime;
    }
}
