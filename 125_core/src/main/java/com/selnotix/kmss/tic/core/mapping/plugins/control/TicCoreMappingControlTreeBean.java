/*
 * Builds tree data for a mapping control picker as lists of string maps, choosing the branch by
 * the "type" request parameter. Category and search requests go to a dispatcher bean looked up by
 * the name in the "serviceBean" parameter. Function lists are queried here through the two
 * injected services. Category entries come back as value/text pairs, function and search entries
 * as id/name pairs.
 */
package com.selnotix.kmss.tic.core.mapping.plugins.control;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.tic.core.common.model.TicCoreTransSett;
import com.selnotix.kmss.tic.core.common.service.ITicCoreBusiCateService;
import com.selnotix.kmss.tic.core.common.service.ITicCoreTransSettService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TicCoreMappingControlTreeBean implements IXMLDataBean {

    private Log logger = LogFactory.getLog(getClass());

    private ITicCoreBusiCateService ticCoreBusiCateService;

    public ITicCoreBusiCateService getTicCoreBusiCateService() {
        return ticCoreBusiCateService;
    }

    public void setTicCoreBusiCateService(
            ITicCoreBusiCateService ticCoreBusiCateService) {
        this.ticCoreBusiCateService = ticCoreBusiCateService;
    }

    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        // An unknown or missing type falls through every branch and returns this empty list.
        List<Map<String, String>> rtnList = new ArrayList<>(1);
        String type = requestInfo.getParameter("type");
        if ("cate".equals(type)) {
            rtnList = executeCate(requestInfo);
        } else if ("func".equals(type)) {
            rtnList = executeFunc(requestInfo);
        } else if ("search".equals(type)) {
            rtnList = executeSearch(requestInfo);
        }
        return rtnList;
    }

    public List<Map<String, String>> executeCate(RequestContext requestInfo)
            throws Exception {
        List<Map<String, String>> rtnList = new ArrayList<>(1);
        String serviceBean = requestInfo.getParameter("serviceBean");
        String selectId = requestInfo.getParameter("selectId");
        String fdAppType = requestInfo.getParameter("fdAppType");
        // The bean name comes straight from the request; if the bean found is not a dispatcher,
        // the cast throws ClassCastException.
        ITicCoreMappingControlDispatcher ticControlDispatcher = (ITicCoreMappingControlDispatcher) SpringBeanUtil
                .getBean(serviceBean);
        // No plugin key is passed, so the dispatcher sees null for it.
        List<TicCoreMappingControlTreeVo> cateVos = ticControlDispatcher
                .getCateInfo(selectId, null,fdAppType);
        // A null result from the dispatcher yields an empty list rather than an error.
        if (cateVos != null) {
            for (TicCoreMappingControlTreeVo cate : cateVos) {
                Map<String, String> rtnMap = new HashMap<>();
                rtnMap.put("value", cate.getSelectId());
                rtnMap.put("text", cate.getDisplayName());
                rtnList.add(rtnMap);
            }
        } else {
            return rtnList;
        }
        return rtnList;
    }

    public List<Map<String, String>> executeFunc(RequestContext requestInfo)
            throws Exception {
        List<Map<String, String>> rtnList = new ArrayList<>(1);
        String serviceBean = requestInfo.getParameter("serviceBean");
        String fdAppType = requestInfo.getParameter("fdAppType");
        String selectId = requestInfo.getParameter("selectId");
        // Unlike the category and search branches, function data is queried locally through
        // getFuncDataList, not through the dispatcher.
        List<TicCoreMappingControlTreeVo> funcVos = getFuncDataList(selectId, null,fdAppType);
        if (funcVos != null) {
            for (TicCoreMappingControlTreeVo funcVo : funcVos) {
                Map<String, String> rtnMap = new HashMap<>();
                rtnMap.put("id", funcVo.getSelectId());
                rtnMap.put("name", funcVo.getDisplayName());
                rtnList.add(rtnMap);
            }
        } else {
            return rtnList;
        }
        return rtnList;
    }

    /**
     * With a category id, returns the available transaction settings of the given app type whose
     * category matches the id or any category whose hierarchy id contains it. Without one, returns
     * the available settings that have no category. The given plugin key is copied into every
     * returned VO.
     */
    public List<TicCoreMappingControlTreeVo> getFuncDataList(String cateId,
                                                             String pluginKey,String fdAppType)
            throws Exception {
        String whereBlock = null;
        List<TicCoreMappingControlTreeVo> ticSysFuncVos = new ArrayList<>();
        HQLInfo hqlFunc = new HQLInfo();

        if (StringUtil.isNotNull(cateId)) {
            whereBlock = "ticCoreBusiCate.fdAppType = :fdAppType";
            String inStr = "";
            List<?> ticSapRfcCategoryFdIdList = new ArrayList<>();
            HQLInfo hqlInfoCate = new HQLInfo();
            hqlInfoCate.setSelectBlock("ticCoreBusiCate.fdId");
            hqlInfoCate.setWhereBlock(
                    whereBlock + " and ticCoreBusiCate.fdHierarchyId like :fdHierarchyId");
            hqlInfoCate.setParameter("fdAppType", fdAppType);
            // The pattern matches the id anywhere in the hierarchy path, so cateId "c1" selects
            // the category itself and every descendant whose path contains it.
            hqlInfoCate.setParameter("fdHierarchyId", "%" + cateId + "%");
            ticSapRfcCategoryFdIdList = ticCoreBusiCateService.findValue(hqlInfoCate);
            // quoted, comma-separated ids of the category and its sub-categories
            for (Object o:ticSapRfcCategoryFdIdList){
                String idTmp = (String)o;
                // Two ids, a and b, build the text 'a','b' for the in clause below.
                inStr = inStr + ("".equals(inStr) ? "'" +idTmp+ "'" :",'"+idTmp+"'");
            }
            // Returns early when no category matches, so the settings query never runs with an
            // empty "in ()" list.
            if ("".equals(inStr)) {
                return ticSysFuncVos;
            }
            whereBlock = "ticCoreTransSett.fdCategory.fdId in (" +
                    inStr + ") and ticCoreTransSett.fdIsAvailable=1 and ticCoreTransSett.fdAppType = :fdAppType";
            hqlFunc.setWhereBlock(whereBlock);
        } else {
            whereBlock = "ticCoreTransSett.fdCategory is null and ticCoreTransSett.fdIsAvailable=1 and ticCoreTransSett.fdAppType = :fdAppType";
            hqlFunc.setWhereBlock(whereBlock);
        }
        // Set after the if/else because both where blocks use the :fdAppType parameter.
        hqlFunc.setParameter("fdAppType", fdAppType);
        List<TicCoreTransSett> resList = ticCoreTransSettService.findList(hqlFunc);
        for (TicCoreTransSett ticCoreTransSett:resList) {
            // Each VO takes the setting's fdId as its select id and fdName as its display name.
            TicCoreMappingControlTreeVo tsv = new TicCoreMappingControlTreeVo(
                    ticCoreTransSett.getFdId(), ticCoreTransSett.getFdName(),
                    pluginKey);
            ticSysFuncVos.add(tsv);
        }
        return ticSysFuncVos;
    }

    public List<Map<String, String>> executeSearch(RequestContext requestInfo)
            throws Exception {
        List<Map<String, String>> rtnList = new ArrayList<>(1);
        String serviceBean = requestInfo.getParameter("serviceBean");
        String selectId = requestInfo.getParameter("selectId");
        String keyword = requestInfo.getParameter("keyword");
        String range = requestInfo.getParameter("range");
        String fdAppType = requestInfo.getParameter("fdAppType");
        // With no range given, the list defaults to the single entry "fdRangeXform".
        List<String> ranges = new ArrayList<String>();
        if (StringUtil.isNull(range)) {
            ranges.add("fdRangeXform");
        } else {
            // Either separator splits the value, so "a;b,c" gives three entries.
            String[] split = range.split("[;,]");
            ranges.addAll(Arrays.asList(split));
        }
        ITicCoreMappingControlDispatcher ticControlDispatcher = (ITicCoreMappingControlDispatcher) SpringBeanUtil
                .getBean(serviceBean);
        // The keyword is passed through as the search term, along with the selected node and app
        // type.
        List<TicCoreMappingControlTreeVo> funcVos = ticControlDispatcher
                .searchDataList(selectId, null,fdAppType, keyword);
        if (funcVos != null) {
            for (TicCoreMappingControlTreeVo funcVo : funcVos) {
                Map<String, String> rtnMap = new HashMap<>();
                rtnMap.put("id", funcVo.getSelectId());
                rtnMap.put("name", funcVo.getDisplayName());
                rtnList.add(rtnMap);
            }
        } else {
            return rtnList;
        }
        return rtnList;
    }

    /**
     * Injected through its setter and used only by getFuncDataList for the settings query.
     */
    private ITicCoreTransSettService ticCoreTransSettService;

    public ITicCoreTransSettService getTicCoreTransSettService() {
        return ticCoreTransSettService;
    }

    public void setTicCoreTransSettService(
            ITicCoreTransSettService ticCoreTransSettService) {
        this.ticCoreTransSettService = ticCoreTransSettService;
    }
}
