/*
 * Serves category pages for business authorization records. New and edited forms get the numbering
 * mapping type "2" unless a stored value other than "0" exists or the page is a view, and the list
 * query can filter on part of the name.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.lbpmext.businessauth.forms.LbpmExtBusinessAuthInfoCateForm;
import com.selnotix.kmss.sys.lbpmext.businessauth.service.ILbpmExtBusinessAuthInfoCateService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LbpmExtBusinessAuthInfoCateAction extends ExtendAction {

	private ILbpmExtBusinessAuthInfoCateService lbpmExtBusinessAuthInfoCateService;

	@Override
	protected ILbpmExtBusinessAuthInfoCateService getServiceImp(
			HttpServletRequest request) {
		if (lbpmExtBusinessAuthInfoCateService == null) {
			lbpmExtBusinessAuthInfoCateService = (ILbpmExtBusinessAuthInfoCateService) getBean(
					"lbpmExtBusinessAuthInfoCateService");
		}
		return lbpmExtBusinessAuthInfoCateService;
	}

	/**
	 * 创建表单实例对象
	 */
	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		// Every new category starts with numbering type "2".
		super.createNewForm(mapping, form, request, response);
		LbpmExtBusinessAuthInfoCateForm AuthInfoCateForm = (LbpmExtBusinessAuthInfoCateForm) form;
		AuthInfoCateForm.getSysNumberMainMappForm().setFdType("2");
		return AuthInfoCateForm;
	}

	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		super.loadActionForm(mapping, form, request, response);
		LbpmExtBusinessAuthInfoCateForm AuthInfoCateForm = (LbpmExtBusinessAuthInfoCateForm) form;
		String method = AuthInfoCateForm.getMethod();
		String fdType = AuthInfoCateForm.getSysNumberMainMappForm().getFdType();
		// Outside view pages, an empty or "0" type is replaced by "2". For example, edit with "0"
		// shows "2", view with "0" keeps "0", and a type of "1" is always kept.
		if (!"view".equals(method)
				&& (StringUtil.isNull(fdType) || "0".equals(fdType))) {
			AuthInfoCateForm.getSysNumberMainMappForm().setFdType("2");
		}
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		// The name filter matches anywhere in the name: q.fdName=abc binds "%abc%". The trailing "
		// and " is closed by "1 = 1", giving "w and lbpmExtBusinessAuthInfoCate.fdName like
		// :fdName and 1 = 1". Without the parameter the where block is unchanged.
		String fdName = request.getParameter("q.fdName");
		if (StringUtil.isNotNull(fdName)) {
			StringBuffer whereBlock = new StringBuffer();
			if (StringUtil.isNotNull(hqlInfo.getWhereBlock())) {
				whereBlock.append(hqlInfo.getWhereBlock() + " and ");
			}
			whereBlock.append(
					"lbpmExtBusinessAuthInfoCate.fdName like :fdName and ");
			hqlInfo.setParameter("fdName", "%" + fdName + "%");
			whereBlock.append("1 = 1");
			hqlInfo.setWhereBlock(whereBlock.toString());
		}

	}

}
