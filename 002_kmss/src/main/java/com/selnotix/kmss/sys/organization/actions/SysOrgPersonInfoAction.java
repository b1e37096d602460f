/*
 * Web action in which the signed-in user changes his own password. saveMyPwd reads the old and new
 * passwords from the request, loads the current user, checks the old password with the password
 * encoder, applies the admin or the general strength rule, and then saves. Each failure is thrown
 * as a KmssException and collected into messages, which decide between the failure and success
 * forwards. The person service is looked up once and also serves as the action's base service.
 */
package com.selnotix.kmss.sys.organization.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.util.PasswordStrategyUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.IKmssPasswordEncoder;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A person's own account: changing his password.
 */
public class SysOrgPersonInfoAction extends ExtendAction {

	private ISysOrgPersonService sysOrgPersonService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return getPersonService();
	}

	protected ISysOrgPersonService getPersonService() {
		if (sysOrgPersonService == null) {
			sysOrgPersonService = (ISysOrgPersonService) getBean("sysOrgPersonService");
		}
		return sysOrgPersonService;
	}

	/**
	 * Refuses a new password that breaks the password rules of the settings.
	 */
	protected void passwordStrength(String password) throws Exception {
		if (PasswordStrategyUtil.isPasswordNotStrength(password)) {
			throw new KmssException(new KmssMessage(
					"sys-organization:sysOrgPerson.error.newPwdNotStrength"));
		}
	}

	/**
	 * Refuses a new admin password shorter than 8 or with fewer than 3 kinds of characters.
	 */
	protected void adminPasswordStrength(String password) throws Exception {
		if (PasswordStrategyUtil.isAdminPasswordNotStrength(password)) {
			throw new KmssException(new KmssMessage(
					"sys-organization:sysOrgPerson.error.newPwdNotStrength"));
		}
	}

	/**
	 * Saves the current user's new password (fdNewPassword) once his old one (fdOldPassword) is
	 * checked; forwards to success or failure.
	 */
	public ActionForward saveMyPwd(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		KmssMessages messages = new KmssMessages();
		try {
			String oldPwd = request.getParameter("fdOldPassword");
			String newPwd = request.getParameter("fdNewPassword");
			// A missing or blank new password stops the request here, before any lookup.
			if (StringUtil.isNull(newPwd)) {
				throw new KmssException(new KmssMessage("errors.required",
						"sys-organization:sysOrgPerson.newPassword"));
			}
			// The person is loaded by the current user's id, not by any request parameter, so only
			// the caller's own password can change.
			SysOrgPerson person = (SysOrgPerson) getPersonService()
					.findByPrimaryKey(UserUtil.getUser().getFdId(),
							SysOrgPerson.class, true);
			IKmssPasswordEncoder encoder = (IKmssPasswordEncoder) getBean(
					"passwordEncoder");
			// A null person, a missing old password or a mismatch all give the same old-password
			// error; the encoder compares the plain old password against the stored value.
			if (person == null || oldPwd == null
					|| !encoder.matches(oldPwd, person.getFdPassword())) {
				throw new KmssException(new KmssMessage(
						"sys-organization:sysOrgPerson.error.oldPwdError"));
			}
			// Only the account whose login name is exactly admin gets the admin rule; every other
			// account gets the general one.
			if ("admin".equals(person.getFdLoginName())) {
				adminPasswordStrength(newPwd);
			} else {
				passwordStrength(newPwd);
			}
			getPersonService().saveNewPassword(person.getFdId(), newPwd,
					new RequestContext(request));
		} catch (Exception e) {
			// Any exception, including the KmssExceptions thrown above, becomes an error message
			// instead of propagating.
			messages.addError(e);
		}
		// The messages are saved to the request on both paths, so the target page can show them.
		KmssReturnPage.getInstance(request).addMessages(messages).save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}
}
