/*
 * Serves the outgoing-document portlet as JSON. listPortlet asks the injected service for a map
 * holding a "datas" JSONArray and a "page" Page. It returns the array as is for the "classic"
 * dataview; otherwise getListDataJson turns the page's records into a table of column definitions
 * and rows.
 */
package com.selnotix.kmss.km.imissive.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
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
 * 发文公文主要内容
 */
@Controller
@RequestMapping("/data/km-imissive/kmImissiveSendMainPortlet")
public class KmImissiveSendMainPortletController {
	
	/**
	 * Injected through the setter below and used for each portlet request.
	 */
	private IKmImissiveSendMainService kmImissiveSendMainService;


	public void setKmImissiveSendMainService(IKmImissiveSendMainService kmImissiveSendMainService) {
		this.kmImissiveSendMainService = kmImissiveSendMainService;
	}


	@RequestMapping(value = "/listPortlet", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public RestResponse<?> listPortlet(HttpServletRequest request, HttpServletResponse response) throws Exception {
	    RequestContext requestCtx = new RequestContext(request, true);
		Map<String, ?> rtnMap = null;
		try {
			// A failure in the service becomes an error response carrying the exception message,
			// so no exception leaves this method from this call.
			rtnMap = kmImissiveSendMainService.listPortlet(requestCtx);
		} catch (Exception e) {
			return RestResponse.error("error.httpStatus.500", e.getMessage());
		}
		JSONArray datas = (JSONArray) rtnMap.get("datas");
		Page page = (Page) rtnMap.get("page");
		String dataview = requestCtx.getParameter("dataview");
		// Any dataview value other than "classic", including none at all, gets the table form.
		if ("classic".equals(dataview)) { //经典
			return RestResponse.ok(datas);
		} else { //生态
			return RestResponse.ok(getListDataJson(page, requestCtx));
		}
	}
	
	/**
	 * Defines four columns with the id column hidden, then builds one row per record with cells in
	 * the same column order. A null or empty page list gives a table with columns and no rows.
	 */
	private TableDataVO getListDataJson(Page pageData, RequestContext request) {
		TableDataVO table = new TableDataVO();
		//数据行
		List<RowDataVO> datas = new ArrayList<RowDataVO>();
		//列定义
		List<ColumnDataVO> columns = new ArrayList<ColumnDataVO>();
		ColumnDataVO col = new ColumnDataVO();
		col.setProperty("fdId");
		col.setRenderType("hidden");
		columns.add(col);
		
		col = new ColumnDataVO();
		col.setProperty("docSubject");
		col.setTitle(ResourceUtil.getString("km-imissive:kmImissiveSendMain.docSubject"));
		columns.add(col);
		
		col = new ColumnDataVO();
		col.setProperty("fdDocNum");
		col.setTitle(ResourceUtil.getString("km-imissive:kmImissiveSendMain.fdDocNum"));
		columns.add(col);
		
		col = new ColumnDataVO();
		col.setProperty("fdDraftTime");
		col.setTitle(ResourceUtil.getString("km-imissive:kmImissiveSendMain.fdDraftTime"));
		columns.add(col);
		
		@SuppressWarnings("unchecked")
		List<KmImissiveSendMain> topics = pageData.getList();
		if (topics != null && !topics.isEmpty()) {
			RowDataVO rowData = null;
			List<CellDataVO> cells = null;
			CellDataVO cell = null;
			for (KmImissiveSendMain topic : topics) {
				rowData = new RowDataVO();
				cells = new ArrayList<CellDataVO>();
				cell = new CellDataVO();
				cell.setCol("fdId");
				cell.setValue(topic.getFdId());
				cells.add(cell);
				
				cell = new CellDataVO();
				cell.setCol("docSubject");
				cell.setValue(topic.getDocSubject());
				// The subject cell links to the document's view page by its id.
				cell.setHref("/km/imissive/km_imissive_send_main/kmImissiveSendMain.do?method=view&fdId="+topic.getFdId());
				cells.add(cell);
				
				cell = new CellDataVO();
				cell.setCol("fdDocNum");
				// An empty document number is replaced by the localized placeholder text.
				String fdDocNum = StringUtil.isNotNull(topic.getFdDocNum()) ? topic.getFdDocNum() :
					ResourceUtil.getString("km-imissive:kmImissiveSendMain.docNum.info");
				cell.setValue(fdDocNum);
				cells.add(cell);
				
				cell = new CellDataVO();
				cell.setCol("fdDraftTime");
				// The draft time is formatted as a date only, in the current user's locale.
				cell.setValue(DateUtil.convertDateToString(topic.getFdDraftTime(), "date", ResourceUtil.getLocaleByUser()));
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
