package com.selnotix.kmss.third.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.third.oauth.model.OauthBindData;
import com.selnotix.kmss.third.oauth.service.IOauthBindDataService;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.junit.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * The admin's bindings of outside apps: two are saved, one loses its token, the other is unbound;
 * binding an app whose OAuth settings are empty answers the code's own error.
 */
public class OauthBindDataJobsTest {

	static final String A = "/third/oauth/oauth.do", OK = "操作成功";

	@Test
	public void flagsAndUnbindsBindings() throws Exception {
		KmssServer.start();
		IOauthBindDataService service = (IOauthBindDataService) SpringBeanUtil.getBean("oauthBindDataService");
		KMSSUser user = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService")).loadUserByUsername("admin");
		String admin = user.getPerson().getFdId(), run = "oa" + System.nanoTime();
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
		assertEquals("token-b", service.getToken(admin, run + "b"));
		assertTrue(service.isHasBind(admin, run + "a"));
		assertTrue(go("method", "findBindPersonIds", "appKey", run + "c").contains(OK));
		assertEquals(null, service.findBindPersonIds(run + "b"));
		assertTrue(go("method", "bind", "appKey", "evernote").contains("印象笔记集成的客户端账号、密码以及OAuth认证地址都不能为空"));
		assertTrue(go("method", "getAccessToken", "appKey", "evernote").contains("绑定映象笔记失败"));
		assertTrue(go("method", "getAccessToken", "appKey", "gcalendar").contains("绑定google日历时获取code失败"));
	}

	static String go(String... nameValues) throws Exception {
		return KmssServer.page("admin", A, nameValues).body;
	}
}
