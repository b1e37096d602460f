/*
 * Narrows the paged list query for embedded sub-flows before it runs. Non-admins see only rows
 * they may edit, every user sees only current versions, and optional category, name, sort and
 * generic criteria from the request are added on top. Each step reads the where block built so
 * far, appends its clause with " and ", binds its named parameters and writes the block back, so
 * later steps build on earlier ones.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmEmbeddedSubFlow;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmEmbeddedSubFlowService;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import javax.servlet.http.HttpServletRequest;

public class LbpmEmbeddedSubFlowIndexAction extends ExtendAction {

    /**
     * Cached service, looked up from the container on first use by getServiceImp.
     */
    protected ILbpmEmbeddedSubFlowService lbpmEmbeddedSubFlowService;

    @Override
    protected ILbpmEmbeddedSubFlowService getServiceImp(
                    HttpServletRequest request) {
        if (lbpmEmbeddedSubFlowService == null) {
            lbpmEmbeddedSubFlowService = (ILbpmEmbeddedSubFlowService) getBean(
                            "lbpmEmbeddedSubFlowService");
        }
        return lbpmEmbeddedSubFlowService;
    }

    /**
     * The base class runs first, so its conditions stay in the where block and the clauses below
     * are ANDed onto them.
     */
    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request,
                    HQLInfo hqlInfo) throws Exception {
        super.changeFindPageHQLInfo(request, hqlInfo);
        // A system admin or a holder of the module admin role skips the visibility clause and sees
        // rows by any creator.
        boolean isAdmin = UserUtil.getKMSSUser().isAdmin()
                        || UserUtil.checkRole(
                                        "ROLE_SYS_LBPM_BASE_MODULE_ADMIN");
        if (!isAdmin) {
            // Rows that have no editors at all are let through to anyone ("authEditors is
            // empty"); other rows need the user among the editors via auth org ids, or as
            // creator. A subquery is used so each row appears only once.
            String where = hqlInfo.getWhereBlock();
            where = StringUtil.linkString(where, " and ",
                            "(lbpmEmbeddedSubFlow.authEditors is empty or lbpmEmbeddedSubFlow.fdId in (select s.fdId from "
                                            + LbpmEmbeddedSubFlow.class.getName()
                                            + " s join s.authEditors e where e.fdId in (:orgIds)) or lbpmEmbeddedSubFlow.fdCreator.fdId =:fdCreatorId)");
            hqlInfo.setParameter("orgIds",
                            UserUtil.getKMSSUser().getUserAuthInfo()
                                            .getAuthOrgIds());
            hqlInfo.setParameter("fdCreatorId", UserUtil.getUser().getFdId());
            hqlInfo.setWhereBlock(where);
        }
        // Applied to admins too: only rows flagged as the current version are listed.
        String where = hqlInfo.getWhereBlock();
        where = StringUtil.linkString(where, " and ",
                        "lbpmEmbeddedSubFlow.fdIsCurrentVersion = :fdIsCurrentVersion");
        hqlInfo.setParameter("fdIsCurrentVersion", Boolean.TRUE);
        hqlInfo.setWhereBlock(where);

        String categoryId = request.getParameter("categoryId");
        if (StringUtil.isNotNull(categoryId)) {
            String hql = hqlInfo.getWhereBlock();
            hql = StringUtil.linkString(hql, " and ",
                            "lbpmEmbeddedSubFlow.docCategory.fdHierarchyId like :fdHierarchyId ");
            hqlInfo.setWhereBlock(hql);
            // The id is matched anywhere in the hierarchy path, so categoryId "c1" binds "%c1%".
            hqlInfo.setParameter("fdHierarchyId", "%" + categoryId + "%");
        }

        // Case-insensitive substring search: both the column and the bound "%value%" are
        // upper-cased.
        if (StringUtil.isNotNull(request.getParameter("q.fdName"))) {
            String hql = hqlInfo.getWhereBlock();
            hql = StringUtil.linkString(hql, " and ",
                            "UPPER(lbpmEmbeddedSubFlow.fdName) like UPPER(:fdName) ");
            hqlInfo.setWhereBlock(hql);
            hqlInfo.setParameter("fdName",
                            "%" + request.getParameter("q.fdName") + "%");
        }

        String orderBy = hqlInfo.getOrderBy();
        // A bare property gains the entity alias, so "docCreateTime desc" becomes
        // "lbpmEmbeddedSubFlow.docCreateTime desc". A value that already holds a dot is kept as it
        // is, and an empty one leaves the ordering unset.
        if (StringUtil.isNotNull(orderBy)) {
            if (orderBy.contains(".")) {
                hqlInfo.setOrderBy(orderBy);
            } else {
                hqlInfo.setOrderBy("lbpmEmbeddedSubFlow." + orderBy);
            }
        }

        // Generic criteria from the request are added last, resolved against the sub-flow entity.
        CriteriaUtil.buildHql(new CriteriaValue(request), hqlInfo,
                        LbpmEmbeddedSubFlow.class);
    }

}
