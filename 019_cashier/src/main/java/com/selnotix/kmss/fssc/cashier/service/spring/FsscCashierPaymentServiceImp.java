/*
 * Builds and maintains cashier payment records for business documents. Each record is a header
 * tied to one document by model id and model class name, and it holds detail rows that each carry
 * an amount, a payee and bank data. addOrUpdateCashier finds the cashier configuration for the
 * document's class and evaluates each rule with a FormulaParser bound to that document. For every
 * matching rule, addOrUpdateVoucher turns the rule's per-row formulas into details, splitting rows
 * above the rule's maximum amount, and saves through update, which pushes header values and
 * defaults onto each detail. updatePaymetDetailInfo rebuilds the details from JSON posted by a
 * page, and the other methods query details and totals, bulk-update detail status, pass the first
 * workflow node as the current handler, and answer small page lookups.
 */
package com.selnotix.kmss.fssc.cashier.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.eop.basedata.model.EopBasedataAccounts;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCompany;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCurrency;
import com.selnotix.kmss.eop.basedata.model.EopBasedataPayBank;
import com.selnotix.kmss.eop.basedata.model.EopBasedataPayWay;
import com.selnotix.kmss.eop.basedata.service.IEopBasedataCompanyService;
import com.selnotix.kmss.eop.basedata.service.IEopBasedataExchangeRateService;
import com.selnotix.kmss.eop.basedata.service.IEopBasedataPayBankService;
import com.selnotix.kmss.eop.basedata.util.EopBasedataAuthUtil;
import com.selnotix.kmss.eop.basedata.util.EopBasedataFsscUtil;
import com.selnotix.kmss.fssc.cashier.forms.FsscCashierPaymentDetailForm;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierModelConfig;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierPayment;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierPaymentDetail;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierRuleConfig;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierRuleDetail;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierModelConfigService;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierPaymentDetailService;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierPaymentService;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierRuleConfigService;
import com.selnotix.kmss.fssc.cashier.util.FsscCashierUtil;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonCbsService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonCmbService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonExpenseService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonLoanService;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonPaymentService;
import com.selnotix.kmss.fssc.common.util.FsscCommonProcessUtil;
import com.selnotix.kmss.fssc.common.util.FsscCommonUtil;
import com.selnotix.kmss.fssc.common.util.FsscNumberUtil;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberFlowService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.query.NativeQuery;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service for FsscCashierPayment that also acts as an IXMLDataBean through getDataList. Some
 * collaborators are fetched lazily from Spring by bean name on first use. Others arrive only
 * through setters and are read directly, so they must be injected before the methods that use them
 * run.
 */
public class FsscCashierPaymentServiceImp extends ExtendDataServiceImp implements IFsscCashierPaymentService, IXMLDataBean {

    private static Logger logger = LoggerFactory.getLogger(FsscCashierPaymentServiceImp.class);

    /**
     * Filled lazily by getSysNotifyMainCoreService from the bean named sysNotifyMainCoreService.
     */
    private ISysNotifyMainCoreService sysNotifyMainCoreService;

    /**
     * Has only a setter and no lazy getter. updateAutoPassNode uses it to expand the workflow's
     * current handlers into persons.
     */
    private ISysOrgCoreService sysOrgCoreService;

    /**
     * Has only a setter. updateAutoPassNode uses it to run the workflow update under another
     * user's identity.
     */
    protected IBackgroundAuthService backgroundAuthService;

    /**
     * Has only a setter. It performs the workflow pass inside the Runner built by
     * updateAutoPassNode.
     */
    protected ILbpmProcessService lbpmProcessService;

    /**
     * Read directly by update, not through a getter. It gives a flow number to each detail that
     * has no document number yet.
     */
    private ISysNumberFlowService sysNumberFlowService;

    /**
     * Resolves the cashier configuration for a document class name. addOrUpdateCashier and
     * updatePaymetDetailInfo both stop when it returns null.
     */
    private IFsscCashierModelConfigService fsscCashierModelConfigService;

    /**
     * Returns the payment rules for a configuration and a category id, in the order the rule loops
     * walk them.
     */
    private IFsscCashierRuleConfigService fsscCashierRuleConfigService;

    /**
     * Only getEopBasedataCashierPaymentList queries detail rows through this service.
     */
    private IFsscCashierPaymentDetailService fsscCashierPaymentDetailService;

    /**
     * Filled lazily by getFsscCommonExpenseService from the bean named fsscExpenseCommonService.
     */
    private IFsscCommonExpenseService fsscCommonExpenseService;

    /**
     * Filled lazily by getFsscCommonPaymentService. checkConfirmStatus uses it for two of its
     * document classes.
     */
    private IFsscCommonPaymentService fsscCommonPaymentService;

    /**
     * Filled lazily by getFsscCommonCmbService, which is used for city-to-province lookups when
     * the module at /fssc/cmb/ is present.
     */
    private IFsscCommonCmbService fsscCommonCmbService;

    /**
     * Filled lazily by getFsscCommonLoanService, which checkConfirmStatus uses for loan documents.
     */
    private IFsscCommonLoanService fsscCommonLoanService;

    /**
     * Read directly in addOrUpdateVoucher for the system rate when a rule's rate formula gives
     * none for a row currency. It has a setter but no lazy getter.
     */
    protected IEopBasedataExchangeRateService eopBasedataExchangeRateService;

    /**
     * Filled lazily by getEopBasedataCompanyService, which getDataList uses to list available
     * companies.
     */
    protected IEopBasedataCompanyService eopBasedataCompanyService;

    /**
     * Filled lazily by getEopBasedataPayBankService, which getEopBasedataPayBankBelong uses.
     */
    protected IEopBasedataPayBankService eopBasedataPayBankService;

    /**
     * Filled lazily by getFsscCbsCommonService. The province lookups use it when the module at
     * /fssc/cbs/ is present and the one at /fssc/cmb/ is not.
     */
    private IFsscCommonCbsService fsscCbsCommonService;

    /**
     * On the first call this looks the bean up by name and caches it in the field. The null check
     * is not synchronized, so two concurrent first calls may both perform the lookup.
     */
    public IFsscCommonCmbService getFsscCommonCmbService() {
        if (fsscCommonCmbService == null) {
            fsscCommonCmbService = (IFsscCommonCmbService) SpringBeanUtil.getBean("fsscCommonCmbService");
        }
        return fsscCommonCmbService;
    }

    /**
     * Same lazy lookup and caching as getFsscCommonCmbService.
     */
    public IFsscCommonPaymentService getFsscCommonPaymentService() {
        if (fsscCommonPaymentService == null) {
            fsscCommonPaymentService = (IFsscCommonPaymentService) SpringBeanUtil.getBean("fsscCommonPaymentService");
        }
        return fsscCommonPaymentService;
    }

    /**
     * The bean name differs from the field name, so renaming either one alone breaks the lookup.
     */
    public IFsscCommonExpenseService getFsscCommonExpenseService() {
        if (fsscCommonExpenseService == null) {
            fsscCommonExpenseService = (IFsscCommonExpenseService) SpringBeanUtil.getBean("fsscExpenseCommonService");
        }
        return fsscCommonExpenseService;
    }

    public IFsscCommonLoanService getFsscCommonLoanService() {
        if (fsscCommonLoanService == null) {
            fsscCommonLoanService = (IFsscCommonLoanService) SpringBeanUtil.getBean("fsscCommonLoanService");
        }
        return fsscCommonLoanService;
    }

    public void setEopBasedataExchangeRateService(IEopBasedataExchangeRateService eopBasedataExchangeRateService) {
        this.eopBasedataExchangeRateService = eopBasedataExchangeRateService;
    }

    /**
     * Same lazy lookup and caching as the other getters.
     */
    public IEopBasedataCompanyService getEopBasedataCompanyService() {
        if (eopBasedataCompanyService == null) {
            eopBasedataCompanyService = (IEopBasedataCompanyService) SpringBeanUtil.getBean("eopBasedataCompanyService");
        }
        return eopBasedataCompanyService;
    }

    /**
     * Same lazy lookup and caching as the other getters.
     */
    public IEopBasedataPayBankService getEopBasedataPayBankService() {
        if (eopBasedataPayBankService == null) {
            eopBasedataPayBankService = (IEopBasedataPayBankService)SpringBeanUtil.getBean("eopBasedataPayBankService");
        }
        return eopBasedataPayBankService;
    }

    /**
     * Same lazy lookup and caching as the other getters.
     */
    public IFsscCommonCbsService getFsscCbsCommonService() {
        if (fsscCbsCommonService == null) {
            fsscCbsCommonService = (IFsscCommonCbsService)
                    SpringBeanUtil.getBean("fsscCommonCbsService");
        }
        return fsscCbsCommonService;
    }

    /**
     * Runs the base form-to-model conversion first and then acts only on payment headers. For a
     * header it stamps the current time and current user as the last alteration, so every save
     * that goes through a form refreshes both values.
     */
    @Override
    public IBaseModel convertBizFormToModel(IExtendForm form,
                                            IBaseModel model, ConvertorContext context) throws Exception {
        model = super.convertBizFormToModel(form, model, context);

        if (model instanceof FsscCashierPayment) {
            FsscCashierPayment fsscCashierPayment = (FsscCashierPayment) model;
            fsscCashierPayment.setDocAlterTime(new Date());
            fsscCashierPayment.setDocAlteror(UserUtil.getUser());
        }

        return model;
    }

    @Override
    public IExtendForm convertBizModelToForm(IExtendForm form, IBaseModel model,
                                             ConvertorContext context) throws Exception {
        // After the base conversion, extended metadata fields are copied onto the form using the
        // request context carried by the conversion context.
        form = super.convertBizModelToForm(form, model, context);
        sysMetadataService.convertModelToForm(form, model, context.getRequestContext());

        // Only detail models get special handling here. Any other model returns the form from the
        // base conversion unchanged.
        if (model instanceof FsscCashierPaymentDetail) {
            FsscCashierPaymentDetail fsscCashierPaymentDetail = (FsscCashierPaymentDetail) model;
            FsscCashierPaymentDetailForm fsscCashierPaymentDetailForm = (FsscCashierPaymentDetailForm) form;
            // Going through BigDecimal.valueOf and toPlainString keeps exponent notation out of
            // the form. For example, a money value of 1.0E7 becomes 10000000, while 12.5 stays
            // 12.5.
            fsscCashierPaymentDetailForm.setFdPaymentMoney(
                    BigDecimal.valueOf(fsscCashierPaymentDetail.getFdPaymentMoney().doubleValue())
                            .toPlainString());
            return fsscCashierPaymentDetailForm;
        }
        return form;
    }

    /**
     * Creates a new unsaved payment header with the creation and alteration time set to now and
     * the creator and alteror set to the current user. FsscCashierUtil then copies request values
     * onto it.
     */
    public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
        FsscCashierPayment fsscCashierPayment = new FsscCashierPayment();
        fsscCashierPayment.setDocCreateTime(new Date());
        fsscCashierPayment.setDocAlterTime(new Date());
        fsscCashierPayment.setDocCreator(UserUtil.getUser());
        fsscCashierPayment.setDocAlteror(UserUtil.getUser());
        FsscCashierUtil.initModelFromRequest(fsscCashierPayment, requestContext);
        return fsscCashierPayment;
    }

    public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
                                           RequestContext requestContext) throws Exception {
        FsscCashierPayment fsscCashierPayment = (FsscCashierPayment) model;
    }

    /**
     * Before saving, this copies header values down to every detail: company, model id, model
     * name, model number and the docMain back-reference. It also fills defaults for blank detail
     * fields, so headers built by addOrUpdateVoucher or updatePaymetDetailInfo get complete
     * details here.
     */
    @Override
    public void update(IBaseModel modelObj) throws Exception {
        FsscCashierPayment fsscCashierPayment = (FsscCashierPayment) modelObj;
        List<FsscCashierPaymentDetail> details = fsscCashierPayment.getFdDetail();
        EopBasedataCompany fdCompany = fsscCashierPayment.getFdCompany();
        String fdModelId = fsscCashierPayment.getFdModelId();
        String fdModelName = fsscCashierPayment.getFdModelName();
        String fdModelNumber = fsscCashierPayment.getFdModelNumber();
        for (FsscCashierPaymentDetail detail : details) {
            detail.setFdCompany(fdCompany);
            detail.setFdModelId(fdModelId);
            detail.setFdModelName(fdModelName);
            detail.setFdModelNumber(fdModelNumber);
            // This back-reference links each detail to the header. Details created by
            // addOrUpdateVoucher or by convert get it only at this point.
            detail.setDocMain(fsscCashierPayment);
            // A number is generated only when the detail's number is blank, so existing details
            // keep theirs across repeated saves.
            if (StringUtil.isNull(detail.getDocNumber())) {
                detail.setDocNumber(
                        sysNumberFlowService.generateFlowNumber(detail));
            }
            // Each default is applied only to an unset field: the export flag becomes false, the
            // export count 0 and the status 10. A detail that has already moved to another status
            // keeps it.
            if (detail.getFdIsExport() == null) {
                detail.setFdIsExport(false);
            }
            if (detail.getFdExportNumber() == null) {
                detail.setFdExportNumber(0);
            }
            if (StringUtil.isNull(detail.getFdStatus())) {
                detail.setFdStatus("10");
            }
        }
        // The header and its detail collection are saved together by the base update.
        super.update(fsscCashierPayment);
    }

    /**
     * Returns the first header for a document, or null when either key is blank or nothing
     * matches. If several headers share the same id and name, the others are ignored.
     */
    @Override
    public FsscCashierPayment getFsscCashierPayment(String fdModelId,
                                                    String fdModelName) throws Exception {
        if (StringUtil.isNull(fdModelId) || StringUtil.isNull(fdModelName)) {
            return null;
        }
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(
                " fsscCashierPayment.fdModelId = :fdModelId and fsscCashierPayment.fdModelName = :fdModelName ");
        hqlInfo.setParameter("fdModelId", fdModelId);
        hqlInfo.setParameter("fdModelName", fdModelName);
        List<FsscCashierPayment> list = findList(hqlInfo);
        return ArrayUtil.isEmpty(list) ? null : list.get(0);
    }

    /**
     * Runs the same query as getFsscCashierPayment but returns every match. Blank keys give a new
     * empty list instead of null, so callers can test emptiness directly.
     */
    public List<FsscCashierPayment> findByDeleteWhere(String fdModelId, String fdModelName)
            throws Exception {
        if (StringUtil.isNull(fdModelId) || StringUtil.isNull(fdModelName)) {
            return new ArrayList<FsscCashierPayment>();
        }
        HQLInfo hqlInfo = new HQLInfo();
        StringBuffer where = new StringBuffer();
        where.append(
                " fsscCashierPayment.fdModelId=:fdModelId and fsscCashierPayment.fdModelName=:fdModelName ");
        hqlInfo.setParameter("fdModelId", fdModelId);
        hqlInfo.setParameter("fdModelName", fdModelName);
        hqlInfo.setWhereBlock(where.toString());
        return findList(hqlInfo);
    }

    /**
     * Bulk-updates the status of every detail belonging to one document and returns the number of
     * rows changed. Headers are not touched.
     */
    @Override
    public Integer updatePaymentStatus(String fdModelId, String fdModelName, String fdStatus)
            throws Exception {
        // 状态为30时同时记录付款日期
        StringBuffer hqlDetail = new StringBuffer();
        hqlDetail.append(" update FsscCashierPaymentDetail fsscCashierPaymentDetail");
        hqlDetail.append(" set fsscCashierPaymentDetail.fdStatus = :fdStatus ");
        // The extra column and its parameter are added under the same test, because a bound
        // parameter with no placeholder, or a placeholder with no binding, makes the query fail.
        // Status 30 writes both the status and the current date, while any other status writes
        // only the status.
        if ("30".equals(fdStatus)) {
            hqlDetail.append(",fsscCashierPaymentDetail.fdPaymentDate = :fdPaymentDate ");
        }
        hqlDetail.append(
                " where fsscCashierPaymentDetail.fdModelId = :fdModelId and fsscCashierPaymentDetail.fdModelName = :fdModelName ");
        // A bulk HQL update goes straight to the database. Detail entities already loaded in this
        // session keep their old status until they are reloaded.
        Query quertDetail = getBaseDao().getHibernateSession().createQuery(hqlDetail.toString());
        quertDetail.setParameter("fdModelId", fdModelId);
        quertDetail.setParameter("fdModelName", fdModelName);
        quertDetail.setParameter("fdStatus", fdStatus);
        if ("30".equals(fdStatus)) {
            quertDetail.setParameter("fdPaymentDate", new Date());
        }
        int countDetail = quertDetail.executeUpdate();
        logger.info(
                "update FsscCashierPaymentDetail : update row [" + countDetail
                        + "] , FsscCashierPaymentDetail.fdModelId [" + fdModelId
                        + "] , FsscCashierPaymentDetail.fdModelName [" + fdModelName
                        + "] , FsscCashierPaymentDetail.fdStatus [" + fdStatus + "]");
        return countDetail;
    }

    /**
     * Loads the business document and its workflow process, both by the payment's fdModelId, and
     * hands them to updateAutoPassNode. Returns without doing anything when the payment has no
     * model id or model name.
     */
    @Override
    public void updatelbpmprocess(FsscCashierPayment payment)
            throws Exception {
        String fdModelId = payment.getFdModelId();
        String fdModelName = payment.getFdModelName();
        if (StringUtil.isNull(fdModelId) || StringUtil.isNull(fdModelName)) {
            return;
        }

        // fdModelName holds the entity class name, so the document is loaded generically. The
        // casts to BaseModel and then to ISysLbpmMainForm require a document that carries a
        // workflow form.
        BaseModel model = (BaseModel) findByPrimaryKey(fdModelId, fdModelName, true);
        ISysLbpmMainForm tempForm = (ISysLbpmMainForm) convertModelToForm(null, model, new RequestContext());
        LbpmProcessForm sysWfBusinessForm = tempForm.getSysWfBusinessForm();
        // The process is fetched by the document's own id, so this step depends on the process
        // sharing that id.
        LbpmProcess lbpmProcess = (LbpmProcess) findByPrimaryKey(fdModelId, LbpmProcess.class, true);
        updateAutoPassNode(sysWfBusinessForm, lbpmProcess);
    }

    /**
     * Submits a pass operation for the first workitem of the process's first node, acting as the
     * first person among the current handlers. Nothing happens when the process has no nodes, when
     * the first node has no workitems, or when the handlers expand to no person.
     */
    public void updateAutoPassNode(final LbpmProcessForm sysWfBusinessForm, LbpmProcess lbpmProcess) throws Exception {
        if (ArrayUtil.isEmpty(lbpmProcess.getFdNodes())) {
            return;
        }
        LbpmNode node = lbpmProcess.getFdNodes().get(0);
        List<LbpmWorkitem> items = node.getFdWorkitems();
        if (ArrayUtil.isEmpty(items)) {
            return;
        }
        List tempPerson = FsscCommonProcessUtil.getProcessCurrentHandlers(lbpmProcess.getFdId());
        // Handler entries are expanded to persons, and only the first person in the resulting list
        // acts.
        List persons = sysOrgCoreService.expandToPerson(tempPerson);
        if (!ArrayUtil.isEmpty(persons)) {
            SysOrgPerson person = (SysOrgPerson) persons.get(0);
            StringBuilder paramBuilder = getStringBuilder(items.get(0).getFdId(), lbpmProcess.getFdId(),
                    items.get(0).getFdActivityType(), sysWfBusinessForm.getFdModelId());
            // The JSON operation parameters are attached to the form itself, and that form is then
            // handed to the Runner as its parameter.
            sysWfBusinessForm.setFdParameterJson(paramBuilder.toString());
            // switchUserById runs the Runner with the chosen person as the current user, so
            // updateByPanel works under that person's identity rather than the caller's.
            backgroundAuthService.switchUserById(person.getFdId(), new Runner() {
                @Override
                public Object run(Object parameter) throws Exception {
                    lbpmProcessService.updateByPanel((LbpmProcessForm) parameter);
                    return null;
                }
            }, sysWfBusinessForm);
        }
    }

    private StringBuilder getStringBuilder(String taskId, String ProcessId, String activeType,
            String fdId) {
        StringBuilder paramBuilder = new StringBuilder();

        paramBuilder.append("{");
        paramBuilder.append("\"taskId\":\"").append(taskId).append("\",");
        paramBuilder.append("\"processId\":\"").append(ProcessId).append("\",");
        paramBuilder.append("\"activityType\":\"").append(activeType).append("\",");
        paramBuilder.append("\"operationType\":\"").append("handler_pass").append("\",");
        paramBuilder.append("\"param\":").append("{");
        paramBuilder.append("\"operationName\":\"").append(ResourceUtil.getString("pass.message", "fssc-cashier"))
                .append("\",");
        paramBuilder.append("\"auditNote\":\"").append(ResourceUtil.getString("pass.message", "fssc-cashier"))
                .append("\",");
        paramBuilder.append("\"notifyType\":\"todo\",");
        paramBuilder.append("\"notifyOnFinish\":true}").append("}");
        return paramBuilder;
    }

    /**
     * 根据业务单据查询付款明细对应付款方式的科目
     */
    @Override
    public List<EopBasedataAccounts> getEopBasedataAccountsComList(String fdModelId, String fdModelName)
            throws Exception {

        // Produces one entry per detail in detail order. A detail without a pay way adds null, so
        // the list can contain nulls but its length always equals the detail count.
        List<EopBasedataAccounts> list = new ArrayList<EopBasedataAccounts>();
        FsscCashierPayment main = getFsscCashierPayment(fdModelId, fdModelName);
        if (main != null && !ArrayUtil.isEmpty(main.getFdDetail())) {
            List<FsscCashierPaymentDetail> detailList = main.getFdDetail();
            for (int i = 0; i < detailList.size(); i++) {
                list.add(detailList.get(i).getFdBasePayWay() == null ? null
                        : detailList.get(i).getFdBasePayWay().getFdAccount());
            }
        } else {
            // A missing payment or an empty detail list gives an empty list.
            return list;
        }
        return list;
    }

    /**
     * 根据业务单据查询付款明细总金额
     */
    @Override
    public double getFdTotalMoney(String fdModelId, String fdModelName)
            throws Exception {

        // Sums every detail amount with FsscNumberUtil.getAddition, passing 2 as its third
        // argument each time. A missing payment or empty detail list gives 0.0, and a detail with
        // a null amount fails when doubleValue is called.
        FsscCashierPayment main = getFsscCashierPayment(fdModelId, fdModelName);
        double fdTotalMoney = 0.0;
        if (main != null && !ArrayUtil.isEmpty(main.getFdDetail())) {
            List<FsscCashierPaymentDetail> detailList = main.getFdDetail();
            for (int i = 0; i < detailList.size(); i++) {
                fdTotalMoney = FsscNumberUtil.getAddition(fdTotalMoney,
                        detailList.get(i).getFdPaymentMoney().doubleValue(), 2);
            }
        } else {
            return fdTotalMoney;
        }
        return fdTotalMoney;
    }

    /**
     * 根据业务单据新增或更新付款单
     */
    @Override
    public void addOrUpdateCashier(IBaseModel model) throws Exception {
        // The configuration is looked up by the document's class name. A class with no cashier
        // configuration produces no payment at all.
        FsscCashierModelConfig fsscCashierModelConfig = fsscCashierModelConfigService
                .getFsscCashierModelConfig(ModelUtil.getModelClassName(model));
        if (fsscCashierModelConfig == null) {
            return;
        }
        // The category id derived from the document decides which rules of the configuration
        // apply.
        String fdCategoryId = FsscCashierUtil.getCategoryId(fsscCashierModelConfig, model);
        // A single parser bound to the document is shared by all rules and passed into
        // addOrUpdateVoucher, so every formula is evaluated against the same document.
        FormulaParser parser = FormulaParser.getInstance(model);
        List<FsscCashierRuleConfig> fsscCashierRuleConfigList = fsscCashierRuleConfigService
                .getFsscCashierRuleConfig(fsscCashierModelConfig,
                        fdCategoryId);
        for (int i = 0; i < fsscCashierRuleConfigList.size(); i++) {
            FsscCashierRuleConfig fsscCashierRuleConfig = fsscCashierRuleConfigList.get(i);
            Object fdRuleFormulaObj = parser
                    .parseValueScript(fsscCashierRuleConfig.getFdRuleFormula());
            // A rule matches when its formula gives the string true or Boolean true. Because &&
            // binds tighter than ||, each of the two forms is checked on its own, and any other
            // result, including null, skips the rule. Matching rules run in list order, and two
            // rules whose number formulas resolve to the same document both rewrite that one
            // payment.
            if (fdRuleFormulaObj instanceof String
                    && "true".equals("" + fdRuleFormulaObj)
                    || (fdRuleFormulaObj instanceof Boolean
                            && (Boolean) fdRuleFormulaObj) == true) {
                // 满足规则公式的，生成付款单
                addOrUpdateVoucher(model, parser, fsscCashierRuleConfig);
            }
        }
    }

    // 生成付款单
    private void addOrUpdateVoucher(IBaseModel model, FormulaParser parser,
            FsscCashierRuleConfig fsscCashierRuleConfig) throws Exception {

        // Builds the payment for one matching rule in these steps: resolve the document from the
        // number formula, refuse to rebuild when an existing detail has a blocking status, fill
        // the header, turn each rule detail into payment details, and save after every rule
        // detail. Finally, when any row was pending, it sets the document's fdPaymentStatus
        // column. The start message goes to standard output as well as to the logger.
        System.out.println("开始生成付款单：" + fsscCashierRuleConfig.getFdName());
        logger.info("开始生成付款单：" + fsscCashierRuleConfig.getFdName());
        String fdModelName = ModelUtil.getModelClassName(model);
        // String concatenation turns a null formula result into the text null rather than failing.
        // The same applies to the subject and the payment type below.
        String fdModelNumber = parser.parseValueScript(fsscCashierRuleConfig.getFdModelNumberFormula()) + "";
        // 单据摘要
        String docSubject = parser.parseValueScript(fsscCashierRuleConfig.getDocSubjectFormula()) + "";
        // 付款方式
        String fdPaymentType = parser.parseValueScript(fsscCashierRuleConfig.getFdPaymentTypeFormula()) + "";
        // 财务单据Id
        String fdModelId = getFdModelId(fdModelName, fdModelNumber,
                fsscCashierRuleConfig.getFdModelNumberFormula().replaceAll("\\$", ""));
        // The property name is the number formula with every $ removed, so a formula written as
        // $docNumber$ looks up the property docNumber. When the dictionary lacks that property, or
        // no row carries the number, the method stops here and creates nothing.
        if (StringUtil.isNull(fdModelId)) {
            return;
        }
        // These are the existing headers for the document. Only the first one is reused, and it is
        // also the one deleted when no details result.
        List<FsscCashierPayment> mainList = findByDeleteWhere(fdModelId, fdModelName);
        FsscCashierPayment main = null;
        // 明细数据集合
        List<FsscCashierPaymentDetail> paymentDetails = new ArrayList<FsscCashierPaymentDetail>();

        // Holds the detail-model ids of rows already turned into payment details. A row that an
        // earlier rule detail has already claimed is skipped by the later ones.
        Set<String> retainSet = new HashSet<String>();

        // 流水-付款本币本位币总金额
        double fdTotoalMoney1 = 0.0;

        // The status check below returns directly, so this flag is still true whenever the code
        // after it runs.
        boolean payStatus = true;

        // 判断流水是否有付款单，有，判断付款单是否有付款明细
        if (!ArrayUtil.isEmpty(mainList)) {
            main = mainList.get(0);
            List<FsscCashierPaymentDetail> tempPaymentDetails = main.getFdDetail();
            if (!ArrayUtil.isEmpty(tempPaymentDetails)) {
                // 存在以下状态的明细时，不再重新生成付款单
                for (int i = 0; i < tempPaymentDetails.size(); i++) {
                    // Any existing detail in status 30, 20, 50 or 11 leaves the whole payment
                    // unchanged. Details in other statuses, such as the default 10, are cleared
                    // and rebuilt further down.
                    if ("30".equals(tempPaymentDetails.get(i).getFdStatus())
                            || "20".equals(tempPaymentDetails.get(i).getFdStatus())
                            || "50".equals(tempPaymentDetails.get(i).getFdStatus())
                            || "11".equals(tempPaymentDetails.get(i).getFdStatus())) {
                        payStatus = false;
                        return;
                    }
                }
            }
        } else {
            // When no header exists yet, a new one is filled here and saved below.
            main = new FsscCashierPayment();
        }

        if (payStatus) {
            // Company and currency each come either from a fixed value or from a formula, as the
            // rule's matching Flag property selects. The company must resolve, because its
            // accounting currency is read on the next step.
            EopBasedataCompany fdCompany = (EopBasedataCompany) getChooseObject("fdCompany", parser,
                    fsscCashierRuleConfig);
            Object fdCurrencyObj = getChooseObject("fdBaseCurrency", parser, fsscCashierRuleConfig);
            //公司本位币
            String fdAccountCurrencyId = fdCompany.getFdAccountCurrency().getFdId();
            StringBuilder fdModelCurrencyIds = new StringBuilder();
            //多币别
            if (fdCurrencyObj instanceof List) {
                List fdCurrencyList = (List) fdCurrencyObj;
                for (int i = 0; i < fdCurrencyList.size(); i++) {
                    String fdCurrencyId =
                            PropertyUtils.getProperty(fdCurrencyList.get(i), "fdId") == null ? "" : PropertyUtils.getProperty(
                                    fdCurrencyList.get(i),
                                    "fdId") + "";
                    if (fdModelCurrencyIds.toString().indexOf(fdCurrencyId) < 0) {
                        fdModelCurrencyIds.append(fdCurrencyId + ";");
                    }
                }
                if (fdModelCurrencyIds.toString().indexOf(fdAccountCurrencyId) < 0) {
                    fdModelCurrencyIds.append(fdAccountCurrencyId + ";");
                }
            } else {
                // A single currency is stored without a separator, and the company currency is not
                // added in this branch. A missing currency object gives an empty id here and then
                // fails the check below.
                String fdCurrencyId =
                        fdCurrencyObj == null || PropertyUtils.getProperty(fdCurrencyObj, "fdId") == null ? "" : PropertyUtils.getProperty(
                                fdCurrencyObj, "fdId") + "";
                if (fdModelCurrencyIds.toString().indexOf(fdCurrencyId) < 0) {
                    fdModelCurrencyIds.append(fdCurrencyId);
                }
            }
            main.setFdModelId(fdModelId);
            main.setFdModelName(fdModelName);
            main.setFdModelNumber(fdModelNumber);
            main.setFdCompany(fdCompany);
            main.setDocSubject(docSubject);
            // An absent currency aborts the method with a localized error. The header fields above
            // have already been set on the in-memory object by that point, but nothing has been
            // saved.
            if (fdCurrencyObj == null || StringUtil.isNull(fdCurrencyObj.toString())) {
                throw new Exception(ResourceUtil.getString("addOrUpdateCashier.error.currency.null", "fssc-cashier"));
            }
            main.setFdModelCurrencyIds(fdModelCurrencyIds.toString());

            // A rule that has no detail lines ends here, with nothing saved and the document's
            // status left untouched.
            List<FsscCashierRuleDetail> detailList = fsscCashierRuleConfig.getFdDetail();
            if (ArrayUtil.isEmpty(detailList)) {
                return;
            }

            // 付款明细
            FsscCashierPaymentDetail paymentDetail = null;
            // 生成的待付款明细数
            int pendingPaymentSize = 0;
            // Each rule detail produces sizeInt rows: one when its money formula gives a single
            // value, or the list length when it gives a list. Every other per-row list is built
            // with that same length so that index j lines up across all of them, and getList
            // throws when a list formula has a different length.
            for (int i = 0; i < detailList.size(); i++) {
                FsscCashierRuleDetail detail = detailList.get(i);
                int sizeInt = 1;
                List fdMoneyList = new ArrayList();
                Object fdMoneyObj = parser.parseValueScript(detail.getFdMoneyFormula());
                if (fdMoneyObj instanceof List) {
                    sizeInt = (((List) fdMoneyObj).size());
                    fdMoneyList.addAll((List) fdMoneyObj);
                } else {
                    fdMoneyList.add(fdMoneyObj);
                }
                // fdRule holds the per-row condition, and the following lists carry pay way, pay
                // bank, currency, payee and reference fields. Remarks, settlement channel and same
                // or different city pass their own text into the size error instead of the rule
                // text.
                List fdRuleList = getList("fdRule", parser, detail, sizeInt,
                        fsscCashierRuleConfig.getFdName(),
                        detail.getFdRuleText());
                List fdBasePayWayList = getChooseList("fdBasePayWay", parser, detail,
                        sizeInt, fsscCashierRuleConfig.getFdName(),
                        detail.getFdRuleText());
                List fdBasePayBankList = getChooseList("fdBasePayBank", parser,
                        detail, sizeInt,
                        fsscCashierRuleConfig.getFdName(), detail.getFdRuleText());
                List fdBaseCurrencyList = getChooseList("fdBaseCurrency", parser, detail,
                        sizeInt,
                        fsscCashierRuleConfig.getFdName(), detail.getFdRuleText());
                // Rates come back as a map keyed by currency id, or by the single key objct,
                // rather than as a per-row list.
                Map<String, Double> fdRateMap = getRateList("fdRate", parser, detail);
                List fdPayeeNameList = getList("fdPayeeName", parser, detail, sizeInt,
                        fsscCashierRuleConfig.getFdName(),
                        detail.getFdRuleText());
                List fdPayeeAccountList = getList("fdPayeeAccount", parser, detail,
                        sizeInt,
                        fsscCashierRuleConfig.getFdName(), detail.getFdRuleText());
                List fdPayeeBankNameList = getList("fdPayeeBankName", parser, detail,
                        sizeInt,
                        fsscCashierRuleConfig.getFdName(), detail.getFdRuleText());
                List fdDetailModelIdList = getList("fdDetailModelId", parser, detail,
                        sizeInt,
                        fsscCashierRuleConfig.getFdName(), detail.getFdRuleText());
                List fdDetailModelNameList = getList("fdDetailModelName", parser,
                        detail, sizeInt,
                        fsscCashierRuleConfig.getFdName(), detail.getFdRuleText());
                List fdAccountAreaNameList = getList("fdPayeeBankCity", parser, detail,
                        sizeInt,
                        fsscCashierRuleConfig.getFdName(), detail.getFdRuleText());
                List fdBankAccountNoList = getList("fdPayeeBankNo", parser, detail,
                        sizeInt,
                        fsscCashierRuleConfig.getFdName(), detail.getFdRuleText());
                List fdRemarksList = getList("fdRemarks", parser, detail,
                        sizeInt,
                        fsscCashierRuleConfig.getFdName(), detail.getFdRemarksText());
                List fdCStlchnList = getList("fdCStlchn", parser, detail,
                        sizeInt,
                        fsscCashierRuleConfig.getFdName(), detail.getFdCStlchnText());
                List fdSameDiffCityList = getList("fdSameDiffCity", parser, detail,
                        sizeInt,
                        fsscCashierRuleConfig.getFdName(), detail.getFdSameDiffCityText());
                // Rows are processed in index order. A row whose detail-model id is already in
                // retainSet is skipped, so the first rule detail that produces a given id keeps
                // it.
                for (int j = 0; j < sizeInt; j++) {
                    // 单据明细Id
                    String fdDetailModelId = fdDetailModelIdList.get(j) == null ? ""
                            : fdDetailModelIdList.get(j) + "";
                    if (StringUtil.isNotNull(fdDetailModelId)) {
                        if (retainSet.contains(fdDetailModelId)) {
                            // 已处理过的明细跳过
                            continue;
                        }
                    }
                    Object fdRuleFormulaObj = fdRuleList.get(j);
                    // The per-row condition uses the same true test as the rule formula, so a row
                    // whose condition is anything else adds nothing and is not recorded in
                    // retainSet.
                    if (fdRuleFormulaObj instanceof String
                            && "true".equals("" + fdRuleFormulaObj)
                            || (fdRuleFormulaObj instanceof Boolean
                                    && (Boolean) fdRuleFormulaObj) == true) {
                        // 付款方式
                        EopBasedataPayWay fdBasePayWay = (EopBasedataPayWay) fdBasePayWayList.get(j);
                        // 支出银行账户
                        EopBasedataPayBank fdBasePayBank = (EopBasedataPayBank) fdBasePayBankList.get(j);
                        // 本币
                        EopBasedataCurrency fdBaseCurrency = (EopBasedataCurrency) fdBaseCurrencyList.get(j);
                        // 汇率
                        double fdRate = 1.0;
                        // The rate is chosen in this order: a single-value rate formula (key
                        // objct) applies to every row, then a rate keyed by the row's currency id,
                        // then the exchange-rate service for that currency and the company. With
                        // no rate formula at all the map is empty and the service is asked. The
                        // last two steps need a non-null row currency.
                        if (fdRateMap.containsKey("objct")) {
                            //流水单据币别只有一种币别
                            fdRate = fdRateMap.get("objct");
                        } else {
                            //汇率公式中包含该币别的汇率
                            String fdCurrencyId = fdBaseCurrency.getFdId();
                            if (fdRateMap.containsKey(fdCurrencyId)) {
                                fdRate = fdRateMap.get(fdBaseCurrency.getFdId());
                            } else {
                                //公式中没有该币别的汇率时，取系统汇率
                                fdRate = eopBasedataExchangeRateService.getExchangeRate(fdCurrencyId, fdCompany.getFdId());
                            }
                        }
                        //  收款方名称
                        String fdPayeeName = fdPayeeNameList.get(j) == null ? ""
                                : fdPayeeNameList.get(j) + "";
                        // 收款方账号
                        String fdPayeeAccount = fdPayeeAccountList.get(j) == null ? ""
                                : fdPayeeAccountList.get(j) + "";
                        // 收款方银行名称
                        String fdPayeeBankName = fdPayeeBankNameList.get(j) == null ? ""
                                : fdPayeeBankNameList.get(j) + "";
                        // 单据明细名称
                        String fdDetailModelName = fdDetailModelNameList.get(j) == null ? ""
                                : fdDetailModelNameList.get(j) + "";
                        // 收款方银行城市
                        String fdAccountAreaName = fdAccountAreaNameList.get(j) == null ? ""
                                : fdAccountAreaNameList.get(j) + "";
                        // 收款方银行账号
                        String fdBankAccountNo = fdBankAccountNoList.get(j) == null ? ""
                                : fdBankAccountNoList.get(j) + "";
                        // 备注
                        String fdRemarks = fdRemarksList.get(j) == null ? ""
                                : fdRemarksList.get(j) + "";
                        // 结算渠道
                        String fdCStlchn = fdCStlchnList.get(j) == null ? ""
                                : fdCStlchnList.get(j) + "";
                        // 同异城
                        String fdSameDiffCity = fdSameDiffCityList.get(j) == null ? ""
                                : fdSameDiffCityList.get(j) + "";
                        //开户行省份
                        JSONObject fdAccountAreafdProvin = FsscCommonUtil.checkHasModule("/fssc/cmb/")
                                ?
                                getFsscCommonCmbService().getFdCityProvin(fdAccountAreaName) :
                                null;
                        double fdMoney = 0;

                        // A money value given as a string is converted with
                        // FsscNumberUtil.doubleToUp, and a Double is used as it is. Any other
                        // type, such as an Integer or a BigDecimal, leaves 0, and the row is then
                        // dropped.
                        Object tempMoneyObj = fdMoneyList.get(j);
                        if (tempMoneyObj instanceof String) {
                            fdMoney = FsscNumberUtil
                                    .doubleToUp(tempMoneyObj + "");
                        } else if (tempMoneyObj instanceof Double) {
                            fdMoney = (Double) tempMoneyObj;
                        }
                        //去掉付款金额为0的
                        if (fdMoney <= 0) {
                            // Rows with zero or negative money are dropped before they are
                            // recorded in retainSet or counted as pending. A later rule detail may
                            // therefore still produce a payment for that detail-model id.
                            continue;
                        }
                        // Payment type 0 adds the plain amount to the header total, while any
                        // other type adds the amount times the rate. For example, an amount of 100
                        // at rate 6.5 adds 100 under type 0 and doubleToUp of 650 otherwise. Split
                        // details below do not change this total.
                        if ("0".equals(fdPaymentType)) {
                            fdTotoalMoney1 = FsscNumberUtil
                                    .getAddition(fdTotoalMoney1,
                                            FsscNumberUtil.doubleToUp(
                                                    fdMoney));
                        } else {
                            //汇率*金额
                            fdTotoalMoney1 = FsscNumberUtil
                                    .getAddition(fdTotoalMoney1, FsscNumberUtil.doubleToUp(
                                            fdMoney * fdRate));
                        }
                        //计划付款天数
                        String number = detailList.get(i).getFdPlanPaymentDateFormula();
                        // The plan-payment field of the current rule detail holds a day count. A
                        // blank field means zero days, and text that is not a number throws
                        // NumberFormatException.
                        Integer date = 0;
                        if (StringUtil.isNotNull(number)) {
                            date = Integer.parseInt(number);
                        }
                        if (StringUtil.isNotNull(fdPayeeAccount)) {
                            // Every space is removed from a non-blank payee account before it is
                            // stored.
                            fdPayeeAccount = fdPayeeAccount.replaceAll(" ", "");
                        }
                        Calendar ca = Calendar.getInstance();
                        ca.setTime(new Date());
                        // The plan date is the current date and time plus that many days. For
                        // example, 3 gives the same time of day three days later.
                        ca.add(Calendar.DATE, date);
                        //  计划付款日期 (现在日期+计划付款日期规则配置的天数)
                        Date planPaymentDate = new Date();
                        planPaymentDate = ca.getTime();
                        //判断付款规则-单笔最大金额
                        if (fsscCashierRuleConfig.getFdMaxMoney() == null) {
                            // Without a maximum per detail, the row becomes exactly one payment
                            // detail for its full amount.
                            paymentDetail = new FsscCashierPaymentDetail();
                            paymentDetail.setFdPlanPaymentDate(planPaymentDate);
                            paymentDetail.setFdBasePayWay(fdBasePayWay);
                            paymentDetail.setFdBasePayBank(fdBasePayBank);
                            // 付款本币本位币金额
                            paymentDetail.setFdPaymentMoney(fdMoney);
                            paymentDetail.setFdModelId(fdModelId);
                            paymentDetail.setFdModelName(fdModelName);
                            paymentDetail.setFdModelNumber(fdModelNumber);
                            paymentDetail.setFdCompany(fdCompany);
                            paymentDetail.setFdBaseCurrency(fdBaseCurrency);
                            paymentDetail.setFdRate(fdRate);
                            paymentDetail.setFdPayeeName(fdPayeeName);
                            paymentDetail.setFdPayeeAccount(fdPayeeAccount);
                            paymentDetail.setFdPayeeBankName(fdPayeeBankName);
                            paymentDetail.setFdDetailModelId(fdDetailModelId);
                            paymentDetail.setFdDetailModelName(fdDetailModelName);
                            // 收款方银行账户信息
                            paymentDetail.setFdPayeeCity(fdAccountAreaName);
                            // The payee province is looked up only for a non-blank city. It comes
                            // from the result computed above when the module at /fssc/cmb/ is
                            // present, otherwise from the service for /fssc/cbs/ when that module
                            // is present. With neither module, or an empty result, the city code
                            // stays unset.
                            if (StringUtil.isNotNull(fdAccountAreaName)) {
                                String fdPayeeCityCode = null;
                                if (FsscCommonUtil.checkHasModule("/fssc/cmb/")) {
                                    fdPayeeCityCode = fdAccountAreafdProvin != null
                                            && fdAccountAreafdProvin
                                            .size() > 0 ?
                                            fdAccountAreafdProvin
                                                    .get(
                                                            "fdProvincial") + "" :
                                            "";
                                } else if (FsscCommonUtil.checkHasModule("/fssc/cbs/")) {
                                    // 根据城市获取所在省
                                    fdPayeeCityCode = getFsscCbsCommonService().getProvinceByCity(fdAccountAreaName);
                                }
                                if (StringUtil.isNotNull(fdPayeeCityCode)) {
                                    //省份全称
                                    paymentDetail.setFdPayeeCityCode(fdPayeeCityCode);
                                }
                            }
                            // 付款方式
                            paymentDetail.setFdPaymentType(fdPaymentType);
                            // 收款方银行账户
                            paymentDetail.setFdPayeeBankNo(fdBankAccountNo);
                            // 招行境内收款同行（支持）
                            if (FsscCommonUtil.checkHasModule("/fssc/cmbint/") &&
                                    FsscCommonUtil.isContain(EopBasedataFsscUtil.getSwitchValue("fdUseBank"),
                                            "CMInt", ";")) {
                                // When the module at /fssc/cmbint/ is present and the fdUseBank
                                // switch lists CMInt, getFdSkipByCmbInt compares the pay bank and
                                // payee bank names. Otherwise getFdSkipFlag decides from the pay
                                // bank's fdPayBankBelong code, and a row with no pay bank gets an
                                // empty flag.
                                paymentDetail.setFdSkipFlag(getFdSkipByCmbInt(paymentDetail));
                            } else {
                                paymentDetail.setFdSkipFlag(
                                        fdBasePayBank == null ? "" :
                                                getFdSkipFlag(fdPayeeBankName,
                                                        fdBasePayBank.getFdPayBankBelong()));
                            }
                            // 备注
                            paymentDetail.setFdRemarks(fdRemarks);
                            // 结算渠道
                            paymentDetail.setFdCStlchn(fdCStlchn);
                            // 同异城
                            paymentDetail.setFdSameDiffCity(fdSameDiffCity);
                            // The same detail setup is repeated in both branches below, so a
                            // change to the fields must be made in all three places.
                            paymentDetails.add(paymentDetail);
                        } else {
                            //最大金额> 0
                            BigDecimal fdMaxMoney = new BigDecimal(fsscCashierRuleConfig.getFdMaxMoney().doubleValue());
                            // Both comparisons test the same condition, so only a positive maximum
                            // enters this branch. A zero or negative maximum creates no payment
                            // detail for the row, yet the row is still recorded in retainSet and
                            // counted as pending below.
                            if (fdMaxMoney.compareTo(BigDecimal.ZERO) > 0 || fdMaxMoney.compareTo(
                                    new BigDecimal(0.0)) > 0) {
                                // Amounts above the maximum are split into several details, while
                                // amounts at or below it become a single detail.
                                if (fdMoney > fsscCashierRuleConfig.getFdMaxMoney()) {
                                    //循环次数
                                    int count = 0;
                                    //判断小数点后是否为0
                                    String conMoney = fdMoney + "";
                                    //超出最大单笔金额整数倍的余额
                                    BigDecimal b = new BigDecimal(
                                            fdMoney % fsscCashierRuleConfig.getFdMaxMoney());
                                    double val = 0;
                                    int a = conMoney.indexOf(".");
                                    //截取小数点之后的数字
                                    String numAfter = conMoney.substring(a + 1, conMoney.length());
                                    char[] nums = numAfter.toCharArray();
                                    // The loop walks every digit after the decimal point, but only
                                    // the last digit decides the result. The remainder is scaled
                                    // to three places with rounding mode 1 (ROUND_DOWN) when that
                                    // digit is nonzero and mode 0 (ROUND_UP) when it is zero.
                                    for (int k = 0; k < nums.length; k++) {

                                        if (nums[k] != '0') {
                                            val = b.setScale(3, 1).doubleValue();
                                        } else {
                                            val = b.setScale(3, 0).doubleValue();
                                        }
                                    }
                                    BigDecimal value = new BigDecimal(val);
                                    // A nonzero remainder adds one extra part to the whole-number
                                    // quotient. For example, 35 with a maximum of 10 has remainder
                                    // 5, so the count is 3 + 1 = 4, while 50 has remainder 0, so
                                    // the count is 5.
                                    if (value.compareTo(BigDecimal.ZERO) != 0) {
                                        count = new Double(fdMoney / fsscCashierRuleConfig.getFdMaxMoney().doubleValue()).intValue() + 1;
                                    } else {
                                        count = new Double(fdMoney / fsscCashierRuleConfig.getFdMaxMoney().doubleValue()).intValue();
                                    }
                                    //1.规则设置最大单笔金额10元，本币付款金额50
                                    //2.规则设置最大单笔金额10元，本币付款金额35
                                    //金额剩余（50-10*4）
                                    double totalMoney = 0.0;
                                    double money = 0.0;
                                    double payMentMoney = 0;
                                    // money holds the amount still to split and totalMoney the
                                    // amount already split. For 35 with a maximum of 10, parts 1
                                    // to 3 pay 10 each and leave 25, 15 and then 5; part 4 sees 5
                                    // below the maximum and pays 35 − 30 = 5. The result is four
                                    // details of 10, 10, 10 and 5, and 50 gives five details of
                                    // 10.
                                    for (int k = 0; k < count; k++) {

                                        BigDecimal data = new BigDecimal(money);
                                        if (data.compareTo(BigDecimal.ZERO) != 0) {
                                            if (money < fsscCashierRuleConfig.getFdMaxMoney()) {
                                                payMentMoney = FsscNumberUtil.doubleToUp(fdMoney - totalMoney);
                                            } else {
                                                // 付款本币本位币金额
                                                payMentMoney = fsscCashierRuleConfig.getFdMaxMoney();
                                                // 剩余金额
                                                money = FsscNumberUtil.doubleToUp(money - payMentMoney);
                                                //已拆分金额
                                                totalMoney += fsscCashierRuleConfig.getFdMaxMoney();
                                            }
                                        } else {
                                            // 付款本币本位币金额
                                            payMentMoney = fsscCashierRuleConfig.getFdMaxMoney();
                                            // 剩余金额
                                            money = FsscNumberUtil.doubleToUp(fdMoney - payMentMoney);
                                            //已拆分金额
                                            totalMoney += fsscCashierRuleConfig.getFdMaxMoney();
                                        }

                                        // Each part copies every row field and differs from the
                                        // others only in its amount. The header total was already
                                        // raised once by the full row amount, not once per part.
                                        paymentDetail = new FsscCashierPaymentDetail();
                                        paymentDetail.setFdPlanPaymentDate(planPaymentDate);
                                        paymentDetail.setFdBasePayWay(fdBasePayWay);
                                        paymentDetail.setFdBasePayBank(fdBasePayBank);
                                        // 付款本币本位币金额
                                        paymentDetail.setFdPaymentMoney(payMentMoney);
                                        paymentDetail.setFdModelId(fdModelId);
                                        paymentDetail.setFdModelName(fdModelName);
                                        paymentDetail.setFdModelNumber(fdModelNumber);
                                        paymentDetail.setFdCompany(fdCompany);
                                        paymentDetail.setFdBaseCurrency(fdBaseCurrency);
                                        paymentDetail.setFdRate(fdRate);
                                        paymentDetail.setFdPayeeName(fdPayeeName);
                                        paymentDetail.setFdPayeeAccount(fdPayeeAccount);
                                        paymentDetail.setFdPayeeBankName(fdPayeeBankName);
                                        paymentDetail.setFdDetailModelId(fdDetailModelId);
                                        paymentDetail.setFdDetailModelName(fdDetailModelName);
                                        // 收款方银行账户信息
                                        paymentDetail.setFdPayeeCity(fdAccountAreaName);
                                        if (StringUtil.isNotNull(fdAccountAreaName)) {
                                            String fdPayeeCityCode = null;
                                            if (FsscCommonUtil.checkHasModule("/fssc/cmb/")) {
                                                fdPayeeCityCode = fdAccountAreafdProvin != null
                                                        && fdAccountAreafdProvin.size() > 0 ?
                                                        fdAccountAreafdProvin.get("fdProvincial") + "" :
                                                        "";
                                            } else if (FsscCommonUtil.checkHasModule("/fssc/cbs/")) {
                                                // 根据城市获取所在省
                                                fdPayeeCityCode = getFsscCbsCommonService().getProvinceByCity(fdAccountAreaName);
                                            }
                                            if (StringUtil.isNotNull(fdPayeeCityCode)) {
                                                paymentDetail.setFdPayeeCityCode(fdPayeeCityCode);
                                            }
                                        }
                                        // 付款方式
                                        paymentDetail.setFdPaymentType(fdPaymentType);
                                        // 收款方银行账户
                                        paymentDetail.setFdPayeeBankNo(fdBankAccountNo);
                                        // 招行境内收款同行（支持）
                                        if (FsscCommonUtil.checkHasModule("/fssc/cmbint/") &&
                                                FsscCommonUtil.isContain(EopBasedataFsscUtil.getSwitchValue("fdUseBank"),
                                                        "CMInt", ";")) {
                                            paymentDetail.setFdSkipFlag(getFdSkipByCmbInt(paymentDetail));
                                        } else {
                                            paymentDetail.setFdSkipFlag(
                                                    fdBasePayBank == null ? "" :
                                                            getFdSkipFlag(fdPayeeBankName,
                                                                    fdBasePayBank.getFdPayBankBelong()));
                                        }
                                        // 备注
                                        paymentDetail.setFdRemarks(fdRemarks);
                                        // 结算渠道
                                        paymentDetail.setFdCStlchn(fdCStlchn);
                                        // 同异城
                                        paymentDetail.setFdSameDiffCity(fdSameDiffCity);
                                        paymentDetails.add(paymentDetail);
                                    }
                                } else {
                                    // 生成付款单
                                    paymentDetail = new FsscCashierPaymentDetail();
                                    paymentDetail.setFdPlanPaymentDate(planPaymentDate);
                                    paymentDetail.setFdBasePayWay(fdBasePayWay);
                                    paymentDetail.setFdBasePayBank(fdBasePayBank);
                                    // 付款本币本位币金额
                                    paymentDetail.setFdPaymentMoney(fdMoney);
                                    paymentDetail.setFdModelId(fdModelId);
                                    paymentDetail.setFdModelName(fdModelName);
                                    paymentDetail.setFdModelNumber(fdModelNumber);
                                    paymentDetail.setFdCompany(fdCompany);
                                    paymentDetail.setFdBaseCurrency(fdBaseCurrency);
                                    paymentDetail.setFdRate(fdRate);
                                    paymentDetail.setFdPayeeName(fdPayeeName);
                                    paymentDetail.setFdPayeeAccount(fdPayeeAccount);
                                    paymentDetail.setFdPayeeBankName(fdPayeeBankName);
                                    paymentDetail.setFdDetailModelId(fdDetailModelId);
                                    paymentDetail.setFdDetailModelName(fdDetailModelName);
                                    // 收款方银行账户信息
                                    paymentDetail.setFdPayeeCity(fdAccountAreaName);
                                    if (StringUtil.isNotNull(fdAccountAreaName)) {
                                        String fdPayeeCityCode = null;
                                        if (FsscCommonUtil.checkHasModule("/fssc/cmb/")) {
                                            fdPayeeCityCode = fdAccountAreafdProvin != null
                                                    && fdAccountAreafdProvin.size() > 0 ?
                                                    fdAccountAreafdProvin.get("fdProvincial") + "" :
                                                    "";
                                        } else if (FsscCommonUtil.checkHasModule("/fssc/cbs/")) {
                                            // 根据城市获取所在省
                                            fdPayeeCityCode = getFsscCbsCommonService().getProvinceByCity(fdAccountAreaName);
                                        }
                                        if (StringUtil.isNotNull(fdPayeeCityCode)) {
                                            paymentDetail.setFdPayeeCityCode(fdPayeeCityCode);
                                        }
                                    }
                                    // 付款方式
                                    paymentDetail.setFdPaymentType(fdPaymentType);
                                    // 收款方银行账户
                                    paymentDetail.setFdPayeeBankNo(fdBankAccountNo);
                                    // 招行境内收款同行（支持）
                                    if (FsscCommonUtil.checkHasModule("/fssc/cmbint/") &&
                                            FsscCommonUtil.isContain(EopBasedataFsscUtil.getSwitchValue("fdUseBank"),
                                                    "CMInt", ";")) {
                                        paymentDetail.setFdSkipFlag(getFdSkipByCmbInt(paymentDetail));
                                    } else {
                                        paymentDetail.setFdSkipFlag(
                                                fdBasePayBank == null ? "" :
                                                        getFdSkipFlag(fdPayeeBankName,
                                                                fdBasePayBank.getFdPayBankBelong()));
                                    }
                                    // 备注
                                    paymentDetail.setFdRemarks(fdRemarks);
                                    // 结算渠道
                                    paymentDetail.setFdCStlchn(fdCStlchn);
                                    // 同异城
                                    paymentDetail.setFdSameDiffCity(fdSameDiffCity);
                                    paymentDetails.add(paymentDetail);
                                }
                            }
                        }
                        // The row's detail-model id is recorded even when it is blank. The pending
                        // count goes up once per row, not once per detail created.
                        retainSet.add(fdDetailModelId);
                        pendingPaymentSize += 1;

                    }
                }
                // This test runs after each rule detail. If nothing has been produced yet and a
                // header already existed, that header is deleted once the last rule detail is
                // reached, while earlier rule details simply continue. With no earlier header, an
                // empty detail list still falls through and the new header is saved.
                if (ArrayUtil.isEmpty(paymentDetails) && !ArrayUtil.isEmpty(mainList)) {
                    // 没有付款明细时，删除已生成的付款单
                    if (i == detailList.size() - 1) {
                        delete(mainList.get(0));
                    }
                    continue;
                }
                // 生成付款单
                main.setFdPaymentMoney(fdTotoalMoney1);
                if (main.getFdDetail() != null) {
                    main.getFdDetail().clear();
                    main.getFdDetail().addAll(paymentDetails);
                } else {
                    main.setFdDetail(paymentDetails);
                }

                // The save goes through this class's update, which copies header values onto the
                // new details and fills their number and status defaults.
                update(main);
            }
            // 存在待付款明细时，更新业务单据付款状态
            if (pendingPaymentSize > 0) {
                // When any row was pending, native SQL sets the document's fdPaymentStatus column
                // to '10'. This happens only if the data dictionary knows the model, its table and
                // that property; otherwise the document is left unchanged.
                SysDictModel dict = SysDataDict.getInstance().getModel(fdModelName);
                if (dict != null) {
                    Map<String, SysDictCommonProperty> dictMap = dict.getPropertyMap();
                    if (StringUtil.isNotNull(dict.getTable()) && dictMap != null
                            && dictMap.containsKey("fdPaymentStatus")) {
                        SysDictCommonProperty sysDictCommonProperty = dictMap.get("fdPaymentStatus");
                        StringBuffer sql = new StringBuffer();
                        sql.append(" update ").append(dict.getTable());
                        sql.append(" set ").append(sysDictCommonProperty.getColumn()).append(" = '10'");
                        sql.append(" where fd_id = '").append(fdModelId).append("' ");
                        NativeQuery query = getBaseDao().getHibernateSession().createNativeQuery(sql.toString());
                        // Declaring the table as the query space limits Hibernate's cache
                        // invalidation to that table. Without it, a native update invalidates
                        // every cached region.
                        query.addSynchronizedQuerySpace(dict.getTable());
                        query.executeUpdate();
                    }
                }

            }
            // The success message is reached only when none of the early returns above was taken.
            System.out.println("生成付款单成功：" + fsscCashierRuleConfig.getFdName());
            logger.info("生成付款单成功：" + fsscCashierRuleConfig.getFdName());
        }
    }

    /**
     * 非招行境内同行同异城判断
     *
     * @param fdPayeeBankName, fdPayBankBelong
     * @return
     */
    public String getFdSkipFlag(String fdPayeeBankName, String fdPayBankBelong) {
        // A blank bank code or a blank payee bank name gives an empty flag.
        if (StringUtil.isNull(fdPayBankBelong) || StringUtil.isNull(fdPayeeBankName)) {
            return "";
        }
        String fdSkipFlag = "";
        // Codes 1 and 4 test the payee bank name against one pair of fixed bank names, and code 2
        // against another pair. The result is Y when either name of the pair occurs and N when
        // neither does, and any other code gives an empty flag.
        if ("1".equals(fdPayBankBelong) || "4".equals(fdPayBankBelong)) {
            fdSkipFlag = fdPayeeBankName.indexOf("招行") < 0 &&
                    fdPayeeBankName.indexOf("招商银行") < 0 ? "N" : "Y";
        } else if ("2".equals(fdPayBankBelong)) {
            fdSkipFlag = fdPayeeBankName.indexOf("中行") < 0 &&
                    fdPayeeBankName.indexOf("中国银行") < 0 ? "N" : "Y";
        }
        return fdSkipFlag;
    }

    /**
     * 招行境内同行同异城判断
     *
     * @param paymentDetail
     * @return
     */
    public String getFdSkipByCmbInt(FsscCashierPaymentDetail paymentDetail) {
        // Returns an empty flag when the pay bank is missing, when its bank name is blank, or when
        // the payee bank name is blank.
        if (paymentDetail.getFdBasePayBank() == null || (paymentDetail.getFdBasePayBank() != null &&
                StringUtil.isNull(paymentDetail.getFdBasePayBank().getFdBankName()))
                || StringUtil.isNull(paymentDetail.getFdPayeeBankName())) {
            return "";
        }
        String fdSkipFlag = "";
        // The result is Y only when both the pay bank name and the payee bank name contain one of
        // the same two fixed bank names; in every other case it is N.
        fdSkipFlag = paymentDetail.getFdBasePayBank().getFdBankName().indexOf("招行") < 0 &&
                paymentDetail.getFdBasePayBank().getFdBankName().indexOf("招商银行") < 0 ?
                "N" :
                paymentDetail.getFdPayeeBankName().indexOf("招行") < 0 &&
                        paymentDetail.getFdPayeeBankName().indexOf("招商银行") < 0 ?
                        "N" :
                        "Y";
        return fdSkipFlag;
    }

    /**
     * 根据单据名称和单据编号，获取单据id
     *
     * @param fdModelName
     * @param fdModelNumber
     * @param fdModelNumberPropertyName
     * @return
     * @throws Exception
     */
    public String getFdModelId(String fdModelName, String fdModelNumber,
            String fdModelNumberPropertyName) throws Exception {
        // Finds the document's row id from its number through the data dictionary. The property
        // maps to a column of the model's table, and a native query returns the first fd_id whose
        // column equals the number. The result is null when the model or property is unknown, an
        // empty string when no row matches, and the first row returned when several match.
        SysDictModel dict = SysDataDict.getInstance().getModel(
                fdModelName);
        if (dict != null && dict.getPropertyMap().containsKey(fdModelNumberPropertyName)) {
            StringBuilder sql = new StringBuilder();
            sql.append(" select fd_id from ").append(dict.getTable());
            sql.append(" where ").append(
                    dict.getPropertyMap().get(fdModelNumberPropertyName).getColumn())
                    .append("=:fdModelNumber");
            // The number is bound as a parameter, while the table and column names come from the
            // dictionary.
            List list = getBaseDao().getHibernateSession()
                    .createNativeQuery(sql.toString()).setParameter("fdModelNumber", fdModelNumber).list();
            return ArrayUtil.isEmpty(list) ? "" : list.get(0) + "";
        }
        return null;
    }

    /**
     * 汇率
     */
    public Map<String, Double> getRateList(String fdPropertyName,
            FormulaParser parser, IBaseModel ruleModel) throws Exception {
        // Reads the detail's rate formula from the fdRateFormula property by reflection.
        Map<String, Double> map = new HashMap<String, Double>();
        String formula = PropertyUtils.getProperty(ruleModel, fdPropertyName
                + "Formula") + "";
        // Concatenation turns a null property into the text null, so that text is rejected along
        // with blank values, leaving an empty map.
        if (StringUtil.isNotNull(formula) && !"null".equals(formula)) {
            Object obj = parser.parseValueScript(formula);
            if (obj instanceof List) {
                List objList = (List) obj;

                for (int i = 0; i < objList.size(); i++) {
                    String tempStr = objList.get(i) == null ? ""
                            : objList.get(i) + "";
                    // Each list entry is expected in the form rate-currencyId and is split at
                    // every hyphen, with part 0 as the rate and part 1 as the currency id. For
                    // example, 6.5-abc maps abc to 6.5. The first rate seen for a currency is
                    // kept, and an entry without a hyphen throws ArrayIndexOutOfBoundsException.
                    String[] tempStrs = tempStr.split("-");
                    if (!map.containsKey(tempStrs[1])) {
                        map.put(tempStrs[1], new BigDecimal(tempStrs[0])
                                .doubleValue());
                    }
                }
            } else {
                // A single value is stored under the fixed key objct, which addOrUpdateVoucher
                // then applies to every row. A value that is not a number makes the BigDecimal
                // constructor throw.
                map.put("objct", new BigDecimal(obj + "").doubleValue());
            }
        }
        return map;
    }

    /**
     * 获取对应的具体属性的值集合
     * 
     * @param fdPropertyName
     * @param parser
     * @param ruleModel
     * @return
     * @throws Exception
     */
    public List getList(String fdPropertyName, FormulaParser parser,
            IBaseModel ruleModel, int sizeInt, String categoryName,
            String ruleText) throws Exception {
        // Always returns exactly sizeInt entries or throws, so callers may index any row below
        // sizeInt.
        List list = new ArrayList();
        String formula = PropertyUtils.getProperty(ruleModel,
                fdPropertyName + "Formula") + "";
        // A blank formula gives a list of sizeInt nulls.
        if (!StringUtil.isNotNull(formula)) {
            for (int i = 0; i < sizeInt; i++) {
                list.add(null);
            }
            return list;
        }
        Object obj = parser.parseValueScript(formula);
        // A single value is repeated once for every row. For example, a fixed remark with sizeInt
        // 3 gives that remark three times.
        if (!(obj instanceof List)) {
            for (int i = 0; i < sizeInt; i++) {
                list.add(obj);
            }
            return list;
        }
        List objList = (List) obj;
        // A list of a different length is an error. The localized message fills the %name%,
        // %ruleText% and %pripertyName% placeholders with the rule name, the rule text and the
        // property name.
        if (objList.size() != sizeInt) {
            throw new Exception(
                    ResourceUtil.getString("addOrUpdateCashier.error.size", "fssc-cashier")
                            .replace("%name%", categoryName)
                            .replace("%ruleText%", ruleText)
                            .replace("%pripertyName%", fdPropertyName));
        }
        list.addAll(objList);

        return list;
    }

    /**
     * 获取对应的具体属性的值集合=枚举类型，选人，tree
     * 
     * @param parser
     * @param ruleModel
     * @return
     * @throws Exception
     */
    public List getChooseList(String fdPropertyName, FormulaParser parser,
            IBaseModel ruleModel, int sizeInt, String categoryName,
            String ruleText)
            throws Exception {
        List list = new ArrayList();
        // The Flag property chooses the source: 1 repeats the rule's fixed value, 2 evaluates the
        // formula through getList, and any other value, including null read as the text null,
        // gives sizeInt nulls.
        String flag = PropertyUtils.getProperty(ruleModel,
                fdPropertyName + "Flag") + "";
        if ("1".equals(flag)) {
            for (int i = 0; i < sizeInt; i++) {
                list.add(PropertyUtils.getProperty(ruleModel,
                        fdPropertyName));
            }
            return list;
        }
        if ("2".equals(flag)) {
            return getList(fdPropertyName, parser, ruleModel, sizeInt,
                    categoryName, ruleText);
        }
        for (int i = 0; i < sizeInt; i++) {
            list.add(null);
        }
        return list;
    }

    /**
     * 获取对应的具体属性的值=枚举类型，选人，tree
     * 
     * @param parser
     * @param ruleModel
     * @return
     * @throws Exception
     */
    public Object getChooseObject(String fdPropertyName, FormulaParser parser,
            IBaseModel ruleModel)
            throws Exception {
        // Single-value counterpart of getChooseList. Flag 1 returns the fixed value, flag 2
        // returns the formula result when the formula is not blank, and everything else returns
        // null. A formula result may itself be a list, which addOrUpdateVoucher handles for
        // currencies.
        String flag = PropertyUtils.getProperty(ruleModel,
                fdPropertyName + "Flag") + "";
        if ("1".equals(flag)) {
            return PropertyUtils.getProperty(ruleModel, fdPropertyName);

        }
        if ("2".equals(flag)) {
            String formula = PropertyUtils.getProperty(ruleModel,
                    fdPropertyName + "Formula") + "";
            if (StringUtil.isNotNull(formula)) {
                return parser.parseValueScript(formula);
            }
        }
        return null;
    }

    /**
     * 根据id 查询付款明细信息
     *
     * @return PaymentDetail
     */
    @Override
    public List<FsscCashierPaymentDetail> getEopBasedataCashierPaymentList(
            String fdModelId, String fdModelName) {

        // Accepts several document ids joined by ; and matches details belonging to any of them. A
        // null fdModelId fails at split.
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock(
                " fsscCashierPaymentDetail.fdModelId in (:fdModelId) ");
        hqlInfo.setParameter("fdModelId", Arrays.asList(
                fdModelId.split(";")));
        List<FsscCashierPaymentDetail> list = null;
        // A query failure is printed and the method returns null instead of throwing, so callers
        // must handle a null result.
        try {
            list = fsscCashierPaymentDetailService.findList(hqlInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public void updatePaymetDetailInfo(HttpServletRequest request) throws Exception {
        // Collects display JSON for each new detail, keyed by the detail's fdId. It is published
        // as the request attribute htmlObj at the end, unless an early return skips that step.
        JSONObject htmlObj = new JSONObject();
        String fdModelId = request.getParameter("fdModelId");
        // Without a fdModelId parameter nothing is queried or saved, and an empty htmlObj is
        // published.
        if (StringUtil.isNotNull(fdModelId)) {
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("fsscCashierPayment.fdModelId=:fdModelId ");
            hqlInfo.setParameter("fdModelId", fdModelId);
            // Only the first header found for the document id is used, and the model name plays no
            // part in this query.
            List<FsscCashierPayment> paymentList = findList(hqlInfo);
            Double fdPaymentMoney = 0.0;
            boolean fdDetailUpdated = false;
            if (!ArrayUtil.isEmpty(paymentList)) {
                FsscCashierPayment payment = paymentList.get(0);
                FsscCashierModelConfig fsscCashierModelConfig = fsscCashierModelConfigService
                        .getFsscCashierModelConfig(payment.getFdModelName());
                if (fsscCashierModelConfig == null) {
                    return;
                }
                // The stored model name serves as the HQL entity name to reload the business
                // document. Its category and formulas then decide which rules apply, as in
                // addOrUpdateCashier.
                List<IBaseModel> baseModelList = getBaseDao().getHibernateSession()
                        .createQuery("select t from " + payment.getFdModelName() + " t where  t.fdId=:fdId")
                        .setParameter("fdId", payment.getFdModelId()).list();
                if (baseModelList != null && baseModelList.size() > 0) {
                    IBaseModel basemodel = baseModelList.get(0);
                    if (basemodel != null) {
                        String fdCategoryId = FsscCashierUtil.getCategoryId(fsscCashierModelConfig, basemodel);
                        FormulaParser parser = FormulaParser.getInstance(basemodel);
                        List<FsscCashierRuleConfig> fsscCashierRuleConfigList = fsscCashierRuleConfigService
                                .getFsscCashierRuleConfig(fsscCashierModelConfig, fdCategoryId);
                        FsscCashierPaymentDetail payMentDetail = null;
                        for (int i = 0; i < fsscCashierRuleConfigList.size(); i++) {
                            FsscCashierRuleConfig fsscCashierRuleConfig = fsscCashierRuleConfigList.get(i);
                            String fdPaymentType = parser.parseValueScript(fsscCashierRuleConfig.getFdPaymentTypeFormula()) + "";
                            List<FsscCashierRuleDetail> cashierRuleDetail = fsscCashierRuleConfig.getFdDetail();
                            Object fdRuleFormulaObj = parser.parseValueScript(fsscCashierRuleConfig.getFdRuleFormula());
                            // Uses the same true test as addOrUpdateCashier, so only rules that
                            // match the reloaded document rebuild the details.
                            if (fdRuleFormulaObj instanceof String && "true".equals(fdRuleFormulaObj + "")
                                    || (fdRuleFormulaObj instanceof Boolean && (Boolean) fdRuleFormulaObj) == true) {
                                // paramJson is an array of detail objects keyed by
                                // fdDetailModelId. A repeated id keeps only the last object, and
                                // the ConcurrentHashMap does not preserve the posted order.
                                String paramJson = request.getParameter("paramJson");
                                if (StringUtil.isNotNull(paramJson)) {
                                    JSONArray jsonArr = JSONArray.fromObject(paramJson);
                                    Map<String, JSONObject> detailMap = new ConcurrentHashMap<String, JSONObject>();
                                    int len = jsonArr.size();
                                    for (int j = 0; j < len; j++) {
                                        JSONObject obj = jsonArr.getJSONObject(j);
                                        detailMap.put(obj.getString("fdDetailModelId"), obj);
                                    }
                                    List<FsscCashierPaymentDetail> detailList = payment.getFdDetail();
                                    List<FsscCashierPaymentDetail> newDetailList = new ArrayList<FsscCashierPaymentDetail>();
                                    boolean payStatus = true;
                                    // Any existing detail whose status is neither 10 nor 11 stops
                                    // the whole method: nothing is saved and htmlObj is not set on
                                    // the request.
                                    for (FsscCashierPaymentDetail detail : detailList) {
                                        // 存在状态不为10、11的付款单明细时，返回不执行更新
                                        if (!"10".equals(detail.getFdStatus()) && !"11".equals(detail.getFdStatus())) {
                                            payStatus = false;
                                            return;
                                        }
                                    }
                                    if (payStatus) {
                                        // Each posted object becomes one or more details, using
                                        // the same split rule on its fdMoney as
                                        // addOrUpdateVoucher. With a maximum of 10, a posted 35
                                        // becomes parts of 10, 10, 10 and 5.
                                        for (Map.Entry<String, JSONObject> entry : detailMap.entrySet()) {
                                            JSONObject valObj = detailMap.get(entry.getKey());
                                            // A missing or null fdMoney counts as 0, which never
                                            // exceeds a positive maximum and so always yields a
                                            // single detail.
                                            double fdTotoalMoney = valObj.containsKey("fdMoney") && valObj.get("fdMoney") != null ?
                                                    valObj.getDouble("fdMoney") :
                                                    0.0d;
                                            // Without a maximum, each posted object becomes
                                            // exactly one detail carrying its posted money.
                                            if (fsscCashierRuleConfig.getFdMaxMoney() == null) {
                                                // 生成付款单
                                                payMentDetail = convert(valObj, cashierRuleDetail, parser);
                                                payMentDetail.setFdPaymentType(fdPaymentType);
                                                // 付款本币本位金额
                                                fdPaymentMoney = FsscNumberUtil.getAddition(fdPaymentMoney,
                                                        valObj.containsKey("fdMoney") && valObj.get("fdMoney") != null ?
                                                                valObj.getDouble("fdMoney") :
                                                                0.0d, 2);
                                                valObj = putJson(valObj);
                                                htmlObj.put(payMentDetail.getFdId(), valObj);
                                                newDetailList.add(payMentDetail);
                                            } else {
                                                // 最大金额> 0
                                                BigDecimal fdMaxMony = new BigDecimal(fsscCashierRuleConfig.getFdMaxMoney().doubleValue());
                                                // A zero or negative maximum adds no detail at all
                                                // for the posted object.
                                                if (fdMaxMony.compareTo(BigDecimal.ZERO) > 0 || fdMaxMony
                                                        .compareTo(new BigDecimal(0.0)) > 0) {
                                                    if (fdTotoalMoney > fsscCashierRuleConfig.getFdMaxMoney()) {
                                                        // 循环次数
                                                        int count = 0;
                                                        String conMoney = fdTotoalMoney + "";
                                                        BigDecimal b = new BigDecimal(
                                                                fdTotoalMoney % fsscCashierRuleConfig.getFdMaxMoney());
                                                        double val = 0;
                                                        int a = conMoney.indexOf(".");
                                                        String numAfter = conMoney.substring(a + 1, conMoney.length());
                                                        char[] nums = numAfter.toCharArray();
                                                        for (int k = 0; k < nums.length; k++) {
                                                            if (nums[k] != '0') {
                                                                val = b.setScale(3, 1).doubleValue();
                                                            } else {
                                                                val = b.setScale(3, 0).doubleValue();
                                                            }
                                                        }
                                                        BigDecimal value = new BigDecimal(val);
                                                        if (value.compareTo(BigDecimal.ZERO) != 0) {
                                                            count = new Double(fdTotoalMoney
                                                                    / fsscCashierRuleConfig.getFdMaxMoney().doubleValue())
                                                                            .intValue() +
                                                                    1;
                                                        } else {
                                                            count = new Double(fdTotoalMoney
                                                                    / fsscCashierRuleConfig.getFdMaxMoney().doubleValue())
                                                                            .intValue();
                                                        }
                                                        double totalMoney = 0.0;
                                                        double money = 0.0;
                                                        double payMentMoney = 0;
                                                        for (int k = 0; k < count; k++) {
                                                            BigDecimal data = new BigDecimal(money);
                                                            if (data.compareTo(BigDecimal.ZERO) != 0) {
                                                                if (money < fsscCashierRuleConfig.getFdMaxMoney()) {
                                                                    payMentMoney = FsscNumberUtil
                                                                            .doubleToUp(fdTotoalMoney - totalMoney);
                                                                } else {
                                                                    // 付款本币本位币金额
                                                                    payMentMoney = fsscCashierRuleConfig.getFdMaxMoney();
                                                                    // 剩余金额
                                                                    money = FsscNumberUtil
                                                                            .doubleToUp(money - payMentMoney);
                                                                    // 已拆分金额
                                                                    totalMoney += fsscCashierRuleConfig.getFdMaxMoney();
                                                                }
                                                            } else {
                                                                // 付款本币本位币金额
                                                                payMentMoney = fsscCashierRuleConfig.getFdMaxMoney();
                                                                // 剩余金额
                                                                money = FsscNumberUtil.doubleToUp(fdTotoalMoney - payMentMoney);
                                                                // 已拆分金额
                                                                totalMoney += fsscCashierRuleConfig.getFdMaxMoney();
                                                            }
                                                            payMentDetail = convert(valObj, cashierRuleDetail, parser);
                                                            payMentDetail.setFdPaymentType(fdPaymentType);
                                                            // Each part overwrites the money that convert copied
                                                            // from the JSON. The display JSON also receives the
                                                            // part amount, and the same JSON object is reused
                                                            // for every part.
                                                            payMentDetail.setFdPaymentMoney(payMentMoney);
                                                            // 付款本币本位金额
                                                            fdPaymentMoney = FsscNumberUtil.getAddition(fdPaymentMoney,
                                                                    payMentMoney, 2);
                                                            valObj = putJson(valObj);
                                                            valObj.put("fdMoney", payMentMoney);
                                                            htmlObj.put(payMentDetail.getFdId(), valObj);
                                                            newDetailList.add(payMentDetail);
                                                        }
                                                    } else {
                                                        payMentDetail = convert(valObj,
                                                                cashierRuleDetail, parser);
                                                        payMentDetail
                                                                .setFdPaymentType(
                                                                        fdPaymentType);
                                                        // 付款本币本位金额
                                                        fdPaymentMoney = FsscNumberUtil
                                                                .getAddition(fdPaymentMoney,
                                                                        valObj.containsKey(
                                                                                "fdMoney")
                                                                                && valObj
                                                                                        .get(
                                                                                                "fdMoney") != null ?
                                                                                        valObj.getDouble(
                                                                                                "fdMoney") :
                                                                                        0.0D,
                                                                        2);
                                                        valObj = putJson(valObj);
                                                        htmlObj.put(payMentDetail.getFdId(), valObj);
                                                        newDetailList.add(payMentDetail);
                                                    }
                                                }
                                            }
                                        }
                                        // The old details are cleared from the header's own list
                                        // and replaced. When several rules match, the last rule's
                                        // details remain, while fdPaymentMoney keeps adding across
                                        // all of them.
                                        detailList.clear();
                                        detailList.addAll(newDetailList);
                                        payment.setFdDetail(detailList);
                                        fdDetailUpdated = true;
                                    }
                                }
                            }
                        }
                    }

                }
                // The total is overwritten only when the details were rebuilt, but the header is
                // saved either way, and that save runs the detail defaults in update again.
                if (fdDetailUpdated) {
                    payment.setFdPaymentMoney(fdPaymentMoney);
                }
                update(payment);
            }
        }
        request.setAttribute("htmlObj", htmlObj);
    }

    private FsscCashierPaymentDetail convert(JSONObject valObj, List<FsscCashierRuleDetail> cashierRuleDetail
        , FormulaParser parser) throws Exception {
        // Builds one unsaved detail from posted JSON. fdPayWayId, fdBankId and fdCurrencyId are
        // loaded as entities, and fdExchangeRate, fdAccountName, fdBankAccount, fdBankName and
        // fdMoney fill plain fields, with missing or null keys becoming null. Model id, name,
        // number and company are left for update to copy from the header.
        FsscCashierPaymentDetail payMentDetail = new FsscCashierPaymentDetail();
        String fdPayeeBankName =
                valObj.containsKey("fdBankName") && valObj.get("fdBankName") != null ? valObj.getString("fdBankName") :
                        null;
        // 付款方式
        payMentDetail.setFdBasePayWay(
                (EopBasedataPayWay) findByPrimaryKey(valObj.getString("fdPayWayId"),
                        EopBasedataPayWay.class.getName(), true));
        // 支出银行账户
        payMentDetail.setFdBasePayBank(
                (EopBasedataPayBank) findByPrimaryKey(valObj.getString("fdBankId"),
                        EopBasedataPayBank.class.getName(), true));
        // 本币
        payMentDetail.setFdBaseCurrency(
                (EopBasedataCurrency) findByPrimaryKey(valObj.getString("fdCurrencyId"),
                        EopBasedataCurrency.class.getName(), true));
        // 汇率
        payMentDetail
                .setFdRate(valObj.containsKey("fdExchangeRate") && valObj.get("fdExchangeRate") != null ?
                        Double.valueOf(valObj.getDouble("fdExchangeRate")) :
                        null);
        // 收款方名称
        payMentDetail
                .setFdPayeeName(valObj.containsKey("fdAccountName") && valObj.get("fdAccountName") != null ?
                        valObj.getString("fdAccountName") :
                        null);
        // 收款方账号
        payMentDetail
                .setFdPayeeAccount(valObj.containsKey("fdBankAccount") && valObj.get("fdBankAccount") != null ?
                        valObj.getString("fdBankAccount") :
                        null);
        // 收款方银行名称
        payMentDetail.setFdPayeeBankName(fdPayeeBankName);
        // 付款本币本位金额
        payMentDetail.setFdPaymentMoney(
                valObj.containsKey("fdMoney") && valObj.get("fdMoney") != null ? Double.valueOf(valObj
                        .getDouble("fdMoney")) :
                        null);
        // 收款方银行账户信息
        String fdPayeeCity =
                valObj.optString("fdAccountAreaName");
        // The province lookup follows the same module order as in addOrUpdateVoucher, but here the
        // city lookup runs only for a non-blank city.
        payMentDetail.setFdPayeeCity(fdPayeeCity);
        if (StringUtil.isNotNull(fdPayeeCity)) {
            //省份全称
            String fdPayeeCityCode = null;
            if (FsscCommonUtil.checkHasModule("/fssc/cmb/")) {
                JSONObject fdAccountAreafdProvin = getFsscCommonCmbService().getFdCityProvin(
                        fdPayeeCity);
                // 根据城市获取所在省
                fdPayeeCityCode = fdAccountAreafdProvin != null
                        && fdAccountAreafdProvin.size() > 0 ?
                        fdAccountAreafdProvin.get("fdProvincial") + "" :
                        "";
            } else if (FsscCommonUtil.checkHasModule("/fssc/cbs/")) {
                // 根据城市获取所在省
                fdPayeeCityCode = getFsscCbsCommonService().getProvinceByCity(fdPayeeCity);
            }
            if (StringUtil.isNotNull(fdPayeeCityCode)) {
                payMentDetail.setFdPayeeCityCode(
                        fdPayeeCityCode);
            }
        }
        // Only the first rule detail's formulas supply remarks, settlement channel, same or
        // different city and plan days. With no rule details, these fields, the plan date and the
        // skip flag all stay unset.
        if (cashierRuleDetail != null && cashierRuleDetail.size() > 0) {
            // 备注
            payMentDetail
                    .setFdRemarks(StringUtil.isNotNull(cashierRuleDetail.get(0).getFdRemarksFormula()) ?
                            parser.parseValueScript(cashierRuleDetail.get(0).getFdRemarksFormula()).toString() :
                            null);
            // 结算渠道
            payMentDetail.setFdCStlchn(StringUtil.isNotNull(cashierRuleDetail.get(0).getFdCStlchnFormula()) ?
                    parser.parseValueScript(cashierRuleDetail.get(0).getFdCStlchnFormula()).toString() :
                    null);
            // 同异城
            payMentDetail.setFdSameDiffCity(StringUtil.isNotNull(cashierRuleDetail.get(0).getFdSameDiffCityFormula()) ?
                    parser.parseValueScript(cashierRuleDetail.get(0).getFdSameDiffCityFormula()).toString() :
                    null);
            // 计划付款日期
            Date payMentDate = null;
            // A day count gives the current date and time plus that many days. A blank count gives
            // today's date formatted as yyyy-MM-dd and parsed back with DateUtil.PATTERN_DATE.
            if (StringUtil.isNotNull(cashierRuleDetail.get(0).getFdPlanPaymentDateFormula())) {
                Calendar ca = Calendar.getInstance();
                ca.add(Calendar.DATE, Integer.parseInt(cashierRuleDetail.get(0).getFdPlanPaymentDateFormula()));
                payMentDate = ca.getTime();
            } else {
                payMentDate = DateUtil.convertStringToDate(
                        new SimpleDateFormat("yyyy-MM-dd")
                                .format(new Date()),
                        DateUtil.PATTERN_DATE);
            }
            payMentDetail.setFdPlanPaymentDate(payMentDate);
            // The pay bank is loaded a second time here only to read its fdPayBankBelong code for
            // getFdSkipFlag.
            EopBasedataPayBank fdBasePayBank = (EopBasedataPayBank) findByPrimaryKey(
                    valObj.getString("fdBankId"),
                    EopBasedataPayBank.class.getName(), true);
            // 招行境内收款同行（支持）
            if (FsscCommonUtil.checkHasModule("/fssc/cmbint/") &&
                    FsscCommonUtil.isContain(EopBasedataFsscUtil.getSwitchValue("fdUseBank"),
                            "CMInt", ";")) {
                payMentDetail.setFdSkipFlag(getFdSkipByCmbInt(payMentDetail));
            } else {
                payMentDetail.setFdSkipFlag(
                        fdBasePayBank == null ? "" :
                                getFdSkipFlag(fdPayeeBankName,
                                        fdBasePayBank.getFdPayBankBelong()));
            }
        }
        return payMentDetail;
    }

    /**
     * Adds display names to the posted object in place and returns that same object. fdPayBankName
     * is copied from fdBankName, or left empty, and the pay way and currency names are looked up
     * by id; an id with no entity makes getFdName throw.
     */
    private JSONObject putJson(JSONObject valObj) throws Exception {
        // 支出银行账户
        valObj.put("fdPayBankName",
                valObj.containsKey(
                        "fdBankName") && valObj.get("fdBankName") != null ?
                        valObj
                                .getString("fdBankName") :
                        "");
        // 付款方式
        valObj.put("fdPayWayName", ((EopBasedataPayWay) findByPrimaryKey(valObj.getString("fdPayWayId"),
                EopBasedataPayWay.class.getName(), true)).getFdName());
        // 本币
        valObj.put("fdCurrencyName", ((EopBasedataCurrency) findByPrimaryKey(valObj.getString("fdCurrencyId"),
                EopBasedataCurrency.class.getName(), true)).getFdName());
        return valObj;
    }

    /**
     * Returns null for a blank id and otherwise the first match. An id with no row makes get(0)
     * throw IndexOutOfBoundsException.
     */
    private EopBasedataPayWay getBasePayWay(String fdPayWayId) {
        if (StringUtil.isNull(fdPayWayId)) {
            return null;
        }
        String hql = "select eopBasedataPayWay from EopBasedataPayWay eopBasedataPayWay where eopBasedataPayWay.fdId=:fdPayWayId";
        Query query = getBaseDao().getHibernateSession().createQuery(hql);
        query.setParameter("fdPayWayId", fdPayWayId);
        return (EopBasedataPayWay) query.list().get(0);
    }

    /**
     * Behaves like getBasePayWay: null for a blank id, and an exception when no row matches.
     */
    private EopBasedataPayBank getBasePayBank(String fdBankId) {
        if (StringUtil.isNull(fdBankId)) {
            return null;
        }
        String hql = "select eopBasedataPayBank from EopBasedataPayBank eopBasedataPayBank where eopBasedataPayBank.fdId=:fdBankId";
        Query query = getBaseDao().getHibernateSession().createQuery(hql);
        query.setParameter("fdBankId", fdBankId);
        return (EopBasedataPayBank) query.list().get(0);
    }

    /**
     * Behaves like getBasePayWay: null for a blank id, and an exception when no row matches.
     */
    private EopBasedataCurrency getBaseCurrency(String fdCurrencyId) {
        if (StringUtil.isNull(fdCurrencyId)) {
            return null;
        }
        String hql = "select eopBasedataCurrency from EopBasedataCurrency eopBasedataCurrency where eopBasedataCurrency.fdId=:fdCurrencyId";
        Query query = getBaseDao().getHibernateSession().createQuery(hql);
        query.setParameter("fdCurrencyId", fdCurrencyId);
        return (EopBasedataCurrency) query.list().get(0);
    }

    /*---------------------------------------------get/set--------------------------------------------*/
    public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
        // Looks up the notification service by bean name on first use and caches it in the field.
        if (sysNotifyMainCoreService == null) {
            sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
                    .getBean("sysNotifyMainCoreService");
        }
        return sysNotifyMainCoreService;
    }

    public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
        this.sysOrgCoreService = sysOrgCoreService;
    }

    public void setBackgroundAuthService(IBackgroundAuthService backgroundAuthService) {
        this.backgroundAuthService = backgroundAuthService;
    }

    public void setLbpmProcessService(ILbpmProcessService lbpmProcessService) {
        this.lbpmProcessService = lbpmProcessService;
    }

    public void setSysNumberFlowService(ISysNumberFlowService sysNumberFlowService) {
        this.sysNumberFlowService = sysNumberFlowService;
    }

    public void setFsscCashierModelConfigService(
            IFsscCashierModelConfigService fsscCashierModelConfigService) {
        this.fsscCashierModelConfigService = fsscCashierModelConfigService;
    }

    public void setFsscCashierRuleConfigService(
            IFsscCashierRuleConfigService fsscCashierRuleConfigService) {
        this.fsscCashierRuleConfigService = fsscCashierRuleConfigService;
    }


    public void setFsscCashierPaymentDetailService(
            IFsscCashierPaymentDetailService fsscCashierPaymentDetailService) {
        this.fsscCashierPaymentDetailService = fsscCashierPaymentDetailService;
    }

    /**
     * Answers page data requests according to the type parameter. isStaff returns one map holding
     * the staff flag for fdCompanyId, fdCompany returns value/text maps for every available
     * company, and any other type returns an empty list.
     */
    public List getDataList(RequestContext requestInfo) throws Exception {
        List rtnList = new ArrayList();
        // 根据参数执行不同的函数
        String type = requestInfo.getParameter("type");
        String fdCompanyId = requestInfo.getParameter("fdCompanyId");
        if ("isStaff".equals(type)) { // 判断是否员工类型
            Map<String, Boolean> map = new HashMap<String, Boolean>();
            map.put("isStaff", EopBasedataAuthUtil.isStaff(fdCompanyId));
            rtnList.add(map);
        } else if ("fdCompany".equals(type)) {
            HQLInfo hqlInfo = new HQLInfo();
            String where = "";
            // new map(... as value, ... as text) turns each result row into a map with the keys
            // value and text, instead of a company entity.
            hqlInfo.setSelectBlock("new map(eopBasedataCompany.fdId as value,eopBasedataCompany.fdName as text)");
            where = StringUtil.linkString(where, " and ", "eopBasedataCompany.fdIsAvailable=:fdIsAvailable");
            hqlInfo.setParameter("fdIsAvailable", true);
            hqlInfo.setWhereBlock(where);
            rtnList = getEopBasedataCompanyService().findList(hqlInfo);
        }
        return rtnList;
    }

    /**
     * 付款确认时校验付款单的业务单据是否付款确认
     *
     * @param request
     * @return
     * @throws Exception
     */
    @Override
    public boolean checkConfirmStatus(HttpServletRequest request) throws Exception {
        // Starts as true and turns false as soon as one selected payment's document is not
        // confirmed, though the loop still checks the rest. An empty selection returns true.
        boolean rtnVal = Boolean.TRUE;
        String[] ids = request.getParameterValues("List_Selected");
        List<FsscCashierPayment> paymentList = findByPrimaryKeys(ids);
        for (FsscCashierPayment payment : paymentList) {
            Map<String, Object> rtnMap = new ConcurrentHashMap<String, Object>();
            String fdModelId = payment.getFdModelId();
            String fdModelName = payment.getFdModelName();
            // The information service is chosen by the document's full class name. Any other model
            // name leaves the map empty, which counts as not confirmed.
            if ("com.selnotix.kmss.fssc.loan.model.FsscLoanMain".equals(fdModelName)) { // 借款单据
                rtnMap = getFsscCommonLoanService().getLoanInfo(fdModelId, fdModelName);
            } else if ("com.selnotix.kmss.fssc.expense.model.FsscExpenseMain".equals(fdModelName)) { // 报销单据
                rtnMap = getFsscCommonExpenseService().getExpenseInfo(fdModelId, fdModelName);
            } else if ("com.selnotix.kmss.fssc.payment.model.FsscPaymentMain".equals(fdModelName)) { // 付款单据
                rtnMap = getFsscCommonPaymentService().getPaymentInfo(fdModelId, fdModelName);
            } else if ("com.selnotix.kmss.fssc.payment.model.FsscPaymentSuspendMain".equals(fdModelName)) { // 挂账单据
                rtnMap = getFsscCommonPaymentService().getPaymentSuspendInfo(fdModelId, fdModelName);
            }
            String confirmPayment =
                    (rtnMap.containsKey("confirmPayment") && rtnMap.get("confirmPayment") != null ? String
                            .valueOf(rtnMap.get("confirmPayment")) : "");
            // Only a missing value or the text false fails the check; any other value, such as
            // true, passes.
            if (StringUtil.isNull(confirmPayment) || "false".equals(confirmPayment)) {
                rtnVal = Boolean.FALSE;
            }

        }
        return rtnVal;
    }

    /**
     * 获取支出银行账户的所属银行
     * 
     * @param request
     * @return
     * @throws Exception
     */
    @Override
    public String getEopBasedataPayBankBelong(HttpServletRequest request) throws Exception {
        // Returns the pay bank's fdPayBankBelong code, the value that getFdSkipFlag branches on,
        // or null when no bank has that fdId.
        String fdId = request.getParameter("fdId");
        EopBasedataPayBank eopBasedataPayBank =
                (EopBasedataPayBank) getEopBasedataPayBankService().findByPrimaryKey(fdId);
        return eopBasedataPayBank == null ? null : eopBasedataPayBank.getFdPayBankBelong();
    }

}
