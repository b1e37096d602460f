package com.selnotix.kmss.sys.auditlog;

import static com.selnotix.kmss.test.KmssServer.dispatch;
import static org.junit.Assert.assertEquals;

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

	private static final String JSP = "/sys/auditlog/sys_auditlog/sysAuditlog_";

	private static final String CONFIG = "/sys/auditlog/sys_auditlog_config/sysAuditlogConfig.do";

	private static final String RUN = "audit" + System.nanoTime();

	@Test
	public void settings() throws Exception {
		// logs move after a year (the defaults, which the backup below counts on)
		dispatch("admin", CONFIG, "method", "update", "modelName", SysAuditlogConfig.class.getName(),
				"value(backupInterval)", "1", "value(backupUnit)", "1");
		assertEquals("1", new SysAuditlogConfig().getDataMap().get("backupInterval"));
		assertEquals(new SysAuditlogConfig().getJSPUrl(), dispatch("admin", CONFIG, "method", "edit", "modelName",
				SysAuditlogConfig.class.getName()).getForwardedUrl());
	}

	@Test
	public void listAndSearch() throws Exception {
		assertEquals(JSP + "list.jsp", dispatch("admin", DO, "method", "list", "q.fdbuckupTime", "0").getForwardedUrl());
		assertEquals(JSP + "list.jsp", dispatch("admin", DO, "method", "list", "q.fdbuckupTime", "0", "q.fdSubject",
				RUN, "q.fdOperator", "admin", "q.fdOptType", "3", "q.fdModelName", "a", "q.fdModelName", "b",
				"orderby", "sysAuditlog.fdCreateTime", "ordertype", "down").getForwardedUrl());
	}

	@Test
	public void viewAndDelete() throws Exception {
		String id = log(new Date());
		assertEquals(JSP + "view.jsp", dispatch("admin", DO, "method", "view", "fdId", id).getForwardedUrl());
		dispatch("admin", DO, "method", "deleteall", "List_Selected", id);
		assertEquals(null, service().findByPrimaryKey(id, null, true));
	}

	@Test
	public void moduleList() throws Exception {
		assertEquals("/sys/auditlog/sys_auditlog/lui_source.jsp",
				dispatch("admin", DO, "method", "getModuleList").getForwardedUrl());
	}

	@Test
	public void backup() throws Exception {
		String id = log(new Date(1000));
		service().backAuditLog(new SysQuartzJobContextImp(new SysLogJob(), null) {
		});
		String key = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
		assertEquals(null, service().findByPrimaryKey(id, null, true));
		assertEquals(JSP + "list.jsp", dispatch("admin", DO, "method", "list", "q.fdbuckupTime", key).getForwardedUrl());
		assertEquals(JSP + "view.jsp",
				dispatch("admin", DO, "method", "view", "fdId", id, "fdBackUpKey", key).getForwardedUrl());
	}

	private static ISysAuditlogService service() throws Exception {
		KmssServer.start();
		return (ISysAuditlogService) SpringBeanUtil.getBean("sysAuditlogService");
	}

	/** Adds a deletion logged at the given time. */
	private static String log(Date time) throws Exception {
		SysAuditlog log = new SysAuditlog();
		log.setFdCreateTime(time);
		log.setFdOperator("admin");
		log.setFdOptType(3);
		log.setFdSubject(RUN);
		return service().add(log);
	}
}
