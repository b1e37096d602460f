/*
 * Web action for RSS categories. It looks up the category service bean by name on first use and
 * caches it. When a new category form is built and the request carries a parentId, it loads that
 * category and copies its id and name into the form, so the new category starts under it.
 */
package com.selnotix.kmss.sys.rss.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.rss.forms.SysRssCategoryForm;
import com.selnotix.kmss.sys.rss.model.SysRssCategory;
import com.selnotix.kmss.sys.rss.service.ISysRssCategoryService;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

public class SysRssCategoryAction extends ExtendAction {

	protected ISysRssCategoryService sysRssCategoryService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// The service field stays null until the first call, then holds the bean for later calls
		// on this action.
		if (sysRssCategoryService == null) {
			sysRssCategoryService = (ISysRssCategoryService) getBean("sysRssCategoryService");
		}
		return sysRssCategoryService;
	}

	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		SysRssCategoryForm newForm = (SysRssCategoryForm) super.createNewForm(
				mapping, form, request, response);
		String selectdId = request.getParameter("parentId");
		// Without parentId, the form is returned as the base class built it, with no parent
		// preset.
		if (StringUtil.isNotNull(selectdId)) {
			SysRssCategory category = (SysRssCategory) this
					.getServiceImp(request).findByPrimaryKey(selectdId);
			newForm.setFdParentId(category.getFdId());
			newForm.setFdParentName(category.getFdName());
		}
		return newForm;
	}
}
