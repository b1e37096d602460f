/*
 * Drives the supervision screens over KmssServer as the administrator, on supervisions that have
 * passed their own flow. approved() registers the flow, saves a category, a supervision already
 * past its finish time and its dynamic in the administrator's request, starts the flow through the
 * workflow sub-service, passes the review node, and polls the database until the supervision is
 * published and overdue. supervision() keeps one such supervision for the tests that only read it
 * or add to it, while the feedback, stage and finish tests each take a fresh one. The tests post
 * forms, read pages and JSON back, and poll plain JDBC for what listeners write after a flow ends.
 */
package com.selnotix.kmss.km.supervise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.supervise.model.KmSuperviseBack;
import com.selnotix.kmss.km.supervise.model.KmSuperviseConcern;
import com.selnotix.kmss.km.supervise.model.KmSuperviseDynamic;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMainFinish;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTemplet;
import com.selnotix.kmss.sys.cluster.ClusterBehindLicence;
import com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.lbpmservice.LbpmDefaultTemplate;
import com.selnotix.kmss.sys.lbpmservice.LbpmProcessJobsTest;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOperationService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessSubService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import javax.sql.DataSource;

import net.sf.json.JSONObject;

import org.junit.Test;

/**
 * The screens of a supervision put through its flow (the module's flow `kmSuperviseMain`, entered through the
 * workflow module's sub-service as the module's import does, passed at its review node by the administrator).
 */
public class KmSuperviseFlowJobsTest {

	/**
	 * Path prefix of the module's actions, and the text the tests take as marking a success page.
	 */
	static final String S = "/km/supervise/", OK = "操作成功";

	/**
	 * Shared supervision, built by the first supervision() call and reused by later tests in the
	 * same JVM, so rows those tests add pile up on it.
	 */
	static KmSuperviseMain main;

	/** the supervision the screens work on */
	static synchronized KmSuperviseMain supervision() throws Exception {
		// The method lock lets only one caller run approved() at a time, so at most one shared
		// supervision is made.
		if (main == null) {
			main = approved();
		}
		return main;
	}

	/** a supervision past its finish time, put through its flow and approved */
	static KmSuperviseMain approved() throws Exception {
		KmssServer.start();
		// Unique tag for this run, used as subject and category name so that pages and to-do
		// searches match only this run's rows.
		String run = "sfl" + System.nanoTime();
		// Sets up the default flow under key kmSuperviseMain for the supervision model, with
		// KmSuperviseTemplet as its category class, before any flow is started on it.
		LbpmDefaultTemplate.of(KmSuperviseMain.class.getName(), KmSuperviseTemplet.class.getName(), "kmSuperviseMain");
		SpringBeanUtil.getApplicationContext().publishEvent(new Event_ClusterReady(ClusterBehindLicence.start()));
		SysOrgPerson admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin");
		IBaseDao dao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		ISysWfProcessSubService sub = (ISysWfProcessSubService) SpringBeanUtil.getBean("sysWfProcessSubService");
		KmSuperviseTemplet category = new KmSuperviseTemplet();
		category.setFdName(run);
		KmSuperviseMain doc = new KmSuperviseMain();
		doc.setDocSubject(run);
		doc.setDocCreator(admin);
		doc.setDocCreateTime(new Date());
		// Saved with status 20 and supervision status 10; the polling below waits for the flow's
		// end to turn both into 30.
		doc.setDocStatus("20");
		doc.setFdStatus("10");
		doc.setFdIsNew(true);
		doc.setFdIsPlan(false);
		doc.setFdSysUnitEnable(false);
		doc.setFdBackType("1");
		// 86400000 ms is 24 hours, so the finish time lies one day back and the status worked out
		// after publication is the overdue one.
		doc.setFdFinishTime(new Date(System.currentTimeMillis() - 86400000L));
		doc.setFdSponsor(admin);
		doc.setDocTemplate(category);
		// the dynamic of a new supervision, which the flow's end updates (the screen's add writes it)
		KmSuperviseDynamic dynamic = new KmSuperviseDynamic();
		// Links the dynamic to the supervision through fdModelId and the model's class name.
		dynamic.setFdModelId(doc.getFdId());
		dynamic.setFdModelName(KmSuperviseMain.class.getName());
		// as the module's import, in its user's request
		LbpmDefaultTemplate.startAs("admin", () -> {
			try {
				// Order matters: the category goes in before the supervision that refers to it,
				// and both go in before the flow is initialized on them. Checked exceptions are
				// wrapped because the lambda cannot throw them.
				dao.add(category);
				dao.add(doc);
				dao.add(dynamic);
				sub.doAction(sub.init(doc, "kmSuperviseMain", category, "kmSuperviseMain"), doc);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// Waits for the flow to reach its review node, then passes it from the process panel with
		// the run tag.
		LbpmDefaultTemplate.passFromPanel(doc.getFdId(), KmSuperviseMain.class.getName(), LbpmDefaultTemplate.awaitReviewNode(doc.getFdId()), run);
		// the flow's end publishes the supervision (30) and its listener works out its status again: past its finish time, overdue (30)
		String status = null;
		// Polls at most 200 times with 100 ms sleeps, about 20 seconds, until the row reads 30/30;
		// a missing row gives null and the loop goes on.
		for (int i = 0; i < 200 && !"30/30".equals(status); i++) {
			Thread.sleep(100);
			// A fresh connection each round sees what the listener committed; try-with-resources
			// closes the statement and connection, and the result set goes with its statement.
			try (Connection c = ((DataSource) SpringBeanUtil.getBean("dataSource")).getConnection();
					PreparedStatement q = c.prepareStatement("select doc_status, fd_status from km_supervise_main where fd_id = ?")) {
				q.setString(1, doc.getFdId());
				ResultSet r = q.executeQuery();
				status = r.next() ? r.getString(1) + "/" + r.getString(2) : null;
			}
		}
		// Fails the setup if the listener did not reach 30/30 within the polling time.
		assertEquals("30/30", status);
		return doc;
	}

	@Test
	public void remarksAndUrges() throws Exception {
		KmSuperviseMain doc = supervision();
		String R = S + "km_supervise_main_remark/kmSuperviseMainRemark.do";
		// The remark's add page is expected to prefill its subject with the supervision's subject.
		String add = go(R, "method", "add", "fdMainId", doc.getFdId());
		assertTrue(add, add.contains("name=\"docSubject\" value=\"" + doc.getDocSubject() + "\""));
		// The remark is saved with finish level 1 and a text of the subject plus r, which the
		// dynamics JSON must then begin with.
		String save = go(R, "method", "save", "fdMainId", doc.getFdId(), "fdFinishLevel", "1", "fdRemark", doc.getDocSubject() + "r");
		assertTrue(save, save.contains(OK));
		// the remark is the supervision's newest dynamic
		String dynamics = go(S + "km_supervise_dynamic/kmSuperviseDynamic.do", "method", "getDynamicBySupervise", "superviseId", doc.getFdId());
		assertTrue(dynamics, dynamics.startsWith("[{\"docSubject\":\"" + doc.getDocSubject() + "\",\"fdContent\":\"" + doc.getDocSubject() + "r\""));
		String U = S + "km_supervise_urge/kmSuperviseUrge.do";
		// The urge page opened for this id is expected to list it.
		assertTrue(go(U, "method", "showUrgeSupervise", "fdMainIds", doc.getFdId()).contains(doc.getFdId()));
		// An urge sent as a to-do notice must create a to-do whose subject contains the message,
		// found with the like search below.
		String urge = go(U, "method", "urgeSupervise", "fdMainIds", doc.getFdId(), "fdNotifyType", "todo", "fdNotifyPersons", "20",
				"fdNotifyMessage", doc.getDocSubject() + "u");
		assertTrue(urge, urge.contains(OK));
		assertTrue(!((IBaseService) SpringBeanUtil.getBean("sysNotifyTodoService"))
				.findList("sysNotifyTodo.fdSubject like '%" + doc.getDocSubject() + "u%'", null).isEmpty());
		// An urge with no supervision ids must fail.
		assertTrue(go(U, "method", "urgeSupervise").contains("操作失败"));
	}

	/** the administrator's concerns on the supervision, the warnings kept, the stages made for a period */
	@Test
	public void listsConcernsWarnsAndStages() throws Exception {
		KmSuperviseMain doc = supervision();
		SysOrgPerson admin = doc.getFdSponsor();
		IBaseService concerns = (IBaseService) SpringBeanUtil.getBean("kmSuperviseConcernService");
		// Two concerns with the same person and supervision are both added and both must be
		// listed, so duplicates are accepted.
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			KmSuperviseConcern concern = new KmSuperviseConcern();
			concern.setFdPerson(admin);
			concern.setFdSupervise(doc);
			ids[i] = concerns.add(concern);
		}
		String C = S + "km_supervise_concern/kmSuperviseConcern.do", list = go(C, "method", "list", "rowsize", "1000");
		// Ids are matched as cell text between '>' and '<'.
		assertTrue(list, list.contains(">" + ids[0] + "<") && list.contains(">" + ids[1] + "<"));
		// An id that no record has makes the view report the record as missing.
		assertTrue(go(C, "method", "view", "fdId", "x" + ids[0]).contains("记录不存在或已被删除"));
		// The warning ids are generated here and sent as fdId, so the saves create rows under
		// known ids.
		String W = S + "km_supervise_warn/kmSuperviseWarn.do", w1 = IDGenerator.generateID(), w2 = IDGenerator.generateID();
		assertTrue(go(W, "method", "save", "fdId", w1).contains(OK) && go(W, "method", "save", "fdId", w2).contains(OK));
		String warns = go(W, "method", "list", "rowsize", "1000");
		assertTrue(warns.contains(">" + w1 + "<") && warns.contains(">" + w2 + "<"));
		String T = S + "km_supervise_task/kmSuperviseTask.do";
		// The period crosses one month end, so two stages come back, split where the first month
		// ends.
		String stages = go(T, "method", "autoAddTask", "fdStartTime", "2026-01-05 00:00", "fdFinishTime", "2026-02-20 00:00", "fdStageType", "3");
		// monthly stages: the first ends with its month, the last at the end of the period
		assertEquals("[{\"fdPlanStartTime\":\"2026-01-05 00:00\",\"fdPlanEndTime\":\"2026-01-31 23:59\"},"
				+ "{\"fdPlanStartTime\":\"2026-02-01 00:00\",\"fdPlanEndTime\":\"2026-02-20 00:00\"}]", stages);
		// Without a finish time, the action answers with an empty body.
		assertEquals("", go(T, "method", "autoAddTask", "fdStartTime", "2026-01-05 00:00"));
	}

	/** the supervision's tasks: urged from the list and by a member (to-dos of the sponsor), their weekly reply days */
	@Test
	public void urgesAndDatesTasks() throws Exception {
		KmSuperviseMain doc = supervision();
		// Two tasks, with subjects ending t0 and t1 and identical plan dates.
		String[] ids = { task(doc, 0), task(doc, 1) };
		IBaseService todos = (IBaseService) SpringBeanUtil.getBean("sysNotifyTodoService");
		// Like prefix ending in the run's task marker; appending 0%' or 1%' completes the
		// condition for one task.
		String T = S + "km_supervise_task/kmSuperviseTask.do", t = "sysNotifyTodo.fdSubject like '%" + doc.getDocSubject() + "t";
		// a member urges the first task, the list urges both
		assertTrue(go(T, "method", "urgeTask", "fdTaskId", ids[0]).contains(OK));
		// Urging from the member screen must create a to-do for the first task only.
		assertTrue(!todos.findList(t + "0%'", null).isEmpty() && todos.findList(t + "1%'", null).isEmpty());
		// The list screen takes both ids as repeated List_Selected values and must add the second
		// task's to-do.
		assertTrue(go(S + "km_supervise_urge/kmSuperviseUrge.do", "method", "urgeTask", "List_Selected", ids[0], "List_Selected", ids[1]).contains(OK));
		assertTrue(!todos.findList(t + "1%'", null).isEmpty());
		// An unknown task id still gets the success page.
		assertTrue(go(T, "method", "urgeTask", "fdTaskId", "x" + ids[0]).contains(OK));
		// Reply days are built from the task's plan dates, and the last day offered is the task's
		// end day.
		String days = go(T, "method", "getDataItem", "type", "fdBackDay", "fdTaskId", ids[0]);
		assertTrue(days, days.startsWith("[{\"type\":\"fdBackDay\"") && days.contains("\"name\":\"2026-01-20\"}]"));
		// Without a task id, the item list is an empty JSON array.
		assertEquals("[]", go(T, "method", "getDataItem", "type", "fdBackDay").trim());
		// Reply days for a stage given as JSON: each entry pairs a day with the stage subject, and
		// the last entry is the stage's end day.
		String back = go(T, "method", "getBackDay", "fdBackType", "1",
				"stages", "[{\"fdPlanStartTime\":\"2026-01-05\",\"fdPlanEndTime\":\"2026-01-20\",\"docSubject\":\"s1\"}]");
		assertTrue(back, back.startsWith("[{\"fdBackDay\":") && back.endsWith("{\"fdBackDay\":\"2026-01-20\",\"fdBackStage\":\"s1\"}]"));
		// Without stages, the answer is empty.
		assertEquals("", go(T, "method", "getBackDay", "fdBackType", "1"));
		// the import template: a sheet with its title over the task columns
		KmssServer.Response xls = KmssServer.page("admin", T, "method", "downloadTemplate", "isSysUnitEnable", "false");
		// The downloaded bytes are read back with POI; the first sheet's top row holds the title
		// and its second row the column headers.
		org.apache.poi.ss.usermodel.Sheet sheet = org.apache.poi.ss.usermodel.WorkbookFactory.create(new java.io.ByteArrayInputStream(xls.bytes))
				.getSheetAt(0);
		assertEquals("import template file", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("fd order", sheet.getRow(1).getCell(0).getStringCellValue());
	}

	/** a sheet of two tasks uploaded to the import: each row comes back to the page, the sponsor found by name; a bad date flags its row */
	@Test
	public void importsTasks() throws Exception {
		String run = "sim" + System.nanoTime();
		KmssServer.start();
		// A person whose name is the sponsor text of the first data row, so the import can resolve
		// that text to an id.
		SysOrgPerson person = new SysOrgPerson();
		person.setFdName(run + "p");
		person.setFdLoginName(run + "p");
		((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService")).add(person);
		org.apache.poi.hssf.usermodel.HSSFWorkbook book = new org.apache.poi.hssf.usermodel.HSSFWorkbook();
		org.apache.poi.ss.usermodel.Sheet sheet = book.createSheet();
		// Row 0 is a header the import leaves out; rows 1 and 2 are full tasks, the second without
		// a sponsor; row 3 carries a date text the import cannot read, and the answer ends with a
		// flag entry.
		String[][] rows = { { "h0", "h1", "h2", "h3", "h4", "h5", "h6" }, { run + "1", run + "a", "2026-01-05 00:00", "2026-01-20 00:00", "", run + "p", "" },
				{ run + "2", run + "b", "2026-01-21 00:00", "2026-02-05 00:00", "", "", "" }, { run + "3", "", "5.1.2026" } };
		for (int i = 0; i < rows.length; i++) {
			org.apache.poi.ss.usermodel.Row row = sheet.createRow(i);
			for (int j = 0; j < rows[i].length; j++) {
				// Every cell is written as a string, so the dates arrive as text rather than as
				// date-formatted numbers.
				row.createCell(j).setCellValue(rows[i][j]);
			}
		}
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		// The multipart body is built by hand with boundary b: one part named file that holds the
		// workbook bytes, followed by the closing boundary.
		body.write("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"t.xls\"\r\n\r\n".getBytes("UTF-8"));
		book.write(body);
		body.write("\r\n--b--\r\n".getBytes("UTF-8"));
		// KmssServer.start() returns the server's base URL here, and the action path is appended
		// to it.
		java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(KmssServer.start() + S
				+ "km_supervise_task/kmSuperviseTask.do?method=importTask&isSysUnitEnable=false").openConnection();
		conn.setRequestMethod("POST");
		// Sets the user the test server runs the request as.
		conn.setRequestProperty("X-Test-As-User", "admin");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		conn.setDoOutput(true);
		body.writeTo(conn.getOutputStream());
		String answer = new String(conn.getInputStream().readAllBytes(), "UTF-8");
		// Columns 0 to 3 become subject, content, plan start and plan end, and column 5 becomes
		// the sponsor's id and name; the second row has no sponsor keys at all.
		assertEquals("<script>parent.callback([{\"docSubject\":\"" + run + "1\",\"docContent\":\"" + run + "a\",\"fdPlanStartTime\":\"2026-01-05 00:00\","
				+ "\"fdPlanEndTime\":\"2026-01-20 00:00\",\"fdSponsorId\":\"" + person.getFdId() + "\",\"fdSponsorName\":\"" + run + "p\"},{\"docSubject\":\"" + run
				+ "2\",\"docContent\":\"" + run + "b\",\"fdPlanStartTime\":\"2026-01-21 00:00\",\"fdPlanEndTime\":\"2026-02-05 00:00\"},"
				+ "{\"flag\":true}]);</script>", answer);
	}

	/** a task of the supervision (2026-01-05 to 2026-01-20, UTC), the supervision's sponsor its sponsor and unit */
	static String task(KmSuperviseMain doc, int i) throws Exception {
		IBaseDao dao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		KmSuperviseTask task = new KmSuperviseTask();
		task.setDocSubject(doc.getDocSubject() + "t" + i);
		task.setFdSupervise(doc);
		task.setFdSponsor(doc.getFdSponsor());
		task.setFdUnit(doc.getFdSponsor());
		// 1767571200000 and 1768867200000 ms differ by 1296000000 ms, which is exactly 15 days.
		task.setFdPlanStartTime(new Date(1767571200000L));
		task.setFdPlanEndTime(new Date(1768867200000L));
		// Added in its own transaction, so the row is committed before the screens read it.
		TransactionUtils.doInNewTransaction(() -> {
			try {
				dao.add(task);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return task.getFdId();
	}

	/** a task's feedback drafted on its screen and passed at its review node gives the task its progress */
	@Test
	public void feedsBackThroughItsFlow() throws Exception {
		// A fresh supervision keeps this flow's feedback and progress off the shared one.
		KmSuperviseMain doc = approved();
		String taskId = task(doc, 0), run = doc.getDocSubject();
		// Sets up the feedback flow under key kmSuperviseFeedback for the feedback model.
		LbpmDefaultTemplate.of(KmSuperviseBack.class.getName(), KmSuperviseTemplet.class.getName(), "kmSuperviseFeedback");
		String P = S + "km_supervise_back/kmSuperviseBack.do";
		// The add page supplies the record id, subject and process fields that the save must send
		// back.
		String add = go(P, "method", "add", "fdMainId", doc.getFdId(), "fdType", "0", "fdTaskId", taskId);
		String id = field(add, "fdId");
		assertEquals("关于" + run + "督办事项的任务反馈", field(add, "docSubject"));
		// the reply period: the first that the task's reply days offer
		String period = go(S + "km_supervise_task/kmSuperviseTask.do", "method", "getDataItem", "type", "fdBackDay", "fdTaskId", taskId)
				.replaceAll("(?s)^.*?\"value\":\"([^\"]*)\".*$", "$1");
		// docStatus 20 submits rather than drafts; the parameter JSON comes from an HTML
		// attribute, so &quot; is turned back into quotes.
		String save = go(P, "method", "save", "fdId", id, "fdSuperviseId", doc.getFdId(), "fdTaskId", taskId, "fdType", "0", "fdBackPeriod", period,
				"docSubject", field(add, "docSubject"), "fdProgress", "60", "docProgress", run + "p", "docStatus", "20",
				"sysWfBusinessForm.fdProcessId", field(add, "sysWfBusinessForm.fdProcessId"),
				"sysWfBusinessForm.fdParameterJson", field(add, "sysWfBusinessForm.fdParameterJson").replace("&quot;", "\""));
		assertTrue(save, save.contains(OK));
		// Passing the review node ends the flow, and after that the task's progress is written.
		LbpmDefaultTemplate.passFromPanel(id, KmSuperviseBack.class.getName(), LbpmDefaultTemplate.awaitReviewNode(id), run);
		String progress = null;
		// The same 20-second polling, this time on the task's progress column.
		for (int i = 0; i < 200 && !"60".equals(progress); i++) {
			Thread.sleep(100);
			try (Connection c = ((DataSource) SpringBeanUtil.getBean("dataSource")).getConnection();
					PreparedStatement q = c.prepareStatement("select fd_task_progress from km_supervise_task where fd_id = ?")) {
				q.setString(1, taskId);
				ResultSet r = q.executeQuery();
				progress = r.next() ? r.getString(1) : null;
			}
		}
		assertEquals("60", progress);
		String view = go(P, "method", "view", "fdId", id);
		// The feedback itself must show as published, with its progress.
		assertTrue(view, view.contains("<span id=\"docStatus\">30</span>") && view.contains("<span id=\"fdProgress\">60</span>"));
		// An unknown task id makes the add page fail.
		assertTrue(go(P, "method", "add", "fdMainId", doc.getFdId(), "fdType", "0", "fdTaskId", "x" + taskId).contains("操作失败"));
	}

	/** a task's feedback opened by the sponsor of a task without a registered unit, the supervision taking part by registered units */
	@Test
	public void opensFeedbackOnATaskWithoutAUnit() throws Exception {
		KmSuperviseMain doc = approved();
		String taskId = task(doc, 0), run = doc.getDocSubject();
		// Sets the supervision's unit flag directly in the table, bypassing the model, so the add
		// page meets a supervision that takes part by registered units while the task's unit is a
		// person.
		try (Connection c = ((DataSource) SpringBeanUtil.getBean("dataSource")).getConnection();
				PreparedStatement u = c.prepareStatement("update km_supervise_main set fd_sys_unit_enable = ? where fd_id = ?")) {
			u.setBoolean(1, true);
			u.setString(2, doc.getFdId());
			u.executeUpdate();
		}
		LbpmDefaultTemplate.of(KmSuperviseBack.class.getName(), KmSuperviseTemplet.class.getName(), "kmSuperviseFeedback");
		String add = go(S + "km_supervise_back/kmSuperviseBack.do", "method", "add", "fdMainId", doc.getFdId(), "fdType", "0", "fdTaskId", taskId);
		// The page must still open, with the task feedback subject.
		assertEquals("关于" + run + "督办事项的任务反馈", field(add, "docSubject"));
	}

	/** a stage's summary feedback (its own flow, key kmSuperviseStage) kept as a draft, published and passed: the supervision's feedback is its progress */
	@Test
	public void summarizesAStageThroughItsFlow() throws Exception {
		KmSuperviseMain doc = approved();
		String taskId = task(doc, 0), run = doc.getDocSubject();
		// declared beside the task feedback's flow, which stays the model's own
		assertTrue(SysConfigs.getInstance().getFlowDefByTemplate(KmSuperviseTemplet.class.getName(), "kmSuperviseStage") != null
				&& "kmSuperviseFeedback".equals(SysConfigs.getInstance().getFlowDefByMain(KmSuperviseBack.class.getName()).getKey()));
		LbpmDefaultTemplate.of(KmSuperviseBack.class.getName(), KmSuperviseTemplet.class.getName(), "kmSuperviseStage");
		String P = S + "km_supervise_back/kmSuperviseBack.do";
		// fdType 1 opens a summary feedback instead of a task feedback.
		String add = go(P, "method", "add", "fdMainId", doc.getFdId(), "fdType", "1", "fdTaskId", taskId);
		String id = field(add, "fdId");
		assertEquals("关于" + run + "督办事项的汇总反馈", field(add, "docSubject"));
		// docStatus 10 keeps it as a draft, which is published below from its edit page.
		String save = go(P, "method", "save", "fdId", id, "fdSuperviseId", doc.getFdId(), "fdTaskId", taskId, "fdType", "1",
				"docSubject", field(add, "docSubject"), "fdProgress", "40", "docProgress", run + "s", "docStatus", "10",
				"sysWfBusinessForm.fdProcessId", field(add, "sysWfBusinessForm.fdProcessId"),
				"sysWfBusinessForm.fdParameterJson", field(add, "sysWfBusinessForm.fdParameterJson").replace("&quot;", "\""));
		assertTrue(save, save.contains(OK));
		// The process id is read again from the edit page for the publish call.
		String edit = go(P, "method", "edit", "fdId", id), processId = field(edit, "sysWfBusinessForm.fdProcessId");
		// publishDraft sends the draft submission built by draftSubmit instead of the add page's
		// parameter JSON.
		String publish = go(P, "method", "publishDraft", "fdId", id, "fdSuperviseId", doc.getFdId(), "fdTaskId", taskId, "fdType", "1",
				"docSubject", field(edit, "docSubject"), "fdProgress", "40", "docProgress", run + "s",
				"sysWfBusinessForm.fdProcessId", processId, "sysWfBusinessForm.fdParameterJson", draftSubmit(processId));
		assertTrue(publish, publish.contains(OK));
		LbpmDefaultTemplate.passFromPanel(id, KmSuperviseBack.class.getName(), LbpmDefaultTemplate.awaitReviewNode(id), run);
		String back = null;
		// Polls a join of the supervision and the task until the supervision's reply content is
		// the posted text and the task's progress is 40.
		for (int i = 0; i < 200 && !(run + "s/40").equals(back); i++) {
			Thread.sleep(100);
			try (Connection c = ((DataSource) SpringBeanUtil.getBean("dataSource")).getConnection();
					PreparedStatement q = c.prepareStatement("select m.fd_back_content, t.fd_task_progress from km_supervise_main m, km_supervise_task t"
							+ " where m.fd_id = t.fd_supervise_id and t.fd_id = ?")) {
				q.setString(1, taskId);
				ResultSet r = q.executeQuery();
				back = r.next() ? r.getString(1) + "/" + r.getString(2) : null;
			}
		}
		assertEquals(run + "s/40", back);
		assertTrue(go(P, "method", "view", "fdId", id).contains("<span id=\"docStatus\">30</span>"));
	}

	/** a finish request drafted on its screen for a supervision, published and passed at its review node finishes the supervision (40) */
	@Test
	public void finishesThroughItsFlow() throws Exception {
		KmSuperviseMain doc = approved();
		// The finish model's flow goes under key kmSuperviseSetup.
		LbpmDefaultTemplate.of(KmSuperviseMainFinish.class.getName(), KmSuperviseTemplet.class.getName(), "kmSuperviseSetup");
		String P = S + "km_supervise_main_finish/kmSuperviseMainFinish.do", add = go(P, "method", "add", "fdMainId", doc.getFdId());
		String id = field(add, "fdId"), run = doc.getDocSubject();
		assertEquals("关于" + run + "督办事项的办结", field(add, "docSubject"));
		// The operator and the real finish time are sent back as the add page filled them;
		// docStatus 10 saves a draft.
		String save = go(P, "method", "save", "fdId", id, "fdMainId", doc.getFdId(), "docSubject", field(add, "docSubject"),
				"fdFinishDesc", run + "f", "fdOperatorId", field(add, "fdOperatorId"), "fdRealFinishTime", field(add, "fdRealFinishTime"),
				"docStatus", "10", "sysWfBusinessForm.fdProcessId", field(add, "sysWfBusinessForm.fdProcessId"),
				"sysWfBusinessForm.fdParameterJson", field(add, "sysWfBusinessForm.fdParameterJson").replace("&quot;", "\""));
		assertTrue(save, save.contains(OK));
		// the draft published from its edit page
		String edit = go(P, "method", "edit", "fdId", id), processId = field(edit, "sysWfBusinessForm.fdProcessId");
		String publish = go(P, "method", "publishDraft", "fdId", id, "fdMainId", doc.getFdId(), "docSubject", field(edit, "docSubject"),
				"fdFinishDesc", field(edit, "fdFinishDesc"), "fdOperatorId", field(edit, "fdOperatorId"), "fdRealFinishTime",
				field(edit, "fdRealFinishTime"), "sysWfBusinessForm.fdProcessId", processId, "sysWfBusinessForm.fdParameterJson", draftSubmit(processId));
		assertTrue(publish, publish.contains(OK));
		// a second finish while this one is under review is refused
		assertTrue(go(P, "method", "add", "fdMainId", doc.getFdId()).contains("操作失败"));
		LbpmDefaultTemplate.passFromPanel(id, KmSuperviseMainFinish.class.getName(), LbpmDefaultTemplate.awaitReviewNode(id), run);
		String status = null;
		// Polls until both statuses read 40.
		for (int i = 0; i < 200 && !"40/40".equals(status); i++) {
			Thread.sleep(100);
			try (Connection c = ((DataSource) SpringBeanUtil.getBean("dataSource")).getConnection();
					PreparedStatement q = c.prepareStatement("select doc_status, fd_status, fd_finish_desc from km_supervise_main where fd_id = ?")) {
				q.setString(1, doc.getFdId());
				ResultSet r = q.executeQuery();
				status = r.next() ? r.getString(1) + "/" + r.getString(2) : null;
				// Whenever 40/40 is read, the finish description must already hold the posted
				// text.
				assertTrue(!"40/40".equals(status) || (run + "f").equals(r.getString(3)));
			}
		}
		assertEquals("40/40", status);
		assertTrue(go(P, "method", "view", "fdId", id).contains("<span id=\"docStatus\">30</span>"));
		// the finish's dynamic leads to the finish request
		String dynamic;
		// The finish's dynamic is read as the first row whose fd_model_id is the finish request's
		// id.
		try (Connection c = ((DataSource) SpringBeanUtil.getBean("dataSource")).getConnection();
				PreparedStatement q = c.prepareStatement("select fd_id from km_supervise_dynamic where fd_model_id = ?")) {
			q.setString(1, id);
			ResultSet r = q.executeQuery();
			r.next();
			dynamic = r.getString(1);
		}
		String D = S + "km_supervise_dynamic/kmSuperviseDynamic.do";
		// Viewing the dynamic must redirect to the view page of the document it points at.
		assertTrue(KmssServer.page("admin", D, "method", "view", "fdId", dynamic).location.endsWith(P + "?method=view&fdId=" + id));
		// An unknown dynamic id gives the failure page.
		assertTrue(go(D, "method", "view", "fdId", "x" + dynamic).contains("操作失败"));
	}

	/**
	 * what a draft's page posts to submit it: its draft task, which the process panel reads from the current node, once the
	 * draft's save has run its queued step (which holds the task's lock until then)
	 */
	static String draftSubmit(String processId) throws Exception {
		// Waits up to about 20 seconds while LbpmProcessJobsTest.queued reports queued work for
		// the process.
		for (int i = 0; i < 200 && LbpmProcessJobsTest.queued(processId); i++) {
			Thread.sleep(100);
		}
		// Builds the panel's JSON: the process id, a draft workitem activity, the drafter_submit
		// operation, an empty param, and the taskId of the first workitem of the first current
		// node.
		return new JSONObject().element("processId", processId).element("activityType", "draftWorkitem").element("operationType", "drafter_submit")
				.element("param", new JSONObject()).element("taskId", ((ILbpmProcessOperationService) SpringBeanUtil.getBean("lbpmProcessService"))
						.getCurrentNodesInfo(processId).getJSONObject(0).getJSONArray("workitems").getJSONObject(0).getString("taskId")).toString();
	}

	/**
	 * Reads a named field's value from a page through KmSuperviseJobsTest.field.
	 */
	static String field(String page, String name) {
		return KmSuperviseJobsTest.field(page, name);
	}

	/**
	 * Requests the path as the administrator and returns only the body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
