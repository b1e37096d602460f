/*
 * Serves unit-picker data driven by the request parameters parentId, type, fdUnitId, fdNature,
 * newSearch and fdKeyWord. An empty parentId yields the root level: an "all" node, the top-level
 * available categories and an "outerUnit" node, all as maps. Other parentId values pick a branch:
 * "all" lists categories, "outerUnit" lists outer units for fdUnitId, admins and type allUnit run
 * a direct HQL query on available units, and everyone else gets units from the inherited
 * getUnitByType, deduplicated by id. A non-empty fdKeyWord then filters the array rows by name,
 * returning maps in newSearch mode and the rows themselves otherwise.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitCategoryService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmImissiveUnitAuthDataBeanService extends KmImissiveUnitBaseAuthDataBeanService implements IXMLDataBean {
    private static Logger logger = LoggerFactory.getLogger(KmImissiveUnitAuthDataBeanService.class);


    /**
     * Turns the base categories into [id + "_cate", name] rows; category c1 becomes "c1_cate", and
     * the admin branch strips that suffix when the id returns as parentId.
     */
    private List getUnitCategory(String fdParentId, String type, Boolean isSearch) throws Exception {
        List rtnList = new ArrayList();
        List kmImissiveUnits = this.getUnitCategoryBase(fdParentId, type, isSearch);
        for (int i = 0; i < kmImissiveUnits.size(); i++) {
            KmImissiveUnitCategory kmImissiveUnitCategory = (KmImissiveUnitCategory) kmImissiveUnits.get(i);
            Object[] object = new Object[2];
            object[0] = kmImissiveUnitCategory.getFdId() + "_cate";
            object[1] = kmImissiveUnitCategory.getFdName();
            rtnList.add(object);
        }
        return rtnList;
    }

    /**
     * Yields [id, name] rows only when the unit exists and its fdNature is 2; any other case
     * returns an empty list.
     */
    private List getOuterUnit(String type, String fdUnitId) throws Exception {
        List rtnList = new ArrayList();
        KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) this.getKmImissiveUnitService().findByPrimaryKey(fdUnitId, null, true);
        if (kmImissiveUnit != null && 2 == kmImissiveUnit.getFdNature()) {
            List<KmImissiveUnit> kmImissiveUnits = this.getOuterUnitBase(type, kmImissiveUnit);
            if (kmImissiveUnits.size() > 0) {
                for (int i = 0; i < kmImissiveUnits.size(); i++) {
                    KmImissiveUnit unit = kmImissiveUnits.get(i);
                    Object[] object = new Object[2];
                    object[0] = unit.getFdId();
                    object[1] = unit.getFdName();
                    rtnList.add(object);
                }
                return rtnList;
            }
        }
        return rtnList;
    }


    @Override
    public List getDataList(RequestContext xmlContext) throws Exception {
        List rtnList = new ArrayList();
        String parentId = xmlContext.getParameter("parentId");
        String type = xmlContext.getParameter("type");
        String fdUnitId = xmlContext.getParameter("fdUnitId");
        String fdNature = xmlContext.getParameter("fdNature");
        List kmImissiveUnits = new ArrayList();
        //传入的分类id为空
        if (StringUtil.isNull(parentId)) {
            HashMap root = new HashMap();
            root.put("text", "单位分类");
            root.put("value", "all");
            root.put("nodeType", "CATEGORY");
            root.put("isAutoFetch", "0");
            rtnList.add(root);
            //获取内部单位分类
            String whereString = "kmImissiveUnitCategory.fdIsAvailable=1 and kmImissiveUnitCategory.hbmParent is null ";
            String orderBy = "kmImissiveUnitCategory.fdOrder";
            HQLInfo catehqlInfo = new HQLInfo();
            catehqlInfo.setWhereBlock(whereString);
            catehqlInfo.setSelectBlock("kmImissiveUnitCategory.fdName, kmImissiveUnitCategory.fdId");
            catehqlInfo.setOrderBy(orderBy);
            List categoriesList = ((IKmImissiveUnitCategoryService) SpringBeanUtil.getBean("kmImissiveUnitCategoryService")).findValue(catehqlInfo);
            for (int i = 0; i < categoriesList.size(); i++) {
                Object[] info = (Object[]) categoriesList.get(i);
                HashMap node = new HashMap();

                node.put("text", info[0]);
                node.put("value", info[1]);
                node.put("nodeType", "CATEGORY");
                rtnList.add(node);
            }

            //外部单位节点
            HashMap rootout = new HashMap();
            rootout.put("text", ResourceUtil.getString("kmImissiveUnit.cate.exchange", "sys-unit"));
            rootout.put("value", "outerUnit");
            rootout.put("nodeType", "CATEGORY");
            rootout.put("isAutoFetch", "0");
            rtnList.add(rootout);
        }
        //获取单位分类
        else if ("all".equals(parentId)) {
            // In newSearch mode nothing is listed here; categories are added later, with isSearch
            // true, only when a keyword is present.
            if (!"true".equals(xmlContext.getParameter("newSearch"))) {
                rtnList.addAll(this.getUnitCategory(parentId, type, false));
            }
        } else if ("outerUnit".equals(parentId)) {

            if (!"true".equals(xmlContext.getParameter("newSearch")))
                rtnList.addAll(this.getOuterUnit(type, fdUnitId));
        } else if (UserUtil.getKMSSUser().isAdmin() || "allUnit".equals(type)) {

            // Category rows are added only when not searching and type is neither report nor
            // allUnit, so allUnit never shows subcategories.
            if (!"true".equals(xmlContext.getParameter("newSearch")) && !"report".equals(type) && !"allUnit".equals(type))
                rtnList.addAll(this.getUnitCategory(parentId, type, false));

            HQLInfo hqlInfo = new HQLInfo();
            if (StringUtil.isNotNull(parentId)) {
                // Strips the suffix that getUnitCategory added: "c1_cate" becomes "c1".
                if (parentId.indexOf("_cate") > -1) {
                    parentId = parentId.substring(0, parentId.indexOf("_cate"));
                }
                String whereBlock = "1=1" + " and " + "kmImissiveUnit.fdCategory.fdId" + "=:parentId and kmImissiveUnit.fdIsAvailable=:fdIsAvailable";
                hqlInfo.setParameter("parentId", parentId);
                // ------------根据单位性质过滤------------------
                hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
                if (StringUtil.isNotNull(fdNature)) {
                    whereBlock = StringUtil.linkString(whereBlock, " and ", "kmImissiveUnit.fdNature = :fdNature");
                    // A non-numeric fdNature makes Integer.parseInt throw NumberFormatException,
                    // which propagates out of getDataList.
                    hqlInfo.setParameter("fdNature", Integer.parseInt(fdNature));
                }
                hqlInfo.setWhereBlock(whereBlock);
            } else {

                String whereBlock = "1=1" + " and " + " kmImissiveUnit.fdIsAvailable=:fdIsAvailable";
                hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
                if (StringUtil.isNotNull(fdNature)) {
                    whereBlock = StringUtil.linkString(whereBlock, " and ", "kmImissiveUnit.fdNature = :fdNature");
                    hqlInfo.setParameter("fdNature", Integer.parseInt(fdNature));
                } else {
                    // Without fdNature, units of nature 2, which getOuterUnit serves, are left out
                    // of the plain listing.
                    whereBlock = StringUtil.linkString(whereBlock, " and ", "kmImissiveUnit.fdNature != 2");
                }
                hqlInfo.setWhereBlock(whereBlock);

            }
            hqlInfo.setOrderBy("kmImissiveUnit.fdOrder asc");
            kmImissiveUnits = this.getKmImissiveUnitService().findList(hqlInfo);

            // A unit with a category gets a third element "categoryName_unitName"; category "Gov"
            // with unit "Office" gives "Gov_Office", later used as parentName.
            for (int i = 0; i < kmImissiveUnits.size(); i++) {
                KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) kmImissiveUnits.get(i);
                if (kmImissiveUnit.getFdCategory() != null) {
                    Object[] object = new Object[3];
                    object[0] = kmImissiveUnit.getFdId();
                    object[1] = kmImissiveUnit.getFdName();
                    object[2] = kmImissiveUnit.getFdCategory().getFdName() + "_" + kmImissiveUnit.getFdName();
                    rtnList.add(object);
                } else {
                    Object[] object = new Object[2];
                    object[0] = kmImissiveUnit.getFdId();
                    object[1] = kmImissiveUnit.getFdName();
                    rtnList.add(object);
                }

            }

            if (StringUtil.isNull(parentId) || "outerUnit".equals(parentId)) {
                rtnList.addAll(this.getOuterUnit(type, fdUnitId));
            }
        } else {

            if (!"true".equals(xmlContext.getParameter("newSearch")) && !"report".equals(type)) {
                rtnList.addAll(this.getUnitCategory(parentId, type, false));
            }

            //特殊处理分发和阅知
            if ("all".equals(type)) {
                kmImissiveUnits.addAll(this.getUnitByType("distribute", parentId, ""));
                kmImissiveUnits.addAll(this.getUnitByType("report", parentId, ""));
            } else {
                kmImissiveUnits.addAll(this.getUnitByType(type, parentId, ""));
                // In newSearch mode outer units join the candidates, so the keyword filter can
                // match them too.
                if ("true".equals(xmlContext.getParameter("newSearch"))) {
                    kmImissiveUnits.addAll(this.getOuterUnit(type, fdUnitId));
                }
            }
            // Deduplicates by id: the first row for an id wins. rtnList.contains on arrays
            // compares by reference, so only the id check catches equal rows from different calls.
            List unitIds = new ArrayList();
            for (int i = 0; i < kmImissiveUnits.size(); i++) {
                Object[] kmImissiveUnit = (Object[]) kmImissiveUnits.get(i);
                if (!rtnList.contains(kmImissiveUnit)) {
                    if (!unitIds.contains(kmImissiveUnit[0])) {
                        // Extends the third element in place with "_" plus the name; the row [u1,
                        // "Office", "Gov"] ends with "Gov_Office".
                        if (kmImissiveUnit.length > 2) {
                            kmImissiveUnit[2] = kmImissiveUnit[2] + "_" + kmImissiveUnit[1];
                        }

                        rtnList.add(kmImissiveUnit);
                        unitIds.add(kmImissiveUnit[0]);
                    }

                }
            }
            if (StringUtil.isNull(parentId) || "outerUnit".equals(parentId)) {
                rtnList.addAll(this.getOuterUnit(type, fdUnitId));
            }
        }
        // A null or empty keyword returns the built list unfiltered.
        String fdKeyWord = xmlContext.getParameter("fdKeyWord");


        if (fdKeyWord == null || fdKeyWord.length() == 0) {
            return rtnList;
        }

        // Adds the search-mode category rows before filtering so that categories can match the
        // keyword as well.
        if ("true".equals(xmlContext.getParameter("newSearch")) && !"report".equals(type)) {
            rtnList.addAll(this.getUnitCategory(parentId, type, true));
        }

        List rtnSearchList = new ArrayList();
        for (int i = 0; i < rtnList.size(); i++) {
            // Only array rows are matched; map nodes from the root level are dropped from search
            // results.
            if (!(rtnList.get(i) instanceof Object[])) {
                continue;
            }
            Object[] temp = (Object[]) rtnList.get(i);
            // Case-sensitive substring match on the name element only, so "Off" matches "Office"
            // but "off" does not.
            if (StringUtil.isNotNull(fdKeyWord) && temp[1].toString().indexOf(fdKeyWord) > -1) {

                // newSearch results are maps with id, name and, when a third element exists,
                // parentName; other callers get the original arrays.
                if ("true".equals(xmlContext.getParameter("newSearch"))) {
                    Map entry = new HashMap();
                    entry.put("id", temp[0].toString());
                    entry.put("name", temp[1].toString());
                    if (temp.length > 2 && temp[2] != null)
                        entry.put("parentName", temp[2].toString());
                    rtnSearchList.add(entry);

                } else {
                    rtnSearchList.add(temp);
                }

            }
        }
        return rtnSearchList;

    }


}
