package com.selnotix.kmss.sys.mobile;

import static com.selnotix.kmss.test.KmssServer.page;
import static com.selnotix.kmss.test.KmssServer.pageGet;
import static com.selnotix.kmss.test.KmssServer.pageIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authorization.SysAuthJobsTest;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgRetrievePasswordLog;
import com.selnotix.kmss.sys.organization.service.ISysOrgRetrievePasswordLogService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;

/** The mobile gateway's screens as the administrator: packages to minify, offline packages, the "more" items, the DingTalk prefix, a forgotten password. */
public class SysMobileJobsTest {

	static final String C = "/sys/mobile/sys_mobile_compress/sysMobileCompress.do";

	@BeforeClass
	public static void start() throws Exception {
		KmssServer.start();
	}

	@Test
	public void mobileScreens() throws Exception {
		String n = Long.toString(System.nanoTime());
		assertTrue(go(C, "method", "listAll").contains("<table id=\"list\""));
		assertEquals("[]", go(C, "method", "listAll", "contentType", "json").trim());
		String check = go(C, "method", "check");
		assertTrue(check, check.contains("\"infos\":[]") && check.contains("\"result\":true"));
		String compress = go(C, "method", "compress");
		assertTrue(compress, compress.contains("\"result\":"));
		assertTrue(go("/sys/mobile/offline/sysMobilePackage.do", "method", "list").contains("<table id=\"list\""));
		// packaging is for the mobile administrators (ROLE_SYSMOBILE_ADMIN) or developer mode only
		assertTrue(go("/sys/mobile/offline/sysMobilePackage.do", "method", "packageModule", "appIds", ";").contains("无权访问"));
		// in developer mode (third.phone.dev.enabled) packaging is open; a module that no extension registers fails
		ResourceUtil.getKmssConfigString("third.phone.dev.enabled");
		Field field = ResourceUtil.class.getDeclaredField("kmssConfig");
		field.setAccessible(true);
		((Properties) field.get(null)).setProperty("third.phone.dev.enabled", "true");
		try {
			String packed = go("/sys/mobile/offline/sysMobilePackage.do", "method", "packageModule", "appIds", "m" + n);
			assertTrue(packed, packed.contains("操作失败"));
		} finally {
			((Properties) field.get(null)).remove("third.phone.dev.enabled");
		}
		// a model that configures no "more" items gets the code's own refusal
		assertTrue(go("/sys/mobile/sys_mobile_nav_item/sysMobileModuleNavItemConfig.do", "method", "dataNavItem",
				"fdModelName", "no.Model" + n, "fdModelId", n).contains("该模块没有配置更多导航项"));
		assertEquals("{\"url\":\"third/ding\"}", pageGet("admin", "/sys/mobile/adapter.do", "method", "getDingPrefix").body.trim());
		// the forgotten password: no account, then a picture code that was never shown
		String user = go("/sys/mobile/retrieve_password/sysMobileRetrievePassword.do", "method", "validateAccount");
		assertTrue(user, user.contains("name=\"userid\" value=\"\""));
		user = go("/sys/mobile/retrieve_password/sysMobileRetrievePassword.do", "method", "validateAccount", "userid", "u" + n,
				"vcode", "x");
		assertTrue(user, user.contains("name=\"userid\" value=\"u" + n + "\""));
		// the later steps without an account checked in this session: the code sent, checked, the new password
		String R = "/sys/mobile/retrieve_password/sysMobileRetrievePassword.do";
		assertTrue(go(R, "method", "sendMobileCode").contains("\"errCode\":\"noUserInSession\""));
		assertTrue(go(R, "method", "validateMobileCode", "vcode", n).contains("name=\"vcode\""));
		assertTrue(go(R, "method", "savePwd", "fdNewPassword", "p" + n).contains("\"result\":false,\"errMsg\":null,\"errCode\":\"10\""));
	}

	/** Packaging a module for offline use is refused a user who is no mobile administrator; with the role it is done. */
	@Test
	public void mobileAdministratorsPackageModules() throws Exception {
		KmssServer.start();
		String run = "mp" + System.nanoTime();
		String[] packed = SysAuthJobsTest.withoutAndWith(SysAuthJobsTest.person(run), "ROLE_SYSMOBILE_ADMIN",
				() -> page(run, "/sys/mobile/offline/sysMobilePackage.do", "method", "packageModule", "appIds", ";").body);
		assertTrue(packed[0], packed[0].contains("无权访问"));
		assertTrue(packed[1], packed[1].contains("\"status\":\"0\""));
	}

	/** The whole path: the picture code this session drew, the account, the code sent to the phone, the new password. */
	@Test
	public void retrievePassword() throws Exception {
		String n = Long.toString(System.nanoTime()), login = "rp" + n, R = "/sys/mobile/retrieve_password/sysMobileRetrievePassword.do";
		SysOrgPerson person = phoneUser(login, "139" + n.substring(n.length() - 8));
		String cookie = KmssServer.get(null, "/vcode").cookie;
		assertTrue(pageIn(cookie, "admin", R, "method", "validateAccount", "userid", login, "vcode", "-").body.contains("验证码错误"));
		KmssServer.get(cookie, "/vcode");
		String code = (String) session(cookie).getAttribute("VALIDATION_CODE");
		String page = pageIn(cookie, "admin", R, "method", "validateAccount", "userid", login, "vcode", code).body;
		assertTrue(page, page.contains("<p id=\"mobileNo\">139****"));
		String sent = pageIn(cookie, "admin", R, "method", "sendMobileCode").body;
		assertTrue(sent, sent.contains("\"result\":true,\"errMsg\":\"\""));
		List<SysOrgRetrievePasswordLog> logs = ((ISysOrgRetrievePasswordLogService) SpringBeanUtil
				.getBean("sysOrgRetrievePasswordLogService")).findRetrievePasswordLogs(person.getFdId(), new Date(0));
		assertTrue(pageIn(cookie, "admin", R, "method", "validateMobileCode", "vcode", "x").body.contains("短信验证码错误"));
		page = pageIn(cookie, "admin", R, "method", "validateMobileCode", "vcode", logs.get(0).getFdMobileCode()).body;
		assertTrue(page, page.contains("fdNewPassword"));
		// the password rules and the login's settings stay as they are meanwhile
		try (java.sql.Connection lock = KmssServer.loginSettingsLock()) {
			String saved = pageIn(cookie, "admin", R, "method", "savePwd", "fdNewPassword", "Np_" + n + "x").body;
			assertTrue(saved, saved.contains("\"result\":true"));
			assertTrue(KmssServer.login(login, "Np_" + n + "x") != null);
		}
	}

	/** Wrong codes typed as often as a login may fail (the password settings' lock count): the code that was sent is then refused too. */
	@Test
	public void wrongCodesVoidTheSentCode() throws Exception {
		String n = Long.toString(System.nanoTime()), login = "rw" + n, R = "/sys/mobile/retrieve_password/sysMobileRetrievePassword.do";
		SysOrgPerson person = phoneUser(login, "138" + n.substring(n.length() - 8));
		String cookie = KmssServer.get(null, "/vcode").cookie;
		String code = (String) session(cookie).getAttribute("VALIDATION_CODE");
		assertTrue(pageIn(cookie, "admin", R, "method", "validateAccount", "userid", login, "vcode", code).body.contains("<p id=\"mobileNo\">138****"));
		assertTrue(pageIn(cookie, "admin", R, "method", "sendMobileCode").body.contains("\"result\":true"));
		String sent = ((ISysOrgRetrievePasswordLogService) SpringBeanUtil.getBean("sysOrgRetrievePasswordLogService"))
				.findRetrievePasswordLogs(person.getFdId(), new Date(0)).get(0).getFdMobileCode();
		try (java.sql.Connection lock = KmssServer.loginSettingsLock()) {
			int times = Integer.parseInt(new com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig().getKmssAuthlockTimes());
			for (int i = 0; i < times; i++) {
				assertTrue(pageIn(cookie, "admin", R, "method", "validateMobileCode", "vcode", "x").body.contains("短信验证码错误"));
			}
		}
		String page = pageIn(cookie, "admin", R, "method", "validateMobileCode", "vcode", sent).body;
		assertTrue(page, page.contains("短信验证码错误") && !page.contains("fdNewPassword"));
	}

	/** A new person who logs in as login and has the mobile number given. */
	private static SysOrgPerson phoneUser(String login, String mobileNo) throws Exception {
		SysOrgPerson person = new SysOrgPerson();
		person.setFdName(login);
		person.setFdLoginName(login);
		person.setFdMobileNo(mobileNo);
		((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService")).add(person);
		return person;
	}

	static HttpSession session(String cookie) {
		ContextHandler.Context context = (ContextHandler.Context) ((WebApplicationContext) SpringBeanUtil
				.getApplicationContext()).getServletContext();
		String id = cookie.substring(cookie.indexOf('=') + 1);
		return ((ServletContextHandler) context.getContextHandler()).getSessionHandler()
				.getSession(id.contains(".") ? id.substring(0, id.indexOf('.')) : id);
	}

	static String go(String path, String... nameValues) throws Exception {
		return page("admin", path, nameValues).body;
	}
}
