/*
 * Integration tests that each call KmssServer.start() first, store REST function models through
 * their services, and drive them over the program's own pages as admin against a throwaway
 * HttpServer. Each run tags names and keys with System.nanoTime(), so rows left by earlier runs
 * never clash. The stub servers echo what they receive, so the assertions find the sent path and
 * body inside the function's result. The three static helpers at the end wrap the page addresses
 * used by several tests.
 */
package com.selnotix.kmss.tic.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.sys.quartz.scheduler.ThreadPoolManager;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.tic.core.sync.model.TicCoreSyncJob;
import com.selnotix.kmss.tic.core.sync.model.TicCoreSyncTempFunc;
import com.selnotix.kmss.tic.rest.connector.model.TicRestCategory;
import com.selnotix.kmss.tic.rest.connector.model.TicRestMain;
import com.selnotix.kmss.tic.rest.connector.model.TicRestPrefixReqSetting;
import com.selnotix.kmss.tic.rest.connector.model.TicRestSetting;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/** A REST function called through the integration centre's function call, against a service on 127.0.0.1. */
public class TicRestJobsTest {

	@Test
	public void callsRestFunctions() throws Exception {
		KmssServer.start();
		// Port 0 lets the system pick a free port; the real one is read back with
		// getAddress().getPort() when the URLs are built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			String body = IOUtils.toString(x.getRequestBody(), StandardCharsets.UTF_8);
			// Echoes the request URI and raw body as JSON; the body is spliced in unquoted, so the
			// echo is valid JSON only while the function sends a JSON body.
			byte[] out = ("{\"uri\":\"" + x.getRequestURI() + "\",\"got\":" + body + "}").getBytes(StandardCharsets.UTF_8);
			// A path ending in /none answers 404, which the third call relies on.
			x.sendResponseHeaders(x.getRequestURI().getPath().endsWith("/none") ? 404 : 200, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		server.start();
		try {
			String run = "rest" + System.nanoTime();
			HQLInfo hql = new HQLInfo();
			hql.setWhereBlock("sysOrgPerson.fdLoginName = :name");
			hql.setParameter("name", "admin");
			List<Object> readers = new ArrayList<Object>();
			// The admin person is the only reader of the functions made here, and every call in
			// this test is made as admin.
			readers.add((SysOrgPerson) ((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService")).findFirstOne(hql));
			TicRestMain func = new TicRestMain();
			func.setFdName(run);
			func.setFdKey(run);
			func.setFdFuncType(5);
			func.setFdInvoke("0");
			func.setFdOauthEnable(false);
			func.setAuthReaders(readers);
			// {id} is a placeholder: the first call expects url.id to fill it and the other url
			// entry, q, to become the query string, giving /items/a1?q=x.
			func.setFdReqURL("http://127.0.0.1:" + server.getAddress().getPort() + "/items/{id}");
			func.setFdReqMethod("post");
			func.setFdReqParam("{\"header\":[{\"name\":\"Content-type\",\"value\":\"application/json\"}]}");
			((IBaseService) SpringBeanUtil.getBean("ticRestMainService")).add(func);
			String one = call(run, "{\"url\":{\"id\":\"a1\",\"q\":\"x\"},\"body\":{\"name\":\"" + run + "a\"}}");
			assertTrue(one, one.contains("\"status\":\"success\"") && one.contains("/items/a1?q=x") && one.contains(run + "a"));
			String two = call(run, "{\"url\":{\"id\":\"b2\"},\"body\":{\"name\":\"" + run + "b\"}}");
			// The stub writes "uri":"/items/b2", so a quote right after b2 proves no query string
			// was added and the first call's q did not carry over; the missing run+"a" shows the
			// first body did not either.
			assertTrue(two, two.contains("/items/b2\"") && two.contains(run + "b") && !two.contains(run + "a"));
			KmssServer.Response none = KmssServer.pageJson("admin", "/tic/core/common/tic_core_func_base/ticCoreInvokeFunc.do?method=callFunc",
					"{\"funcKey\":\"" + run + "\",\"inParam\":{\"url\":{\"id\":\"none\"},\"body\":{}}}");
			// The 404 may surface as a server error status or as a body mentioning 404; either
			// passes.
			assertTrue(none.status + none.body, none.status >= 500 || none.body.contains("404"));

			// the function's connection setting: its proxy (this machine's service) carries the call
			TicRestSetting setting = new TicRestSetting();
			// Proxy host and port point at the same stub server, so the stub answers in place of
			// the real target.
			setting.setFdHttpProxyHost("127.0.0.1");
			setting.setFdHttpProxyPort(String.valueOf(server.getAddress().getPort()));
			setting.setFdSoTimeout(20000);
			((IBaseService) SpringBeanUtil.getBean("ticRestSettingService")).add(setting);
			TicRestMain proxied = new TicRestMain();
			proxied.setFdName(run + "p");
			proxied.setFdKey(run + "p");
			proxied.setFdFuncType(5);
			proxied.setFdInvoke("0");
			proxied.setFdOauthEnable(false);
			proxied.setAuthReaders(readers);
			// The .invalid domain never resolves, so this call can succeed only through the proxy.
			proxied.setFdReqURL("http://tic-rest.invalid/items/{id}");
			proxied.setFdReqMethod("post");
			proxied.setFdReqParam(func.getFdReqParam());
			// Only this function gets the setting; func above has none and connects directly.
			proxied.setTicRestSetting(setting);
			((IBaseService) SpringBeanUtil.getBean("ticRestMainService")).add(proxied);
			String three = call(run + "p", "{\"url\":{\"id\":\"c3\"},\"body\":{\"name\":\"" + run + "c\"}}");
			// A request sent through an HTTP proxy carries the absolute URI, so the echoed uri
			// includes the target host as well as /items/c3.
			assertTrue(three, three.contains("tic-rest.invalid/items/c3") && three.contains(run + "c"));
		} finally {
			server.stop(0);
		}
	}

	/** the prefix request settings read by their data bean; no id gives no row */
	@Test
	public void loadsPrefixRequestSettings() throws Exception {
		KmssServer.start();
		String run = "pre" + System.nanoTime();
		IBaseService settings = (IBaseService) SpringBeanUtil.getBean("ticRestPrefixReqSettingService");
		TicRestPrefixReqSetting java = new TicRestPrefixReqSetting();
		java.setDocSubject(run + "j");
		java.setFdUseCustCt(true);
		java.setFdPrefixReqSettingClazz("com.example.Token" + run);
		// add returns the new row's id, which prefix looks up below.
		String javaId = settings.add(java);
		TicRestPrefixReqSetting http = new TicRestPrefixReqSetting();
		http.setDocSubject(run + "h");
		http.setFdUseCustCt(false);
		String httpId = settings.add(http);
		String one = prefix(javaId);
		assertTrue(one, one.contains(run + "j") && one.contains("com.example.Token" + run) && one.contains("JAVA"));
		String two = prefix(httpId);
		assertTrue(two, two.contains(run + "h") && two.contains("HTTP") && !two.contains("Token"));
		// An empty settingId yields an empty data array; prefix is called twice, once for the
		// failure message and once for the check.
		assertTrue(prefix(""), prefix("").contains("\"data\":[]"));
	}

	/** a REST function called by other systems at /api/tic-core/ticCore/callFunc, and by a scheduled sync job */
	@Test
	public void callsFunctionsFromOtherSystemsAndSyncJobs() throws Exception {
		KmssServer.start();
		// Synchronized because the stub's handler thread appends while the test thread polls and
		// reads the list.
		List<String> got = Collections.synchronizedList(new ArrayList<String>());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			String body = IOUtils.toString(x.getRequestBody(), StandardCharsets.UTF_8);
			got.add(body);
			byte[] out = ("{\"got\":" + body + "}").getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		server.start();
		try {
			String run = "api" + System.nanoTime(), api = "/api/tic-core/ticCore/callFunc";
			HQLInfo hql = new HQLInfo();
			hql.setWhereBlock("sysOrgPerson.fdLoginName = :name");
			hql.setParameter("name", "admin");
			List<Object> readers = new ArrayList<Object>();
			readers.add(((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService")).findFirstOne(hql));
			TicRestMain func = new TicRestMain();
			func.setFdName(run);
			func.setFdKey(run);
			func.setFdFuncType(5);
			func.setFdInvoke("0");
			func.setFdIsAvailable(true);
			func.setFdOauthEnable(false);
			func.setAuthReaders(readers);
			func.setFdReqURL("http://127.0.0.1:" + server.getAddress().getPort() + "/items");
			func.setFdReqMethod("post");
			func.setFdReqParam("{\"header\":[{\"name\":\"Content-type\",\"value\":\"application/json\"}]}");
			String funcId = ((IBaseService) SpringBeanUtil.getBean("ticRestMainService")).add(func);
			// key is first the function's fdKey and, in the next call, its fdId, so both forms are
			// expected to find it; errcode 0 marks success.
			String one = KmssServer.pageJson("admin", api, "{\"key\":\"" + run + "\",\"inParam\":{\"body\":{\"name\":\"" + run + "a\"}}}").body;
			assertTrue(one, one.contains("\"errcode\":0") && one.contains(run + "a"));
			String two = KmssServer.pageJson("admin", api, "{\"key\":\"" + funcId + "\",\"inParam\":{\"body\":{\"name\":\"" + run + "b\"}}}").body;
			assertTrue(two, two.contains("\"errcode\":0") && two.contains(run + "b") && !two.contains(run + "a"));
			// An unknown key gives errcode 1 with the lookup error message and sends nothing to
			// the stub.
			String none = KmssServer.pageJson("admin", api, "{\"key\":\"x" + run + "\"}").body;
			assertTrue(none, none.contains("\"errcode\":1") && none.contains("该关键字无法查到对应函数"));

			// the sync job's functions run in turn; one without a function is passed over
			TicCoreSyncJob job = new TicCoreSyncJob();
			job.setFdSubject(run);
			// Three entries on one job: inputs c and d on the same function, and a third with
			// neither function id nor input, which the job should pass over.
			for (String in : new String[] { run + "c", run + "d", null }) {
				TicCoreSyncTempFunc temp = new TicCoreSyncTempFunc();
				temp.setFdFuncBaseId(in == null ? null : funcId);
				temp.setFdInParam(in == null ? null : "{\"body\":{\"name\":\"" + in + "\"}}");
				temp.setFdQuartz(job);
				job.getFdFuncInfo().add(temp);
			}
			String jobId = ((IBaseService) SpringBeanUtil.getBean("ticCoreSyncJobService")).add(job);
			SysQuartzJob quartz = new SysQuartzJob();
			quartz.setFdSubject(run);
			quartz.setFdJobService("ticCoreSyncUniteQuartzService");
			quartz.setFdJobMethod("methodJob");
			// The parameter names the sync job by the id returned from add above.
			quartz.setFdParameter("{\"soapQuartzId\":\"" + jobId + "\"}");
			// The cron fires daily at 03:00:00; the manual run below starts the job at once
			// instead.
			quartz.setFdCronExpression("0 0 3 * * ?");
			quartz.setFdEnabled(true);
			String quartzId = ((IBaseService) SpringBeanUtil.getBean("sysQuartzJobService")).add(quartz);
			// The scheduler's pool is started only if not already running, since the manual run
			// needs it.
			if (!ThreadPoolManager.getInstance().isStarted()) {
				ThreadPoolManager.getInstance().start();
			}
			// The confirmation text shows the run was scheduled, not finished; the requests reach
			// the stub later on another thread.
			assertTrue(KmssServer.page("admin", "/sys/quartz/sys_quartz_job/sysQuartzJob.do", "method", "run", "fdId", quartzId).body
					.contains("已安排运行当前定时任务"));
			// Polls every 100 ms for up to 20 s until both job inputs have reached the stub.
			long end = System.currentTimeMillis() + 20000;
			while ((got.toString().indexOf(run + "c") < 0 || got.toString().indexOf(run + "d") < 0) && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			assertTrue(got.toString(), got.toString().contains(run + "c") && got.toString().contains(run + "d"));
			// 4 = the two API calls (a, b) plus the job's c and d; the unknown-key call and the
			// entry without a function add none.
			assertEquals(4, got.size());
		} finally {
			server.stop(0);
		}
	}

	/** the REST categories' tree: the top level, and the children of a category */
	@Test
	public void listsRestCategoryTree() throws Exception {
		KmssServer.start();
		String run = "rcat" + System.nanoTime();
		IBaseService categories = (IBaseService) SpringBeanUtil.getBean("ticRestCategoryService");
		TicRestCategory top = new TicRestCategory();
		top.setFdName(run + "a");
		categories.add(top);
		TicRestCategory sub = new TicRestCategory();
		sub.setFdName(run + "b");
		sub.setFdParent(top);
		categories.add(sub);
		// An empty parentId asks for the top level, which must hold the parent but not its child.
		String tops = tree("");
		assertTrue(tops, tops.contains(run + "a") && !tops.contains(run + "b"));
		String subs = tree(top.getFdId());
		assertTrue(subs, subs.contains(run + "b") && subs.contains(sub.getFdId()) && !subs.contains(run + "a"));
		// A parent id that matches no category gives an empty data array.
		assertTrue(tree("x" + run).contains("\"data\":[]"));
	}

	/** the create-table SQL for a REST function's answer fields on a MariaDB connection; an unknown field level fails */
	@Test
	public void makesTablesForAnswers() throws Exception {
		KmssServer.start();
		String run = "rtab" + System.nanoTime(), sync = "/tic/core/common/tic_core_func_base/ticCoreFuncSync.do";
		com.selnotix.kmss.component.dbop.model.CompDbcp db = new com.selnotix.kmss.component.dbop.model.CompDbcp();
		db.setFdName(run);
		db.setFdType("MySQL");
		db.setFdDriver("org.mariadb.jdbc.Driver");
		db.setFdUrl("jdbc:mariadb://127.0.0.1:3306/test");
		db.setFdUsername("root");
		db.setFdPassword("");
		String dbId = ((IBaseService) SpringBeanUtil.getBean("compDbcpService")).add(db);
		TicRestMain func = new TicRestMain();
		func.setFdName(run);
		func.setFdKey(run);
		func.setFdFuncType(5);
		// Output fields: object data with children code (string), amount (double) and rows
		// (arrayObject); hierFields=data below picks this level.
		func.setFdParaOut("[{\"name\":\"data\",\"type\":\"object\",\"children\":[{\"name\":\"code\",\"type\":\"string\"},"
				+ "{\"name\":\"amount\",\"type\":\"double\"},{\"name\":\"rows\",\"type\":\"arrayObject\"}]}]");
		String funcId = ((IBaseService) SpringBeanUtil.getBean("ticRestMainService")).add(func);
		String sql = KmssServer.page("admin", sync, "method", "genCreateTableSql", "dbId", dbId, "fdFuncId", funcId, "hierFields", "data").body;
		// Expected mapping: code becomes varchar(4000), amount becomes decimal, and the
		// arrayObject field rows gets no column.
		assertTrue(sql, sql.contains("<pre id=\"sql\">create table 表名 ( code varchar(4000), amount decimal )</pre>"));
		// A hierFields value naming no output field makes the page report failure.
		assertTrue(KmssServer.page("admin", sync, "method", "genCreateTableSql", "dbId", dbId, "fdFuncId", funcId, "hierFields", "none").body.contains("操作失败"));
	}

	static String tree(String parentId) throws Exception {
		// Category tree data for parentId from the generic datajson page.
		return KmssServer.pageGet("admin", "/data/sys-common/datajson", "s_bean", "ticRestCategoryTreeService", "parentId", parentId).body;
	}

	static String prefix(String id) throws Exception {
		// Prefix request setting data for settingId from the generic datajson page.
		return KmssServer.pageGet("admin", "/data/sys-common/datajson", "s_bean", "ticRestLoadPrefixReqSettingService",
				"settingId", id).body;
	}

	static String call(String key, String in) throws Exception {
		// in is inserted raw as the inParam value, so it must be valid JSON text.
		return KmssServer.pageJson("admin", "/tic/core/common/tic_core_func_base/ticCoreInvokeFunc.do?method=callFunc",
				"{\"funcKey\":\"" + key + "\",\"inParam\":" + in + "}").body;
	}
}
