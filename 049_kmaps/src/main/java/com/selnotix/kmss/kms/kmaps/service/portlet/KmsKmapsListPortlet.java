/*
 * Answers a portlet's paged list request for maps. Request parameters select an optional
 * intro-only filter, a category, a sort order and paging. The query goes through
 * IKmsKmapsMainService.findPage, and each KmsKmapsMain on the page becomes a JSON object with an
 * escaped subject and category name. The page and its items are then wrapped in a PageBean built
 * by reflection and returned as a one-element array.
 */
package com.selnotix.kmss.kms.kmaps.service.portlet;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsMainService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmsKmapsListPortlet implements IXMLDataBean {

	private IKmsKmapsMainService kmsKmapsMainService;

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		JSONArray jsonArray = new JSONArray();
		HQLInfo hqlInfo = new HQLInfo();
		String templateId = requestInfo.getParameter("fdCategoryId");
		String s_pageno = requestInfo.getParameter("pageno");
		String s_rowsize = requestInfo.getParameter("rowsize");
		String orderby = requestInfo.getParameter("orderby");
		String ordertype = requestInfo.getParameter("ordertype");
		String s_block = requestInfo.getParameter("s_block");
		boolean isReserve = false;
		// Starts from a neutral condition so each optional filter can be appended with a leading "
		// and ".
		String whereBlock = "1 = 1";

		// Only the exact value "intro" adds the filter; null, empty or any other value leaves it
		// out.
		if ((s_block != null) && (s_block.length() > 0)
				&& (s_block.equals("intro"))) {
			whereBlock += " and kmsKmapsMain.docIntrCount>0";
		}
		if (StringUtil.isNotNull(templateId)) {
			whereBlock += " and kmsKmapsMain.docCategory.fdId = :templateId";
			hqlInfo.setParameter("templateId", templateId);
		}
		// The match ignores case, so "down" or "DOWN" requests descending order; any other value
		// adds no direction suffix.
		if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
			isReserve = true;
		}

		// When the parameters are absent or empty, the defaults are page 0 and 10 rows; a
		// non-numeric value makes Integer.parseInt throw NumberFormatException.
		int pageno = 0;
		int rowsize = 10;
		if ((s_pageno != null) && (s_pageno.length() > 0)) {
			pageno = Integer.parseInt(s_pageno);
		}
		if ((s_rowsize != null) && (s_rowsize.length() > 0)) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		// only plain property paths may reach the order-by clause
		if (orderby != null && !orderby.matches("[\\w.]+")) {
			orderby = null;
		}
		// E.g. orderby "docCreateTime" with ordertype "down" becomes "docCreateTime desc"; with no
		// orderby, no direction is added.
		if (isReserve && orderby != null)
			orderby = orderby + " desc";

		hqlInfo.setOrderBy(orderby);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setWhereBlock(whereBlock);

		Page page = null;
		page = kmsKmapsMainService.findPage(hqlInfo);
		page.setPagingListSize(6);
		List<KmsKmapsMain> kmapList = page.getList();
		Iterator<KmsKmapsMain> iterator = kmapList.iterator();
		JSONArray itemList = new JSONArray();
		while (iterator.hasNext()) {
			KmsKmapsMain kmsKmapsMain = iterator.next();
			JSONObject dataObject = new JSONObject();
			dataObject.put("fdId", kmsKmapsMain.getFdId());
			dataObject.put("docSubject",
					StringUtil.XMLEscape(kmsKmapsMain.getDocSubject()));
			dataObject.put("docCategoryName",
					StringUtil.XMLEscape(kmsKmapsMain.getDocCategory()
							.getFdName()));
			dataObject.put("docCreator", kmsKmapsMain.getDocCreator()
					.getFdName());
			dataObject.put("docReadCount", kmsKmapsMain.getDocReadCount());
			dataObject.put("docEvalCount", kmsKmapsMain.getDocEvalCount());
			dataObject.put("docCreateTime", DateUtil.convertDateToString(
					kmsKmapsMain.getDocCreateTime(), "yyyy-MM-dd"));
			// Links to the map's view action under the current context path, e.g. context "/app"
			// and fdId "abc" give
			// /app/kms/kmaps/kms_kmaps_main/kmsKmapsMain.do?method=view&fdId=abc.
			dataObject
					.put("fdUrl",
							requestInfo.getContextPath()
									+ "/kms/kmaps/kms_kmaps_main/kmsKmapsMain.do?method=view&fdId="
									+ kmsKmapsMain.getFdId());
			itemList.add(dataObject);
		}

		// PageBean is loaded by name and must have a public constructor taking a Page and a public
		// setItemList(JSONArray); if either is missing, reflection throws.
		Class clas = Class.forName("com.selnotix.kmss.kms.common.util.PageBean");
		Constructor PageBean = clas.getConstructor(new Class[] { Page.class });
		Object pageBean = PageBean.newInstance(new Object[] { page });

		Method method = clas.getMethod("setItemList",
				new Class[] { JSONArray.class });
		method.invoke(pageBean, new Object[] { itemList });
		jsonArray.add(pageBean);
		return jsonArray;
	}

	public void setKmsKmapsMainService(
			IKmsKmapsMainService kmsKmapsMainService) {
		this.kmsKmapsMainService = kmsKmapsMainService;
	}

}
