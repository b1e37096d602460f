/*
 * Exposes knowledge intro data to portal portlets as JSON through two Spring MVC endpoints.
 * getHomeKnowledgeIntro returns the service's JSONArray unchanged. list fetches a page of
 * KmsHomeKnowledgeIntro records and reshapes it into a table of columns, rows and paging info.
 * Both endpoints turn any service exception into an error response carrying the 500 message key
 * and the exception text. The service is looked up from the Spring context on first use and kept
 * in a field.
 */
package com.selnotix.kmss.kms.common.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.kms.common.model.KmsHomeKnowledgeIntro;
import com.selnotix.kmss.kms.common.service.IKmsHomeKnowledgeIntroService;
import com.selnotix.kmss.sys.portal.cloud.dto.CellDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.ColumnDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.PageDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.RowDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.TableDataVO;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.RestResponse;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 知识介绍 Portlet 数据接口
 *
 */
@Controller
@RequestMapping(value = "/data/kms-common/kmsHomeKnowledgeIntroPortlet")
public class KmsHomeKnowledgeIntroPortletController {
    protected IKmsHomeKnowledgeIntroService kmsHomeKnowledgeIntroService;

    protected IKmsHomeKnowledgeIntroService getServiceImp(
            HttpServletRequest request) {
        // The first call resolves the bean and later calls reuse the field.
        if (kmsHomeKnowledgeIntroService == null) {
            kmsHomeKnowledgeIntroService = (IKmsHomeKnowledgeIntroService) SpringBeanUtil
                    .getBean("kmsHomeKnowledgeIntroService");
        }
        return kmsHomeKnowledgeIntroService;
    }

    /**
     * 获取Portlet中的知识介绍列表
     *
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
	@RequestMapping(value = "/getHomeKnowledgeIntro", produces = {
            "application/json;charset=UTF-8" })
    @ResponseBody
    public RestResponse<JSONArray> getHomeKnowledgeIntro(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        RequestContext requestCtx = new RequestContext(request, true);
        JSONArray jsonArray = null;
        try {
            jsonArray = getServiceImp(request).findPortlets(requestCtx);
        } catch (Exception e) {
            return RestResponse.error("error.httpStatus.500", e.getMessage());
        }
        return RestResponse.ok(jsonArray);
    }

	@RequestMapping(value = "/list", produces = {
            "application/json;charset=UTF-8" })
    @ResponseBody
    public RestResponse<?> list(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        RequestContext requestCtx = new RequestContext(request, true);
        Page page = null;
        try {
            page = getServiceImp(request).findPortletsPage(requestCtx);
        } catch (Exception e) {
            return RestResponse.error("error.httpStatus.500", e.getMessage());
        }
        // The table is built only when the page query succeeded.
        return RestResponse.ok(getListData(page, requestCtx));
    }

    /**
     * Builds a table with four columns, fdId, fdName, fdTopName and docAlterTime, plus paging
     * info. Each record becomes one row whose four cells use the same column names in the same
     * order.
     */
    private TableDataVO getListData(Page pageData, RequestContext request) {
        TableDataVO table = new TableDataVO();
        List<RowDataVO> datas = new ArrayList<RowDataVO>();
        List<ColumnDataVO> columns = new ArrayList<ColumnDataVO>();
        PageDataVO pageVO = new PageDataVO();
        // The page size is the page's row size, the offset is its start, and the total is its
        // total row count. For example, rowsize 10 and start 20 give page size 10 and offset 20.
        pageVO.setPageSize(pageData.getRowsize());
        pageVO.setOffset(pageData.getStart());
        pageVO.setTotalSize(pageData.getTotalrows());
        // The id column has no title and a width of 15px.
        ColumnDataVO col = new ColumnDataVO();
        col.setProperty("fdId");
        col.setWidth("15px");
        columns.add(col);
        col = new ColumnDataVO();
        col.setProperty("fdName");
        col.setTitle(ResourceUtil
                .getString("kms-common:kmsHomeKnowledgeIntro.fdName"));
        col.setWidth("300px");
        columns.add(col);
        col = new ColumnDataVO();
        // The topic column takes its title from the mapping's docSubject key and has no width.
        col.setProperty("fdTopName");
        col.setTitle(ResourceUtil
                .getString("kms-common:kmsHomeKnowledgeMapping.docSubject"));
        columns.add(col);
        col = new ColumnDataVO();
        col.setProperty("docAlterTime");
        col.setTitle(ResourceUtil
                .getString("kms-common:kmsHomeKnowledgeIntro.docAlterTime"));
        col.setWidth("100px");
        columns.add(col);
        // A null or empty list still returns the columns and paging info, with no rows.
        List<KmsHomeKnowledgeIntro> topics = (List<KmsHomeKnowledgeIntro>) pageData
                .getList();
        if (topics != null && !topics.isEmpty()) {
            RowDataVO rowData = null;
            List<CellDataVO> cells = null;
            CellDataVO cell = null;
            for (KmsHomeKnowledgeIntro topic : topics) {
                rowData = new RowDataVO();
                cells = new ArrayList<CellDataVO>();
                cell = new CellDataVO();
                cell.setCol("fdId");
                cell.setValue(topic.getFdId());
                cells.add(cell);
                cell = new CellDataVO();
                cell.setCol("fdName");
                cell.setValue(topic.getFdName());
                // The name cell links to that record's view page, and the row as a whole links to
                // the record's fdTopUrl.
                cell.setHref("/kms/common/kms_home_knowledge_intro/kmsHomeKnowledgeIntro.do?method=view&fdId="
                        + topic.getFdId());
                cells.add(cell);
                cell = new CellDataVO();
                cell.setCol("fdTopName");
                cell.setValue(topic.getFdTopName());
                cells.add(cell);
                cell = new CellDataVO();
                cell.setCol("docAlterTime");
                // The alter time is formatted as a datetime in the request's locale.
                cell.setValue(DateUtil.convertDateToString(
                        topic.getDocAlterTime(), "datetime", request.getLocale()));
                cells.add(cell);
                rowData.setCells(cells);
                rowData.setHref(topic.getFdTopUrl());
                datas.add(rowData);
            }

        }
        table.setPage(pageVO);
        table.setColumns(columns);
        table.setData(datas);
        return table;
    }

}
