/*
 * Feeds a category tree one level at a time: each request returns the rule-set categories directly
 * under parentId, or the root categories when parentId is empty, as maps with text, value,
 * nodeType and isAutoFetch entries.
 */
package com.selnotix.kmss.sys.iassister.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.iassister.util.AssisterUtils;
import com.selnotix.kmss.sys.rule.service.ISysRuleSetCateService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysRuleSetTreeBean implements IXMLDataBean {
    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        List<Map<String, Object>> rtnList = new ArrayList<>();
        String parentId = requestInfo.getRequest().getParameter("parentId");
        addCategories(parentId, rtnList);
        return rtnList;
    }

    private void addCategories(String parentId, List<Map<String, Object>> rtnList) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // The select order fixes the row layout read below: item[0] is fdId and item[1] is fdName.
        hqlInfo.setSelectBlock("fdId,fdName");
        // Without parentId the query targets root categories, those with no parent.
        String where = "fdParent is null";
        if (StringUtil.isNotNull(parentId)) {
            where = "fdParent.fdId = :parentId";
            hqlInfo.setParameter("parentId", parentId);
        }
        hqlInfo.setWhereBlock(where);
        List<Object[]> finds = AssisterUtils.getService(ISysRuleSetCateService.class).findValue(hqlInfo);
        for (Object[] item : finds) {
            Map<String, Object> treeNode = new HashMap<>();
            treeNode.put("text", item[1]);
            treeNode.put("value", item[0]);
            treeNode.put("nodeType", "category");
            // isAutoFetch is the string "true", not a boolean, and is set on every category
            // whether or not it has children.
            treeNode.put("isAutoFetch", "true");
            rtnList.add(treeNode);
        }
    }
}
