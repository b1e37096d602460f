/*
 * Serves the pages for business-authorization categories and looks up its service bean by name on
 * first use. Each new category form has its numbering mapping set to type "2". The paged list can
 * be narrowed by a substring match on the category name.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.lbpmext.businessauth.forms.LbpmExtBusinessAuthCateForm;
import com.selnotix.kmss.sys.lbpmext.businessauth.service.ILbpmExtBusinessAuthCateService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LbpmExtBusinessAuthCateAction extends ExtendAction {
	private ILbpmExtBusinessAuthCateService lbpmExtBusinessAuthCateService;

	@Override
	protected ILbpmExtBusinessAuthCateService getServiceImp(HttpServletRequest request) {
		if (lbpmExtBusinessAuthCateService == null) {
			lbpmExtBusinessAuthCateService = (ILbpmExtBusinessAuthCateService) getBean("lbpmExtBusinessAuthCateService");
		}
		return lbpmExtBusinessAuthCateService;
	}

	@Override
    protected ActionForm createNewForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		super.createNewForm(mapping, form, request, response);		
		LbpmExtBusinessAuthCateForm authCateForm = (LbpmExtBusinessAuthCateForm) form;
		// Every new category form leaves here with its numbering mapping type set to "2".
		authCateForm.getSysNumberMainMappForm().setFdType("2");
		return authCateForm;
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);

		// 分类名称
		String fdName = request.getParameter("q.fdName");
		// When q.fdName is empty, the where block stays exactly as the base class set it.
		if (StringUtil.isNotNull(fdName)) {
			StringBuffer whereBlock = new StringBuffer();
			// Any existing condition is kept and joined with " and ".
			if (StringUtil.isNotNull(hqlInfo.getWhereBlock())) {
				whereBlock.append(hqlInfo.getWhereBlock() + " and ");
			}
			// For q.fdName=trip the block ends "lbpmExtBusinessAuthCate.fdName like :fdName and 1
			// = 1", with :fdName bound to "%trip%".
			whereBlock.append("lbpmExtBusinessAuthCate.fdName like :fdName and ");
			hqlInfo.setParameter("fdName", "%" + fdName + "%");
			// "1 = 1" closes the trailing " and " appended above, so the clause stays valid.
			whereBlock.append("1 = 1");
			hqlInfo.setWhereBlock(whereBlock.toString());		
		}
	}

}
