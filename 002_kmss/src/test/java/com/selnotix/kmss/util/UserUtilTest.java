/*
 * Checks the precedence UserUtil follows in the running server and its role and id checks for the
 * chosen user. It also checks that SpringBeanUtil can list beans by type with one name left out.
 * Each test starts the server itself, and the @After method empties both user holders afterwards.
 */
package com.selnotix.kmss.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.authentication.background.BackgroundTempUserHolder;
import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.test.KmssServer;

import org.junit.After;
import org.junit.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * UserUtil and SpringBeanUtil in the started program: the user is the logged-in one, else the
 * background user of the thread (as a job sets it), else the anonymous user the start made.
 */
public class UserUtilTest {

	@After
	public void clearUsers() {
		// Both holders belong to the thread, so clearing them keeps one test's user from deciding
		// another test's result.
		SecurityContextHolder.clearContext();
		BackgroundTempUserHolder.remove();
	}

	@Test
	public void loginThenBackgroundThenAnonymousUser() throws Exception {
		KmssServer.start();
		// With neither holder set, the anonymous user made at start is returned.
		KMSSUser anonymous = UserUtil.getKMSSUser();
		assertTrue(anonymous.isAnonymous());
		assertEquals(anonymous.getUserId(), UserUtil.getUser().getFdId());

		KMSSUser admin = ((IKmssUserDetailsService) SpringBeanUtil
				.getBean("kmssUserDetailsService")).loadUserByUsername("admin");
		// Sets the background user the way a job would; no authentication is set yet, so this user
		// is now the current one.
		BackgroundTempUserHolder.set(admin);
		assertEquals("admin", UserUtil.getUser().getFdLoginName());
		// checkRole takes a semicolon-separated role list, and here it passes for the admin.
		assertTrue(UserUtil.checkRole("ROLE_NONE; SYSROLE_ADMIN"));
		assertTrue(UserUtil.checkUserId(admin.getUserId()));
		assertFalse(UserUtil.checkUserId(anonymous.getUserId()));

		// An authentication in the security context outranks the background user that is still
		// set, so the very same anonymous object comes back.
		SecurityContextHolder.getContext().setAuthentication(
				new UsernamePasswordAuthenticationToken(anonymous, null));
		assertSame(anonymous, UserUtil.getKMSSUser());
	}

	@Test
	public void beansAreFoundByNameAndTypeLessTheExcludedOne() throws Exception {
		KmssServer.start();
		Object core = SpringBeanUtil.getBean("sysOrgCoreService");
		assertTrue(SpringBeanUtil.getBeansForType(ISysOrgCoreService.class).contains(core));
		// The second argument names a bean to leave out of the result.
		assertFalse(SpringBeanUtil.getBeansForType(ISysOrgCoreService.class, "sysOrgCoreService")
				.contains(core));
	}
}
