package com.selnotix.kmss.km.imeeting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imeeting.synchro.IMeetingSynchroInThread;
import com.selnotix.kmss.sys.log.model.SysLogJob;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzDispatcher;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

/** The meeting intake (design.xml task synchroAll) run by the scheduler, as the administrator. */
public class KmImeetingJobsTest {

	static final String Q = "/sys/quartz/sys_quartz_job/sysQuartzJob.do";

	@Test
	public void takesMeetingsIn() throws Exception {
		KmssServer.start();
		Date start = new Date(System.currentTimeMillis() - 1000);
		assertTrue(go(Q, "method", "systemInit").contains("定时任务初始化成功"));
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysQuartzJob.fdJobService = 'kmImeetingSynchroInService' and sysQuartzJob.fdJobMethod = 'synchroAll'");
		IBaseModel job = (IBaseModel) service("sysQuartzJobService").findFirstOne(hql);
		assertNotNull(job);
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		assertTrue(go(Q, "method", "run", "fdId", job.getFdId()).contains("已安排运行当前定时任务"));
		SysLogJob log = null;
		for (int i = 0; i < 100 && log == null; i++) {
			Thread.sleep(100);
			HQLInfo logs = new HQLInfo();
			logs.setWhereBlock("sysLogJob.fdJobClass = 'kmImeetingSynchroInService.synchroAll()' and sysLogJob.fdStartTime >= :start and sysLogJob.fdEndTime is not null");
			logs.setParameter("start", start);
			log = (SysLogJob) service("sysLogJobService").findFirstOne(logs);
		}
		assertNotNull(log);
		// no outside system is enabled here: nobody to take in, and the run ends without error
		assertTrue(log.getFdMessages(), log.getFdMessages().contains("会议接入开始，人员数：0")
				&& log.getFdMessages().contains("会议接入结束"));
		assertTrue(log.getFdSuccess());

		// a person with no outside system: the intake of each person answers neither success nor failure
		SysOrgPerson admin = (SysOrgPerson) service("sysOrgPersonService").findFirstOne("sysOrgPerson.fdLoginName = 'admin'", null);
		IMeetingSynchroInThread thread = new IMeetingSynchroInThread();
		thread.setPersonId(admin.getFdId());
		thread.setAppKeys(new ArrayList<String>());
		Map<String, Object> result = thread.syncro();
		assertFalse(result.containsKey("km.imetting.synchro.in.success") || result.containsKey("km.imetting.synchro.in.failure"));
	}

	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
