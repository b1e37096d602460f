/*
 * Serves one page of a wiki document's edition history as JSON. findVersionList reads fdFirstId,
 * paging and sort parameters from the request and passes orderby through checkOrderBy. It then
 * queries kmsWikiMain records sharing that fdFirstId with fdLastEdition 1 or 2. Each record
 * becomes a JSON item with version, creator, creation date, reason and view link, placed in a
 * PageBean built from the query's Page.
 */
package com.selnotix.kmss.kms.wiki.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.common.service.spring.KmsBaseDataBeanService;
import com.selnotix.kmss.kms.common.util.PageBean;
import com.selnotix.kmss.kms.wiki.model.KmsWikiMain;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiMainService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmsWikiMainVersion extends KmsBaseDataBeanService {

	private IKmsWikiMainService kmsWikiMainService;

	/**
	 * Matches one sort term: a property path that starts with a letter or underscore, optionally
	 * followed by asc or desc in any letter case.
	 */
	private static final Pattern ORDER_ITEM = Pattern
			.compile("[A-Za-z_][\\w.]*(\\s+(?i:asc|desc))?");

	public void setKmsWikiMainService(IKmsWikiMainService kmsWikiMainService) {
		this.kmsWikiMainService = kmsWikiMainService;
	}

	/**
	 * Returns the value unchanged only when every comma-separated term, trimmed, matches
	 * ORDER_ITEM; otherwise it returns null and no caller-supplied order is used. For example,
	 * "docCreateTime desc, fdVersion" passes, while "fdVersion)" gives null.
	 */
	private static String checkOrderBy(String orderby) {
		if (orderby == null) {
			return null;
		}
		for (String item : orderby.split(",")) {
			if (!ORDER_ITEM.matcher(item.trim()).matches()) {
				return null;
			}
		}
		return orderby;
	}

	public JSON findVersionList(RequestContext request) throws Exception {
		String fdFirstId = request.getParameter("fdFirstId");
		String s_pageno = request.getParameter("pageno");
		String s_rowsize = request.getParameter("rowsize");
		String ordertype = request.getParameter("ordertype");
		String orderby = checkOrderBy(request.getParameter("orderby"));
		boolean isReserve = false;

		// Without fdFirstId there is no history to look up, so the caller gets null rather than an
		// empty PageBean.
		if (StringUtil.isNull(fdFirstId)) {
			return null;
		}

		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "kmsWikiMain.fdFirstId = :fdFirstId and kmsWikiMain.fdLastEdition in (2,1)";
		hqlInfo.setParameter("fdFirstId", fdFirstId);
		if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
			isReserve = true;
		}
		int pageno = 0;
		int rowsize = 10;
		// pageno defaults to 0 and rowsize to 10; a non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		if (s_pageno != null && s_pageno.length() > 0) {
			pageno = Integer.parseInt(s_pageno);
		}
		if (s_rowsize != null && s_rowsize.length() > 0) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		// For ordertype "down", " desc" is appended unless the trimmed string already ends in a
		// space plus asc or desc. So "fdVersion" becomes "fdVersion desc", and "a desc, b" becomes
		// "a desc, b desc" because only the end is checked.
		if (isReserve && orderby != null
				&& !orderby.trim().matches("(?is).*\\s(asc|desc)")) {
			orderby = orderby + " desc";
		}
		hqlInfo.setOrderBy(orderby);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setWhereBlock(whereBlock);
		Page page = kmsWikiMainService.findPage(hqlInfo);
		page.setPagingListSize(10);
		List<KmsWikiMain> wikiList = page.getList();
		Iterator<KmsWikiMain> iterator = wikiList.iterator();
		JSONArray itemList = new JSONArray();
		while (iterator.hasNext()) {
			KmsWikiMain kmsWikiMain = iterator.next();
			JSONObject dataObject = new JSONObject();
			dataObject.put("fdId", kmsWikiMain.getFdId());
			dataObject.put("fdVersion", kmsWikiMain.getFdVersion().toString());
			dataObject.put("docCreatorName", kmsWikiMain.getDocCreator().getFdName());
			// Keeps only the date part of the creation time, formatted as yyyy-MM-dd.
			dataObject.put("docCreateTime", DateUtil.convertDateToString(kmsWikiMain.getDocCreateTime(), "yyyy-MM-dd"));
			dataObject.put("fdReason", kmsWikiMain.getFdReason());
			dataObject.put("fdUrl", request.getContextPath() + "/kms/wiki/kms_wiki_main/kmsWikiMain.do?method=view&fdId=" + kmsWikiMain.getFdId() + "&forwardStr=stylepage");
			itemList.add(dataObject);
		}
		PageBean pageBean = new PageBean(page);
		pageBean.setItemList(itemList);
		return pageBean;
	}
}
