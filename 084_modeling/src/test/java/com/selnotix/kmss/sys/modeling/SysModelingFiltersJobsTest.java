package com.selnotix.kmss.sys.modeling;

import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.A;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.M;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.go;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.id;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authorization.SysAuthJobsTest;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingRightConfig;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.datainit.util.CheckModelFormFieldDiffTool;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.MD5Util;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.junit.Test;

/** The application filters on requests from a browser, the application's page, and the form field check tool. */
public class SysModelingFiltersJobsTest {

	static final String INDEX = "/sys/modeling/main/index.jsp";

	/** An application's record leads to its page, which shows it and its forms; an unknown one is named. */
	@Test
	public void opensAnApplicationsPage() throws Exception {
		String app = IDGenerator.generateID(), run = "i" + System.nanoTime(), one = IDGenerator.generateID();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "f"));
		go("/sys/modeling/main/modelingAppSimpleMain.do", "method", "save", "fdId", one, "fdAppModelId", model,
				"docSubject", run);
		String location = KmssServer.pageGet("admin", "/sys/modeling/main/modelingApplication.do", "method",
				"appIndexPage", "fdId", one).location;
		String page = KmssServer.pageGet("admin", location.substring(location.indexOf(INDEX))).body;
		assertTrue(page, page.contains("<h1 id=\"fdAppName\">" + run + "</h1>") && page.contains(">" + run + "f</a>"));
		assertTrue(KmssServer.pageGet("admin", INDEX, "fdAppId", "x" + run).body.contains("应用不存在或已被删除"));
	}

	/**
	 * A logged-in user who is no editor: a disabled application's page answers the disabled page
	 * (ModelingAppStatusFilter), an unknown application the refusal page (ModelingMainFilter); an
	 * enabled one passes both, on to the licence check, which sends him to its exception page.
	 */
	@Test
	public void refusesADisabledOrUnknownApplication() throws Exception {
		String on = IDGenerator.generateID(), off = IDGenerator.generateID(), run = "s" + System.nanoTime();
		go(A, "method", "save", "fdId", on, "fdAppName", run + "on");
		go(A, "method", "save", "fdId", off, "fdAppName", run + "off");
		go(A, "method", "startApp", "fdId", on);
		go(A, "method", "endApp", "fdId", off);
		String cookie;
		try (java.sql.Connection lock = KmssServer.loginSettingsLock()) {
			cookie = KmssServer.login(person(run), "p");
		}
		String page = KmssServer.get(cookie, INDEX + "?fdAppId=" + off).body;
		assertTrue(page, page.contains("<p id=\"appDisabled\" data-t=\"pc\">应用已停用</p>"));
		page = KmssServer.get(cookie, INDEX + "?fdAppId=x" + run).body;
		assertTrue(page, page.contains("<p id=\"appForbidden\">应用不可使用</p>"));
		KmssServer.Response r = KmssServer.get(cookie, INDEX + "?fdAppId=" + on);
		assertTrue(r.location, r.status == 302 && r.location.endsWith("/resource/jsp/user_exception.jsp"));
	}

	/**
	 * A disabled application's page, for a user who is no editor: the disabled page (ModelingAppStatusFilter); with the
	 * editors' role he passes it, on to ModelingMainFilter, which refuses a disabled application to all but its admins.
	 */
	@Test
	public void appEditorsPassADisabledApplication() throws Exception {
		String off = IDGenerator.generateID(), run = "e" + System.nanoTime();
		go(A, "method", "save", "fdId", off, "fdAppName", run);
		go(A, "method", "endApp", "fdId", off);
		String[] pages = SysAuthJobsTest.withoutAndWith(SysAuthJobsTest.person(run), "ROLE_MODELING_APP_EDITOR", () -> {
			try (java.sql.Connection lock = KmssServer.loginSettingsLock()) {
				KmssServer.Response r = KmssServer.get(KmssServer.login(run, "p"), INDEX + "?fdAppId=" + off);
				return r.status + " " + r.location + " " + r.body;
			}
		});
		assertTrue(pages[0], pages[0].contains("<p id=\"appDisabled\" data-t=\"pc\">应用已停用</p>"));
		assertTrue(pages[1], !pages[1].contains("appDisabled") && pages[1].contains("<p id=\"appForbidden\">应用不可使用</p>"));
	}

	/** The command-line check lists, model by model, the fields a model has and its form lacks. */
	@Test
	public void checkToolListsFieldsAFormLacks() throws Exception {
		String report = KmssServer.printed(() -> CheckModelFormFieldDiffTool.main(new String[0]));
		// the application's business admins are kept on the model alone
		assertTrue(report, report.startsWith("model有，而form没有的字段：")
				&& report.contains(ModelingApplication.class + "-------------------\nfdBusinessAdmins\n")
				&& report.contains("-" + SysModelingRightConfig.class + "-"));
	}

	static String person(String run) throws Exception {
		SysOrgPerson person = new SysOrgPerson();
		person.setFdName(run);
		person.setFdLoginName(run);
		person.setFdPassword(MD5Util.getMD5String("p"));
		((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService")).add(person);
		return run;
	}
}
