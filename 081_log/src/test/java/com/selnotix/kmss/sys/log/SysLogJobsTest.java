package com.selnotix.kmss.sys.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.log.model.SysLogApp;
import com.selnotix.kmss.sys.log.model.SysLogBak;
import com.selnotix.kmss.sys.log.model.SysLogError;
import com.selnotix.kmss.sys.log.model.SysLogOrganization;
import com.selnotix.kmss.sys.log.service.ISysLogLogoutService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/** The log screens as the administrator: entries written by the log services, listed and viewed. */
public class SysLogJobsTest {

	static final String L = "/sys/log/";

	@BeforeClass
	public static void start() throws Exception {
		KmssServer.start();
	}

	@Test
	public void listsAndViewsTheDatabaseLogs() throws Exception {
		String n = Long.toString(System.nanoTime());
		SysOrgElement admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin");
		// the application log of one operator, and its (empty) backup
		for (String m : new String[] { "a", "b" }) {
			SysLogApp app = new SysLogApp();
			app.setFdCreateTime(new Date());
			app.setFdOperatorId(n);
			app.setFdOperator("admin");
			app.setFdUrl("/app/" + m + n);
			service("sysLogAppService").add(app);
		}
		String list = go("sys_log_app/sysLogApp.do", "method", "list", "q.fdOperatorId", n, "rowsize", "1000");
		assertTrue(list, list.contains("/app/a" + n) && list.contains("/app/b" + n) && list.contains("<p id=\"total\">2</p>"));
		assertFalse(go("sys_log_app/sysLogApp.do", "method", "list", "q.fdOperatorId", n, "isBak", "true").contains("/app/a" + n));
		// the error log: listed, one entry viewed, an unknown one refused
		String err = null;
		for (String m : new String[] { "a", "b" }) {
			SysLogError e = new SysLogError();
			e.setFdCreateTime(new Date());
			e.setFdOperatorId(n);
			e.setFdUrl("/err/" + m + n);
			e.setFdErrorInfo("trace " + m + n);
			err = service("sysLogErrorService").add(e);
		}
		list = go("sys_log_error/sysLogError.do", "method", "list", "q.fdOperatorId", n, "rowsize", "1000");
		assertTrue(list, list.contains("/err/a" + n) && list.contains("/err/b" + n));
		assertTrue(go("sys_log_error/sysLogError.do", "method", "view", "fdId", err).contains("<span id=\"fdErrorInfo\">trace b" + n));
		assertTrue(go("sys_log_error/sysLogError.do", "method", "view", "fdId", "x" + n).contains("记录不存在或已被删除"));
		// a logout, and the administrator's password changes through the organization log
		((ISysLogLogoutService) SpringBeanUtil.getBean("sysLogLogoutService")).saveLogoutInfo("10.9." + n, admin);
		assertTrue(go("sys_log_logout/sysLogLogout.do", "method", "list", "rowsize", "1000").contains("10.9." + n));
		for (String m : new String[] { "savePwd", "saveMyPwd" }) {
			SysLogOrganization org = new SysLogOrganization();
			org.setFdCreateTime(new Date());
			org.setFdIp(m + n);
			org.setFdOperator("admin");
			org.setFdParaMethod(m);
			service("sysLogOrganizationService").add(org);
		}
		list = go("sys_log_change_pwd/sysLogChangePwd.do", "method", "list", "rowsize", "1000");
		assertTrue(list, list.contains("savePwd" + n) && list.contains("saveMyPwd" + n) && list.contains("重置密码"));
		// the months of a year to back up; a backup with nothing selected is refused
		int year = 3000 + (int) (System.nanoTime() % 5000);
		String bak = service("sysLogBakService").add(new SysLogBak(year, 3));
		service("sysLogBakService").add(new SysLogBak(year, 4));
		list = go("sys_log_bak/sysLogBak.do", "method", "list", "q.fdYear", Integer.toString(year));
		assertTrue(list, list.contains("<p id=\"total\">2</p>"));
		assertTrue(go("sys_log_bak/sysLogBak.do", "method", "desc", "fdId", bak, "fdDesc", "d" + n).contains("\"status\":true"));
		assertTrue(go("sys_log_bak/sysLogBak.do", "method", "list", "q.fdYear", Integer.toString(year)).contains("d" + n));
		assertTrue(go("sys_log_bak/sysLogBak.do", "method", "desc", "fdId", "").contains("\"status\":false"));
		assertFalse(go("sys_log_bak/sysLogBak.do", "method", "backup").contains("操作成功"));
		// the logs kept in Elasticsearch: no log.elastic.urls here, so the system log is an empty page;
		// a notify log without its month and an audit of no operation are refused
		assertTrue(go("sys_log_system/sysLogSystem.do", "method", "list").contains("<p id=\"empty\">"));
		assertTrue(go("sys_log_notify/sysLogNotify.do", "method", "list").contains("请选择年份和月份"));
		assertTrue(go("sys_log_user_oper/sysLogUserOper.do", "method", "audit", "fdDesc", n).contains("请选择记录"));
	}

	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", L + path, nameValues).body;
	}
}
