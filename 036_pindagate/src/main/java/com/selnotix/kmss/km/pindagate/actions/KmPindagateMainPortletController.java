/*
 * Exposes the portlet questionnaire list as a JSON REST endpoint. listPortlet gets a result map
 * from the questionnaire service and returns one of two things: its ready JSONArray for the
 * classic workbench, or a table that getListData builds from the page's records. The table holds
 * column definitions plus rows whose cells name their column by the same property string, so the
 * two lists must stay in step. Service errors become an error response instead of a thrown
 * exception.
 */
package com.selnotix.kmss.km.pindagate.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMain;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateMainService;
import com.selnotix.kmss.sys.portal.cloud.dto.CellDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.ColumnDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.RowDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.TableDataVO;
import com.selnotix.kmss.sys.portal.cloud.util.ListDataUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.RestResponse;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/data/km-pindagate/kmPindagateMainPortlet")
public class KmPindagateMainPortletController {
	private IKmPindagateMainService kmPindagateMainService;
	
	/**
	 * Fetches the service bean from the Spring context on first use and caches it in the field.
	 */
	public IKmPindagateMainService getKmPindagateMainService() {
		if (kmPindagateMainService == null) {
			kmPindagateMainService = (IKmPindagateMainService) SpringBeanUtil.getBean("kmPindagateMainService");
		}
		return kmPindagateMainService;
	}

	/**
	 * 列表信息（工作台）
	 */
	@RequestMapping(value = "/listPortlet", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public RestResponse<?> listPortlet(HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {
		RequestContext requestCtx = new RequestContext(request, true);
		Map<String, ?> rtnMap = null;
		try {
			rtnMap = getKmPindagateMainService()
					.listPortlet(requestCtx);
		} catch (Exception e) {
			// A failing service call returns an error body keyed "error.httpStatus.500" with the
			// exception message, so rtnMap is read only after a successful call.
			e.printStackTrace();
			return RestResponse.error("error.httpStatus.500",
					e.getMessage());
		}
		
		JSONArray datas = (JSONArray) rtnMap.get("datas");
		Page page = (Page) rtnMap.get("page");
		String dataview = requestCtx.getParameter("dataview");
		if ("classic".equals(dataview)) { // 兼容经典工作台
			return RestResponse.ok(datas);
		}
		return RestResponse.ok(getListData(page, requestCtx));
	}
	
	/**
	 * Builds a five-column table: a hidden id, the subject, the status, the start date and the
	 * finish date. Each row gets one cell per column, in the same order and keyed by the column
	 * property. A null or empty record list still yields the columns, with no rows.
	 */
	private TableDataVO getListData(Page pageData,
			RequestContext request) {
		TableDataVO table = new TableDataVO();
		List<RowDataVO> datas = new ArrayList<RowDataVO>();
		List<ColumnDataVO> columns = new ArrayList<ColumnDataVO>();
		// 标识列
		ColumnDataVO col = new ColumnDataVO();
		col.setProperty("fdId");
		col.setRenderType("hidden");
		columns.add(col);
		// 主题
		col = new ColumnDataVO();
		col.setProperty("docSubject");
		col.setTitle(ResourceUtil
				.getString("km-pindagate:kmPindagateMain.docSubject"));
		col.setAlign("left");
		columns.add(col);
		// 状态
		col = new ColumnDataVO();
		col.setProperty("docStatus");
		col.setTitle(ResourceUtil
				.getString("page.state"));
		columns.add(col);
		// 开始时间
		col = new ColumnDataVO();
		col.setProperty("docStartTime");
		col.setTitle(ResourceUtil
				.getString("km-pindagate:kmPindagateMain.docStartTime"));
		columns.add(col);
		// 结束时间
		col = new ColumnDataVO();
		col.setProperty("docFinishedTime");
		col.setTitle(ResourceUtil
				.getString("km-pindagate:kmPindagateMain.docFinishedTime"));
		columns.add(col);
		List<KmPindagateMain> topics = pageData.getList();
		if (topics != null && !topics.isEmpty()) {
			RowDataVO rowData = null;
			List<CellDataVO> cells = null;
			CellDataVO cell = null;
			for (KmPindagateMain topic : topics) {
				rowData = new RowDataVO();
				cells = new ArrayList<CellDataVO>();
				// 标识列
				cell = new CellDataVO();
				cell.setCol("fdId");
				cell.setValue(topic.getFdId());
				cells.add(cell);
				//主题
				cell = new CellDataVO();
				cell.setCol("docSubject");
				cell.setValue(topic.getDocSubject());
				// The subject links to the response entry page for this questionnaire, passing its
				// id as pindageteId.
				cell.setHref("/km/pindagate/km_pindagate_response/kmPindagateResponse.do?method=add"
						+ "&pindageteId=" + topic.getFdId());
				cells.add(cell);
				// 状态
				cell = new CellDataVO();
				cell.setCol("docStatus");
				// Status text comes from the shared portal helper, not from this module's
				// resources.
				cell.setValue(ListDataUtil.getDocStatusString(topic.getDocStatus()));
				cells.add(cell);
				// 开始时间
				cell = new CellDataVO();
				cell.setCol("docStartTime");
				// Dates use the "date" style in the caller's locale.
				cell.setValue(
						DateUtil.convertDateToString(topic.getDocStartTime(), "date", request.getLocale()));
				cells.add(cell);
				// 结束时间
				cell = new CellDataVO();
				cell.setCol("docFinishedTime");
				// A missing finish time shows the module's "no time limit" text instead of an
				// empty cell.
				if (topic.getDocFinishedTime() == null) {
					cell.setValue(ResourceUtil.getString("km-pindagate:kmPindagateMain.null.not.limit.time"));
				} else {
					cell.setValue(
							DateUtil.convertDateToString(topic.getDocFinishedTime(), "date", request.getLocale()));
				}
				cells.add(cell);
				rowData.setCells(cells);
				datas.add(rowData);
			}
		}
		table.setColumns(columns);
		table.setData(datas);
		return table;
	}

}
