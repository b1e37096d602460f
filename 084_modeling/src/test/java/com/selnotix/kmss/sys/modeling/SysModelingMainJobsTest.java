package com.selnotix.kmss.sys.modeling;

import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.A;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.M;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.OK;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.get;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.go;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.id;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;

import org.junit.Test;

/** The records (main data) of an application's forms, behind the program's licence check. */
public class SysModelingMainJobsTest {

	static final String SM = "/sys/modeling/main/modelingAppSimpleMain.do",
			MA = "/sys/modeling/main/modelingApplication.do", NONE = "记录不存在或已被删除";

	@Test
	public void keepsRecordsOfAForm() throws Exception {
		String app = IDGenerator.generateID(), run = "d" + System.nanoTime();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run));
		assertTrue(get(SM, "method", "add", "fdAppModelId", model).contains("name=\"docSubject\""));
		String one = IDGenerator.generateID(), two = IDGenerator.generateID();
		assertTrue(go(SM, "method", "save", "fdId", one, "fdAppModelId", model, "docSubject", run + "a").contains(OK));
		assertTrue(go(SM, "method", "save", "fdId", two, "fdAppModelId", model, "docSubject", run + "b").contains(OK));
		// a record of no form is refused, with what was entered
		String none = go(SM, "method", "save", "docSubject", run + "c");
		assertTrue(none.contains("NullPointerException") && none.contains("value=\"" + run + "c\""));
		assertTrue(get(SM, "method", "edit", "fdId", one).contains("value=\"" + run + "a\""));
		assertTrue(go(SM, "method", "update", "fdId", one, "docSubject", run + "e").contains(OK));
		String view = go(SM, "method", "view", "fdId", one);
		assertTrue(view.contains("<h1 id=\"docSubject\">" + run + "e</h1>") && view.contains(">" + model + "</span>"));
		assertTrue(go(SM, "method", "view", "fdId", two).contains(">" + run + "b</h1>"));
		assertTrue(go(SM, "method", "view", "fdId", "x" + run).contains(NONE));
		// a record leads to its application's index page
		String index = KmssServer.pageGet("admin", MA, "method", "appIndexPage", "fdId", one).location;
		assertTrue(index, index.endsWith("/sys/modeling/main/index.jsp?fdAppId=" + app));
		assertTrue(get(SM, "method", "delete", "fdId", one).contains(OK));
		assertTrue(go(SM, "method", "deleteall", "List_Selected", two).contains(OK));
		assertTrue(go(SM, "method", "view", "fdId", two).contains(NONE));
		assertTrue(get(MA, "method", "appIndexPage", "fdId", one).contains("页面不存在"));
	}
}
