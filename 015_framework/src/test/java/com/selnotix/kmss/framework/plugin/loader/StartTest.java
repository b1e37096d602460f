package com.selnotix.kmss.framework.plugin.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;

import org.junit.Test;

import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.KmssServer.Response;

/**
 * Starts the web application as the host does, then logs in as the administrator that the start
 * creates: a wrong password is refused, the right one opens a session.
 */
public class StartTest {

	@Test
	public void loginPageThenAdministratorLogin() throws Exception {
		// no other test JVM changes the login settings meanwhile
		try (Connection lock = KmssServer.loginSettingsLock()) {
			Response page = KmssServer.get(null, "/login.jsp");
			assertEquals(200, page.status);
			assertTrue(page.body.contains("j_password"));

			// a page that needs a user sends an anonymous visitor to the login page
			Response home = KmssServer.get(null, "/index.jsp");
			assertEquals(302, home.status);
			assertTrue(home.location.contains("/login.jsp"));

			assertNull(KmssServer.login("admin", "wrong"));
			String cookie = KmssServer.login("admin", "1");
			assertNotNull(cookie);

			// no licence is installed: its online-user check turns the logged-in request away
			home = KmssServer.get(cookie, "/index.jsp");
			assertEquals(302, home.status);
			assertFalse(home.location.contains("/login.jsp"));
		}
	}
}
