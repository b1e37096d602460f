/*
 * Issues and redeems single-sign-on signatures through the SSO service. getSSOSign asks the
 * service to sign a target, the current user's id and optional business data, then writes the
 * JSON. Anonymous users get an error object instead. redirect validates the sign parameter and
 * logs the session in as the signed user through autoLoginHelper. It then adds any business data
 * to the target as a query parameter and redirects. autoLoginHelper comes only through its setter
 * and must be set before redirect runs.
 */
package com.selnotix.kmss.kms.common.actions;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.kms.common.service.IKmsSSOService;
import com.selnotix.kmss.sys.authentication.AutoLoginHelper;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KmsSSOAction  extends ExtendAction {
	protected IKmsSSOService kmsSSOService;

	@Override
	protected IKmsSSOService getServiceImp(HttpServletRequest request) {
		if (kmsSSOService == null) {
			kmsSSOService = (IKmsSSOService) getBean("kmsSSOService");
		}
		return kmsSSOService;
	}

	public void setAutoLoginHelper(AutoLoginHelper autoLoginHelper) {
		this.autoLoginHelper = autoLoginHelper;
	}

	/**
	 * Used only by redirect to log the session in.
	 */
	protected AutoLoginHelper autoLoginHelper;

	public ActionForward getSSOSign(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("getSSOSign", true, getClass());
		response.setCharacterEncoding("UTF-8");
		String target = request.getParameter("target");
		String businessData = request.getParameter("businessData");
		KMSSUser user = UserUtil.getKMSSUser(request);
		// Only a logged-in user can get a signature, and the signed user id is always taken from
		// the session rather than from a parameter.
		if(!user.isAnonymous()){
			JSONObject sign = getServiceImp(request).getSSOSign(target, user.getUserId(),businessData);
			// The end time is logged only on the signing path.
			TimeCounter.logCurrentTime("getSSOSign", false, getClass());
			response.getWriter().append(sign.toString());
		} else {
			response.getWriter().append("{error:\"not logined.\"}");
		}
		// The writer is flushed and closed after either branch.
		response.getWriter().flush();
		response.getWriter().close();
		return null;
	}

	public ActionForward redirect(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("forward", true, getClass());
		String sign = request.getParameter("sign");
		// Everything redirect does depends on the target and userId the service returns for this
		// sign.
		JSONObject json = getServiceImp(request).validateSSOSignature(sign);
		String target = json.getString("target");
		String userId = json.getString("userId");
		// If target or userId is empty, there is no login and no redirect, and the response stays
		// empty.
		if (StringUtil.isNotNull(target) && StringUtil.isNotNull(userId)) {
			autoLoginHelper.doAutoLogin(userId, "id", request.getSession());
			String businessData = json.getString("businessData");
			if(StringUtil.isNotNull(businessData)){
				// "&" or "?" is chosen by whether the target already has a query. Target "/a?x=1"
				// with data "b c" gives "/a?x=1&businessData=b+c".
				target += (target.indexOf("?") > -1 ? "&" : "?") + "businessData=" + URLEncoder.encode(businessData, "UTF-8");
			}
			response.sendRedirect(target);
		}
		TimeCounter.logCurrentTime("forward", false, getClass());
		return null;
	}
}
