package com.selnotix.kmss.component.dbop;

import static com.selnotix.kmss.test.KmssServer.page;
import static com.selnotix.kmss.test.KmssServer.pageGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.component.dbop.ds.DataSet;
import com.selnotix.kmss.component.dbop.model.CompDbcp;
import com.selnotix.kmss.component.dbop.service.ICompDbcpService;
import com.selnotix.kmss.component.dbop.util.CompDbcpUtil;
import com.selnotix.kmss.sys.cluster.ClusterBehindLicence;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.sql.ResultSet;
import java.util.Collections;

import org.junit.Test;

/** The data source screen as the administrator: two data sources, their connection tests and the pick list. */
public class CompDbcpJobsTest {

	static final String DO = "/component/dbop/compDbcp.do", PG = "jdbc:postgresql://127.0.0.1:5432/test";

	@Test
	public void keepsAndTestsDataSources() throws Exception {
		// a saved data source is announced to the other servers of the cluster
		ClusterBehindLicence.start();
		String one = "pg" + System.nanoTime(), two = "maria" + System.nanoTime();
		assertTrue(page("admin", DO, "method", "add", "method_GET", "add").body.contains("name=\"fdUrl\""));
		String[] pg = { "fdName", one, "fdType", "PostgreSQL", "fdDriver", "org.postgresql.Driver", "fdUrl", PG,
				"fdUsername", "postgres", "fdPassword", "x" };
		assertTrue(save("save", pg).body.contains("操作成功"));
		assertTrue(save("save", "fdName", two, "fdType", "MySQL", "fdDriver", "org.mariadb.jdbc.Driver", "fdUrl",
				"jdbc:mariadb://127.0.0.1:3306/test", "fdUsername", "root").body.contains("操作成功"));
		ICompDbcpService service = (ICompDbcpService) SpringBeanUtil.getBean("compDbcpService");
		CompDbcp saved = (CompDbcp) service.getCompDbcpByName(one);
		// kept encrypted, read back as given
		assertEquals("x", CompDbcpUtil.decryptPwd(service.getOriginalPassword(saved.getFdId())));
		String list = pageGet("admin", DO, "method", "list", "rowsize", "1000").body;
		assertTrue(list.contains(one) && list.contains(two) && list.contains(PG));
		assertTrue(pageGet("admin", DO, "method", "view", "fdId", saved.getFdId()).body.contains(PG));
		String select = page("admin", DO, "method", "getDbcpSelectTag", "suffix", "a").body;
		assertTrue(select.startsWith("<select name='dbcpName_a'>") && select.contains(">" + one + "<"));
		// the connection test: the PostgreSQL of this machine answers, an unknown port does not
		assertTrue(save("test", pg).body.contains("连接成功"));
		pg[7] = "jdbc:postgresql://127.0.0.1:1/test";
		assertTrue(save("test", pg).body.contains("连接失败"));
		// a second data source of the same name is refused, on save and on update
		assertTrue(save("save", "fdName", one, "fdUrl", PG).body.contains("数据源名称已存在"));
		assertTrue(save("update", "fdId", saved.getFdId(), "fdName", two, "fdUrl", PG).body.contains("数据源名称已存在"));
		assertTrue(save("update", "fdId", saved.getFdId(), "fdName", one, "fdType", "PostgreSQL", "fdDriver",
				"org.postgresql.Driver", "fdUrl", PG + "?x=1", "fdUsername", "postgres", "fdPassword", "").body
				.contains("操作成功"));
		assertTrue(pageGet("admin", DO, "method", "view", "fdId", saved.getFdId()).body.contains(PG + "?x=1"));
		assertEquals("x", CompDbcpUtil.decryptPwd(service.getOriginalPassword(saved.getFdId())));
		assertTrue(pageGet("admin", DO, "method", "view", "fdId", "nosuchid").body.contains("操作失败"));
		assertTrue(pageGet("admin", DO, "method", "delete", "fdId", saved.getFdId()).body.contains("操作成功"));
		assertTrue(service.getCompDbcpByName(one) == null);
	}

	/** A named parameter bound, and a colon inside a quoted literal kept as text. */
	@Test
	public void keepsColonsInLiterals() throws Exception {
		KmssServer.start();
		DataSet ds = new DataSet();
		try {
			ds.setParametersInPreparation("select :v, '12:30'", Collections.<String, Object>singletonMap("v", "x"));
			ResultSet rs = ds.executeQuery();
			assertTrue(rs.next());
			assertEquals("x", rs.getString(1));
			assertEquals("12:30", rs.getString(2));
		} finally {
			ds.close();
		}
	}

	/** The command-line main: the sample password encrypted and decrypted again. */
	@Test
	public void mainEncryptsAndDecrypts() throws Exception {
		String printed = KmssServer.printed(() -> CompDbcpUtil.main(new String[0]));
		assertTrue(printed, printed.contains("加密后：{" ) && printed.contains("解密后：password"));
		// a wrapped value that does not decrypt is handed back as it is
		assertTrue(printed.contains("解密后：{12345678}"));
	}

	static KmssServer.Response save(String method, String... fields) throws Exception {
		String[] all = new String[fields.length + 4];
		all[0] = "method";
		all[1] = method;
		all[2] = "method_GET";
		all[3] = "add";
		System.arraycopy(fields, 0, all, 4, fields.length);
		return page("admin", DO, all);
	}
}
