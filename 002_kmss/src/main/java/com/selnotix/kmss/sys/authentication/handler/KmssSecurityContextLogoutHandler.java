/*
 * Extends Spring's context logout to mark the session as manually logged out. Non-password
 * credentials are cached in CredentialCache under the authentication name, and the user's entry is
 * removed from KMSSUserAuthInfoCache. It then runs the parent logout and copies the pre-logout
 * locale into whatever session the request has afterwards.
 */
package com.selnotix.kmss.sys.authentication.handler;

import com.selnotix.kmss.sys.authentication.CredentialCache;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authentication.user.KMSSUserAuthInfoCache;
import com.selnotix.kmss.util.UserUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.authentication.logout.SecurityContextLogoutHandler;

/**
 * 系统登出handler
 *
 */
public class KmssSecurityContextLogoutHandler extends
		SecurityContextLogoutHandler {

	@Override
	public void logout(HttpServletRequest request, HttpServletResponse response,
			Authentication authentication) {
		// getSession() creates a session when none exists, so the attribute reads and writes below
		// always have one.
		HttpSession session = request.getSession();
		// 登出前会话中的语言设置
		Object lang = session.getAttribute("com.selnotix.kmss.web.action.LOCALE");
		// 标记手动登出
		session.setAttribute("manualLogout", "true");
		Authentication authed = SecurityContextHolder.getContext()
				.getAuthentication();
		// UsernamePasswordAuthenticationToken credentials are never cached; other token types are
		// cached only when their credentials are non-null.
		if (authed != null && !(authed instanceof UsernamePasswordAuthenticationToken)) {
			if (authed.getCredentials() != null) {
				CredentialCache.getInstance().set(authed.getCredentials(), authed.getName());
			}
		}
		// Read before super.logout, which clears the security context and may invalidate the
		// session.
		KMSSUser user = UserUtil.getKMSSUser(request);
		if(user != null) {
			KMSSUserAuthInfoCache.getInstance().remove(user.getUserId());
		}
		// If the parent invalidates the session, the old attributes are lost, which is why the
		// locale was captured first and is set on a fresh request.getSession() afterwards.
		super.logout(request, response, authentication);
		// 将登出前的语言设置恢复到当前会话
		request.getSession().setAttribute("com.selnotix.kmss.web.action.LOCALE",lang);
	}

}
