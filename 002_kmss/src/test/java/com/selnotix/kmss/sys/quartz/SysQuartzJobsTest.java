package com.selnotix.kmss.sys.quartz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.dbcenter.behavior.logger.FileLogger;
import com.selnotix.kmss.sys.authentication.identity.model.SysIdentityValidationCache;
import com.selnotix.kmss.sys.authentication.token.server.model.SysTokenInfo;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.sys.quartz.scheduler.CronExpression;
import com.selnotix.kmss.sys.quartz.service.ISysQuartzJobService;
import com.selnotix.kmss.sys.cluster.ClusterBehindLicence;
import com.selnotix.kmss.sys.log.model.SysLogJob;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.KmssSettings;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/**
 * The scheduler as the administrator: the tasks parts register in design.xml become system jobs at
 * system init, a job runs on its cron time and on demand (the behaviour log clean-up, which deletes
 * old files), and the job list, view, edit, enable and export pages.
 */
public class SysQuartzJobsTest {

	static final String A = "/sys/quartz/sys_quartz_job/sysQuartzJob.do", OK = "操作成功";

	/** The show page names the scheduler's next run time once its thread has worked it out. */
	static boolean nextRunShown() throws Exception {
		for (int i = 0; i < 100; i++) {
			if (KmssServer.pageGet("admin", A, "method", "show").body.contains("默认定时任务服务下次运行时间：20")) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	public void registersSchedulesAndRunsJobs() throws Exception {
		if (KmssSettings.runWith("behavior", "kmss.behavior.enabled", "true")) {
			return;
		}
		// the scheduler runs on the server the cluster's dispatcher center names (here the only one)
		ClusterBehindLicence.start();
		ISysQuartzJobService service = (ISysQuartzJobService) SpringBeanUtil.getBean("sysQuartzJobService");
		assertTrue(go("method", "systemInit").contains("定时任务初始化成功"));
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysQuartzJob.fdJobService='behaviorLogFileDeleteJob' and sysQuartzJob.fdIsSysJob=:sys");
		hql.setParameter("sys", Boolean.TRUE);
		SysQuartzJob sys = (SysQuartzJob) service.findFirstOne(hql);
		assertTrue(go("method", "list", "sysJob", "1", "rowsize", "1000").contains(">删除过期的行为日志文件</a>"));

		// a module's one-time job (as sysQuartzCoreService stores it) runs on its time
		String run = "quartz" + System.nanoTime();
		File dir = new File(FileLogger.getInstance().getLogFilePath());
		dir.mkdirs();
		File old = new File(dir, run + ".log.2000-01-01");
		old.createNewFile();
		long at = (System.currentTimeMillis() / 1000 + 6) * 1000;
		SysQuartzJob once = job(run + "once", SysQuartzModelContext.getCronExpression(new Date(at)));
		service.add(once);
		SysQuartzJob other = job(run + "other", "0 0 3 * * ?");
		service.add(other);
		// the run deletes the file; the scheduler's pass that handed it over drops the job, and commits a moment later
		while ((old.exists() || service.findByPrimaryKey(once.getFdId(), null, true) != null)
				&& System.currentTimeMillis() < at + 30000) {
			Thread.sleep(200);
		}
		assertFalse(old.exists());
		assertTrue(System.currentTimeMillis() >= at);
		assertTrue(nextRunShown());
		// the scheduler thread is woken to work its next time out again
		assertTrue(KmssServer.pageGet("admin", A, "method", "reschedule").body.contains("默认定时任务服务下次运行时间："));
		assertTrue(nextRunShown());

		String list = go("method", "list", "sysJob", "0", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "other</a>") && !list.contains(run + "once"));
		String view = go("method", "view", "fdId", other.getFdId());
		assertTrue(view.contains("<span id=\"fdCronExpression\">0 0 3 * * ?</span>"));
		assertTrue(go("method", "edit", "fdId", other.getFdId()).contains("value=\"behaviorLogFileDeleteJob\""));
		assertTrue(go("method", "update", "fdId", other.getFdId(), "fdJobService", "behaviorLogFileDeleteJob",
				"fdJobMethod", "execute", "fdCronExpression", "0 0 4 * * ?", "fdEnabled", "true").contains(OK));
		assertTrue(go("method", "view", "fdId", other.getFdId()).contains(">0 0 4 * * ?</span>"));
		assertTrue(go("method", "update", "fdId", other.getFdId(), "fdJobService", "behaviorLogFileDeleteJob",
				"fdJobMethod", "execute", "fdCronExpression", "0 0 x", "fdEnabled", "true")
						.contains("运行时间的表达式不正确"));

		// on demand
		File older = new File(dir, run + ".log.2001-01-01");
		older.createNewFile();
		assertTrue(go("method", "run", "fdId", sys.getFdId()).contains("已安排运行当前定时任务"));
		for (int i = 0; i < 100 && older.exists(); i++) {
			Thread.sleep(100);
		}
		assertFalse(older.exists());
		// the run's log, with what the job reported through its context
		HQLInfo logs = new HQLInfo();
		logs.setWhereBlock("sysLogJob.fdMessages like :file");
		logs.setParameter("file", "%" + older.getName() + "%");
		SysLogJob log = null;
		for (int i = 0; i < 50 && log == null; i++) {
			Thread.sleep(100);
			log = (SysLogJob) ((IBaseService) SpringBeanUtil.getBean("sysLogJobService")).findFirstOne(logs);
		}
		assertEquals("behaviorLogFileDeleteJob.execute()", log.getFdJobClass());
		assertTrue(log.getFdSuccess() && log.getFdEndTime() != null);

		// the jobs other parts register: passed validations and tokens past their time are dropped
		IBaseService caches = (IBaseService) SpringBeanUtil.getBean("sysIdentityValidationCacheService");
		SysIdentityValidationCache cache = new SysIdentityValidationCache();
		cache.setFdKey(run);
		cache.setFdIsAvailable(true);
		cache.setFdExpireTime(new Date(System.currentTimeMillis() - 1000));
		caches.add(cache);
		SysTokenInfo token = new SysTokenInfo();
		token.setFdValue(run);
		token.setFdInvalidation("0");
		token.setFdVisitEndPeriod(new Date(System.currentTimeMillis() - 1000));
		IBaseService base = (IBaseService) SpringBeanUtil.getBean("KmssBaseService");
		base.add(token);
		go("method", "run", "fdJobService", "sysIdentityValidationCacheService", "fdJobMethod", "clear");
		hql = new HQLInfo();
		hql.setWhereBlock("sysQuartzJob.fdJobService='sysTokenConfigService'");
		assertTrue(go("method", "run", "fdId", ((SysQuartzJob) service.findFirstOne(hql)).getFdId())
				.contains("已安排运行当前定时任务"));
		for (int i = 0; i < 100 && (caches.findByPrimaryKey(cache.getFdId(), null, true) != null
				|| "0".equals(((SysTokenInfo) base.findByPrimaryKey(token.getFdId(), SysTokenInfo.class, true))
						.getFdInvalidation())); i++) {
			Thread.sleep(100);
		}
		assertNull(caches.findByPrimaryKey(cache.getFdId(), null, true));
		assertEquals("1", ((SysTokenInfo) base.findByPrimaryKey(token.getFdId(), SysTokenInfo.class, true))
				.getFdInvalidation());

		assertTrue(go("method", "chgenabled", "List_Selected", sys.getFdId(), "fdEnabled", "false").contains(OK));
		assertTrue(go("method", "view", "fdId", sys.getFdId()).contains("<span id=\"fdEnabled\">false</span>"));
		assertTrue(go("method", "chgenabled", "List_Selected", sys.getFdId(), "fdEnabled", "true").contains(OK));
		// a job of a module is dropped when disabled
		assertTrue(go("method", "chgenabled", "List_Selected", other.getFdId(), "fdEnabled", "false").contains(OK));
		assertNull(service.findByPrimaryKey(other.getFdId(), null, true));
		// jobs are added by their modules, never from this screen
		KmssServer.Response add = KmssServer.page("admin", A, "method", "add");
		assertTrue(add.status == 500 && add.body.contains("UnexpectedRequestException"));

		HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(
				KmssServer.dispatch("admin", A, "method", "exportJob").getContentAsByteArray()));
		assertNotNull(book.getSheetAt(0).getRow(0));
		assertTrue(book.getSheetAt(0).getLastRowNum() >= 1);
		assertEquals(Boolean.TRUE, ((SysQuartzJob) service.findByPrimaryKey(sys.getFdId(), null, true)).getFdEnabled());
	}

	/** The command-line main prints the one-time cron expression of this second. */
	@Test
	public void printsTheCronExpressionOfNow() throws Exception {
		long before = System.currentTimeMillis() / 1000 * 1000;
		String cron = KmssServer.printed(() -> SysQuartzModelContext.main(new String[0]));
		assertTrue(cron.matches("\\d+ \\d+ \\d+ \\d+ \\d+ \\? \\d{4}"));
		Date next = new CronExpression(cron).getNextValidTimeAfter(new Date(before - 1));
		assertTrue(next.getTime() >= before && next.getTime() <= System.currentTimeMillis());
	}

	static SysQuartzJob job(String subject, String cron) {
		SysQuartzJob job = new SysQuartzJob();
		job.setFdSubject(subject);
		job.setFdJobService("behaviorLogFileDeleteJob");
		job.setFdJobMethod("execute");
		job.setFdCronExpression(cron);
		return job;
	}

	static String go(String... nameValues) throws Exception {
		return KmssServer.page("admin", A, nameValues).body;
	}
}
