/*
 * Runs the audit log's web screens as admin through KmssServer.page and checks the returned HTML.
 * Records are inserted directly through sysAuditlogService by log(), and each carries the
 * run-unique subject RUN, so a list filtered on q.fdSubject only ever sees this run's records. A
 * q.fdbuckupTime of "0" searches the current records, while a year key searches what backAuditLog
 * moved into the backup store. service() starts the program itself, so any test can run first.
 */
package com.selnotix.kmss.sys.auditlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.auditlog.model.SysAuditlog;
import com.selnotix.kmss.sys.auditlog.model.SysAuditlogConfig;
import com.selnotix.kmss.sys.auditlog.service.ISysAuditlogService;
import com.selnotix.kmss.sys.log.model.SysLogJob;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzJobContextImp;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** The audit log jobs as the administrator. */
public class SysAuditlogJobsTest {

	private static final String DO = "/sys/auditlog/sys_auditlog/sysAuditlog.do";

	private static final String CONFIG = "/sys/auditlog/sys_auditlog_config/sysAuditlogConfig.do";

	/**
	 * Differs on every class load, so records from earlier runs never match the subject filter.
	 */
	private static final String RUN = "audit" + System.nanoTime();

	@Test
	public void settings() throws Exception {
		// logs move after a year (the defaults, which the backup below counts on)
		assertTrue(go(CONFIG, "method", "update", "modelName", SysAuditlogConfig.class.getName(),
				"value(backupInterval)", "1", "value(backupUnit)", "1").contains("操作成功"));
		// Reads the saved configuration back directly, which shows the update was stored and not
		// only reported.
		assertEquals("1", new SysAuditlogConfig().getDataMap().get("backupInterval"));
		assertTrue(go(CONFIG, "method", "edit", "modelName", SysAuditlogConfig.class.getName())
				.contains("name=\"value(backupInterval)\" value=\"1\""));
		// An unknown config class name gives the failure page rather than a form.
		assertTrue(go(CONFIG, "method", "edit", "modelName", "no.such.Config").contains("操作失败"));
	}

	@Test
	public void listAndSearch() throws Exception {
		String one = log(new Date()), two = log(new Date());
		String list = go(DO, "method", "list", "q.fdbuckupTime", "0", "q.fdSubject", RUN);
		assertTrue(list.contains("fdId=" + one) && list.contains("fdId=" + two));
		// Operator admin and type 3 match the records log() writes, but those records have no
		// model name. The filter on model names a and b therefore leaves none, and the page shows
		// its empty marker; sorting by time descending must still work on an empty result.
		assertTrue(go(DO, "method", "list", "q.fdbuckupTime", "0", "q.fdSubject", RUN, "q.fdOperator", "admin",
				"q.fdOptType", "3", "q.fdModelName", "a", "q.fdModelName", "b", "orderby", "sysAuditlog.fdCreateTime",
				"ordertype", "down").contains("<p id=\"empty\">"));
	}

	@Test
	public void viewAndDelete() throws Exception {
		String id = log(new Date());
		assertTrue(go(DO, "method", "view", "fdId", id).contains("<td id=\"fdSubject\">" + RUN + "</td>"));
		go(DO, "method", "deleteall", "List_Selected", id);
		// After deleteall the record is gone from the live table, so the primary-key lookup gives
		// null.
		assertEquals(null, service().findByPrimaryKey(id, null, true));
	}

	@Test
	public void moduleList() throws Exception {
		assertTrue(go(DO, "method", "getModuleList").startsWith("["));
	}

	@Test
	public void backup() throws Exception {
		// Date(1000) is one second after the epoch, far older than the one-year interval, so the
		// backup job must move this record.
		String id = log(new Date(1000));
		service().backAuditLog(new SysQuartzJobContextImp(new SysLogJob(), null) {
		});
		// The test expects the backup table to be keyed by the previous calendar year: for a
		// current year Y, key is Y-1.
		String key = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
		// Moved, not copied: the live table no longer holds the record.
		assertEquals(null, service().findByPrimaryKey(id, null, true));
		assertTrue(go(DO, "method", "list", "q.fdbuckupTime", key, "q.fdSubject", RUN).contains(id));
		// sorted by the operator id, whose property name begins with another's (fdOperator)
		assertTrue(go(DO, "method", "list", "q.fdbuckupTime", key, "q.fdSubject", RUN, "orderby",
				"sysAuditlog.fdOperatorId").contains(id));
		// Viewing a backed-up record needs fdBackUpKey as well as fdId, or the record would be
		// looked up in the live table.
		assertTrue(go(DO, "method", "view", "fdId", id, "fdBackUpKey", key).contains("<td id=\"fdSubject\">" + RUN));
	}

	/**
	 * Returns only the response body, posted with the given name/value pairs as admin.
	 */
	private static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}

	private static ISysAuditlogService service() throws Exception {
		KmssServer.start();
		return (ISysAuditlogService) SpringBeanUtil.getBean("sysAuditlogService");
	}

	/** Adds a deletion logged at the given time. */
	private static String log(Date time) throws Exception {
		// Fills only time, operator, type and subject. IP, model name and model id stay null,
		// which the empty-result search relies on.
		SysAuditlog log = new SysAuditlog();
		log.setFdCreateTime(time);
		log.setFdOperator("admin");
		log.setFdOptType(3);
		log.setFdSubject(RUN);
		return service().add(log);
	}
}
