package com.selnotix.kmss.sys.admin;

import static com.selnotix.kmss.test.KmssServer.page;
import static com.selnotix.kmss.test.KmssServer.pageGet;
import static com.selnotix.kmss.test.KmssServer.pageIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferModule;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** The administrator's tools on the MariaDB of the program's settings. */
public class SysAdminJobsTest {

	static final String TOOLS = "/sys/admin/commontools.do", SQL = "/sys/admin/commontools/sqlView.do",
			LOG = "/sys/admin/commontools/clearLog.do", CHECK = "/sys/admin/sys_admin_dbchecker/sysAdminDbchecker.do",
			TASK = "/sys/admin/transfer/sys_admin_transfer_task/sysAdminTransferTask.do";

	/** The tool page lists the tools the parts register; the view SQL tool builds its script. */
	@Test
	public void toolsAndViewSql() throws Exception {
		String tools = pageGet("admin", TOOLS, "method", "view").body;
		assertTrue(tools, tools.contains("数据库检查") && tools.contains("/sys/admin/commontools/sqlView.do?method=index"));
		String index = pageGet("admin", SQL).body;
		assertTrue(index.contains("<p id=\"dbtype\">Mysql</p>") && index.contains("value=\"sys-cluster\" checked"));
		String sql = page("admin", SQL, "method", "genSql", "modules", "sys-cluster", "schema", "central", "s_data",
				"true").body;
		assertTrue(sql, sql.contains("insert into central.sys_cluster_group select * from sys_cluster_group;")
				&& sql.contains("create view sys_cluster_group_func as select * from central.sys_cluster_group_func;")
				&& !sql.contains("sys_admin_url_block") && !sql.contains("drop table"));
		assertTrue(page("admin", SQL, "method", "genSql", "modules", "sys-cluster").body
				.contains("dblink 和 schema 不能都为空"));
		// on MySQL a dblink alone names no schema to refer to
		assertTrue(page("admin", SQL, "method", "genSql", "modules", "sys-cluster", "dblink", "central").body
				.contains("MySQL 数据库下 schema 不能为空"));
		// the log counts; clearing them is tried on the test's own database (SysAdminPostgreSQLTest)
		String count = page("admin", LOG, "method", "searchLog", "table", "sys_log_app").body;
		assertTrue(count, count.matches("\\{\"success\":true,\"count\":\\d+,\"msg\":\"操作成功\"}"));
		assertEquals("{\"success\":false,\"msg\":\"操作失败\"}",
				page("admin", LOG, "method", "clearLog", "table", "sys_org_person").body);
	}

	/** The database check of every module, its result kept in the session, the SQL of what is chosen. */
	@Test
	public void checksTheDatabase() throws Exception {
		assertTrue(pageGet("admin", CHECK, "method", "select", "reCheck", "true").body.contains("name=\"fdCheckType\""));
		// a table of this test's own, which no mapping names
		String table = "h5_probe_" + System.nanoTime();
		JdbcTemplate jdbc = new JdbcTemplate((DataSource) SpringBeanUtil.getBean("dataSource"));
		jdbc.execute("create table " + table + " (fd_id varchar(36))");
		KmssServer.Response result;
		try {
			result = page("admin", CHECK, "method", "check", "fdCheckType", "1");
		} finally {
			jdbc.execute("drop table " + table);
		}
		assertTrue(result.body, result.body.contains("<td>表 " + table + " 在映射中不存在</td>"));
		String session = result.cookie;
		assertEquals("1", pageIn(session, "admin", CHECK, "method", "updateCheckedResultItem", "level", "INFO",
				"checked", "true").body);
		assertEquals("-1", pageIn(session, "admin", CHECK, "method", "updateCheckedResultItem", "level", "NONE",
				"checked", "true").body);
		assertEquals("-1", page("admin", CHECK, "method", "updateCheckedResultItem", "level", "INFO", "checked", "true").body);
		// a second check in the same session shows the kept result
		assertTrue(pageIn(session, "admin", CHECK, "method", "select").body.contains("<table id=\"result\""));
	}

	/** Two transfer tasks: a notice of the cluster's extension is read, one of no extension is deleted. */
	@Test
	public void runsTransferTasks() throws Exception {
		KmssServer.start();
		IBaseService tasks = (IBaseService) SpringBeanUtil.getBean("sysAdminTransferTaskService");
		String notify = task(tasks, "sysClusterConfigNotify"), gone = task(tasks, "noSuchExtension" + System.nanoTime());
		String list = pageGet("admin", TASK, "method", "list", "status", "0", "rowsize", "1000").body;
		assertTrue(list.contains(notify) && list.contains(gone));
		assertTrue(pageGet("admin", TASK, "method", "transfer", "fdId", notify).body.contains("操作成功"));
		assertTrue(pageGet("admin", TASK, "method", "transfer", "fdId", gone).body.contains("操作成功"));
		assertTrue(pageGet("admin", TASK, "method", "view", "fdId", notify).body.contains("<td id=\"fdStatus\">3</td>"));
		assertTrue(pageGet("admin", TASK, "method", "view", "fdId", gone).body.contains("<td id=\"fdStatus\">9</td>"));
		assertTrue(pageGet("admin", TASK, "method", "transfer", "fdId", "").body.contains("操作失败"));
		// the modules the transfer check saw
		IBaseService modules = (IBaseService) SpringBeanUtil.getBean("sysAdminTransferModuleService");
		SysAdminTransferModule module = new SysAdminTransferModule();
		module.setFdName("module " + notify);
		module.setFdPath("/h5/" + notify + "/");
		module.setFdStatus((short) 0);
		modules.add(module);
		try {
			assertTrue(pageGet("admin", "/sys/admin/transfer/sys_admin_transfer_module/sysAdminTransferModule.do", "method",
					"list", "rowsize", "1000").body.contains("<td>/h5/" + notify + "/</td>"));
		} finally {
			modules.delete(module);
		}
		assertTrue(page("admin", TASK, "method", "transfer", "fdId", notify).body.contains("操作失败"));
	}

	static String task(IBaseService tasks, String uuid) throws Exception {
		SysAdminTransferTask task = new SysAdminTransferTask();
		task.setFdUuid(uuid);
		task.setFdName("task " + uuid);
		task.setFdStatus((short) 0);
		task.setDocCreateTime(new java.util.Date());
		return tasks.add(task);
	}
}
