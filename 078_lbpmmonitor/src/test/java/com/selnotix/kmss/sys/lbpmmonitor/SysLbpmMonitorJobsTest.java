/*
 * Drives the process monitor's call-log screens end to end against a started server. Each test
 * tags its data with System.nanoTime and publishes InterfaceLogEvent objects for one process
 * inside a transaction. It then finds the stored Interfacelog row by its transfer system through
 * an HQL where block, and matches fragments of the list and view pages. The second test reads the
 * same view as a new person, once without and once with the flow administrators' role.
 */
package com.selnotix.kmss.sys.lbpmmonitor;

import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.institution.model.KmInstitutionKnowledgeAbolish;
import com.selnotix.kmss.sys.authorization.SysAuthJobsTest;
import com.selnotix.kmss.sys.lbpm.engine.LbpmEngineTasksJobsTest;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmext.event.InterfaceLogEvent;
import com.selnotix.kmss.sys.lbpmmonitor.model.Interfacelog;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Date;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.transaction.TransactionStatus;

/** The process monitor: the calls a process made to other systems, listed and read; the module criteria. */
public class SysLbpmMonitorJobsTest {

	/**
	 * L is the call-log action and C the criteria action; both are passed to KmssServer.page
	 * followed by name and value pairs.
	 */
	static final String L = "/sys/lbpmmonitor/interfacelog/interfacelog.do",
			C = "/sys/lbpmmonitor/sys_lbpmmonitor_criteria/sysLbpmMonitorCriteria.do";

	@Test
	public void listsTheCallsOfAProcess() throws Exception {
		KmssServer.start();
		// The nanosecond tag keeps this run's names apart from rows left by earlier runs, so the
		// contains checks match only this run's data.
		String run = "il" + System.nanoTime();
		LbpmProcess process = new LbpmProcess();
		process.setFdName(run);
		process.setFdStatus("20");
		// With the log class as its model name, the process has no document behind it, which is
		// the case the missing-document check relies on.
		process.setFdModelName(Interfacelog.class.getName());
		// The process is committed in its own transaction before any event is published, so it
		// already exists when the events and later page requests are handled.
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		((AccessManager) SpringBeanUtil.getBean("accessManager")).save(process);
		TransactionUtils.getTransactionManager().commit(status);
		ApplicationContext context = SpringBeanUtil.getApplicationContext();
		// as a robot node publishes them, inside the transaction of the process
		status = TransactionUtils.beginNewTransaction();
		// Two systems, suffixed a and b, give two log rows for one process; the checks look at the
		// link text of one and the result cell of the other.
		for (String system : new String[] { run + "a", run + "b" }) {
			InterfaceLogEvent event = new InterfaceLogEvent(context);
			event.setLbpmProcessId(process.getFdId());
			event.setFdModelName(process.getFdModelName());
			event.setTransferSystem(system);
			event.setInterfaceAddress("http://127.0.0.1/" + system);
			event.setTransferResult("ok " + system);
			event.setExcutBeginTime(new Date());
			event.setExcutEntTime(new Date());
			context.publishEvent(event);
		}
		TransactionUtils.getTransactionManager().commit(status);
		// A rowsize of 1000 keeps both rows on one page.
		String list = KmssServer.page("admin", L, "method", "getInterfaceExecutionRecordByProcessId", "processId",
				process.getFdId(), "rowsize", "1000").body;
		assertTrue(list, list.contains(">" + run + "a</a>") && list.contains(">ok " + run + "b</td>"));
		// the process's document and module are gone, and the list says so where the subject stands
		assertTrue(list, list.contains("<td>文档已不存在[" + Interfacelog.class.getName() + "]所在模块已被移除</td>"));
		// The run tag used as processId names no process, so the page must show the empty-list
		// marker.
		assertTrue(KmssServer.page("admin", L, "method", "getInterfaceExecutionRecordByProcessId", "processId", run)
				.body.contains("id=\"empty\""));
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("interfacelog.transferSystem=:system");
		hql.setParameter("system", run + "b");
		// findFirstOne returns the row of system b, and its id opens the view page.
		Interfacelog log = (Interfacelog) ((IBaseService) SpringBeanUtil.getBean("interfacelogService")).findFirstOne(hql);
		String view = KmssServer.page("admin", L, "method", "view", "fdId", log.getFdId()).body;
		assertTrue(view, view.contains("<span id=\"interfaceAddress\">http://127.0.0.1/" + run + "b</span>"));
		// The criteria method must answer with a JSON array.
		assertTrue(KmssServer.page("admin", C, "method", "criteria").body.startsWith("["));
		// the portlet's modules on its REST path (no module of this build declares a workflow yet)
		String modules = KmssServer.pageJson("admin", "/data/sys-lbpmmonitor/sysLbpmMonitorPortlet/listModel", "{}").body;
		assertTrue(modules, modules.contains("\"success\":true") && modules.contains("moduleName"));
	}

	/** A call that a document's process made, read by a user who is no administrator only with the flow administrators' role. */
	@Test
	public void flowAdministratorsReadTheCallsOfAProcess() throws Exception {
		// The id from abolishAtReview becomes the event's process id, and the abolish document
		// class becomes its model, so the call belongs to a document's process.
		String run = "iv" + System.nanoTime(), id = LbpmEngineTasksJobsTest.abolishAtReview(run);
		ApplicationContext context = SpringBeanUtil.getApplicationContext();
		InterfaceLogEvent event = new InterfaceLogEvent(context);
		event.setLbpmProcessId(id);
		event.setFdModelName(KmInstitutionKnowledgeAbolish.class.getName());
		event.setTransferSystem(run);
		event.setInterfaceAddress("http://127.0.0.1/" + run);
		// doInNewTransaction wraps the publish in a transaction, as the first test does with
		// explicit begin and commit.
		TransactionUtils.doInNewTransaction(() -> context.publishEvent(event));
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("interfacelog.transferSystem=:system");
		hql.setParameter("system", run);
		String log = ((Interfacelog) ((IBaseService) SpringBeanUtil.getBean("interfacelogService")).findFirstOne(hql)).getFdId();
		// views[0] is read without the role and views[1] with it, as the two assertions below
		// expect.
		String[] views = SysAuthJobsTest.withoutAndWith(SysAuthJobsTest.person(run), "ROLE_SYS_LBPM_ADMIN",
				() -> KmssServer.page(run, L, "method", "view", "fdId", log).body);
		// Without the role, the page must be the failure page and must show no interface address
		// at all.
		assertTrue(views[0], views[0].contains("操作失败") && !views[0].contains("interfaceAddress"));
		assertTrue(views[1], views[1].contains("<span id=\"interfaceAddress\">http://127.0.0.1/" + run + "</span>"));
	}
}
