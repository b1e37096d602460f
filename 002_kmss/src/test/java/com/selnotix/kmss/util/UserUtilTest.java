package com.selnotix.kmss.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authentication.user.UserAuthInfo;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * UserUtil and SpringBeanUtil against a started Spring context whose organisation service knows
 * two people, with one of them logged in.
 */
public class UserUtilTest {

	private GenericApplicationContext context;

	private SysOrgPerson ann;

	private SysOrgPerson guest;

	private static SysOrgPerson person(String id, String loginName) {
		SysOrgPerson person = new SysOrgPerson();
		person.setFdId(id);
		person.setFdLoginName(loginName);
		person.setFdName(loginName);
		person.setFdIsAvailable(Boolean.TRUE);
		person.setFdDefaultLang("zh-CN");
		return person;
	}

	private static KMSSUser user(SysOrgPerson person, List<String> orgIds, List<String> roles) {
		UserAuthInfo info = new UserAuthInfo();
		info.setAuthOrgIds(orgIds);
		info.setAuthRoleAliases(roles);
		return new KMSSUser(person, info);
	}

	@Before
	public void startContext() {
		ann = person("p-ann", "ann");
		guest = person("p-guest", "anonymous");
		final List<SysOrgPerson> people = Arrays.asList(ann, guest);
		final ISysOrgCoreService orgService = (ISysOrgCoreService) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { ISysOrgCoreService.class },
				(proxy, method, args) -> {
					if ("findByPrimaryKey".equals(method.getName())) {
						for (SysOrgPerson p : people) {
							if (p.getFdId().equals(args[0])) {
								return p;
							}
						}
						return null;
					}
					throw new UnsupportedOperationException(method.getName());
				});
		context = new GenericApplicationContext();
		context.registerBean("sysOrgCoreService", ISysOrgCoreService.class, () -> orgService);
		context.registerBean("first", StringBuilder.class, () -> new StringBuilder("1"));
		context.registerBean("second", StringBuilder.class, () -> new StringBuilder("2"));
		context.refresh();
		SpringBeanUtil.setApplicationContext(context);
	}

	@After
	public void stopContext() {
		SecurityContextHolder.clearContext();
		UserUtil.setAnonymousUser(null);
		SpringBeanUtil.setApplicationContext(null);
		context.close();
	}

	@Test
	public void loggedInUserComesFromTheSecurityContext() {
		KMSSUser kmssUser = user(ann, Arrays.asList("p-ann", "dept-1", "post-2"),
				Arrays.asList("ROLE_KMREVIEW_READER"));
		SecurityContextHolder.getContext().setAuthentication(
				new UsernamePasswordAuthenticationToken(kmssUser, null, kmssUser.getAuthorities()));
		assertSame(kmssUser, UserUtil.getKMSSUser());
		assertSame(ann, UserUtil.getUser());
		assertTrue(UserUtil.checkUserId("dept-1"));
		assertFalse(UserUtil.checkUserId("dept-9"));
		assertTrue(UserUtil.checkUserIds(Arrays.asList("x", "post-2")));
		assertTrue(UserUtil.checkRole("ROLE_OTHER; ROLE_KMREVIEW_READER"));
		assertFalse(UserUtil.checkRole("SYSROLE_ADMIN"));
	}

	@Test
	public void withoutLoginTheAnonymousUserAnswers() {
		KMSSUser anonymous = user(guest, Arrays.asList("p-guest"), Arrays.<String> asList());
		UserUtil.setAnonymousUser(anonymous);
		assertSame(anonymous, UserUtil.getKMSSUser());
		assertSame(guest, UserUtil.getUser());
		assertEquals(guest, UserUtil.getUser("p-guest"));
	}

	@Test
	public void beansAreFoundByNameAndTypeLessTheExcludedOne() {
		assertEquals("2", SpringBeanUtil.getBean("second").toString());
		assertEquals(2, SpringBeanUtil.getBeansForType(StringBuilder.class).size());
		List<StringBuilder> others = SpringBeanUtil.getBeansForType(StringBuilder.class, "first");
		assertEquals(1, others.size());
		assertEquals("2", others.get(0).toString());
	}
}
