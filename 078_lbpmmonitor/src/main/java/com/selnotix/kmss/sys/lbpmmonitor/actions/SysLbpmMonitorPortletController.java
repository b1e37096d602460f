/*
 * Serves JSON for a portal portlet that monitors processes. listPortlet and details hand a
 * RequestContext straight to the portlet service and wrap the returned JSONArray in
 * RestResponse.ok. listModel builds its own result: it filters the service's module list by
 * keyword, cuts one page out in memory and passes that page to getListData, which shapes it into a
 * TableDataVO with columns, rows and paging. Each endpoint turns an exception into
 * RestResponse.error carrying the exception message.
 */
package com.selnotix.kmss.sys.lbpmmonitor.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.lbpmmonitor.service.ISysLbpmMonitorPortletService;
import com.selnotix.kmss.sys.portal.cloud.dto.CellDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.ColumnDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.PageDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.RowDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.TableDataVO;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.RestResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/data/sys-lbpmmonitor/sysLbpmMonitorPortlet")
public class SysLbpmMonitorPortletController {

    private ISysLbpmMonitorPortletService sysLbpmMonitorPortletService;

    public ISysLbpmMonitorPortletService getSysLbpmMonitorPortletService() {
        // Fetched from Spring on first use and cached in the field for later calls.
        if (sysLbpmMonitorPortletService == null) {
            sysLbpmMonitorPortletService = (ISysLbpmMonitorPortletService)SpringBeanUtil.getBean("sysLbpmMonitorPortletService");
        }
        return sysLbpmMonitorPortletService;
    }

    @RequestMapping(value = "/listPortlet", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public RestResponse<?> listPortlet(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        RequestContext requestCtx = new RequestContext(request, true);
        JSONArray datas = null;
        try {

            datas = getSysLbpmMonitorPortletService()
                    .listPortlet(requestCtx);

        } catch (Exception e) {
            e.printStackTrace();
            // The stack trace goes to standard error, and the caller receives only the message
            // under the "error.httpStatus.500" key.
            return RestResponse.error("error.httpStatus.500",e.getMessage());
        }
        return RestResponse.ok(datas);
    }

    /*
     * 选择模块（树分类）
     */
    @RequestMapping(value = "/listModel", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public RestResponse<?> listModel(HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        RequestContext requestCtx = new RequestContext(request, true);
        JSONArray result = new JSONArray();
        int totalSize = 0, pageno = 0, rowsize = 0;
        try {
            // 获取参数
            String key = request.getParameter("searchWord");
            String s_pageno = request.getParameter("pageno");
            String s_rowsize = request.getParameter("rowsize");
            // 设置默认值
            pageno = 1;
            rowsize = SysConfigParameters.getRowSize();
            // 提取查询条件
            if (s_pageno != null && s_pageno.length() > 0 && Integer.parseInt(s_pageno) > 0) {
                pageno = Integer.parseInt(s_pageno);
            }
            if (s_rowsize != null && s_rowsize.length() > 0 && Integer.parseInt(s_rowsize) > 0) {
                rowsize = Integer.parseInt(s_rowsize);
            }
            // Pages are 1-based: for page 3 with 10 rows, startIndex is 20 and endIndex is 30.
            int startIndex = (pageno - 1) * rowsize;
            int endIndex = startIndex + rowsize;
            // 获取流程表单模块
            List<Map<String, String>> moduleMap = getSysLbpmMonitorPortletService().getModuleMap(false);
            // With no search word every module passes; otherwise the module's text must contain
            // the word as a case-sensitive substring, and totalSize later counts all matches
            // before paging.
            for (Map<String, String> map : moduleMap) {
                JSONObject data = new JSONObject();
                // 关键字筛选
                if (!StringUtil.isNotNull(key) || map.get("text").indexOf(key) != -1) {
                    data.put("modelName", map.get("value"));
                    data.put("moduleName", map.get("text"));
                    result.add(data);
                }
            }
            // 总数量
            totalSize = result.size();
            // 根据总数量和参数重新计算范围
            if (totalSize < startIndex) {
                // 超出范围
                result.clear();
            } else {
                // Reached only when the start lies within the matches; 15 matches with page 3 of
                // 10 rows (startIndex 20) would instead clear the result. Here a last partial page
                // is clipped, so page 2 gives subList(10, 15), and totalSize equal to startIndex
                // gives an empty page.
                if (totalSize < endIndex) {
                    // 调整结束点
                    endIndex = totalSize;
                }
                result = JSONArray.fromObject(result.subList(startIndex, endIndex));
            }

        } catch (Exception e) {
            e.printStackTrace();
            return RestResponse.error("error.httpStatus.500",e.getMessage());
        }
        return RestResponse.ok(getListData(result, requestCtx, totalSize, pageno, rowsize));
    }
    
    /**
     * 
     * 获取列表字段数据
     * 
     * @param result
     * @param request
     * @return
     */
    private TableDataVO getListData(JSONArray result, RequestContext request, int totalSize, int pageno, int rowsize) {
        TableDataVO table = new TableDataVO();
        // 定义row
        List<RowDataVO> datas = new ArrayList<RowDataVO>();
        // 定义列
        List<ColumnDataVO> columns = new ArrayList<ColumnDataVO>();
        // The hidden fdId column carries the module's model name in its cells, while moduleName is
        // the visible, titled column.
        ColumnDataVO col = new ColumnDataVO();
        col.setProperty("fdId");
        col.setRenderType("hidden");
        columns.add(col);
        col = new ColumnDataVO();
        col.setProperty("moduleName");
        col.setTitle(ResourceUtil.getString("sys-lbpmmonitor:portlet.vars.selecttype.module"));
        columns.add(col);
        // 填充数据（如果传入的结果集为空，则直接返回空数据，不对cell进行遍历取值）
        if (!result.isEmpty()) {
            // 填充row
            RowDataVO rowData = null;
            // 填充cell
            List<CellDataVO> cells = null;
            CellDataVO cell = null;

            JSONObject json = null;
            // 遍历结果
            for (int i = 0; i < result.size(); i++) {
                json = result.getJSONObject(i);
                // 初始化row
                rowData = new RowDataVO();
                // 初始化每列
                cells = new ArrayList<CellDataVO>();
                // fdId
                cell = new CellDataVO();
                cell.setCol("fdId");
                cell.setValue(json.get("modelName"));
                cells.add(cell);
                // 模块
                cell = new CellDataVO();
                cell.setCol("moduleName");
                cell.setValue(json.get("moduleName"));
                cells.add(cell);
                // 填充本行
                rowData.setCells(cells);
                // 填充到结果列表
                datas.add(rowData);
            }
        }
        // The columns are set even when the page is empty, in which case the row list is empty.
        table.setColumns(columns);
        table.setData(datas);
        // 设置分页
        int offset = (pageno-1) * rowsize;
        // The offset repeats listModel's startIndex, and it is passed with the number of rows
        // actually returned, which can be less than rowsize on the last page, and the filtered
        // total.
        PageDataVO page = new PageDataVO(offset,result.size(),totalSize);
        table.setPage(page);
        return table;
    }

    @RequestMapping(value = "/details", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public RestResponse<?> details(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // details follows the same pattern as listPortlet and differs only in the service method
        // called.
        RequestContext requestCtx = new RequestContext(request, true);
        JSONArray datas = null;
        try {

            datas = getSysLbpmMonitorPortletService()
                    .details(requestCtx);

        } catch (Exception e) {
            e.printStackTrace();
            return RestResponse.error("error.httpStatus.500",e.getMessage());
        }
        return RestResponse.ok(datas);
    }
  
}
