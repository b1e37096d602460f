/*
 * Overrides the redirect step of DefaultRedirectStrategy, so nothing is written to the response
 * here.
 */
package com.selnotix.kmss.sys.authentication.integration;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.web.DefaultRedirectStrategy;

/**
 * 登录过程中的跳转不立即执行，而是把跳转地址保存在当前线程中，
 * 由SpringSecurityFilterToBeanProxy在发布登录成功事件后再跳转，处理完毕后清理
 */
public class KmssRedirectStrategy extends DefaultRedirectStrategy {

	private static final ThreadLocal<String> REDIRECT_URL = new ThreadLocal<String>();

	@Override
	public void sendRedirect(HttpServletRequest request,
			HttpServletResponse response, String url) throws IOException {
		String redirectUrl = calculateRedirectUrl(request.getContextPath(), url);
		// Only the encoded URL is stored; a second call on the same thread replaces the first.
		REDIRECT_URL.set(response.encodeRedirectURL(redirectUrl));
	}

	/**
	 * @return 当前线程保存的跳转地址，没有时为null
	 */
	public static String getRedirectUrl() {
		return REDIRECT_URL.get();
	}

	public static void cleanup() {
		// Must run after each login, or a later request served by the same thread would see a
		// stale URL.
		REDIRECT_URL.remove();
	}

}
