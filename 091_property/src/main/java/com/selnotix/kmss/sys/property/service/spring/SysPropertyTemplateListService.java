/*
 * Builds the node list for a tree of property templates belonging to one model name. getDataList
 * reads fdModelName and fdCategoryId from the request. With no category it lists the root
 * categories, led by a synthetic "pubCate" node, and then the templates that have no category.
 * With a category it lists that category's templates, treating "pubCate" as "no category". Each
 * category node's beanName names this service with the model name and the category id, which
 * selects the template branch. Both queries carry an area check, and a missing fdModelName yields
 * an empty list.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.property.model.SysPropertyCategory;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.service.ISysPropertyCategoryService;
import com.selnotix.kmss.sys.property.service.ISysPropertyTemplateService;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 属性模板树形数据源
 *
 */
public class SysPropertyTemplateListService implements IXMLDataBean {

    /**
     * Injected through its setter and queried by findTemplate.
     */
    protected ISysPropertyTemplateService sysPropertyTemplateService;

    /**
     * Injected through its setter and queried by findCategory.
     */
    protected ISysPropertyCategoryService sysPropertyCategoryService;

    public void setSysPropertyTemplateService(
            ISysPropertyTemplateService sysPropertyTemplateService) {
        this.sysPropertyTemplateService = sysPropertyTemplateService;
    }

    public void setSysPropertyCategoryService(
            ISysPropertyCategoryService sysPropertyCategoryService) {
        this.sysPropertyCategoryService = sysPropertyCategoryService;
    }

    @Override
    public List<Map<String, String>> getDataList(RequestContext requestContext)
            throws Exception {
        List<Map<String, String>> rtnList = new ArrayList<Map<String, String>>();
        String fdModelName = requestContext.getParameter("fdModelName");
        String fdCategoryId = requestContext.getParameter("fdCategoryId");

        // Without a model name nothing is queried and the empty list is returned.
        if (StringUtil.isNotNull(fdModelName)) {
            if (StringUtil.isNull(fdCategoryId)) {
                // fdCategoryId is blank here, so findCategory takes its root-level branch and adds
                // the public node. Category nodes come before the uncategorized templates in the
                // result.
                findCategory(rtnList, fdModelName, fdCategoryId);
                findTemplate(rtnList, null, fdModelName);
            } else {
                // "pubCate" is the value of the synthetic public node. It becomes null so
                // findTemplate matches templates with no category, not a category whose id is
                // "pubCate".
                findTemplate(rtnList, "pubCate".equals(fdCategoryId) ? null
                        : fdCategoryId, fdModelName);
            }
        }
        return rtnList;
    }

    /**
     * 获取模板
     * 
     * @throws Exception
     */
    private void findTemplate(List<Map<String, String>> rtnList,
            String fdCategoryId, String fdModelName) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // Every template query is limited to the model, and exactly one category condition is
        // appended below.
        String whereBlock = "sysPropertyTemplate.fdModelName=:fdModelName";
        hqlInfo.setParameter("fdModelName", fdModelName);
        if (StringUtil.isNotNull(fdCategoryId)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "sysPropertyTemplate.sysPropertyCategory.fdId=:fdCategoryId");
            hqlInfo.setParameter("fdCategoryId", fdCategoryId);
        } else {
            // A blank id matches only templates without a category, never all templates of the
            // model.
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "sysPropertyTemplate.sysPropertyCategory.fdId is NUll");
        }
        hqlInfo.setWhereBlock(whereBlock);

        // Both services receive the same area-check flag, so the templates and categories are
        // filtered by the same area rule.
        hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
                SysAuthConstant.AreaCheck.YES);
        List<?> results = sysPropertyTemplateService.findList(hqlInfo);
        for (int i = 0; i < results.size(); i++) {
            SysPropertyTemplate sysPropertyTemplate = (SysPropertyTemplate) results
                    .get(i);
            Map<String, String> rtnMap = new HashMap<String, String>();
            // Template nodes get only value, text and isAutoFetch, with no nodeType,
            // isShowCheckBox or beanName, unlike the category nodes.
            rtnMap.put("value", sysPropertyTemplate.getFdId());
            rtnMap.put("text", sysPropertyTemplate.getFdName());
            rtnMap.put("isAutoFetch", String.valueOf(false));
            
            rtnList.add(rtnMap);  
        }
    }

    /**
     * 获取分类
     * 
     * @throws Exception
     */
    private void findCategory(List<Map<String, String>> rtnList,
            String fdModelName, String fdCategoryId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        // A blank id selects top-level categories, and any other id selects the direct children of
        // that parent.
        if (StringUtil.isNull(fdCategoryId)) {
            hqlInfo.setWhereBlock("sysPropertyCategory.hbmParent is null");
        } else {
            hqlInfo.setWhereBlock("sysPropertyCategory.hbmParent.fdId =:fdParent");
            hqlInfo.setParameter("fdParent", fdCategoryId);
        }
        hqlInfo.setCheckParam(SysAuthConstant.CheckType.AreaCheck,
                SysAuthConstant.AreaCheck.YES);
        List<?> results = sysPropertyCategoryService.findList(hqlInfo);

        // 公共分类
        if (StringUtil.isNull(fdCategoryId)) {
            Map<String, String> otherProperty = new HashMap<String, String>();
            String beanName = "sysPropertyTemplateListService&fdModelName="
                    + fdModelName + "&fdCategoryId=" + "pubCate";
            otherProperty.put("value", "pubCate");
            // A fixed label, unlike the real categories, which use their stored fdName.
            otherProperty
                    .put("text", "\u516c\u5171\u5206\u7c7b");
            otherProperty.put("isAutoFetch", String.valueOf(false));
            otherProperty.put("nodeType", "CATEGORY");
            otherProperty.put("isShowCheckBox", "0");
            // s_seq receives a newly generated ID on each call, so no two returned beanName values
            // are the same.
            otherProperty.put("beanName", beanName+"&s_seq="+IDGenerator.generateID());
            rtnList.add(otherProperty);
        }

        for (int i = 0; i < results.size(); i++) {
            SysPropertyCategory sysPropertyCategory = (SysPropertyCategory) results.get(i);
            // For example, model "a.B" and category id "c1" give
            // "sysPropertyTemplateListService&fdModelName=a.B&fdCategoryId=c1", to which s_seq is
            // appended below.
            String beanName = "sysPropertyTemplateListService&fdModelName="
                    + fdModelName + "&fdCategoryId="
                    + sysPropertyCategory.getFdId();
            Map<String, String> rtnMap = new HashMap<String, String>();
            rtnMap.put("value", sysPropertyCategory.getFdId());
            rtnMap.put("text", sysPropertyCategory.getFdName());
            rtnMap.put("isAutoFetch", String.valueOf(false));
            rtnMap.put("nodeType", "CATEGORY");
            rtnMap.put("isShowCheckBox", "0");
            rtnMap.put("beanName", beanName+"&s_seq="+IDGenerator.generateID());
            rtnList.add(rtnMap);
        }
    }

}
