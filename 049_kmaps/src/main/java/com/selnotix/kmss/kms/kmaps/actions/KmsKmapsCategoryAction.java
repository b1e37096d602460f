/*
 * Administers kmaps categories on top of the simple-category action, using a category service bean
 * that is fetched once and cached. List pages are always ordered by fdOrder, placed last after any
 * order the caller asked for. Loading the edit form requires an fdId. When the category inherits
 * maintainers, loading it also puts on the request the names of the editors and readers collected
 * from its inheriting ancestors.
 */
package com.selnotix.kmss.kms.kmaps.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsCategory;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsCategoryService;
import com.selnotix.kmss.sys.simplecategory.actions.SysSimpleCategoryAction;
import com.selnotix.kmss.sys.simplecategory.forms.ISysSimpleCategoryForm;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

public class KmsKmapsCategoryAction extends SysSimpleCategoryAction {
	protected IKmsKmapsCategoryService kmsKmapsCategoryService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmsKmapsCategoryService == null) {
			kmsKmapsCategoryService = (IKmsKmapsCategoryService) getBean("kmsKmapsCategoryService");
		}
		return kmsKmapsCategoryService;
	}

	@Override
	protected String getFindPageOrderBy(HttpServletRequest request, String curOrderBy) throws Exception {
		// "x.fdName" becomes "x.fdName ,kmsKmapsCategory.fdOrder", an order already mentioning
		// fdOrder is kept as is, and a blank order yields "kmsKmapsCategory.fdOrder".
		if (StringUtil.isNotNull(curOrderBy)) {
			if (curOrderBy.indexOf("fdOrder") > -1) {
				return curOrderBy;
			}
			return curOrderBy + " ,kmsKmapsCategory.fdOrder";
		}
		return "kmsKmapsCategory.fdOrder";
	}
	
	/**
	 * 描述：加载表单，并在继承维护者时写入父级维护者和可阅读者
	 * @throws Exception 
	 */
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		ISysSimpleCategoryForm rtnForm = null;
		String id = request.getParameter("fdId");
		if (!StringUtil.isNull(id)) {
			KmsKmapsCategory model = (KmsKmapsCategory) getServiceImp(
					request).findByPrimaryKey(id);
			if (model != null) {
				rtnForm = (ISysSimpleCategoryForm) getServiceImp(
						request).convertModelToForm(
								(IExtendForm) form, model,
								new RequestContext(request));
				// The form carries the flag as a string, so only the exact text "true" triggers
				// loading the inherited names.
				if("true".equals(rtnForm.getFdIsinheritMaintainer())) {
					request.setAttribute("parentMaintainer", getParentMaintainer(model, request, false));
					request.setAttribute("parentMaintainer2", getParentMaintainer2(model, request, false));
				}
			}
			// When the conversion returns a different form object, it is stored under its form
			// name so the view renders that object.
			if (rtnForm != form) {
				request.setAttribute(getFormName(rtnForm, request), rtnForm);
			}
		}
		// Also reached when fdId is blank, because rtnForm is then never set.
		if (rtnForm == null) {
			throw new NoRecordException();
		}
	}
	
	/**
	 * 描述：获取父层所有维护者
	 */
	private String getParentMaintainer(ISysSimpleCategoryModel category, HttpServletRequest request, boolean isParent) throws Exception {
		// With isParent false the walk starts at the parent. It climbs while each ancestor has the
		// flag set to true and stops at the first null or false one, whose editors are left out.
		// Element 0 of joinProperty gives their fdName values joined by ";".
		List allEditors = new ArrayList();
		if(!isParent) {
			category = (ISysSimpleCategoryModel) category.getFdParent();
		}
		while (category != null && category.getFdIsinheritMaintainer() != null && category.getFdIsinheritMaintainer()) {
			ArrayUtil.concatTwoList(category.getAuthEditors(), allEditors);
			category = (ISysSimpleCategoryModel) category.getFdParent();
		}
		return (ArrayUtil.joinProperty(allEditors, "fdName", ";"))[0];
	}
	
	/**
	 * 描述：获取父层所有可阅读者
	 */
	private String getParentMaintainer2(ISysSimpleCategoryModel category, HttpServletRequest request, boolean isParent) throws Exception {
		// Walks the same ancestor chain as getParentMaintainer, but collects readers instead of
		// editors.
		List allReaders = new ArrayList();
		if(!isParent) {
			category = (ISysSimpleCategoryModel) category.getFdParent();
		}
		while (category != null && category.getFdIsinheritMaintainer() != null && category.getFdIsinheritMaintainer()) {
			ArrayUtil.concatTwoList(category.getAuthReaders(), allReaders);
			category = (ISysSimpleCategoryModel) category.getFdParent();
		}
		return (ArrayUtil.joinProperty(allReaders, "fdName", ";"))[0];
	}
}
