/*
 * Drives the integration centre's web actions as the admin user through KmssServer and checks the
 * returned page text. Some tests also set up rows through Spring service beans or call through a
 * SOAP client. Each test tags its records with a run string built from System.nanoTime, so rows
 * left by earlier runs or other tests do not satisfy the contains checks. go sends name/value
 * pairs to an action path and returns the body, and call posts a JSON body to the function-invoke
 * action. The tests that add models through service beans call KmssServer.start first.
 */
package com.selnotix.kmss.tic.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.webservice2.SysWebserviceJobsTest;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.tic.core.common.model.TicCoreFuncBase;
import com.selnotix.kmss.tic.core.common.webservice.ITicCoreWebService;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import net.sf.json.JSONObject;

import org.junit.Test;

/** The integration centre's jobs as the administrator: its functions, their calls and its settings. */
public class TicCoreJobsTest {

	/**
	 * F is the function-base action path used by keepsFunctions. OK is the success text that every
	 * save or update in these tests is checked against.
	 */
	static final String F = "/tic/core/common/tic_core_func_base/ticCoreFuncBase.do", OK = "操作成功";

	@Test
	public void keepsFunctions() throws Exception {
		// Fresh ids are generated so the view and checkKeyUnique steps can address the saved
		// records by id.
		String run = "tic" + System.nanoTime(), one = IDGenerator.generateID(), two = IDGenerator.generateID();
		// The add page must render the fdKey input before anything has been saved.
		assertTrue(go(F, "method", "add").contains("name=\"fdKey\""));
		// Saved with a chosen fdId; the view check below expects the record to be found under that
		// id.
		String saved = go(F, "method", "save", "fdId", one, "fdName", run + "a", "fdKey", run + "a", "fdFuncType", "3", "fdInvoke", "1");
		assertTrue(saved, saved.contains(OK));
		// The second function differs only in name, key and fdInvoke; it too must save
		// successfully.
		assertTrue(go(F, "method", "save", "fdId", two, "fdName", run + "b", "fdKey", run + "b", "fdFuncType", "3", "fdInvoke", "0").contains(OK));
		String list = go(F, "method", "list", "rowsize", "1000");
		// Wrapping the name in > and < matches it as a whole cell text, so a longer name that
		// merely contains it does not count.
		assertTrue(list.contains(">" + run + "a<") && list.contains(">" + run + "b<"));
		assertTrue(go(F, "method", "view", "fdId", one).contains("<span id=\"fdKey\">" + run + "a</span>"));
		// An id that was never saved answers the not-found message rather than an error page.
		assertTrue(go(F, "method", "view", "fdId", "x" + run).contains("记录不存在或已被删除"));
		// checkKeyUnique answers the bare text false when another record already uses the key.
		assertEquals("false", go(F, "method", "checkKeyUnique", "key", run + "a"));
		// Given the owning record's own fdId, the same key counts as unique, so a function does
		// not clash with itself when edited.
		assertEquals("true", go(F, "method", "checkKeyUnique", "key", run + "a", "fdId", one));
	}

	@Test
	public void answersUnknownFunctions() throws Exception {
		String run = "call" + System.nanoTime();
		// An unknown funcKey and an unknown funcId both answer the function-not-found message.
		String byKey = call("{\"funcKey\":\"" + run + "\"}");
		assertTrue(byKey, byKey.contains("找不到函数"));
		String byId = call("{\"funcId\":\"" + run + "\"}");
		assertTrue(byId, byId.contains("找不到函数"));
		// An empty request body still gets a JSON answer, and its status is error.
		assertTrue(call("").contains("\"status\":\"error\""));
		String sync = "/tic/core/common/tic_core_func_base/ticCoreFuncSync.do";
		// genCreateTableSql with a dbId that matches nothing answers that hierFields is empty.
		assertTrue(go(sync, "method", "genCreateTableSql", "dbId", run).contains("hierFields为空"));
	}

	/** the function call as the SOAP service at /sys/webservice/ticCoreWebService (106), by key */
	@Test
	public void callsFunctionsBySoap() throws Exception {
		// Started first because the function is added through its service bean and then called
		// over SOAP.
		KmssServer.start();
		String run = "soap" + System.nanoTime(), bean = "ticCoreWebService";
		TicCoreFuncBase func = new TicCoreFuncBase();
		func.setFdName(run);
		func.setFdKey(run);
		func.setFdFuncType(3);
		// Saved switched off, so the key lookup finds the function but the call is refused as not
		// enabled; the message then carries the new id.
		func.setFdIsAvailable(false);
		String id = ((IBaseService) SpringBeanUtil.getBean("ticCoreFuncBaseService")).add(func);
		ITicCoreWebService soap = SysWebserviceJobsTest.client(ITicCoreWebService.class, bean, SysWebserviceJobsTest.account(bean, null));
		JSONObject off = soap.callFunc("{\"key\":\"" + run + "\"}");
		assertEquals(off.toString(), "该关键字对应函数未开启,函数id:" + id, off.getString("errMsg"));
		// An unknown key gives a different message from a disabled function, so the two cases can
		// be told apart.
		assertEquals("该关键字无法查到对应函数", soap.callFunc("{\"key\":\"x" + run + "\"}").getString("errMsg"));
		SysWebserviceJobsTest.assertRefused(ITicCoreWebService.class, bean, p -> p.callFunc("{\"key\":\"" + run + "\"}"));
	}

	@Test
	public void keepsCacheTablesAndSettings() throws Exception {
		String run = "cache" + System.nanoTime(), t = "/tic/core/cacheindb/tic_cache_db_table/ticCacheDbTable.do";
		String j = "/tic/core/cacheindb/tic_cache_sync_job/ticCacheSyncJob.do", c = "/tic/core/config/ticCoreConfig.do";
		// Both cache tables share one fdRelationId and differ only in fdKey, so the edit below
		// must choose between them by key.
		assertTrue(go(t, "method", "save", "fdName", run + "a", "fdKey", "k1", "fdRelationId", run, "fdTable", "t_" + run).contains(OK));
		assertTrue(go(t, "method", "save", "fdName", run + "b", "fdKey", "k2", "fdRelationId", run, "fdTable", "t_" + run).contains(OK));
		// edit looks the table up by funcId plus fdKey; k2 selects the second table, so its name
		// fills the form.
		assertTrue(go(t, "method", "edit", "funcId", run, "fdKey", "k2").contains("value=\"" + run + "b\""));
		// A funcId that matches nothing opens an empty form instead of failing.
		assertTrue(go(t, "method", "edit", "funcId", "x" + run).contains("name=\"fdName\" value=\"\""));
		assertTrue(go(j, "method", "save", "fdSubject", run, "fdKey", "k1", "fdRelationId", run, "fdCronExpression", "0 0 1 * * ?").contains(OK));
		assertTrue(go(j, "method", "list", "rowsize", "1000").contains(">" + run + "<"));
		// Turns the jdbc cache off and checks that the edit page shows the change. The last update
		// sets all three flags to true again, so the cache does not stay off after this test.
		assertTrue(go(c, "method", "update", "jdbcCache", "false", "sapCache", "true", "soapCache", "true").contains(OK));
		assertTrue(go(c, "method", "edit").contains("name=\"jdbcCache\" value=\"false\""));
		go(c, "method", "update", "jdbcCache", "true", "sapCache", "true", "soapCache", "true");
	}

	@Test
	public void keepsTransformSettings() throws Exception {
		KmssServer.start();
		String run = "sett" + System.nanoTime(), t = "/tic/core/common/tic_core_trans_sett/ticCoreTransSett.do", one = IDGenerator.generateID();
		TicCoreFuncBase func = new TicCoreFuncBase();
		func.setFdName(run + "f");
		func.setFdFuncType(3);
		// The function is added without a key; only its generated id is needed, as fdFuncBaseId.
		String f1 = ((IBaseService) SpringBeanUtil.getBean("ticCoreFuncBaseService")).add(func);
		// A minimal setting with one input named in and no outputs.
		String sett = "{\"transFunc\":{\"transIn\":[{\"name\":\"in\"}],\"transOut\":[]}}";
		assertTrue(go(t, "method", "save", "fdId", one, "fdName", run + "a", "fdKey", run + "a", "fdFuncBaseId", f1, "fdTransDesc", "d", "fdTransSett", sett).contains(OK));
		assertTrue(go(t, "method", "save", "fdName", run + "b", "fdKey", run + "b", "fdFuncBaseId", f1, "fdTransSett", sett).contains(OK));
		// Without a function and a setting, the save page does not show the success text.
		assertTrue(!go(t, "method", "save", "fdName", run + "c", "fdKey", run + "c").contains(OK));
		String list = go(t, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a<") && list.contains(">" + run + "b<"));
		// filtered by function name: a name that no function has lists nothing
		assertTrue(go(t, "method", "list", "q.fdFunction", run + "f").contains(">" + run + "a<"));
		// Kept in a variable so a failed assertion prints the page; the page must also show the
		// empty-list paragraph.
		String none = go(t, "method", "list", "q.fdFunction", run + "x");
		assertTrue(none, !none.contains(">" + run + "a<") && none.contains("<p id=\"empty\">"));
		String view = go(t, "method", "view", "fdId", one);
		// The view resolves fdFuncBaseId to the function's name instead of showing the raw id.
		assertTrue(view, view.contains("<span id=\"fdTransDesc\">d</span>") && view.contains("<span id=\"fdFuncBaseName\">" + run + "f</span>"));
		assertTrue(go(t, "method", "edit", "fdId", one).contains("value=\"" + run + "a\""));
	}

	@Test
	public void keepsBusinessCategories() throws Exception {
		String run = "cate" + System.nanoTime(), top = IDGenerator.generateID(), sub = IDGenerator.generateID();
		String c = "/tic/core/common/tic_core_busi_cate/ticCoreBusiCate.do";
		assertTrue(go(c, "method", "add").contains("name=\"fdName\""));
		assertTrue(go(c, "method", "save", "fdId", top, "fdName", run + "a", "fdOrder", "1", "fdAppType", "jdbc").contains(OK));
		// The sub-category points at the top one through fdParentId, and its view below must show
		// the parent's name.
		assertTrue(go(c, "method", "save", "fdId", sub, "fdName", run + "b", "fdOrder", "2", "fdParentId", top).contains(OK));
		// A non-numeric fdOrder is refused with a field error that names fdOrder.
		assertTrue(go(c, "method", "save", "fdName", run, "fdOrder", "x").contains("表单字段“fdOrder”的值不正确"));
		String list = go(c, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a<") && list.contains(">" + run + "b<"));
		String view = go(c, "method", "view", "fdId", sub);
		assertTrue(view, view.contains("<span id=\"fdParentName\">" + run + "a</span>"));
		assertTrue(go(c, "method", "view", "fdId", "x" + run).contains("记录不存在或已被删除"));
	}

	/** the log backup's list: its rows (nothing in the program copies calls there yet, so they are stored here) */
	@Test
	public void listsLogBackups() throws Exception {
		KmssServer.start();
		String run = "bak" + System.nanoTime(), b = "/tic/core/log/tic_core_log_main_backup/ticCoreLogMainBackup.do";
		IBaseService backups = (IBaseService) SpringBeanUtil.getBean("ticCoreLogMainBackupService");
		// The rows are added straight through the backup service and then read back through the
		// list page.
		for (String name : new String[] { run + "a", run + "b" }) {
			com.selnotix.kmss.tic.core.log.model.TicCoreLogMainBackup row = new com.selnotix.kmss.tic.core.log.model.TicCoreLogMainBackup();
			row.setFuncName(name);
			row.setFdImportPar("{\"in\":\"" + name + "\"}");
			row.setFdStartTime(new java.util.Date());
			backups.add(row);
		}
		String list = go(b, "method", "list", "rowsize", "1000");
		// The stored import parameter appears HTML-escaped, with each quote written as &quot;.
		assertTrue(list, list.contains(">" + run + "a<") && list.contains(">" + run + "b<") && list.contains("{&quot;in&quot;:&quot;" + run + "b&quot;}"));
		// A non-numeric page number answers the failure message instead of a list.
		assertTrue(go(b, "method", "list", "pageno", "x").contains("操作失败"));
	}

	/** a module's init page: its title, the connection test and the import through its executor (124's) */
	@Test
	public void initsModules() throws Exception {
		String i = "/tic/core/init/ticCoreInit.do";
		// A known app type fills the page title; the connection test and the import then report
		// success.
		assertTrue(go(i, "method", "showInit", "fdAppType", "business").contains("<h1 id=\"initTitle\">业务连接器</h1>"));
		String conn = go(i, "method", "testConn", "fdAppType", "business");
		assertTrue(conn, conn.contains(">连接成功<") && conn.contains("value=\"business\""));
		assertTrue(go(i, "method", "importInitStandData", "fdAppType", "business").contains(">导入成功<"));
		// For an unknown app type the title is empty, and the test expects failure messages that
		// carry the NullPointerException text.
		assertTrue(go(i, "method", "showInit", "fdAppType", "none").contains("<h1 id=\"initTitle\"></h1>"));
		assertTrue(go(i, "method", "testConn", "fdAppType", "none").contains(">连接失败：测试连接发生异常：java.lang.NullPointerException"));
		assertTrue(go(i, "method", "importInitStandData", "fdAppType", "none").contains(">导入失败：java.lang.NullPointerException"));
	}

	/** the nodes (no field but their id) listed and deleted; the mapping functions' refresh answers nothing */
	@Test
	public void listsAndDeletesNodes() throws Exception {
		KmssServer.start();
		String n = "/tic/core/provider/tic_core_node/ticCoreNode.do", one = IDGenerator.generateID(), two = IDGenerator.generateID();
		IBaseService nodes = (IBaseService) SpringBeanUtil.getBean("ticCoreNodeService");
		for (String id : new String[] { one, two }) {
			com.selnotix.kmss.tic.core.provider.model.TicCoreNode node = new com.selnotix.kmss.tic.core.provider.model.TicCoreNode();
			// The node has no field except its id, which is set here so the list page can be
			// searched for it.
			node.setFdId(id);
			nodes.add(node);
		}
		String list = go(n, "method", "list", "rowsize", "1000");
		assertTrue(list.contains("<td>" + one + "</td>") && list.contains("<td>" + two + "</td>"));
		// Deleted through pageGet, a GET request, rather than through go.
		assertTrue(KmssServer.pageGet("admin", n, "method", "delete", "fdId", one).body.contains(OK));
		assertTrue(!go(n, "method", "list", "rowsize", "1000").contains(one));
		// A delete without an fdId answers the not-found message.
		assertTrue(KmssServer.pageGet("admin", n, "method", "delete").body.contains("记录不存在或已被删除"));
		// The mapping refresh must answer status 200 with an empty body.
		KmssServer.Response refresh = KmssServer.page("admin", "/tic/core/mapping/ticCoreMappingFunc.do", "method", "refresh");
		assertEquals(200, refresh.status);
		assertEquals("", refresh.body);
	}

	/** a table made on a MySQL-driver data source through 004's pool; a second make of it answers the database's refusal, and another statement than a create table is not run */
	@Test
	public void makesTables() throws Exception {
		KmssServer.start();
		String run = "ctab" + System.nanoTime(), sync = "/tic/core/common/tic_core_func_base/ticCoreFuncSync.do";
		com.selnotix.kmss.component.dbop.model.CompDbcp db = new com.selnotix.kmss.component.dbop.model.CompDbcp();
		db.setFdName(run);
		db.setFdType("MySQL");
		db.setFdDriver("com.mysql.jdbc.Driver");
		db.setFdUrl("jdbc:mysql://127.0.0.1:3306/test?useSSL=false");
		db.setFdUsername("root");
		db.setFdPassword("");
		// The data source is saved through its service, and the returned id is passed to
		// createTable as dbId.
		String dbId = ((IBaseService) SpringBeanUtil.getBean("compDbcpService")).add(db);
		String sql = "create table " + run + " ( code varchar(40), amount decimal )";
		assertEquals("表已经创建成功！", go(sync, "method", "createTable", "dbId", dbId, "sql", sql));
		// A second create of the same table answers the database's error text, which contains
		// "already exists".
		assertTrue(go(sync, "method", "createTable", "dbId", dbId, "sql", sql).contains("already exists"));
		// Only create-table statements are accepted; the row count below shows that the insert
		// never ran.
		assertEquals("只能执行建表语句", go(sync, "method", "createTable", "dbId", dbId, "sql", "insert into " + run + " values ('a', 1)"));
		// The application's dataSource bean is expected to reach the same database as the saved
		// pool. The table is dropped at the end so a rerun starts without it.
		try (java.sql.Connection c = ((javax.sql.DataSource) SpringBeanUtil.getBean("dataSource")).getConnection()) {
			assertTrue(c.getMetaData().getTables(null, null, run, null).next());
			java.sql.ResultSet rows = c.createStatement().executeQuery("select count(*) from " + run);
			// A count of 0 confirms that the refused insert was not executed.
			assertTrue(rows.next() && rows.getInt(1) == 0);
			c.createStatement().executeUpdate("drop table " + run);
		}
	}

	/** the cache task run by the scheduler: a function no longer cached drops its task, a changed time is taken over */
	@Test
	public void cacheTaskFollowsItsSyncJob() throws Exception {
		KmssServer.start();
		String run = "cj" + System.nanoTime(), j = "/tic/core/cacheindb/tic_cache_sync_job/ticCacheSyncJob.do";
		IBaseService quartzs = (IBaseService) SpringBeanUtil.getBean("sysQuartzJobService");
		String[] ids = { IDGenerator.generateID(), IDGenerator.generateID() };
		for (int i = 0; i < 2; i++) {
			// Two sync jobs share the cron 0 0 2 * * ?; job 0 has fdUseCache false and job 1 has
			// it true.
			go(j, "method", "save", "fdSubject", run, "fdRelationId", run + i, "fdUseCache", i == 0 ? "false" : "true", "fdCronExpression", "0 0 2 * * ?");
			com.selnotix.kmss.sys.quartz.model.SysQuartzJob job = new com.selnotix.kmss.sys.quartz.model.SysQuartzJob();
			job.setFdId(ids[i]);
			job.setFdSubject(run);
			job.setFdJobService("ticCacheJobService");
			job.setFdJobMethod("doCacheData");
			// The parameter ties each quartz job to its own id and to the sync job's fdRelationId,
			// run plus i.
			job.setFdParameter("{\"fdQuartzId\":\"" + ids[i] + "\",\"fdFuncId\":\"" + run + i + "\",\"fdConditionUuid\":\"u\"}");
			// The quartz cron deliberately differs from the sync job's, so taking over the sync
			// job's time is visible as a change.
			job.setFdCronExpression("0 0 3 * * ?");
			job.setFdEnabled(true);
			quartzs.add(job);
		}
		// The pool is started only when it is not running already, so that the runs queued below
		// can execute during the wait.
		if (!com.selnotix.kmss.sys.quartz.scheduler.ThreadPoolManager.getInstance().isStarted()) {
			com.selnotix.kmss.sys.quartz.scheduler.ThreadPoolManager.getInstance().start();
		}
		for (String id : ids) {
			assertTrue(go("/sys/quartz/sys_quartz_job/sysQuartzJob.do", "method", "run", "fdId", id).contains("已安排运行当前定时任务"));
		}
		// Polls every 200 ms for up to 20 seconds, until the uncached job's quartz row is gone and
		// the cached one's cron equals its sync job's. The assertions after the loop report
		// whichever of the two did not happen.
		long end = System.currentTimeMillis() + 20000;
		String cron = null;
		while ((quartzs.findByPrimaryKey(ids[0], null, true) != null || !"0 0 2 * * ?".equals(cron)) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			cron = ((com.selnotix.kmss.sys.quartz.model.SysQuartzJob) quartzs.findByPrimaryKey(ids[1], null, true)).getFdCronExpression();
		}
		assertEquals(null, quartzs.findByPrimaryKey(ids[0], null, true));
		assertEquals("0 0 2 * * ?", cron);
	}

	/** the command-line mains: a date read from its text, a path's values counted, a setting encoded */
	@Test
	public void mainsPrint() throws Exception {
		// Both sides go through Date.toString, so they are compared in the JVM's default time
		// zone.
		assertEquals(new java.util.Date(1381874400000L).toString(),
				KmssServer.printed(() -> com.selnotix.kmss.tic.core.formula.provider.function.TableFunction.main(new String[0])));
		assertEquals("2", KmssServer.printed(() -> com.selnotix.kmss.tic.core.mapping.plugins.control.TicCoreMappingControlRelation.main(new String[0])));
		// The main prints Base64 text, which is decoded here and checked as a setting that starts
		// with a sourceFunc import named body.
		String sett = new String(java.util.Base64.getDecoder().decode(
				KmssServer.printed(() -> com.selnotix.kmss.tic.core.common.actions.TicCoreTransSettAction.main(new String[0]))));
		assertTrue(sett, sett.startsWith("{\"sourceFunc\":{\"import\":[{\"name\":\"body\"") && sett.contains("\"transFunc\""));
	}

	/**
	 * Posts the JSON text as the admin user to the callFunc action and returns the body unchanged.
	 */
	static String call(String json) throws Exception {
		return KmssServer.pageJson("admin", "/tic/core/common/tic_core_func_base/ticCoreInvokeFunc.do?method=callFunc", json).body;
	}

	/**
	 * nameValues alternate between parameter name and value, for example "method", "list".
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
