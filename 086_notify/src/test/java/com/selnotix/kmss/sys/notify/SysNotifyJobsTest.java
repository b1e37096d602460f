/*
 * Drives the notify module of a running server as the administrator and checks response bodies for
 * expected text. It reaches the module through its form pages, REST and SOAP endpoints, Spring
 * beans and the scheduler. Each test tags its records with System.nanoTime() so that runs against
 * a shared database never match rows left by earlier runs. Work that finishes later, such as
 * scheduled jobs and reminders, is polled up to 40 times at 500 ms. The scheduler tests start
 * ThreadPoolManager themselves if it is not yet running.
 */
package com.selnotix.kmss.sys.notify;

import static com.selnotix.kmss.test.KmssServer.page;
import static com.selnotix.kmss.test.KmssServer.pageGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.token.server.model.SysTokenConfig;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.model.SysNotifyConfig;
import com.selnotix.kmss.sys.notify.model.SysNotifyRemindCommon;
import com.selnotix.kmss.sys.notify.model.SysNotifyRemindMain;
import com.selnotix.kmss.sys.notify.model.SysNotifyShortMessageSend;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.sys.notify.provider.SysNotifyEmailProviderImp;
import com.selnotix.kmss.sys.notify.util.SysNotifyLangUtil;
import com.selnotix.kmss.sys.notify.webservice.ISysNotifyTodoWebService;
import com.selnotix.kmss.sys.notify.webservice.NotifyTodoSendContext;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.sys.quartz.scheduler.ThreadPoolManager;
import com.selnotix.kmss.sys.webservice2.SysWebserviceJobsTest;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The notify settings, categories, own subjects, mail test, portlet data and scheduled tasks as the administrator. */
public class SysNotifyJobsTest {

	/**
	 * Action paths of the category, own-subject, settings and scheduler pages; OK is the text a
	 * page shows after a successful save.
	 */
	static final String C = "/sys/notify/sys_notify_category/sysNotifyCategory.do",
			S = "/sys/notify/sys_notify_self_title_setting/sysNotifySelfTitleSetting.do",
			CONFIG = "/sys/notify/sys_notify_config/sysNotifyConfig.do", Q = "/sys/quartz/sys_quartz_job/sysQuartzJob.do",
			OK = "操作成功";

	/**
	 * Every helper call below goes to this server, so it must be started once before any test
	 * runs.
	 */
	@BeforeClass
	public static void start() throws Exception {
		KmssServer.start();
	}

	/**
	 * Categories: fdCateType 0 ones come back from select, while type 1 ones come back from
	 * getAppNames.
	 */
	@Test
	public void categories() throws Exception {
		// one is generated here so the first category can later be viewed and matched by a known
		// id.
		String n = Long.toString(System.nanoTime()), one = IDGenerator.generateID();
		assertTrue(go(C, "method", "add").contains("name=\"fdName\""));
		assertTrue(go(C, "method", "save", "fdId", one, "fdName", "a" + n, "fdOrder", "1", "fdCateType", "0").contains(OK));
		assertTrue(go(C, "method", "save", "fdName", "b" + n, "fdOrder", "2", "fdCateType", "1").contains(OK));
		// A non-numeric fdOrder is refused: the page names the field, and the list at the next
		// check shows no "c" category.
		assertTrue(go(C, "method", "save", "fdName", "c" + n, "fdOrder", "x").contains("fdOrder"));
		String list = go(C, "method", "list", "rowsize", "1000");
		assertTrue(list, list.contains("a" + n) && list.contains("b" + n) && !list.contains("c" + n));
		list = go(C, "method", "select", "rowsize", "1000", "orderby", "fdOrder");
		// select ordered by fdOrder lists the type 0 category "a" but not the type 1 category "b".
		assertTrue(list, list.contains("a" + n) && !list.contains("b" + n));
		assertTrue(go(C, "method", "view", "fdId", one).contains("<span id=\"fdName\">a" + n + "</span>"));
		// getCategory pairs each category's name as text with its id as value.
		assertTrue(go(C, "method", "getCategory").contains("{\"text\":\"a" + n + "\",\"value\":\"" + one + "\"}"));
		assertTrue(go(C, "method", "getAppNames").contains("\"b" + n + "\""));
		// An id that matches no row yields the not-found page, not an error.
		assertTrue(go(C, "method", "view", "fdId", "x" + n).contains("记录不存在或已被删除"));
	}

	/**
	 * Own subjects keyed by bundle name, stored per language.
	 */
	@Test
	public void ownSubjectsOfBundleKeys() throws Exception {
		// lang is the "official" entry's value; it is used as the form field name that carries the
		// subject text.
		String n = Long.toString(System.nanoTime()), lang = SysNotifyLangUtil.getLangsJsonStr().getJSONObject("official").getString("value");
		assertTrue(go(S, "method", "addSelfTitleLang").contains("name=\"" + lang + "\""));
		assertTrue(go(S, "method", "addTitleLang", "fdBundle", "sys-notify:a" + n, lang, "A" + n).contains("\"isUpdate\":true"));
		assertTrue(go(S, "method", "addTitleLang", "fdBundle", "sys-notify:b" + n, lang, "B" + n).contains("\"isUpdate\":true"));
		String list = go(S, "method", "list", "rowsize", "1000");
		assertTrue(list, list.contains("sys-notify:a" + n) && list.contains("B" + n));
		// The list does not expose row ids, so the id of bundle "a" is read through the service by
		// an HQL lookup on fdBundle.
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysNotifySelfTitleSetting.fdBundle=:b");
		hql.setParameter("b", "sys-notify:a" + n);
		hql.setSelectBlock("sysNotifySelfTitleSetting.fdId");
		String id = (String) ((IBaseService) SpringBeanUtil.getBean("sysNotifySelfTitleSettingService")).findFirstOne(hql);
		// Saving "E" over "A" on the same id must replace the text, as the edit page then shows
		// value "E".
		assertTrue(go(S, "method", "saveTitleLang", "fdId", id, lang, "E" + n).contains("\"isUpdate\":true"));
		String page = go(S, "method", "selfTitleLang", "fdId", id);
		assertTrue(page, page.contains("value=\"sys-notify:a" + n + "\"") && page.contains("value=\"E" + n + "\""));
		// a key that no bundle holds is not offered
		assertEquals("{\"has\":false}", go(S, "method", "checkBundle", "fdBundle", "sys-notify:none" + n).trim());
		// The main notify page also offers the own-subject form, with its fdBundle field.
		assertTrue(go("/sys/notify/sys_notify_main/sysNotifyMain.do", "method", "selfTitleLang").contains("name=\"fdBundle\""));
	}

	/**
	 * Notify settings, the mail test and the portlet data endpoints.
	 */
	@Test
	public void settingsMailTestAndPortlet() throws Exception {
		// a save without the thread pool sizes keeps the pools as they are
		assertTrue(go(CONFIG, "method", "update", "modelName", SysNotifyConfig.class.getName(), "value(notifyAutoRefreshTime)",
				"7").contains(OK));
		// The second save also sets both queue pool sizes to 30, together with the refresh time.
		assertTrue(go(CONFIG, "method", "update", "modelName", SysNotifyConfig.class.getName(), "value(notifyAutoRefreshTime)",
				"7", "value(fdDisplayAppName)", "1", "value(notifyQueueThreadPoolSize)", "30",
				"value(notifyExtendQueueThreadPoolSize)", "30").contains(OK));
		assertTrue(go(CONFIG, "method", "edit", "modelName", SysNotifyConfig.class.getName())
				.contains("name=\"value(notifyAutoRefreshTime)\" value=\"7\""));
		// An unknown config class name makes edit report failure.
		assertTrue(go(CONFIG, "method", "edit", "modelName", "no.such.Config").contains("操作失败"));
		String refresh = pageGet("admin", "/data/sys-notify/sysNotifyPortlet/getNotifyAutoRefreshTime").body;
		// The expected refresh time is read from a fresh config object rather than written as a
		// number.
		assertTrue(refresh, refresh.contains("\"refreshTime\":" + new SysNotifyConfig().getNotifyAutoRefreshTime()));
		// dataType is sent twice; the portlet joins the values with ";" into the iframe link, so 1
		// and 2 become dataType=1;2 and rowsize 6 is passed through.
		String src = pageGet("admin", "/data/sys-notify/sysNotifyPortlet/listPortlet", "methodName", "listByTable",
				"rowsize", "6", "dataType", "1", "dataType", "2").body;
		assertTrue(src, src.contains("sysNotifyTodo.do?method=listByTable&home=1&isShowBtLable=0&cloudIframe=1&rowsize=6&dataType=1;2"));
		String apps = go("/api/sys-notify/sysNotifyData/getSourceApp");
		assertTrue(apps, apps.contains("fdSourceModules"));
		// mail is not enabled here: the test mail is refused before any receiver is looked at
		assertTrue(go("/sys/notify/sys_notify_mail_test/sysNotifyMailTest.do", "method", "sendMailTest", "fdOrgPersonIds", "")
				.contains("未启动邮件通知方式"));
	}

	/**
	 * The to-do REST service: send, count, set done, read, update and delete, each answering
	 * returnState 2 when accepted.
	 */
	@Test
	public void todoServiceForOtherSystems() throws Exception {
		String n = Long.toString(System.nanoTime()), R = "/api/sys-notify/sysNotifyTodoRestService/";
		for (String m : new String[] { "a", "b" }) {
			// targets is itself a JSON string inside the JSON body, which is why its quotes are
			// escaped twice.
			String sent = KmssServer.pageJson("admin", R + "sendTodo", "{\"appName\":\"out\",\"modelName\":\"out.Doc\",\"modelId\":\"" + m + n
					+ "\",\"subject\":\"ws " + m + n + "\",\"link\":\"http://127.0.0.1/" + m + "\",\"type\":1,"
					+ "\"targets\":\"{\\\"LoginName\\\":\\\"admin\\\"}\",\"createTime\":\"2026-01-01 10:00:00\"}").body;
			assertTrue(sent, sent.contains("\"returnState\":2"));
		}
		assertTrue(pageGet("admin", "/sys/notify/sys_notify_todo/sysNotifyTodo.do", "method", "list", "dataType", "todo", "rowsize",
				"1000").body.contains("ws b" + n));
		// The count call takes its owner under "target", not "targets".
		String count = KmssServer.pageJson("admin", R + "getTodoCount", "{\"target\":\"{\\\"LoginName\\\":\\\"admin\\\"}\"}").body;
		assertTrue(count, count.contains("\"returnState\":2"));
		// Marks document "a" done; the done list below must then hold "ws a".
		String done = KmssServer.pageJson("admin", R + "setTodoDone", "{\"modelId\":\"a" + n + "\",\"optType\":1,\"type\":1}").body;
		assertTrue(done, done.contains("\"returnState\":2"));
		assertTrue(pageGet("admin", "/sys/notify/sys_notify_todo/sysNotifyTodo.do", "method", "list", "dataType", "tododone",
				"rowsize", "1000").body.contains("ws a" + n));
		// Only "b" is still open, so getTodo returns it and not the finished "a".
		String got = KmssServer.pageJson("admin", R + "getTodo", "{\"targets\":\"{\\\"LoginName\\\":\\\"admin\\\"}\",\"type\":1,\"rowSize\":1000}").body;
		assertTrue(got, got.contains("ws b" + n) && !got.contains("ws a" + n));
		// The to-do is found by application, module and document id "b", and its subject becomes
		// "ws e".
		String upd = KmssServer.pageJson("admin", R + "updateTodo", "{\"appName\":\"out\",\"modelName\":\"out.Doc\",\"modelId\":\"b" + n
				+ "\",\"subject\":\"ws e" + n + "\",\"link\":\"http://127.0.0.1/e\",\"type\":1}").body;
		assertTrue(upd, upd.contains("\"returnState\":2"));
		assertTrue(pageGet("admin", "/sys/notify/sys_notify_todo/sysNotifyTodo.do", "method", "list", "dataType", "todo", "rowsize",
				"1000").body.contains("ws e" + n));
		// After deleting "b", the open list must no longer show its updated subject.
		assertTrue(KmssServer.pageJson("admin", R + "deleteTodo", "{\"appName\":\"out\",\"modelName\":\"out.Doc\",\"modelId\":\"b" + n
				+ "\",\"optType\":1,\"type\":1}").body.contains("\"returnState\":2"));
		assertFalse(pageGet("admin", "/sys/notify/sys_notify_todo/sysNotifyTodo.do", "method", "list", "dataType", "todo", "rowsize",
				"1000").body.contains("ws e" + n));
		// the portlet's change check: without Redis the page is not reloaded
		assertTrue(pageGet("admin", "/data/sys-notify/sysNotifyPortlet/updateChangeRefresh", "todoFlag", n).body.contains("\"success\":true"));
		// With no change recorded under this flag, the check answers that the page is to stay as
		// it is.
		assertTrue(pageGet("admin", "/data/sys-notify/sysNotifyPortlet/checkTodoChange", "todoFlag", n).body.contains("\"oper\":\"unload\""));
		// a to-do without its subject and targets is refused with the code's own message
		String refused = KmssServer.pageJson("admin", R + "sendTodo", "{\"modelId\":\"c" + n + "\"}").body;
		// A refusal answers returnState 1, in contrast to 2 for the accepted calls above.
		assertTrue(refused, refused.contains("\"returnState\":1") && refused.contains("必填属性为空"));
	}

	/** The to-do SOAP service: two to-dos a CXF client sends are in the administrator's to-do list. */
	@Test
	public void todoSoapService() throws Exception {
		// The same bean name picks the web service both for the login account and for the client.
		String n = Long.toString(System.nanoTime()), bean = "sysNotifyTodoWebService";
		String login = SysWebserviceJobsTest.account(bean, null);
		ISysNotifyTodoWebService todos = SysWebserviceJobsTest.client(ISysNotifyTodoWebService.class, bean, login);
		for (String m : new String[] { "a", "b" }) {
			assertEquals(2, todos.sendTodo(todo("soap " + m + n)).getReturnState());
		}
		String list = pageGet("admin", "/sys/notify/sys_notify_todo/sysNotifyTodo.do", "method", "list", "dataType", "todo",
				"rowsize", "1000").body;
		assertTrue(list.contains("soap a" + n) && list.contains("soap b" + n));
		// Two entries for the two sends made with this login.
		assertEquals(Arrays.asList(null, null), SysWebserviceJobsTest.calls(login));
		// Another sendTodo through the same service, this time expected to be refused.
		SysWebserviceJobsTest.assertRefused(ISysNotifyTodoWebService.class, bean, p -> p.sendTodo(todo("far" + n)));
	}

	/**
	 * Builds a to-do of the webservice package's send type, not the ekpj one, for the SOAP test.
	 * modelId equals subject, so each call names its own document. The link is made distinct by
	 * the subject's hash, and type 1 with admin as the only target puts it in the admin's to-do
	 * list.
	 */
	static NotifyTodoSendContext todo(String subject) {
		NotifyTodoSendContext todo = new NotifyTodoSendContext();
		todo.setAppName("out");
		todo.setModelName("out.Doc");
		todo.setModelId(subject);
		todo.setSubject(subject);
		todo.setLink("http://127.0.0.1/" + subject.hashCode());
		todo.setType(1);
		todo.setTargets("{\"LoginName\":\"admin\"}");
		todo.setCreateTime("2026-01-01 10:00:00");
		return todo;
	}

	/**
	 * The second REST service: to-dos are added under ids the caller picks, then listed by
	 * application, set done and deleted by id.
	 */
	@Test
	public void todoServiceForOtherSystemsOfTheOtherKind() throws Exception {
		// The application name carries n, so getAllTodo sees only this run's two to-dos.
		String n = Long.toString(System.nanoTime()), R = "/api/sys-notify/sysNotifyTodoRestServiceEkpj/";
		// Ids are generated here because this service is addressed by id in the later setTodoDone
		// and deleteTodo calls.
		String[] ids = { IDGenerator.generateID(), IDGenerator.generateID() };
		for (String id : ids) {
			String sent = KmssServer.pageJson("admin", R + "add", "{\"id\":\"" + id + "\",\"appName\":\"ekpj" + n + "\",\"modelName\":\"out.Doc\","
					+ "\"modelId\":\"" + id + "\",\"subject\":\"ekpj " + id + "\",\"link\":\"http://127.0.0.1/" + id + "\",\"type\":1,"
					+ "\"targets\":\"{\\\"LoginName\\\":\\\"admin\\\"}\",\"createTime\":\"2026-01-01 10:00:00\"}").body;
			assertTrue(sent, sent.contains("\"returnState\":2"));
		}
		String all = KmssServer.pageJson("admin", R + "getAllTodo", "{\"appName\":\"ekpj" + n + "\",\"type\":1}").body;
		assertTrue(all, all.contains("ekpj " + ids[0]) && all.contains("ekpj " + ids[1]));
		assertTrue(KmssServer.pageJson("admin", R + "getAllTodoId", "{\"appName\":\"ekpj" + n + "\",\"type\":1}").body.contains("\"returnState\":2"));
		// ids[0] is set done and ids[1] deleted; only the deleted one is then checked as gone from
		// getAllTodo.
		assertTrue(KmssServer.pageJson("admin", R + "setTodoDone", "{\"id\":\"" + ids[0] + "\"}").body.contains("\"returnState\":2"));
		assertTrue(KmssServer.pageJson("admin", R + "deleteTodo", "{\"id\":\"" + ids[1] + "\"}").body.contains("\"returnState\":2"));
		all = KmssServer.pageJson("admin", R + "getAllTodo", "{\"appName\":\"ekpj" + n + "\",\"type\":1}").body;
		assertFalse(all, all.contains("ekpj " + ids[1]));
		// a second add of the same to-do, an unknown one and a wrong type get the code's own answers
		assertTrue(KmssServer.pageJson("admin", R + "add", "{\"id\":\"" + ids[0] + "\",\"appName\":\"a\",\"modelName\":\"m\",\"modelId\":\"i\","
				+ "\"subject\":\"s\",\"link\":\"l\",\"type\":1,\"targets\":\"{\\\"LoginName\\\":\\\"admin\\\"}\",\"createTime\":\"2026-01-01 10:00:00\"}").body
				.contains("待办已存在"));
		// Deleting an id that was never added gets the not-found answer.
		assertTrue(KmssServer.pageJson("admin", R + "deleteTodo", "{\"id\":\"x" + n + "\"}").body.contains("找不到对应的待办"));
		// Type 7 is refused with the service's own message about the type value.
		assertTrue(KmssServer.pageJson("admin", R + "getAllTodo", "{\"appName\":\"a\",\"type\":7}").body.contains("type的值不正确"));
	}

	/** The receivers the address check keeps: an address that ends another one is itself, not the other one. */
	@Test
	public void mailReceiversOfLikeAddresses() throws Exception {
		// filterEmails is reached by reflection, as a declared method made accessible, and called
		// on a new provider.
		Method filter = SysNotifyEmailProviderImp.class.getDeclaredMethod("filterEmails", List.class);
		filter.setAccessible(true);
		List<String> to = Arrays.asList("zhang.li@corp.com", "li@corp.com", "=?UTF-8?B?546L?=<wang@corp.com>");
		// All three must come back unchanged and in the same order.
		assertEquals(to, filter.invoke(new SysNotifyEmailProviderImp(), to));
	}

	/** A system to-read the administrator opened is in the administrator's done list ordered by creation time. */
	@Test
	public void openedSystemToReadIsInTheDoneList() throws Exception {
		// Sends a system to-read through the core notify service, opens it as admin, then looks
		// for it in the done list.
		String n = Long.toString(System.nanoTime()), S = "/sys/notify/sys_notify_system_todo/sysNotifySystemTodo.do";
		ISysNotifyMainCoreService notify = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");
		NotifyContext ctx = notify.getContext("sys-notify:sysNotifyTodo.test");
		ctx.setNotifyType("todo");
		ctx.setFlag(4);
		ctx.setKey("test");
		ctx.setSubject("system " + n);
		ctx.setLink("/sys/notify/test.jsp?s=" + n);
		ctx.setNotifyTarget(Arrays.asList(((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin")));
		// The document the notice hangs on is a new object given only an id.
		SysNotifyShortMessageSend doc = new SysNotifyShortMessageSend();
		doc.setFdId(IDGenerator.generateID());
		notify.sendNotify(doc, ctx, null);
		HQLInfo hql = new HQLInfo();
		hql.setSelectBlock("sysNotifySystemTodo.fdId");
		hql.setWhereBlock("sysNotifySystemTodo.fdSubject=:s");
		hql.setParameter("s", "system " + n);
		// The subject carries n, so this HQL finds exactly the row just sent.
		String id = (String) ((IBaseService) SpringBeanUtil.getBean("sysNotifySystemTodoService")).findFirstOne(hql);
		// Viewing the item as admin is the act of opening it; the page itself is not checked.
		pageGet("admin", S, "method", "view", "fdId", id);
		// Done items, newest creation time first, with a page big enough to hold the new item.
		String done = pageGet("admin", S, "method", "mngList", "oprType", "done", "orderby", "fdCreateTime", "ordertype", "down",
				"rowsize", "1000").body;
		assertTrue(done, done.contains("system " + n));
	}

	/**
	 * The provider's main method prints its split of receivers; output is captured and must start
	 * with "0,1,".
	 */
	@Test
	public void splitsMailReceiversInTheMain() throws Exception {
		String printed = KmssServer.printed(() -> SysNotifyEmailProviderImp.main(new String[0]));
		assertTrue(printed, printed.startsWith("0,1,"));
	}

	/**
	 * Each notify system job is run once through the scheduler page and must leave its message in
	 * the job log.
	 */
	@Test
	public void scheduledTasksRunFromTheScheduler() throws Exception {
		// Retention of 3650 days for to-dos, error queue and web service logs; the clear jobs then
		// report that figure, matching the "3650天前" texts expected below.
		SysNotifyConfig config = new SysNotifyConfig();
		config.getDataMap().put("fdClDayTodo", "3650");
		config.getDataMap().put("fdClDayQueueError", "3650");
		config.getDataMap().put("fdClDayWebService", "3650");
		config.save();
		// Taken before any run, so logged only accepts log rows written by these runs.
		long at = System.currentTimeMillis();
		if (!ThreadPoolManager.getInstance().isStarted()) {
			ThreadPoolManager.getInstance().start();
		}
		// Each row names the job bean, its method and a text its log message must contain.
		for (String[] task : new String[][] { { "sysNotifyTodoJobService", "clearTodoDone", "天前未处理的待办" },
				{ "notifyQueueExecuteService", "run", "消息队列任务激活成功" },
				{ "sysNotifyQueueErrorService", "clear", "3650天前的错误队列日志" },
				{ "sysNotifyWebServiceLogService", "clear", "3650天前的WebService日志" } }) {
			HQLInfo hql = new HQLInfo();
			// The job row is found by its bean and method names.
			hql.setWhereBlock("sysQuartzJob.fdJobService=:s and sysQuartzJob.fdJobMethod=:m");
			hql.setParameter("s", task[0]);
			hql.setParameter("m", task[1]);
			// the scheduler's system jobs as this program's design.xml files register them (the database is
			// shared with programs of other configurations, which register theirs)
			assertTrue(go(Q, "method", "systemInit").contains("定时任务初始化成功"));
			SysQuartzJob job = (SysQuartzJob) ((IBaseService) SpringBeanUtil.getBean("sysQuartzJobService")).findFirstOne(hql);
			// run only schedules the job, so its result is awaited through the log.
			assertTrue(go(Q, "method", "run", "fdId", job.getFdId()).contains("已安排运行当前定时任务"));
			// The log stores the job class as "bean.method()", for example
			// "sysNotifyQueueErrorService.clear()".
			assertTrue(task[0], logged(task[0] + "." + task[1] + "()", task[2], at));
		}
	}

	/** A document's reminder: its scheduler job, made as the remind service makes it, sends the to-do when run. */
	@Test
	public void documentReminderRunsFromTheScheduler() throws Exception {
		// key is unique per run and ties together the reminder main row, its common row and the
		// scheduler job.
		String n = Long.toString(System.nanoTime()), key = "remind" + n;
		// A new, unsaved config object stands in as the reminded document; only its id and class
		// name are used.
		SysTokenConfig doc = new SysTokenConfig();
		SysNotifyRemindMain remind = new SysNotifyRemindMain();
		remind.setFdKey(key);
		remind.setFdModelId(doc.getFdId());
		remind.setFdModelName(SysTokenConfig.class.getName());
		remind.setFdNotifyType("todo");
		((IBaseService) SpringBeanUtil.getBean("sysNotifyRemindMainService")).add(remind);
		SysNotifyRemindCommon common = new SysNotifyRemindCommon();
		common.setFdKey(key);
		common.setFdModelId(doc.getFdId());
		common.setFdModelName(SysTokenConfig.class.getName());
		common.setSubject("remind " + n);
		common.setLink("/remind/" + n);
		common.setFdNotifyMemberIds(((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin").getFdId());
		common.setFdCreateTime(new java.util.Date());
		((IBaseService) SpringBeanUtil.getBean("sysNotifyRemindCommonService")).add(common);
		SysQuartzModelContext quartz = new SysQuartzModelContext();
		// The cron names a year far ahead, so the job never fires on its own during the test and
		// runs only when started at the run call below.
		quartz.setQuartzCronExpression("0 0 0 1 1 ? 2099");
		quartz.setQuartzKey(key);
		// The parameter is the key, which is how the HQL below finds this job among other remind
		// jobs.
		quartz.setQuartzParameter(key);
		quartz.setQuartzJobMethod("sysNotifyRemindMainJob");
		quartz.setQuartzJobService("sysNotifyRemindMainJobService");
		quartz.setQuartzSubject("remind " + n);
		((ISysQuartzCoreService) SpringBeanUtil.getBean("sysQuartzCoreService")).addScheduler(quartz, doc);
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysQuartzJob.fdJobService='sysNotifyRemindMainJobService' and sysQuartzJob.fdParameter=:k");
		hql.setParameter("k", key);
		SysQuartzJob job = (SysQuartzJob) ((IBaseService) SpringBeanUtil.getBean("sysQuartzJobService")).findFirstOne(hql);
		if (!ThreadPoolManager.getInstance().isStarted()) {
			ThreadPoolManager.getInstance().start();
		}
		assertTrue(go(Q, "method", "run", "fdId", job.getFdId()).contains("已安排运行当前定时任务"));
		String list = "";
		// Polls the to-read list at most 40 times; Thread.sleep sits in the update part, so it
		// waits 500 ms after each miss, about 20 s in all.
		for (int i = 0; i < 40 && !list.contains("remind " + n); i++, Thread.sleep(500)) {
			list = pageGet("admin", "/sys/notify/sys_notify_todo/sysNotifyTodo.do", "method", "list", "dataType", "toview", "rowsize", "1000").body;
		}
		assertTrue(list.contains("remind " + n));
	}

	/** Whether the job log holds a run of the job since the time, with the message, within 20 s. */
	static boolean logged(String jobClass, String message, long since) throws Exception {
		// 40 tries at 500 ms give the 20 s limit.
		for (int i = 0; i < 40; i++) {
			HQLInfo hql = new HQLInfo();
			hql.setWhereBlock("sysLogJob.fdJobClass=:c and sysLogJob.fdStartTime>=:t");
			hql.setParameter("c", jobClass);
			// The lower bound is one second before since, so a start time at most one second
			// earlier than since still counts.
			hql.setParameter("t", new java.util.Date(since - 1000));
			List<?> logs = ((IBaseService) SpringBeanUtil.getBean("sysLogJobService")).findList(hql);
			for (Object o : logs) {
				String m = ((com.selnotix.kmss.sys.log.model.SysLogJob) o).getFdMessages();
				// Rows without messages are skipped instead of failing.
				if (m != null && m.contains(message)) {
					return true;
				}
			}
			Thread.sleep(500);
		}
		return false;
	}

	/**
	 * Opens a page as admin with name/value pairs and returns only its body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return page("admin", path, nameValues).body;
	}
}
