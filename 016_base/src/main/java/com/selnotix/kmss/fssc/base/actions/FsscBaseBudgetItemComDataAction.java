/*
 * Serves a paged list of budget item records for one company, used as a selection list. fdParent
 * reads paging, keyword, company, type and status parameters from the request and builds an HQL
 * query from them. It stores the resulting page in the request attribute queryPage and forwards to
 * the fdParent view; fdBudgetItem runs the same code. The service is looked up lazily and kept in
 * a field that later calls reuse. Any exception while building or running the query is collected
 * into messages and turns the result into the failure forward.
 */
package com.selnotix.kmss.fssc.base.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetItemCom;
import com.selnotix.kmss.fssc.base.service.IFsscBaseBudgetItemComService;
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

public class FsscBaseBudgetItemComDataAction extends BaseAction {

    private IFsscBaseBudgetItemComService fsscBaseBudgetItemComService;

    public IBaseService getServiceImp(HttpServletRequest request) {
        // The service is fetched by bean name on first use and reused afterwards, so fdParent
        // always queries through this cached instance.
        if (fsscBaseBudgetItemComService == null) {
            fsscBaseBudgetItemComService = (IFsscBaseBudgetItemComService) getBean("fsscBaseBudgetItemComService");
        }
        return fsscBaseBudgetItemComService;
    }

    public ActionForward fdParent(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("fdParent", true, getClass());
        KmssMessages messages = new KmssMessages();

        try {
            String type = request.getParameter("type");
            String s_pageno = request.getParameter("pageno");
            String s_rowsize = request.getParameter("rowsize");
            String keyWord = request.getParameter("q._keyword");
            // Page number defaults to 0 and row size to the system-wide setting. A non-numeric
            // value makes parseInt throw, and the catch below turns that into the failure page.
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
            // For keyword A01 the block matches rows whose fdCode or fdName contains A01, with
            // both parameters bound to %A01%. The parentheses keep the or from mixing with the
            // and-clauses appended later.
            if (StringUtil.isNotNull(keyWord)) {
                String where = "";
                where += "(fsscBaseBudgetItemCom.fdCode like :fdCode";
                hqlInfo.setParameter("fdCode", "%" + keyWord + "%");
                where += " or fsscBaseBudgetItemCom.fdName like :fdName";
                hqlInfo.setParameter("fdName", "%" + keyWord + "%");
                where += ")";
                hqlInfo.setWhereBlock(where);
            }
            // The company filter is appended in every case, whether or not a keyword was given.
            hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", "fsscBaseBudgetItemCom.fdCompany.fdId=:fdCompanyId"));
            hqlInfo.setParameter("fdCompanyId", request.getParameter("fdCompanyId"));
            // 预算填报权限
            if ("budgeting".equals(type)) {
                // Budgeting mode keeps only items whose code appears in an available budgeting
                // authorization for the current user. It also drops any item that is the parent of
                // another item with the requested status, so only leaf items among that status
                // remain.
                String where = "fsscBaseBudgetItemCom.fdCode in (select t.fdBudgetItemList.fdCode from FsscBudgetingAuth t ";
                where += " where t.fdIsAvailable=:fdIsAvailable and t.fdPersonList.fdId=:fdPersonId)";
            	where += " and fsscBaseBudgetItemCom.fdId not in (select distinct com.hbmParent.fdId from FsscBaseBudgetItemCom com where com.fdStatus=:fdStatus and com.hbmParent.fdId is not null)";
                hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", where));
                hqlInfo.setParameter("fdIsAvailable", true);
                hqlInfo.setParameter("fdPersonId", UserUtil.getUser().getFdId());
            }
            // fdStatus is bound once below and shared by this clause and the budgeting subquery,
            // so both use the valid parameter, or 1 when it is absent.
            hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(), " and ", " fsscBaseBudgetItemCom.fdStatus=:fdStatus "));
            String valid = request.getParameter("valid");
            if (StringUtil.isNotNull(valid)) {
                hqlInfo.setParameter("fdStatus", valid);
            } else {
                hqlInfo.setParameter("fdStatus", "1");
            }

            HQLHelper.by(request).buildHQLInfo(hqlInfo, FsscBaseBudgetItemCom.class);
            Page page = getServiceImp(request).findPage(hqlInfo);
            request.setAttribute("queryPage", page);

        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("fdParent", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return mapping.findForward("failure");
        } else {
            return mapping.findForward("fdParent");
        }
    }

    /**
     * Runs fdParent unchanged, so on success it also forwards to fdParent.
     */
    public ActionForward fdBudgetItem(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        return this.fdParent(mapping, form, request, response);
    }

}
