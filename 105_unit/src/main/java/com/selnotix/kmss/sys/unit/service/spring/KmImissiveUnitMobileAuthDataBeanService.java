/*
 * Builds the node lists for a mobile unit picker, where each node is a map with "text" (name),
 * "value" (id) and sometimes "nodeType". getDataList reads the request parameters parentId, type,
 * fdUnitId, fdNature and newSearch. An empty parentId returns the available top-level categories.
 * "outerUnit" returns the outer units linked to fdUnitId. Any other value returns subcategories
 * plus units: non-admin users get them through the inherited getUnitByType, while admins and
 * "allUnit" requests get them from a direct unit query. The private helpers turn the results of
 * the inherited base queries into nodes.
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
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 选择机构通用XML接口
 *
 */
public class KmImissiveUnitMobileAuthDataBeanService extends KmImissiveUnitBaseAuthDataBeanService
        implements IXMLDataBean {

    private static Logger logger = LoggerFactory.getLogger(KmImissiveUnitMobileAuthDataBeanService.class);

    // 取所有目录
    private List getUnitCategory(String fdParentId, String type, Boolean isSearch) throws Exception {
        // Converts the categories returned by the inherited getUnitCategoryBase into picker nodes,
        // keeping the order of the base query.
        List<HashMap<String, String>> rtnList = new ArrayList<HashMap<String, String>>();
        List<KmImissiveUnitCategory> kmImissiveUnitCategories = getUnitCategoryBase(fdParentId, type, isSearch);
        for (int i = 0; i < kmImissiveUnitCategories.size(); i++) {
            KmImissiveUnitCategory kmImissiveUnitCategory = kmImissiveUnitCategories
                    .get(i);
            HashMap<String, String> node = new HashMap<String, String>();
            node.put("text", kmImissiveUnitCategory.getFdName());
            node.put("value", kmImissiveUnitCategory.getFdId());
            // Categories listed for type "report" are tagged NOSHOW; any other type, including
            // null, is tagged TEMPLATE.
            node.put("nodeType", "report".equals(type) ? "NOSHOW" : "TEMPLATE");
            rtnList.add(node);
        }
        return rtnList;
    }

    private List getOuterUnit(String type, String fdUnitId) throws Exception {
        // Outer units are offered only when fdUnitId resolves to a unit whose fdNature is 2; in
        // every other case the list comes back empty and callers add nothing.
        List<HashMap<String, String>> rtnList = new ArrayList<HashMap<String, String>>();
        KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) getKmImissiveUnitService()
                .findByPrimaryKey(fdUnitId, null, true);
        if (kmImissiveUnit != null && 2 == kmImissiveUnit.getFdNature().intValue()) {
            List<KmImissiveUnit> kmImissiveUnits = getOuterUnitBase(type, kmImissiveUnit);
            if (kmImissiveUnits.size() > 0) {
                for (int i = 0; i < kmImissiveUnits.size(); i++) {
                    KmImissiveUnit unit = kmImissiveUnits.get(i);
                    // Outer-unit nodes carry only text and value, with no nodeType.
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


    @Override
    public List getDataList(RequestContext xmlContext) throws Exception {
        // Every branch returns a list of string maps, and parentId decides which branch runs; only
        // the empty-parentId branch marks its nodes as CATEGORY.
        List<HashMap<String, String>> rtnList = new ArrayList<HashMap<String, String>>();
        // 父节点类别，如果为空，直接返回分类
        String parentId = xmlContext.getParameter("parentId");
        String type = xmlContext.getParameter("type");
        String fdUnitId = xmlContext.getParameter("fdUnitId");
        // 机构类别
        String fdNature = xmlContext.getParameter("fdNature");
        HQLInfo hqlInfo;
        List kmImissiveUnits = new ArrayList();
        if (StringUtil.isNull(parentId)) {// 分类
            String whereString = "kmImissiveUnitCategory.fdIsAvailable=:fdIsAvailable and kmImissiveUnitCategory.hbmParent is null ";
            String orderBy = "kmImissiveUnitCategory.fdOrder";
            HQLInfo catehqlInfo = new HQLInfo();
            catehqlInfo.setParameter("fdIsAvailable", true);
            catehqlInfo.setWhereBlock(whereString);
            // The select block makes findValue return Object[] rows of {name, id}, which the loop
            // below reads by position.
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
            return rtnList;
        } else {
            // For parentId "all" nothing is added, so the method falls through and returns an
            // empty list.
            if ("all".equals(parentId)) {// 全部
            } else if ("outerUnit".equals(parentId)) {// 外部单位
                // When newSearch is "true" the outer-unit list is left out of this branch.
                if (!"true".equals(xmlContext.getParameter("newSearch"))) {
                    rtnList.addAll(getOuterUnit(type, fdUnitId));
                }
            } else {
                // Non-admin users get their units through the inherited getUnitByType unless type
                // is "allUnit"; admins and "allUnit" requests take the else branch and query the
                // units directly.
                if (!UserUtil.getKMSSUser().isAdmin()
                        &&  !"allUnit".equals(type)) {
                    if (!"true".equals(xmlContext.getParameter("newSearch"))) {
                        rtnList.addAll(getUnitCategory(parentId, type, false));
                    }
                    // Type "all" merges the distribute and report lists, so the same unit can
                    // arrive twice; the loop below removes the duplicates.
                    if ("all".equals(type)) {
                        kmImissiveUnits.addAll(getUnitByType("distribute", parentId, ""));
                        kmImissiveUnits.addAll(getUnitByType("report", parentId, ""));
                    } else {
                        kmImissiveUnits.addAll(getUnitByType(type, parentId, ""));
                        // In a new search the outer units join the same list as maps rather than
                        // arrays, which is why the loop below accepts both row shapes.
                        if ("true".equals(xmlContext.getParameter("newSearch"))) {
                            kmImissiveUnits.addAll(getOuterUnit(type, fdUnitId));
                        }
                    }
                    List unitIds = new ArrayList();
                    for (int j = 0; j < kmImissiveUnits.size(); j++) {
                        Object row = kmImissiveUnits.get(j);
                        // Map rows are reshaped to {value, text} so both shapes hold the id at
                        // index 0 and the name at index 1.
                        Object[] kmImissiveUnit = row instanceof HashMap
                                ? new Object[] { ((HashMap) row).get("value"), ((HashMap) row).get("text") }
                                : (Object[]) row;
                        HashMap<String, String> node = new HashMap<String, String>();
                        node.put("text", (String) kmImissiveUnit[1]);
                        node.put("value", (String) kmImissiveUnit[0]);
                        // Each id is added once: if "u1" comes back from both distribute and
                        // report, the second row is skipped because unitIds already holds "u1".
                        // The contains check also skips a node equal to one already in the list,
                        // such as a category node.
                        if (!rtnList.contains(node)
                                && !unitIds.contains(kmImissiveUnit[0])) {
                            rtnList.add(node);
                            unitIds.add(kmImissiveUnit[0]);
                        }
                    }
                    // 加载外部单位
                    if (StringUtil.isNull(parentId) || "outerUnit".equals(parentId)) {
                        rtnList.addAll(getOuterUnit(type, fdUnitId));
                    }
                    return rtnList;
                } else {
                    // In this branch subcategories come first, unless this is a new search or type
                    // is "allUnit".
                    if (!"true".equals(xmlContext.getParameter("newSearch"))
                            &&  !"allUnit".equals(type)) {
                        rtnList.addAll(getUnitCategory(parentId, type, false));
                    }
                    hqlInfo = new HQLInfo();
                    if (StringUtil.isNotNull(parentId)) {
                        // 搜索返回的parentId带"_cate"
                        if (parentId.indexOf("_cate") > -1) {
                            parentId = parentId.substring(0, parentId.indexOf("_cate"));
                        }
                        String whereBlock = "1=1 and kmImissiveUnit.fdCategory.fdId=:parentId and kmImissiveUnit.fdIsAvailable=:fdIsAvailable";
                        hqlInfo.setParameter("parentId", parentId);
                        hqlInfo.setParameter("fdIsAvailable", true);
                        // 如果传机构类型参数
                        if (StringUtil.isNotNull(fdNature)) {
                            whereBlock = StringUtil.linkString(whereBlock, " and ",
                                    "kmImissiveUnit.fdNature = :fdNature");
                            // fdNature must be numeric; a value such as "x" makes Integer.parseInt
                            // throw NumberFormatException, which propagates to the caller.
                            hqlInfo.setParameter("fdNature", Integer.parseInt(fdNature));
                        }
                        hqlInfo.setWhereBlock(whereBlock);
                    } else {
                        String whereBlock = "1=1 and  kmImissiveUnit.fdIsAvailable=:fdIsAvailable";
                        hqlInfo.setParameter("fdIsAvailable", true);
                        if (StringUtil.isNotNull(fdNature)) {
                            whereBlock = StringUtil.linkString(whereBlock, " and ",
                                    "kmImissiveUnit.fdNature = :fdNature");
                            hqlInfo.setParameter("fdNature", Integer.parseInt(fdNature));
                        } else {
                            // With no fdNature filter, units whose nature is 2 are left out of
                            // this list.
                            whereBlock = StringUtil.linkString(whereBlock, " and ",
                                    "kmImissiveUnit.fdNature != 2");
                        }
                        hqlInfo.setWhereBlock(whereBlock);
                    }
                    hqlInfo.setOrderBy("kmImissiveUnit.fdOrder asc");
                    // findList returns KmImissiveUnit entities here, not arrays, so the loop reads
                    // them through their getters, in fdOrder order.
                    kmImissiveUnits = getKmImissiveUnitService().findList(hqlInfo);
                    for (int j = 0; j < kmImissiveUnits.size(); j++) {
                        KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) kmImissiveUnits.get(j);
                        HashMap<String, String> node = new HashMap<String, String>();
                        node.put("text", kmImissiveUnit.getFdName());
                        node.put("value", kmImissiveUnit.getFdId());
                        rtnList.add(node);
                    }
                    // 加载外部单位
                    if (StringUtil.isNull(parentId) || "outerUnit".equals(parentId)) {
                        rtnList.addAll(getOuterUnit(type, fdUnitId));
                    }
                    return rtnList;
                }
            }
        }
        return rtnList;
    }
}
