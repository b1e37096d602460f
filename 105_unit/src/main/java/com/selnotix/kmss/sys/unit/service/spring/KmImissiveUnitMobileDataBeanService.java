/*
 * Builds the node lists for a mobile unit picker, with no check on the current user. getDataList
 * picks its source from parentId. An empty value gives the top-level categories followed by
 * uncategorized units. "all" gives every available category, with its id suffixed "_cate".
 * "outerUnit" gives the outer units linked to fdUnitId. Any other value, with any "_cate" suffix
 * removed, gives that category's subcategories followed by its units. If fdKeyWord is given, the
 * finished list is then cut down to the nodes whose text contains it.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitCategoryService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 选择机构通用XML接口
 *
 */
public class KmImissiveUnitMobileDataBeanService extends KmImissiveUnitBaseDataBeanService implements IXMLDataBean {

    private static Logger logger = LoggerFactory.getLogger(KmImissiveUnitMobileDataBeanService.class);

    // 取外部单位
    private List getOuterUnit(String fdUnitId) throws Exception {
        // Outer units are asked of the inherited getOuterUnitBase only when fdUnitId names a unit
        // with fdNature 2; any other case returns an empty list.
        List<HashMap<String, String>> rtnList = new ArrayList<HashMap<String, String>>();
        List<KmImissiveUnit> kmImissiveUnits = new ArrayList<KmImissiveUnit>();
        KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) getKmImissiveUnitService()
                .findByPrimaryKey(fdUnitId, null, true);
        if (kmImissiveUnit != null && 2 == kmImissiveUnit.getFdNature().intValue()) {
            kmImissiveUnits = getOuterUnitBase(kmImissiveUnit);
            if (kmImissiveUnits.size() > 0) {
                for (int i = 0; i < kmImissiveUnits.size(); i++) {
                    KmImissiveUnit unit = kmImissiveUnits.get(i);
                    HashMap<String, String> node = new HashMap<String, String>();
                    node.put("text", unit.getFdName());
                    node.put("value", unit.getFdId());
                    rtnList.add(node);
                }
                return rtnList;
            }
        }
        return rtnList;
    }

    // 取所有目录
    private List getUnitCategory(String fdParentId, Boolean isSearch) throws Exception {
        List<HashMap<String, String>> rtnList = new ArrayList<HashMap<String, String>>();
        HQLInfo hqlInfo = new HQLInfo();
        // Lists the available direct children of fdParentId in fdOrder order, each marked CATEGORY
        // so the client can open it as a folder.
        String whereBlock = "kmImissiveUnitCategory.fdIsAvailable=1";
        String orderBy = "kmImissiveUnitCategory.fdOrder asc";
        whereBlock = StringUtil.linkString(whereBlock, " and ",
                " kmImissiveUnitCategory.hbmParent.fdId=:fdParentId");
        hqlInfo.setParameter("fdParentId", fdParentId);
        hqlInfo.setOrderBy(orderBy);
        hqlInfo.setWhereBlock(whereBlock);
        List kmImissiveUnits = ((IKmImissiveUnitCategoryService) SpringBeanUtil.getBean("kmImissiveUnitCategoryService"))
                .findList(hqlInfo);
        for (int i = 0; i < kmImissiveUnits.size(); i++) {
            KmImissiveUnitCategory kmImissiveUnitCategory = (KmImissiveUnitCategory) kmImissiveUnits.get(i);
            HashMap<String, String> node = new HashMap<String, String>();
            node.put("text", kmImissiveUnitCategory.getFdName());
            node.put("value", kmImissiveUnitCategory.getFdId());
            node.put("nodeType", "CATEGORY");
            rtnList.add(node);
        }
        return rtnList;
    }

    // 取所有单位
    private List getCategoryUnit(String parentId) throws Exception {
        List<HashMap<String, String>> rtnList = new ArrayList<HashMap<String, String>>();
        HQLInfo hqlInfo = new HQLInfo();

        String whereBlock = "1=1";
        // An empty parentId or the marker "searchUnit" lists the available units that have no
        // category and no fdCenterCode; any other value lists the available units in that
        // category.
        if (StringUtil.isNotNull(parentId) && !"searchUnit".equals(parentId)) {
            whereBlock += "and kmImissiveUnit.fdCategory.fdId=:parentId and kmImissiveUnit.fdIsAvailable=:fdIsAvailable";
            hqlInfo.setParameter("fdIsAvailable", true);
            hqlInfo.setParameter("parentId", parentId);
        } else {
            whereBlock += " and kmImissiveUnit.fdIsAvailable=:fdIsAvailable "
                    + "and kmImissiveUnit.fdCategory is null " // 没指定分类
                    + " and kmImissiveUnit.fdCenterCode is null"; // 非中心
            hqlInfo.setParameter("fdIsAvailable", true);
        }
        String orderBy = "kmImissiveUnit.fdOrder asc";
        hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setOrderBy(orderBy);
        // The query returns KmImissiveUnit entities; their nodes carry no nodeType, which sets
        // them apart from category nodes.
        List kmImissiveUnits = getKmImissiveUnitService().findList(hqlInfo);
        for (int j = 0; j < kmImissiveUnits.size(); j++) {
            KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) kmImissiveUnits.get(j);
            HashMap<String, String> node = new HashMap<String, String>();
            node.put("text", kmImissiveUnit.getFdName());
            node.put("value", kmImissiveUnit.getFdId());
            rtnList.add(node);
        }
        return rtnList;
    }

    @Override
    public List getDataList(RequestContext xmlContext) throws Exception {
        List<HashMap<String, String>> rtnList = new ArrayList<HashMap<String, String>>();
        // 父节点类别，如果为空，直接返回分类
        String parentId = xmlContext.getParameter("parentId");
        String fdUnitId = xmlContext.getParameter("fdUnitId");
        HQLInfo hqlInfo = new HQLInfo();
        List kmImissiveUnits = new ArrayList();
        if (StringUtil.isNull(parentId)) {// 取全部分类,和非中心的单位
            // For an empty parentId the available top-level categories come first, followed by the
            // uncategorized units from getCategoryUnit.
            String whereString = "kmImissiveUnitCategory.fdIsAvailable=1 and kmImissiveUnitCategory.hbmParent is null";
            String orderBy = "kmImissiveUnitCategory.fdOrder";
            HQLInfo catehqlInfo = new HQLInfo();
            catehqlInfo.setWhereBlock(whereString);
            // The select block makes findValue return Object[] rows of {name, id}, read by
            // position below.
            catehqlInfo.setSelectBlock("kmImissiveUnitCategory.fdName, kmImissiveUnitCategory.fdId");
            catehqlInfo.setOrderBy(orderBy);
            List categoriesList = ((IKmImissiveUnitCategoryService) SpringBeanUtil.getBean("kmImissiveUnitCategoryService"))
                    .findValue(catehqlInfo);
            for (int i = 0; i < categoriesList.size(); i++) {
                Object[] info = (Object[]) categoriesList.get(i);
                HashMap<String, String> node = new HashMap<String, String>();
                node.put("text", (String) info[0]);
                node.put("value", (String) info[1]);
                node.put("nodeType", "CATEGORY");
                rtnList.add(node);
            }
            rtnList.addAll(getCategoryUnit(parentId));
        } else {
            if ("all".equals(parentId)) {
                // "all" returns every available category at any depth as one flat list, with no
                // nodeType on its nodes.
                String whereBlock = "kmImissiveUnitCategory.fdIsAvailable=1";
                String orderBy = "kmImissiveUnitCategory.fdOrder asc";
                hqlInfo.setOrderBy(orderBy);
                hqlInfo.setWhereBlock(whereBlock);
                kmImissiveUnits = ((IKmImissiveUnitCategoryService) SpringBeanUtil.getBean("kmImissiveUnitCategoryService"))
                        .findList(hqlInfo);
                for (int i = 0; i < kmImissiveUnits.size(); i++) {
                    KmImissiveUnitCategory kmImissiveUnitCategory = (KmImissiveUnitCategory) kmImissiveUnits.get(i);
                    HashMap<String, String> node = new HashMap<String, String>();
                    node.put("text", kmImissiveUnitCategory.getFdName());
                    // The "_cate" suffix marks category ids. When one comes back as parentId it is
                    // stripped below, so "abc_cate" becomes "abc".
                    node.put("value", kmImissiveUnitCategory.getFdId() + "_cate");
                    rtnList.add(node);
                }
            } else if ("outerUnit".equals(parentId)) {
                rtnList.addAll(getOuterUnit(fdUnitId));
            } else {
                if (StringUtil.isNotNull(parentId) && parentId.indexOf("_cate") > -1) {
                    parentId = parentId.substring(0, parentId.indexOf("_cate"));
                }
                // Subcategories are listed ahead of the units of the same category.
                rtnList.addAll(getUnitCategory(parentId, false));
                rtnList.addAll(getCategoryUnit(parentId));
            }
        }
        // 关键字
        String fdKeyWord = xmlContext.getParameter("fdKeyWord");
        // Keyword filtering applies to whatever the branch above produced. A node stays only if
        // its text contains fdKeyWord as a case-sensitive substring, so "Fin" keeps "Finance
        // Office" but not "finance".
        if (fdKeyWord != null && fdKeyWord.length() != 0) {
            List<HashMap<String, String>> rtnSearchList = new ArrayList<HashMap<String, String>>();
            for (int k = 0; k < rtnList.size(); k++) {
                HashMap<String, String> node = rtnList.get(k);
                if (StringUtil.isNotNull(fdKeyWord)) {
                    if (node.get("text").indexOf(fdKeyWord) > -1) {
                        rtnSearchList.add(node);
                    }
                }
            }
            // The filtered list keeps the order of the full list, with categories and units still
            // mixed together.
            return rtnSearchList;
        }
        return rtnList;
    }

}
