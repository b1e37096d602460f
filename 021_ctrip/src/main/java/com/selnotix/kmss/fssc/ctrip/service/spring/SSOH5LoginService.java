/*
 * Builds the HTML page for a mobile single sign-on: a form posting to the configured login
 * address, with one hidden input per non-null login parameter, which the body's onload handler
 * submits at once. setLoginUrl must be called before SSOLogin, since the address goes into the
 * form's action.
 */
package com.selnotix.kmss.fssc.ctrip.service.spring;

import com.selnotix.kmss.fssc.ctrip.model.SSOH5LoginModel;

import org.springframework.web.util.HtmlUtils;

/**
 * 移动端（H5）单点登录：登录须在用户的浏览器中完成，因此返回一个页面，页面加载后把签名后的登录参数提交到登录地址
 */
public class SSOH5LoginService {

	private String loginUrl;

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public String SSOLogin(SSOH5LoginModel model) {
		StringBuilder page = new StringBuilder("<html><body onload=\"document.forms[0].submit()\">");
		// The action address and, through field, every value are HTML-escaped, so a quote or angle
		// bracket in them stays inside the attribute value.
		page.append("<form method=\"post\" action=\"").append(HtmlUtils.htmlEscape(loginUrl)).append("\">");
		field(page, "loginType", model.getLoginType());
		field(page, "token", model.getToken());
		field(page, "accessuserid", model.getAccessUserId());
		field(page, "employeeid", model.getEmployeeId());
		field(page, "signature", model.getSignature());
		field(page, "initpage", model.getInitPage());
		field(page, "callback", model.getCallback());
		return page.append("</form></body></html>").toString();
	}

	/**
	 * A null value writes nothing, not an empty input. The name goes in unescaped, and SSOLogin
	 * passes only fixed literals for it.
	 */
	private static void field(StringBuilder page, String name, String value) {
		if (value != null) {
			page.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
					.append(HtmlUtils.htmlEscape(value)).append("\"/>");
		}
	}
}
