/*
 * Answers a list request in one of three modes chosen by the "type" parameter, always scoped to
 * the fdAppType parameter. "cate" lists the child business categories of a selected node, or the
 * top-level ones, as text/value pairs. "func" first collects the ids of categories whose hierarchy
 * id contains the selected id, then lists transform settings in those categories, or those with no
 * category, as id/name/import/export maps. "search" lists available settings whose name contains
 * the keyword. Both services are set through setters and must be in place before getDataList is
 * called.
 */
package com.selnotix.kmss.tic.core.common.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.tic.core.common.model.TicCoreBusiCate;
import com.selnotix.kmss.tic.core.common.service.ITicCoreBusiCateService;
import com.selnotix.kmss.tic.core.common.service.ITicCoreTransSettService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TicCoreFindTransSettService implements IXMLDataBean {

    /**
     * Category service; used for the "cate" listing and for gathering category ids in the "func"
     * mode.
     */
    private ITicCoreBusiCateService ticCoreBusiCateService;
    public ITicCoreBusiCateService getTicCoreBusiCateService() {
        return ticCoreBusiCateService;
    }

    public void setTicCoreBusiCateService(ITicCoreBusiCateService ticCoreBusiCateService) {
        this.ticCoreBusiCateService = ticCoreBusiCateService;
    }

    @Override
    @SuppressWarnings("all")
    public List getDataList(RequestContext requestInfo) throws Exception {
        //获取请求类型
        String type = requestInfo.getParameter("type");
        // Bound as :appType in every query below, so results never mix application types.
        String appType = requestInfo.getParameter("fdAppType");
        //获取所选节点ID
        String selectId = requestInfo.getParameter("selectId");
        //获取搜索框搜索字符
        String keyword = requestInfo.getParameter("keyword");
        String whereBlock = "";
        List<Map<String,String>> rtnValue = new ArrayList<>();
        // Shared by the "cate" and "search" queries; the "func" mode replaces it before its second
        // query.
        HQLInfo hqlInfo = new HQLInfo();
        //业务类
        if(type.equals("cate")){
            // An empty selectId means the root level, meaning categories without a parent.
            if(StringUtil.isNull(selectId)){
                whereBlock = "ticCoreBusiCate.hbmParent.fdId is null and ticCoreBusiCate.fdAppType=:appType";
            }else{
                whereBlock = "ticCoreBusiCate.hbmParent.fdId=:hbmParentFdId and ticCoreBusiCate.fdAppType=:appType";
                hqlInfo.setParameter("hbmParentFdId",selectId);
            }
            hqlInfo.setParameter("appType",appType);
            hqlInfo.setWhereBlock(whereBlock);
            // No select block is set, so the rows are whole TicCoreBusiCate entities, which the
            // iterator below relies on.
            List resList = this.ticCoreBusiCateService.findList(hqlInfo);
            Iterator<TicCoreBusiCate> iterator = resList.iterator();
            while(iterator.hasNext()){
                // Each row becomes a map with the category name under "text" and its id under
                // "value".
                Map<String,String> map = new HashMap<>(1);
                TicCoreBusiCate ticCoreBusiCate = iterator.next();
                map.put("text",ticCoreBusiCate.getFdName());
                map.put("value",ticCoreBusiCate.getFdId());
                rtnValue.add(map);
            }
            return rtnValue;
        }else if(type.equals("func")){
            // With a node selected, any category whose fdHierarchyId contains selectId as a
            // substring counts, not only the node itself.
            if(!StringUtil.isNull(selectId)){
                String inStr = "";
                hqlInfo.setSelectBlock("ticCoreBusiCate.fdId");
                hqlInfo.setWhereBlock("ticCoreBusiCate.fdHierarchyId like :fdHierarchyId");
                hqlInfo.setParameter("fdHierarchyId", "%" + selectId + "%");
                List<String> categoryList = this.ticCoreBusiCateService.findValue(hqlInfo);
                Iterator iterator = categoryList.iterator();
                for (;iterator.hasNext();) {
                    String idTmp = (String)iterator.next();
                    // Builds a quoted, comma-separated id list for the IN clause; ids a and b give
                    // "'a','b'", with no comma before the first.
                    inStr = inStr + ("".equals(inStr) ? ("'" + idTmp + "'") : (",'" + idTmp + "'"));
                }
                // No matching category means nothing to list, so the query is skipped rather than
                // run with an empty IN list.
                if ("".equals(inStr)) {
                    return rtnValue;
                }
                // Only available settings pass here, while the uncategorized branch below has no
                // fdIsAvailable filter.
                whereBlock = ("ticCoreTransSett.fdIsAvailable=1 and ticCoreTransSett.fdCategory.fdId in (" + inStr + ") and ticCoreTransSett.fdAppType=:appType ");
            }else{
                whereBlock = "ticCoreTransSett.fdCategory is null and ticCoreTransSett.fdAppType=:appType " ;
            }
            // A fresh query object, so the category query's select block and fdHierarchyId
            // parameter do not carry over.
            hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock(whereBlock);
            hqlInfo.setParameter("appType", appType);
            // With four selected columns, each row is an Object[] of id, name, fdParaIn, fdParaOut
            // in that order.
            hqlInfo.setSelectBlock("ticCoreTransSett.fdId,ticCoreTransSett.fdName,ticCoreTransSett.fdParaIn,ticCoreTransSett.fdParaOut");
            List resList = this.ticCoreTransSettService.findList(hqlInfo);
            for (Iterator iterator = resList.iterator(); iterator.hasNext(); ) {
                HashMap rowNode = new HashMap();
                Object[] fields = (Object[]) iterator.next();
                Map<String,String> node = new HashMap<>();
                // Rows without input parameters are left out; a missing output becomes an empty
                // string.
                if (fields[2]==null){
                    continue;
                }
                node.put("id",fields[0].toString());
                node.put("name",fields[1].toString());
                node.put("import",fields[2].toString());
                node.put("export",fields[3]==null ? "" : fields[3].toString());
                rtnValue.add(node);
            }
            return rtnValue;
        }else if("search".equals(type)&&StringUtil.isNotNull(keyword)){
            whereBlock = "ticCoreTransSett.fdIsAvailable=1 and ticCoreTransSett.fdName like :fdName " +
                    " and ticCoreTransSett.fdAppType=:appType";
            hqlInfo.setWhereBlock(whereBlock);
            hqlInfo.setParameter("fdName", "%" + keyword + "%");
            hqlInfo.setParameter("appType", appType);
            // Five columns: fdFuncType sits at index 2 and is not copied, so import and export
            // come from indexes 3 and 4.
            hqlInfo.setSelectBlock("ticCoreTransSett.fdId,ticCoreTransSett.fdName,ticCoreTransSett.fdFuncType,ticCoreTransSett.fdParaIn,ticCoreTransSett.fdParaOut");
            List resList = this.ticCoreTransSettService.findList(hqlInfo);
            for (Iterator iterator = resList.iterator(); iterator.hasNext(); ) {
                Object[] fields = (Object[]) iterator.next();
                Map<String,String> node = new HashMap<>();
                node.put("name",fields[1].toString());
                node.put("id",fields[0].toString());
                // Unlike the "func" mode, a null fdParaIn is kept here as an empty string.
                node.put("import",fields[3]==null ? "" : fields[3].toString());
                node.put("export",fields[4]==null ? "" : fields[4].toString());
                rtnValue.add(node);
            }
            return rtnValue;
        }
        // Reached for any other type, or for a search without a keyword.
        return rtnValue;
    }

    /**
     * Transform setting service; used by the "func" and "search" queries.
     */
    private ITicCoreTransSettService ticCoreTransSettService;

    public ITicCoreTransSettService getTicCoreTransSettService() {
        return ticCoreTransSettService;
    }

    public void setTicCoreTransSettService(ITicCoreTransSettService ticCoreTransSettService) {
        this.ticCoreTransSettService = ticCoreTransSettService;
    }
}
