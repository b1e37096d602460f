/*
 * Returns the total weight already given to the direct children of a parent task, as a one-entry
 * list holding a map keyed weightInt. The parent comes from fdPrantId. When fdId is given, the
 * parent is instead that task's own parent, so the sum covers the task and its siblings.
 */
package com.selnotix.kmss.sys.task.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SysTaskMainWeightService implements IXMLDataBean {
    private ISysTaskMainService sysTaskMainService = null;

    public void setSysTaskMainService(
            ISysTaskMainService sysTaskMainService) {
        this.sysTaskMainService = sysTaskMainService;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List getDataList(RequestContext requestInfo) throws Exception {
        String fdTaskId = requestInfo.getParameter("fdId");
        String fdParentId = requestInfo.getParameter("fdPrantId");
        List rtnList = new ArrayList();
        SysTaskMain sysTaskMain = null;
        if (StringUtil.isNotNull(fdParentId)) {
            sysTaskMain = (SysTaskMain) sysTaskMainService
                    .findByPrimaryKey(fdParentId);
        }
        // fdId is checked second, so when both parameters are present its parent replaces the task
        // found by fdPrantId.
        if (StringUtil.isNotNull(fdTaskId)) {
            sysTaskMain = (SysTaskMain) sysTaskMainService
                    .findByPrimaryKey(fdTaskId);
            sysTaskMain = sysTaskMain.getSysTaskMainParent();
        }

        List childList = sysTaskMainService
                .getFirstlevelChildTaskMain(sysTaskMain);
        int weightInt = 0;
        // Each child's fdWeights is added as an int, and no children gives 0.
        if (childList != null && !childList.isEmpty()) {
            Iterator itera = childList.iterator();
            while (itera.hasNext()) {
                SysTaskMain sysTaskMain_ = (SysTaskMain) itera.next();
                weightInt += sysTaskMain_.getFdWeights().intValue();
            }
        }
        HashMap hashMap = new HashMap();
        hashMap.put("weightInt", weightInt);
        rtnList.add(hashMap);
        return rtnList;
    }
}
