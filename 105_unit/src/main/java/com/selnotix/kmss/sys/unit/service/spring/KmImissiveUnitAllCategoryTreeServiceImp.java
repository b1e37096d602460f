/*
 * Builds one level of a category tree: available categories under the parentId request parameter,
 * or top-level ones when it is empty, ordered by fdOrder. Each row becomes a node map with text,
 * value and isAutoFetch. When multi-language is on and the current locale country is non-empty, a
 * localized name column is also selected and used as the node text if it has a value. The category
 * service comes in through the setter.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 单位分类数据源类
 *
 */
public class KmImissiveUnitAllCategoryTreeServiceImp implements IXMLDataBean {


    private IKmImissiveUnitCategoryService kmImissiveUnitCategoryService;


    @Override
    public List getDataList(RequestContext xmlContext) throws Exception {
        List rtnList = new ArrayList();
        HQLInfo hqlInfo = new HQLInfo();
        String whereBlock = "kmImissiveUnitCategory.fdIsAvailable=:fdIsAvailable";
        String fdParentId = xmlContext.getParameter("parentId");
        // With parentId "c1", the where block becomes the availability test plus " and
        // kmImissiveUnitCategory.hbmParent.fdId=:fdParentId", bound to "c1".
        if (StringUtil.isNotNull(fdParentId)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ", " kmImissiveUnitCategory.hbmParent.fdId" + "=:fdParentId");
            hqlInfo.setParameter("fdParentId", fdParentId);
        } else {
            whereBlock = StringUtil.linkString(whereBlock, " and ", " kmImissiveUnitCategory.hbmParent" + " is null");
        }
        String orderBy = "kmImissiveUnitCategory.fdOrder";
        hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
        // 根据双语言开关是否开启 加载成不同的条件
        hqlInfo.setWhereBlock(whereBlock);
        // Stays empty unless multi-language is on; a country value X adds the column fdNameX as
        // the third selected field.
        String currentLocaleCountry = "";
        String selectBlock_lang = "kmImissiveUnitCategory.fdName, kmImissiveUnitCategory.fdId";
        if (SysLangUtil.isLangEnabled()) {
            currentLocaleCountry = SysLangUtil.getCurrentLocaleCountry();
        }
        if (StringUtil.isNotNull(currentLocaleCountry)) {
            selectBlock_lang += ",kmImissiveUnitCategory.fdName" + currentLocaleCountry;
        }
        hqlInfo.setSelectBlock(selectBlock_lang);
        hqlInfo.setOrderBy(orderBy);
        // Each row is an Object[] in select order: fdName, fdId, then the localized name when it
        // was selected.
        List categoriesList = kmImissiveUnitCategoryService.findValue(hqlInfo);
        for (int i = 0; i < categoriesList.size(); i++) {
            Object[] info = (Object[]) categoriesList.get(i);
            HashMap node = new HashMap();
            // The length check covers queries without the third column, and a null localized name
            // falls back to the default fdName.
            if (SysLangUtil.isLangEnabled() && info.length > 2 && info[2] != null) {
                node.put("text", info[2]);
            } else {
                node.put("text", info[0]);
            }
            node.put("value", info[1]);
            node.put("isAutoFetch", true);
            rtnList.add(node);
        }

        return rtnList;
    }

    /**
     * 设置分类
     *
     * @param kmImissiveUnitCategoryService
     */
    public void setKmImissiveUnitCategoryService(IKmImissiveUnitCategoryService kmImissiveUnitCategoryService) {
        this.kmImissiveUnitCategoryService = kmImissiveUnitCategoryService;
    }

}
