/*
 * Tells whether any of the given bookmark categories still holds something, checking each id for
 * child categories and then for bookmarks filed in it through two injected services; everything
 * else is inherited from the general category service implementation.
 */
package com.selnotix.kmss.sys.bookmark.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkCategoryService;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkMainService;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkPublicCategoryService;

import java.util.List;

public class SysBookmarkPublicCategoryServiceImp extends
		SysBookmarkCategoryServiceImp implements
		ISysBookmarkPublicCategoryService {
	private ISysBookmarkCategoryService sysBookmarkCategoryService;

	private ISysBookmarkMainService sysBookmarkMainService;

	@Override
	public boolean hasSubCategory(String[] ids) throws Exception {
		// A null array counts as holding nothing; an empty array also returns false because the
		// loop never runs.
		if (ids == null)
			return false;
		// The loop stops at the first hit: with ids {a, b} where a has no children but one
		// bookmark, both queries run for a and true is returned without b ever being queried.
		for (int i = 0; i < ids.length; i++) {
			// 子分类
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("fdParent.fdId = :fdParentId");
			hqlInfo.setParameter("fdParentId", ids[i]);
			List list = sysBookmarkCategoryService.findList(hqlInfo);
			if (list != null && list.size() > 0) {
				return true;
			}
			// 主文档
			HQLInfo hqlInfo1 = new HQLInfo();
			hqlInfo1.setWhereBlock("docCategory.fdId = :fdCategoryId");
			hqlInfo1.setParameter("fdCategoryId", ids[i]);
			List lst = sysBookmarkMainService.findList(hqlInfo1);
			if (lst != null && lst.size() > 0) {
				return true;
			}
		}
		return false;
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
