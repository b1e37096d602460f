/*
 * Feeds template lists to the UI for a given model class. If type is "search", getDataList
 * delegates to getSearchResult, which returns [fdId, fdName] arrays matching an optional name
 * keyword. Otherwise it builds a tree-filter list of maps, narrowed by category and subject to
 * area permission checks. Both paths query through the injected ISysPropertyTemplateService.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.service.ISysPropertyTemplateService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按模型与分类获取模板列表
 *
 */
public class SysPropertyDataListService implements IXMLDataBean {

    /**
     * Injected through the setter and used by both query paths.
     */
    protected ISysPropertyTemplateService sysPropertyTemplateService;

    public void setSysPropertyTemplateService(
            ISysPropertyTemplateService sysPropertyTemplateService) {
        this.sysPropertyTemplateService = sysPropertyTemplateService;
    }

    @SuppressWarnings({ "unchecked" })
    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        @SuppressWarnings("rawtypes")
        List rtnList = new ArrayList<Map<String, String>>();
        String categoryId = requestInfo.getParameter("categoryId");
        String fdModelName = requestInfo.getParameter("fdModelName");
        String type = requestInfo.getParameter("type");
        // 搜索界面
        if ("search".equals(type)) {
            rtnList = getSearchResult(requestInfo);
        } else {// 树过滤列表
            // Without fdModelName the tree path returns an empty list instead of querying every
            // template.
            if (StringUtil.isNotNull(fdModelName)) {
                HQLInfo hqlInfo = new HQLInfo();
                String whereBlock = "sysPropertyTemplate.fdModelName=:fdModelName";
                hqlInfo.setParameter("fdModelName", fdModelName);
                if (StringUtil.isNotNull(categoryId)) {
                    // The literal "pubCate" selects only templates with no category at all.
                    if ("pubCate".equals(categoryId)) {
                        whereBlock = StringUtil.linkString(whereBlock, " and ",
                                "sysPropertyTemplate.sysPropertyCategory is null");
                    } else {// 筛选分类
                        whereBlock = StringUtil
                                .linkString(whereBlock, " and ",
                                        "sysPropertyTemplate.sysPropertyCategory.fdHierarchyId like :fdCategoryId ");
                        // Wrapped in % on both sides, so any hierarchy id containing the category
                        // id matches. For categoryId "c1" the pattern is "%c1%".
                        hqlInfo.setParameter("fdCategoryId", "%" + categoryId
                                + "%");
                    }
                }
                // The where block is set only after all conditions are linked. Each parameter was
                // bound when its condition was added.
                hqlInfo.setWhereBlock(whereBlock);
                // 启用区域权限校验
                hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck, SysAuthConstant.AreaCheck.YES);
                List<?> results = sysPropertyTemplateService.findList(hqlInfo);
                for (int i = 0; i < results.size(); i++) {
                    SysPropertyTemplate sysPropertyTemplate = (SysPropertyTemplate) results
                            .get(i);
                    Map<String, String> rtnMap = new HashMap<String, String>();
                    // value/id and text/name carry the same two template fields, each under two
                    // key names.
                    rtnMap.put("value", sysPropertyTemplate.getFdId());
                    rtnMap.put("text", sysPropertyTemplate.getFdName());
                    rtnMap.put("name", sysPropertyTemplate.getFdName());
                    rtnMap.put("id", sysPropertyTemplate.getFdId());
                    // The string "false" for every template.
                    rtnMap.put("isAutoFetch", String.valueOf(false));
                    rtnList.add(rtnMap);
                }
            }
        }
        return rtnList;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private List getSearchResult(RequestContext xmlContext) throws Exception {
        List rtnList = new ArrayList();
        String key = xmlContext.getParameter("key");
        String fdModelName = xmlContext.getParameter("fdModelName");
        String whereBlock = "";
        HQLInfo hqlInfo = new HQLInfo();
        // Binds fdModelName even when it is null. Unlike the tree path, the search path does not
        // skip the query.
        whereBlock = " sysPropertyTemplate.fdModelName=:fdModelName ";
        hqlInfo.setParameter("fdModelName", fdModelName);
        if (StringUtil.isNotNull(key)) {
            // This joiner has no spaces, so the leading and trailing spaces inside the fragments
            // keep the HQL words apart.
            whereBlock = StringUtil.linkString(whereBlock, "and",
                    " sysPropertyTemplate.fdName like :key ");
            hqlInfo.setParameter("key", "%" + key + "%");
        }
        hqlInfo.setDistinctType(1);
        hqlInfo.setWhereBlock(whereBlock);
        // With this two-column select block, the cast below treats each row as an Object[] of fdId
        // then fdName, so the column order matters.
        hqlInfo.setSelectBlock("sysPropertyTemplate.fdId,sysPropertyTemplate.fdName");
        List list = sysPropertyTemplateService.findValue(hqlInfo);
        // Rows are copied unchanged, so the search path returns arrays while the tree path returns
        // maps.
        if (list.size() > 0 && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                Object[] objInfo = (Object[]) list.get(i);
                rtnList.add(objInfo);
            }
        }
        return rtnList;
    }
}
