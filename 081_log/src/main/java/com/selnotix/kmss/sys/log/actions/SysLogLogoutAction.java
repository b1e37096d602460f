/*
 * Serves paged listings of logout log records, read from the backup copy instead of the live store
 * when isBak is exactly "true". getServiceImp picks the service, and getFindPageOrderBy renames
 * the default sort alias. changeFindPageHQLInfo builds the request criteria, appends an optional
 * operator filter, and then renames the entity and alias in the from and where blocks to their
 * backup forms. Because the renaming runs last, every clause built before it also moves to the
 * backup alias.
 */
package com.selnotix.kmss.sys.log.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.log.model.SysLogLogout;
import com.selnotix.kmss.sys.log.service.ISysLogLogoutService;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

public class SysLogLogoutAction extends ExtendAction {
    /**
     * Live-store service, resolved by bean name the first time it is needed and then reused.
     */
    protected ISysLogLogoutService sysLogLogoutService;

    /**
     * Backup-store service with the same interface, returned instead of the live one on backup
     * requests.
     */
    protected ISysLogLogoutService sysLogLogoutBakService;

    @Override
    protected String getFindPageOrderBy(HttpServletRequest request,
            String curOrderBy) throws Exception {
        if (curOrderBy == null) {
            // Default sort is by descending id; on a backup request "sysLogLogout.fdId desc"
            // becomes "sysLogLogoutBak.fdId desc".
            curOrderBy = "sysLogLogout.fdId desc";
        }
        String param = request.getParameter("isBak");
        if (param != null && param.equals("true")) {
            curOrderBy = curOrderBy.replaceAll("sysLogLogout",
                    "sysLogLogoutBak");
        }
        return curOrderBy;
    }

    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        String param = request.getParameter("isBak");
        if (param != null && param.equals("true")) {
            if (sysLogLogoutBakService == null) {
                sysLogLogoutBakService = (ISysLogLogoutService) getBean(
                        "sysLogLogoutBakService");
            }
            return sysLogLogoutBakService;
        }
        if (sysLogLogoutService == null) {
            sysLogLogoutService = (ISysLogLogoutService) getBean(
                    "sysLogLogoutService");
        }
        return sysLogLogoutService;
    }

    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        super.changeFindPageHQLInfo(request, hqlInfo);
        // Read before the criteria are built but applied only after them, so the operator clause
        // still comes last in the where block.
        String fdOperatorId = request.getParameter("q.fdOperatorId");
        CriteriaValue cv = new CriteriaValue(request);
        CriteriaUtil.buildHql(cv, hqlInfo, SysLogLogout.class);
        String param = request.getParameter("isBak");
        if (StringUtil.isNotNull(fdOperatorId)) {
            String whereBlock = hqlInfo.getWhereBlock();
            // Bound under fdOperatorId2, its own parameter name, and joined to the existing filter
            // with "and".
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "sysLogLogout.fdOperatorId=:fdOperatorId2");
            hqlInfo.setParameter("fdOperatorId2", fdOperatorId);
            hqlInfo.setWhereBlock(whereBlock);
        }
        if ("true".equals(param)) {
            String fromBlock = hqlInfo.getFromBlock();
            String whereBlock = hqlInfo.getWhereBlock();
            if (StringUtil.isNotNull(fromBlock)) {
                // Leaving off the first letter lets one pattern rename both the entity
                // SysLogLogout and the alias sysLogLogout to SysLogLogoutBak and sysLogLogoutBak.
                fromBlock = fromBlock.replaceAll("ysLogLogout",
                        "ysLogLogoutBak");
                hqlInfo.setFromBlock(fromBlock);
            }
            if (StringUtil.isNotNull(whereBlock)) {
                // The where block gets the same renaming, so the criteria and operator clauses
                // refer to the backup alias used in the from block.
                whereBlock = whereBlock.replaceAll("ysLogLogout",
                        "ysLogLogoutBak");
                hqlInfo.setWhereBlock(whereBlock);
            }
        }
    }
}
