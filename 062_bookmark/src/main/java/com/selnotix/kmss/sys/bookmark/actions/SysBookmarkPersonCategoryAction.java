/*
 * Reuses the category action's form setup and JSON tree handler, but points them at the personal
 * category service, which getServiceImp looks up by bean name once and caches.
 */
package com.selnotix.kmss.sys.bookmark.actions;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkPersonCategoryService;

import javax.servlet.http.HttpServletRequest;

public class SysBookmarkPersonCategoryAction
		extends SysBookmarkCategoryAction {
	protected ISysBookmarkPersonCategoryService sysBookmarkPersonCategoryService;

	@Override
	@SuppressWarnings("unchecked")
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (sysBookmarkPersonCategoryService == null) {
			sysBookmarkPersonCategoryService = (ISysBookmarkPersonCategoryService) getBean(
					"sysBookmarkPersonCategoryService");
		}
		return sysBookmarkPersonCategoryService;
	}

}
