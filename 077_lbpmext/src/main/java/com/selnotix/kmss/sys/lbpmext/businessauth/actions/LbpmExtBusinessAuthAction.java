/*
 * Serves the pages and AJAX calls for business-authorization records. It looks up its two service
 * beans by name on first use and keeps them in fields. A new form is pre-filled with the category
 * named by the "category" request parameter. The paged list query takes that same parameter as a
 * filter, plus an optional name filter. An AJAX lookup returns one record's type as JSON.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.actions;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.lbpmext.businessauth.forms.LbpmExtBusinessAuthForm;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuth;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthCate;
import com.selnotix.kmss.sys.lbpmext.businessauth.service.ILbpmExtBusinessAuthCateService;
import com.selnotix.kmss.sys.lbpmext.businessauth.service.ILbpmExtBusinessAuthService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LbpmExtBusinessAuthAction extends ExtendAction {

	/**
	 * Stays null until getServiceImp first looks the bean up, then holds it for later calls.
	 */
	private ILbpmExtBusinessAuthService lbpmExtBusinessAuthService;

	@Override
	protected ILbpmExtBusinessAuthService getServiceImp(HttpServletRequest request) {
		if (lbpmExtBusinessAuthService == null) {
			lbpmExtBusinessAuthService = (ILbpmExtBusinessAuthService) getBean("lbpmExtBusinessAuthService");
		}
		return lbpmExtBusinessAuthService;
	}

	private ILbpmExtBusinessAuthCateService lbpmExtBusinessAuthCateService;

	/**
	 * Looks up the category service by bean name on first use; createNewForm uses it to resolve
	 * the category parameter.
	 */
	public ILbpmExtBusinessAuthCateService getLbpmExtBusinessAuthCateService() {
		if (lbpmExtBusinessAuthCateService == null) {
			lbpmExtBusinessAuthCateService = (ILbpmExtBusinessAuthCateService) getBean("lbpmExtBusinessAuthCateService");
		}
		return lbpmExtBusinessAuthCateService;
	}


	@Override
    protected ActionForm createNewForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		super.createNewForm(mapping, form, request, response);
		LbpmExtBusinessAuthForm newForm = (LbpmExtBusinessAuthForm) super.createNewForm(mapping, form, request, response);
		String categoryId = request.getParameter("category");
		// The form gets a category id and name only when the parameter is non-empty and matches a
		// stored category; otherwise it is returned without them.
		if (StringUtil.isNotNull(categoryId)) {
			LbpmExtBusinessAuthCate cate = (LbpmExtBusinessAuthCate) getLbpmExtBusinessAuthCateService().findByPrimaryKey(categoryId);
			if (cate != null) {
				newForm.setFdCategoryId(cate.getFdId());
				newForm.setFdCategoryName(cate.getFdName());
			}
		}
		return newForm;
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		// Starts from the conditions the base class already set, so each filter below is joined
		// onto them with " and ".
		String whereBlock = hqlInfo.getWhereBlock();
		String fdCategroyId = request.getParameter("category");
		if (StringUtil.isNotNull(fdCategroyId)) {
			// For category=abc this adds a category-id condition with :fdCategroyId bound to
			// "abc".
			whereBlock = StringUtil.linkString(whereBlock, " and ", "fdCategroy.fdId = :fdCategroyId");
			hqlInfo.setParameter("fdCategroyId", fdCategroyId);
		}
		// 名称
		String fdName = request.getParameter("q.fdName");
		if (StringUtil.isNotNull(fdName)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ", "fdName like :fdName");
			// Wrapping the value in % makes a substring match: q.fdName=leave binds "%leave%".
			hqlInfo.setParameter("fdName", "%" + fdName + "%");
		}

		hqlInfo.setWhereBlock(whereBlock.toString());
	}
	
	public ActionForward ajaxGetData(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        JSONArray jsonArr = new JSONArray();
        String fdId = request.getParameter("fdId");
        LbpmExtBusinessAuth result = (LbpmExtBusinessAuth) getServiceImp(request).findByPrimaryKey(fdId);
        // An unknown id writes an empty array "[]"; a found record writes a one-element array such
        // as [{"fdType":...}].
        if(result != null) {
            JSONObject object = new JSONObject();
            object.put("fdType", result.getFdType());
            jsonArr.add(object);
        }
        // The encoding is set before getWriter is called, because under the servlet API it takes
        // effect only if set first.
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(jsonArr.toString());
        return null;
    }

}
