/*
 * Serves paged listings of error log records from the live store or from its backup copy, decided
 * per request by isBak being exactly "true". The service choice, the default order-by alias and
 * the where and from clauses are all switched together, so a backup request queries only the
 * backup entity. The request criteria and an optional operator filter are built first against the
 * live names. Only then are they renamed, so any clause added earlier ends up on the backup alias.
 */
package com.selnotix.kmss.sys.log.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.log.model.SysLogError;
import com.selnotix.kmss.sys.log.service.ISysLogErrorService;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

public class SysLogErrorAction extends ExtendAction {

    /**
     * Live-store service, fetched lazily by bean name and cached.
     */
    protected ISysLogErrorService sysLogErrorService;

    /**
     * Backup-store service, kept under the same interface type so it can be returned in place of
     * the live one.
     */
    protected ISysLogErrorService sysLogErrorBakService;

    @Override
    protected String getFindPageOrderBy(HttpServletRequest request,
            String curOrderBy) throws Exception {
        if (curOrderBy == null) {
            // With no sort given, the highest ids come first; for a backup request this becomes
            // "sysLogErrorBak.fdId desc".
            curOrderBy = "sysLogError.fdId desc";
        }
        String param = request.getParameter("isBak");
        if (param != null && param.equals("true")) {
            curOrderBy = curOrderBy.replaceAll("sysLogError", "sysLogErrorBak");
        }
        return curOrderBy;
    }

    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        String param = request.getParameter("isBak");
        if (param != null && param.equals("true")) {
            if (sysLogErrorBakService == null) {
                sysLogErrorBakService = (ISysLogErrorService) getBean(
                        "sysLogErrorBakService");
            }
            return sysLogErrorBakService;
        }
        if (sysLogErrorService == null) {
            sysLogErrorService = (ISysLogErrorService) getBean(
                    "sysLogErrorService");
        }
        return sysLogErrorService;
    }

    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        super.changeFindPageHQLInfo(request, hqlInfo);
        CriteriaValue cv = new CriteriaValue(request);
        CriteriaUtil.buildHql(cv, hqlInfo, SysLogError.class);
        String param = request.getParameter("isBak");
        String fdOperatorId = request.getParameter("q.fdOperatorId");
        if (StringUtil.isNotNull(fdOperatorId)) {
            String whereBlock = hqlInfo.getWhereBlock();
            // The operator clause is added after the generic criteria and bound as fdOperatorId2,
            // a name of its own.
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "sysLogError.fdOperatorId=:fdOperatorId2");
            hqlInfo.setParameter("fdOperatorId2", fdOperatorId);
            hqlInfo.setWhereBlock(whereBlock);
        }
        if ("true".equals(param)) {
            String fromBlock = hqlInfo.getFromBlock();
            String whereBlock = hqlInfo.getWhereBlock();
            if (StringUtil.isNotNull(fromBlock)) {
                // Matching "ysLogError" without its first letter covers both the entity
                // SysLogError and the alias sysLogError, turning
                // "sysLogError.fdOperatorId=:fdOperatorId2" into
                // "sysLogErrorBak.fdOperatorId=:fdOperatorId2".
                fromBlock = fromBlock.replaceAll("ysLogError", "ysLogErrorBak");
                hqlInfo.setFromBlock(fromBlock);
            }
            if (StringUtil.isNotNull(whereBlock)) {
                whereBlock = whereBlock.replaceAll("ysLogError", "ysLogErrorBak");
                hqlInfo.setWhereBlock(whereBlock);
            }
        }
    }
}
