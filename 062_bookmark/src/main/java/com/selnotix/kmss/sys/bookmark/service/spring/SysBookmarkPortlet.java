/*
 * Feeds a portlet list of bookmarks. buildHqlInfo turns the rowsize, type and cateid parameters
 * into a first-page query ordered newest first, and getDataList replaces each returned bookmark
 * with a map of subject, localized creation date, creator name and URL.
 */
package com.selnotix.kmss.sys.bookmark.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkMain;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkMainService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 便签簿的XML DataBean实现类<br>
 * 
 * 
 */
public class SysBookmarkPortlet implements IXMLDataBean {

	private ISysBookmarkMainService sysBookmarkMainService;

	public void setSysBookmarkMainService(
			ISysBookmarkMainService sysBookmarkMainService) {
		this.sysBookmarkMainService = sysBookmarkMainService;
	}

	@Override
    @SuppressWarnings("unchecked")
	public List getDataList(RequestContext requestInfo)
			throws Exception {
		HQLInfo hqlInfo = buildHqlInfo(requestInfo);
		List rtnList = sysBookmarkMainService.findPage(hqlInfo).getList();
		for (int i = 0; i < rtnList.size(); i++) {
			SysBookmarkMain sysBookmarkMain = (SysBookmarkMain) rtnList.get(i);
			Map map = new HashMap();
			map.put("text", sysBookmarkMain.getDocSubject());
			map.put("created", DateUtil.convertDateToString(sysBookmarkMain
					.getDocCreateTime(), "date", requestInfo.getLocale()));
			map.put("creator", sysBookmarkMain.getDocCreator().getFdName());
			map.put("href", sysBookmarkMain.getFdUrl());
			// Entries are replaced in place, so the list returned holds maps rather than
			// SysBookmarkMain objects.
			rtnList.set(i, map);
		}
		return rtnList;
	}

	private HQLInfo buildHqlInfo(RequestContext requestInfo)
			throws Exception {
		String para = requestInfo.getParameter("rowsize");
		String cateid = requestInfo.getParameter("cateid");
		String type = requestInfo.getParameter("type");
		// Defaults to 10 rows; a non-numeric rowsize makes parseInt throw.
		int rowsize = 10;

		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "";

		if (!StringUtil.isNull(para)) {
			rowsize = Integer.parseInt(para);
		}

		// "owner" limits the list to the current user's bookmarks and "doc" additionally to
		// knowledge documents; any other type applies no creator filter.
		if ("owner".equals(type)) {
			whereBlock = StringUtil
					.linkString(whereBlock, " and ",
							"sysBookmarkMain.docCreator.fdId = :docCreatorFdId");
			hqlInfo.setParameter("docCreatorFdId", UserUtil.getUser().getFdId());
		} else if ("doc".equals(type)) {
		    whereBlock = StringUtil.linkString(whereBlock, " and ",
	                "sysBookmarkMain.docCreator.fdId = :docCreatorFdId");
	        hqlInfo.setParameter("docCreatorFdId", UserUtil.getUser().getFdId());
	        whereBlock = StringUtil.linkString(whereBlock, " and ",
	                "sysBookmarkMain.fdModelName = 'com.selnotix.kmss.km.doc.model.KmDocKnowledge'");
		}
		if (StringUtil.isNotNull(cateid)) {
			whereBlock = StringUtil
					.linkString(
							whereBlock,
							" and ",
							"sysBookmarkMain.docCategory.fdHierarchyId like :docCategoryFdHierarchyId");
			// The hierarchy id only has to contain cateid, so bookmarks in any category whose
			// hierarchy id includes that id are listed.
			hqlInfo.setParameter("docCategoryFdHierarchyId", "%" + cateid + "%");
		}

		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy("sysBookmarkMain.docCreateTime desc");
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(rowsize);
		// Only the first page is fetched and no total count is computed.
		hqlInfo.setGetCount(false);
		return hqlInfo;
	}
}
