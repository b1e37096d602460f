/*
 * Tests of an application's forms and their records, each driven through the module's request
 * paths and services against a running server and database. Each test builds its own application
 * and forms under a run tag made from System.nanoTime(), so names, subjects and to-do keys from
 * one run never match another run's, and counts stay exact on a shared database. Records are then
 * saved, updated, sent through a flow or made by scheduled jobs. The results are checked in
 * rendered pages, service lookups and raw SQL counts. Shared helpers build behaviours with their
 * add operation, read hidden form fields, list a form's record subjects and run single-row SQL.
 */
package com.selnotix.kmss.sys.modeling;

import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.A;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.M;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.OK;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.get;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.go;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.id;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.cluster.ClusterBehindLicence;
import com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady;
import com.selnotix.kmss.sys.lbpmservice.LbpmDefaultTemplate;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.base.formDesign.handle.AutoTimeoutStrategyServiceHandle;
import com.selnotix.kmss.sys.modeling.base.formDesign.json.AutoTimeoutActionJson;
import com.selnotix.kmss.sys.modeling.base.application.model.ModelingExternalShare;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingRelation;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes;
import com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingBehaviorLogConsumeDayTotal;
import com.selnotix.kmss.sys.modeling.base.monitor.util.ModelingBehaviorLogTotalUtil;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppSimpleMain;
import com.selnotix.kmss.sys.organization.model.SysOrgDept;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.scheduler.CronExpression;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.List;

import net.sf.json.JSONArray;

import org.junit.Test;
import org.springframework.transaction.TransactionStatus;

/** The records (main data) of an application's forms, behind the program's licence check. */
public class SysModelingMainJobsTest {

	/**
	 * SM, MM and MA are the request paths for simple records, flow records and applications. NONE
	 * is the text every check of a deleted or unknown record expects in the view page.
	 */
	static final String SM = "/sys/modeling/main/modelingAppSimpleMain.do", MM = "/sys/modeling/main/modelingAppModelMain.do",
			MA = "/sys/modeling/main/modelingApplication.do", NONE = "记录不存在或已被删除";

	/**
	 * Covers the simple record's whole lifecycle: add page, saves with chosen ids, a refused save,
	 * edit, update, view, the application index redirect, and both delete paths.
	 */
	@Test
	public void keepsRecordsOfAForm() throws Exception {
		// The subjects below are the run tag plus a letter (a, b, c, e), so each check can tell
		// which record a page shows.
		String app = IDGenerator.generateID(), run = "d" + System.nanoTime();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run));
		// The add page for the new form must render a docSubject input before any record exists.
		assertTrue(get(SM, "method", "add", "fdAppModelId", model).contains("name=\"docSubject\""));
		// Ids are generated up front so later steps can address each record without parsing the
		// save response.
		String one = IDGenerator.generateID(), two = IDGenerator.generateID();
		assertTrue(go(SM, "method", "save", "fdId", one, "fdAppModelId", model, "docSubject", run + "a").contains(OK));
		assertTrue(go(SM, "method", "save", "fdId", two, "fdAppModelId", model, "docSubject", run + "b").contains(OK));
		// a record of no form is refused, with what was entered
		String none = go(SM, "method", "save", "docSubject", run + "c");
		// The save carries no fdAppModelId. The refusal page shows the exception name and
		// re-renders the entered subject as an input value.
		assertTrue(none.contains("NullPointerException") && none.contains("value=\"" + run + "c\""));
		// The edit page is filled from the stored record, so it shows the first subject before the
		// update.
		assertTrue(get(SM, "method", "edit", "fdId", one).contains("value=\"" + run + "a\""));
		assertTrue(go(SM, "method", "update", "fdId", one, "docSubject", run + "e").contains(OK));
		String view = go(SM, "method", "view", "fdId", one);
		// After the update the view shows the new subject as the heading, and the owning model id
		// in a span.
		assertTrue(view.contains("<h1 id=\"docSubject\">" + run + "e</h1>") && view.contains(">" + model + "</span>"));
		assertTrue(go(SM, "method", "view", "fdId", two).contains(">" + run + "b</h1>"));
		// a record saved without a creation time gets the time it was saved
		assertTrue(((ModelingAppSimpleMain) service("modelingAppSimpleMainService").findByPrimaryKey(two)).getDocCreateTime() != null);
		// An id with a leading "x" cannot match a generated one, so this exercises the
		// missing-record page.
		assertTrue(go(SM, "method", "view", "fdId", "x" + run).contains(NONE));
		// a record leads to its application's index page
		String index = KmssServer.pageGet("admin", MA, "method", "appIndexPage", "fdId", one).location;
		assertTrue(index, index.endsWith("/sys/modeling/main/index.jsp?fdAppId=" + app));
		// Record one is removed by GET through delete and record two by POST through deleteall
		// with List_Selected, so both removal paths are covered.
		assertTrue(get(SM, "method", "delete", "fdId", one).contains(OK));
		assertTrue(go(SM, "method", "deleteall", "List_Selected", two).contains(OK));
		assertTrue(go(SM, "method", "view", "fdId", two).contains(NONE));
		// Once its record is gone, appIndexPage no longer redirects and answers with a different
		// page.
		assertTrue(get(MA, "method", "appIndexPage", "fdId", one).contains("页面不存在"));
	}

	/**
	 * A form whose add operation runs a behaviour: saving a record adds one to the target form (logged as
	 * done); updating it, with no behaviour for updates, adds nothing.
	 */
	@Test
	public void savingARecordRunsItsBehaviour() throws Exception {
		// The run tag starts with "t", and one is the source record's id, fixed so the later
		// update hits the same record.
		String app = IDGenerator.generateID(), run = "t" + System.nanoTime(), one = IDGenerator.generateID();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		// Two forms in the same application: from carries the behaviour and to receives the
		// records it adds.
		String from = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "a"));
		String to = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "b"));
		// the target's subject, a fixed value
		String behaviour = behaviour(run, from, to, "{\"detailRule\":\"1\",\"target\":[{\"name\":{\"text\":\"docSubject\","
				+ "\"value\":\"docSubject\",\"type\":\"String\"},\"type\":{\"text\":\"\",\"value\":\"1\"},\"expression\":{\"text\":"
				+ "\"\",\"value\":\"c" + run + "\"}}]}");
		// Saving in from runs the add operation, which sets the target subject to the fixed value.
		// With run "t5", the target then holds one record and records(to) returns "ct5;".
		assertTrue(go(SM, "method", "save", "fdId", one, "fdAppModelId", from, "docSubject", run).contains(OK));
		assertEquals("c" + run + ";", records(to));
		// Log rows with fdStatus 2 are the runs counted as done. Filtering by this behaviour's id
		// keeps other runs out of the count.
		HQLInfo log = new HQLInfo();
		log.setWhereBlock("sysModelingBehaviorLog.fdBehaviorId = :b and sysModelingBehaviorLog.fdStatus = 2");
		log.setParameter("b", behaviour);
		assertEquals(1, service("sysModelingBehaviorLogService").findList(log).size());
		// The update goes through the same record, and the target's list must stay at the single
		// record added by the save.
		assertTrue(go(SM, "method", "update", "fdId", one, "docSubject", run + "e").contains(OK));
		assertEquals("c" + run + ";", records(to));
	}

	/** A record of a form's flow starts its process and ends approved; the REST endpoint adds one more. */
	@Test
	public void keepsRecordsThroughTheirFlow() throws Exception {
		// The record class name is passed to the workflow helpers below as the model of each
		// process.
		String app = IDGenerator.generateID(), run = "f" + System.nanoTime(), main = ModelingAppModelMain.class.getName();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run));
		// The flow built for this form. Its id goes into every add and save of a flow record.
		String flow = SysModelingAuthJobsTest.flow(run, model);
		LbpmDefaultTemplate.of(main, ModelingAppFlow.class.getName(), "modelingApp");
		// Both workflow set-up steps come before the add page is fetched, and the page's hidden
		// process fields are read from that page below.
		SpringBeanUtil.getApplicationContext().publishEvent(new Event_ClusterReady(ClusterBehindLicence.start()));
		// The add page carries a generated fdId and the hidden process fields, so the save submits
		// that same id and process.
		String add = get(MM, "method", "add", "fdAppModelId", model, "fdAppFlowId", flow), one = field(add, "fdId");
		// docStatus 20 submits the record into its flow. The parameter JSON is shown HTML-escaped
		// in the page, so &quot; is turned back into quotes before it is posted.
		assertTrue(go(MM, "method", "save", "fdId", one, "fdAppModelId", model, "fdAppFlowId", flow, "docSubject", run + "a",
				"docStatus", "20", "sysWfBusinessForm.fdProcessId", field(add, "sysWfBusinessForm.fdProcessId"),
				"sysWfBusinessForm.fdParameterJson", field(add, "sysWfBusinessForm.fdParameterJson").replace("&quot;", "\""))
				.contains(OK));
		// Waits for the process to reach a review node. The first current node must be N3, and the
		// message shows the whole node list if it is not.
		JSONArray nodes = LbpmDefaultTemplate.awaitReviewNode(one);
		assertEquals(String.valueOf(nodes), "N3", nodes.getJSONObject(0).getString("nodeId"));
		LbpmDefaultTemplate.passFromPanel(one, main, nodes, run);
		// Polls up to 200 times at 100 ms, about 20 seconds, for status 30. The assertion after it
		// then reports the status actually reached on a timeout.
		for (int i = 0; i < 200 && !"30".equals(status(one)); i++) {
			Thread.sleep(100);
		}
		assertEquals("30", status(one));
		assertTrue(go(MM, "method", "view", "fdId", one).contains(">" + run + "a</h1>"));
		// The REST call names its creator by login name in a JSON value, and its response body is
		// used directly as the new record's id in the view below.
		String rest = go("/api/sys-modeling/appModelRestService/addModel", "docCreator", "{\"LoginName\":\"admin\"}",
				"fdModelId", model, "fdFlowId", flow, "docSubject", run + "r");
		// The REST response is the assertion message, so a failed view shows what the endpoint
		// returned.
		assertTrue(rest, go(MM, "method", "view", "fdId", rest).contains(">" + run + "r</h1>"));
	}

	/**
	 * A send behaviour (type 0) on all records of another (designed) form: saving a record sends each of that form's two records
	 * to the person it names as a to-do, with its subject and a link that edits the record.
	 */
	@Test
	public void sendBehaviourSendsTodos() throws Exception {
		// one is fixed so the expected to-do link can name that record's edit page.
		String app = IDGenerator.generateID(), run = "n" + System.nanoTime(), one = IDGenerator.generateID();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String from = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "a"));
		// The target is a designed form from the xform tests, with its own fields, so a message
		// can name a person and a link.
		String to = SysModelingXformJobsTest.designed(app, run);
		// Two target records, the second with no fdId, so the send behaviour has two records to
		// act on.
		assertTrue(go(SM, "method", "save", "fdId", one, "fdAppModelId", to, "docSubject", run + "1").contains(OK));
		assertTrue(go(SM, "method", "save", "fdAppModelId", to, "docSubject", run + "2").contains(OK));
		// Type "0" sends a message to the person given by targetElement (type 3, value the admin's
		// id). The subject is "s" plus the run tag, and the to-do key is "k" plus the run tag.
		String send = behaviour(run, from, to, "0", "{\"msg\":{\"targetElement\":{\"type\":\"3\",\"value\":\""
				+ SysModelingAuthJobsTest.admin() + "\"},\"expression\":{\"text\":\"\",\"value\":\"s" + run + "\"},\"type\":\"1\","
				+ "\"notify\":{\"ways\":\"todo\",\"type\":\"0\",\"key\":\"k" + run + "\"},\"link\":{\"type\":\"1\"}}}");
		// behaviour() always stores where type "0". Loading, changing it to "2" and updating turns
		// this behaviour onto all records of the target form.
		SysModelingBehavior b = (SysModelingBehavior) service("sysModelingBehaviorService").findByPrimaryKey(send);
		b.setFdWhereType("2");
		service("sysModelingBehaviorService").update(b);
		// One save in the source form runs the send once for each target record.
		assertTrue(go(SM, "method", "save", "fdAppModelId", from, "docSubject", run).contains(OK));
		// Subject and key both carry the run tag, so only this run's to-dos are counted.
		String todos = "select count(*) from sys_notify_todo where fd_subject = ? and fd_key = ?";
		assertEquals("2", SysModelingXformJobsTest.rows(todos, "s" + run, "k" + run));
		// Exactly one of the two to-dos links to the edit page of record one. The other one's link
		// carries the second record's id.
		assertEquals("1", SysModelingXformJobsTest.rows(todos + " and fd_link = ?", "s" + run, "k" + run,
				"/sys/modeling/main/modelingAppSimpleMain.do?method=edit&fdId=" + one));
	}

	/**
	 * Automatic fills of a flow's form, each run by its scheduled task: the one whose time has come makes a draft
	 * record for its filler, created as him; the one that starts tomorrow makes none.
	 */
	@Test
	public void automaticFillMakesADraftForItsFiller() throws Exception {
		// The run tag starts with "a", and main is again the record class name used by the
		// workflow set-up.
		String app = IDGenerator.generateID(), run = "a" + System.nanoTime(), main = ModelingAppModelMain.class.getName();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run));
		String flow = SysModelingAuthJobsTest.flow(run, model), admin = SysModelingAuthJobsTest.admin();
		LbpmDefaultTemplate.of(main, ModelingAppFlow.class.getName(), "modelingApp");
		ClusterBehindLicence.start();
		// One day is 86,400,000 ms. The due fill starts one day ago, the later one starts one day
		// ahead, and both end 400 days from now.
		long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
		String due = IDGenerator.generateID(), later = IDGenerator.generateID();
		// Each pair is a fill id and its start time. Every fill is saved enabled, with the admin
		// as its only filler and a daily cron at 01:00.
		for (String[] f : new String[][] { { due, String.valueOf(now - day) }, { later, String.valueOf(now + day) } }) {
			assertTrue(go(SysModelingJobsTest.F, "method", "save", "fdId", f[0], "fdName", run, "fdModelId", model, "fdIsEnable", "1",
					"fdFlowId", flow, "fdIsJumpFiller", "0", "fdNotifyType", "todo", "fdFillerIds", admin, "fdTimeCfg",
					"{\"cron\":\"0 0 1 * * ?\",\"startTime\":" + f[1] + ",\"endType\":1,\"endTime\":" + (now + 400 * day)
							+ ",\"nonWorkingDayWay\":1}").contains(OK));
			// Saving a fill stores a scheduled job for the fill service whose parameter is the
			// fill's id, so the job is found by that pair.
			HQLInfo job = new HQLInfo();
			job.setWhereBlock("sysQuartzJob.fdJobService = 'modelingAutomaticFillService' and sysQuartzJob.fdParameter = :p");
			job.setParameter("p", f[0]);
			String jobId = ((IBaseModel) service("sysQuartzJobService").findFirstOne(job)).getFdId();
			// Asks for the job to run now. The response must carry the text for a scheduled run.
			assertTrue(go(SysModelingJobsTest.Q, "method", "run", "fdId", jobId).contains("已安排运行当前定时任务"));
		}
		// Right after both runs, exactly one draft (doc_status 10) created as the admin exists for
		// this form.
		assertEquals("1", SysModelingXformJobsTest.rows("select count(*) from modeling_model_main "
				+ "where fd_model_id = ? and doc_status = '10' and doc_creator_id = ?", model, admin));
		// A further 3 seconds leaves time for the later fill's job, and the total stays at one
		// record.
		Thread.sleep(3000);
		assertEquals("1", SysModelingXformJobsTest.rows("select count(*) from modeling_model_main where fd_model_id = ?", model));
	}

	/** A weekly reminder of a timeout strategy repeats on the weekday it starts from, a week apart, also past a month's end. */
	@Test
	public void weeklyTimeoutReminderRepeatsEveryWeek() throws Exception {
		// The action JSON asks for a weekly repeat with a cycle count of 1.
		AutoTimeoutActionJson action = new AutoTimeoutActionJson("{\"repeatCycleType\":\"周\",\"repeatCycleCount\":1}");
		// next starts at the start time, and each turn below asks the cron for the next firing
		// after the previous one.
		java.util.Date start = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-24 09:30:00"), next = start;
		// The cron text is built from the action and the start time. The true flag goes to
		// getActionCron as given.
		CronExpression cron = new CronExpression(AutoTimeoutStrategyServiceHandle.getActionCron(action, true, start));
		// Three firings in a row. A week is 604,800,000 ms, so the third firing must be exactly
		// 1,814,400,000 ms after the start.
		for (int i = 1; i <= 3; i++) {
			next = cron.getNextValidTimeAfter(next);
			assertEquals(start.getTime() + i * 7L * 24 * 3600 * 1000, next.getTime());
		}
	}

	/**
	 * Timed scenes (type 0, with a time), each run by its scheduled task: the one with an add behaviour adds the target
	 * form's record; the one with no behaviour adds nothing.
	 */
	@Test
	public void timedScenesRunTheirBehaviours() throws Exception {
		// The run tag starts with "z", and the add behaviour below sets the target subject to "s"
		// plus the run tag.
		String app = IDGenerator.generateID(), run = "z" + System.nanoTime();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String from = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "a"));
		String to = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "b"));
		String adds = behaviour(run, from, to, "{\"detailRule\":\"1\",\"target\":[{\"name\":{\"text\":\"docSubject\","
				+ "\"value\":\"docSubject\",\"type\":\"String\"},\"type\":{\"text\":\"\",\"value\":\"1\"},\"expression\":{\"text\":"
				+ "\"\",\"value\":\"s" + run + "\"}}]}");
		// Started before the scenes are added, since adding a scene here is followed at once by
		// running its scheduled job.
		ClusterBehindLicence.start();
		// Two timed scenes on the source form. Only the first carries the add behaviour, and both
		// carry the same extension.
		for (boolean withBehaviour : new boolean[] { true, false }) {
			SysModelingScenes scenes = new SysModelingScenes();
			scenes.setFdName(run + withBehaviour);
			// Type 0 with a daily cron makes this a timed scene, which is given a scheduled job
			// when it is added.
			scenes.setFdType("0");
			scenes.setFdCron("0 0 1 * * ?");
			scenes.setFdIsAvailable(true);
			scenes.setFdRunType("0");
			scenes.setModelMain((ModelingAppModel) service("modelingAppModelService").findByPrimaryKey(from));
			// a scene's extension holds, per behaviour, how it treats messages (type 1: not a message)
			scenes.setFdExtension("{\"" + adds + "\":{\"type\":\"1\"}}");
			if (withBehaviour) {
				scenes.getFdBehaviors().add((SysModelingBehavior) service("sysModelingBehaviorService").findByPrimaryKey(adds));
			}
			// The returned scene id is the parameter of the scheduled job that add stored for it.
			String id = service("sysModelingScenesService").add(scenes);
			HQLInfo job = new HQLInfo();
			job.setWhereBlock("sysQuartzJob.fdJobService = 'sysModelingScenesService' and sysQuartzJob.fdParameter = :p");
			job.setParameter("p", id);
			assertTrue(go(SysModelingJobsTest.Q, "method", "run", "fdId", ((IBaseModel) service("sysQuartzJobService")
					.findFirstOne(job)).getFdId()).contains("已安排运行当前定时任务"));
		}
		// Polls up to 100 times at 200 ms, about 20 seconds, until the target form holds any
		// record.
		String made = "";
		for (int i = 0; i < 100 && made.isEmpty(); i++, Thread.sleep(200)) {
			made = records(to);
		}
		// Two more seconds give the scene without a behaviour time to run. The target must still
		// hold only the one "s" record.
		Thread.sleep(2000);
		assertEquals("s" + run + ";", records(to));
	}

	/**
	 * The maintenance tasks on a flow's records: the history check finds a record whose creator is not its drafter
	 * (set by hand) and not the other one, and the fix gives it back its drafter; the reader and multi-address
	 * mends run and are logged as done. A history fix without its settings is refused.
	 */
	@Test
	public void maintenanceMendsFlowRecords() throws Exception {
		// The run tag starts with "h". Both records below get their flows started through the same
		// steps as a normal save.
		String app = IDGenerator.generateID(), run = "h" + System.nanoTime(), main = ModelingAppModelMain.class.getName();
		// The maintenance request path, used for the three mends and for the list of their runs.
		String MT = "/sys/modeling/base/modelingMaintenance.do";
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run));
		String flow = SysModelingAuthJobsTest.flow(run, model);
		LbpmDefaultTemplate.of(main, ModelingAppFlow.class.getName(), "modelingApp");
		SpringBeanUtil.getApplicationContext().publishEvent(new Event_ClusterReady(ClusterBehindLicence.start()));
		// moved gets a changed creator below, while kept is left alone as the control.
		String moved = flowRecord(model, flow, run + "a"), kept = flowRecord(model, flow, run + "b");
		// Both records must reach their review node before any mend runs, so their processes
		// exist.
		LbpmDefaultTemplate.awaitReviewNode(moved);
		LbpmDefaultTemplate.awaitReviewNode(kept);
		String admin = SysModelingAuthJobsTest.admin();
		// Sets moved's creator to the person named by the run tag, found by name. sql() fails the
		// test unless exactly one row changes.
		sql("update modeling_model_main set doc_creator_id = (select fd_id from sys_org_element where fd_name = ?) where fd_id = ?",
				SysModelingFiltersJobsTest.person(run), moved);
		// fix is left unclosed so it can be closed bare for the check, or with a dataIds list for
		// the fix.
		String forms = "{\"forms\":[\"" + model + "\"]}", fix = "{\"fixed\":[\"CreatorBeingModified\"]";
		// Without dataIds the call only checks. It must answer code 200 and list moved as the one
		// record to mend.
		String check = go(MT, "method", "doHistoryFix", "selected", forms, "historyFix", fix + "}");
		assertTrue(check, check.contains("\"code\":200") && check.contains("\"ids\":[\"" + moved + "\"]"));
		// With no historyFix setting at all, the answer is an empty JSON object.
		assertEquals("{}", go(MT, "method", "doHistoryFix", "selected", forms).trim());
		// With dataIds naming moved, the fix runs under the name run tag plus "h", so its row can
		// be found in the list.
		assertTrue(go(MT, "method", "doHistoryFix", "name", run + "h", "selected", forms, "historyFix",
				fix + ",\"dataIds\":[\"" + moved + "\"]}").contains("\"code\":200"));
		assertTrue(go(MT, "method", "doUserAssignUpgrade", "name", run + "u", "selected", forms).contains("\"code\":200"));
		assertTrue(go(MT, "method", "doMultiAddrMigration", "name", run + "m", "selected", forms).contains("\"code\":200"));
		// A done row shows the run's name, its context class and -1 in the next column. (?s) lets
		// the pattern span the page's lines.
		String list = "", done = "(?s).*<td>" + run + "%s</td>\\s*<td>Maintenance%sContext</td>\\s*<td>-1</td>.*";
		// Polls the list up to 75 times at 200 ms, about 15 seconds, until all three mends show as
		// done.
		for (int i = 0; i < 75 && !(list.matches(String.format(done, "h", "HistoryFix")) && list.matches(String.format(done, "u",
				"UserAssignUpgrade")) && list.matches(String.format(done, "m", "MultiAddrMigration"))); i++, Thread.sleep(200)) {
			list = go(MT, "method", "list", "rowsize", "1000");
		}
		assertTrue(list, list.matches(String.format(done, "h", "HistoryFix")) && list.matches(String.format(done, "u",
				"UserAssignUpgrade")) && list.matches(String.format(done, "m", "MultiAddrMigration")));
		// The fix has given moved back its drafter, the admin. kept had its creator untouched and
		// holds the same value.
		assertEquals(admin, SysModelingXformJobsTest.rows("select doc_creator_id from modeling_model_main where fd_id = ?", moved));
		assertEquals(admin, SysModelingXformJobsTest.rows("select doc_creator_id from modeling_model_main where fd_id = ?", kept));
	}

	/** A record of a form's flow, saved and sent on to its review node. */
	static String flowRecord(String model, String flow, String subject) throws Exception {
		// Same steps as the flow test: read fdId and the hidden process fields from the add page,
		// then submit with docStatus 20.
		String add = get(MM, "method", "add", "fdAppModelId", model, "fdAppFlowId", flow), one = field(add, "fdId");
		assertTrue(go(MM, "method", "save", "fdId", one, "fdAppModelId", model, "fdAppFlowId", flow, "docSubject", subject,
				"docStatus", "20", "sysWfBusinessForm.fdProcessId", field(add, "sysWfBusinessForm.fdProcessId"),
				"sysWfBusinessForm.fdParameterJson", field(add, "sysWfBusinessForm.fdParameterJson").replace("&quot;", "\""))
				.contains(OK));
		// The id read from the add page, under which the record was saved.
		return one;
	}

	/** The daily consumption totals: after a stored day, the next daily run totals the day that followed it. */
	@Test
	public void dayTotalsGoOnAfterTheLastStoredDay() throws Exception {
		// Started directly here, since this test makes no page request before calling the
		// services.
		KmssServer.start();
		String run = "d" + System.nanoTime(), behavior = IDGenerator.generateID();
		// last starts at the start of today, as cut by dayFormat, and day is 86,400,000 ms.
		long day = 24 * 60 * 60 * 1000L, last = ModelingBehaviorLogTotalUtil.dayFormat(new java.util.Date()).getTime();
		// Takes the newest stored day total by timestamp. The max keeps the inserted day from
		// being earlier than one already stored.
		List<?> top = service("sysModelingBehaviorLogConsumeDayService")
				.findPage("", "sysModelingBehaviorLogConsumeDayTotal.fdPointTimeStamp desc", 1, 1).getList();
		if (!top.isEmpty()) {
			last = Math.max(last, ((SysModelingBehaviorLogConsumeDayTotal) top.get(0)).getFdPointTimeStamp());
		}
		// Stores a total at last, so last becomes the last stored day.
		sql("insert into sys_modeling_behavior_log_consume_day_total (fd_id, fd_point_time_stamp) values (?, ?)",
				IDGenerator.generateID(), String.valueOf(last));
		// One behaviour with one log of 40 consumed, ending 1 second after last, so the log falls
		// on the day after the stored one.
		sql("insert into sys_modeling_behavior (fd_id, fd_name) values (?, ?)", behavior, run);
		sql("insert into sys_modeling_behavior_log (fd_id, fd_behavior_id, fd_consume_time, fd_end_time) values (?, ?, ?, ?)",
				IDGenerator.generateID(), behavior, "40", String.valueOf(last + 1000));
		// Runs the daily task as at last + day with an empty behaviour map. A single row for this
		// behaviour is expected at last + day with a total of 40.
		ModelingBehaviorLogTotalUtil.consumeTotalDayTask(new java.util.Date(last + day), new java.util.HashMap<String, SysModelingBehavior>());
		assertEquals("1", SysModelingXformJobsTest.rows("select count(*) from sys_modeling_behavior_log_consume_day_total"
				+ " where fd_behavior_id = ? and fd_point_time_stamp = ? and fd_total_time = 40", behavior, String.valueOf(last + day)));
	}

	/**
	 * Opens a fresh JDBC connection for each call and binds every value as a string, in order,
	 * from index 1. It fails unless exactly one row is changed, so an insert that fails or an
	 * update matching no row or several rows is caught. Both the connection and the statement are
	 * closed on exit.
	 */
	static void sql(String sql, String... values) throws Exception {
		try (java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
				java.sql.PreparedStatement update = db.prepareStatement(sql)) {
			for (int v = 0; v < values.length; v++) {
				update.setString(v + 1, values[v]);
			}
			assertEquals(1, update.executeUpdate());
		}
	}

	/** A form shared outside: off, its page is refused; on, its page opens, and a post that uploads nothing is refused. */
	@Test
	public void sharesAFormOutside() throws Exception {
		// X is the outside share request path, tried before and after a share is stored.
		String app = IDGenerator.generateID(), run = "s" + System.nanoTime(), X = "/sys/modeling/main/externalShare.do";
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run));
		// With no share stored, the add page shows the refusal text instead of a form.
		assertTrue(get(X, "method", "add", "fdAppModelId", model).contains("该表单未开启对外分享或已结束"));
		// stored through its DAO: the service's add keeps the share's token in Redis, which is off here
		ModelingExternalShare share = new ModelingExternalShare();
		share.setFdModel((ModelingAppModel) service("modelingAppModelService").findByPrimaryKey(model));
		share.setFdToken(run);
		// formConfig is itself a JSON string inside the JSON, hence the double escaping. It is
		// enabled, ends far ahead, and has its commit limit off.
		share.setFdConfig("{\"formConfig\":\"{\\\"isEnable\\\":\\\"1\\\",\\\"endTime\\\":\\\"2099-01-01\\\",\\\"commitTotalCount\\\":5,"
				+ "\\\"isCommitLimitEnable\\\":\\\"0\\\"}\"}");
		// The DAO add runs inside an explicit transaction committed before the page request, so
		// the stored share is visible to it.
		TransactionStatus tx = TransactionUtils.beginTransaction();
		((IBaseDao) SpringBeanUtil.getBean("modelingExternalShareDao")).add(share);
		TransactionUtils.commit(tx);
		// Now the add page is a form posting back to X with a docSubject input.
		String add = get(X, "method", "add", "fdAppModelId", model);
		assertTrue(add, add.contains("action=\"" + X + "\"") && add.contains("name=\"docSubject\""));
		// A post with only a subject is refused with status -1 and the no-content text.
		String save = go(X, "method", "save", "fdAppModelId", model, "docSubject", run);
		assertTrue(save, save.contains("\"status\":\"-1\"") && save.contains("请求中没有表单内容"));
	}

	/**
	 * Behaviours that name the bean of their action (type 5), run by a record's add: the organisation one adds a
	 * department under the one whose id it names, and none when the parent it names is not found; the sample one
	 * only logs. Each is logged as done.
	 */
	@Test
	public void customBehavioursRunTheirBeans() throws Exception {
		// The run tag starts with "u", and the department names below are built from it.
		String app = IDGenerator.generateID(), run = "u" + System.nanoTime();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		// The parent department the first behaviour names by id.
		SysOrgDept parent = new SysOrgDept();
		parent.setFdName("p" + run);
		String parentId = service("sysOrgDeptService").add(parent);
		// Each pair is a prefix and a fragment of the bean's JSON config. "o" names the parent by
		// id; "n" names one by a name no department has.
		String[][] forms = { { "o", "\\\"parentId\\\":\\\"" + parentId }, { "n", "\\\"parentName\\\":\\\"x" + run } };
		List<String> behaviours = new java.util.ArrayList<String>();
		for (String[] f : forms) {
			String form = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + f[0]));
			// Type 5 names its bean. The beanCfg is a JSON string asking it to create a department
			// named by prefix plus run tag, and each form is both source and target.
			behaviours.add(behaviour(run, form, form, "5", "{\"beanId\":\"saveEcoElementTriggerAction\",\"beanCfg\":"
					+ "\"{\\\"method\\\":\\\"create\\\",\\\"name\\\":\\\"" + f[0] + run + "\\\"," + f[1] + "\\\"}\"}"));
			// Saving a record in each form runs its own behaviour once.
			assertTrue(go(SM, "method", "save", "fdAppModelId", form, "docSubject", run + f[0]).contains(OK));
		}
		String sample = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "s"));
		// The sample bean gets no config. Its log row is the only check on it.
		behaviours.add(behaviour(run, sample, sample, "5", "{\"beanId\":\"sampleTriggerAction\"}"));
		assertTrue(go(SM, "method", "save", "fdAppModelId", sample, "docSubject", run + "s").contains(OK));
		// Looks up both department names. Only the "o" one may exist, and it must sit under the
		// parent created above.
		HQLInfo dept = new HQLInfo();
		dept.setWhereBlock("sysOrgElement.fdName in (:names)");
		dept.setParameter("names", java.util.Arrays.asList("o" + run, "n" + run));
		List<?> made = service("sysOrgElementService").findList(dept);
		assertEquals(1, made.size());
		assertEquals("o" + run, ((SysOrgElement) made.get(0)).getFdName());
		assertEquals(parentId, ((SysOrgElement) made.get(0)).getFdParent().getFdId());
		// All three behaviours, including the one whose parent was not found, must be logged with
		// status 2.
		HQLInfo log = new HQLInfo();
		log.setWhereBlock("sysModelingBehaviorLog.fdBehaviorId in (:b) and sysModelingBehaviorLog.fdStatus = 2");
		log.setParameter("b", behaviours);
		assertEquals(3, service("sysModelingBehaviorLogService").findList(log).size());
	}

	/** A record of a form shown as a tree, saved with no node chosen, is kept under the tree's root. */
	@Test
	public void treeFormKeepsARecordWithoutANode() throws Exception {
		// one is fixed so the tree row can be found by the record's id.
		String app = IDGenerator.generateID(), run = "w" + System.nanoTime(), one = IDGenerator.generateID();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String form = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run));
		// Switching the form to a tree is done by raw SQL on its stored row.
		sql("update modeling_app_model set fd_tree = 1 where fd_id = ?", form);
		// The tree relation runs from the form to itself, and its widget id is the control id
		// looked up below.
		SysModelingRelation tree = new SysModelingRelation();
		tree.setFdName(run);
		tree.setFdWidgetId("w" + run);
		tree.setModelMain((ModelingAppModel) service("modelingAppModelService").findByPrimaryKey(form));
		tree.setModelPassive(tree.getModelMain());
		service("sysModelingRelationService").add(tree);
		assertTrue(go(SM, "method", "save", "fdId", one, "fdAppModelId", form, "docSubject", run).contains(OK));
		// The record saved with no node has a hierarchy of only itself, wrapped in "x", as a
		// record at the root.
		assertEquals("x" + one + "x", SysModelingXformJobsTest.rows("select fd_hierarchy_id from modeling_app_model_main_tree"
				+ " where modeling_app_simple_main_id = ? and fd_control_id = ?", one, "w" + run));
	}

	/**
	 * Reads a flow record's status through the service by primary key. The flow tests poll this
	 * until it reaches 30.
	 */
	static String status(String id) throws Exception {
		return ((ModelingAppModelMain) service("modelingAppModelMainService").findByPrimaryKey(id, null, true)).getDocStatus();
	}

	/**
	 * Replaces the whole page with the value of the input whose name matches exactly. quote()
	 * keeps dots in names such as sysWfBusinessForm.fdProcessId from acting as wildcards. For
	 * name="fdId" value="abc" it returns abc. With no match the page comes back unchanged, and the
	 * greedy .* picks the last match if the name occurs more than once.
	 */
	static String field(String page, String name) {
		return page.replaceAll("(?s).*name=\"" + java.util.regex.Pattern.quote(name) + "\" value=\"([^\"]*)\".*", "$1");
	}

	/** An add behaviour (run at once) from one form to another, run by the first form's add operation. */
	static String behaviour(String run, String from, String to, String action) throws Exception {
		// Delegates with type "1", the add behaviour the save and scene tests depend on.
		return behaviour(run, from, to, "1", action);
	}

	/** A behaviour of the given type (run at once) from one form to another, run by the first form's add operation. */
	static String behaviour(String run, String from, String to, String type, String action) throws Exception {
		// The behaviour is stored with run type 0 and where type 0. Callers that need another
		// where type change it after this returns.
		SysModelingBehavior b = new SysModelingBehavior();
		b.setFdName(run);
		b.setFdType(type);
		b.setFdRunType("0");
		b.setFdWhereType("0");
		b.setFdAction(action);
		b.setModelMain((ModelingAppModel) service("modelingAppModelService").findByPrimaryKey(from));
		b.setModelTarget((ModelingAppModel) service("modelingAppModelService").findByPrimaryKey(to));
		service("sysModelingBehaviorService").add(b);
		// The operation ties the behaviour to its source form, with type 0, def type 1 and trigger
		// type 1. It is added after the behaviour, which it references.
		SysModelingOperation o = new SysModelingOperation();
		o.setFdName(run);
		o.setFdType("0");
		o.setFdDefType("1");
		o.setFdTriggerType("1");
		o.setFdBehavior(b);
		o.setModelMain(b.getModelMain());
		service("sysModelingOperationService").add(o);
		// The behaviour's id, set by the service's add, is what logs and scenes refer to.
		return b.getFdId();
	}

	/**
	 * Lists the subjects of all simple records of a form, each followed by a semicolon, for
	 * example "ct5;". It gives an empty string when there are none, which the scene test's poll
	 * waits on. The order is the one findList returns, and the tests only compare single-record
	 * results.
	 */
	static String records(String model) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("modelingAppSimpleMain.fdModel.fdId = :m");
		hql.setParameter("m", model);
		StringBuilder subjects = new StringBuilder();
		for (Object o : service("modelingAppSimpleMainService").findList(hql)) {
			subjects.append(((ModelingAppSimpleMain) o).getDocSubject()).append(';');
		}
		return subjects.toString();
	}
}
