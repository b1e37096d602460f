/*
 * Integration test of the read-log pages. seed() starts the server once and inserts a reader row
 * under a parent row. It then inserts two read records of one document, one in each log table.
 * Every test queries that same document through go() as the admin user, so the counts, reader ids,
 * read types and ordering asserted below all come from those two seeded rows.
 */
package com.selnotix.kmss.sys.readlog.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.sys.readlog.service.ISysReadLogService;
import com.selnotix.kmss.sys.task.forms.SysTaskMainForm;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.BeforeClass;
import org.junit.Test;

/** The readers of a document, as the administrator: one reader read it after publishing, then in the flow. */
public class SysReadLogActionTest {

	/**
	 * M is the model name written into both seeded rows and sent with every request; A is the
	 * action path, to which go() appends ".do".
	 */
	private static final String M = SysTaskMain.class.getName(), A = "/sys/readlog/sys_read_log/sysReadLog";

	/**
	 * doc is a fresh generated id, and the reader id ("r" + doc) and parent id ("d" + doc) derive
	 * from it, so seeded rows do not collide with those of earlier runs.
	 */
	private static String doc, reader;

	/**
	 * Set in seed() and read only by recordAndDelete to count a document's reads.
	 */
	private static ISysReadLogService logs;

	@BeforeClass
	public static void seed() throws Exception {
		KmssServer.start();
		logs = (ISysReadLogService) SpringBeanUtil.getBean("sysReadLogService");
		doc = IDGenerator.generateID();
		reader = "r" + doc;
		// The parent row is named 'dept', and listdata later reports that name as the reader's
		// department. The reader row gets its id as its name too, which is why viewReadLog4Mobile
		// expects fdId and fdName to be equal.
		try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "")) {
			sql(db, "insert into sys_org_element (fd_id, fd_org_type, fd_name, fd_parentid) values (?, 2, 'dept', null),"
					+ " (?, 8, ?, ?)", "d" + doc, reader, reader, "d" + doc);
			// With t=0 the loop writes sys_read_log with id "0"+doc, read 2 minutes ago, type 0.
			// With t=1 it writes sys_readprocess_log with id "1"+doc, read 1 minute ago, type 1,
			// so the type-1 row is the newer of the two.
			for (int t = 0; t < 2; t++) {
				sql(db, "insert into sys_read" + (t == 0 ? "" : "process") + "_log (fd_id, fd_model_name, fd_model_id,"
						+ " fd_reader_id, fd_read_time, fd_read_type) values (?, ?, ?, ?, now() - interval ? minute, ?)",
						t + doc, M, doc, reader, 2 - t, t);
			}
		}
	}

	private static void sql(Connection db, String sql, Object... values) throws Exception {
		PreparedStatement ps = db.prepareStatement(sql);
		// JDBC parameters are numbered from 1, hence i + 1; values bind in the order they are
		// passed.
		for (int i = 0; i < values.length; i++) {
			ps.setObject(i + 1, values[i]);
		}
		ps.executeUpdate();
	}

	/** the document as each method names it (dataNav: fdModelName, fdModelId), the mobile list; the rendered page */
	private static String go(String method, String... more) throws Exception {
		// Both parameter spellings are sent so that each method finds the document whichever names
		// it reads; the caller's extra pairs are appended after these.
		String[] pairs = { "method", method, "modelName", M, "modelId", doc, "fdModelName", M, "fdModelId", doc,
				"mobile", "true" };
		String[] all = java.util.Arrays.copyOf(pairs, pairs.length + more.length);
		System.arraycopy(more, 0, all, pairs.length, more.length);
		return KmssServer.page("admin", A + ".do", all).body;
	}

	@Test
	public void view() throws Exception {
		String page = go("view");
		// The count of 2 covers the rows of both log tables.
		assertTrue(page.contains("<span id=\"fdReadCount\">2</span>"));
		assertTrue(page.contains(reader));
		// Without any model parameters the same method answers with the error page.
		assertTrue(KmssServer.page("admin", A + ".do", "method", "view").body.contains("<h3>操作失败</h3>"));
	}

	@Test
	public void viewReadLog() throws Exception {
		assertTrue(go("viewReadLog").contains("<span id=\"fdReaderNameList\">" + reader));
	}

	@Test
	public void viewReadLog4Mobile() throws Exception {
		JSONObject r = JSON.parseArray(go("viewReadLog4Mobile")).getJSONObject(0);
		assertEquals(reader, r.getString("fdId"));
		assertEquals(reader, r.getString("fdName"));
	}

	/** newest first, one row a page; the mobile list leads with the reader id */
	@Test
	public void listdata() throws Exception {
		// With rowsize 1, totalrows still reports both rows while datas holds only one.
		JSONObject page = JSON.parseObject(go("listdata", "pageno", "1", "rowsize", "1"));
		assertEquals(2, page.getIntValue("totalrows"));
		JSONObject row = page.getJSONArray("datas").getJSONObject(0);
		assertEquals(reader, row.getString("fdReaderId"));
		assertEquals("dept", row.getString("fdReaderDept"));
		assertEquals(1, row.getIntValue("readType"));
		// Page 2 holds the older row, the one from sys_read_log with read type 0.
		row = JSON.parseObject(go("listdata", "pageno", "2", "rowsize", "1")).getJSONArray("datas").getJSONObject(0);
		assertEquals(0, row.getIntValue("readType"));
	}

	@Test
	public void dataNav() throws Exception {
		assertTrue(go("dataNav").contains("method=listdata&mobile=true&modelName=" + M + "&modelId=" + doc));
	}

	/** a view of a document records a read, other methods do not; deleting the document drops its reads */
	@Test
	public void recordAndDelete() throws Exception {
		ICoreOuterService core = (ICoreOuterService) SpringBeanUtil.getBean("sysReadLogCoreService");
		SysTaskMain task = new SysTaskMain();
		task.setFdId(IDGenerator.generateID());
		task.setDocStatus("30");
		RequestContext rc = new RequestContext();
		// The same RequestContext is reused, and only its method parameter changes between the two
		// conversions.
		for (String method : new String[] { "view", "edit" }) {
			rc.setParameter("method", method);
			core.convertModelToForm(new SysTaskMainForm(), task, rc);
		}
		assertEquals(1, logs.getReadLogCount(task.getFdId(), M));
		core.delete(task);
		assertEquals(0, logs.getReadLogCount(task.getFdId(), M));
	}
}
