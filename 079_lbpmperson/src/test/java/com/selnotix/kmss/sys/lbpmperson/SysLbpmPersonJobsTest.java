/*
 * Integration tests that start the server, insert processes or template cache rows as the admin
 * user, and then check the summary pages or the scheduled job against them. Each test commits its
 * inserts in a new transaction before it requests a page, so the page can see them. Counts come
 * from last, which takes the final entry of a chart's JSON, and go, which fetches a page body as
 * admin.
 */
package com.selnotix.kmss.sys.lbpmperson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmperson.model.LbpmPersonTemplateCache;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzDispatcher;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.transaction.TransactionStatus;

/** One's own processes as the administrator: the processes one created counted by month, the create page, the template cache. */
public class SysLbpmPersonJobsTest {

	/**
	 * C is requested with listCreateDoc and S with listCreateSummary, both through go.
	 */
	static final String C = "/sys/lbpmperson/sys_lbpmperson_create/sysLbpmPersonCreate.do",
			S = "/sys/lbpmperson/sys_lbpmperson_summary/sysLbpmPersonSummary.do";

	@Test
	public void countsTheProcessesOneCreated() throws Exception {
		KmssServer.start();
		// Current year and month in the pattern of the chart labels, so last can check that the
		// chart ends with this month.
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		// Taken before inserting, so processes already in this month don't affect the comparison.
		int before = last(go(S, "method", "listCreateSummary"), month);
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		for (int i = 0; i < 2; i++) {
			LbpmProcess p = new LbpmProcess();
			// The nanoTime suffix gives each of the two processes its own name and template id.
			p.setFdName("lp" + System.nanoTime());
			p.setFdStatus("20");
			p.setFdCreator(((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService"))
					.loadUserByUsername("admin").getPerson());
			p.setFdCreateTime(new Date());
			p.setFdCreateMonth(month);
			p.setFdTemplateModelId("t" + System.nanoTime());
			p.setFdModelName(LbpmProcess.class.getName());
			((AccessManager) SpringBeanUtil.getBean("accessManager")).save(p);
		}
		TransactionUtils.getTransactionManager().commit(status);
		// At least two more rather than exactly two, since processes created meanwhile also raise
		// the count.
		assertTrue(last(go(S, "method", "listCreateSummary"), month) >= before + 2);
		assertTrue(go(C, "method", "listCreateDoc").contains("id=\"frequent\""));
	}

	/** The processes created on one day, on the chart of the days: one deleted since is not among them. */
	@Test
	public void leavesDeletedProcessesOutOfTheDailyCount() throws Exception {
		KmssServer.start();
		// a second of a day long past, that no other process was created in
		Calendar at = Calendar.getInstance();
		// Base moment at noon with milliseconds cleared, so the window below starts on a whole
		// second.
		at.set(2001, Calendar.JANUARY, 1, 12, 0, 0);
		at.set(Calendar.MILLISECOND, 0);
		// Microseconds folded into 0 to 10,799,999; for example 7,205 moves the base two days and
		// five seconds forward, spreading runs over 3,000 days of an hour each.
		long second = Math.floorMod(System.nanoTime() / 1000, 3000L * 3600);
		at.add(Calendar.DATE, (int) (second / 3600));
		at.add(Calendar.SECOND, (int) (second % 3600));
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		// deleted takes 0 then 1, so one process stays live and the other is flagged deleted, both
		// at the same second.
		for (int deleted = 0; deleted < 2; deleted++) {
			LbpmProcess p = new LbpmProcess();
			p.setFdName("ld" + System.nanoTime());
			p.setFdStatus("20");
			p.setFdCreator(((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService"))
					.loadUserByUsername("admin").getPerson());
			p.setFdCreateTime(at.getTime());
			p.setDocDeleteFlag(deleted);
			p.setFdModelName(LbpmProcess.class.getName());
			((AccessManager) SpringBeanUtil.getBean("accessManager")).save(p);
		}
		TransactionUtils.getTransactionManager().commit(status);
		long time = at.getTimeInMillis();
		// startTime and endTime are epoch milliseconds one second apart, around the chosen second.
		String chart = go(S, "method", "listCreateSummary", "startTime", String.valueOf(time), "endTime",
				String.valueOf(time + 1000));
		// Only the live process may be counted, so the entry labelled with the chosen day must be
		// exactly 1.
		assertEquals(1, last(chart, new SimpleDateFormat("yyyy-MM-dd").format(at.getTime())));
	}

	@Test
	public void rebuildsTheTemplateCacheOnSchedule() throws Exception {
		KmssServer.start();
		String q = "/sys/quartz/sys_quartz_job/sysQuartzJob.do";
		IBaseService caches = (IBaseService) SpringBeanUtil.getBean("lbpmPersonTemplateCacheService");
		LbpmPersonTemplateCache stale = new LbpmPersonTemplateCache();
		stale.setFdName("stale" + System.nanoTime());
		caches.add(stale);
		assertTrue(KmssServer.page("admin", q, "method", "systemInit").body.contains("定时任务初始化成功"));
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		HQLInfo hql = new HQLInfo();
		// Selects the system job whose service bean is lbpmPersonQuartzService.
		hql.setWhereBlock("sysQuartzJob.fdJobService='lbpmPersonQuartzService' and sysQuartzJob.fdIsSysJob=:sys");
		hql.setParameter("sys", Boolean.TRUE);
		SysQuartzJob job = (SysQuartzJob) ((IBaseService) SpringBeanUtil.getBean("sysQuartzJobService")).findFirstOne(hql);
		assertTrue(KmssServer.page("admin", q, "method", "run", "fdId", job.getFdId()).body.contains("已安排运行当前定时任务"));
		// Polls up to 100 times at 100 ms, about ten seconds, stopping as soon as the stale row is
		// gone.
		for (int i = 0; i < 100 && caches.findByPrimaryKey(stale.getFdId(), null, true) != null; i++) {
			Thread.sleep(100);
		}
		assertNull(caches.findByPrimaryKey(stale.getFdId(), null, true));
	}

	/** The count of the month, the last of the chart's twelve. */
	static int last(String chart, String month) {
		JSONObject json = JSONObject.fromObject(chart);
		// The x-axis labels must end with the given month; on failure the whole chart text is the
		// message.
		assertTrue(chart, json.getJSONObject("xAxis").getString("data").endsWith(month));
		// Series data is read as text and split at commas; the final piece belongs to the last
		// label.
		String[] counts = json.getJSONObject("series").getString("data").split(",");
		return Integer.parseInt(counts[counts.length - 1]);
	}

	/**
	 * Requests the page as admin with alternating parameter names and values and returns only the
	 * body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
