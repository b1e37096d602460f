/*
 * Drives the task module end to end on an embedded server as the administrator, checking each page
 * or JSON answer by searching its body for the expected markup. Each test starts the server and
 * builds a per-run prefix from System.nanoTime, so its subjects never match data from earlier
 * runs. It creates its own tasks and organisation records with the helpers at the bottom: task
 * builds the save parameters, concat appends more pairs, and go posts them and returns the body.
 * Later steps use ids and state made by earlier ones, so the order of calls inside a test matters.
 */
package com.selnotix.kmss.sys.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authorization.SysAuthJobsTest;
import com.selnotix.kmss.sys.organization.model.SysOrgDept;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.task.service.ISysTaskMainService;
import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.junit.Test;

/**
 * The task jobs as the administrator: two tasks, feedback on one, the sync endpoint and the portlet
 * data that list them, the overrule and analysis screens, and the daily overdue check.
 */
public class SysTaskJobsTest {

	/**
	 * M and F are the task and feedback action paths. OK is the success message that save, update
	 * and delete answers contain.
	 */
	static final String M = "/sys/task/sys_task_main/sysTaskMain.do", F = "/sys/task/sys_task_feedback/sysTaskFeedback.do",
			OK = "操作成功";

	@Test
	public void keepsTasks() throws Exception {
		KmssServer.start();
		// one and two are fresh ids passed to the save calls, so the test knows the ids before the
		// rows exist.
		String run = "tk" + System.nanoTime(), one = id(), two = id();
		// The administrator's person id, used as both appointer and performer of the tasks.
		String admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService"))
				.loadUserByUsername("admin").getPerson().getFdId();
		// The add page must offer the plan-complete date field that task() fills.
		assertTrue(go(M, "method", "add").contains("name=\"fdPlanCompleteDate\""));
		assertTrue(go(M, task(one, run + "a", admin)).contains(OK));
		assertTrue(go(M, task(two, run + "b", admin)).contains(OK));
		// The view must show the subject and the 18:00 plan time saved by task().
		String view = go(M, "method", "view", "fdId", one);
		assertTrue(view.contains("<span id=\"docSubject\">" + run + "a</span>"));
		assertTrue(view.contains("<span id=\"fdPlanCompleteTime\">18:00</span>"));
		// rowsize 1000 lets both new tasks fit on one list page among older rows.
		String list = go(M, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		// A fresh id that no row has leads to the record-missing-or-deleted message.
		assertTrue(go(M, "method", "view", "fdId", id()).contains("记录不存在或已被删除"));

		// feedback on task one: its progress is kept with the task
		assertTrue(go(F, "method", "add", "fdTaskId", one).contains("name=\"docContent\""));
		assertTrue(go(F, "method", "save", "fdTaskId", one, "docContent", "fb " + run, "fdProgress", "50").contains(OK));
		// Exactly one feedback holds this run's text, so its id can be read from the first hit.
		assertTrue(service("sysTaskFeedbackService").findList("sysTaskFeedback.docContent='fb " + run + "'", null).size() == 1);
		String fb = ((com.selnotix.kmss.common.model.IBaseModel) service("sysTaskFeedbackService")
				.findList("sysTaskFeedback.docContent='fb " + run + "'", null).get(0)).getFdId();
		assertTrue(go(F, "method", "list", "fdTaskId", one).contains("fdId=" + fb));
		assertTrue(go(F, "method", "update", "fdId", fb, "fdTaskId", one, "docContent", "fb2 " + run, "fdProgress", "60").contains(OK));
		assertTrue(go(F, "method", "view", "fdId", fb).contains("<span id=\"docContent\">fb2 " + run + "</span>"));
		assertTrue(go(F, "method", "quoteAdd", "fdTaskId", one).contains("name=\"docContent\""));
		KmssServer.Response xls = KmssServer.pageGet("admin", F, "method", "export", "fdTaskId", one);
		// ISO-8859-1 maps every byte to one char, so any file content decodes, and the ASCII text
		// is searched within the raw bytes.
		assertTrue(xls.status == 200 && new String(xls.bytes, "ISO-8859-1").contains("fb2 " + run));
		assertTrue(go(F, "method", "loadAttachmentInfo", "fdModelName", "com.selnotix.kmss.sys.task.model.SysTaskMain",
				"fdModelId", one, "formBeanName", "f").contains("<span class=\"fdId\">" + one + "</span>"));
		assertTrue(go(F, "method", "edit", "fdId", fb).contains("value=\"fb2 " + run + "\""));
		// The delete is sent as a GET through pageGet.
		assertTrue(KmssServer.pageGet("admin", F, "method", "delete", "fdId", fb).body.contains(OK));

		// the sync endpoint and the portlet data answer both tasks
		String sync = KmssServer.pageJson("admin", "/api/sys-task/main/get", "{}").body;
		// Both tasks must appear as workTitle entries of the sync answer.
		assertTrue(sync.contains("\"workTitle\":\"" + run + "a\"") && sync.contains("\"workTitle\":\"" + run + "b\""));
		// A beginTime that is not a date makes the endpoint answer success false.
		assertTrue(KmssServer.pageJson("admin", "/api/sys-task/main/get", "{\"beginTime\":\"x\"}").body.contains("\"success\":false"));
		String portlet = KmssServer.pageGet("admin", "/data/sys-task/sysTaskMainPortlet/getDataList", "rowsize", "100").body;
		assertTrue(portlet.contains("\"success\":true") && portlet.contains(run + "a") && portlet.contains(run + "b"));
		assertTrue(go("/sys/task/sys_task_main/sysTaskMainPortlet.do", "method", "getDataList", "rowsize", "100").contains(">" + run + "a</a>"));
		assertTrue(go("/sys/task/sys_task_overrule/sysTaskOverrule.do", "method", "list").contains("<table id=\"list\""));
		assertTrue(go("/sys/task/sys_task_analyze/sysTaskAnalyze.do", "method", "add").contains("name=\"docSubject\""));
		// the analysis of a department's persons: previewed, then saved and shown
		SysOrgDept top = new SysOrgDept(), dept = new SysOrgDept();
		// Builds a two-level department tree, top over dept, with person p inside dept; the
		// analysis and department lists below search it from either level.
		top.setFdName("top " + run);
		service("sysOrgDeptService").add(top);
		dept.setFdName("dept " + run);
		dept.setFdParent(top);
		service("sysOrgDeptService").add(dept);
		SysOrgPerson p = new SysOrgPerson();
		p.setFdName("p" + run);
		p.setFdLoginName("p" + run);
		p.setFdParent(dept);
		service("sysOrgPersonService").add(p);
		// A task appointed to and performed by p, so it counts for p and not for the
		// administrator.
		assertTrue(go(M, task(id(), run + "p", p.getFdId())).contains(OK));
		// the tasks I perform: the administrator's own, not those of p
		String mine = go(M, "method", "list", "flag", "2", "rowsize", "1000");
		// flag 2 must list the administrator's task and leave out p's.
		assertTrue(mine.contains(">" + run + "a</a>") && !mine.contains(">" + run + "p</a>"));
		// row is the expected result line: person p with a count of one.
		String A = "/sys/task/sys_task_analyze/sysTaskAnalyze.do", an = id(), row = "<tr><td>p" + run + "</td><td>1</td></tr>";
		// The preview bounds the analysis to dept and a wide date range, and it must yield row.
		assertTrue(go(A, "method", "listPriviewResult", "objType", "2", "analyzeType", "1", "boundIds", dept.getFdId(),
				"fdStartDate", "2000-01-01", "fdEndDate", "2099-12-31", "isincludechildtask", "1").contains(row));
		// the tasks appointed by the persons of the top department's departments
		assertTrue(go(M, "method", "listByAppionDept", "orgId", top.getFdId(), "rowsize", "100").contains(">" + run + "p</a>"));
		// a saved person analysis counts each bound person's own tasks
		go(A, "method", "save", "method_GET", "add", "fdId", an, "docSubject", "an " + run, "fdAnalyzeObjType", "2",
				"fdAnalyzeType", "1", "fdBoundIds", p.getFdId(), "fdStartDate", "2000-01-01 00:00", "fdEndDate", "2099-12-31 23:59");
		// The saved analysis, bound to p directly, gives the same row as the preview.
		assertTrue(go(A, "method", "listResult", "fdId", an).contains(row));
		assertTrue(go(A, "method", "view", "fdId", an).contains("<span id=\"docSubject\">an " + run + "</span>"));
		assertTrue(go(A, "method", "list", "rowsize", "1000").contains(">an " + run + "</a>"));
		// listByDept takes the analysis id and p's id in extParam and must list p's task.
		assertTrue(go(M, "method", "listByDept", "fdId", an, "extParam", p.getFdId(), "rowsize", "100").contains(">" + run + "p</a>"));
		KmssServer.Response detail = KmssServer.pageGet("admin", M, "method", "exportDetailExcel", "fdAnalyzeId", an,
				"orgName", "p" + run, "extParam", p.getFdId());
		// The detail export of the analysis for p must contain p's task subject.
		assertTrue(detail.status == 200 && new String(detail.bytes, "ISO-8859-1").contains(run + "p"));
		assertTrue(go(A, "method", "edit", "fdId", an).contains("value=\"an " + run + "\""));
		assertTrue(KmssServer.pageGet("admin", A, "method", "delete", "fdId", an).body.contains(OK));

		// the daily overdue check, as the scheduler calls it: a task due in 2000 becomes overdue, one due in 2099 stays not
		String[] late = task(id(), run + "o", admin);
		// Index 11 is the plan-complete date in task()'s array, so the late task falls due in
		// 2000.
		late[11] = "2000-03-01";
		assertTrue(go(M, late).contains(OK));
		((ISysTaskMainService) SpringBeanUtil.getBean("sysTaskMainService")).runCheckIsOverDue(null);
		// The check runs once, called directly with null just above; late[3] is the late task's
		// fdId.
		assertTrue(go(M, "method", "view", "fdId", late[3]).contains("<span id=\"fdPastDue\">1</span>"));
		// Task two, due on 2099-03-01, stays not overdue after the same check.
		assertTrue(go(M, "method", "view", "fdId", two).contains("<span id=\"fdPastDue\">0</span>"));
	}

	/** A task and its child: attention, stop and resume, finish and unfinish, close, and the checks the pages ask. */
	@Test
	public void changesTasks() throws Exception {
		KmssServer.start();
		String run = "tc" + System.nanoTime(), one = id(), child = id();
		String admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService"))
				.loadUserByUsername("admin").getPerson().getFdId();
		go(M, "method", "add");
		assertTrue(go(M, task(one, run + "a", admin)).contains(OK));
		// addChildTask prefills the parent's id on the new child's page.
		assertTrue(go(M, "method", "addChildTask", "fdTaskId", one).contains("<span id=\"fdParentId\">" + one + "</span>"));
		String[] c = task(child, run + "c", admin);
		// The last element is fdRootId, so the child takes the parent's id as its root; fdParentId
		// is appended by concat.
		c[c.length - 1] = one;
		assertTrue(go(M, concat(c, "fdParentId", one)).contains(OK));
		// assertEquals compares the exact JSON, so any extra field in the answer fails the check.
		assertEquals("{\"hasChildren\":\"true\"}", go(M, "method", "checkChildren", "fdTaskId", one));
		assertTrue(go(M, "method", "listChildTask", "fdTaskId", one).contains(">" + run + "c<"));
		assertTrue(go(M, "method", "copyChildTask", "fdTaskId", child, "fdParentTaskId", one)
				.contains("<span id=\"fdParentId\">" + one + "</span>"));
		assertTrue(go(M, "method", "updateAttention", "fdTaskId", one).contains(OK));
		// the task found by performer and appointer, copied, drawn, and its people
		assertTrue(go(M, "method", "listByPerson", "orgId", admin, "rowsize", "1000").contains(">" + run + "c</a>"));
		// with an end date and no start date
		assertTrue(go(M, "method", "listByPerson", "orgId", admin, "rowsize", "1000", "dateQueryType", "1",
				"fdEndDate", "2099-12-31").contains(">" + run + "c</a>"));
		assertTrue(go(M, "method", "listByPerformDept", "orgId", admin, "rowsize", "1000").contains(">" + run + "a</a>"));
		// getMaxPlanTime returns the 2099-03-01 date and the 18:00 time saved by task() as one
		// value.
		assertTrue(go(M, "method", "getMaxPlanTime", "id", one).contains("2099-03-01 18:00"));
		assertTrue(go(M, "method", "copyTask", "fdTaskId", one).contains("value=\"" + run + "a\""));
		// The canvas page writes quotes as &#39; and prefixes the task id with t_.
		assertTrue(go(M, "method", "childCanvas", "fdTaskId", one).contains("var _currentId = &#39;t_" + one));
		assertTrue(go(M, "method", "loadTaskChart", "fdId", child).contains(run + "c"));
		assertTrue(go(M, "method", "getAllPerson", "personId", admin).contains("\"fdId\":\"" + admin + "\""));
		// renamed in the batch change of the task list
		String batch = "[{\"fdId\":\"" + one + "\",\"docSubject\":\"" + run + "a2\",\"fdPerformId\":\"" + admin
				+ "\",\"fdPerformName\":\"a\",\"fdPlanEndTime\":\"2099-04-01 18:00\",\"fdOrganizerId\":\"" + admin
				+ "\",\"fdOrganizerName\":\"a\",\"fdPeriod\":\"\",\"fdPlanStartTime\":\"\",\"docContent\":\"c\"}]";
		// The batch JSON renames task one to run+a2 and gives it a 2099-04-01 end; the answer must
		// carry result 0.
		assertTrue(go(M, "method", "batchUpdate", "data", batch).contains("\"result\":0"));
		assertTrue(go(M, "method", "view", "fdId", one).contains("<span id=\"docSubject\">" + run + "a2</span>"));

		// stopping a task stops its child; resuming resumes both
		assertTrue(go(M, "method", "updateStop", "fdTaskId", one).contains(OK));
		// After task one is stopped, its child reports a closed parent; after resuming, the same
		// call gives false.
		assertEquals("{\"isParentClose\":\"true\"}", go(M, "method", "isParentClose", "fdTaskId", child));
		assertTrue(go(M, "method", "updateCancelStop", "fdTaskId", one).contains(OK));
		assertEquals("{\"isParentClose\":\"false\"}", go(M, "method", "isParentClose", "fdTaskId", child));

		// finished (a feedback of 100%) and back to unfinished
		assertTrue(go(M, "method", "updateFinish", "fdTaskId", child).contains(OK));
		// Finishing shows progress 100 on the child.
		assertTrue(go(M, "method", "view", "fdId", child).contains("<span id=\"fdProgress\">100</span>"));
		assertTrue(go(M, "method", "updateUnFinish", "fdTaskId", child).contains(OK));
		// Unfinishing leaves the child with status 2.
		assertTrue(go(M, "method", "view", "fdId", child).contains("<span id=\"fdStatus\">2</span>"));

		assertTrue(go(M, "method", "closeTask", "fdId", child).contains(OK));
		// closeTask on the child closes only the child; the parent still answers isClose false.
		assertEquals("{\"isClose\":\"true\"}", go(M, "method", "isClose", "fdTaskId", child));
		assertEquals("{\"isClose\":\"false\"}", go(M, "method", "isClose", "fdTaskId", one));
		// an unknown task cannot be closed
		assertFalse(go(M, "method", "closeTask", "fdId", id()).contains(OK));
		assertTrue(KmssServer.pageGet("admin", M, "method", "delete", "fdId", child).body.contains(OK));
		assertTrue(go(M, "method", "view", "fdId", child).contains("记录不存在或已被删除"));
		// deleteall removes the ids named in List_Selected, here only the parent.
		assertTrue(go(M, "method", "deleteall", "List_Selected", one).contains(OK));
		assertTrue(go(M, "method", "view", "fdId", one).contains("记录不存在或已被删除"));
	}

	/** Whether a user may create tasks: only with the task creators' role. */
	@Test
	public void taskCreatorsMayCreateTasks() throws Exception {
		KmssServer.start();
		String run = "tc" + System.nanoTime();
		// Runs checkAuth for a new person; the assertions expect index 0 without the task-creator
		// role and index 1 with it.
		String[] auth = SysAuthJobsTest.withoutAndWith(SysAuthJobsTest.person(run), "ROLE_SYSTASK_CREATE",
				() -> KmssServer.page(run, "/sys/task/sys_task_main/sysTaskMain.do", "method", "checkAuth", "checkParam", run).body);
		// The body is passed as the assertion message, so a failure shows it.
		assertTrue(auth[0], auth[0].contains("\"haveAuth\":\"false\""));
		assertTrue(auth[1], auth[1].contains("\"haveAuth\":\"true\""));
	}

	/** A task for another module's record, the checks around it, and a task by login names without its persons. */
	@Test
	public void takesTasksFromOutside() throws Exception {
		KmssServer.start();
		String run = "to" + System.nanoTime(), one = id();
		go(M, "method", "add");
		// This call lacks persons and gives only a date, and it must answer with the
		// empty-parameter message.
		assertTrue(go(M, "method", "saveTask", "name", run, "time", "2099-05-01").contains("参数为空"));
		// With a time and the login name admin, saveTask answers errcode 0 and returns the new
		// task id in data.
		String made = go(M, "method", "saveTask", "name", run + "s", "time", "2099-05-01 10:00", "persons", "admin");
		assertTrue(made.contains("\"errcode\":0"));
		// (?s) lets . cross line breaks, and the pattern spans the whole body, so replaceAll
		// leaves only the captured data value.
		String byApi = made.replaceAll("(?s).*\"data\":\"([^\"]*)\".*", "$1");
		assertTrue(go(M, "method", "edit", "fdId", byApi).contains("name=\"docSubject\" value=\"" + run + "s\""));

		String admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService"))
				.loadUserByUsername("admin").getPerson().getFdId();
		// Task one is tied to record run of model com.example.Doc, which findByModelId must then
		// find.
		assertTrue(go(M, concat(task(one, run + "b", admin), "fdModelId", run, "fdModelName", "com.example.Doc", "fdOrganizerId", admin)).contains(OK));
		assertTrue(go(M, "method", "findByModelId", "fdModelId", run, "fdModelName", "com.example.Doc").contains(run + "b"));
		assertTrue(go(M, "method", "checkAuth", "checkParam", one, "isCheckUrl", "true").contains("\"haveAuth\":\"true\""));
		// getSomePerson for the administrator with count 5 must report a total of one.
		assertTrue(go(M, "method", "getSomePerson", "personId", admin, "count", "5").contains("\"total\":1"));
		// handed to another performer, the task is listed as his
		SysOrgPerson q = new SysOrgPerson();
		q.setFdName("q" + run);
		q.setFdLoginName("q" + run);
		service("sysOrgPersonService").add(q);
		// Hands task one to q as performer; afterwards q's person list must show it.
		String data = "[{\"fdId\":\"" + one + "\",\"fdPerformId\":\"" + q.getFdId() + "\",\"fdPerformName\":\"q\"}]";
		assertTrue(go(M, "method", "updatePerform", "data", data).contains("\"result\":0"));
		assertTrue(go(M, "method", "listByPerson", "orgId", q.getFdId(), "rowsize", "100").contains(">" + run + "b</a>"));
		// the overview of supervised tasks: a person's draft task counts under that person
		SysOrgPerson org = new SysOrgPerson();
		org.setFdName("o" + run);
		org.setFdLoginName("o" + run);
		service("sysOrgPersonService").add(org);
		go(M, concat(task(id(), run + "v", admin), "fdModelId", run, "fdModelName", "com.selnotix.kmss.km.supervise.model.KmSuperviseMain",
				"fdOrganizerId", org.getFdId()));
		String chart = go(M, "method", "buildOverviewChartForTask");
		// The assertion expects the organizer's name followed by a comma, as in a comma-joined
		// label list.
		assertTrue(chart, chart.contains("o" + run + ","));
		String[] changed = concat(task(one, run + "c", admin), "fdOrganizerId", admin);
		// Index 1 turns the save call into an update of task one.
		changed[1] = "update";
		assertTrue(go(M, changed).contains(OK));
		assertTrue(go(M, "method", "view", "fdId", one).contains("<span id=\"docSubject\">" + run + "c</span>"));
		// the administrator joins as a performer (kept in the cache until the task is saved)
		assertTrue(go(M, "method", "addPerform", "fdId", one).contains("<h1 id=\"forward\">addPerform</h1>"));
		// The performer added just before is returned with the administrator's id.
		assertTrue(go(M, "method", "getPerformByTaskId", "fdId", one).contains("\"fdId\":\"" + admin + "\""));
		// the appointer cannot send his own task back, and a reason is required
		assertTrue(go(M, "method", "rejectTask", "fdTaskId", one, "fdRejectReason", "").contains("操作失败"));
		// A non-empty reason still does not get the success message.
		assertFalse(go(M, "method", "rejectTask", "fdTaskId", one, "fdRejectReason", "no").contains(OK));

		// an overrule of the task: its form names the task, it is kept, listed with the task and shown
		String O = "/sys/task/sys_task_overrule/sysTaskOverrule.do", ov = id();
		// The overrule add page prefills the task's current subject, which is run+c after the
		// update.
		assertTrue(go(O, "method", "add", "fdTaskId", one).contains("name=\"fdTaskName\" value=\"" + run + "c\""));
		assertTrue(go(O, "method", "save", "fdId", ov, "fdTaskId", one, "fdReason", "r " + run, "fdProgress", "30").contains(OK));
		assertTrue(go(O, "method", "list", "fdTaskId", one).contains("fdId=" + ov));
		assertTrue(go(O, "method", "view", "fdId", ov).contains("<span id=\"fdReason\">r " + run + "</span>"));
		assertTrue(go(O, "method", "update", "fdId", ov, "fdTaskId", one, "fdReason", "r2 " + run, "fdProgress", "30").contains(OK));
		assertTrue(go(O, "method", "edit", "fdId", ov).contains("value=\"r2 " + run + "\""));
		assertTrue(KmssServer.pageGet("admin", O, "method", "delete", "fdId", ov).body.contains(OK));
	}

	/**
	 * Copies a into a longer array and appends b. For example, task()'s 22 elements plus a name
	 * and a value give 24, with the pairs kept in name-value order.
	 */
	static String[] concat(String[] a, String... b) {
		String[] r = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/**
	 * Save parameters as name-value pairs: index 3 holds fdId, index 11 the plan date, and the
	 * last element holds fdRootId, set to the task's own id.
	 */
	static String[] task(String fdId, String subject, String person) {
		return new String[] { "method", "save", "fdId", fdId, "docSubject", subject, "fdAppointId", person,
				"fdPerformId", person, "fdPlanCompleteDate", "2099-03-01", "fdPlanCompleteTime", "18:00",
				"docContent", "do " + subject, "fdStatus", "1", "fdProgress", "0", "fdRootId", fdId };
	}

	/**
	 * Looks up a Spring bean by name and casts it, which throws ClassCastException if the bean is
	 * not an IBaseService.
	 */
	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	/**
	 * A fresh id from IDGenerator, made before saving so the tests know their ids in advance.
	 */
	static String id() {
		return IDGenerator.generateID();
	}

	/**
	 * Requests path as admin with alternating name-value parameters and returns only the body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
