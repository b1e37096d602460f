/*
 * Handles the web requests for cashier payment documents, using three services that are each
 * looked up once and cached in fields. List queries are narrowed by the user's authorized
 * companies and optionally by workflow state: waiting for my approval, or already approved by me.
 * View and edit both go through loadActionForm, which fills each detail's bank display name, links
 * to the source document, and derives fdPaymentType from the rule formulas configured for that
 * document's model. Detail status "10" or "11" marks a detail as editable; when no detail is
 * editable, edit redirects to the view page. The remaining endpoints answer AJAX calls with JSON
 * or route to success or failure after a pre-check.
 */
package com.selnotix.kmss.fssc.cashier.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.eop.basedata.util.EopBasedataAuthUtil;
import com.selnotix.kmss.eop.basedata.util.EopBasedataFsscUtil;
import com.selnotix.kmss.fssc.cashier.forms.FsscCashierPaymentDetailForm;
import com.selnotix.kmss.fssc.cashier.forms.FsscCashierPaymentForm;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierModelConfig;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierPayment;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierPaymentDetail;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierRuleConfig;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierModelConfigService;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierPaymentService;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierRuleConfigService;
import com.selnotix.kmss.fssc.cashier.util.FsscCashierUtil;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * 综合收款主表 Action
 */
public class FsscCashierPaymentAction extends ExtendAction {

    private IFsscCashierPaymentService fsscCashierPaymentService;

    private IFsscCashierModelConfigService fsscCashierModelConfigService;

    private IFsscCashierRuleConfigService fsscCashierRuleConfigService;

    @Override
    public IFsscCashierPaymentService getServiceImp(
            HttpServletRequest request) {
        // Lazily cached like the other two service getters below.
        if (fsscCashierPaymentService == null) {
            fsscCashierPaymentService = (IFsscCashierPaymentService) getBean(
                    "fsscCashierPaymentService");
        }
        return fsscCashierPaymentService;
    }

    public IFsscCashierModelConfigService getFsscCashierModelConfigServiceImp(
            HttpServletRequest request) {
        if (fsscCashierModelConfigService == null) {
            fsscCashierModelConfigService = (IFsscCashierModelConfigService) getBean(
                    "fsscCashierModelConfigService");
        }
        return fsscCashierModelConfigService;
    }

    public IFsscCashierRuleConfigService getFsscCashierRuleConfigServiceImp(
            HttpServletRequest request) {
        if (fsscCashierRuleConfigService == null) {
            fsscCashierRuleConfigService = (IFsscCashierRuleConfigService) getBean(
                    "fsscCashierRuleConfigService");
        }
        return fsscCashierRuleConfigService;
    }

    public void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        HQLHelper.by(request).buildHQLInfo(hqlInfo,
                FsscCashierPayment.class);
        hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
        // " 1=1 " seeds the where block so every later condition can be appended with " and ",
        // even when the request added no conditions.
        String whereBlock = " 1=1 ";
        whereBlock = StringUtil.linkString(whereBlock, " and ",
                hqlInfo.getWhereBlock());
        // Admins see everything. A non-admin holding ROLE_FSSCCASHIER_VIEW is restricted to
        // payments whose company is in their authorized list, and an empty list adds no company
        // filter. The check parameter is set for every non-admin, whether or not they hold the
        // role.
        if (!UserUtil.getKMSSUser().isAdmin()) {
            if (UserUtil.checkRole("ROLE_FSSCCASHIER_VIEW")) {
                List<String> conpamyIdList = EopBasedataAuthUtil
                        .getCompanyListAuth(UserUtil.getKMSSUser().getUserId());
                if (!ArrayUtil.isEmpty(conpamyIdList)) {
                    whereBlock += " and " + HQLUtil.buildLogicIN(
                            "fsscCashierPayment.fdCompany.fdId", conpamyIdList);
                }
            }
            hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
                    SysAuthConstant.AllCheck.NO);
        }
        hqlInfo.setWhereBlock(whereBlock);
        // The workflow joins below can match several log or workitem rows per payment.
        hqlInfo.setDistinctType(1);
        String myflow = request.getParameter("q.myflow");
        // whereBlock was already stored at the previous step, so each branch must call
        // setWhereBlock again after appending its join condition.
        if ("approval".equals(myflow)) {
            // 待我审的
            hqlInfo.setJoinBlock(
                    " ,com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog myLog");
            whereBlock += " and (";
            // Matches active, non-draft expecter log entries on the payment's process whose
            // handler is any org id in the user's auth info, i.e. tasks currently waiting on the
            // user.
            whereBlock += " fsscCashierPayment.fdModelId = myLog.fdProcessId and myLog.fdHandler.fdId in (:myFlowIds) and myLog.fdTaskType != 'draftWorkitem' and myLog.fdIsActive = 1)";
            hqlInfo.setWhereBlock(whereBlock);
            hqlInfo.setParameter("myFlowIds",
                    UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
        } else if ("approved".equals(myflow)) {
            // 已审的
            hqlInfo.setJoinBlock(
                    ",LbpmHistoryWorkitem workitem,com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess lbpmProcess");
            // Matches history workitems the current user handled on the payment's process,
            // excluding draft activities and processes whose status is '10'.
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    " fsscCashierPayment.fdModelId =lbpmProcess.fdId and lbpmProcess.fdId=workitem.fdProcess.fdId and lbpmProcess.fdStatus !='10' and workitem.fdHandler.fdId = :myHandlerIds and workitem.fdActivityType<>'draftWorkitem'");
            hqlInfo.setWhereBlock(whereBlock);
            hqlInfo.setParameter("myHandlerIds",
                    UserUtil.getKMSSUser().getUserId());
        }
    }

    /**
     * 新建页面：初始化，加入默认值，以及附件传递等
     */
    @Override
    public ActionForm createNewForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // initFormSetting receives the incoming form, while the form returned is the one built by
        // the superclass.
        FsscCashierPaymentForm fsscCashierPaymentForm = (FsscCashierPaymentForm) super.createNewForm(mapping,
                form, request, response);
        // 初始化，加入默认值，以及附件拷贝等
        getServiceImp(request).initFormSetting((IExtendForm) form,
                new RequestContext(request));
        return fsscCashierPaymentForm;
    }

    public ActionForward view(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Elapsed time is logged between this start mark and the end mark after the try block, so
        // the end is logged even when loading fails.
        TimeCounter.logCurrentTime("Action-view", true, getClass());
        KmssMessages messages = new KmssMessages();
        try{
            loadActionForm(mapping, form, request, response);
            FsscCashierPaymentForm fsscCashierPaymentForm = (FsscCashierPaymentForm) form;
            List<FsscCashierPaymentDetailForm> detailForms = fsscCashierPaymentForm.getFdDetail_Form();
            // Counts details whose status is neither "10" nor "11". Example: statuses "10", "20",
            // "30" give readOnly 2 against 3 details, so the edit button shows. An empty detail
            // list gives 0 == 0, so it is hidden.
            int detailFormNumber = detailForms.size();
            int readOnlyNumber = 0;
            for(FsscCashierPaymentDetailForm detailForm:detailForms){
                if(!"10".equals(detailForm.getFdStatus()) && !"11".equals(detailForm.getFdStatus())){
                    readOnlyNumber++;
                }
            }
            boolean fdIsShowEdit = true;
            if(detailFormNumber == readOnlyNumber) {
                fdIsShowEdit = false;
            }
            request.setAttribute("fdIsShowEdit",fdIsShowEdit);
        }catch(Exception e){
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-view", false, getClass());
        if (messages.hasError()) {
            // The errors are saved on the return page with a single button, and the failure
            // forward renders them.
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
                    .save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        return getActionForward("view", mapping, form, request, response);
    }

    public ActionForward edit(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-edit", true, getClass());
        KmssMessages messages = new KmssMessages();
        try{
            loadActionForm(mapping, form, request, response);
            FsscCashierPaymentForm fsscCashierPaymentForm = (FsscCashierPaymentForm) form;
            List<FsscCashierPaymentDetailForm> detailForms = fsscCashierPaymentForm.getFdDetail_Form();
            //编辑页面：详情表单设置成编辑(已驳回和待申请状态，设置为编辑)
            int detailFormNumber = detailForms.size();
            int readOnlyNumber = 0;
            for(FsscCashierPaymentDetailForm detailForm:detailForms){
                // The same "10"/"11" rule as view decides each detail's display mode, which the
                // edit page reads from fdShowStatus.
                if("10".equals(detailForm.getFdStatus()) || "11".equals(detailForm.getFdStatus())){
                    detailForm.setFdShowStatus("edit");
                }else{
                    detailForm.setFdShowStatus("readOnly");
                    readOnlyNumber++;
                }
            }
            //如果编辑页面的详情只能查看当前数据，跳转到查看页面
            if(detailFormNumber == readOnlyNumber){
                ActionForward forward = new ActionForward();
                forward.setPath(SysDataDict.getInstance().getModel(FsscCashierPayment.class.getName()).getUrl().replace("${fdId}",fsscCashierPaymentForm.getFdId()));
                forward.setRedirect(true);
                return forward;
            }
        }catch(Exception e){
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-edit", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
                    .save(request);
            return getActionForward("failure", mapping, form, request, response);
        }
        return getActionForward("edit", mapping, form, request, response);
    }

    @Override
    protected void loadActionForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        super.loadActionForm(mapping, form, request, response);
        FsscCashierPaymentForm fsscCashierPaymentForm = (FsscCashierPaymentForm) form;

        List<FsscCashierPaymentDetailForm> detailList = fsscCashierPaymentForm.getFdDetail_Form();
        if(detailList != null && detailList.size() != 0){
            for(FsscCashierPaymentDetailForm detailForm : detailList){
                // Each detail entity is loaded by id to build its bank label as "account name(bank
                // name)", for example "Ops(ABC Bank)". Details without a pay bank keep their label
                // unchanged.
                FsscCashierPaymentDetail detail = (FsscCashierPaymentDetail) getServiceImp(request).findByPrimaryKey(detailForm.getFdId(),FsscCashierPaymentDetail.class,true);
                if(detail.getFdBasePayBank() != null){
                    detailForm.setFdBasePayBankName(detail.getFdBasePayBank().getFdAccountName() + "(" + detail.getFdBasePayBank().getFdBankName() + ")");
                }
            }
        }
        // The source document link is set only when both model id and name are present and the
        // data dictionary knows that model name.
        if(StringUtil.isNotNull(fsscCashierPaymentForm.getFdModelId())
            && StringUtil.isNotNull(fsscCashierPaymentForm.getFdModelName())) {
            SysDictModel dict = SysDataDict.getInstance().getModel(fsscCashierPaymentForm.getFdModelName());
            if(dict != null) {
                fsscCashierPaymentForm.setFdModelUrl(dict.getUrl().replace("${fdId}",fsscCashierPaymentForm.getFdModelId()));
            }
        }
        // 获取模板配置信息
        FsscCashierModelConfig fsscCashierModelConfig = getFsscCashierModelConfigServiceImp(request)
                .getFsscCashierModelConfig(fsscCashierPaymentForm.getFdModelName());
        // Without a config for the source model, no rules are evaluated and no fdPaymentType
        // attribute is set.
        if (fsscCashierModelConfig == null) {
            return;
        }
        // 获取单据信息
        IBaseModel model = getServiceImp(request).findByPrimaryKey(
                fsscCashierPaymentForm.getFdModelId(), fsscCashierPaymentForm.getFdModelName(), true);
        // 获取单据模板信息
        String fdCategoryId = FsscCashierUtil.getCategoryId(fsscCashierModelConfig, model);
        // 规则校验
        FormulaParser parser = FormulaParser.getInstance(model);
        // The rules are chosen by the model config and the category id derived from the source
        // document. The parser evaluates every formula against that document.
        List<FsscCashierRuleConfig> fsscCashierRuleConfigList = getFsscCashierRuleConfigServiceImp(request)
                .getFsscCashierRuleConfig(fsscCashierModelConfig,
                        fdCategoryId);
        FsscCashierRuleConfig fsscCashierRuleConfig = null;
        // The attribute is overwritten on each qualifying rule, so the last one in list order
        // wins. Example: rule A evaluates true with type 1 and rule B evaluates "false" with type
        // 2, giving fdPaymentType = 2. A null rule result counts as not true.
        for (int i = 0; i < fsscCashierRuleConfigList.size(); i++) {
            fsscCashierRuleConfig = fsscCashierRuleConfigList.get(i);
            // 收/付款类型
            Object fdPaymentType = parser
                    .parseValueScript(fsscCashierRuleConfig.getFdPaymentTypeFormula());
            // 规则校验
            Object fdRuleFormulaObj = parser
                    .parseValueScript(fsscCashierRuleConfig.getFdRuleFormula());
            // 规则结果既非字符串"true"也非布尔true时，记录收/付款类型
            if (!((fdRuleFormulaObj instanceof String && "true".equals(fdRuleFormulaObj + ""))
                    || (fdRuleFormulaObj instanceof Boolean && ((Boolean) fdRuleFormulaObj)))
                    && fdPaymentType instanceof Integer) {
                request.setAttribute("fdPaymentType", fdPaymentType);
            }
        }
    }

    /**
     * 综合收款确认通过
     */
    public ActionForward confirmPass(ActionMapping mapping, ActionForm form,
                                     HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        try {
            // Each payment found for the posted ids is passed to updatelbpmprocess in turn. The
            // first exception stops the loop and is reported.
            String[] ids = request.getParameterValues("ids");
            List<FsscCashierPayment> fsscCashierPaymentList = getServiceImp(request).findByPrimaryKeys(ids);
            if (!ArrayUtil.isEmpty(fsscCashierPaymentList)) {
                for (FsscCashierPayment payment : fsscCashierPaymentList) {
                 getServiceImp(request).updatelbpmprocess(payment);
                }
            }
            // An empty error string tells the caller that every payment was processed.
            json.put("error", "");
        } catch (Exception e) {
            e.printStackTrace();
            // The localized template's %error% placeholder is replaced by the exception message,
            // or by toString when the message is null.
            json.put("error", ResourceUtil.getString("error.message", "fssc-cashier")
                    .replace("%error%", e.getMessage() != null ? e.getMessage() : e.toString()));
        }
        response.setCharacterEncoding("utf-8");
        response.getWriter().write(json.toString());
        return null;
    }

    //更新明细表单信息
    public ActionForward refreshPaymentForm(ActionMapping mapping, ActionForm form,
                                             HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        JSONObject jsonObject = new JSONObject();
        String message = "";
        boolean fdIsBoolean = true;
        try {
            // The service writes htmlObj and removeIdList as request attributes, which are copied
            // into the JSON. If it throws, neither is copied, fdIsBoolean becomes false and
            // messageStr carries the exception message.
            getServiceImp(request).updatePaymetDetailInfo(request);
            jsonObject.put("htmlObj",request.getAttribute("htmlObj"));
            jsonObject.put("removeIdList",request.getAttribute("removeIdList"));
        }catch(Exception e){
            fdIsBoolean = false;
            message = e.getMessage();
            e.printStackTrace();
        }
        jsonObject.put("fdIsBoolean",fdIsBoolean);
        jsonObject.put("messageStr",message);
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(jsonObject.toString());
        return null;
    }

    //获取主数据银行信息归属
    public ActionForward getEopBasedataPayBankBelong(ActionMapping mapping, ActionForm form,
                                            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        JSONObject jsonObject = new JSONObject();
        String message = "";
        String fdPayBankBelong = null;
        try {
            // Any exception leaves fdPayBankBelong null. The response contains only that key, so
            // the caller sees null instead of an error text.
            fdPayBankBelong = getServiceImp(request).getEopBasedataPayBankBelong(request);
        }catch(Exception e){
            fdPayBankBelong = null;
            message = e.getMessage();
            e.printStackTrace();
        }
        jsonObject.put("fdPayBankBelong",fdPayBankBelong);
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(jsonObject.toString());
        return null;
    }

    /**
     * 综合收款删除校验，已付款不允许删除
     */
    public ActionForward checkDeleteAll(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        KmssMessages messages = new KmssMessages();
        // The ids come from the list page's selection parameter. Every detail id of every selected
        // payment is collected for one status check.
        String[] ids = request.getParameterValues("List_Selected");
        //当前单据
        List<FsscCashierPayment> mainList = getServiceImp(request).findByPrimaryKeys(ids);
        //当前单据所有明细号
        List<String> myList = new ArrayList<>();
        for(FsscCashierPayment payment : mainList){
            for(FsscCashierPaymentDetail detail : payment.getFdDetail()){
                myList.add(detail.getFdId());
            }
        }
        if(!ArrayUtil.isEmpty(myList)){
            //已付款的付款单不允许删除
            boolean flag = EopBasedataFsscUtil.checkStatus(myList.toArray(new String[myList.size()]),FsscCashierPaymentDetail.class.getName(),"fdStatus","30");
            // A false result from checkStatus on the details' fdStatus against "30" blocks
            // deletion. When the selected payments have no details, the check is skipped and
            // success is returned.
            if(!flag) {
                messages.addError(new KmssMessage("已付款的付款单不允许删除"));
            }
        }
        if (messages.hasError()) {
            return this.getActionForward("failure", mapping, form, request, response);
        } else {
            return this.getActionForward("success", mapping, form, request, response);
        }
    }

    //只有出纳节点可以通过流程
    public ActionForward checkConfirm(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        KmssMessages messages = new KmssMessages();
        // The service decides from the request whether every selected document may be confirmed.
        // Any false result routes to failure.
        if(!getServiceImp(request).checkConfirmStatus(request)){
            messages.addError(new KmssMessage("存在非出纳节点单据，不允许通过流程"));
        }
        if (messages.hasError()) {
            return this.getActionForward("failure", mapping, form, request, response);
        } else {
            return this.getActionForward("success", mapping, form, request, response);
        }
    }

}
