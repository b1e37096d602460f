/*
 * Exercises the workflow's support pages, REST endpoints, services and scheduled jobs against a
 * running server, mostly as the administrator through go and rest. Each test tags its data with a
 * marker built from System.nanoTime(), so assertions on lists in the shared database match only
 * that run's rows. Rows the pages read come either from the pages themselves or from IBaseService
 * beans looked up by name. process() supplies bare engine process rows that the follow, log,
 * postscript, REST and free-flow tests attach their data to. Scheduler tests initialise the quartz
 * jobs, start the dispatcher, trigger one job through the quartz page, then poll for its effect.
 */
package com.selnotix.kmss.sys.lbpmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authorization.SysAuthJobsTest;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmErrorQueue;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.log.model.SysLogJob;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzDispatcher;
import com.selnotix.kmss.sys.lbpmservice.handsignture.model.SysLattice;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationExample;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationPlanExample;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmDynamicSubFlow;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmEmbeddedSubFlow;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmEmbeddedSubFlowCategory;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNoteType;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSummaryApprovalConfig;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.LbpmSimulationPlanServiceImp;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmPressLog;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmPrivilegeLog;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import org.springframework.transaction.TransactionStatus;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.km.meeting.model.KmMeetingTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmSimulationPlanForm;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmPrivilegeLogForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationPlan;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSimulationPlanRecord;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationPlanService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;

import java.net.URLDecoder;
import java.util.Date;

import org.junit.Test;

/** The workflow's screens around the process core, as the administrator. */
public class LbpmServiceSupportJobsTest {

	/**
	 * S prefixes every support page path. OK is the success text the save pages answer with.
	 * NOTICE is a notice time of 9:30:00, which the summary settings turn into a daily cron.
	 */
	static final String S = "/sys/lbpmservice/support/", OK = "操作成功", NOTICE = "{\"hour\":9,\"minute\":30,\"second\":0}";

	@Test
	public void keepsUsualOpinions() throws Exception {
		// The ids are generated up front so the same rows can be viewed later. The nanoTime marker
		// keeps these usages apart from any left by earlier runs.
		String u = S + "lbpm_usage/lbpmUsage.do", run = "u" + System.nanoTime(), one = id(), two = id();
		assertTrue(go(u, "method", "add").contains("name=\"fdUsageContent\""));
		// The content holds two lines joined by a newline. The later getUsagesInfo check expects
		// both lines to come back together, with the newline intact.
		assertTrue(go(u, "method", "save", "fdId", one, "fdUsageContent", run + "a\n" + run + "b", "fdIsSysSetup",
				"false", "fdIsAppend", "false").contains(OK));
		assertTrue(go(u, "method", "save", "fdId", two, "fdUsageContent", run + "c", "fdIsSysSetup", "true").contains(OK));
		// A rowsize of 1000 keeps both new rows on the first page even when the table already
		// holds many others.
		String list = go(u, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(run + "a") && list.contains(run + "c"));
		assertTrue(go(u, "method", "view", "fdId", one).contains("<span id=\"fdUsageContent\">" + run + "a"));
		// getUsagesInfo answers URL-encoded text, so it is decoded before the markers and the
		// embedded newline can be matched.
		String info = URLDecoder.decode(go(u, "method", "getUsagesInfo"), "UTF-8");
		assertTrue(info.contains(run + "a\n" + run + "b") && info.contains(run + "c"));
		// the setting of the user's first own usage (the shared database may hold earlier ones)
		String append = go(u, "method", "getUsagesIsAppend");
		// The body is passed as the assertion message, so a failure shows what was actually
		// returned.
		assertTrue(append, append.matches("\\{\"isAppend\":\"(true|false)\"\\}"));
		// A freshly generated id was never saved, so the view must answer with the not-found
		// message instead of failing.
		assertTrue(go(u, "method", "view", "fdId", id()).contains("记录不存在或已被删除"));
	}

	@Test
	public void answersAuditNoteTypes() throws Exception {
		String t = S + "lbpm_audit_note_type/lbpmAuditNoteType.do", run = "t" + System.nanoTime();
		// The server is started explicitly because this test fetches a service bean before it
		// makes any page request.
		KmssServer.start();
		IBaseService types = (IBaseService) SpringBeanUtil.getBean("lbpmAuditNoteTypeService");
		LbpmAuditNoteType one = new LbpmAuditNoteType(), off = new LbpmAuditNoteType();
		one.setFdName(run + "a");
		off.setFdName(run + "b");
		// Only the second type is marked unavailable. The next checks expect it to be missing from
		// getAuditNodeType, while the available one is listed under the name "audit_type_" plus
		// its id.
		off.setFdIsAvailable(Boolean.FALSE);
		types.add(one);
		types.add(off);
		String all = go(t, "method", "getAuditNodeType");
		assertTrue(all.contains("\"name\":\"audit_type_" + one.getFdId() + "\"") && !all.contains(run + "b"));
		// keyName and valueName choose the JSON keys of each entry: here "k" carries the type's
		// name and "v" its id.
		String named = go(t, "method", "queryAllAuditNoteTypeByName", "keyName", "k", "valueName", "v");
		assertTrue(named.contains("\"k\":\"" + run + "a\"") && named.contains("\"v\":\"" + one.getFdId() + "\""));
		assertTrue(go(t, "method", "getAllAuditNodeType").contains("\"val\":\"" + one.getFdId() + "\""));
		assertEquals("{\"text\":\"" + run + "a\"}", go(t, "method", "getNodeTypeTextByVal", "value", one.getFdId()));
		// An unknown value such as "9" yields an empty text rather than an error.
		assertEquals("{\"text\":\"\"}", go(t, "method", "getNodeTypeTextByVal", "value", "9"));
		assertTrue(go(t, "method", "getSettingInfoAndAuditNodeType").contains("\"isOpinionTypeEnabled\":false"));
	}

	@Test
	public void followsProcesses() throws Exception {
		// The two processes differ only in status. The one with status "30" is later reported with
		// isPassed true, and the one with "20" with isPassed false.
		String f = S + "lbpm_follow/lbpmFollow.do", one = process("30"), two = process("20");
		// recordType "0" together with nodeIds follows the listed nodes. This first call records
		// the follow, so it answers isCancel "false".
		assertTrue(go(f, "method", "recordFollow", "processId", one, "modelName", "m", "nodeIds", "N1;N2",
				"recordType", "0").contains("\"isCancel\":\"false\""));
		// Without nodeIds, the follow covers the whole process and the answer carries isAll
		// "true".
		assertTrue(go(f, "method", "recordFollow", "processId", two, "modelName", "m").contains("\"isAll\":\"true\""));
		String followed = go(f, "method", "getIsFollowed", "processId", one);
		assertTrue(followed.contains("\"isFollowed\":\"true\"") && followed.contains("\"nodeIds\":\"N1;N2\"")
				&& followed.contains("\"isPassed\":true"));
		// Repeating recordFollow with recordType "0" on an already followed process cancels it:
		// the answer turns to isCancel "true", and getIsFollowed then reports false.
		assertTrue(go(f, "method", "recordFollow", "processId", one, "recordType", "0").contains("\"isCancel\":\"true\""));
		assertTrue(go(f, "method", "getIsFollowed", "processId", one).contains("\"isFollowed\":\"false\""));
		assertTrue(go(f, "method", "cancelFollow", "processId", two).contains("\"result\":\"true\""));
		String passed = go(f, "method", "getIsFollowed", "processId", two);
		assertTrue(passed.contains("\"isFollowed\":\"false\"") && passed.contains("\"isPassed\":false"));
		// A second cancelFollow on the same process finds nothing left to cancel and answers
		// "result" "false".
		assertTrue(KmssServer.pageGet("admin", f, "method", "cancelFollow", "processId", two).body
				.contains("\"result\":\"false\""));
	}

	@Test
	public void logsEventsPressesAndPrivileges() throws Exception {
		// tpl is a random id that groups these event logs. No template exists behind it, so the
		// list is filtered purely by that id.
		String e = S + "lbpm_events_log/lbpmEventsLog.do", tpl = id(), run = "e" + System.nanoTime();
		assertTrue(go(e, "method", "save", "fdProcessTemplateId", tpl, "fdEventName", run + "a", "fdNodesName", "N1")
				.contains(OK));
		assertTrue(go(e, "method", "save", "fdProcessTemplateId", tpl, "fdEventName", run + "b").contains(OK));
		String list = go(e, "method", "list", "fdProcessTemplateId", tpl);
		assertTrue(list.contains(run + "a") && list.contains(run + "b") && list.contains("<td>N1</td>"));
		// A save with no template id is only required to produce some response. The next line
		// checks that the row does not show up under tpl.
		assertTrue(KmssServer.pageGet("admin", e, "method", "save", "fdEventName", run + "c").status >= 200);
		assertTrue(!go(e, "method", "list", "fdProcessTemplateId", tpl).contains(run + "c"));

		String p = S + "lbpm_press_log/lbpmPressLog.do";
		// Press logs are added directly through their service. The list and view pages are then
		// checked to render the stored process and node ids.
		IBaseService presses = (IBaseService) SpringBeanUtil.getBean("lbpmPressLogService");
		LbpmPressLog press = new LbpmPressLog();
		press.setFdProcessId(run + "p");
		press.setFdNodeId("N7");
		presses.add(press);
		assertTrue(go(p, "method", "list", "rowsize", "1000").contains("<td>" + run + "p</td>"));
		assertTrue(go(p, "method", "view", "fdId", press.getFdId()).contains("<span id=\"fdNodeId\">N7</span>"));

		String r = S + "lbpm_privilege_log/lbpmPrivilegeLog.do";
		IBaseService privileges = (IBaseService) SpringBeanUtil.getBean("lbpmPrivilegeLogService");
		String proc = process("20");
		LbpmPrivilegeLog log = null;
		// Two logs are written for the same process and handler. log keeps the last one, subject
		// "y", for the view and form checks below.
		for (String s : new String[] { "x", "y" }) {
			log = new LbpmPrivilegeLog();
			// The process row is loaded through the press-log service by its class, so the log
			// refers to a persisted LbpmProcess rather than a bare id.
			log.setFdProcess((LbpmProcess) privileges.findByPrimaryKey(proc, LbpmProcess.class, true));
			log.setFdHandler(((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin"));
			log.setFdActionInfo(run + "i");
			log.setFdSubject(run + s);
			log.setFdModelName(run);
			log.setFdCreateTime(new java.util.Date());
			privileges.add(log);
		}
		// Filtering by the run marker as model name returns exactly the two logs written above.
		String data = go(r, "method", "data", "fdModelName", run);
		assertTrue(data.contains(run + "x") && data.contains(run + "y"));
		assertTrue(go(r, "method", "getFdActionName").contains("\"value\":\"admin_press\""));
		assertTrue(go(r, "method", "getModule").startsWith("["));
		assertTrue(go(r, "method", "view", "fdId", log.getFdId()).contains("<span id=\"fdActionInfo\">" + run + "i</span>"));
		assertTrue(go(r, "method", "view", "fdId", id()).contains("记录不存在或已被删除"));
		// the log turned into the form its model names
		TransactionStatus tx = TransactionUtils.beginNewTransaction();
		// The model-to-form conversion runs inside a transaction of its own. That transaction is
		// rolled back in finally, so nothing the conversion touches is kept.
		try {
			LbpmPrivilegeLogForm form = (LbpmPrivilegeLogForm) privileges.convertModelToForm(null,
					privileges.findByPrimaryKey(log.getFdId()), new RequestContext());
			// The record fetched by id is the last one added in the loop, so its form must carry
			// the "y" subject.
			assertEquals(run + "y", form.getFdSubject());
		} finally {
			TransactionUtils.getTransactionManager().rollback(tx);
		}
	}

	@Test
	public void keepsPostscriptsOfAuditNotes() throws Exception {
		String p = S + "lbpm_postscript/lbpmPostscript.do", proc = process("20"), run = "p" + System.nanoTime();
		LbpmAuditNote note = new LbpmAuditNote();
		// The audit note hangs on a real process row. It is added through the generic press-log
		// service, which accepts any model.
		note.setFdProcess((LbpmProcess) service("lbpmPressLogService").findByPrimaryKey(proc, LbpmProcess.class, true));
		note.setFdFactNodeId("N2");
		note.setFdFactNodeName("review");
		service("lbpmPressLogService").add(note);
		String admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin").getFdId();
		// Two postscripts, "a" then "b", are saved on the same note, with the process doubling as
		// the model id.
		for (String s : new String[] { "a", "b" }) {
			assertTrue(go(p, "method", "save", "fdAuditNoteId", note.getFdId(), "fdProcessId", proc, "fdModelId", proc,
					"fdModelName", LbpmProcess.class.getName(), "fdCreatorId", admin, "fdPostscript", run + s).contains(OK));
		}
		String json = URLDecoder.decode(go(p, "method", "findByAuditNoteId", "fdAuditNoteId", note.getFdId()), "UTF-8");
		// The indexOf comparison requires the "a" postscript to come before "b" in the JSON,
		// matching the order in which they were saved.
		assertTrue(json.indexOf("\"fdPostscript\":\"" + run + "a\"") < json.indexOf(run + "b")
				&& json.contains("\"fdAuditNoteId\":\"" + note.getFdId() + "\""));
		String list = go(p, "method", "list4mobile", "fdAuditNoteId", note.getFdId());
		// Each mobile list entry puts the postscript text before a parenthesised part, which is
		// why the markers are matched together with " (".
		assertTrue(list.contains(run + "a (") && list.contains(run + "b ("));
		// Saving against an unknown audit note renders the page's message block instead of the
		// success text.
		assertTrue(go(p, "method", "save", "fdAuditNoteId", id(), "fdPostscript", run + "c").contains("class=\"message\""));
		// An empty note id answers an empty JSON array.
		assertEquals("[]", URLDecoder.decode(go(p, "method", "findByAuditNoteId", "fdAuditNoteId", ""), "UTF-8"));
	}

	@Test
	public void approvesInSummary() throws Exception {
		String a = S + "actions/LbpmSummaryApproval.do";
		// Model name "x" has no summary data, so the flushed data carries an empty headers list.
		assertTrue(go(a, "method", "flushData", "modelName", "x").contains("\"headers\":[]"));
		assertTrue(go(a, "method", "getData", "modelName", "x").contains("<pre id=\"optionButtom\">{"));
		// Two unknown process ids separated by ";" answer code 2. A call with no process ids, and
		// approveOne on an unknown process, both answer code 0.
		assertEquals("{\"code\":2}", go(a, "method", "approveMany", "processId", id() + ";" + id(), "opType", "pass"));
		assertEquals("{\"code\":0}", go(a, "method", "approveMany"));
		assertEquals("{\"code\":0}", go(a, "method", "approveOne", "processId", id()));
		// the summary of a template's review node: its name and type, no process waiting there
		String run = "sa" + System.nanoTime();
		LbpmTemplate tpl = LbpmServiceActionsJobsTest.template(run);
		LbpmSummaryApprovalConfig config = new LbpmSummaryApprovalConfig();
		// The setting names two nodes, N2 and N3, with the names run+"a" and run+"b" paired by
		// position in the ";"-separated lists.
		config.setFdTemplateId(tpl.getFdId());
		config.setFdTemplateName(run);
		config.setFdNodeFactIds("N2;N3");
		config.setFdNodeFactNames(run + "a;" + run + "b");
		config.setFdNoticeTimeJson(NOTICE);
		service("lbpmSummaryApprovalConfigService").add(config);
		// Asking for N3 returns that node's name from the setting, its type reviewNode, and
		// processEmpty true, since no process waits there.
		String datas = go(a, "method", "flushDatas", "fdConfigId", config.getFdId(), "fdNodeFactId", "N3");
		assertTrue(datas, datas.contains("\"node\":{\"nodeId\":\"N3\",\"nodeName\":\"" + run + "b\",\"nodeType\":\"reviewNode\"}")
				&& datas.contains("\"processEmpty\":true"));
		// With mobile set and no process at N2, the answer is an empty array instead of the node
		// summary.
		assertEquals("[]", go(a, "method", "flushDatas", "fdConfigId", config.getFdId(), "fdNodeFactId", "N2", "mobile", "true"));
		// showDatas embeds the same JSON in HTML, where the quotes appear escaped as &quot;.
		assertTrue(go(a, "method", "showDatas", "fdConfigId", config.getFdId(), "fdNodeFactId", "N2").contains(
				"nodeName&quot;:&quot;" + run + "a&quot;"));
		// an unknown setting
		assertEquals("", go(a, "method", "flushDatas", "fdConfigId", id(), "fdNodeFactId", "N2"));
		// showDatas with an unknown setting renders the failure page heading.
		assertTrue(go(a, "method", "showDatas", "fdConfigId", id()).contains("<h3>操作失败</h3>"));
	}

	@Test
	public void runsItsScheduledTasks() throws Exception {
		KmssServer.start();
		String q = "/sys/quartz/sys_quartz_job/sysQuartzJob.do", tpl = id(), run = "q" + System.nanoTime();
		// systemInit has to succeed before any system job can be looked up, and the dispatcher is
		// started so that triggered jobs actually run.
		assertTrue(KmssServer.page("admin", q, "method", "systemInit").body.contains("定时任务初始化成功"));
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		// This event log belongs to a random template id with no template behind it. After the
		// tasks run, it is expected to be gone from the list.
		go(S + "lbpm_events_log/lbpmEventsLog.do", "method", "save", "fdProcessTemplateId", tpl, "fdEventName", run);
		LbpmSummaryApprovalConfig config = new LbpmSummaryApprovalConfig();
		config.setFdTemplateName(run);
		// The setting gets status 0 and no template id. Once the tasks have run, the final check
		// expects it to be deleted.
		config.setFdStatus(0);
		config.setFdNoticeTimeJson(NOTICE);
		service("lbpmSummaryApprovalConfigService").add(config);
		// from is set one second in the past so that a job log starting right after the trigger
		// still satisfies the fdStartTime bound.
		Date from = new Date(System.currentTimeMillis() - 1000);
		for (String task : new String[] { "lbpmUnavailableEventsSettingLog", "invalidLbpmSummaryNotifyHandler",
				"lbpmUnavailableHandlerNotify" }) {
			// Each system task is found by its job service name, and only system jobs match
			// (fdIsSysJob true).
			HQLInfo hql = new HQLInfo();
			hql.setWhereBlock("sysQuartzJob.fdJobService=:task and sysQuartzJob.fdIsSysJob=:sys");
			hql.setParameter("task", task);
			hql.setParameter("sys", Boolean.TRUE);
			SysQuartzJob job = (SysQuartzJob) service("sysQuartzJobService").findFirstOne(hql);
			assertTrue(KmssServer.page("admin", q, "method", "run", "fdId", job.getFdId()).body.contains("已安排运行当前定时任务"));
			SysLogJob log = null;
			// Polls every 100 ms, up to 100 times (about ten seconds), for a finished job log, one
			// whose fdEndTime is set.
			for (int i = 0; i < 100 && log == null; i++) {
				Thread.sleep(100);
				HQLInfo logs = new HQLInfo();
				logs.setWhereBlock("sysLogJob.fdJobClass like :task and sysLogJob.fdStartTime >= :from and sysLogJob.fdEndTime is not null");
				// The pattern task plus "%" matches job classes that begin with the service name.
				logs.setParameter("task", task + "%");
				logs.setParameter("from", from);
				log = (SysLogJob) service("sysLogJobService").findFirstOne(logs);
			}
			assertTrue(task, log != null);
		}
		assertTrue(!go(S + "lbpm_events_log/lbpmEventsLog.do", "method", "list", "fdProcessTemplateId", tpl).contains(run));
		assertEquals(null, service("lbpmSummaryApprovalConfigService").findByPrimaryKey(config.getFdId(), null, true));
	}

	@Test
	public void notifiesTheHandlersOfASummarySetting() throws Exception {
		KmssServer.start();
		String q = "/sys/quartz/sys_quartz_job/sysQuartzJob.do", run = "ns" + System.nanoTime();
		assertTrue(KmssServer.page("admin", q, "method", "systemInit").body.contains("定时任务初始化成功"));
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		// a process waiting for the administrator at its review node N2 ("r"), running (20) as a submitted draft leaves it
		String p = LbpmServiceActionsJobsTest.passed("open" + run);
		// The process is loaded and its status set to "20" inside a transaction that is committed,
		// so the scheduled job sees it running.
		TransactionStatus tx = TransactionUtils.beginNewTransaction();
		LbpmProcess process = ((AccessManager) SpringBeanUtil.getBean("accessManager")).get(LbpmProcess.class, p, true);
		String category = process.getFdTemplateModelId();
		process.setFdStatus("20");
		TransactionUtils.getTransactionManager().commit(tx);
		LbpmSummaryApprovalConfig config = new LbpmSummaryApprovalConfig();
		// The setting's template id is the process's template model id, which ties the setting to
		// the process waiting at N2.
		config.setFdTemplateId(category);
		config.setFdTemplateName(run);
		config.setFdNodeFactIds("N2");
		config.setFdNodeFactNames("r");
		config.setFdNoticeTimeJson(NOTICE);
		service("lbpmSummaryApprovalConfigService").add(config);
		// the setting's own daily job, at its notice time
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysQuartzJob.fdModelId=:id and sysQuartzJob.fdJobService=:s");
		hql.setParameter("id", config.getFdId());
		hql.setParameter("s", "lbpmSummaryApprovalConfigService");
		SysQuartzJob job = (SysQuartzJob) service("sysQuartzJobService").findFirstOne(hql);
		// NOTICE gives hour 9, minute 30, second 0. In Quartz field order this becomes "0 30 9 * *
		// ?", meaning every day at 9:30:00.
		assertEquals("0 30 9 * * ?", job.getFdCronExpression());
		assertTrue(job.getFdSubject(), job.getFdSubject().contains(run));
		// run now: the handler is told of the node's documents waiting for a summary approval
		assertTrue(KmssServer.page("admin", q, "method", "run", "fdId", job.getFdId()).body.contains("已安排运行当前定时任务"));
		java.util.List<?> todos = java.util.Collections.emptyList();
		// Polls every 100 ms, up to about ten seconds, for to-dos whose model id is the setting's
		// id.
		for (int i = 0; i < 100 && todos.isEmpty(); i++) {
			Thread.sleep(100);
			todos = service("sysNotifyTodoService").findList("sysNotifyTodo.fdModelId='" + config.getFdId() + "'", null);
		}
		assertEquals(1, todos.size());
		SysNotifyTodo todo = (SysNotifyTodo) todos.get(0);
		assertEquals("sys-lbpmservice-support:lbpmSummaryApprovalConfig.notify.message", todo.getFdBundle());
		// The to-do's first parameter is JSON naming the node N2 and the administrator as notify
		// target.
		assertTrue(todo.getFdParameter1(), todo.getFdParameter1().contains("\"fdNodeFactId\":\"N2\"")
				&& todo.getFdParameter1().contains("\"notifyTargetId\":\"" + LbpmServiceActionsJobsTest.admin() + "\""));
		// the setting removed, its job goes with it
		service("lbpmSummaryApprovalConfigService").delete(config);
		// The query that found the job now returns null, because the job was removed together with
		// the setting.
		assertEquals(null, service("sysQuartzJobService").findFirstOne(hql));
	}

	@Test
	public void printsTheCronOfNow() throws Exception {
		// Quartz order puts seconds, minutes, hours and day of month first. The printed cron must
		// therefore be four numbers followed by "* ?", for instance "5 12 14 3 * ?".
		assertTrue(KmssServer.printed(() -> LbpmSimulationPlanServiceImp.main(new String[0])).matches("\\d+ \\d+ \\d+ \\d+ \\* \\?"));
	}

	@Test
	public void answersItsRestServices() throws Exception {
		String d = "/data/sys-lbpmservice/", run = "r" + System.nanoTime(), proc = process("20");
		// A system usage is saved through the page first, so both usage REST paths have something
		// to return.
		go(S + "lbpm_usage/lbpmUsage.do", "method", "save", "fdUsageContent", run, "fdIsSysSetup", "true");
		assertTrue(rest(d + "lbpmUsage/getUsagesInfo", "{}").contains(run));
		assertTrue(rest(d + "sysLbpmUsage/getUsagesInfo", "{}").contains(run));
		assertTrue(rest(d + "lbpmUsage/getUsagesIsAppend", "{}").contains("\"isAppend\":"));
		assertTrue(rest(d + "lbpmUsageContent/getDataList", "{}").contains("\"defaultUsageContent_refuse\":"));
		// key is an unfinished JSON object naming model, model name and key. Each call completes
		// it with an op and, for add, an fdData.
		String key = "{\"fdModelId\":\"" + proc + "\",\"fdModelName\":\"M\",\"fdKey\":\"k\",";
		// fdData is itself a JSON string with escaped quotes. A later get on the same key must
		// return the stored marker.
		assertTrue(rest(d + "lbpmTempStorage/getDataJSON", key + "\"op\":\"add\",\"fdData\":\"{\\\"a\\\":\\\"" + run + "\\\"}\"}")
				.contains("\"errcode\":\"0\""));
		assertTrue(rest(d + "lbpmTempStorage/getDataJSON", key + "\"op\":\"get\"}").contains(run));
		// Under key "k2", the stored fdData "x" is not JSON, and the following get reports errcode
		// "1".
		String bad = key.replace("\"k\"", "\"k2\"");
		rest(d + "lbpmTempStorage/getDataJSON", bad + "\"op\":\"add\",\"fdData\":\"x\"}");
		assertTrue(rest(d + "lbpmTempStorage/getDataJSON", bad + "\"op\":\"get\"}").contains("\"errcode\":\"1\""));
		// Two error rows on the same process differ only by message, and both must come back for
		// that model id.
		for (String s : new String[] { "a", "b" }) {
			LbpmErrorQueue q = new LbpmErrorQueue();
			q.setFdProcessId(proc);
			q.setFdErrorMessage(run + s);
			q.setFdSourceNodeFactId("N1");
			q.setFdErrorNodeFactId("N2");
			q.setFdUserId(((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin").getFdId());
			service("lbpmPressLogService").add(q);
		}
		String errors = rest(d + "lbpmErrorQueue/getErrorJsonData", "{\"modelId\":\"" + proc + "\"}");
		assertTrue(errors.contains(run + "a") && errors.contains(run + "b"));
		// An unknown model id answers an empty data list.
		assertTrue(rest(d + "lbpmErrorQueue/getErrorJsonData", "{\"modelId\":\"" + id() + "\"}").contains("\"data\":[]"));
		assertTrue(rest(d + "lbpmRouteDecisionRule/getDataJSON", "{\"processId\":\"" + proc + "\"}").contains("\"success\":true"));
		assertTrue(rest(d + "lbpmProcessLimitTimeOperationLog/getDataList", "{}").contains("\"success\":true"));
		// getHandlers for an unknown process answers success false.
		assertTrue(rest(d + "lbpmNoticeHandler/getHandlers", "{\"processId\":\"" + id() + "\",\"isNormal\":\"1\"}")
				.contains("\"success\":false"));
	}

	/** An error message of an unknown key with arguments is shown as it was stored. */
	@Test
	public void showsTheRawMessageOfAnUnknownErrorKey() throws Exception {
		String run = "rk" + System.nanoTime(), proc = process("20");
		LbpmErrorQueue q = new LbpmErrorQueue();
		q.setFdProcessId(proc);
		// The message carries "%%" and no known key. The check below requires it to be returned
		// unchanged.
		q.setFdErrorMessage(run + "%%x");
		q.setFdSourceNodeFactId("N1");
		q.setFdErrorNodeFactId("N2");
		q.setFdUserId(admin());
		service("lbpmPressLogService").add(q);
		String errors = rest("/data/sys-lbpmservice/lbpmErrorQueue/getErrorJsonData", "{\"modelId\":\"" + proc + "\"}");
		assertTrue(errors, errors.contains(run + "%%x"));
	}

	@Test
	public void keepsLatticesIdentitiesAndFreeFlowVersions() throws Exception {
		String l = "/sys/lbpmservice/handsignture/sys_lattice/sysLattice.do", one = id(), two = id(), run = "l" + System.nanoTime();
		// The page's latticeName and latticeHight land in the model as fdFiledName and fdHeight,
		// with the height kept as the string "50".
		go(l, "method", "save", "latticeId", one, "latticeName", run + "a", "latticeValue", "v1", "latticeHight", "40");
		go(l, "method", "save", "latticeId", two, "latticeName", run + "b", "latticeValue", "v2", "latticeHight", "50");
		SysLattice lattice = (SysLattice) service("sysLatticeService").findByPrimaryKey(two, null, true);
		assertEquals(run + "b", lattice.getFdFiledName());
		assertEquals("50", lattice.getFdHeight());
		// A save with no name must either fail with a non-200 status or leave no lattice with a
		// null name behind.
		assertTrue(KmssServer.pageGet("admin", l, "method", "save", "latticeId", id()).status != 200
				|| service("sysLatticeService").findList("sysLattice.fdFiledName is null", null).isEmpty());

		String p = S + "lbpm_person_set/sysLbpmPersonSet.do";
		// updateDefaultIdentity answers "OK", and findDefaultIdentity returns the most recent
		// identity, so the second update replaces the first.
		assertEquals("OK", go(p, "method", "updateDefaultIdentity", "identity", run + "x"));
		assertEquals(run + "x", go(p, "method", "findDefaultIdentity"));
		assertEquals("OK", go(p, "method", "updateDefaultIdentity", "identity", run + "y"));
		assertEquals(run + "y", go(p, "method", "findDefaultIdentity"));
		// The usage is saved without fdIsSysSetup, and listUsual renders it as a list item.
		go(S + "lbpm_usage/lbpmUsage.do", "method", "save", "fdUsageContent", run + "u");
		assertTrue(go(p, "method", "listUsual").contains(">" + run + "u</li>"));

		String v = S + "lbpm_freeflow_version/lbpmFreeflowVersion.do", proc = process("20");
		// Saving the free-flow version twice for the same process answers "true" both times. The
		// final count shows only one row is kept.
		assertEquals("true", go(v, "method", "saveOrUpdateFreeflowVersion", "fdProcessId", proc));
		assertEquals("true", go(v, "method", "saveOrUpdateFreeflowVersion", "fdProcessId", proc));
		assertTrue(go(v, "method", "isCanEdit", "fdProcessId", proc).contains("\"isCanEdit\":true"));
		assertEquals(1, service("lbpmFreeflowVersionService").findList("fdProcessId='" + proc + "'", null).size());
	}

	@Test
	public void deletesTheFreeFlowVersionsOnConfirm() throws Exception {
		String v = S + "lbpm_freeflow_version/lbpmFreeflowVersion.do", one = process("20"), two = process("20");
		for (String p : new String[] { one, two }) {
			assertEquals("true", go(v, "method", "saveOrUpdateFreeflowVersion", "fdProcessId", p));
		}
		// the user's records of one process go; an unknown process has none
		go(v, "method", "deleteVersionOnConfirm", "fdProcessId", one);
		go(v, "method", "deleteVersionOnConfirm", "fdProcessId", id());
		assertEquals(0, service("lbpmFreeflowVersionService").findList("fdProcessId='" + one + "'", null).size());
		assertEquals(1, service("lbpmFreeflowVersionService").findList("fdProcessId='" + two + "'", null).size());
	}

	@Test
	public void listsSubFlowsOfACategory() throws Exception {
		KmssServer.start();
		String run = "s" + System.nanoTime();
		LbpmEmbeddedSubFlowCategory cate = new LbpmEmbeddedSubFlowCategory();
		cate.setFdName(run);
		service("lbpmEmbeddedSubFlowCategoryService").add(cate);
		// Each category gets two embedded and two dynamic sub-flows. The loop below checks both
		// index pages with the same assertions.
		for (String s : new String[] { "a", "b" }) {
			LbpmEmbeddedSubFlow e = new LbpmEmbeddedSubFlow();
			e.setFdName(run + "e" + s);
			e.setDocCategory(cate);
			service("lbpmEmbeddedSubFlowService").add(e);
			LbpmDynamicSubFlow d = new LbpmDynamicSubFlow();
			d.setFdName(run + "d" + s);
			d.setDocCategory(cate);
			service("lbpmDynamicSubFlowService").add(d);
		}
		for (String[] x : new String[][] { { "lbpm_embedded_subflow/lbpmEmbeddedSubFlowIndex.do", "e" },
				{ "lbpm_dynamic_subflow/lbpmDynamicSubFlowIndex.do", "d" } }) {
			String list = go(S + x[0], "method", "list", "categoryId", cate.getFdId());
			assertTrue(list.contains("<td>" + run + x[1] + "a</td>") && list.contains("<td>" + run + x[1] + "b</td>"));
			// The filter run+x+"B" uses an upper-case B and still finds the "b" row while
			// excluding "a", so the name match ignores case.
			list = go(S + x[0], "method", "list", "categoryId", cate.getFdId(), "q.fdName", run + x[1] + "B");
			assertTrue(!list.contains(run + x[1] + "a") && list.contains(run + x[1] + "b"));
			// An unknown category renders the page's empty marker.
			assertTrue(go(S + x[0], "method", "list", "categoryId", id()).contains("<p id=\"empty\">"));
		}
	}

	/** An embedded sub-flow kept by the administrator alone: another user lists it only with the module administrators' role. */
	@Test
	public void moduleAdministratorsListEachEmbeddedSubFlow() throws Exception {
		KmssServer.start();
		String run = "sa" + System.nanoTime();
		LbpmEmbeddedSubFlowCategory cate = new LbpmEmbeddedSubFlowCategory();
		cate.setFdName(run);
		service("lbpmEmbeddedSubFlowCategoryService").add(cate);
		LbpmEmbeddedSubFlow e = new LbpmEmbeddedSubFlow();
		e.setFdName(run);
		e.setDocCategory(cate);
		// Only the administrator is set as editor, so an ordinary person sees the sub-flow only
		// through the role.
		e.getAuthEditors().add(((com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService) SpringBeanUtil
				.getBean("sysOrgCoreService")).findByLoginName("admin"));
		service("lbpmEmbeddedSubFlowService").add(e);
		// The page is fetched as a new person twice: lists[0] without the module administrators'
		// role and lists[1] with it.
		String[] lists = SysAuthJobsTest.withoutAndWith(SysAuthJobsTest.person(run), "ROLE_SYS_LBPM_BASE_MODULE_ADMIN",
				() -> KmssServer.page(run, S + "lbpm_embedded_subflow/lbpmEmbeddedSubFlowIndex.do", "method", "list", "categoryId",
						cate.getFdId()).body);
		assertTrue(lists[0], !lists[0].contains("<td>" + run + "</td>"));
		assertTrue(lists[1], lists[1].contains("<td>" + run + "</td>"));
	}

	@Test
	public void relatesSimulationExamplesToPlans() throws Exception {
		KmssServer.start();
		String x = S + "lbpm_simulation/lbpmSimulationPlanExample.do", plan = id(), run = "x" + System.nanoTime(), first = null;
		for (String s : new String[] { "a", "b" }) {
			LbpmSimulationExample example = new LbpmSimulationExample();
			example.setFdTitle(run + s);
			example.setFdDeleteFlag(false);
			service("lbpmSimulationExampleService").add(example);
			// first keeps the id of the "a" example, so it can be detached from the plan later.
			first = first == null ? example.getFdId() : first;
			LbpmSimulationPlanExample link = new LbpmSimulationPlanExample();
			link.setFdPlanId(plan);
			link.setFdExampleId(example.getFdId());
			link.setFdDeleteFlag(false);
			service("lbpmSimulationPlanExampleService").add(link);
		}
		String found = go(x, "method", "findRelationByPlanId", "planId", plan);
		assertTrue(found.contains("\"type\":true") && found.contains(run + "a") && found.contains(run + "b"));
		// An empty planId answers just type true, with no data.
		assertEquals("{\"type\":true}", go(x, "method", "findRelationByPlanId", "planId", ""));
		assertTrue(go(x, "method", "findRelationByPlanId", "planId", id()).contains("\"data\":[]"));
		// the first example leaves the plan; without its examples nothing is removed
		assertTrue(go(x, "method", "deleteRelationByPlanIdAndExampleId", "planId", plan, "exampleIds", first + ";").contains("\"data\":1"));
		found = go(x, "method", "findRelationByPlanId", "planId", plan);
		assertTrue(found, !found.contains(run + "a") && found.contains(run + "b"));
		// Without exampleIds, nothing is removed and only type true comes back.
		assertEquals("{\"type\":true}", go(x, "method", "deleteRelationByPlanIdAndExampleId", "planId", plan));
	}

	@Test
	public void runsASimulationPlanThroughTheScheduler() throws Exception {
		KmssServer.start();
		String q = "/sys/quartz/sys_quartz_job/sysQuartzJob.do", run = "sp" + System.nanoTime(), admin = admin();
		assertTrue(KmssServer.page("admin", q, "method", "systemInit").body.contains("定时任务初始化成功"));
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		// an example drafted by the administrator on a meeting template's process
		LbpmSimulationExample example = new LbpmSimulationExample();
		example.setFdTitle(run + "e");
		example.setFdDeleteFlag(false);
		example.setFdModelId(LbpmServiceActionsJobsTest.meetingTemplate(run));
		example.setFdTemplateModelName(KmMeetingTemplate.class.getName());
		example.setFdModelName("com.selnotix.kmss.km.meeting.model.KmMeetingMain");
		// The example's data gives the admin's id as the value of detail_attr_value.
		example.setFdExampleData("{\"exampleData\":[{\"dataId\":\"detail_attr_value\",\"dataValue\":\"" + admin + "\"}]}");
		service("lbpmSimulationExampleService").add(example);
		// an enabled plan of it, saved as its screen would: the plan's own job is made on sys/quartz
		LbpmSimulationPlanForm form = new LbpmSimulationPlanForm();
		form.setFdPlanName(run);
		// The begin date lies far in the future, so the test does not wait for the schedule and
		// triggers the job directly.
		form.setFdBeginDate("2099-01-01 08:30:00");
		form.setFdRepeatType("2");
		form.setFdUseType("true");
		form.setFdDeleteFlag("false");
		form.setDocCreatorId(admin);
		RequestContext ctx = new RequestContext();
		// The example ids travel in the request context, and savePlan links them to the new plan
		// while creating its job.
		ctx.setParameter("exampleIds", example.getFdId());
		((ILbpmSimulationPlanService) SpringBeanUtil.getBean("lbpmSimulationPlanService")).savePlan(form, ctx);
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysQuartzJob.fdJobService=:s and sysQuartzJob.fdSubject like :subject");
		hql.setParameter("s", "lbpmSimulationQuartzService");
		hql.setParameter("subject", "%" + run + "%");
		SysQuartzJob job = (SysQuartzJob) service("sysQuartzJobService").findFirstOne(hql);
		// The leading seconds field is stripped before comparing. A begin time of 08:30 leaves "30
		// 8 * * ?".
		assertEquals("30 8 * * ?", job.getFdCronExpression().replaceAll("^\\d+ ", "").trim());
		// run now, the job walks the example's process and records the run under the plan
		assertTrue(KmssServer.page("admin", q, "method", "run", "fdId", job.getFdId()).body.contains("已安排运行当前定时任务"));
		LbpmSimulationPlanRecord record = null;
		for (int i = 0; i < 100 && record == null; i++) {
			Thread.sleep(100);
			// The job's model id is the plan's id, so the run record is found through it. Polling
			// lasts up to about ten seconds.
			record = (LbpmSimulationPlanRecord) service("lbpmSimulationPlanRecordService").findFirstOne(
					"lbpmSimulationPlanRecord.fdPlanId='" + job.getFdModelId() + "'", null);
		}
		// The plan holds one example, so the record must show one total and one success.
		assertTrue(record != null && record.getFdTotal() == 1 && record.getFdSuccess() == 1);
		assertTrue(!service("lbpmSimulationLogService").findList("lbpmSimulationLog.fdPlanRecordId='" + record.getFdId()
				+ "' and lbpmSimulationLog.fdExampleTitle='" + run + "e'", null).isEmpty());
	}

	/** Plans deleted together are only marked deleted, as a single one is. */
	@Test
	public void marksSimulationPlansDeletedTogether() throws Exception {
		KmssServer.start();
		String[] ids = new String[2];
		for (int i = 0; i < ids.length; i++) {
			LbpmSimulationPlan plan = new LbpmSimulationPlan();
			plan.setFdPlanName("dp" + System.nanoTime());
			plan.setFdUseType(false);
			plan.setFdDeleteFlag(false);
			// add returns the new plan's id, which is collected for the batch delete.
			ids[i] = service("lbpmSimulationPlanService").add(plan);
		}
		ILbpmSimulationPlanService plans = (ILbpmSimulationPlanService) SpringBeanUtil.getBean("lbpmSimulationPlanService");
		plans.deletePlan(ids);
		for (String id : ids) {
			// After deletePlan, getById still returns each plan, now with its delete flag set.
			LbpmSimulationPlan plan = plans.getById(id);
			assertTrue(id, plan != null && plan.getFdDeleteFlag());
		}
	}

	static String admin() throws Exception {
		// Looks up the person whose login name is "admin" and returns that person's id.
		return ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin").getFdId();
	}

	static String rest(String path, String json) throws Exception {
		// Sends the JSON body to the path as the administrator and returns the response body.
		return KmssServer.pageJson("admin", path, json).body;
	}

	static IBaseService service(String name) {
		// Looks a bean up by name and casts it. A bean that is not an IBaseService fails with a
		// ClassCastException.
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	/** A process row of the engine with the given status, of a model whose page the dictionary names. */
	static String process(String status) throws Exception {
		KmssServer.start();
		// The row is added through the press-log service's generic add and gets its id from that
		// add. Only status and model name are set.
		LbpmProcess p = new LbpmProcess();
		p.setFdStatus(status);
		p.setFdModelName("com.selnotix.kmss.km.provider.model.KmProviderMain");
		((IBaseService) SpringBeanUtil.getBean("lbpmPressLogService")).add(p);
		return p.getFdId();
	}

	/** The optional handlers of a node: a rule that names no one still answers the handlers already chosen. */
	@Test
	public void optionalHandlersOfARuleThatNamesNoOne() throws Exception {
		KmssServer.start();
		// The tree service is built by hand and wired with the DAO, person service and process
		// manager from the context, rather than taken as a bean.
		com.selnotix.kmss.sys.lbpmservice.support.service.spring.LbpmOptHandlerTreeService tree = new com.selnotix.kmss.sys.lbpmservice.support.service.spring.LbpmOptHandlerTreeService();
		com.selnotix.kmss.common.service.BaseCoreInnerServiceImp inner = new com.selnotix.kmss.common.service.BaseCoreInnerServiceImp();
		inner.setBaseDao((com.selnotix.kmss.common.dao.IBaseDao) SpringBeanUtil.getBean("KmssBaseDao"));
		tree.setBaseCoreInnerService(inner);
		com.selnotix.kmss.sys.organization.service.ISysOrgPersonService persons = (com.selnotix.kmss.sys.organization.service.ISysOrgPersonService) SpringBeanUtil
				.getBean("sysOrgPersonService");
		tree.setSysOrgPersonService(persons);
		tree.setProcessServiceManager((com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager) SpringBeanUtil
				.getBean("lbpmProcessServiceManager"));
		// The lookup and the query run in a transaction that is rolled back in finally, so nothing
		// the service reads or writes is kept.
		TransactionStatus tx = TransactionUtils.beginNewTransaction();
		try {
			String admin = ((com.selnotix.kmss.sys.organization.model.SysOrgPerson) persons
					.findList("sysOrgPerson.fdLoginName = 'admin'", null).get(0)).getFdId();
			org.springframework.mock.web.MockHttpServletRequest request = new org.springframework.mock.web.MockHttpServletRequest();
			// The rule selection type with "{}" as ids names no one. currentIds holds the admin,
			// who must still come back as the only handler.
			request.addParameter("optHandlerSelectType", "rule");
			request.addParameter("optHandlerIds", "{}");
			request.addParameter("currentIds", admin);
			request.addParameter("fdModelName", LbpmAuditNoteType.class.getName());
			// A freshly generated model id matches no document, so the result rests on currentIds
			// alone.
			request.addParameter("fdModelId", id());
			java.util.List<?> handlers = tree.getDataList(new RequestContext(request));
			assertEquals(1, handlers.size());
			assertEquals(admin, ((java.util.Map<?, ?>) handlers.get(0)).get("fdId"));
		} finally {
			TransactionUtils.getTransactionManager().rollback(tx);
		}
	}

	static String id() {
		// Each call returns a new id, so ids never collide between calls or runs.
		return IDGenerator.generateID();
	}

	static String go(String path, String... nameValues) throws Exception {
		// Requests the path as the administrator with name/value pairs in order and returns the
		// response body.
		return KmssServer.page("admin", path, nameValues).body;
	}
}
