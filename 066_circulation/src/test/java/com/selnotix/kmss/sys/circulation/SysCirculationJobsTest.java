/*
 * Saves an expired circulation with three opinions, then saves a one-time scheduler job aimed at
 * updateRecallExpired with that circulation's id. It starts the dispatcher and triggers the job
 * through the scheduler page. It then polls the stored opinions until the recall shows and checks
 * which ones changed.
 */
package com.selnotix.kmss.sys.circulation;

import static com.selnotix.kmss.test.KmssServer.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.sys.circulation.model.SysCirculationMain;
import com.selnotix.kmss.sys.circulation.model.SysCirculationOpinion;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzDispatcher;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;

import org.junit.Test;

/**
 * The background work of circulation as the scheduler runs it: when a circulation expires, the
 * receivers who have not read it yet are recalled (their one-time job updateRecallExpired).
 */
public class SysCirculationJobsTest {

	@Test
	public void expiredCirculationRecallsWaitingReceivers() throws Exception {
		KmssServer.start();
		SysOrgPerson admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService"))
				.loadUserByUsername("admin").getPerson();
		SysCirculationMain main = new SysCirculationMain();
		main.setFdCirculator(admin);
		main.setFdRegular("0");
		// The expire time is now, so the circulation has already expired when the job runs.
		main.setFdExpireTime(new Date());
		service("sysCirculationMainService").add(main);
		SysCirculationOpinion[] opinions = new SysCirculationOpinion[3];
		for (int i = 0; i < 3; i++) {
			opinions[i] = new SysCirculationOpinion();
			opinions[i].setSysCirculationMain(main);
			opinions[i].setFdBelongPerson(admin);
			opinions[i].setFdOrder(i + 1);
			// The first two opinions get status 10 and the last gets 11. Only the status 10 ones
			// are expected to be recalled, becoming 12 with a recall time.
			opinions[i].setDocStatus(i < 2 ? "10" : "11");
			opinions[i].setDocCreateTime(new Date());
			service("sysCirculationOpinionService").add(opinions[i]);
		}
		// the one-time job as the circulation stores it (saveRecallQuartz), run on demand
		SysQuartzJob job = new SysQuartzJob();
		job.setFdSubject("传阅到期撤回-" + main.getFdId());
		job.setFdJobService("sysCirculationMainService");
		job.setFdJobMethod("updateRecallExpired");
		// The job parameter is a JSON object carrying the circulation id as fdMainId.
		job.setFdParameter("{\"fdMainId\":\"" + main.getFdId() + "\"}");
		// A fire time in 2099 keeps the scheduler from starting the job on its own during the
		// test, leaving the page as the only trigger.
		job.setFdCronExpression("0 0 0 1 1 ? 2099");
		job.setFdKey("recallExpiredQuart");
		job.setFdModelName(SysCirculationMain.class.getName());
		job.setFdModelId(main.getFdId());
		service("sysQuartzJobService").add(job);
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		assertTrue(page("admin", "/sys/quartz/sys_quartz_job/sysQuartzJob.do", "method", "run", "fdId", job.getFdId())
				.body.contains("已安排运行当前定时任务"));
		// The job runs in the background, so this polls opinions[1] every 100 ms for at most 100
		// tries, about ten seconds.
		for (int i = 0; i < 100 && "10".equals(opinion(opinions[1]).getDocStatus()); i++) {
			Thread.sleep(100);
		}
		for (int i = 0; i < 2; i++) {
			assertEquals("12", opinion(opinions[i]).getDocStatus());
			assertNotNull(opinion(opinions[i]).getFdRecallTime());
		}
		assertEquals("11", opinion(opinions[2]).getDocStatus());
		assertNull(opinion(opinions[2]).getFdRecallTime());
	}

	static SysCirculationOpinion opinion(SysCirculationOpinion opinion) throws Exception {
		// Reloads the opinion from the service by id, so the check sees what the job stored rather
		// than the object the test holds.
		return (SysCirculationOpinion) service("sysCirculationOpinionService").findByPrimaryKey(opinion.getFdId(),
				null, true);
	}

	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}
}
