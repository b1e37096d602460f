/*
 * Serves one paged lookup of ledger invoices that are not yet linked to a note, for the invoice
 * registration flow. fdInvoice reads the paging, filter and keyword parameters and appends each
 * filter that is present to one HQL where block with named parameters. It runs the query through
 * the lazily fetched invoice service and stores the resulting Page as request attribute
 * "queryPage". Any exception along the way is gathered into messages, so the caller gets the
 * "failure" forward with an error page instead of a thrown error.
 */
package com.selnotix.kmss.fssc.ledger.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.fssc.ledger.model.FsscLedgerInvoice;
import com.selnotix.kmss.fssc.ledger.service.IFsscLedgerInvoiceService;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 发票登记流程获取发票Action对象
 * 
 */
public class FsscLedgerInvoiceDataAction extends BaseAction {
    private IFsscLedgerInvoiceService fsscLedgerInvoiceService;

    /**
     * Looks the service bean up on first use and keeps it in the field, so later calls reuse the
     * same instance.
     */
    public IBaseService getServiceImp(HttpServletRequest request) {
        if (fsscLedgerInvoiceService == null) {
            fsscLedgerInvoiceService = (IFsscLedgerInvoiceService) getBean(
                    "fsscLedgerInvoiceService");
        }
        return fsscLedgerInvoiceService;
    }

    /**
     * 发票登记流程获取发票
     * 
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward fdInvoice(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("fdInvoice", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String s_pageno = request.getParameter("pageno");
            String s_rowsize = request.getParameter("rowsize");
            String keyWord = request.getParameter("q._keyword");
            // Defaults are page number 0 and the configured row size; a non-numeric value makes
            // parseInt throw, which lands in the catch block and yields the "failure" forward.
            int pageno = 0;
            int rowsize = SysConfigParameters.getRowSize();

            if (s_pageno != null && s_pageno.length() > 0) {
                pageno = Integer.parseInt(s_pageno);
            }
            if (s_rowsize != null && s_rowsize.length() > 0) {
                rowsize = Integer.parseInt(s_rowsize);
            }

            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setPageNo(pageno);
            hqlInfo.setRowSize(rowsize);
            String where = hqlInfo.getWhereBlock();
            String type = request.getParameter("type");
            // 表示用于查看发票而不是审核保存发票清单 查询该用户提交的流程
            if (!"examine".equals(type)) {
                where = StringUtil.linkString(where, " and ",
                        "fsscLedgerInvoice.docCreator.fdId=:docCreatorId");
                hqlInfo.setParameter("docCreatorId",
                        UserUtil.getUser().getFdId());
            }
            String fdUseStatus = request.getParameter("fdUseStatus");
            if (StringUtil.isNotNull(fdUseStatus)) {
                where = StringUtil.linkString(where, " and ",
                        "fsscLedgerInvoice.fdUseStatus=:fdUseStatus");
                hqlInfo.setParameter("fdUseStatus", fdUseStatus);
            }
            String fdState = request.getParameter("fdState");
            if (StringUtil.isNotNull(fdState)) {
                where = StringUtil.linkString(where, " and ",
                        "fsscLedgerInvoice.fdState=:fdState");
                hqlInfo.setParameter("fdState", fdState);
            }
            // 过滤已选择的
            where = StringUtil.linkString(where, " and ",
                    "fsscLedgerInvoice.fdNoteId is null");
            // The filters are stored before the keyword clause because the keyword branch reads
            // the block back from hqlInfo rather than from the local where variable.
            hqlInfo.setWhereBlock(where);
            // The two likes are wrapped in parentheses so the "or" cannot loosen the preceding
            // "and" filters; a keyword of 123 becomes the parameter %123% and matches an invoice
            // code or number containing it.
            if (StringUtil.isNotNull(keyWord)) {
                where = "";
                where += "(fsscLedgerInvoice.fdInvoiceCode like :keyWord";
                where += " or fsscLedgerInvoice.fdInvoiceNumber like :keyWord";
                where += ")";
                hqlInfo.setParameter("keyWord", "%" + keyWord + "%");
                hqlInfo.setWhereBlock(
                        StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
                                where));
            }
            hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
                    SysAuthConstant.AuthCheck.SYS_NONE);
            HQLHelper.by(request).buildHQLInfo(hqlInfo,
                    FsscLedgerInvoice.class);
            Page page = getServiceImp(request).findPage(hqlInfo);
            request.setAttribute("queryPage", page);
        } catch (Exception e) {
            messages.addError(e);
        }
        // Runs on both the success and the error path because exceptions are caught above, closing
        // the timing started at method entry.
        TimeCounter.logCurrentTime("fdInvoice", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return mapping.findForward("failure");
        }
        return mapping.findForward("fdInvoice");
    }

}
