/*
 * Runs against a started KmssServer: one test sets the calendar integration settings, starts the
 * scheduled meeting intake through the scheduler page and reads each run's job log; the other
 * stores a template and a meeting through the services and reads them back. Helpers fetch pages as
 * admin, save one calendar setting at a time and look services up by bean name.
 */
package com.selnotix.kmss.km.imeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imeeting.model.KmImeetingMain;
import com.selnotix.kmss.km.imeeting.model.KmImeetingTemplate;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingMainService;
import com.selnotix.kmss.km.imeeting.synchro.IMeetingSynchroInThread;
import com.selnotix.kmss.sys.agenda.model.SysAgendaMain;
import com.selnotix.kmss.sys.log.model.SysLogJob;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzDispatcher;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.third.ecalendar.EcalendarConfig;
import com.selnotix.kmss.third.ecalendar.model.EcalendarBindData;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

/** The meeting intake (design.xml task synchroAll, from 114's Exchange provider) run by the scheduler, as the administrator; the meetings. */
public class KmImeetingJobsTest {

	/**
	 * Scheduler page path; go fetches it as admin with name/value pairs such as method and fdId.
	 */
	static final String Q = "/sys/quartz/sys_quartz_job/sysQuartzJob.do";

	@Test
	public void takesMeetingsIn() throws Exception {
		KmssServer.start();
		// The page must report that the scheduler's init succeeded before the dispatcher is
		// started and the intake job is looked up.
		assertTrue(go(Q, "method", "systemInit").contains("定时任务初始化成功"));
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		// the Exchange server's intake switched off: nobody to take in, and the run ends without error
		try (java.sql.Connection lock = KmssServer.settingsLock(EcalendarConfig.class)) {
			// The settings lock is a try-with-resources Connection, so it is closed when the block
			// ends, after the intake has been switched back off.
			setting("calendar.integrate.ecalendar.enabled", "true");
			setting("calendar.integrate.meeting.synchro", "false");
			// With the meeting switch off, the extension's provider is skipped, no person is
			// gathered and the run logs a person count of 0.
			SysLogJob log = runIntake("");
			assertTrue(log.getFdMessages(), log.getFdMessages().contains("exchangeMeeting 未启用会议接入")
					&& log.getFdMessages().contains("会议接入开始，人员数：0") && log.getFdMessages().contains("会议接入结束"));
			assertTrue(log.getFdSuccess());

			// switched on, a bound person's meetings are asked of the server (the EWS stand-in at this machine refuses)
			setting("calendar.integrate.meeting.synchro", "true");
			// The web service url points at a local port where the connection is expected to fail,
			// so the bound person's intake is logged as a failure.
			setting("calendar.integrate.ecalendar.webService.url", "http://127.0.0.1:9/EWS/Exchange.asmx");
			SysOrgPerson person = new SysOrgPerson();
			// The nanoTime suffix makes the name and login name differ on every run.
			person.setFdName("im" + System.nanoTime());
			person.setFdLoginName(person.getFdName());
			service("sysOrgPersonService").add(person);
			EcalendarBindData bind = new EcalendarBindData();
			bind.setFdOwner(person);
			bind.setFdAccount(person.getFdName() + "@127.0.0.1");
			bind.setFdPassword("p");
			bind.setFdEnableSynchro(true);
			service("ecalendarBindDataService").add(bind);
			// The first run's log id is passed so runIntake waits for a new log instead of
			// returning that one.
			log = runIntake(log.getFdId());
			assertTrue(log.getFdMessages(), log.getFdMessages().contains("用户 " + person.getFdId() + " 从 exchangeMeeting 接入数据失败"));
			setting("calendar.integrate.meeting.synchro", "false");
		}

		// a person with no outside system: the intake of each person answers neither success nor failure
		SysOrgPerson admin = (SysOrgPerson) service("sysOrgPersonService").findFirstOne("sysOrgPerson.fdLoginName = 'admin'", null);
		// Built with the no-argument constructor and run synchronously through syncro(), so no
		// context or latch is involved; with an empty key list neither result key is set.
		IMeetingSynchroInThread thread = new IMeetingSynchroInThread();
		thread.setPersonId(admin.getFdId());
		thread.setAppKeys(new ArrayList<String>());
		Map<String, Object> result = thread.syncro();
		assertFalse(result.containsKey("km.imetting.synchro.in.success") || result.containsKey("km.imetting.synchro.in.failure"));
	}

	/** A meeting of a template stored as the intake stores one, and the people its summary goes to. */
	@Test
	public void storesMeetings() throws Exception {
		KmssServer.start();
		IKmImeetingMainService meetings = (IKmImeetingMainService) service("kmImeetingMainService");
		SysOrgPerson admin = (SysOrgPerson) service("sysOrgPersonService").findFirstOne("sysOrgPerson.fdLoginName = 'admin'", null);
		SysOrgPerson other = new SysOrgPerson();
		other.setFdName("im" + System.nanoTime());
		other.setFdLoginName(other.getFdName());
		service("sysOrgPersonService").add(other);
		KmImeetingTemplate template = new KmImeetingTemplate();
		template.setFdName("周会模板 " + other.getFdName());
		template.setFdHost(admin);
		template.getFdAttendPersons().add(other);
		service("kmImeetingTemplateService").add(template);
		KmImeetingMain meeting = new KmImeetingMain();
		meeting.setFdTemplate(template);
		meeting.setDocSubject("周会 " + other.getFdName());
		meeting.setFdHost(admin);
		meeting.setFdEmcee(admin);
		meeting.getFdAttendPersons().add(admin);
		meeting.getFdAttendPersons().add(other);
		meeting.setFdHoldDate(new Date());
		meeting.setFdFinishDate(new Date(System.currentTimeMillis() + 3600000));
		// An agenda is attached so the meeting read back can be checked to carry one.
		meeting.setSysAgendaMain(new SysAgendaMain());
		meetings.add(meeting);
		KmImeetingMain read = (KmImeetingMain) meetings.findByPrimaryKey(meeting.getFdId(), null, true);
		assertEquals(meeting.getDocSubject(), read.getDocSubject());
		assertEquals(template.getFdId(), read.getFdTemplate().getFdId());
		KmImeetingTemplate t = (KmImeetingTemplate) service("kmImeetingTemplateService").findByPrimaryKey(template.getFdId(), null, true);
		assertEquals(template.getFdName(), t.getFdName());
		// The template read back holds just the person added to it, not the admin who is its host.
		assertEquals(Arrays.asList(other), t.getFdAttendPersons());
		assertNotNull(read.getSysAgendaMain());
		// admin is host, emcee and attendee yet appears once, ahead of other, in the summary list.
		assertEquals(Arrays.asList(admin, other), meetings.getViewSumPersons(read));
		// an unknown meeting is not found
		assertNull(meetings.findByPrimaryKey("no-such-meeting", null, true));
	}

	/**
	 * Finds the scheduler job whose service and method are the intake's, asks the page to run it,
	 * then polls the job log every 100 ms, up to 300 times (about 30 seconds), for a finished run;
	 * fails if none appears.
	 */
	static SysLogJob runIntake(String lastLogId) throws Exception {
		// Set one second before the request, so the log filter accepts a run started from then on.
		Date start = new Date(System.currentTimeMillis() - 1000);
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysQuartzJob.fdJobService = 'kmImeetingSynchroInService' and sysQuartzJob.fdJobMethod = 'synchroAll'");
		IBaseModel job = (IBaseModel) service("sysQuartzJobService").findFirstOne(hql);
		assertNotNull(job);
		assertTrue(go(Q, "method", "run", "fdId", job.getFdId()).contains("已安排运行当前定时任务"));
		SysLogJob log = null;
		for (int i = 0; i < 300 && log == null; i++) {
			Thread.sleep(100);
			HQLInfo logs = new HQLInfo();
			// fdEndTime is not null limits matches to finished runs, and fdId != :last skips the
			// log an earlier call returned.
			logs.setWhereBlock("sysLogJob.fdJobClass = 'kmImeetingSynchroInService.synchroAll()' and sysLogJob.fdStartTime >= :start and sysLogJob.fdEndTime is not null and sysLogJob.fdId != :last");
			logs.setParameter("start", start);
			logs.setParameter("last", lastLogId);
			log = (SysLogJob) service("sysLogJobService").findFirstOne(logs);
		}
		assertNotNull(log);
		return log;
	}

	/**
	 * Saves a fresh EcalendarConfig holding just the given key and value.
	 */
	static void setting(String key, String value) throws Exception {
		EcalendarConfig config = new EcalendarConfig();
		config.getDataMap().put(key, value);
		config.save();
	}

	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
