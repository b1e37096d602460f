/*
 * Lists up to eight distinct, available first performers from tasks made by the creator given in
 * creatorId, as id and name maps. It queries that creator's tasks newest first, then walks them in
 * order. It keeps each task's first performer the first time that performer appears.
 */
package com.selnotix.kmss.sys.task.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SysTaskMainTreeServiceImp implements IXMLDataBean {
    private ISysTaskMainService sysTaskMainService;

    public void setSysTaskMainService(
            ISysTaskMainService sysTaskMainService) {
        this.sysTaskMainService = sysTaskMainService;
    }

    @Override
    @SuppressWarnings({ "unchecked", "unused" })
    public List getDataList(RequestContext requestInfo) throws Exception {
        String creatorId = requestInfo.getParameter("creatorId");

        HQLInfo hqlInfo = new HQLInfo();
        String whereBlock = "sysTaskMain.docCreator.fdId = :creatorId";
        hqlInfo.setParameter("creatorId", creatorId);
        String orderBy = "docCreateTime desc";
        hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setOrderBy(orderBy);

        List taskMainList = sysTaskMainService.findList(hqlInfo);
        List tempList = new ArrayList();
        List rtnList = new ArrayList();
        // A null or empty query result skips the loop and returns an empty list.
        if (taskMainList != null && !taskMainList.isEmpty()) {
            // i counts the slots left and drops only when a performer is added. The loop therefore
            // stops after the eighth distinct performer, or runs out of tasks if there are fewer.
            int i = 8;
            Iterator itera = taskMainList.iterator();
            while (itera.hasNext()) {
                SysTaskMain sysTaskMain = (SysTaskMain) itera
                        .next();
                List perFormList = sysTaskMain
                        .getToSysOrgPerform();
                // Only the first performer of each task is considered.
                SysOrgElement sysOrgElement = (SysOrgElement) perFormList
                        .get(0);
                // Unavailable performers are skipped without using a slot. So are performers
                // already taken, as judged by List.contains and thus by equals.
                if (sysOrgElement.getFdIsAvailable()
                        && !tempList.contains(sysOrgElement)) {
                    HashMap hashMap = new HashMap();
                    if (!hashMap.containsKey(sysOrgElement.getFdId())) {
                        hashMap.put("id", sysOrgElement.getFdId());
                        hashMap
                                .put("name", sysOrgElement.getFdName());
                    }
                    tempList.add(sysOrgElement);
                    rtnList.add(hashMap);
                    i--;
                    if (i <= 0) {
                        break;
                    }
                }
            }
            return rtnList;
        }
        return rtnList;

    }
}
