/*
 * Serves the cashier payment detail pages: it narrows the list query and answers export, payment
 * and detail requests, mostly as JSON written straight to the response. Each handler reaches the
 * payment detail service through getServiceImp, which caches it in a field after the first lookup.
 * changeFindPageHQLInfo adds filters to the incoming where block: document status through native
 * SQL over the linked document tables, company scope for non-admins, and workflow links for the
 * "approval" and "approved" views. The JSON handlers return null so no page forward follows, while
 * detailData and data forward to a named page or to "failure".
 */
package com.selnotix.kmss.fssc.cashier.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.eop.basedata.util.EopBasedataAuthUtil;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierPaymentDetail;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierPaymentDetailService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class FsscCashierPaymentDetailAction extends ExtendAction {

    /**
     * Filled on the first getServiceImp call and then reused by every handler of this action
     * instance.
     */
    private IFsscCashierPaymentDetailService fsscCashierPaymentDetailService;

    @Override
    public IBaseService getServiceImp(HttpServletRequest request) {
        // The bean is looked up by name only while the field is still null, so later calls skip
        // the lookup.
        if (fsscCashierPaymentDetailService == null) {
            fsscCashierPaymentDetailService = (IFsscCashierPaymentDetailService) getBean(
                    "fsscCashierPaymentDetailService");
        }
        return fsscCashierPaymentDetailService;
    }

    /**
     * Builds the final where block by appending filters to the one already on hqlInfo, then sets
     * distinct mode, HQL conversion and ordering; the caller's where block is kept as the first
     * condition.
     */
    public void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        // Starting from 1=1 lets each later filter be appended with " and " without checking
        // whether anything came before it.
        String whereBlock = " 1=1 ";
        whereBlock = StringUtil.linkString(whereBlock, " and ",
                hqlInfo.getWhereBlock());
        // 根据单据状态过滤
        String docStatus = request.getParameter("q.docStatus");
        if (StringUtil.isNotNull(docStatus)) {
            StringBuilder sql = new StringBuilder();
            sql.append(
                    "select fd_model_id from fssc_cashier_payment_detail cashier_detail ");
            String where = "";
            HQLInfo hql = new HQLInfo();
            hql.setSelectBlock(
                    "distinct fsscCashierPaymentDetail.fdModelName");
            // Collects the distinct document class names referenced by detail rows; each one names
            // a table that has a doc_status column.
            List<String> modelNameList = getServiceImp(request)
                    .findList(hql);
            for (String modelName : modelNameList) {
                // The alias is the last dot-separated part of the class name, so "a.b.FooMain"
                // gives the alias "FooMain" for both the join and the condition.
                String model = modelName.split("\\.")[modelName.split(
                        "\\.").length - 1];
                // Each document table is left-joined on fd_model_id = fd_id, and the conditions
                // are ORed, so a detail row matches when its document in any of these tables has
                // the requested status.
                sql.append(" left join "
                        + SysDataDict.getInstance().getModel(modelName)
                                .getTable()
                        + " " + model
                        + " on (cashier_detail.fd_model_id=" + model
                        + ".fd_id ) ");
                where = StringUtil.linkString(where, " or ",
                        model + ".doc_status=:docStatus");
            }
            List<String> idList;
            // The where string stays empty only when no model names were found; the query then
            // returns every fd_model_id with no status condition.
            if (StringUtil.isNotNull(where)) {
                sql.append(" where " + where);
                idList = getServiceImp(request).getBaseDao()
                        .getHibernateSession().createSQLQuery(sql.toString())
                        .setParameter("docStatus", docStatus)
                        .list();
            } else {
                idList = getServiceImp(request).getBaseDao()
                        .getHibernateSession().createSQLQuery(sql.toString())
                        .list();
            }
            // If no document matched, 1=2 is added so the page shows no rows instead of dropping
            // the status filter.
            if (!ArrayUtil.isEmpty(idList)) {
                whereBlock += " and " + HQLUtil.buildLogicIN(
                        "fsscCashierPaymentDetail.fdModelId", idList);
            } else {
                whereBlock += " and 1=2 ";
            }
        }
        // 1.Admin全部权限 2.有查看角色的按本公司权限过滤
        if (!UserUtil.getKMSSUser().isAdmin()) {
            if (UserUtil.checkRole("ROLE_FSSCCASHIER_VIEW")) {
                List<String> conpamyIdList = EopBasedataAuthUtil
                        .getCompanyListAuth(
                                UserUtil.getKMSSUser().getUserId());
                if (!ArrayUtil.isEmpty(conpamyIdList)) {
                    whereBlock += " and " + HQLUtil.buildLogicIN(
                            "fsscCashierPaymentDetail.fdCompany.fdId",
                            conpamyIdList);
                }
            }
            hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
                    SysAuthConstant.AllCheck.NO);
        }
        hqlInfo.setDistinctType(1);
        // 查询URL外部传入数据
        String myflow = request.getParameter("q.myflow");
        // "approval" joins expecter logs through a comma join and keeps rows whose process has an
        // active, non-draft log entry handled by any of the user's authorised org ids.
        if ("approval".equals(myflow)) {
            hqlInfo.setJoinBlock(
                    (StringUtil.isNull(hqlInfo.getJoinBlock()) ? ""
                            : hqlInfo.getJoinBlock())
                            + ",com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog myLog");
            // Appended directly with " and " because whereBlock already holds at least 1=1.
            whereBlock += " and (";
            whereBlock += " fsscCashierPaymentDetail.fdModelId = myLog.fdProcessId "
                    + "and myLog.fdHandler.fdId in (:myFlowIds) "
                    + "and myLog.fdTaskType != 'draftWorkitem' "
                    + "and myLog.fdIsActive = 1)";
            hqlInfo.setParameter("myFlowIds", UserUtil.getKMSSUser()
                    .getUserAuthInfo().getAuthOrgIds());
        } else if ("approved".equals(myflow)) {
            // "approved" joins history workitems and processes, keeping processes not in status
            // '10' that have a non-draft workitem handled by the current user id.
            hqlInfo.setJoinBlock(
                    (StringUtil.isNull(hqlInfo.getJoinBlock()) ? ""
                            : hqlInfo.getJoinBlock())
                            + ",LbpmHistoryWorkitem workitem,com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess lbpmProcess");

            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    " fsscCashierPaymentDetail.fdModelId =lbpmProcess.fdId and lbpmProcess.fdId=workitem.fdProcess.fdId and lbpmProcess.fdStatus !='10' and workitem.fdHandler.fdId = :myHandlerIds and workitem.fdActivityType<>'draftWorkitem'");

            hqlInfo.setParameter("myHandlerIds",
                    UserUtil.getKMSSUser().getUserId());
        }
        // The where block has to be set before buildHQLInfo, because that call receives the whole
        // hqlInfo.
        hqlInfo.setWhereBlock(whereBlock);
        // 对需要list列表展示的属性进行转换，防止出现java先进行负责对象转换而出现性能问题
        HQLHelper.by(request).buildHQLInfo(hqlInfo,
                FsscCashierPaymentDetail.class);
        // 排序信息
        hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
    }

    /**
     * Reports whether any selected detail was already exported (fdExportNumber above zero) and
     * lists their document numbers in "message"; fdIsExport is always written.
     */
    public ActionForward getIsExport(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        try {
            String idArray = request.getParameter("idArray");
            JSONObject jsonObject = new JSONObject();
            Boolean fdIsExport = false;
            // A missing idArray parameter throws on split; the catch below prints it and the
            // response body stays empty.
            List<FsscCashierPaymentDetail> fsscCashierPaymentDetailList = getServiceImp(
                    request).findByPrimaryKeys(idArray.split(","));
            int i = 0;
            StringBuffer docNumbers = new StringBuffer();
            for (FsscCashierPaymentDetail fsscCashierPaymentDetail : fsscCashierPaymentDetailList) {
                if (fsscCashierPaymentDetail
                        .getFdExportNumber() == null
                        || fsscCashierPaymentDetail
                                .getFdExportNumber() <= 0) {
                    continue;
                }
                if (StringUtil.isNotNull(
                        fsscCashierPaymentDetail.getDocNumber())) {
                    docNumbers.append(fsscCashierPaymentDetail
                            .getDocNumber() + ",");
                }
                // The count is taken after appending, so eleven exported rows give i = 11, a
                // break, and eleven numbers followed by "..."; ten give i = 10 and ten numbers
                // with no suffix. Rows without a document number still count.
                if (++i > 10) {
                    break;
                }
            }
            if (i > 0) {
                fdIsExport = true;
                if (i > 10) {
                    // The substring drops the trailing comma; Math.max keeps it at zero when no
                    // counted row had a document number.
                    jsonObject.put("message",
                            docNumbers.toString().substring(0,
                                    Math.max(0, docNumbers.length() - 1))
                                    + "...");
                } else {
                    jsonObject.put("message",
                            docNumbers.toString().substring(0,
                                    Math.max(0, docNumbers.length() - 1)));
                }
            }
            jsonObject.put("fdIsExport", fdIsExport);
            // 回传数据重置编码，防止中文乱码
            response.setCharacterEncoding("UTF-8");
            response.getWriter().write(jsonObject.toString());
        } catch (Exception e) {
            // Errors are only printed; the client gets no JSON in that case.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Passes the whole request and response to the service for the export; the exception is
     * printed and then rethrown to the caller.
     */
    public void exportInternetBanking(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        try {
            ((IFsscCashierPaymentDetailService) getServiceImp(
                    request)).updateAndxportDetail(request, response);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public ActionForward detailData(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-detailData", true,
                getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // ConcurrentHashMap rejects null values, so a missing fdModelId or fdModelName
            // parameter throws here and leads to the failure page.
            Map<String, String> map = new ConcurrentHashMap<String, String>();
            map.put("fdModelId", request.getParameter("fdModelId"));
            map.put("fdModelName", request.getParameter("fdModelName"));
            List<FsscCashierPaymentDetail> detailList = ((IFsscCashierPaymentDetailService) getServiceImp(
                    request)).getPaymentDetailData(map);
            request.setAttribute("detailList", detailList);
        } catch (Exception e) {
            messages.addError(e);
        }

        // The end time is logged on both the success and the failure path, before the forward is
        // chosen.
        TimeCounter.logCurrentTime("Action-detailData", false,
                getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0)
                    .save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        return getActionForward("detailData", mapping, form, request,
                response);
    }

    public ActionForward getIsPayment(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        try {
            // The service builds the JSON from the request; on error only a stack trace is printed
            // and no body is written.
            JSONObject jsonObject = ((IFsscCashierPaymentDetailService) getServiceImp(
                    request)).getIsPayment(request);
            // 回传数据重置编码，防止中文乱码
            response.setCharacterEncoding("UTF-8");
            response.getWriter().write(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 银企直联付款
     */
    public ActionForward paymentToBank(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The key is written as "massege" in every payment handler. "result" is the service's own
        // flag, and any exception gives false with "failure".
        JSONObject json = new JSONObject();
        try {
            String fdIds = request.getParameter("params");
            JSONObject resultMsg = ((IFsscCashierPaymentDetailService) getServiceImp(
                    request)).updatePayment(fdIds);
            json.put("result", resultMsg.get("result"));
            json.put("massege", resultMsg.get("resultMsg"));
        } catch (Exception e) {
            json.put("result", false);
            json.put("massege", "failure");
            e.printStackTrace();
        }
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(json.toString());
        return null;
    }

    /**
     * 银企直联查询付款结果
     */
    public ActionForward queryPayment(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        JSONObject json = new JSONObject();
        try {
            String resultMsg = ((IFsscCashierPaymentDetailService) getServiceImp(
                    request)).updatePaymentStatus(request);
            // "result" is true whenever the service returns, and "massege" carries the string it
            // returns.
            json.put("result", true);
            json.put("massege", resultMsg);
        } catch (Exception e) {
            json.put("result", false);
            json.put("massege", "failure");
            e.printStackTrace();
        }
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(json.toString());
        return null;
    }

    /**
     * 招行银企直联 多笔付款
     */
    public ActionForward batchPaymentCmb(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        try {
            String fdIds = request.getParameter("params");
            request.getParameter("bankType");
            // This calls the same updatePayment as paymentToBank, but "result" is set to true
            // whenever the call returns, whatever the service reported.
            JSONObject resultMsg = ((IFsscCashierPaymentDetailService) getServiceImp(
                    request)).updatePayment(fdIds);
            json.put("result", true);
            json.put("massege", resultMsg.get("resultMsg"));
        } catch (Exception e) {
            json.put("result", false);
            json.put("massege", "failure");
            e.printStackTrace();
        }
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(json.toString());
        return null;
    }

    @Override
    public ActionForward data(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-list", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            // The inherited listing runs first; afterwards the "queryPage" request attribute is
            // read so the service can build a status map for that page.
            super.data(mapping, form, request, response);
            Page page = (Page) request.getAttribute("queryPage");
            // If the inherited call throws, the status map is not built and the error is shown on
            // the failure page.
            Map<String, String> statusMap = ((IFsscCashierPaymentDetailService) getServiceImp(
                    request)).getCashierDetailPage(page);
            request.setAttribute("statusMap", statusMap);
        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-list", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0)
                    .save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        return getActionForward("data", mapping, form, request, response);
    }

    /**
     * cbs批量支付
     */
    public ActionForward batchPaymentCbs(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        JSONObject json = new JSONObject();
        try {
            String fdIds = request.getParameter("params");
            // Same flow as batchPaymentCmb: "result" is true when updatePayment returns, and only
            // its resultMsg is passed on.
            JSONObject resultMsg = ((IFsscCashierPaymentDetailService) getServiceImp(
                    request)).updatePayment(fdIds);
            json.put("result", true);
            json.put("massege", resultMsg.get("resultMsg"));
        } catch (Exception e) {
            json.put("result", false);
            json.put("massege", "failure");
            e.printStackTrace();
        }
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(json.toString());
        return null;
    }

}
