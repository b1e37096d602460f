/*
 * Serves paged listings of application log records from either the live store or its backup copy,
 * chosen per request by the isBak parameter being exactly "true". getServiceImp returns the
 * matching service. getFindPageOrderBy and changeFindPageHQLInfo rename the entity and alias in
 * the query text, so the order, from and where clauses all point at the backup entity. The
 * operator filter is added before that renaming, so it is moved to the backup alias along with
 * everything else.
 */
package com.selnotix.kmss.sys.log.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.log.model.SysLogApp;
import com.selnotix.kmss.sys.log.service.ISysLogAppService;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

public class SysLogAppAction extends ExtendAction {

    /**
     * Live-store service, looked up by bean name on first use and then reused from this field.
     */
    protected ISysLogAppService sysLogAppService;

    /**
     * Backup-store service, declared with the same interface as the live one so either can be
     * returned to the base action.
     */
    protected ISysLogAppService sysLogAppBakService;

    @Override
    protected String getFindPageOrderBy(HttpServletRequest request,
            String curOrderBy) throws Exception {
        // With no sort given, the highest ids come first; on a backup request "sysLogApp.fdId
        // desc" becomes "sysLogAppBak.fdId desc".
        if (curOrderBy == null) {
            curOrderBy = "sysLogApp.fdId desc";
        }
        String param = request.getParameter("isBak");
        if (param != null && param.equals("true")) {
            curOrderBy = curOrderBy.replaceAll("sysLogApp", "sysLogAppBak");
        }
        return curOrderBy;
    }

    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        String param = request.getParameter("isBak");
        if (param != null && param.equals("true")) {
            if (sysLogAppBakService == null) {
                sysLogAppBakService = (ISysLogAppService) getBean(
                        "sysLogAppBakService");
            }
            return sysLogAppBakService;
        }
        if (sysLogAppService == null) {
            sysLogAppService = (ISysLogAppService) getBean("sysLogAppService");
        }
        return sysLogAppService;
    }

    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        super.changeFindPageHQLInfo(request, hqlInfo);
        CriteriaValue cv = new CriteriaValue(request);
        CriteriaUtil.buildHql(cv, hqlInfo, SysLogApp.class);
        String param = request.getParameter("isBak");
        String fdOperatorId = request.getParameter("q.fdOperatorId");
        if (StringUtil.isNotNull(fdOperatorId)) {
            String whereBlock = hqlInfo.getWhereBlock();
            // The operator clause is appended after the generic criteria, so an explicit operator
            // id narrows whatever those filters produced; it is bound under its own name,
            // fdOperatorId2.
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "sysLogApp.fdOperatorId=:fdOperatorId2");
            hqlInfo.setParameter("fdOperatorId2", fdOperatorId);
            hqlInfo.setWhereBlock(whereBlock);
        }
        if ("true".equals(param)) {
            String fromBlock = hqlInfo.getFromBlock();
            String whereBlock = hqlInfo.getWhereBlock();
            if (StringUtil.isNotNull(fromBlock)) {
                // Dropping the leading letter lets one pattern match both the entity name
                // SysLogApp and the alias sysLogApp, turning them into SysLogAppBak and
                // sysLogAppBak.
                fromBlock = fromBlock.replaceAll("ysLogApp", "ysLogAppBak");
                hqlInfo.setFromBlock(fromBlock);
            }
            if (StringUtil.isNotNull(whereBlock)) {
                whereBlock = whereBlock.replaceAll("ysLogApp", "ysLogAppBak");
                hqlInfo.setWhereBlock(whereBlock);
            }
        }
    }
}
