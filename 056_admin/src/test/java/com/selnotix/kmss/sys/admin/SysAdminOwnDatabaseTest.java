package com.selnotix.kmss.sys.admin;

import static com.selnotix.kmss.test.KmssServer.page;
import static com.selnotix.kmss.test.KmssServer.pageIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.KmssSettings;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.sql.Connection;
import java.sql.DriverManager;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The program started on a MariaDB database of this test's own (test_h5), where it creates its
 * tables: the check of the module that maps it reports a column made shorter than its mapping, and the log tool
 * clears a log table.
 */
public class SysAdminOwnDatabaseTest {

	static final String CHECK = "/sys/admin/sys_admin_dbchecker/sysAdminDbchecker.do",
			LOG = "/sys/admin/commontools/clearLog.do";

	@Test
	public void checksAndClearsOnItsOwnDatabase() throws Exception {
		if (System.getProperty("kmss.test.settings") == null) {
			try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "")) {
				c.createStatement().execute("create database if not exists test_h5");
				try {
					KmssSettings.runWith("test_h5", "hibernate.connection.url",
							"jdbc:mariadb://127.0.0.1:3306/test_h5?useUnicode=true&characterEncoding=UTF-8");
				} finally {
					// the test's own database goes with it: its 1,700 tables slow the later database checks
					c.createStatement().execute("drop database test_h5");
				}
			}
			return;
		}
		KmssServer.start();
		JdbcTemplate jdbc = new JdbcTemplate((DataSource) SpringBeanUtil.getBean("dataSource"));
		assertEquals("test_h5", jdbc.queryForObject("select database()", String.class));
		jdbc.execute("alter table comp_dbcp modify fd_name varchar(10)");
		KmssServer.Response checked;
		try {
			checked = page("admin", CHECK, "method", "check", "fdCheckType", "2", "fdCheckScope", "/component/dbop/");
		} finally {
			jdbc.execute("alter table comp_dbcp modify fd_name varchar(200)");
		}
		String result = checked.body;
		assertTrue(result, result.contains("<td>comp_dbcp</td>\n\t\t\t<td>字段 fd_name 的长度不一致：配置为 200，数据库为 10</td>"));
		// the SQL of the errors, chosen at first, repairs the column
		String sql = pageIn(checked.cookie, "admin", CHECK, "method", "downloadCheckedSql", "level", "ERROR").body;
		assertTrue(sql, sql.contains("ALTER TABLE comp_dbcp change column fd_name fd_name varchar(200);"));
		jdbc.execute("create table if not exists sys_log_app (fd_id varchar(36))");
		jdbc.execute("insert into sys_log_app (fd_id) values ('a'), ('b')");
		assertEquals("{\"success\":true,\"count\":2,\"msg\":\"操作成功\"}",
				page("admin", LOG, "method", "clearLog", "table", "sys_log_app").body);
		assertEquals("{\"success\":true,\"count\":0,\"msg\":\"操作成功\"}",
				page("admin", LOG, "method", "searchLog", "table", "sys_log_app").body);
	}
}
