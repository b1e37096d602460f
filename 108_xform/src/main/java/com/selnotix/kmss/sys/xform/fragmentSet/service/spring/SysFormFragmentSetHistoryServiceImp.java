/*
 * Serves fragment set history records and, as an IXMLDataBean, a paged list of one fragment set's
 * histories. getLatestHistoryVersionById takes the history with the highest fdId, and
 * getLatestHistoryVersionByIds applies it to each ID in a semicolon-separated list. getDataList
 * builds paging from request parameters with buildBaseHQL, filters by fragment set, turns each row
 * into a map with detailWithData, and appends one map holding the total row count. The fragment
 * set service is fetched lazily from Spring by bean name.
 */
package com.selnotix.kmss.sys.xform.fragmentSet.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.xform.base.service.spring.SysFormGenerateService;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSet;
import com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetHistory;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISysFormFragmentSetHistoryService;
import com.selnotix.kmss.sys.xform.fragmentSet.service.ISysFormFragmentSetService;
import com.selnotix.kmss.sys.xform.service.FileService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.filter.security.ConvertorBase64x;
import com.selnotix.kmss.web.filter.security.IConvertor;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysFormFragmentSetHistoryServiceImp extends BaseServiceImp implements IXMLDataBean, ISysFormFragmentSetHistoryService {

    private static final Log logger = LogFactory.getLog(SysFormFragmentSetHistoryServiceImp.class);
    private SysFormGenerateService sysFormGenerateService;
    private FileService fileService;
    private final IConvertor convert = new ConvertorBase64x();
    /**
     * Filled on first call to getXFormFragmentSetService from the Spring bean
     * "xFormFragmentSetService".
     */
    private ISysFormFragmentSetService xFormFragmentSetService;

    public void setFileService(FileService fileService) {
        this.fileService = fileService;
    }


    public ISysFormFragmentSetService getXFormFragmentSetService() {
        if (xFormFragmentSetService == null) {
            xFormFragmentSetService = (ISysFormFragmentSetService) SpringBeanUtil.getBean("xFormFragmentSetService");
        }
        return xFormFragmentSetService;
    }

    public void setSysFormGenerateService(SysFormGenerateService sysFormGenerateService) {
        this.sysFormGenerateService = sysFormGenerateService;
    }


    @Override
    public SysFormFragmentSetHistory getLatestHistoryVersionById(String fdId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        String modelName = "com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetHistory";
        String whereBlock = hqlInfo.getWhereBlock();
        // A fresh HQLInfo has no where block, so "1 = 1" gives the appended "and" clause a left
        // operand.
        if (StringUtil.isNull(whereBlock)) {
            whereBlock = " 1 = 1 ";
        }
        StringBuilder sb = new StringBuilder(whereBlock);
        sb.append(" and sysFormFragmentSet.fdId = :fdFragmentSetId");
        hqlInfo.setWhereBlock(sb.toString());
        hqlInfo.setModelName(modelName);
        hqlInfo.setParameter("fdFragmentSetId", fdId);
        hqlInfo.setOrderBy("fdId desc");
        List list = this.findList(hqlInfo);
        SysFormFragmentSetHistory sysFormFragmentSetHistory = null;
        if (!ArrayUtil.isEmpty(list)) {
            sysFormFragmentSetHistory = (SysFormFragmentSetHistory) list.get(0);
        }
        return sysFormFragmentSetHistory;
    }


    @Override
    public List<SysFormFragmentSetHistory> getLatestHistoryVersionByIds(String ids) throws Exception {
        List<SysFormFragmentSetHistory> historys = new ArrayList<>();
        if (StringUtil.isNull(ids)) {
            return historys;
        }
        // Example: "a;b" becomes ["a", "b"]; the result follows the order findByPrimaryKeys
        // returns, and a set with no history adds a null entry.
        String[] fragmentSetIds = ids.split(";");
        List fragmentSetList = this.getXFormFragmentSetService().findByPrimaryKeys(fragmentSetIds);
        for (Object obj : fragmentSetList) {
            SysFormFragmentSet sysFormFragmentSet = (SysFormFragmentSet)obj;
            SysFormFragmentSetHistory sysFormFragmentSetHistory = this.getLatestHistoryVersionById(sysFormFragmentSet.getFdId());
            historys.add(sysFormFragmentSetHistory);
        }
        return historys;
    }


    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        String fdFragmentSetId = requestInfo.getParameter("fdFragmentSetId");
        List returnDataList = new ArrayList();
        //实体名
        String modelName = "com.selnotix.kmss.sys.xform.fragmentSet.model.SysFormFragmentSetHistory";
        HQLInfo hqlInfo = this.buildBaseHQL(requestInfo.getRequest());
        //按片段集过滤
        hqlInfo.setWhereBlock("sysFormFragmentSet.fdId = :fdFragmentSetId");
        // A missing fdFragmentSetId is only logged; the query still runs with that null parameter.
        if (StringUtil.isNull(fdFragmentSetId)) {
           logger.warn("片段集Id不能为空！");
        }
        hqlInfo.setModelName(modelName);
        hqlInfo.setParameter("fdFragmentSetId", fdFragmentSetId);
        // This ordering replaces any orderby that buildBaseHQL took from the request.
        hqlInfo.setOrderBy("fdId desc");
        //分页查询
        Page results = this.findPage(hqlInfo);
        //带分页的数据
        returnDataList.addAll(this.detailWithData(results.getList()));
        //加入maxResults
        Map node = new HashMap();
        node.put("maxResults", results.getTotalrows());
        returnDataList.add(node);
        return returnDataList;
    }


    /**
     * Page number defaults to 0 and row size to SysConfigParameters.getRowSize(); a non-numeric
     * pageno or rowsize throws NumberFormatException.
     */
    private HQLInfo buildBaseHQL(HttpServletRequest request) {
        String s_pageno = request.getParameter("pageno");
        String s_rowsize = request.getParameter("rowsize");
        String orderby = request.getParameter("orderby");
        String ordertype = request.getParameter("ordertype");
        boolean isReserve = false;
        if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
            isReserve = true;
        }
        int pageno = 0;
        int rowsize = SysConfigParameters.getRowSize();
        if (s_pageno != null && s_pageno.length() > 0) {
            pageno = Integer.parseInt(s_pageno);
        }
        if (s_rowsize != null && s_rowsize.length() > 0) {
            rowsize = Integer.parseInt(s_rowsize);
        }
        // An orderby that HQLUtil.isPropertyList rejects is dropped, so no ordering comes from the
        // request.
        if (orderby != null && !HQLUtil.isPropertyList(orderby)) {
            orderby = null;
        }
        // Example: orderby "fdId" with ordertype "DOWN" (case ignored) becomes "fdId desc"; "desc"
        // is added only when an orderby survived the check.
        if (isReserve && orderby != null) {
            orderby = orderby + " desc";
        }
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setOrderBy(orderby);
        hqlInfo.setPageNo(pageno);
        hqlInfo.setRowSize(rowsize);
        return hqlInfo;
    }


    /**
     * Each history becomes a map of fdId, fdTemplateEdition, fdAlterTime as a string and
     * fdAlterorName, in the order of the page.
     */
    private List detailWithData(List<?> results) {
        List returnDataList = new ArrayList();
        for (int i = 0; i < results.size(); i++) {
            Map node = new HashMap();
            SysFormFragmentSetHistory sysFormFragmentSetHistory = (SysFormFragmentSetHistory) results.get(i);
            node.put("fdId", sysFormFragmentSetHistory.getFdId());
            node.put("fdTemplateEdition", sysFormFragmentSetHistory.getFdTemplateEdition());
            node.put("fdAlterTime", DateUtil.convertDateToString(sysFormFragmentSetHistory.getFdAlterTime(), null));
            if (sysFormFragmentSetHistory.getFdAlteror() != null) {
                node.put("fdAlterorName", sysFormFragmentSetHistory.getFdAlteror().getFdName());
            } else {
                // A history with no alteror gets an empty name instead of null.
                node.put("fdAlterorName", "");
            }
            returnDataList.add(node);
        }
        return returnDataList;
    }

}
