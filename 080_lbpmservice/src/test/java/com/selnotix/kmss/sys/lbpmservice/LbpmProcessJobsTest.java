/*
 * Runs whole workflow scenarios against a started server. Most tests deploy a process definition
 * on a new template bound to a supervise category id, store a stop-request document, and start an
 * instance through the API service. They then drive the instance by posting process-panel
 * operations or running quartz jobs from their page, and poll the process status, current node or
 * created records until the queued work is done. Tests publish the cluster-ready event before any
 * operation whose later steps the flow worker must run. The static helpers status and queued each
 * read in a transaction of their own, so a polling loop always sees committed data.
 */
package com.selnotix.kmss.sys.lbpmservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseDynamic;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMainStop;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTemplet;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.cluster.ClusterBehindLicence;
import com.selnotix.kmss.sys.cluster.interfaces.Event_ClusterReady;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.queue.IProcessQueueService;
import com.selnotix.kmss.sys.lbpmservice.exception.DefaultTemplateUnDefinedException;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOperationService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.LbpmAPIService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzDispatcher;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.transaction.TransactionStatus;

/**
 * A process starts from its template for a document, its review node's handler gets the workitem, and
 * the handler's pass ends the process.
 */
public class LbpmProcessJobsTest {

	/**
	 * Starts an instance at a single review node and checks the administrator's workitem. It then
	 * passes the workitem and waits for status 30, and finally checks that a category with no
	 * template starts nothing.
	 */
	@Test
	public void startsAProcessAtItsReviewNode() throws Exception {
		KmssServer.start();
		// The nanosecond suffix makes template, node and audit note names unique per run, so the
		// node name assertion matches only this run's process.
		String run = "wf" + System.nanoTime();
		String admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin")
				.getFdId();
		// the flow a document module declares in its design.xml: no module's design.xml names one yet, so the
		// test gives the loaded settings the containers that the first declared flow would have made
		KmssCache loaded = new KmssCache(SysConfigs.class);
		// Each of the two flow maps is created only when absent, so maps already loaded, and any
		// flows they hold, are kept.
		for (String name : new String[] { "flowDefByTemplate", "flowDefByMain" }) {
			if (loaded.get(name) == null) {
				loaded.put(name, new ConcurrentHashMap<Object, Object>());
			}
		}
		// Registers the stop-request model under template model KmSuperviseTemplet and key main,
		// the key that template() binds and every createInstance call in this file passes.
		SysCfgFlowDef flow = new SysCfgFlowDef();
		flow.setModelName(KmSuperviseMainStop.class.getName());
		flow.setTemplateModelName(KmSuperviseTemplet.class.getName());
		flow.setKey("main");
		SysConfigs.getInstance().addFlowDef(flow);
		// The category is used only for its id, to which the template is bound through fdModelId.
		KmSuperviseTemplet category = new KmSuperviseTemplet();
		// N2 is the only review node and is handled by the administrator, so after the start the
		// first current node is N2, named by the run.
		template(run, category.getFdId(), "<process name=\"" + run + "\"><nodes><startNode id=\"N1\" name=\"s\"/>"
				+ "<reviewNode id=\"N2\" name=\"" + run + "\" handlerSelectType=\"org\" handlerIds=\"" + admin
				+ "\"/><endNode id=\"N3\" name=\"e\"/></nodes><lines><line id=\"L1\" startNodeId=\"N1\" endNodeId=\"N2\"/>"
				+ "<line id=\"L2\" startNodeId=\"N2\" endNodeId=\"N3\"/></lines></process>");
		KmSuperviseMainStop doc = document();
		LbpmAPIService api = (LbpmAPIService) SpringBeanUtil.getBean("lbpmService");
		// The assertions right after expect the instance already at N2 with a workitem, before any
		// flow worker has been started.
		ProcessInstance started = api.createInstance(category, doc, "main");
		JSONArray nodes = ((ILbpmProcessOperationService) SpringBeanUtil.getBean("lbpmProcessService"))
				.getCurrentNodesInfo(started.getFdId());
		JSONObject item = nodes.getJSONObject(0).getJSONArray("workitems").getJSONObject(0);
		assertEquals(nodes.toString(), run, nodes.getJSONObject(0).getString("nodeName"));
		assertEquals("reviewWorkitem", item.getString("activityType"));
		// The expected handler name is the administrator account's display name.
		assertEquals("管理员", item.getString("expecterName"));
		// the handler passes from the process panel; the flow worker, started behind the licence the way the
		// cluster start starts it, runs the queued steps to the end node
		SpringBeanUtil.getApplicationContext().publishEvent(new Event_ClusterReady(ClusterBehindLicence.start()));
		// The pass names the workitem's task, the activity reviewWorkitem and the operation
		// handler_pass, and uses the run as its audit note.
		JSONObject pass = new JSONObject().element("taskId", item.getString("taskId"))
				.element("processId", started.getFdId()).element("activityType", "reviewWorkitem")
				.element("operationType", "handler_pass").element("param", new JSONObject().element("auditNote", run));
		// The page answer is kept only as the message of the status assertion, to show what the
		// request returned if the process never ends.
		String answer = KmssServer.page("admin", "/sys/lbpmservice/support/lbpm_process/lbpmProcess.do", "method",
				"updateByPanel", "sysWfBusinessForm.fdProcessId", started.getFdId(), "sysWfBusinessForm.fdModelId",
				doc.getFdId(), "sysWfBusinessForm.fdModelName", KmSuperviseMainStop.class.getName(),
				"sysWfBusinessForm.fdParameterJson", pass.toString()).body;
		String status = null;
		// Polls every 100 ms for at most 200 tries, about 20 seconds, stopping once the status
		// reads 30. On timeout, status holds the last value read.
		for (int i = 0; i < 200 && !"30".equals(status); i++) {
			Thread.sleep(100);
			status = status(started.getFdId());
		}
		assertEquals(answer, "30", status);
		// a category without a process template starts none
		try {
			// A new category id has no template bound to it. The API must refuse with
			// DefaultTemplateUnDefinedException, and reaching fail() means something was started.
			api.createInstance(new KmSuperviseTemplet(), doc, "main");
			fail();
		} catch (DefaultTemplateUnDefinedException e) {
			// the code's own answer
		}
	}

	/**
	 * Replaces the administrator by everyone as node handler of a deployed template through the
	 * template page, reading the stored handlers before and after.
	 */
	@Test
	public void replacesAHandlerInItsTemplate() throws Exception {
		KmssServer.start();
		ISysOrgCoreService orgs = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
		String admin = orgs.findByLoginName("admin").getFdId(), everyone = orgs.findByLoginName("everyone").getFdId();
		String run = "rp" + System.nanoTime();
		LbpmTemplate t = template(run, new KmSuperviseTemplet().getFdId(), "<process name=\"" + run + "\"><nodes>"
				+ "<startNode id=\"N1\" name=\"s\"/><reviewNode id=\"N2\" name=\"r\" handlerSelectType=\"org\" handlerIds=\""
				+ admin + "\"/><endNode id=\"N3\" name=\"e\"/></nodes><lines><line id=\"L1\" startNodeId=\"N1\" "
				+ "endNodeId=\"N2\"/><line id=\"L2\" startNodeId=\"N2\" endNodeId=\"N3\"/></lines></process>");
		AccessManager access = (AccessManager) SpringBeanUtil.getBean("accessManager");
		// The named query returns the handler ids of the definition's nodes. Only N2 has a
		// handler, hence a one-element list.
		String q = "LbpmNodeDefinitionHandler.selectAllByDefinitionId";
		// Each read runs in a new transaction committed right after, so the second read sees what
		// the page request committed.
		TransactionStatus tx = TransactionUtils.beginNewTransaction();
		assertEquals(Collections.singletonList(admin), access.findValue(q, t.getFdId()));
		TransactionUtils.getTransactionManager().commit(tx);
		// The page request, made as admin, asks for admin to be replaced by everyone in the
		// selected template. The next read expects everyone as the only handler.
		KmssServer.page("admin", "/sys/lbpmservice/support/lbpm_template/lbpmTemplate.do", "method", "doUpdateAuditor",
				"List_Selected", t.getFdId(), "srcOrgElemId", admin, "targetOrgElemId", everyone);
		tx = TransactionUtils.beginNewTransaction();
		assertEquals(Collections.singletonList(everyone), access.findValue(q, t.getFdId()));
		TransactionUtils.getTransactionManager().commit(tx);
	}

	/**
	 * Drives a process into a robot node that suspends it and checks the wake job it leaves. It
	 * then runs that job by hand and waits for the process to end.
	 */
	@Test
	public void suspendsAtARobotNodeUntilItsWakeJobRuns() throws Exception {
		KmssServer.start();
		String run = "rb" + System.nanoTime(), q = "/sys/quartz/sys_quartz_job/sysQuartzJob.do";
		String admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin").getFdId();
		LbpmServiceActionsJobsTest.flow();
		KmSuperviseTemplet category = new KmSuperviseTemplet();
		// after the review, a robot node that suspends the process for an hour
		template(run, category.getFdId(), "<process name=\"" + run + "\"><nodes><startNode id=\"N1\" name=\"s\"/>"
				+ "<reviewNode id=\"N2\" name=\"r\" handlerSelectType=\"org\" handlerIds=\"" + admin + "\"/>"
				+ "<robotNode id=\"N3\" name=\"" + run + "\" unid=\"suspendAndWake\" content=\"{&quot;wakeType&quot;:&quot;countdown&quot;,"
				+ "&quot;countdownDay&quot;:&quot;0&quot;,&quot;countdownHour&quot;:&quot;1&quot;,&quot;countdownMinute&quot;:&quot;0&quot;}\"/>"
				+ "<endNode id=\"N4\" name=\"e\"/></nodes><lines><line id=\"L1\" startNodeId=\"N1\" endNodeId=\"N2\"/>"
				+ "<line id=\"L2\" startNodeId=\"N2\" endNodeId=\"N3\"/><line id=\"L3\" startNodeId=\"N3\" endNodeId=\"N4\"/></lines></process>");
		// The countdown of 0 days, 1 hour and 0 minutes lies far beyond the polling time, so the
		// process can finish here only when the test runs the job itself.
		KmSuperviseMainStop doc = document();
		String p = ((LbpmAPIService) SpringBeanUtil.getBean("lbpmService")).createInstance(category, doc, "main").getFdId();
		// The worker must run before the pass, since its queued steps carry the process from N2
		// into the robot node.
		SpringBeanUtil.getApplicationContext().publishEvent(new Event_ClusterReady(ClusterBehindLicence.start()));
		// The nodes are read just before the pass while N2 is current, so the first workitem's
		// task is the review task that gets passed.
		LbpmDefaultTemplate.passFromPanel(p, KmSuperviseMainStop.class.getName(),
				((ILbpmProcessOperationService) SpringBeanUtil.getBean("lbpmProcessService")).getCurrentNodesInfo(p), run);
		// the robot suspends the process at its node and leaves a job on sys/quartz to wake it
		com.selnotix.kmss.common.dao.HQLInfo hql = new com.selnotix.kmss.common.dao.HQLInfo();
		// The wake job is found by the process id as model id and by the robot's wake service
		// name.
		hql.setWhereBlock("sysQuartzJob.fdModelId=:id and sysQuartzJob.fdJobService=:s");
		hql.setParameter("id", p);
		hql.setParameter("s", "robotNodeSuspendAndWakeService");
		com.selnotix.kmss.common.service.IBaseService jobs = (com.selnotix.kmss.common.service.IBaseService) SpringBeanUtil
				.getBean("sysQuartzJobService");
		SysQuartzJob job = null;
		// The job appears only after the worker has run the pass, so it is polled like the status.
		// A job still null after 200 tries fails the test at the next line.
		for (int i = 0; i < 200 && job == null; i++) {
			Thread.sleep(100);
			job = (SysQuartzJob) jobs.findFirstOne(hql);
		}
		assertEquals("wake", job.getFdJobMethod());
		// The current node name equals the run only at the robot node N3, which carries the run as
		// its name.
		assertEquals(run, currentNode(p));
		// started without a draft submit (createInstance) the process keeps status 10; the wake is for a running one (20),
		// as a submitted draft leaves it
		assertEquals("10", status(p));
		// Status 20 is forced in its own committed transaction so the job, run later by the
		// dispatcher, reads a running process.
		TransactionStatus tx = TransactionUtils.beginNewTransaction();
		((AccessManager) SpringBeanUtil.getBean("accessManager")).get(LbpmProcess.class, p, true).setFdStatus("20");
		TransactionUtils.getTransactionManager().commit(tx);
		// its job run now: the system wakes the node, and the process goes on to its end
		assertTrue(KmssServer.page("admin", q, "method", "systemInit").body.contains("定时任务初始化成功"));
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		assertTrue(KmssServer.page("admin", q, "method", "run", "fdId", job.getFdId()).body.contains("已安排运行当前定时任务"));
		String status = null;
		// Same 20-second poll as above, ending at status 30.
		for (int i = 0; i < 200 && !"30".equals(status); i++) {
			Thread.sleep(100);
			status = status(p);
		}
		assertEquals("30", status);
	}

	/** A drafter asking at the submit to be reminded has a process timer on sys/quartz; its run reminds the drafter. */
	@Test
	public void remindsTheDrafterByAProcessTimer() throws Exception {
		KmssServer.start();
		String run = "dr" + System.nanoTime(), q = "/sys/quartz/sys_quartz_job/sysQuartzJob.do";
		String admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin").getFdId();
		// The administrator handles both the draft node N2 and the review node N3, so admin page
		// requests can submit the draft.
		String h = "handlerSelectType=\"org\" handlerIds=\"" + admin + "\"";
		LbpmServiceActionsJobsTest.flow();
		KmSuperviseTemplet category = new KmSuperviseTemplet();
		template(run, category.getFdId(), "<process name=\"" + run + "\"><nodes><startNode id=\"N1\" name=\"s\"/><draftNode id=\"N2\" "
				+ "name=\"d\" " + h + "/><reviewNode id=\"N3\" name=\"" + run + "\" " + h + "/><endNode id=\"N4\" name=\"e\"/></nodes>"
				+ "<lines><line id=\"L1\" startNodeId=\"N1\" endNodeId=\"N2\"/><line id=\"L2\" startNodeId=\"N2\" endNodeId=\"N3\"/>"
				+ "<line id=\"L3\" startNodeId=\"N3\" endNodeId=\"N4\"/></lines></process>");
		// The worker is started before the loop so each drafter submit is carried on to the review
		// node.
		SpringBeanUtil.getApplicationContext().publishEvent(new Event_ClusterReady(ClusterBehindLicence.start()));
		// two documents submitted from the process panel: the first asks for a reminder in 30 minutes, the second for none
		String[] p = new String[2];
		// The two documents differ only in minuteOfNotifyDrafter: 30 for the first, 0 for the
		// second. With day, hour and minute all 0, no timer is expected.
		for (int i = 0; i < 2; i++) {
			p[i] = ((LbpmAPIService) SpringBeanUtil.getBean("lbpmService")).createInstance(category, document(), "main").getFdId();
			JSONObject item = ((ILbpmProcessOperationService) SpringBeanUtil.getBean("lbpmProcessService")).getCurrentNodesInfo(p[i])
					.getJSONObject(0).getJSONArray("workitems").getJSONObject(0);
			// The submit names the draft workitem's task with drafter_submit, and passes the
			// reminder delay as separate day, hour and minute values.
			JSONObject submit = new JSONObject().element("taskId", item.getString("taskId")).element("processId", p[i])
					.element("activityType", "draftWorkitem").element("operationType", "drafter_submit").element("param",
							new JSONObject().element("auditNote", run).element("dayOfNotifyDrafter", "0")
									.element("hourOfNotifyDrafter", "0").element("minuteOfNotifyDrafter", i == 0 ? "30" : "0"));
			// The model id sent is the process id, the same value the timer job is later looked up
			// by.
			KmssServer.page("admin", "/sys/lbpmservice/support/lbpm_process/lbpmProcess.do", "method", "updateByPanel",
					"sysWfBusinessForm.fdProcessId", p[i], "sysWfBusinessForm.fdModelId", p[i], "sysWfBusinessForm.fdModelName",
					KmSuperviseMainStop.class.getName(), "sysWfBusinessForm.fdParameterJson", submit.toString());
			String node = null;
			// Waits until the submit has moved the process to the review node N3, the node named
			// by the run.
			for (int j = 0; j < 200 && !run.equals(node); j++) {
				Thread.sleep(100);
				node = currentNode(p[i]);
			}
			assertEquals(run, node);
		}
		com.selnotix.kmss.common.service.IBaseService jobs = (com.selnotix.kmss.common.service.IBaseService) SpringBeanUtil
				.getBean("sysQuartzJobService"), todos = (com.selnotix.kmss.common.service.IBaseService) SpringBeanUtil
				.getBean("sysNotifyTodoService");
		// Process timers are sought as lbpmQuartzJobProvider jobs whose model id is the process
		// id. The assertion after expects their parameter to start with
		// lbpmProcessQuartzProvider#.
		String where = "sysQuartzJob.fdJobService='lbpmQuartzJobProvider' and sysQuartzJob.fdModelId=";
		SysQuartzJob job = (SysQuartzJob) jobs.findFirstOne(where + "'" + p[0] + "'", null);
		assertTrue(job.getFdParameter(), job.getFdParameter().startsWith("lbpmProcessQuartzProvider#"));
		// The second document, whose reminder time was all zero, must have no timer job.
		assertEquals(null, jobs.findFirstOne(where + "'" + p[1] + "'", null));
		// run now (the reminder is for a running process: started by createInstance it keeps status 10, so the test sets 20
		// as a document's submit leaves it), the timer's system operation has the drafter reminded
		TransactionStatus tx = TransactionUtils.beginNewTransaction();
		((AccessManager) SpringBeanUtil.getBean("accessManager")).get(LbpmProcess.class, p[0], true).setFdStatus("20");
		TransactionUtils.getTransactionManager().commit(tx);
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		assertTrue(KmssServer.page("admin", q, "method", "run", "fdId", job.getFdId()).body.contains("已安排运行当前定时任务"));
		String reminded = "sysNotifyTodo.fdModelId='" + p[0] + "' and sysNotifyTodo.fdBundle='sys-lbpmservice:lbpmProcess.system.stop.notify.drafter'";
		java.util.List<?> found = null;
		for (int i = 0; i < 200 && (found == null || found.isEmpty()); i++) {
			Thread.sleep(100);
			found = todos.findList(reminded, null);
		}
		assertEquals(1, found.size());
	}

	/** A chart holding an embedded sub-flow runs through the sub-flow's review node to its end; a node type nothing registers is refused. */
	@Test
	public void runsASubFlowChartToItsEnd() throws Exception {
		// Runs a chart whose review node sits inside an embedded sub-flow, then checks that a
		// chart with an unregistered node type fails to start.
		KmssServer.start();
		String run = "sf" + System.nanoTime();
		String admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin").getFdId();
		LbpmServiceActionsJobsTest.flow();
		KmSuperviseTemplet category = new KmSuperviseTemplet();
		// N2 is an embedded sub-flow spanning N3 to N5, with the review node N4 inside it named by
		// the run. L4 leads from the group node N2 to the end N6.
		template(run, category.getFdId(), "<process name=\"" + run + "\"><nodes><startNode id=\"N1\" name=\"s\"/>"
				+ "<embeddedSubFlowNode id=\"N2\" name=\"g\" startNodeId=\"N3\" endNodeId=\"N5\"/>"
				+ "<groupStartNode id=\"N3\" name=\"gs\" groupNodeId=\"N2\" groupNodeType=\"embeddedSubFlowNode\"/>"
				+ "<reviewNode id=\"N4\" name=\"" + run + "\" groupNodeId=\"N2\" handlerSelectType=\"org\" handlerIds=\"" + admin + "\"/>"
				+ "<groupEndNode id=\"N5\" name=\"ge\" groupNodeId=\"N2\" groupNodeType=\"embeddedSubFlowNode\"/><endNode id=\"N6\" name=\"e\"/>"
				+ "</nodes><lines><line id=\"L1\" startNodeId=\"N1\" endNodeId=\"N2\"/><line id=\"L2\" startNodeId=\"N3\" endNodeId=\"N4\"/>"
				+ "<line id=\"L3\" startNodeId=\"N4\" endNodeId=\"N5\"/><line id=\"L4\" startNodeId=\"N2\" endNodeId=\"N6\"/></lines></process>");
		String p = ((LbpmAPIService) SpringBeanUtil.getBean("lbpmService")).createInstance(category, document(), "main").getFdId();
		// Right after the start, the current node is already the inner review node N4, not the
		// group node N2.
		assertEquals(run, currentNode(p));
		SpringBeanUtil.getApplicationContext().publishEvent(new Event_ClusterReady(ClusterBehindLicence.start()));
		// Passing N4 leads through the group end N5 and out of N2 to N6, so the status poll waits
		// for the whole chart to end.
		LbpmDefaultTemplate.passFromPanel(p, KmSuperviseMainStop.class.getName(),
				((ILbpmProcessOperationService) SpringBeanUtil.getBean("lbpmProcessService")).getCurrentNodesInfo(p), run);
		String status = null;
		for (int i = 0; i < 200 && !"30".equals(status); i++) {
			Thread.sleep(100);
			status = status(p);
		}
		assertEquals("30", status);
		// a chart holding a node type nothing registers is refused
		KmSuperviseTemplet other = new KmSuperviseTemplet();
		// The second template is bound to another category id, so only this chart is tried by the
		// next start.
		template(run + "x", other.getFdId(), "<process name=\"" + run + "x\"><nodes><startNode id=\"N1\" name=\"s\"/>"
				+ "<noSuchNode id=\"N2\" name=\"x\"/><endNode id=\"N3\" name=\"e\"/></nodes><lines><line id=\"L1\" "
				+ "startNodeId=\"N1\" endNodeId=\"N2\"/><line id=\"L2\" startNodeId=\"N2\" endNodeId=\"N3\"/></lines></process>");
		try {
			((LbpmAPIService) SpringBeanUtil.getBean("lbpmService")).createInstance(other, document(), "main");
			fail();
		} catch (Exception e) {
			// Walks down the cause chain to the first exception whose message holds the missing
			// node type text, or to the deepest cause. The assertion also requires the text to
			// name noSuchNode.
			Throwable t = e;
			while (t.getCause() != null && !String.valueOf(t.getMessage()).contains("找不到节点类型定义的实现类")) {
				t = t.getCause();
			}
			assertTrue(String.valueOf(e), String.valueOf(t.getMessage()).contains("找不到节点类型定义的实现类：noSuchNode"));
		}
	}

	/** A stop request of a supervision, stored as a submitted one, with the dynamic its end updates. */
	static KmSuperviseMainStop document() {
		// The main supervision, the stop request and its dynamic are stored in that order in one
		// new transaction. The request is marked submitted, has the administrator as operator and
		// refers to the main supervision.
		KmSuperviseMain main = new KmSuperviseMain();
		KmSuperviseMainStop doc = new KmSuperviseMainStop();
		doc.setDocStatus("20");
		doc.setKmSuperviseMain(main);
		KmSuperviseDynamic dynamic = new KmSuperviseDynamic();
		// The dynamic points back to the request by its id and model name.
		dynamic.setFdModelId(doc.getFdId());
		dynamic.setFdModelName(KmSuperviseMainStop.class.getName());
		TransactionUtils.doInNewTransaction(() -> {
			try {
				// Any failure while storing is rethrown unchecked as IllegalStateException.
				IBaseDao dao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
				doc.setFdOperator(((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin"));
				dao.add(main);
				dao.add(doc);
				dao.add(dynamic);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return doc;
	}

	/** The status of a process, read in a transaction of its own. */
	public static String status(String p) {
		// The transaction is committed in finally even when the read throws, so a polling caller
		// does not leave one open.
		TransactionStatus tx = TransactionUtils.beginNewTransaction();
		try {
			return ((AccessManager) SpringBeanUtil.getBean("accessManager")).get(LbpmProcess.class, p, true).getFdStatus();
		} finally {
			TransactionUtils.getTransactionManager().commit(tx);
		}
	}

	/** Whether a process tree still has a step in the process queue, read in a transaction of its own. */
	public static boolean queued(String rootProcessId) throws Exception {
		TransactionStatus tx = TransactionUtils.beginNewTransaction();
		try {
			// True while getEarliestTask still finds a queued step for the root process, that is,
			// while work is left for the tree.
			return ((IProcessQueueService) SpringBeanUtil.getBean("lbpmProcessQueueService")).getEarliestTask(rootProcessId) != null;
		} finally {
			TransactionUtils.getTransactionManager().commit(tx);
		}
	}

	/**
	 * Only the first current node is read. Callers compare its name with the run name given to the
	 * node they wait for.
	 */
	static String currentNode(String p) throws Exception {
		return ((ILbpmProcessOperationService) SpringBeanUtil.getBean("lbpmProcessService")).getCurrentNodesInfo(p).getJSONObject(0)
				.getString("nodeName");
	}

	/**
	 * Creates a non-common template for KmSuperviseTemplet and key main, bound to the given
	 * category id. Its definition is then deployed under the template's id in a new transaction.
	 */
	static LbpmTemplate template(String name, String categoryId, String content) throws Exception {
		LbpmTemplate t = new LbpmTemplate();
		t.setFdName(name);
		t.setFdModelName(KmSuperviseTemplet.class.getName());
		t.setFdModelId(categoryId);
		t.setFdKey("main");
		t.setFdIsCommon(false);
		t.setFdType(LbpmTemplate.DEFINE_TEMPLATE);
		t.setFdCreateTime(new Date());
		((com.selnotix.kmss.common.service.IBaseService) SpringBeanUtil.getBean("lbpmTemplateService")).add(t);
		InternalProcessDefinitionService defs = (InternalProcessDefinitionService) SpringBeanUtil
				.getBean("lbpmProcessDefinitionServiceTarget");
		// Deployment runs in its own transaction and is committed before the caller starts an
		// instance from it.
		TransactionUtils.doInNewTransaction(() -> { defs.deployNewDefinition(t.getFdId(),
				KmSuperviseTemplet.class.getName(), "main", content); });
		return t;
	}
}
