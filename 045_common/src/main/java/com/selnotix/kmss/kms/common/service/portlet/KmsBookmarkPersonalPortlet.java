/*
 * Serves the current user's bookmarks to a portlet as JSON. It returns either a page of bookmarks,
 * optionally filtered by category and sorted by a checked order-by clause, or the bookmark
 * categories under a parent. Both queries are built as HQLInfo and run through the two injected
 * services, which the setters must supply before either method is called.
 */
package com.selnotix.kmss.kms.common.service.portlet;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.common.service.spring.KmsBaseDataBeanService;
import com.selnotix.kmss.kms.common.util.PageBean;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkCategory;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkMain;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkCategoryService;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkMainService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.StringUtil;
import com.sunbor.web.tag.Page;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 个人收藏服务
 */
public class KmsBookmarkPersonalPortlet extends KmsBaseDataBeanService{

	private ISysBookmarkCategoryService sysBookmarkCategoryService;
	private ISysBookmarkMainService sysBookmarkMainService;

	/**
	 * Accepts one or more comma-separated dotted identifiers, each optionally followed by asc or
	 * desc in any case; for example "docCreateTime desc, fdId" matches, but text with parentheses,
	 * quotes or semicolons does not.
	 */
	private static final Pattern ORDER_BY_PATTERN = Pattern.compile(
			"^\\s*[A-Za-z_][\\w.]*(\\s+(?i:asc|desc))?(\\s*,\\s*[A-Za-z_][\\w.]*(\\s+(?i:asc|desc))?)*\\s*$");

	/**
	 * Returns the clause unchanged when it matches, or null when it is missing or rejected, so no
	 * order is applied.
	 */
	private static String checkOrderBy(String orderby) {
		if (orderby == null || !ORDER_BY_PATTERN.matcher(orderby).matches()) {
			return null;
		}
		return orderby;
	}

	public JSON getBookmarkPersonal(RequestContext requestInfo)
			throws Exception {
		String s_pageno = requestInfo.getParameter("pageno");
		String s_rowsize = requestInfo.getParameter("rowsize");
		String orderby = checkOrderBy(requestInfo.getParameter("orderby"));
		String ordertype = requestInfo.getParameter("ordertype");
		boolean isReserve = false;
		// Only "down", in any case, reverses the order; any other or missing value keeps it.
		if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
			isReserve = true;
		}
		// 当前页
		int pageno = 0;
		// 每页记录数
		int rowsize = 5;

		// Empty parameters keep the defaults of page 0 and 5 rows, and a non-numeric value makes
		// parseInt throw NumberFormatException.
		if (s_pageno != null && s_pageno.length() > 0) {
			pageno = Integer.parseInt(s_pageno);
		}
		if (s_rowsize != null && s_rowsize.length() > 0) {
			rowsize = Integer.parseInt(s_rowsize);
		}
		// Appends desc only when a checked clause exists, so "fdOrder" with ordertype down becomes
		// "fdOrder desc".
		if (isReserve && orderby != null) {
			orderby += " desc";
		}
		String fdCategoryId = requestInfo.getParameter("fdCategoryId");
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy(orderby);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		if(StringUtil.isNotNull(fdCategoryId)){
			hqlInfo.setWhereBlock("sysBookmarkMain.docCreator.fdId = :docCreatorId and sysBookmarkMain.docCategory.fdId =:fdCategoryId");
			hqlInfo.setParameter("fdCategoryId", fdCategoryId);
		}else{
			hqlInfo.setWhereBlock("sysBookmarkMain.docCreator.fdId = :docCreatorId");
		}
		// Bound in both branches, since each where block uses :docCreatorId.
		hqlInfo.setParameter("docCreatorId", UserUtil.getUser().getFdId());
		Page page = this.sysBookmarkMainService.findPage(hqlInfo);
		page.setPagingListSize(6);
		List<SysBookmarkMain> sysBookmarkList = page.getList();
		Iterator<SysBookmarkMain> iterator = sysBookmarkList.iterator();
		net.sf.json.JSONArray itemList = new net.sf.json.JSONArray();
		while(iterator.hasNext()){
			SysBookmarkMain bookmark = iterator.next();
			net.sf.json.JSONObject dataObject = new net.sf.json.JSONObject();
			dataObject.put("fdId", bookmark.getFdId());
			// Escapes only the subject for XML. Category and creator names pass through as they
			// are, and a bookmark without a category gets an empty name.
			dataObject.put("docSubject", com.selnotix.kmss.util.StringUtil.XMLEscape(bookmark.getDocSubject()));
			dataObject.put("docCategoryName", bookmark.getDocCategory()!=null ? bookmark.getDocCategory().getFdName() : "");
			dataObject.put("docCreatorName", bookmark.getDocCreator().getFdName());
			String fdUrl = bookmark.getFdUrl();
			// A path starting with a slash gets the context path in front, so "/km/doc.jsp" under
			// "/app" becomes "/app/km/doc.jsp"; other URLs are left unchanged.
			if(fdUrl.startsWith("/")){
				fdUrl = requestInfo.getContextPath() + fdUrl;
			}
			dataObject.put("href", fdUrl);
			dataObject.put("docCreateTime", DateUtil.convertDateToString(bookmark.getDocCreateTime(), "datetime", requestInfo.getLocale()));
			itemList.add(dataObject);
		}
		// The paging data comes from the Page result, and its item list is replaced with the built
		// JSON items.
		PageBean pageBean = new PageBean(page);
		pageBean.setItemList(itemList);
		return pageBean;
	}
	
	/**
	 * Lists categories as text/value pairs sorted by fdOrder. They come from the top level when
	 * fdId is empty and from the children of fdId otherwise, and each must be type 1, or type 2
	 * created by the current user.
	 */
	public JSON getBookmarkCategoryList(RequestContext requestInfo)
			throws Exception {
		net.sf.json.JSONArray jsonArray = new net.sf.json.JSONArray();
		net.sf.json.JSONObject jsonObject = new net.sf.json.JSONObject();
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setOrderBy("sysBookmarkCategory.fdOrder ASC");
		String fdId = requestInfo.getParameter("fdId");
		if(StringUtil.isNull(fdId)){
			hqlInfo.setWhereBlock("sysBookmarkCategory.fdParent is null and (sysBookmarkCategory.fdCategoryType = 1 or sysBookmarkCategory.fdCategoryType = 2 and sysBookmarkCategory.docCreator = :docCreator)");
			hqlInfo.setParameter("docCreator", UserUtil.getUser());
		}else{
			hqlInfo.setWhereBlock("sysBookmarkCategory.fdParent.fdId = :fdParentId and (sysBookmarkCategory.fdCategoryType = 1 or sysBookmarkCategory.fdCategoryType = 2 and sysBookmarkCategory.docCreator = :docCreator)");
			hqlInfo.setParameter("fdParentId", fdId);
			hqlInfo.setParameter("docCreator", UserUtil.getUser());
		}
		List<SysBookmarkCategory> categoryList = this.sysBookmarkCategoryService.findList(hqlInfo);
		if(categoryList==null || categoryList.isEmpty()){
			return jsonArray;
		}else if(categoryList.size()>=1){
			for(int i=0; i<categoryList.size(); i++){
				SysBookmarkCategory category = categoryList.get(i);
				jsonObject.put("text", category.getFdName());
				jsonObject.put("value", category.getFdId());
				jsonArray.add(jsonObject);
			}
		}
		return jsonArray;
	}
	
	public void setSysBookmarkCategoryService(
			ISysBookmarkCategoryService sysBookmarkCategoryService) {
		this.sysBookmarkCategoryService = sysBookmarkCategoryService;
	}
	
	public void setSysBookmarkMainService(
			ISysBookmarkMainService sysBookmarkMainService) {
		this.sysBookmarkMainService = sysBookmarkMainService;
	}
}
