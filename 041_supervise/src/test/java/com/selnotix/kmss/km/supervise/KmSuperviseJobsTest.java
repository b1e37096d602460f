/*
 * Integration tests that start the server, write supervision rows straight into the database over
 * JDBC, then call the module's pages and check the text of the returned bodies. Each test makes
 * fresh ids and a subject that ends in System.nanoTime(), so its own rows can be picked out of
 * shared listings. The helper go sends requests as the administrator, and field reads hidden form
 * values out of a page. Two tests wait on work that finishes later (a scheduled job, the end of a
 * flow) by polling every 100 ms up to a fixed number of tries.
 */
package com.selnotix.kmss.km.supervise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMainStop;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTemplet;
import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.sys.authorization.SysAuthJobsTest;
import com.selnotix.kmss.sys.cluster.ClusterBehindLicence;
import com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady;
import com.selnotix.kmss.sys.lbpmservice.LbpmDefaultTemplate;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import javax.sql.DataSource;

import net.sf.json.JSONArray;

import org.junit.Test;

/**
 * The supervision jobs that need no running process, as the administrator: two published supervision tasks
 * (written to the table: their drafting runs through the workflow and the form template), the portlet that lists them, the instructions
 * on one of them.
 */
public class KmSuperviseJobsTest {

	/**
	 * S is the module's URL prefix that every action path below is built on. OK is the text an
	 * action page returns on success, and the tests look for it with contains.
	 */
	static final String S = "/km/supervise/", OK = "操作成功";

	/** The tasks a user who is not the sponsor may give stage feedback on: none, or each started one with the stage feedback role. */
	@Test
	public void stageFeedbackRoleOffersEachStartedTask() throws Exception {
		// run tags the templet and the main subject, and run + "t" is the task subject that the
		// two responses are searched for.
		String run = "sb" + System.nanoTime(), main = IDGenerator.generateID(), templet = IDGenerator.generateID();
		KmssServer.start();
		// The administrator's person id is written as doc_creator_id, so the seeded main has a
		// creator.
		String admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService")).loadUserByUsername("admin")
				.getPerson().getFdId();
		// The rows are inserted in order of reference: the main row names the templet id, and the
		// task row names the main id.
		try (Connection c = ((DataSource) SpringBeanUtil.getBean("dataSource")).getConnection();
				PreparedStatement p = c.prepareStatement("insert into km_supervise_templet (fd_id, fd_name) values (?, ?)");
				PreparedStatement m = c.prepareStatement("insert into km_supervise_main (fd_id, doc_subject, doc_status,"
						+ " doc_create_time, doc_template_id, doc_creator_id) values (?, ?, '30', ?, ?, ?)");
				PreparedStatement t = c.prepareStatement("insert into km_supervise_task (fd_id, doc_subject, fd_supervise_id,"
						+ " fd_plan_start_time) values (?, ?, ?, ?)")) {
			p.setString(1, templet);
			p.setString(2, run);
			p.executeUpdate();
			m.setString(1, main);
			m.setString(2, run);
			m.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			m.setString(4, templet);
			m.setString(5, admin);
			m.executeUpdate();
			t.setString(1, IDGenerator.generateID());
			t.setString(2, run + "t");
			t.setString(3, main);
			// 86400000 ms is one day, so the task's planned start is a day in the past.
			t.setTimestamp(4, new Timestamp(System.currentTimeMillis() - 86400000L));
			t.executeUpdate();
		}
		// The same data request for this main is made by a person named after run, once without
		// and once with the stage feedback role; index 0 holds the body from without and index 1
		// the body from with.
		String[] tasks = SysAuthJobsTest.withoutAndWith(SysAuthJobsTest.person(run), "ROLE_KMSUPERVISE_STAGE_BACK",
				() -> KmssServer.pageGet(run, "/data/sys-common/datajson", "s_bean", "kmSuperviseBackTaskService", "type", "0",
						"fdType", "1", "fdMainId", main).body);
		// Without the role the task must not appear; with it, its subject must appear as the JSON
		// name value.
		assertTrue(tasks[0], !tasks[0].contains(run + "t"));
		assertTrue(tasks[1], tasks[1].contains("\"name\":\"" + run + "t\""));
	}

	/**
	 * Seeds one templet and two mains, checks that the portlet lists both, then saves an
	 * instruction on the first and reads it back and calls the stat, dynamic and level pages.
	 */
	@Test
	public void listsAndInstructs() throws Exception {
		String run = "sup" + System.nanoTime();
		KmssServer.start();
		String[] ids = { IDGenerator.generateID(), IDGenerator.generateID() };
		String templet = IDGenerator.generateID(), admin = ((IKmssUserDetailsService) SpringBeanUtil
				.getBean("kmssUserDetailsService")).loadUserByUsername("admin").getPerson().getFdId();
		try (Connection c = ((DataSource) SpringBeanUtil.getBean("dataSource")).getConnection();
				PreparedStatement t = c.prepareStatement("insert into km_supervise_templet (fd_id, fd_name) values (?, ?)");
				PreparedStatement insert = c.prepareStatement("insert into km_supervise_main (fd_id, doc_subject, doc_status,"
						+ " doc_create_time, doc_template_id, doc_creator_id) values (?, ?, '30', ?, ?, ?)")) {
			t.setString(1, templet);
			t.setString(2, run + "t");
			t.executeUpdate();
			for (int i = 0; i < 2; i++) {
				insert.setString(1, ids[i]);
				// The subjects run0 and run1 are what the portlet body is searched for.
				insert.setString(2, run + i);
				insert.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				insert.setString(4, templet);
				insert.setString(5, admin);
				insert.executeUpdate();
			}
		}
		// A rowsize of 1000 keeps the two new rows from falling onto a later page of the portlet.
		KmssServer.Response portlet = KmssServer.pageGet("admin", "/data/km-supervise/kmSuperviseMainPortlet/listPortlet",
				"rowsize", "1000");
		assertTrue(portlet.body, portlet.body.contains(run + "0") && portlet.body.contains(run + "1"));
		String I = S + "km_supervise_instruction/kmSuperviseInstruction.do";
		String save = go(I, "method", "saveInstruction", "fdMainId", ids[0], "fdType", "1", "desc", run + "desc");
		assertTrue(save, save.contains(OK));
		String all = go(I, "method", "getAllInstructions", "fdMainId", ids[0], "fdType", "1", "rowSize", "10");
		assertTrue(all, all.contains(run + "desc"));
		// The same save with no fdType and no desc must return the failure text instead of OK.
		assertTrue(KmssServer.pageGet("admin", I, "method", "saveInstruction", "fdMainId", ids[0]).body.contains("操作失败"));
		assertTrue(go(I, "method", "showInstruction", "fdMainId", ids[0]).contains("<span id=\"fdMainId\">" + ids[0] + "</span>"));
		assertTrue(go(S + "km_supervise_main_stat/kmSuperviseMainStat.do", "method", "showStat", "userId", admin)
				.contains("\"text\":\"stat title\",\"count\":"));
		// Only the start of a JSON array is checked, so an empty list also passes.
		assertTrue(go(S + "km_supervise_dynamic/kmSuperviseDynamic.do", "method", "getDynamicBySupervise", "superviseId", ids[0])
				.trim().startsWith("["));
		String levels = go(S + "km_supervise_level/kmSuperviseLevel.do", "method", "list", "rowsize", "1000");
		// Either the table or the empty marker passes, because the level list may hold no rows.
		assertTrue(levels, levels.contains("<table id=\"list\"") || levels.contains("<p id=\"empty\">"));
	}

	/** the daily task of design.xml, run through sys/quartz: an overdue running task (20) becomes overdue (30) */
	@Test
	public void marksOverdueTasks() throws Exception {
		KmssServer.start();
		String id = IDGenerator.generateID();
		DataSource db = (DataSource) SpringBeanUtil.getBean("dataSource");
		// The row has fd_status '20' and a finish time one day in the past, which is the case the
		// job's doc comment says becomes '30'.
		try (Connection c = db.getConnection(); PreparedStatement insert = c.prepareStatement("insert into km_supervise_main"
				+ " (fd_id, doc_subject, doc_status, fd_status, fd_finish_time) values (?, ?, '10', '20', ?)")) {
			insert.setString(1, id);
			insert.setString(2, "supo" + System.nanoTime());
			insert.setTimestamp(3, new Timestamp(System.currentTimeMillis() - 86400000L));
			insert.executeUpdate();
		}
		String Q = "/sys/quartz/sys_quartz_job/sysQuartzJob.do";
		ClusterBehindLicence.start();
		// systemInit must succeed before the job row is looked up, because the lookup below reads
		// that row by its service bean name and method name.
		assertTrue(go(Q, "method", "systemInit").contains("定时任务初始化成功"));
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysQuartzJob.fdJobService='kmSuperviseWarnService' and sysQuartzJob.fdJobMethod='syncOverStatus'");
		SysQuartzJob job = (SysQuartzJob) ((IBaseService) SpringBeanUtil.getBean("sysQuartzJobService")).findFirstOne(hql);
		// run only queues the job, so the status is polled afterwards instead of being read at
		// once.
		assertTrue(go(Q, "method", "run", "fdId", job.getFdId()).contains("已安排运行当前定时任务"));
		String status = null;
		// At most 100 tries 100 ms apart, about 10 seconds; the loop stops early once the status
		// is "30", and the assertion then reports the last value read.
		for (int i = 0; i < 100 && !"30".equals(status); i++) {
			Thread.sleep(100);
			try (Connection c = db.getConnection();
					PreparedStatement read = c.prepareStatement("select fd_status from km_supervise_main where fd_id = ?")) {
				read.setString(1, id);
				ResultSet rs = read.executeQuery();
				// The result of next() is not checked, because the row was inserted above under
				// this id.
				rs.next();
				status = rs.getString(1);
			}
		}
		assertEquals("30", status);
	}

	/** A stop request runs through the module's own flow (design.xml): drafted on its screen and submitted, passed at its review node, ended (30). */
	@Test
	public void stopsThroughItsFlow() throws Exception {
		KmssServer.start();
		String run = "sst" + System.nanoTime(), main = IDGenerator.generateID(), templet = IDGenerator.generateID();
		// The stop model, the templet model and the flow key are registered before the add page is
		// requested, and the flow fields are scraped from that page.
		LbpmDefaultTemplate.of(KmSuperviseMainStop.class.getName(), KmSuperviseTemplet.class.getName(), "kmSuperviseTermination");
		// A cluster-ready event carrying the started cluster is published before the test data is
		// written.
		SpringBeanUtil.getApplicationContext().publishEvent(new Event_ClusterReady(ClusterBehindLicence.start()));
		try (Connection c = ((DataSource) SpringBeanUtil.getBean("dataSource")).getConnection();
				PreparedStatement t = c.prepareStatement("insert into km_supervise_templet (fd_id, fd_name) values (?, ?)");
				PreparedStatement insert = c.prepareStatement("insert into km_supervise_main (fd_id, doc_subject, doc_status,"
						+ " fd_status, doc_template_id) values (?, ?, '30', '20', ?)")) {
			t.setString(1, templet);
			t.setString(2, run);
			t.executeUpdate();
			insert.setString(1, main);
			insert.setString(2, run);
			insert.setString(3, templet);
			insert.executeUpdate();
		}
		// The add page for this main returns a form that already holds the new request's fdId, its
		// process id and its flow parameters.
		String P = S + "km_supervise_main_stop/kmSuperviseMainStop.do", add = go(P, "method", "add", "fdMainId", main);
		String id = field(add, "fdId"), process = field(add, "sysWfBusinessForm.fdProcessId");
		// The scraped values are sent back with docStatus 20 to submit the request. The parameter
		// JSON is read from a raw HTML attribute, so &quot; is turned back into quotes.
		String save = go(P, "method", "save", "fdId", id, "fdMainId", main, "docSubject", field(add, "docSubject"), "fdStopDesc", run,
				"fdOperatorId", field(add, "fdOperatorId"), "docStatus", "20", "sysWfBusinessForm.fdProcessId", process,
				"sysWfBusinessForm.fdParameterJson", field(add, "sysWfBusinessForm.fdParameterJson").replace("&quot;", "\""));
		assertTrue(save, save.contains(OK));
		// the submit is queued; the review node's task is the administrator's, who passes it from the process panel
		JSONArray nodes = LbpmDefaultTemplate.awaitReviewNode(id);
		// After the submit, the request shows status 20 while it waits at the review node.
		assertTrue(go(P, "method", "view", "fdId", id).contains("<span id=\"docStatus\">20</span>"));
		LbpmDefaultTemplate.passFromPanel(id, KmSuperviseMainStop.class.getName(), nodes, run);
		String view = null;
		// The view is fetched inside the loop condition, so view always holds the last page for
		// the assertion message. The wait is at most 200 tries of 100 ms, about 20 seconds.
		for (int i = 0; i < 200 && !(view = go(P, "method", "view", "fdId", id)).contains("<span id=\"docStatus\">30</span>"); i++) {
			Thread.sleep(100);
		}
		assertTrue(view, view.contains("<span id=\"docStatus\">30</span>"));
		// the finished request stops its supervision (the flow-finish event's listener may commit a moment later)
		String status = null;
		// When next() finds no row, status becomes null and polling goes on until it reads "50" or
		// the 200 tries run out.
		for (int i = 0; i < 200 && !"50".equals(status); i++) {
			Thread.sleep(100);
			try (Connection c = ((DataSource) SpringBeanUtil.getBean("dataSource")).getConnection();
					PreparedStatement q = c.prepareStatement("select fd_status from km_supervise_main where fd_id = ?")) {
				q.setString(1, main);
				java.sql.ResultSet r = q.executeQuery();
				status = r.next() ? r.getString(1) : null;
			}
		}
		assertEquals("50", status);
	}

	/**
	 * Returns the value attribute that follows name="..." in the page. (?s) lets .* run across
	 * line breaks, and because the leading .* is greedy the last match wins. Pattern.quote keeps
	 * the dots in names such as sysWfBusinessForm.fdProcessId literal. For example, ...name="fdId"
	 * value="abc"... gives "abc". With no match, the whole page is returned unchanged.
	 */
	static String field(String page, String name) {
		return page.replaceAll("(?s).*name=\"" + java.util.regex.Pattern.quote(name) + "\" value=\"([^\"]*)\".*", "$1");
	}

	/**
	 * Sends the request as the administrator and keeps only the response body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
