/*
 * Points the inherited category actions at the public category service and adds a request that
 * reports whether the selected categories have child categories.
 */
package com.selnotix.kmss.sys.bookmark.actions;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkPublicCategoryService;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysBookmarkPublicCategoryAction
		extends SysBookmarkCategoryAction {
	protected ISysBookmarkPublicCategoryService sysBookmarkPublicCategoryService;

	@Override
	@SuppressWarnings("unchecked")
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (sysBookmarkPublicCategoryService == null) {
			sysBookmarkPublicCategoryService = (ISysBookmarkPublicCategoryService) getBean(
					"sysBookmarkPublicCategoryService");
		}
		return sysBookmarkPublicCategoryService;
	}

	public ActionForward hasSubCategory(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The selects parameter is split on commas, so "a,b" gives the ids {"a","b"}, and the
		// service answers once for the whole set.
		String idstr = request.getParameter("selects");
		String[] ids = idstr.split(",");
		boolean bool = ((ISysBookmarkPublicCategoryService) getServiceImp(request)).hasSubCategory(ids);
		// Writes the plain text true or false as the response body and returns no forward.
		response.getWriter().print(bool);
		return null;
	}

}
