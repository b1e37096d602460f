/*
 * Drives the calendar pages through KmssServer, as admin or as newly made users, and asserts on
 * the returned HTML and JSON. keepsTypesAndItems builds state step by step: the types it saves are
 * used by the items, and item one's reminder job is then run through the scheduler until it
 * disappears and a to-do appears. sharesCalendars creates a department and persons through the
 * services, then reads and updates the sharing record of one of them. The helpers build item
 * parameters and post requests as admin.
 */
package com.selnotix.kmss.sys.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgDept;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

import org.junit.Test;

/** The calendar jobs as the administrator: two types, two items of one type, their reminder job and the data of the calendar view. */
public class SysCalendarJobsTest {

	/**
	 * Page paths of types (T) and items (M), and OK, the success text that each saving page shows.
	 */
	static final String T = "/sys/calendar/sys_calendar_type/sysCalendarType.do",
			M = "/sys/calendar/sys_calendar_main/sysCalendarMain.do", OK = "操作成功";

	@Test
	public void keepsTypesAndItems() throws Exception {
		// The nanoTime suffix keeps names unique between runs. The ids are made up front so later
		// requests can address the saved records.
		String run = "cal" + System.nanoTime(), type = id(), type2 = id(), one = id(), two = id();
		assertTrue(go(T, "method", "add").contains("name=\"fdName\""));
		assertTrue(go(T, "method", "save", "fdId", type, "fdName", run, "fdOrder", "1").contains(OK));
		assertTrue(go(T, "method", "save", "fdId", type2, "fdName", run + "2", "fdOrder", "2").contains(OK));
		// An empty name with a non-numeric order must fail, and the page must report the fdOrder
		// field.
		assertTrue(go(T, "method", "save", "fdName", "", "fdOrder", "x").contains("表单字段“fdOrder”的值不正确"));
		String types = go(T, "method", "list", "rowsize", "1000");
		assertTrue(types.contains(">" + run + "</a>") && types.contains(">" + run + "2</a>"));
		// the type tree of the calendar view, asked for one type
		String tree = KmssServer.pageGet("admin", "/data/sys-common/datajson", "s_bean", "sysCalendarTypeTreeService", "parentId", type).body;
		assertTrue(tree, tree.contains("\"value\":\"" + type + "\"") && !tree.contains("\"value\":\"" + type2 + "\""));
		assertTrue(go(T, "method", "view", "fdId", type).contains("<h1 id=\"fdName\">" + run + "</h1>"));
		assertTrue(go(T, "method", "edit", "fdId", type2).contains("name=\"fdName\" value=\"" + run + "2\""));
		assertTrue(go(T, "method", "update", "fdId", type2, "fdName", run + "3", "fdOrder", "2").contains(OK));
		String type3 = id();
		go(T, "method", "save", "fdId", type3, "fdName", run + "x", "fdOrder", "3");
		// Deletion is sent as a GET, unlike go, which posts.
		assertTrue(KmssServer.pageGet("admin", T, "method", "delete", "fdId", type3).body.contains(OK));
		assertTrue(!go(T, "method", "list", "rowsize", "1000").contains(">" + run + "x</a>"));

		String add = go(M, "method", "add", "date", "2099-06-11");
		assertTrue(add.contains("name=\"fdStartDate\" value=\"2099-06-11\""));
		// The regex keeps only the value of the add form's fdBelongPersonId field, the person each
		// item below belongs to.
		String admin = add.replaceAll("(?s).*name=\"fdBelongPersonId\" value=\"([^\"]*)\".*", "$1");
		assertTrue(go(M, item(one, run + "a", type, admin, "fdBeforeStartTimeRemind", "10")).contains(OK));
		assertTrue(go(M, item(two, run + "b", type, admin, "fdPlace", "room " + run)).contains(OK));
		// saved, and the form of the next item comes back
		String[] next = item(id(), run + "c", type, admin);
		// Index 1 holds the value of "method", so this item is saved through saveadd, whose answer
		// is a fresh add form.
		next[1] = "saveadd";
		assertTrue(go(M, next).contains("name=\"method\" value=\"save\""));
		String list = go(M, "method", "list", "sysCalendarTypeId", type, "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>") && list.contains(">" + run + "c</a>"));
		assertTrue(list.contains("2099-06-11 09:00"));
		String view = go(M, "method", "view", "fdId", two);
		assertTrue(view.contains("<h1 id=\"docSubject\">" + run + "b</h1>") && view.contains(">room " + run + "<"));
		assertTrue(view.contains("<span id=\"sysCalendarTypeName\">" + run + "</span>"));
		// A newly generated id matches no record, so the not-found page must come back.
		assertTrue(go(M, "method", "view", "fdId", id()).contains("记录不存在或已被删除"));
		// Updating item two renames it to "e"+run and moves it to the second type; the edit form
		// and the second type's list then show this.
		String[] upd = item(two, "e" + run, type2, admin);
		upd[1] = "update";
		assertTrue(go(M, upd).contains(OK));
		assertTrue(go(M, "method", "edit", "fdId", two).contains("value=\"e" + run + "\""));
		assertTrue(go(M, "method", "list", "sysCalendarTypeId", type2, "rowsize", "1000").contains(">e" + run + "</a>"));
		assertTrue(go(M, "method", "listCalendar", "myCalendar", "all").contains("s_bean=sysCalendarContentService&myCalendar=all"));
		String data = KmssServer.pageGet("admin", "/data/sys-common/datajson", "s_bean", "sysCalendarContentService",
				"myCalendar", "all", "begindate", "2099-06-11", "enddate", "2099-06-12").body;
		assertTrue(data.contains("\"text\":\"" + run + "a\"") && data.contains("\"begindate\":\"2099-06-11 09:00\""));
		KmssServer.Response xls = KmssServer.pageGet("admin", M, "method", "exportResult", "myCalendar", "all",
				"beginTime", "2099-06-11", "endTime", "2099-06-12", "listType", "month");
		// Decoding as ISO-8859-1 maps each byte to one char, so the ASCII run text is found
		// whatever the file's encoding.
		assertTrue(xls.status == 200 && new String(xls.bytes, "ISO-8859-1").contains(run + "a"));
		assertTrue(go(M, "method", "list", "fdRepeatTimes", "2", "rowsize", "1000").contains("<table id=\"list\""));
		// an item repeated on three days: its cycle rule is listed with it
		assertTrue(go(M, item(id(), run + "r", type, admin, "fdStartTask", "true", "sysCalendarCycleTaskFormList[0].fdRepeatType", "2",
				"sysCalendarCycleTaskFormList[0].fdRepeatTimes", "3", "sysCalendarCycleTaskFormList[0].fdCycleType", "1",
				"sysCalendarCycleTaskFormList[0].fdCycleDay", "1", "sysCalendarCycleTaskFormList[0].fdRepeatStartDate", "2099-06-11"))
				.contains(OK));
		assertTrue(go("/sys/calendar/sys_calendar_cycle_task/sysCalendarCycleTask.do", "method", "list", "rowsize", "1000")
				.contains("<tr><td>" + run + "r</td><td>2</td></tr>"));
		assertTrue(KmssServer.pageGet("admin", "/data/sys-common/datajson", "s_bean", "sysCalendarContentService", "myCalendar",
				"all", "begindate", "2099-06-11", "enddate", "2099-06-12").body.contains("\"text\":\"" + run + "r\""));
		// an item repeated weekly on no chosen weekday is saved too (its answer is awaited a minute at most)
		java.util.concurrent.FutureTask<String> weekly = new java.util.concurrent.FutureTask<>(() -> go(M, item(id(), run + "w", type,
				admin, "fdStartTask", "true", "sysCalendarCycleTaskFormList[0].fdRepeatType", "2", "sysCalendarCycleTaskFormList[0].fdRepeatTimes",
				"2", "sysCalendarCycleTaskFormList[0].fdCycleType", "2", "sysCalendarCycleTaskFormList[0].fdRepeatStartDate", "2099-06-11")));
		Thread send = new Thread(weekly);
		send.setDaemon(true);
		send.start();
		assertTrue(weekly.get(1, java.util.concurrent.TimeUnit.MINUTES).contains(OK));

		// the reminder of item one: a job of the scheduler, run as the scheduler runs it
		List jobs = service("sysQuartzJobService").findList("sysQuartzJob.fdModelId='" + one + "'", null);
		assertEquals(1, jobs.size());
		String job = ((com.selnotix.kmss.common.model.IBaseModel) jobs.get(0)).getFdId();
		((com.selnotix.kmss.sys.quartz.scheduler.SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		assertTrue(go("/sys/quartz/sys_quartz_job/sysQuartzJob.do", "method", "run", "fdId", job).contains("已安排运行当前定时任务"));
		// Polls up to 100 times, 100 ms apart (about 10 seconds), until no job is left for item
		// one. A to-do whose subject holds run+"a" must then exist.
		for (int i = 0; i < 100 && !service("sysQuartzJobService").findList("sysQuartzJob.fdModelId='" + one + "'", null).isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertTrue(service("sysQuartzJobService").findList("sysQuartzJob.fdModelId='" + one + "'", null).isEmpty());
		assertTrue(!service("sysNotifyTodoService").findList("sysNotifyTodo.fdSubject like '%" + run + "a%'", null).isEmpty());

		// the daily task of cyclic items, as the scheduler calls it
		((com.selnotix.kmss.sys.calendar.service.ISysCalendarTimingCycleTaskService) SpringBeanUtil
				.getBean("sysCalendarTimingCycleTaskService")).addCycleTask();
		// Item one is deleted by GET, and its view must then report it missing.
		assertTrue(KmssServer.pageGet("admin", M, "method", "delete", "fdId", one).body.contains(OK));
		assertTrue(go(M, "method", "view", "fdId", one).contains("记录不存在或已被删除"));
	}

	/** The calendar sharing of a person of a department: made on first sight (read by the department), then changed. */
	@Test
	public void sharesCalendars() throws Exception {
		// Starts the server first, since services are used here before any page request.
		KmssServer.start();
		String run = "ca" + System.nanoTime(), A = "/sys/calendar/sys_calendar_auth/sysCalendarAuth.do";
		SysOrgDept dept = new SysOrgDept();
		dept.setFdName("d" + run);
		service("sysOrgDeptService").add(dept);
		SysOrgPerson p = new SysOrgPerson();
		p.setFdName(run);
		p.setFdLoginName(run);
		p.setFdParent(dept);
		service("sysOrgPersonService").add(p);
		// The new person's first edit visit creates the record, with the department preset among
		// its readers.
		String edit = KmssServer.page(run, A, "method", "edit").body;
		assertTrue(edit, edit.contains("name=\"authReaderIds\" value=\"" + dept.getFdId() + "\""));
		// The created record's fdId is pulled out of the form for the updates below.
		String fdId = edit.replaceAll("(?s).*name=\"fdId\" value=\"([^\"]*)\".*", "$1");
		assertTrue(KmssServer.page(run, A, "method", "update", "fdId", fdId, "authReaderIds", dept.getFdId(), "authEditorIds",
				p.getFdId()).body.contains(OK));
		assertTrue(KmssServer.page(run, A, "method", "edit").body.contains("name=\"authEditorIds\" value=\"" + p.getFdId() + "\""));
		// only a post saves
		assertTrue(KmssServer.pageGet(run, A, "method", "update", "fdId", fdId).body.contains("name=\"authReaderIds\""));
		// a person made an editor finds the sharer among the calendars to write in
		SysOrgPerson q = new SysOrgPerson();
		q.setFdName("q" + run);
		q.setFdLoginName("q" + run);
		q.setFdParent(dept);
		service("sysOrgPersonService").add(q);
		// This update replaces the editors with q alone; afterwards q's belong list must contain
		// p's id.
		assertTrue(KmssServer.page(run, A, "method", "update", "fdId", fdId, "authEditorIds", q.getFdId()).body.contains(OK));
		String belong = KmssServer.pageGet("q" + run, "/data/sys-common/datajson", "s_bean", "sysCalendarBelongListService").body;
		assertTrue(belong, belong.contains("\"id\":\"" + p.getFdId() + "\""));
	}

	/**
	 * Builds a save request for one item on 2099-06-11, 09:00 to 10:00. The method value sits at
	 * index 1 so callers can switch it, and extra name/value pairs are appended.
	 */
	static String[] item(String fdId, String subject, String type, String person, String... more) {
		String[] base = { "method", "save", "fdId", fdId, "docSubject", subject, "sysCalendarTypeId", type,
				"fdBelongPersonId", person, "fdStartDate", "2099-06-11", "fdStartTime", "09:00", "fdFinishDate",
				"2099-06-11", "fdFinishTime", "10:00", "fdImportance", "1", "fdProgress", "20", "fdNotifyType", "todo",
				"fdRemindTimeUnit", "1" };
		// copyOf pads base with nulls to the full length, and arraycopy fills that tail with the
		// extra pairs.
		String[] all = java.util.Arrays.copyOf(base, base.length + more.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return all;
	}

	static String id() {
		return IDGenerator.generateID();
	}

	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	/**
	 * Posts as admin and keeps only the response body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
