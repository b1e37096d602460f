/*
 * Serves one page of the knowledge maps created by a given person, as JSON for a portlet.
 * getDataList reads the paging and sort parameters and screens the sort field through checkOrderBy
 * before it reaches the HQL order clause. It then queries kmsKmapsMainService with a creator
 * filter and flattens each map into a JSON item. The items and the Page are wrapped together in a
 * PageBean built by reflection, which becomes the only element of the returned list.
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
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmsKmapsPersonalPortlet implements IXMLDataBean {

	private IKmsKmapsMainService kmsKmapsMainService;

	/**
	 * Accepts only comma-separated property paths, each optionally followed by asc or desc, such
	 * as "docCreateTime desc, fdId"; text with quotes, parentheses or semicolons fails the match.
	 */
	private static final Pattern ORDER_BY_PATTERN = Pattern.compile(
			"[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?(\\s*,\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?)*");

	/**
	 * Returns the trimmed value when it matches the whole pattern and null otherwise, so a
	 * rejected sort reaches HQLInfo as null.
	 */
	private static String checkOrderBy(String orderby) {
		if (orderby == null) {
			return null;
		}
		String value = orderby.trim();
		return ORDER_BY_PATTERN.matcher(value).matches() ? value : null;
	}

	public List getDataList(RequestContext requestInfo) throws Exception {
		JSONArray jsonArray = new JSONArray();
		String s_pageno = requestInfo.getParameter("pageno");
		String s_rowsize = requestInfo.getParameter("rowsize");
		String orderby = checkOrderBy(requestInfo.getParameter("orderby"));
		// 降序为"down"，其它为升序
		String ordertype = requestInfo.getParameter("ordertype");
		boolean isReserve = false;
		if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
			isReserve = true;
		}

		// 取得页码
		int pageno = 0;
		// 取得每页记录数
		int rowsize = 5;

		// Absent or empty values keep the defaults 0 and 5, while a non-numeric pageno or rowsize
		// makes Integer.parseInt throw NumberFormatException out of this method.
		if (s_pageno != null && s_pageno.length() > 0) {
			pageno = Integer.parseInt(s_pageno);
		}
		if (s_rowsize != null && s_rowsize.length() > 0) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		// Only the end of the clause is checked: "docCreateTime" becomes "docCreateTime desc" and
		// "fdOrder asc, docCreateTime" becomes "fdOrder asc, docCreateTime desc", but a clause
		// that already ends in asc or desc is left as is.
		if (isReserve && orderby != null
				&& !orderby.matches("(?is).*\\s(asc|desc)")) {
			orderby += " desc";
		}
		String fdPersonId = requestInfo.getParameter("fdPersonId");
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy(orderby);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setWhereBlock("kmsKmapsMain.docCreator.fdId = :docCreatorId");
		hqlInfo.setParameter("docCreatorId", fdPersonId);
		Page page = kmsKmapsMainService.findPage(hqlInfo);
		page.setPagingListSize(6);
		List<KmsKmapsMain> kmapsList = page.getList();

		Iterator<KmsKmapsMain> iterator = kmapsList.iterator();
		JSONArray itemList = new JSONArray();
		while (iterator.hasNext()) {
			KmsKmapsMain kmaps = iterator.next();
			JSONObject dataObject = new JSONObject();
			dataObject.put("fdId", kmaps.getFdId());
			dataObject
					.put("docSubject", StringUtil.XMLEscape(kmaps.getDocSubject()));
			dataObject.put("docCategoryName", StringUtil.XMLEscape(kmaps
					.getDocCategory().getFdName()));
			dataObject.put("docAuthorName", kmaps.getDocCreator().getFdName());
			dataObject.put("docReadCount", kmaps.getDocReadCount());
			dataObject.put("docEvalCount", kmaps.getDocEvalCount());
			dataObject.put("docCreateTime", DateUtil.convertDateToString(
					kmaps.getDocCreateTime(), "datetime", requestInfo
							.getLocale()));
			itemList.add(dataObject);
		}

		// PageBean is looked up by class name, built through its Page constructor and given the
		// items through setItemList; a missing class or method surfaces as a reflection exception.
		Class clas = Class.forName("com.selnotix.kmss.kms.common.util.PageBean");
		Constructor<?> PageBean = clas.getConstructor(Page.class);
		Object pageBean = PageBean.newInstance(page);
		Method method = clas.getMethod("setItemList", JSONArray.class);
		method.invoke(pageBean, itemList);
		jsonArray.add(pageBean);
		return jsonArray;
	}

	public void setKmsKmapsMainService(IKmsKmapsMainService kmsKmapsMainService) {
		this.kmsKmapsMainService = kmsKmapsMainService;
	}
}
