/*
 * Limits the inherited person-info actions for the tripartite admin profile. Only saveMyPwd keeps
 * the parent's behavior, by passing all its arguments straight to the parent. Each of the other
 * nine public actions returns the "e404" forward without touching the form or request, so those
 * pages look missing to the caller.
 */
package com.selnotix.kmss.sys.profile.actions;

import com.selnotix.kmss.sys.organization.actions.SysOrgPersonInfoAction;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TripartiteAdminChangePwdAction extends SysOrgPersonInfoAction {
	@Override
	public ActionForward saveMyPwd(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// Arguments go through unchanged, so saving one's own password behaves exactly as in
		// SysOrgPersonInfoAction.
		return super.saveMyPwd(mapping, form, request, response);
	}

	public ActionForward chgMyPwd(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// Nothing is read or written before returning, so blocking this action has no side
		// effects.
		return mapping.findForward("e404");
	}

	/**
	 * The throws clause is kept in the signature, but this body cannot throw.
	 */
	public ActionForward chgPwdSecure(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		return mapping.findForward("e404");
	}

	public ActionForward chgPwd(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		return mapping.findForward("e404");
	}

	public ActionForward chgInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		return mapping.findForward("e404");
	}

	public ActionForward saveInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		return mapping.findForward("e404");
	}

	public ActionForward savePwd(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		return mapping.findForward("e404");
	}

	public ActionForward loadSuccessPage(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		return mapping.findForward("e404");
	}

	/**
	 * Switching and updating the person are blocked the same way as the password and info pages
	 * above.
	 */
	public ActionForward changePerson(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		return mapping.findForward("e404");
	}

	public ActionForward updatePerson(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		return mapping.findForward("e404");
	}
}
