/*
 * Integration tests that work against the running server: they build data through Spring beans and
 * the engine, act as a logged-in user through HTTP pages, then poll the database in 100 ms sleeps
 * until the asynchronous flow worker or the scheduler has done its part. The static helpers carry
 * the shared setup: flowsRun registers the supervision flow and starts the worker, document
 * deploys a process and submits a document into it, abolishAtReview drafts an abolish request up
 * to its review node, service fetches beans by name and log waits for a job's log row. Q is the
 * scheduler page through which every scheduler test runs its jobs by hand. Each run tags its data
 * with a prefix plus System.nanoTime(), so names from repeated runs differ. A poll gives up after
 * a fixed count of sleeps and leaves the next assert to report what it last saw.
 */
package com.selnotix.kmss.sys.lbpm.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledge;
import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledgeAbolish;
import com.selnotix.kmss.km.institution.model.KmInstitutionTemplate;
import com.selnotix.kmss.km.institution.service.IKmInstitutionKnowledgeAbolishService;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTemplet;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.cluster.ClusterBehindLicence;
import com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.ILbpmQuartzJobService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.ProcessQuartzService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.RepeatHolder;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.QuartzJobContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExecution;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQuartz;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorize;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorizeHistory;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmWorkingproxy;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOperationService;
import com.selnotix.kmss.sys.authorization.SysAuthJobsTest;
import com.selnotix.kmss.sys.log.model.SysLogJob;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzDispatcher;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessSubService;
import com.selnotix.kmss.sys.lbpmservice.LbpmDefaultTemplate;
import com.selnotix.kmss.sys.lbpmservice.LbpmProcessJobsTest;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.transaction.TransactionStatus;

/**
 * A supervision document put into its flow the way its module's code does it (the workflow module's
 * sub-service: init, then doAction), approved at both review nodes to the end and listed by the monitor;
 * a review node without a handler is refused by the engine. The engine's scheduled tasks run through the scheduler,
 * and so does the recovery of the tasks a proxy holds when its authorization ends.
 */
public class LbpmEngineTasksJobsTest {

	@Test
	public void runsADocumentsProcessToTheEnd() throws Exception {
		KmssServer.start();
		// This name becomes the subject, the category and process name, and the prefix of both
		// review node names, so the monitor row and the current node can be matched to this run
		// alone.
		String run = "tw" + System.nanoTime();
		SysOrgPerson admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService"))
				.findByLoginName("admin");
		// Must come before document: the supervision flow has to be registered and the worker
		// started for the submit to be processed.
		flowsRun();
		// Two review nodes, N3 named run+"1" and N4 named run+"2", each with the administrator as
		// its only org handler.
		String review = "<reviewNode id=\"N3\" name=\"" + run + "1\" handlerSelectType=\"org\" handlerIds=\""
				+ admin.getFdId() + "\"/><reviewNode id=\"N4\" name=\"" + run + "2\" handlerSelectType=\"org\" handlerIds=\""
				+ admin.getFdId() + "\"/>";
		KmSuperviseMain doc = document(run, admin, review);
		String status = null;
		JSONArray nodes = null;
		ILbpmProcessOperationService processes = (ILbpmProcessOperationService) SpringBeanUtil.getBean("lbpmProcessService");
		// The nodes are passed in order. For each one, the inner loop waits until the first
		// current node has that name and at least one workitem, because the worker enters the node
		// asynchronously after the previous pass.
		for (String node : new String[] { run + "1", run + "2" }) {
			// The loop goes on while there is no node info yet, while the first node is not the
			// awaited one (for the second node, nodes still holds the first node's info on entry),
			// or while that node has no workitem yet; at most 200 × 100 ms, about 20 s.
			for (int i = 0; i < 200 && (nodes == null || nodes.isEmpty()
					|| !node.equals(nodes.getJSONObject(0).getString("nodeName"))
					|| nodes.getJSONObject(0).getJSONArray("workitems").isEmpty()); i++) {
				Thread.sleep(100);
				nodes = processes.getCurrentNodesInfo(doc.getFdId());
			}
			// Passing the node info as the message shows what the engine reported if the wait
			// timed out.
			assertTrue(String.valueOf(nodes), nodes.getJSONObject(0).getString("nodeName").equals(node));
			JSONObject item = nodes.getJSONObject(0).getJSONArray("workitems").getJSONObject(0);
			// The panel's parameter JSON for a handler_pass of this workitem; the audit note is
			// the node's own name.
			JSONObject pass = new JSONObject().element("taskId", item.getString("taskId"))
					.element("processId", doc.getFdId()).element("activityType", "reviewWorkitem")
					.element("operationType", "handler_pass").element("param", new JSONObject().element("auditNote", node));
			// Submitted as the admin through updateByPanel, the same request the approval panel
			// sends.
			KmssServer.page("admin", "/sys/lbpmservice/support/lbpm_process/lbpmProcess.do", "method", "updateByPanel",
					"sysWfBusinessForm.fdProcessId", doc.getFdId(), "sysWfBusinessForm.fdModelId", doc.getFdId(),
					"sysWfBusinessForm.fdModelName", KmSuperviseMain.class.getName(), "sysWfBusinessForm.fdParameterJson",
					pass.toString());
		}
		AccessManager access = (AccessManager) SpringBeanUtil.getBean("accessManager");
		// After the second pass the process reaches its end node asynchronously, so the loop polls
		// until the status is "30".
		for (int i = 0; i < 200 && !"30".equals(status); i++) {
			Thread.sleep(100);
			status = LbpmProcessJobsTest.status(doc.getFdId());
		}
		assertEquals("30", status);
		// The monitor's list of approved supervision documents, with up to 1000 rows so this run's
		// row is not pushed onto a later page.
		String mine = KmssServer.page("admin", "/sys/lbpmmonitor/sys_lbpmmonitor_person/sysLbpmMonitorPerson.do", "method",
				"listChildren", "q.myDoc", "approved", "q.fdModelName", KmSuperviseMain.class.getName(), "rowsize", "1000").body;
		// (?s) lets . span line breaks; the row with this document's id must hold the subject, an
		// empty cell, then status 30.
		assertTrue(mine, mine.matches("(?s).*<tr id=\"" + doc.getFdId() + "\">\\s*<td>" + run + "</td>\\s*<td></td>\\s*<td>30</td>.*"));
		// the first review node names no handler: the engine refuses to enter it (HandlerIsEmptyException in the
		// worker), the queued submit is dropped and the process stays at its draft node, in error (21) with its entry
		// in the error queue
		KmSuperviseMain refused = document(run + "x", admin, "<reviewNode id=\"N3\" name=\"x\"/><reviewNode id=\"N4\" name=\"y\"/>");
		// Starting at true makes the loop poll at least once, even though status still holds "30"
		// from the first document.
		boolean waiting = true;
		// the dropped submit's entry goes first; the error queue entry and the status follow in a transaction of their own
		for (int i = 0; i < 200 && (waiting || !"21".equals(status)); i++) {
			Thread.sleep(100);
			waiting = LbpmProcessJobsTest.queued(refused.getFdId());
			status = LbpmProcessJobsTest.status(refused.getFdId());
		}
		nodes = processes.getCurrentNodesInfo(refused.getFdId());
		// With the queue empty, the process must stand at exactly one node, the draft node N2.
		assertTrue(nodes.toString(), !waiting && nodes.size() == 1 && "N2".equals(nodes.getJSONObject(0).getString("nodeId")));
		assertEquals("21", status);
		// The named query runs in a transaction of its own, committed right after.
		TransactionStatus tx = TransactionUtils.beginNewTransaction();
		assertEquals(1, access.find("LbpmErrorQueue.findByProcessId", refused.getFdId()).size());
		TransactionUtils.getTransactionManager().commit(tx);
	}

	/** The retry of an erring process's queue: refused to a user who is no administrator, his with the flow administrators' role. */
	@Test
	public void flowAdministratorsRetryAnErringProcess() throws Exception {
		// abolishAtReview returns the id of an abolish request whose process waits at its review
		// node N3.
		String run = "re" + System.nanoTime(), id = abolishAtReview(run);
		// The first current node supplies the taskId and activityType the retry request must name.
		JSONObject node = LbpmDefaultTemplate.awaitReviewNode(id).getJSONObject(0);
		// as the engine's error queue marks a process whose task failed
		AccessManager access = (AccessManager) SpringBeanUtil.getBean("accessManager");
		// The status is committed in its own transaction before any request, so both requests see
		// the process in error.
		TransactionUtils.doInNewTransaction(() -> {
			LbpmProcess process = access.get(LbpmProcess.class, id);
			process.setFdStatus("21");
			access.update(process);
		});
		// An empty errorQueueIds is sent with the admin_retry request.
		JSONObject retry = new JSONObject().element("taskId", node.getString("taskId")).element("processId", id)
				.element("activityType", node.getString("activityType")).element("operationType", "admin_retry")
				.element("param", new JSONObject().element("errorQueueIds", ""));
		// the operations the process offers him, then his retry
		String[] retried = SysAuthJobsTest.withoutAndWith(SysAuthJobsTest.person(run), "ROLE_SYS_LBPM_ADMIN",
				() -> KmssServer.pageJson(run, "/data/sys-lbpmservice/lbpmProcess/getOperationList", "{\"processId\":\"" + id + "\"}").body
						+ KmssServer.page(run, "/sys/lbpmservice/support/lbpm_process/lbpmProcess.do", "method", "updateByPanel",
						"sysWfBusinessForm.fdProcessId", id, "sysWfBusinessForm.fdModelId", id, "sysWfBusinessForm.fdModelName",
						KmInstitutionKnowledgeAbolish.class.getName(), "sysWfBusinessForm.fdParameterJson", retry.toString()).body);
		// Each body is the operation list followed by the panel's response, so endsWith checks the
		// panel's outcome: retried[0] must show no admin_retry and a failure, retried[1] the 重试
		// operation and a success.
		assertTrue(retried[0], !retried[0].contains("admin_retry") && retried[0].endsWith("&operationKey=failure"));
		assertTrue(retried[1], retried[1].contains("重试") && retried[1].endsWith("&operationKey=success"));
		// the worker then retries the process: it runs again
		String status = null;
		// The process counts as running again once its status is back at "20".
		for (int i = 0; i < 200 && !"20".equals(status); i++) {
			Thread.sleep(100);
			status = LbpmProcessJobsTest.status(id);
		}
		assertEquals("20", status);
	}

	/**
	 * A proxy authorization that hands its tasks back when it ends: saving it schedules the recovery task, which
	 * runs through sys/quartz and gives the task the proxy holds back to the authorizer.
	 */
	@Test
	public void handsTheTasksBackWhenAProxyExpires() throws Exception {
		String run = "ax" + System.nanoTime();
		ISysOrgCoreService orgs = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
		SysOrgPerson admin = orgs.findByLoginName("admin");
		SysOrgElement everyone = orgs.findByLoginName("everyone");
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		flowsRun();
		String review = "<reviewNode id=\"N3\" name=\"" + run + "\" handlerSelectType=\"org\" handlerIds=\"" + admin.getFdId() + "\"/>";
		// Both review nodes carry the run's name; the copy differs only by its id, N4.
		KmSuperviseMain doc = document(run, admin, review + review.replace("N3", "N4"));
		ILbpmExpecterLogService logs = (ILbpmExpecterLogService) SpringBeanUtil.getBean("lbpmExpecterLogService");
		List<LbpmExpecterLog> active = null;
		// Each poll reads in a new transaction, committed at once, so every read sees what the
		// worker has committed since the last one.
		for (int i = 0; i < 200 && (active == null || active.isEmpty() || !"N3".equals(active.get(0).getFdFactId())); i++) {
			Thread.sleep(100);
			TransactionStatus tx = TransactionUtils.beginNewTransaction();
			active = logs.findActiveByProcessId(doc.getFdId(), true);
			TransactionUtils.commit(tx);
		}
		LbpmExpecterLog task = active.get(0);
		// the review task is everyone's, held by the administrator as proxy until the authorization ends
		LbpmAuthorize authorize = new LbpmAuthorize();
		authorize.setFdAuthorizer(everyone);
		authorize.setFdAuthorizedPerson(admin);
		authorize.setFdAuthorizeType((long) LbpmAuthorize.AUTHORIZE_PROXY);
		authorize.setFdExpireRecover(true);
		authorize.setFdCreateTime(new Date());
		// The start lies one day (86400000 ms) ahead and the end one minute (60000 ms) back, so
		// the authorization has already ended.
		authorize.setFdStartTime(new Date(System.currentTimeMillis() + 86400000L));
		authorize.setFdEndTime(new Date(System.currentTimeMillis() - 60000L));
		AccessManager access = (AccessManager) SpringBeanUtil.getBean("accessManager");
		// One transaction marks the task as held by a proxy (handler type "3") on everyone's
		// behalf, and saves the authorization, its history row for this process, task and node N3,
		// and the working-proxy row linking the task to the administrator.
		TransactionUtils.doInNewTransaction(() -> {
			task.setFdHandlerType("3");
			task.setFdAuthId(everyone.getFdId());
			access.update(task);
			access.save(authorize);
			LbpmAuthorizeHistory history = new LbpmAuthorizeHistory();
			history.setFdAuthorizeId(authorize.getFdId());
			history.setFdAuthorizeType("proxy");
			history.setFdProcessId(doc.getFdId());
			history.setFdTaskId(task.getFdTaskId());
			history.setFdFactNodeId("N3");
			history.setFdAuthorizer(everyone);
			history.setFdAuthorizedPerson(admin);
			history.setFdCreateTime(new Date());
			access.save(history);
			LbpmWorkingproxy proxy = new LbpmWorkingproxy();
			proxy.setFdTaskId(task.getFdTaskId());
			proxy.setFdProcess(access.get(LbpmProcess.class, doc.getFdId()));
			proxy.setFdExpecter(everyone);
			proxy.setFdProxy(admin);
			access.save(proxy);
		});
		// saved as its screen saves it: read back and updated in one transaction
		TransactionUtils.doInNewTransaction(() -> {
			// The lambda cannot throw checked exceptions, so any failure is rethrown unchecked and
			// fails the transaction and the test.
			try {
				IBaseService authorizes = service("lbpmAuthorizeMainService");
				authorizes.update(authorizes.findByPrimaryKey(authorize.getFdId()));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// The recovery job is found by the authorization's id as its model id and by its job
		// method.
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysQuartzJob.fdModelId=:id and sysQuartzJob.fdJobMethod='recoverExpireProxyQuartz'");
		hql.setParameter("id", authorize.getFdId());
		SysQuartzJob job = (SysQuartzJob) service("sysQuartzJobService").findFirstOne(hql);
		assertEquals(authorize.getFdId(), job.getFdParameter());
		// Run by hand through the scheduler page; the response confirms the run has been
		// scheduled.
		assertTrue(KmssServer.page("admin", Q, "method", "run", "fdId", job.getFdId()).body.contains("已安排运行当前定时任务"));
		String handler = null, type = null;
		// Polls, each read in a fresh transaction, until the task's handler type becomes "5".
		for (int i = 0; i < 200 && !"5".equals(type); i++) {
			Thread.sleep(100);
			TransactionStatus tx = TransactionUtils.beginNewTransaction();
			LbpmExpecterLog back = access.get(LbpmExpecterLog.class, task.getFdId(), true);
			handler = back.getFdHandler().getFdId();
			type = back.getFdHandlerType();
			TransactionUtils.commit(tx);
		}
		assertEquals("5", type);
		// The task's handler is the authorizer again, no longer the proxy.
		assertEquals(everyone.getFdId(), handler);
		// the history no longer offers the task for recovery
		assertTrue(KmssServer.page("admin", "/sys/lbpmext/authorize/lbpmAuthorizeHistory.do", "method", "list", "authorizeId",
				authorize.getFdId()).body.indexOf("method=recoverProxy") < 0);
	}

	@Test
	public void runsAnEngineTimerThroughTheScheduler() throws Exception {
		KmssServer.start();
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		String run = "tq" + System.nanoTime();
		AccessManager access = (AccessManager) SpringBeanUtil.getBean("accessManager");
		TransactionStatus tx = TransactionUtils.beginNewTransaction();
		// The host process is read in a transaction of its own and committed before the timer is
		// scheduled.
		LbpmProcess host = access.get(LbpmProcess.class, SysLbpmEngineJobsTest.process(run), true);
		TransactionUtils.getTransactionManager().commit(tx);
		// the engine's timer providers find the scheduler by its type
		ILbpmQuartzJobService jobs = SpringBeanUtil.getApplicationContext().getBean(ILbpmQuartzJobService.class);
		QuartzJobContext timer = new QuartzJobContext();
		timer.setSubject(run);
		timer.setJobService("lbpmProcessQuartzProvider");
		timer.setKey(run);
		// Second 0, minute 0, hour 0, day 1, month 1, any weekday, year 2099: the job never fires
		// on its own during the test, only through the manual run.
		timer.setCronExpression("0 0 0 1 1 ? 2099");
		timer.setHostModel(host);
		TransactionUtils.doInNewTransaction(() -> { jobs.scheduleJob(timer); });
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysQuartzJob.fdModelId=:host");
		hql.setParameter("host", host.getFdId());
		SysQuartzJob job = (SysQuartzJob) service("sysQuartzJobService").findFirstOne(hql);
		// The scheduler job's parameter is the provider bean name and the key, joined by "#".
		assertEquals("lbpmProcessQuartzProvider#" + run, job.getFdParameter());
		assertTrue(KmssServer.page("admin", Q, "method", "run", "fdId", job.getFdId()).body.contains("已安排运行当前定时任务"));
		// the provider hands the key to the process timers, which find no timer of that id and end quietly
		assertEquals(Boolean.TRUE, log("lbpmQuartzJobProvider").getFdSuccess());
		// deleteJobs returns the removed jobs keyed by their key, so this run's key must be among
		// them; afterwards the scheduler holds no job for the host.
		TransactionUtils.doInNewTransaction(() -> { assertTrue(jobs.deleteJobs(host).containsKey(run)); });
		assertEquals(null, service("sysQuartzJobService").findFirstOne(hql));
		// a repeating timer of a waiting process whose document is gone: scheduled on the process itself, and once it
		// has run its one time, its next run removes it
		String orphan = SysLbpmEngineJobsTest.process(run + "o");
		ProcessQuartzService timers = (ProcessQuartzService) SpringBeanUtil.getBean("lbpmProcessQuartzProvider");
		TransactionUtils.doInNewTransaction(() -> {
			// The model id is set to the run's name, which names no document, and a waiting
			// execution is saved so the process counts as waiting.
			LbpmProcess p = access.get(LbpmProcess.class, orphan);
			p.setFdModelId(run);
			LbpmExecution waiting = new LbpmExecution();
			waiting.setFdState("waiting");
			waiting.setFdProcessInstance(p);
			access.save(waiting);
			LbpmQuartzContext repeating = new LbpmQuartzContext(run, run, p);
			repeating.setCronExpression("0 0 0 1 1 ? 2099");
			RepeatHolder once = new RepeatHolder();
			once.setFdRepeat(true);
			// The holder marks the timer as repeating.
			repeating.setRepeatHolder(once);
			timers.scheduleJob(repeating);
		});
		HQLInfo onProcess = new HQLInfo();
		onProcess.setWhereBlock("sysQuartzJob.fdModelId=:host");
		onProcess.setParameter("host", orphan);
		SysQuartzJob repeat = (SysQuartzJob) service("sysQuartzJobService").findFirstOne(onProcess);
		// its run as the scheduler calls it (lbpmQuartzJobProvider.run), after its one time
		TransactionUtils.doInNewTransaction(() -> {
			// The scheduler job's key is the id of the engine's timer row; setting its count to 1
			// records that it has already run once, and execute then runs it in the same
			// transaction.
			LbpmQuartz timesOut = access.get(LbpmQuartz.class, repeat.getFdKey());
			timesOut.setFdTimes(1);
			access.update(timesOut);
			try {
				timers.execute(repeat.getFdKey());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		tx = TransactionUtils.beginNewTransaction();
		// Read in a fresh transaction: both the engine's timer row and its scheduler job must be
		// gone.
		LbpmQuartz left = access.get(LbpmQuartz.class, repeat.getFdKey(), true);
		TransactionUtils.commit(tx);
		assertEquals(null, left);
		assertEquals(null, service("sysQuartzJobService").findFirstOne(onProcess));
	}

	@Test
	public void runsTheExpiryTasks() throws Exception {
		KmssServer.start();
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		// systemInit creates the system jobs that the loop below looks up; the response reports
		// success.
		assertTrue(KmssServer.page("admin", Q, "method", "systemInit").body.contains("定时任务初始化成功"));
		// an ended authorization marked to be deleted when it expires
		ISysOrgCoreService orgs = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
		LbpmAuthorize ended = new LbpmAuthorize();
		ended.setFdAuthorizer(orgs.findByLoginName("everyone"));
		ended.setFdAuthorizedPerson(orgs.findByLoginName("admin"));
		ended.setFdAuthorizeType((long) LbpmAuthorize.AUTHORIZE_PROXY);
		ended.setFdExpireDeleted(true);
		ended.setFdCreateTime(new Date());
		// The authorization started a day ago and ended a minute ago, and is flagged to be deleted
		// on expiry.
		ended.setFdStartTime(new Date(System.currentTimeMillis() - 86400000L));
		ended.setFdEndTime(new Date(System.currentTimeMillis() - 60000L));
		AccessManager access = (AccessManager) SpringBeanUtil.getBean("accessManager");
		TransactionUtils.doInNewTransaction(() -> access.save(ended));
		// no expiry is set (0 days), so nothing is abandoned; the monitor reminds the handlers of overdue processes
		for (String task : new String[] { "lbpmAbandonExpiredProcess", "sysLbpmMonitorFlowService", "lbpmAuthorizeExpireService" }) {
			// Each system job is found by its service name with fdIsSysJob true, run by hand, and
			// its log row must report success.
			HQLInfo hql = new HQLInfo();
			hql.setWhereBlock("sysQuartzJob.fdJobService=:task and sysQuartzJob.fdIsSysJob=:sys");
			hql.setParameter("task", task);
			hql.setParameter("sys", Boolean.TRUE);
			SysQuartzJob job = (SysQuartzJob) service("sysQuartzJobService").findFirstOne(hql);
			assertTrue(KmssServer.page("admin", Q, "method", "run", "fdId", job.getFdId()).body.contains("已安排运行当前定时任务"));
			assertEquals(task, Boolean.TRUE, log(task).getFdSuccess());
		}
		TransactionStatus tx = TransactionUtils.beginNewTransaction();
		// lbpmAuthorizeExpireService has run, so the ended authorization must be deleted.
		assertEquals(null, access.get(LbpmAuthorize.class, ended.getFdId(), true));
		TransactionUtils.commit(tx);
	}

	/** An institution's abolish request (033's own flow, its default process) drafted on its screen, at its review node N3. */
	public static String abolishAtReview(String run) throws Exception {
		KmssServer.start();
		// The abolish model gets its module's default process before any request is drafted.
		LbpmDefaultTemplate.of(KmInstitutionKnowledgeAbolish.class.getName(), KmInstitutionTemplate.class.getName(), "abolishDoc");
		// Publishing the cluster-ready event starts the flow worker, as flowsRun does.
		SpringBeanUtil.getApplicationContext().publishEvent(new Event_ClusterReady(ClusterBehindLicence.start()));
		KmInstitutionTemplate template = new KmInstitutionTemplate();
		template.setFdName(run);
		service("kmInstitutionTemplateService").add(template);
		KmInstitutionKnowledge doc = new KmInstitutionKnowledge();
		doc.setDocSubject(run);
		doc.setKmInstitutionTemplate(template);
		doc.setDocCreator(((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin"));
		doc.setDocCreateTime(new Date());
		// The document to abolish is saved as published (status "30") and as the current version.
		doc.setDocStatus("30");
		doc.setDocIsNewVersion(true);
		service("KmssBaseService").add(doc);
		// The abolish is drafted through the module's own page as the admin; its id is then found
		// from the document's id.
		KmssServer.page("admin", "/km/institution/km_inst_knowledge_abolish/kmInstitutionKnowledgeAbolish.do", "method", "abolish",
				"fdAbolishDocId", doc.getFdId(), "fdAbolishDescription", run);
		String id = ((IKmInstitutionKnowledgeAbolishService) service("kmInstitutionKnowledgeAbolishService"))
				.getAbolishByDocId(doc.getFdId()).getFdId();
		// Waits for the request's process to reach its review node and asserts the node is N3.
		assertEquals("N3", LbpmDefaultTemplate.awaitReviewNode(id).getJSONObject(0).getString("nodeId"));
		return id;
	}

	/** The supervision flow (given at run time, as in LbpmProcessJobsTest)
	 * and the flow worker, started behind the licence as the cluster start starts it. */
	static void flowsRun() throws Exception {
		KmssCache loaded = new KmssCache(SysConfigs.class);
		// Only absent entries are created, so caches already filled by the server or an earlier
		// call are kept.
		for (String name : new String[] { "flowDefByTemplate", "flowDefByMain" }) {
			if (loaded.get(name) == null) {
				loaded.put(name, new ConcurrentHashMap<Object, Object>());
			}
		}
		SysCfgFlowDef flow = new SysCfgFlowDef();
		flow.setModelName(KmSuperviseMain.class.getName());
		flow.setTemplateModelName(KmSuperviseTemplet.class.getName());
		flow.setKey("kmSuperviseMain");
		SysConfigs.getInstance().addFlowDef(flow);
		// Publishing the cluster-ready event starts the flow worker behind the licence, as the
		// cluster start does.
		SpringBeanUtil.getApplicationContext().publishEvent(new Event_ClusterReady(ClusterBehindLicence.start()));
	}

	/**
	 * The scheduler's job page: its "run" method runs a job by id and its "systemInit" method
	 * creates the system jobs.
	 */
	static final String Q = "/sys/quartz/sys_quartz_job/sysQuartzJob.do";

	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	/** The log row of a job run of the last minute, once the run has ended. */
	static SysLogJob log(String task) throws Exception {
		SysLogJob log = null;
		// Polls up to 300 × 100 ms, about 30 s, rebuilding the query each time so the one-minute
		// window moves with the clock; a row counts once its end time is set.
		for (int i = 0; i < 300 && (log == null || log.getFdEndTime() == null); i++) {
			Thread.sleep(100);
			HQLInfo logs = new HQLInfo();
			// fdJobClass is matched by prefix, so the task name must begin the job class recorded
			// in the log.
			logs.setWhereBlock("sysLogJob.fdJobClass like :task and sysLogJob.fdStartTime >= :from");
			logs.setParameter("task", task + "%");
			logs.setParameter("from", new Date(System.currentTimeMillis() - 60000));
			log = (SysLogJob) service("sysLogJobService").findFirstOne(logs);
		}
		assertTrue(task, log != null && log.getFdEndTime() != null);
		return log;
	}

	/** A supervision document of a new category whose process has a draft node and two review nodes. */
	static KmSuperviseMain document(String run, SysOrgPerson admin, String reviews) throws Exception {
		IBaseDao dao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		KmSuperviseTemplet category = new KmSuperviseTemplet();
		category.setFdName(run);
		LbpmTemplate t = new LbpmTemplate();
		t.setFdName(run);
		t.setFdModelName(KmSuperviseTemplet.class.getName());
		// The category's id is taken before the category is saved; the category and the template
		// are linked by it and the flow key.
		t.setFdModelId(category.getFdId());
		t.setFdKey("kmSuperviseMain");
		t.setFdIsCommon(false);
		t.setFdType(LbpmTemplate.DEFINE_TEMPLATE);
		t.setFdCreateTime(new Date());
		((IBaseService) SpringBeanUtil.getBean("lbpmTemplateService")).add(t);
		InternalProcessDefinitionService defs = (InternalProcessDefinitionService) SpringBeanUtil
				.getBean("lbpmProcessDefinitionServiceTarget");
		// Deployed in its own transaction: N1 start, N2 draft handled by the admin, the caller's
		// reviews, then N5 end, with lines N1→N2→N3→N4→N5, so the reviews must declare nodes N3
		// and N4.
		TransactionUtils.doInNewTransaction(() -> { defs.deployNewDefinition(t.getFdId(), KmSuperviseTemplet.class.getName(),
				"kmSuperviseMain", "<process name=\"" + run + "\"><nodes><startNode id=\"N1\" name=\"s\"/>"
						+ "<draftNode id=\"N2\" name=\"d\" handlerSelectType=\"org\" handlerIds=\"" + admin.getFdId() + "\"/>" + reviews + "<endNode id=\"N5\" name=\"e\"/></nodes><lines>"
						+ "<line id=\"L1\" startNodeId=\"N1\" endNodeId=\"N2\"/><line id=\"L2\" startNodeId=\"N2\" endNodeId=\"N3\"/>"
						+ "<line id=\"L3\" startNodeId=\"N3\" endNodeId=\"N4\"/><line id=\"L4\" startNodeId=\"N4\" endNodeId=\"N5\"/>"
						+ "</lines></process>"); });
		KmSuperviseMain doc = new KmSuperviseMain();
		doc.setDocSubject(run);
		doc.setDocCreator(admin);
		doc.setDocCreateTime(new Date());
		// The document is saved with status "20".
		doc.setDocStatus("20");
		doc.setDocTemplate(category);
		// its sponsor, responsible and lead, whom its end notifies
		doc.setFdSponsor(admin);
		doc.setFdResponsible(admin);
		doc.setFdLead(admin);
		ISysWfProcessSubService sub = (ISysWfProcessSubService) SpringBeanUtil.getBean("sysWfProcessSubService");
		// as the module's import (KmSuperviseMainServiceImp.addImportData) puts each new document into its flow
		LbpmDefaultTemplate.startAs("admin", () -> {
			try {
				dao.add(category);
				dao.add(doc);
				sub.doAction(sub.init(doc, "kmSuperviseMain", category, "kmSuperviseMain"), doc);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return doc;
	}
}
