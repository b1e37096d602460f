/*
 * Serves a JSON list of the newest supervise main documents for a portal widget. listPortlet reads
 * the row count and builds an HQL query through getFindPageWhereBlock. It fetches only the first
 * page and hands the records to getListData, which turns them into a table of column definitions
 * and row cells. Without a type parameter only documents in status '30' are listed, and a category
 * parameter narrows the list by template category through CategoryUtil.buildChildrenWhereBlock.
 */
package com.selnotix.kmss.km.supervise.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.sys.category.interfaces.CategoryUtil;
import com.selnotix.kmss.sys.portal.cloud.dto.CellDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.ColumnDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.RowDataVO;
import com.selnotix.kmss.sys.portal.cloud.dto.TableDataVO;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.RestResponse;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 督办portlet页面接口
 */
@Controller
@RequestMapping(value = "/data/km-supervise/kmSuperviseMainPortlet")
public class KmSuperviseMainPortletController {

	/**
	 * Looked up from Spring by bean name on first call and cached on this controller instance.
	 */
	private IKmSuperviseMainService kmSuperviseMainService;

	public IKmSuperviseMainService getKmSuperviseMainService() {
		if (kmSuperviseMainService == null) {
			kmSuperviseMainService = (IKmSuperviseMainService) SpringBeanUtil.getBean("kmSuperviseMainService");
		}
		return kmSuperviseMainService;
	}

	/**
	 * rowsize defaults to 10 and is otherwise parsed as an integer, so a non-numeric value throws
	 * NumberFormatException out of the method. The query is sorted by creation time, newest first,
	 * and fixed to page 1 with rowsize rows. It skips the total count because only that one page
	 * is returned. Example: rowsize=5 returns the five most recently created matching documents.
	 */
	@RequestMapping(value = "/listPortlet", produces = { "application/json;charset=UTF-8" })
	@ResponseBody
	public RestResponse<?> listPortlet(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		RequestContext requestInfo = new RequestContext(request, true);
		String para = requestInfo
				.getParameter("rowsize");
		requestInfo.getParameter("type");
		requestInfo.getParameter("myFlow");
		int rowsize = 10;
		if (!StringUtil.isNull(para)) {
			rowsize = Integer.parseInt(para);
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(getFindPageWhereBlock(requestInfo, hqlInfo));
		hqlInfo.setOrderBy("kmSuperviseMain.docCreateTime desc");
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setGetCount(false);

		List<KmSuperviseMain> rtnList = getKmSuperviseMainService().findPage(hqlInfo).getList();
		return RestResponse.ok(getListData(rtnList, requestInfo));

	}

	private String getFindPageWhereBlock(RequestContext requestInfo,
			HQLInfo hqlInfo) throws Exception {
		String fdCategoryId = requestInfo
				.getParameter("fdCategoryId");
		String type = requestInfo.getParameter("type");
		// Starts from "1 = 1" when hqlInfo has no where block, so each later condition can be
		// joined with " and " without checking for an empty prefix.
		String whereBlock = StringUtil.isNotNull(hqlInfo.getWhereBlock()) ? hqlInfo.getWhereBlock() : "1 = 1";

		// An empty type applies the status filter '30'; any non-empty type leaves status
		// unrestricted here.
		if (StringUtil.isNull(type)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmSuperviseMain.docStatus = :docStatus");
			hqlInfo.setParameter("docStatus", "30");
		}
		if (StringUtil.isNotNull(fdCategoryId)) {
			String templateProperty = "kmSuperviseMain.docTemplate";
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					CategoryUtil.buildChildrenWhereBlock(fdCategoryId, null,
							templateProperty, hqlInfo));
		}
		return whereBlock;
	}

	/**
	 * Defines five columns, the first hidden, and one row per document. Each cell's col equals a
	 * column property, so every cell lands in its column. A null or empty list yields the columns
	 * with an empty data list. Each document needs a template and a creator, since their names are
	 * read without a null check.
	 */
	private Object getListData(List<KmSuperviseMain> rtnList, RequestContext requestInfo) {
		TableDataVO table = new TableDataVO();
		List<RowDataVO> datas = new ArrayList<>();
		List<ColumnDataVO> columns = new ArrayList<>();

		ColumnDataVO col = new ColumnDataVO();
		col.setProperty("fdId");
		col.setRenderType("hidden");
		columns.add(col);

		col = new ColumnDataVO();
		col.setProperty("catename");
		col.setTitle(ResourceUtil.getString("km-supervise:py.DuBanMoBan"));
		columns.add(col);

		col = new ColumnDataVO();
		col.setProperty("docSubject");
		col.setTitle(ResourceUtil.getString("km-supervise:kmSuperviseMain.docSubject"));
		columns.add(col);

		col = new ColumnDataVO();
		col.setProperty("docCreateTime");
		col.setTitle(ResourceUtil.getString("km-supervise:kmSuperviseMain.docCreateTime"));
		columns.add(col);

		col = new ColumnDataVO();
		col.setProperty("docCreator");
		col.setTitle(ResourceUtil.getString("km-supervise:kmSuperviseMain.docCreator"));
		columns.add(col);

		if (!ArrayUtil.isEmpty(rtnList)) {
			RowDataVO rowData = null;
			List<CellDataVO> cells = null;
			CellDataVO cell = null;
			for (KmSuperviseMain kmSuperviseMain : rtnList) {
				rowData = new RowDataVO();
				cells = new ArrayList<>();

				cell = new CellDataVO();
				cell.setCol("fdId");
				cell.setValue(kmSuperviseMain.getFdId());
				cells.add(cell);

				cell = new CellDataVO();
				cell.setCol("catename");
				cell.setValue(kmSuperviseMain.getDocTemplate().getFdName());
				cells.add(cell);

				cell = new CellDataVO();
				cell.setCol("docSubject");
				cell.setValue(kmSuperviseMain.getDocSubject());
				// Only the subject cell carries a link, pointing at the main document's view page
				// by its fdId.
				cell.setHref("/km/supervise/km_supervise_main/kmSuperviseMain.do?method=view&fdId="
						+ kmSuperviseMain.getFdId());
				cells.add(cell);

				cell = new CellDataVO();
				cell.setCol("docCreateTime");
				// Creation time is shown as a date only, formatted in the request locale.
				cell.setValue(DateUtil.convertDateToString(kmSuperviseMain.getDocCreateTime(),
						"date",
						requestInfo.getLocale()));
				cells.add(cell);

				cell = new CellDataVO();
				cell.setCol("docCreator");
				cell.setValue(kmSuperviseMain.getDocCreator().getFdName());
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
