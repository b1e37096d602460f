/*
 * Handles web requests for bookmark categories. It looks up its service beans by name from the
 * bean container on first use. createNewForm fills a new category form with the parent named by
 * the parentId request parameter, and tree writes the category tree as a JSON array. Subclasses
 * change the service by overriding getServiceImp, so the parent lookup in createNewForm uses
 * whichever service the subclass returns.
 */
package com.selnotix.kmss.sys.bookmark.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.bookmark.forms.SysBookmarkCategoryForm;
import com.selnotix.kmss.sys.bookmark.model.SysBookmarkCategory;
import com.selnotix.kmss.sys.bookmark.service.ISysBookmarkCategoryService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysBookmarkCategoryAction extends ExtendAction {
	protected ISysBookmarkCategoryService sysBookmarkCategoryService;

	@Override
	@SuppressWarnings("unchecked")
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// The service is looked up by bean name once and cached in the field. Subclasses override
		// this method to supply their own category service.
		if (sysBookmarkCategoryService == null) {
			sysBookmarkCategoryService = (ISysBookmarkCategoryService) getBean(
					"sysBookmarkCategoryService");
		}
		return sysBookmarkCategoryService;
	}

	protected IXMLDataBean sysBookmarkCategoryTreeService;

	/**
	 * The tree data source is looked up by bean name on the first call and kept in
	 * sysBookmarkCategoryTreeService, and tree() reads its rows from here.
	 */
	protected IXMLDataBean getCategoryTreeService() {
		if (sysBookmarkCategoryTreeService == null) {
			sysBookmarkCategoryTreeService = (IXMLDataBean) getBean(
					"sysBookmarkCategoryTreeService");
		}
		return sysBookmarkCategoryTreeService;
	}

	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String cateid = request.getParameter("parentId");
		SysBookmarkCategoryForm categoryForm = (SysBookmarkCategoryForm) super.createNewForm(
				mapping,
				form, request, response);

		// A missing or empty parentId leaves the form as the superclass built it. An id that
		// matches no record does the same, because category is then null.
		if (StringUtil.isNotNull(cateid)) {
			SysBookmarkCategory category = (SysBookmarkCategory) getServiceImp(
					request)
							.findByPrimaryKey(cateid);
			if (category != null) {
				categoryForm.setFdParentId(category.getFdId());
				categoryForm.setFdParentName(category.getFdName());
			}
		}
		return categoryForm;
	}
	public ActionForward tree(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The content type is set before getWriter so that the JSON text is encoded as UTF-8.
		response.setContentType("application/json; charset=UTF-8");
		@SuppressWarnings("unchecked")
		List<Map<String, String>> list = getCategoryTreeService().getDataList(new RequestContext(request));
		JSONArray array = new JSONArray();
		for(int i=0;i<list.size();i++) {
			Map<String,String> tmpMap = list.get(i);
			JSONObject json = new JSONObject();
			// Each map entry becomes one JSON property, so a row holding keys k1 and k2 becomes an
			// object with exactly those two properties.
			json.putAll(tmpMap);
			array.element(json);
		}
		response.getWriter().print(array.toString());
		// The body is already written, so no forward is returned.
		return null;
	}
}
