/*
 * Web action for system roles. It accepts only a fixed set of dispatch keys. The list query is
 * narrowed to roles that have an alias, optionally filtered by module path, and ordered by type by
 * default. The systemInit action asks the role service to initialize data and shows the returned
 * messages on a return page.
 */
package com.selnotix.kmss.sys.authorization.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.sys.authorization.service.ISysAuthRoleService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SysAuthSysRoleAction extends ExtendAction {
	protected ISysAuthRoleService sysAuthRoleService;

	protected String getLookupMapName(HttpServletRequest request,
			String keyName, ActionMapping mapping) throws ServletException {
		// Only list, view, edit, update and systemInit pass through. A null key or any other key
		// raises UnexpectedRequestException, so inherited operations with other keys are refused.
		if (keyName != null
				&& ("list".equals(keyName) || "view".equals(keyName)
						|| "edit".equals(keyName)
						|| "update".equals(keyName) || "systemInit"
						.equals(keyName))) {
			return keyName;
		}
		throw new UnexpectedRequestException();
	}

	protected ISysAuthRoleService getServiceImp(HttpServletRequest request) {
		if (sysAuthRoleService == null) {
			sysAuthRoleService = (ISysAuthRoleService) getBean("sysAuthRoleService");
		}
		return sysAuthRoleService;
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		// The base conditions are built first. Each extra condition is then appended with " and "
		// by linkString, which keeps whatever is already in the where block.
		super.changeFindPageHQLInfo(request, hqlInfo);
		hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(),
				" and ", "sysAuthRole.fdAlias!=null"));
		String para = request.getParameter("modulePath");
		// The module path is bound as a named parameter. For example, modulePath=/km/doc adds
		// "sysAuthRole.fdModulePath = :modulePath" with "/km/doc" bound to it. An empty or missing
		// value adds nothing.
		if (!StringUtil.isNull(para)) {
			hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(),
					" and ", "sysAuthRole.fdModulePath = :modulePath"));
			hqlInfo.setParameter("modulePath", para);
		}
	}

	@Override
	protected String getFindPageOrderBy(HttpServletRequest request,
			String curOrderBy) throws Exception {
		// If the request asks for no order, roles are sorted by fdType. Any explicit order is
		// handled by the base class.
		if (StringUtil.isNull(curOrderBy)) {
			return "sysAuthRole.fdType";
		} else {
			return super.getFindPageOrderBy(request, curOrderBy);
		}
	}

	public ActionForward systemInit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// initializeData reports problems as messages instead of throwing, so the result of
		// hasError decides between "failure" and "success".
		KmssMessages messages = getServiceImp(request).initializeData();
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		if (messages.hasError()) {
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("success");
		}
	}
}
