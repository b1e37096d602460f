/*
 * Carries a loan repayment document between the page and the FsscLoanRepayment model, keeping
 * amounts, ids and dates as text alongside the names shown next to the ids. reset empties those
 * fields and swaps in fresh workflow and attachment holders before handing over to the parent's
 * reset. getToModelPropertyMap describes how form fields become model properties: fields left
 * unconverted, ids looked up as entities, id lists turned into entity lists, and one date
 * conversion. That description lives in one static map, filled by a call that finds it null and
 * then reused by every instance.
 */
package com.selnotix.kmss.fssc.loan.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.eop.basedata.model.EopBasedataPayWay;
import com.selnotix.kmss.fssc.loan.model.FsscLoanMain;
import com.selnotix.kmss.fssc.loan.model.FsscLoanReCategory;
import com.selnotix.kmss.fssc.loan.model.FsscLoanRepayment;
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
 * The base conversion map comes from the parent through super.getToModelPropertyMap, and the
 * sub-form getters near the end serve the workflow, attachment, circulation and relation
 * interfaces named here.
 */
public class FsscLoanRepaymentForm extends ExtendAuthForm implements ISysLbpmMainForm, IAttachmentForm, ISysCirculationForm, ISysRelationMainForm, ISysRecycleModelForm {

    /**
     * Static, so one map is shared by all instances of this form; it stays null until
     * getToModelPropertyMap fills it in place, entry by entry.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    /**
     * 单据编号
     */
    private String docNumber;

    /**
     * docNumber and docCreateTime are registered with addNoConvertProperty rather than given a
     * converter, so they are handled differently from the id fields, which get converters.
     */
    public String getDocNumber() {
        return docNumber;
    }

    public void setDocNumber(String docNumber) {
        this.docNumber = docNumber;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    /**
     * 创建时间
     */
    private String docCreateTime;

    public String getDocSubject() {
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    /**
     * 主题
     */
    private String docSubject;

    /**
     * Amounts are held as text; this class adds no map entry for fdCanOffsetMoney or
     * fdRepaymentMoney.
     */
    public String getFdCanOffsetMoney() {
        return fdCanOffsetMoney;
    }

    public void setFdCanOffsetMoney(String fdCanOffsetMoney) {
        this.fdCanOffsetMoney = fdCanOffsetMoney;
    }

    /**
     * 可抵账金额
     */
    private String fdCanOffsetMoney;

    public String getFdRepaymentMoney() {
        return fdRepaymentMoney;
    }

    public void setFdRepaymentMoney(String fdRepaymentMoney) {
        this.fdRepaymentMoney = fdRepaymentMoney;
    }

    /**
     * 还款金额
     */
    private String fdRepaymentMoney;

    public String getFdPaymentAccount() {
        return fdPaymentAccount;
    }

    public void setFdPaymentAccount(String fdPaymentAccount) {
        this.fdPaymentAccount = fdPaymentAccount;
    }

    /**
     * 付款账号
     */
    private String fdPaymentAccount;

    /**
     * The voucher status, bookkeeping status and bookkeeping message are plain text with no map
     * entry of their own in this class; reset clears all three.
     */
    public String getFdVoucherStatus() {
        return fdVoucherStatus;
    }

    public void setFdVoucherStatus(String fdVoucherStatus) {
        this.fdVoucherStatus = fdVoucherStatus;
    }

    /**
     * 凭证生成状态
     */
    private String fdVoucherStatus;

    public String getFdBookkeepingStatus() {
        return fdBookkeepingStatus;
    }

    public void setFdBookkeepingStatus(String fdBookkeepingStatus) {
        this.fdBookkeepingStatus = fdBookkeepingStatus;
    }

    /**
     * 入账状态
     */
    private String fdBookkeepingStatus;

    public String getFdBookkeepingMessage() {
        return fdBookkeepingMessage;
    }

    public void setFdBookkeepingMessage(String fdBookkeepingMessage) {
        this.fdBookkeepingMessage = fdBookkeepingMessage;
    }

    /**
     * 入账信息
     */
    private String fdBookkeepingMessage;

    public String getFdReason() {
        return fdReason;
    }

    public void setFdReason(String fdReason) {
        this.fdReason = fdReason;
    }

    /**
     * 事由
     */
    private String fdReason;

    /**
     * 使用模板
     */
    private String docTemplateId;

    /**
     * Turned into an FsscLoanReCategory under the model property docTemplate by the converter in
     * getToModelPropertyMap; the template name and subject type below get no entry.
     */
    public String getDocTemplateId() {
        return this.docTemplateId;
    }

    public void setDocTemplateId(String docTemplateId) {
        this.docTemplateId = docTemplateId;
    }

    /**
     * 使用模板
     */
    private String docTemplateName;

    public String getDocTemplateName() {
        return this.docTemplateName;
    }

    public void setDocTemplateName(String docTemplateName) {
        this.docTemplateName = docTemplateName;
    }

    /**
     * 场景分类
     */
    private String docTemplateSubjectType;

    public String getDocTemplateSubjectType() {
        return this.docTemplateSubjectType;
    }

    public void setDocTemplateSubjectType(String docTemplateSubjectType) {
        this.docTemplateSubjectType = docTemplateSubjectType;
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
     * 还款人
     */
    private String fdRepaymentPersonId;

    /**
     * Looked up as a SysOrgPerson and set as fdRepaymentPerson during conversion; the paired name
     * field has no map entry.
     */
    public String getFdRepaymentPersonId() {
        return this.fdRepaymentPersonId;
    }

    public void setFdRepaymentPersonId(String fdRepaymentPersonId) {
        this.fdRepaymentPersonId = fdRepaymentPersonId;
    }

    /**
     * 还款人
     */
    private String fdRepaymentPersonName;

    public String getFdRepaymentPersonName() {
        return this.fdRepaymentPersonName;
    }

    public void setFdRepaymentPersonName(String fdRepaymentPersonName) {
        this.fdRepaymentPersonName = fdRepaymentPersonName;
    }

    /**
     * 还款部门
     */
    private String fdRepaymentDeptId;

    /**
     * Unlike the repayment person, the repayment department id has no converter registered in this
     * class.
     */
    public String getFdRepaymentDeptId() {
        return this.fdRepaymentDeptId;
    }

    public void setFdRepaymentDeptId(String fdRepaymentDeptId) {
        this.fdRepaymentDeptId = fdRepaymentDeptId;
    }

    /**
     * 还款部门
     */
    private String fdRepaymentDeptName;

    public String getFdRepaymentDeptName() {
        return this.fdRepaymentDeptName;
    }

    public void setFdRepaymentDeptName(String fdRepaymentDeptName) {
        this.fdRepaymentDeptName = fdRepaymentDeptName;
    }

    /**
     * 关联借款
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
     * 关联借款
     */
    private String fdLoanMainName;

    public String getFdLoanMainName() {
        return this.fdLoanMainName;
    }

    public void setFdLoanMainName(String fdLoanMainName) {
        this.fdLoanMainName = fdLoanMainName;
    }

    /**
     * Cleared by reset like the other fields, but absent from the entries getToModelPropertyMap
     * adds.
     */
    private String fdLoanMainCompanyId;

    public String getFdLoanMainCompanyId() {
        return fdLoanMainCompanyId;
    }

    //关联借款公司
    public void setFdLoanMainCompanyId(String fdLoanMainCompanyId) {
        this.fdLoanMainCompanyId = fdLoanMainCompanyId;
    }

    /**
     * 支出方式
     */
    private String fdBasePayWayId;

    /**
     * Converted to an EopBasedataPayWay under fdBasePayWay; the name field below has no converter.
     */
    public String getFdBasePayWayId() {
        return this.fdBasePayWayId;
    }

    public void setFdBasePayWayId(String fdBasePayWayId) {
        this.fdBasePayWayId = fdBasePayWayId;
    }

    /**
     * 付款方式
     */
    private String fdBasePayWayName;

    public String getFdBasePayWayName() {
        return this.fdBasePayWayName;
    }

    public void setFdBasePayWayName(String fdBasePayWayName) {
        this.fdBasePayWayName = fdBasePayWayName;
    }

    /**
     * 部门
     */
    private String docCreatorDeptId;

    /**
     * Neither creator department field has a map entry in this class, and docCreatorId and
     * docCreatorName have none either.
     */
    public String getDocCreatorDeptId() {
        return this.docCreatorDeptId;
    }

    public void setDocCreatorDeptId(String docCreatorDeptId) {
        this.docCreatorDeptId = docCreatorDeptId;
    }

    private String docCreatorDeptName;

    public String getDocCreatorDeptName() {
        return this.docCreatorDeptName;
    }

    public void setDocCreatorDeptName(String docCreatorDeptName) {
        this.docCreatorDeptName = docCreatorDeptName;
    }

    /**
     * Returns the same literal for every instance; there is no field or setter behind it, so reset
     * cannot change it.
     */
    public String getAuthReaderNoteFlag() {
        return "2";
    }

    /**
     * Names FsscLoanRepayment as the model type paired with this form.
     */
    @Override
    public Class<FsscLoanRepayment> getModelClass() {
        return FsscLoanRepayment.class;
    }

    /**
     * Clears every text field declared above, replaces the workflow and attachment holders and
     * clears docPublishTime before the parent's reset runs; circulationForm, sysRelationMainForm
     * and docDeleteFlag keep their current values.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        docNumber = null;
        docCreateTime = null;
        docSubject = null;
        fdCanOffsetMoney = null;
        fdRepaymentMoney = null;
        fdPaymentAccount = null;
        fdVoucherStatus = null;
        fdBookkeepingStatus = null;
        fdBookkeepingMessage = null;
        fdReason = null;
        docTemplateId = null;
        docTemplateName = null;
        docTemplateSubjectType = null;
        docCreatorId = null;
        docCreatorName = null;
        fdRepaymentPersonId = null;
        fdRepaymentPersonName = null;
        fdRepaymentDeptId = null;
        fdRepaymentDeptName = null;
        fdLoanMainId = null;
        fdLoanMainName = null;
        fdLoanMainCompanyId = null;
        fdBasePayWayId = null;
        fdBasePayWayName = null;
        docCreatorDeptId = null;
        docCreatorDeptName = null;
        // Replaced with new instances rather than emptied, so a holder obtained earlier from a
        // getter is no longer the one this form returns.
        sysWfBusinessForm = new LbpmProcessForm();
        attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);
        docPublishTime = null;
        // Called last, after this class has cleared its own state.
        super.reset(mapping, request);
    }

    /**
     * The entries added after the inherited ones map each id field onto the model property named
     * in its converter; for example, fdBasePayWayId becomes the model's fdBasePayWay, an
     * EopBasedataPayWay.
     */
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // A call that sees null builds the map; later calls return the same object, so any change
        // made to it is seen by every instance.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // The inherited entries are copied first, so the entries added below are placed on top
            // of them.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            toModelPropertyMap.addNoConvertProperty("docNumber");
            toModelPropertyMap.addNoConvertProperty("docCreateTime");
            toModelPropertyMap.put("docTemplateId", new FormConvertor_IDToModel("docTemplate", FsscLoanReCategory.class));
            toModelPropertyMap.put("fdRepaymentPersonId", new FormConvertor_IDToModel("fdRepaymentPerson", SysOrgPerson.class));
            toModelPropertyMap.put("fdLoanMainId", new FormConvertor_IDToModel("fdLoanMain", FsscLoanMain.class));
            toModelPropertyMap.put("fdBasePayWayId", new FormConvertor_IDToModel("fdBasePayWay", EopBasedataPayWay.class));
            // Each of the five auth keys converts a list of ids into a list of SysOrgElement under
            // the matching model property, for example authReaderIds into authReaders.
            toModelPropertyMap.put("authReaderIds", new FormConvertor_IDsToModelList("authReaders", SysOrgElement.class));
            toModelPropertyMap.put("authEditorIds", new FormConvertor_IDsToModelList("authEditors", SysOrgElement.class));
            toModelPropertyMap.put("authAttCopyIds", new FormConvertor_IDsToModelList("authAttCopys", SysOrgElement.class));
            toModelPropertyMap.put("authAttDownloadIds", new FormConvertor_IDsToModelList("authAttDownloads", SysOrgElement.class));
            toModelPropertyMap.put("authAttPrintIds", new FormConvertor_IDsToModelList("authAttPrints", SysOrgElement.class));
            // The only entry here that sets a date type; docPublishTime is converted with the type
            // "date".
            toModelPropertyMap.put("docPublishTime", new FormConvertor_Common("docPublishTime").setDateTimeType("date"));
        }
        return toModelPropertyMap;
    }

    /**
     * Workflow data for this document; reset replaces it with a new LbpmProcessForm.
     */
    private LbpmProcessForm sysWfBusinessForm = new LbpmProcessForm();

    public LbpmProcessForm getSysWfBusinessForm() {
        return sysWfBusinessForm;
    }

    /**
     * Attachment details kept in an AutoHashMap typed to AttachmentDetailsForm; reset replaces it
     * with a new map of the same type.
     */
    private AutoHashMap attachmentForms = new AutoHashMap(AttachmentDetailsForm.class);

    public AutoHashMap getAttachmentForms() {
        return attachmentForms;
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
