/*
 * Feeds a calendar view with the tasks the current user follows. It queries tasks whose attention
 * organizations match the current user's authorization org ids and that were created on or after
 * the requested begin date. It then turns each task into a map of display fields, in ascending
 * creation order. Each map is one calendar node pinned to a single instant.
 */
package com.selnotix.kmss.sys.task.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SysTaskMainCalendarAttentionServiceImp extends BaseServiceImp
        implements IXMLDataBean {

    /**
     * Injected by its setter; getDataList runs its only query through this service, so the setter
     * must have been called first.
     */
    private ISysTaskMainService sysTaskMainService = null;

    public void setSysTaskMainService(
            ISysTaskMainService sysTaskMainService) {
        this.sysTaskMainService = sysTaskMainService;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List getDataList(RequestContext requestInfo) throws Exception {
        String beginDateStr = requestInfo.getParameter("begindate");
        // The IN clause matches a task when any of its attention org ids is among the current
        // user's authorization org ids, not only the user's own id.
        String whereBlock = HQLUtil.buildLogicIN(
                "sysTaskMain.toSysOrgAttention.fdId",
                UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
        whereBlock += " and sysTaskMain.docCreateTime >= :beginDateStr";
        String orderBy = "sysTaskMain.docCreateTime asc";

        HQLInfo hqlInfo = new HQLInfo();
        // begindate is parsed as a date in the request locale and bound as an inclusive lower
        // limit on creation time, so a task created exactly at that instant is included.
        hqlInfo.setParameter("beginDateStr", DateUtil
                .convertStringToDate(beginDateStr, "date",
                        requestInfo.getLocale()));
        hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setOrderBy(orderBy);
        List taskMainList = sysTaskMainService.findList(hqlInfo);
        List rtnList = new ArrayList();
        Iterator itera = taskMainList.iterator();
        while (itera.hasNext()) {
            SysTaskMain sysTaskMain = (SysTaskMain) itera.next();
            // Begin and end are both the creation time, so each task appears as a single point
            // rather than a span.
            String beginDate = DateUtil.convertDateToString(
                    sysTaskMain.getDocCreateTime(), "datetime");
            String endDate = DateUtil.convertDateToString(
                    sysTaskMain.getDocCreateTime(), "datetime");
            String href = requestInfo.getContextPath()
                    + "/sys/task/sys_task_main/sysTaskMain.do?method=view&fdId="
                    + sysTaskMain.getFdId();
            // Only the first performer is shown; a task with no performers shows an empty name.
            List performList = sysTaskMain.getToSysOrgPerform();
            String performName = (performList == null || performList.isEmpty()) ? ""
                    : ((SysOrgElement) performList.get(0)).getFdName();
            // A null progress shows as 0%; any other value just gets a percent sign appended, so
            // "75" becomes "75%".
            String progressDouble = sysTaskMain.getFdProgress();
            String progress = "0%";
            if (progressDouble != null) {
                progress = progressDouble.toString() + "%";
            }
            // The tooltip has three lines, in the order performer, progress, subject; each line is
            // a label from the sys-task bundle, a full-width colon and the value.
            String title = ResourceUtil
                    .getString("sysTaskMainPerform.fdPerformId", "sys-task")
                    + "："
                    + performName
                    + "\n"
                    + ResourceUtil.getString("sysTaskMain.fdProgress",
                            "sys-task") + "：" + progress
                    + "\n"
                    + ResourceUtil.getString("sysTaskMain.docSubject",
                            "sys-task") + "："
                    + sysTaskMain.getDocSubject();
            Map node = new HashMap();
            node.put("text", sysTaskMain.getDocSubject());
            node.put("nodeType", sysTaskMain.getFdStatus());
            node.put("title", title);
            node.put("begindate", beginDate);
            node.put("enddate", endDate);
            // Every node from this feed carries isAutoFetch as the string "false".
            node.put("isAutoFetch", "false");
            node.put("href", href);
            rtnList.add(node);
        }
        return rtnList;
    }
}
