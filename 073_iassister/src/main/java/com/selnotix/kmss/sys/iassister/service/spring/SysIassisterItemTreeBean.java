/*
 * XML data bean that serves one level of a category tree. Given a parentId request parameter, it
 * lists that category's direct children; when the parameter is empty, it lists the root
 * categories. In both cases only categories whose model name equals SysIassisterItem's class name
 * are included. Each result is returned as a text/value map marked as a category that fetches its
 * own children.
 */
package com.selnotix.kmss.sys.iassister.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.iassister.model.SysIassisterItem;
import com.selnotix.kmss.sys.iassister.util.AssisterUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysIassisterItemTreeBean implements IXMLDataBean {

    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        List rtnList = new ArrayList();
        String parentId = requestInfo.getRequest().getParameter("parentId");
        addCategories(parentId, rtnList);
        return rtnList;
    }

    private void addCategories(String parentId, List rtnList) throws Exception {
        ISysCategoryMainService service = AssisterUtils.getService(ISysCategoryMainService.class);
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setSelectBlock("fdId,fdName");
        // Without parentId only top-level categories match. With parentId "abc", the clause
        // becomes hbmParent.fdId = :parentId and fdModelName = :modelName, with both values bound
        // as parameters.
        String where = "hbmParent is null";
        if (StringUtil.isNotNull(parentId)) {
            where = "hbmParent.fdId = :parentId";
            hqlInfo.setParameter("parentId", parentId);
        }
        where += " and fdModelName = :modelName";
        hqlInfo.setParameter("modelName", SysIassisterItem.class.getName());
        hqlInfo.setWhereBlock(where);
        List<Object[]> finds = service.findValue(hqlInfo);
        // Each row holds fdId and then fdName, following the select order, so item[1] becomes the
        // label and item[0] the value.
        for (Object[] item: finds) {
            Map<String, Object> treeNode = new HashMap<String, Object>();
            treeNode.put("text", item[1]);
            treeNode.put("value", item[0]);
            treeNode.put("nodeType", "category");
            treeNode.put("isAutoFetch", "true");
            rtnList.add(treeNode);
        }

    }
}
