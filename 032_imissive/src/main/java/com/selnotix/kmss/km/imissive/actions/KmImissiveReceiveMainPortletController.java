/*
 * Provides a JSON endpoint that lists received documents for a portal block. listPortlet asks the
 * service for a map holding a "datas" JSON array and a "page" of KmImissiveReceiveMain records.
 * The "classic" dataview returns that array as it is. Any other view rebuilds the page into a
 * TableDataVO with a column definition list and one row of cells per record.
 */
package com.selnotix.kmss.km.imissive.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.sys.portal.cloud.dto.CellDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.ColumnDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.RowDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.TableDataVO;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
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

/**
 * 协同门户收文Controller
 */
@Controller
@RequestMapping(value = "/data/km-imissive/kmImissiveReceiveMainPortlet")
public class KmImissiveReceiveMainPortletController {
	
	/**
	 * Set through the setter by Spring; listPortlet depends on it being injected.
	 */
	private IKmImissiveReceiveMainService kmImissiveReceiveMainService;
	public void setKmImissiveReceiveMainService(
			IKmImissiveReceiveMainService kmImissiveReceiveMainService) {
		this.kmImissiveReceiveMainService = kmImissiveReceiveMainService;
	}

	@RequestMapping(value = "/listPortlet", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public RestResponse<?> listPortlet(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		RequestContext requestCtx = new RequestContext(request, true);
		Map<String, ?> rtnMap = null;
		try {
			// An exception from the service becomes an error response with the HTTP 500 message
			// key and the exception text, so no table is built.
			rtnMap = kmImissiveReceiveMainService.listPortlet(requestCtx);
		} catch (Exception e) {
			return RestResponse.error("error.httpStatus.500", e.getMessage());
		}
		JSONArray datas = (JSONArray) rtnMap.get("datas");
		Page page = (Page) rtnMap.get("page");
		String dataview = requestCtx.getParameter("dataview");
		// Only the exact value "classic" returns the service's prebuilt array; a missing or
		// different dataview gets the table format.
		if ("classic".equals(dataview)) {
			return RestResponse.ok(datas);
		}
		return RestResponse.ok(getListDataJson(page, requestCtx));
	}

	/**
	 * Column properties and cell col names must match, because each cell refers to its column by
	 * that string. The four columns are fdId, docSubject, fdReceiveNum and fdReceiveTime.
	 */
	private TableDataVO getListDataJson(Page pageData,
			RequestContext request) {
		TableDataVO table = new TableDataVO();
		List<RowDataVO> datas = new ArrayList<RowDataVO>();
		List<ColumnDataVO> columns = new ArrayList<ColumnDataVO>();

		ColumnDataVO col = new ColumnDataVO();
		col.setProperty("fdId");
		// The id column is hidden; it carries the record key in each row without showing it.
		col.setRenderType("hidden");
		columns.add(col);
		
		col = new ColumnDataVO();
		col.setProperty("docSubject");
		col.setTitle(ResourceUtil.getString("km-imissive:kmImissiveReceiveMain.docSubject"));
		columns.add(col);

		col = new ColumnDataVO();
		col.setProperty("fdReceiveNum");
		col.setTitle(ResourceUtil.getString("km-imissive:kmImissiveReceiveMain.fdReceiveNum"));
		columns.add(col);

		col = new ColumnDataVO();
		col.setProperty("fdReceiveTime");
		col.setTitle(ResourceUtil.getString("km-imissive:kmImissiveReceiveMain.fdReceiveTime"));
		columns.add(col);

		@SuppressWarnings("unchecked")
		List<KmImissiveReceiveMain> topics = pageData.getList();
		// When the page list is null or empty, the table is returned with its four columns and no
		// rows.
		if (topics != null && !topics.isEmpty()) {
			RowDataVO rowData = null;
			List<CellDataVO> cells = null;
			CellDataVO cell = null;
			for (KmImissiveReceiveMain topic : topics) {
				rowData = new RowDataVO();
				cells = new ArrayList<CellDataVO>();
				
				cell = new CellDataVO();
				cell.setCol("fdId");
				cell.setValue(topic.getFdId());
				cells.add(cell);
				
				cell = new CellDataVO();
				cell.setCol("docSubject");
				cell.setValue(topic.getDocSubject());
				// The subject cell links to the record's view page by appending fdId to the view
				// URL.
				cell.setHref("/km/imissive/km_imissive_receive_main/kmImissiveReceiveMain.do?method=view&fdId="
						+ topic.getFdId());
				cells.add(cell);

				cell = new CellDataVO();
				cell.setCol("fdReceiveNum");
				// A null or empty receive number is replaced by a localized notice text from the
				// km-imissive resources.
				String fdReceiveNum = StringUtil
						.isNotNull(topic.getFdReceiveNum())
								? topic.getFdReceiveNum()
								: ResourceUtil
										.getString(
												"km-imissive:kmImissiveReceiveMain.fdReceiveNum.docNum.info");
				cell.setValue(fdReceiveNum);
				cells.add(cell);

				cell = new CellDataVO();
				cell.setCol("fdReceiveTime");
				// The receive time is formatted in "date" style using the current user's locale.
				cell.setValue(DateUtil.convertDateToString(
						topic.getFdReceiveTime(), "date",
						ResourceUtil.getLocaleByUser()));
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
