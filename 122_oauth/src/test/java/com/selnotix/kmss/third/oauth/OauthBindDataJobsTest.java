package com.selnotix.kmss.third.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.KmssSettings;
import com.selnotix.kmss.third.oauth.model.OauthBindData;
import com.selnotix.kmss.third.oauth.service.IOauthBindDataService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLEncoder;

import org.junit.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * The admin's bindings of outside apps: two are saved, one loses its token, the other is unbound;
 * binding an app whose OAuth settings are empty answers the code's own error.
 */
public class OauthBindDataJobsTest {

	/**
	 * A is the action path used by every request; OK is the success text looked for in the bodies.
	 */
	static final String A = "/third/oauth/oauth.do", OK = "操作成功";

	@Test
	public void flagsAndUnbindsBindings() throws Exception {
		KmssServer.start();
		IOauthBindDataService service = (IOauthBindDataService) SpringBeanUtil.getBean("oauthBindDataService");
		KMSSUser user = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService")).loadUserByUsername("admin");
		// The nanoTime suffix makes app keys unique per run, so rows left by earlier runs never
		// match.
		String admin = user.getPerson().getFdId(), run = "oa" + System.nanoTime();
		// saveToken runs with admin's authentication set; the context is cleared in finally so it
		// does not leak into later calls.
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
		try {
			service.saveToken(admin, run + "a", "acc", "token-a");
			service.saveToken(admin, run + "b", "acc", "token-b");
		} finally {
			SecurityContextHolder.clearContext();
		}
		assertTrue(go("method", "setTokenInAvailable", "appKey", run + "a").contains(OK));
		assertTrue(go("method", "disBind", "appKey", run + "b").contains(OK));
		OauthBindData a = service.findByPersonIdAndAppKey(admin, run + "a"), b = service.findByPersonIdAndAppKey(admin, run + "b");
		assertEquals(false, a.getFdTokenAvailable());
		assertEquals(true, b.getFdIsDisbind());
		// An unbound binding still returns its token.
		assertEquals("token-b", service.getToken(admin, run + "b"));
		// isHasBind stays true for a binding whose token was flagged unavailable.
		assertTrue(service.isHasBind(admin, run + "a"));
		assertTrue(go("method", "findBindPersonIds", "appKey", run + "c").contains(OK));
		// The unbound app answers null.
		assertEquals(null, service.findBindPersonIds(run + "b"));
		// In this run the Evernote settings are empty, so bind answers the check message instead
		// of redirecting.
		assertTrue(go("method", "bind", "appKey", "evernote").contains("印象笔记集成的客户端账号、密码以及OAuth认证地址都不能为空"));
		assertTrue(go("method", "getAccessToken", "appKey", "evernote").contains("绑定映象笔记失败"));
		assertTrue(go("method", "getAccessToken", "appKey", "gcalendar").contains("绑定google日历时获取code失败"));
	}

	/** binding Evernote against its OAuth endpoints served on 127.0.0.1; google's token call is refused there */
	@Test
	public void bindsThroughOauth() throws Exception {
		int free;
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			free = socket.getLocalPort();
		}
		String url = "http://127.0.0.1:" + free;
		// When runWith answers true the test ends here; the steps below read the URL back from the
		// configuration rather than using url.
		if (KmssSettings.runWith("oauth", "calendar.integrate.evernote.consumer.key", "ek", "calendar.integrate.evernote.consumer.secret", "es",
				"calendar.integrate.evernote.OAuth.url", url, "calendar.integrate.gcalendar.consumer.key", "gk",
				"calendar.integrate.gcalendar.consumer.secret", "gs", "calendar.integrate.gcalendar.OAuth.url", url)) {
			return;
		}
		url = ResourceUtil.getKmssConfigString("calendar.integrate.evernote.OAuth.url");
		String token = "S=" + System.nanoTime();
		HttpServer oauth = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(url.substring(url.lastIndexOf(':') + 1))), 0);
		oauth.createContext("/", x -> {
			// Without oauth_consumer_key=ek in the query, the answer is null, and the reply is a
			// 400 with no body. Verifier v0 gets a denial, v1 gets the final token and a user id,
			// and anything else gets the temporary token tmp1.
			String q = x.getRequestURI().getRawQuery(), answer = q == null || !q.contains("oauth_consumer_key=ek") ? null
					: q.contains("oauth_verifier=v0") ? "oauth_problem=denied" : q.contains("oauth_verifier=v1") ? "oauth_token=" + URLEncoder.encode(token, "UTF-8") + "&edam_userId=42"
							: "oauth_callback_confirmed=true&oauth_token=tmp1";
			// A length of 0 lets the body be written with no fixed length.
			x.sendResponseHeaders(answer == null ? 400 : 200, 0);
			x.getResponseBody().write(answer == null ? new byte[0] : answer.getBytes("UTF-8"));
			x.close();
		});
		oauth.start();
		try {
			KmssServer.start();
			// bind redirects to the configured URL with the temporary token from the request-token
			// reply.
			assertEquals(url + "/OAuth.action?oauth_token=tmp1", KmssServer.page("admin", A, "method", "bind", "appKey", "evernote").location);
			assertTrue(go("method", "getAccessToken", "appKey", "evernote", "oauth_token", "tmp1", "oauth_verifier", "v1").contains(OK));
			// a reply without a token is a failed bind, not a crash
			assertTrue(go("method", "getAccessToken", "appKey", "evernote", "oauth_token", "tmp1", "oauth_verifier", "v0").contains("绑定映象笔记失败oauth_problem=denied"));
			String admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService")).loadUserByUsername("admin").getPerson().getFdId();
			assertEquals(token, ((IOauthBindDataService) SpringBeanUtil.getBean("oauthBindDataService")).getToken(admin, "evernote"));
			assertTrue(KmssServer.page("admin", A, "method", "bind", "appKey", "gcalendar").location.startsWith(url + "/auth?scope="));
			// The Google call carries no ek consumer key, so the handler answers 400, which
			// HttpClientHelper.post prefixes with "Error Response: ".
			assertTrue(go("method", "getAccessToken", "appKey", "gcalendar", "code", "c1").contains("绑定google日历时获取access_token失败;    Error Response: 400"));
		} finally {
			// Stops at once, without waiting for exchanges in progress.
			oauth.stop(0);
		}
	}

	static String go(String... nameValues) throws Exception {
		return KmssServer.page("admin", A, nameValues).body;
	}
}
