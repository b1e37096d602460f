/*
 * Integration tests that run against a live server and check the workflow engine's definition
 * reading, process queue and scheduled jobs. Each test starts the server, reaches services as
 * Spring beans through SpringBeanUtil, and runs its reads and writes in transactions it begins and
 * commits itself. Names and ids are built from System.nanoTime(), so rows left by earlier runs do
 * not match. The helper process() saves a running process whose detail holds three nodes and
 * commits it, and its returned id is what the REST and service calls look up. The queue test holds
 * a named database lock while it adds and reads tasks.
 */
package com.selnotix.kmss.sys.lbpm.engine;

import static com.selnotix.kmss.test.KmssServer.pageJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel.ExternalModel;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQueue;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionService;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.queue.IProcessQueueService;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.queue.ProcessQueueParamResolver;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.log.model.SysLogJob;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzDispatcher;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.transaction.TransactionStatus;

/** The engine's jobs: the definition detail of a process on its REST path, the process queue, its scheduled tasks. */
public class SysLbpmEngineJobsTest {

	/**
	 * REST path for a process's definition detail; it takes processId and an optional nodeId as
	 * query parameters, and the JSON body is checked as plain text.
	 */
	static final String DETAIL = "/data/sys-lbpm/lbpmProcessDefinitionDetail/getDataList";

	@Test
	public void answersTheDefinitionOfAProcessAndItsNodes() throws Exception {
		// The server has to be up before any page or bean is reached.
		KmssServer.start();
		// Both process names share this unique prefix: run + "a" and run + "b".
		String run = "p" + System.nanoTime();
		String one = process(run + "a"), two = process(run + "b");
		String a = pageJson("admin", DETAIL + "?processId=" + one, "{}").body;
		// The detail XML sits inside a JSON string, so the quotes around the process name arrive
		// escaped as \"; N2 is the review node's id written by process().
		assertTrue(a, a.contains("name=\\\"" + run + "a\\\"") && a.contains("N2"));
		// With nodeId=N2 only that node comes back, so the review node type appears and the end
		// node N3 does not.
		String b = pageJson("admin", DETAIL + "?processId=" + two + "&nodeId=N2", "{}").body;
		assertTrue(b, b.contains("reviewNode") && !b.contains("endNode"));
		// run is only a name prefix and no process has it as an id, so the query yields an empty
		// data array.
		String none = pageJson("admin", DETAIL + "?processId=" + run, "{}").body;
		assertTrue(none, none.contains("\"data\":[]"));
	}

	@Test
	public void readsAProcessThroughItsRegisteredNodesAndOperations() throws Exception {
		KmssServer.start();
		String run = "r" + System.nanoTime(), one = process(run);
		ProcessDefinitionService defs = (ProcessDefinitionService) SpringBeanUtil.getBean("lbpmProcessDefinitionService");
		// The definition is read inside its own transaction and committed straight away; the
		// assertions below only use the object it returned.
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		ProcessDefinition def = defs.getDefinitionByInstanceId(one).getDefinition();
		TransactionUtils.getTransactionManager().commit(status);
		// N1, N2 and N3 are the ids process() writes as startNode, reviewNode and endNode.
		assertEquals("startNode", def.findActivity("N1").getType());
		assertEquals("reviewNode", def.findActivity("N2").getType());
		assertEquals("endNode", def.findActivity("N3").getType());
		List<String> ops = new ArrayList<String>();
		// Operations a "handler" may take on a reviewNode of an LbpmProcess; the next check shows
		// an endNode offers the handler none.
		for (OperationType op : OperationTypeManager.getInstance().getOperationsByNode("reviewNode",
				LbpmProcess.class.getName(), "handler")) {
			ops.add(op.getType());
		}
		assertTrue(ops.toString(), ops.contains("handler_pass") && ops.contains("handler_refuse"));
		assertTrue(OperationTypeManager.getInstance().getOperationsByNode("endNode", LbpmProcess.class.getName(),
				"handler").isEmpty());
		// a template (of a flow that design.xml names) deployed twice: its last version read first, its first is still there
		InternalProcessDefinitionService internal = (InternalProcessDefinitionService) SpringBeanUtil
				.getBean("lbpmProcessDefinitionServiceTarget");
		// Same template id run on both passes, each deployment in its own transaction, so the
		// second one is stored as version 2 beside version 1.
		for (int i = 0; i < 2; i++) {
			TransactionUtils.doInNewTransaction(() -> { internal.deployNewDefinition(run,
					"com.selnotix.kmss.km.resource.model.KmResourceInfo", "mainResource",
					"<process name=\"" + run + "\"><nodes><startNode id=\"N1\" name=\"s\"/><endNode id=\"N2\" name=\"e\"/></nodes>"
							+ "<lines><line id=\"L1\" startNodeId=\"N1\" endNodeId=\"N2\"/></lines></process>"); });
		}
		// The versions are read into locals and the transaction is committed in finally even if a
		// getter throws; the asserts run after the commit.
		status = TransactionUtils.beginNewTransaction();
		int last, all;
		boolean first;
		try {
			InternalProcessDefinitionInfo versions = internal.getDefinitionByDefinitionTemplateId(run);
			last = versions.getLast().getDefinition().getVersion();
			first = versions.getVersion(1) != null;
			all = versions.listAll().size();
		} finally {
			TransactionUtils.getTransactionManager().commit(status);
		}
		// Two deployments: the latest is version 2, version 1 can still be fetched, and two
		// versions are listed in all.
		assertEquals(2, last);
		assertTrue("version 1", first);
		assertEquals(2, all);
	}

	@Test
	public void queuesTasksOfAProcess() throws Exception {
		KmssServer.start();
		IProcessQueueService queue = (IProcessQueueService) SpringBeanUtil.getBean("lbpmProcessQueueService");
		String root = "q" + System.nanoTime();
		// no test JVM runs the cluster's flow workers meanwhile: they would take these tasks up
		try (Connection alone = KmssServer.namedLock("kmss.test.cluster")) {
			// Both tasks are added in one transaction and committed before any read, so the
			// queries below see them.
			TransactionStatus status = TransactionUtils.beginNewTransaction();
			for (int i = 0; i < 2; i++) {
				// Each task is its own root (process id and root id both equal root), with task
				// ids root0 and root1.
				LbpmQueue task = new LbpmQueue();
				task.setFdProcessId(root);
				task.setFdRootProcessId(root);
				task.setFdTaskId(root + i);
				task.setFdCreateTime(System.currentTimeMillis());
				queue.add(task);
			}
			TransactionUtils.getTransactionManager().commit(status);
			// the tasks' load: "default", or once a cluster-ready event has started the business client, a worker's
			String load = queue.getEarliestTask(root).getFdDistributeId();
			// At least 2 and not exactly 2, since other tasks may share the same load.
			assertTrue(queue.getCount(load) >= 2);
			assertTrue(queue.getRootProcessIds(Collections.singletonList(load)).contains(root));
			assertEquals(root, queue.getEarliestTask(root).getFdRootProcessId());
			// root is passed where load ids are expected; no task's load equals it, so nothing is
			// found.
			assertTrue(queue.getRootProcessIds(Collections.singletonList(root)).isEmpty());
		}
		// a task's parameter with a form whose field is empty (null) reads back, without that field
		Map<String, Object> form = new HashMap<String, Object>();
		// Three fields: a value, a null and an empty array; only the null one is expected to drop
		// out.
		form.put("fdSubject", root);
		form.put("fdEmpty", null);
		form.put("fdNone", new String[0]);
		// ExternalModel is implemented as a lambda that returns this map as its external values.
		ExternalModel external = () -> form;
		ProcessQueueParamResolver params = queue.getParamResolver();
		// getParameter packs the operation parameters and the external model into one parameter;
		// resolveParameter unpacks it into a map keyed by ParamKey, and the EXTERNALMODEL entry is
		// cast back to read its values.
		Map<String, Object> read = ((ExternalModel) params.resolveParameter(params.getParameter(
				new OperationParameters(), external)).get(ProcessQueueParamResolver.ParamKey.EXTERNALMODEL)).getExternalValues();
		// Each expected key is removed as it is checked, so the final isEmpty proves fdEmpty is
		// gone and nothing was added.
		assertEquals(root, read.remove("fdSubject"));
		assertEquals(0, ((String[]) read.remove("fdNone")).length);
		assertTrue(read.toString(), read.isEmpty());
	}

	@Test
	public void runsItsScheduledTasks() throws Exception {
		KmssServer.start();
		// Action path of the quartz job pages; method selects the operation and the body is
		// checked for its success message.
		String q = "/sys/quartz/sys_quartz_job/sysQuartzJob.do";
		assertTrue(KmssServer.page("admin", q, "method", "systemInit").body.contains("定时任务初始化成功"));
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		// a waiting process of ten days ago whose document is there (the process itself) is kept
		AccessManager access = (AccessManager) SpringBeanUtil.getBean("accessManager");
		LbpmProcess old = new LbpmProcess();
		// The id is generated from a time ten days back, so the process looks ten days old.
		old.setFdId(IDGenerator.generateID(new Date(System.currentTimeMillis() - 10 * 86400000L)));
		old.setFdName("old" + System.nanoTime());
		// Status "10" is the waiting state the comment above means; the model name makes the
		// process its own document.
		old.setFdStatus("10");
		old.setFdModelName(LbpmProcess.class.getName());
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		// Saved and committed at once, so the job threads can see the row.
		access.save(old);
		TransactionUtils.getTransactionManager().commit(status);
		// Both system jobs are found by their fdJobService name and run through the page's "run"
		// method.
		for (String task : new String[] { "lbpmDeleteUnavailableProcess", "lbpmProcessQueueService" }) {
			HQLInfo hql = new HQLInfo();
			// fdIsSysJob=true restricts the match to system jobs, and findFirstOne takes the first
			// match.
			hql.setWhereBlock("sysQuartzJob.fdJobService=:task and sysQuartzJob.fdIsSysJob=:sys");
			hql.setParameter("task", task);
			hql.setParameter("sys", Boolean.TRUE);
			SysQuartzJob job = (SysQuartzJob) service("sysQuartzJobService").findFirstOne(hql);
			assertTrue(KmssServer.page("admin", q, "method", "run", "fdId", job.getFdId()).body
					.contains("已安排运行当前定时任务"));
		}
		// Message prefix the delete job writes when it reports how many instances it removed.
		String done = "本次删除的无效流程实例数为：";
		SysLogJob log = null;
		// the job's log row is written when it starts, its messages when it ends
		for (int i = 0; i < 300 && (log == null || log.getFdMessages() == null || !log.getFdMessages().contains(done)); i++) {
			Thread.sleep(100);
			HQLInfo logs = new HQLInfo();
			// Job class prefix match on the delete job, limited to runs that started in the last
			// 60 seconds; the window is recomputed on each try.
			logs.setWhereBlock("sysLogJob.fdJobClass like :task and sysLogJob.fdStartTime >= :from");
			logs.setParameter("task", "lbpmDeleteUnavailableProcess%");
			logs.setParameter("from", new Date(System.currentTimeMillis() - 60000));
			log = (SysLogJob) service("sysLogJobService").findFirstOne(logs);
		}
		// The log is put in the assertion message so a failure shows what was found.
		assertTrue(String.valueOf(log), log != null && String.valueOf(log.getFdMessages()).contains(done));
		status = TransactionUtils.beginNewTransaction();
		// The job ran, yet the old waiting process is still there under its name.
		assertEquals(old.getFdName(), access.get(LbpmProcess.class, old.getFdId(), true).getFdName());
		TransactionUtils.getTransactionManager().commit(status);
	}

	/**
	 * Looks a bean up by name and casts it to IBaseService.
	 */
	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	/**
	 * Saves a process with status "20" whose model name is LbpmProcess and whose model id is its
	 * own fdId, so the process is its own document; returns that id.
	 */
	static String process(String name) throws Exception {
		AccessManager access = (AccessManager) SpringBeanUtil.getBean("accessManager");
		LbpmProcess p = new LbpmProcess();
		p.setFdName(name);
		p.setFdStatus("20");
		p.setFdLoadType(0);
		p.setFdCreateTime(new Date());
		p.setFdModelName(LbpmProcess.class.getName());
		p.setFdModelId(p.getFdId());
		// Detail XML with N1 start, N2 review named after the process, and N3 end, without any
		// lines.
		p.setFdDetail("<process name=\"" + name + "\"><nodes><startNode id=\"N1\"/><reviewNode id=\"N2\" name=\""
				+ name + "\"/><endNode id=\"N3\"/></nodes></process>");
		// Committed in its own transaction so the REST request and later transactions can read it.
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		access.save(p);
		TransactionUtils.getTransactionManager().commit(status);
		return p.getFdId();
	}
}
