package com.selnotix.kmss.sys.readlog.actions;

import static com.selnotix.kmss.test.KmssServer.dispatch;
import static org.junit.Assert.assertEquals;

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
import com.sunbor.web.tag.Page;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** The readers of a document, as the administrator: one reader read it after publishing, then in the flow. */
public class SysReadLogActionTest {

	private static final String M = SysTaskMain.class.getName(), A = "/sys/readlog/sys_read_log/sysReadLog";

	private static String doc, reader;

	private static ISysReadLogService logs;

	@BeforeClass
	public static void seed() throws Exception {
		KmssServer.start();
		logs = (ISysReadLogService) SpringBeanUtil.getBean("sysReadLogService");
		doc = IDGenerator.generateID();
		reader = "r" + doc;
		try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "")) {
			sql(db, "insert into sys_org_element (fd_id, fd_org_type, fd_name, fd_parentid) values (?, 2, 'dept', null),"
					+ " (?, 8, ?, ?)", "d" + doc, reader, reader, "d" + doc);
			for (int t = 0; t < 2; t++) {
				sql(db, "insert into sys_read" + (t == 0 ? "" : "process") + "_log (fd_id, fd_model_name, fd_model_id,"
						+ " fd_reader_id, fd_read_time, fd_read_type) values (?, ?, ?, ?, now() - interval ? minute, ?)",
						t + doc, M, doc, reader, 2 - t, t);
			}
		}
	}

	private static void sql(Connection db, String sql, Object... values) throws Exception {
		PreparedStatement ps = db.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			ps.setObject(i + 1, values[i]);
		}
		ps.executeUpdate();
	}

	/** the document as each method names it (dataNav: fdModelName, fdModelId), the mobile list */
	private static MockHttpServletResponse go(String method) throws Exception {
		return dispatch("admin", A + ".do", "method", method, "modelName", M, "modelId", doc, "fdModelName", M,
				"fdModelId", doc, "mobile", "true");
	}

	@Test
	public void view() throws Exception {
		assertEquals(A + "_view.jsp", go("view").getForwardedUrl());
		assertEquals(2, logs.getReadLogCount(doc, M));
		assertEquals("/resource/jsp/error.jsp", dispatch("admin", A + ".do", "method", "view").getForwardedUrl());
	}

	@Test
	public void viewReadLog() throws Exception {
		assertEquals(A + "_viewReadLog.jsp", go("viewReadLog").getForwardedUrl());
		assertEquals(reader, ((Object[]) logs.getReaderList(doc, M).get(0))[1]);
	}

	@Test
	public void viewReadLog4Mobile() throws Exception {
		JSONObject r = JSON.parseArray(go("viewReadLog4Mobile").getContentAsString()).getJSONObject(0);
		assertEquals(reader, r.getString("fdId"));
		assertEquals(reader, r.getString("fdName"));
	}

	/** newest first, one row a page; the mobile list leads with the reader id */
	@Test
	public void listdata() throws Exception {
		assertEquals(A + "_listdata.jsp", go("listdata").getForwardedUrl());
		Page page = logs.getReaderLogPage(doc, M, 1, 1);
		assertEquals(2, page.getTotalrows());
		Object[] row = (Object[]) page.getList().get(0);
		assertEquals("dept", row[1]);
		assertEquals(1, ((Number) row[3]).intValue());
		row = (Object[]) logs.getReaderLogPage(doc, M, 2, 1, "sysreadlog.fd_reader_id").getList().get(0);
		assertEquals(reader, row[0]);
		assertEquals(0, ((Number) row[4]).intValue());
	}

	@Test
	public void dataNav() throws Exception {
		assertEquals("/sys/readlog/mobile/lui_source.jsp", go("dataNav").getForwardedUrl());
	}

	/** a view of a document records a read, other methods do not; deleting the document drops its reads */
	@Test
	public void recordAndDelete() throws Exception {
		ICoreOuterService core = (ICoreOuterService) SpringBeanUtil.getBean("sysReadLogCoreService");
		SysTaskMain task = new SysTaskMain();
		task.setFdId(IDGenerator.generateID());
		task.setDocStatus("30");
		RequestContext rc = new RequestContext();
		for (String method : new String[] { "view", "edit" }) {
			rc.setParameter("method", method);
			core.convertModelToForm(new SysTaskMainForm(), task, rc);
		}
		assertEquals(1, logs.getReadLogCount(task.getFdId(), M));
		core.delete(task);
		assertEquals(0, logs.getReadLogCount(task.getFdId(), M));
	}
}
