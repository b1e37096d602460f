/*
 * Drives the aiguanhuai settings action and its single sign-on action through the started program
 * as the administrator. Saved properties must come back as input values in the settings form, and
 * saving must give the aiguanhuai web service account the organisation and to-do services without
 * binding any twice. The sign-on action must answer nothing while the link is disabled and a
 * signed redirect once it is enabled. Each run uses a nanoTime-based flag, so its values differ
 * from those of earlier runs.
 */
package com.selnotix.kmss.third.aiguanhuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.webservice2.service.ISysWebserviceUserService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.transaction.TransactionStatus;

/** The aiguanhuai settings and its signed single sign-on redirect, as the administrator. */
public class AiguanhuaiJobsTest {

	/**
	 * The settings action and the sign-on action, each told what to do by its method parameter.
	 */
	static final String A = "/third/aiguanhuai/aiguanhuai.do", SSO = "/third/aiguanhuai/sso.do";

	@Test
	public void settingsAndSso() throws Exception {
		// The run flag is saved as uniqueFlag and shows up again as corp_flag in the redirect,
		// which ties both checks to this run.
		String run = "agh" + System.nanoTime();
		assertTrue(go(A, "method", "config").contains("name=\"uniqueFlag\""));
		// The link is saved disabled first, so the sign-on action can be checked in its off state
		// below.
		assertEquals("{\"isSuccess\":\"true\"}", go(A, "method", "saveProperties", "aiguanhuaiEnable", "false",
				"uniqueFlag", run, "hmacKey", "k" + run, "userName", "u" + run, "password", "p"));
		// After saving, the form echoes the flag, the key and the user name as input values.
		String config = go(A, "method", "config");
		assertTrue(config.contains("value=\"" + run + "\"") && config.contains("value=\"k" + run + "\"")
				&& config.contains("value=\"u" + run + "\""));
		// its web service account is given the organisation and to-do services (106)
		List<String> services = services();
		assertTrue(services.toString(), services.containsAll(Arrays.asList("sysSynchroGetOrgWebService", "sysNotifyTodoWebService")));
		// While disabled, the sign-on action neither sets a location nor writes a body.
		KmssServer.Response off = KmssServer.page("admin", SSO, "method", "sso", "redirect", "/x?a=1");
		assertNull(off.location);
		assertEquals("", off.body);
		// The same properties are saved again with the link enabled, so the same request now
		// redirects.
		assertEquals("{\"isSuccess\":\"true\"}", go(A, "method", "saveProperties", "aiguanhuaiEnable", "true",
				"uniqueFlag", run, "hmacKey", "k" + run, "userName", "u" + run, "password", ""));
		String to = KmssServer.page("admin", SSO, "method", "sso", "redirect", "/x?a=1").location;
		// The redirect names the logged-in account and the run's flag, and the expiry follows
		// them.
		assertTrue(to, to.startsWith("http://m.51guanhuai.com/sso/ekp?account=admin&corp_flag=" + run + "&expires="));
		// The signature must be 64 lowercase hex digits, and the URL-encoded target must end the
		// address.
		assertTrue(to, to.matches(".*&signature=[0-9a-f]{64}&redirect=" + URLEncoder.encode("/x?a=1", "UTF-8").replace("?", "\\?")));
		// saved again, the account is given no service twice
		int bound = services().size();
		go(A, "method", "saveProperties", "aiguanhuaiEnable", "false", "uniqueFlag", run, "hmacKey", "k" + run,
				"userName", "u" + run, "password", "");
		assertEquals(bound, services().size());
	}

	/**
	 * Answers the service bean names bound to the aiguanhuai web service account, read inside a
	 * new transaction that is committed afterwards.
	 */
	static List<String> services() throws Exception {
		List<String> services = new ArrayList<String>();
		TransactionStatus tx = TransactionUtils.beginNewTransaction();
		((ISysWebserviceUserService) SpringBeanUtil.getBean("sysWebserviceUserService")).findUser("", "aiguanhuai").getFdService()
				.forEach(s -> services.add(s.getFdServiceBean()));
		TransactionUtils.commit(tx);
		return services;
	}

	/**
	 * Calls a page as admin with alternating names and values and answers only the body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
