/*
 * Tests the to-do action of the notify module through a test server started once per class, with
 * every request made as the login "admin". The send helper creates a to-do through the notify core
 * service and then reads its id back by subject. Each test adds a System.nanoTime suffix to its
 * subjects, so that the "contains" checks and the one-row lookup in send only match rows made by
 * that run. Requests go through pageGet, or through page where a GET is refused. Some tests open
 * and commit their own transactions through TransactionUtils, so that rows are visible to the
 * service calls that follow.
 */
package com.selnotix.kmss.sys.notify.actions;

import static com.selnotix.kmss.test.KmssServer.page;
import static com.selnotix.kmss.test.KmssServer.pageGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.SysNotifyRemindMainContextModel;
import com.selnotix.kmss.sys.notify.model.SysNotifyRemindMain;
import com.selnotix.kmss.sys.notify.model.SysNotifyShortMessageSend;
import com.selnotix.kmss.sys.notify.queue.model.SysNotifyQueue;
import com.selnotix.kmss.sys.notify.queue.model.SysNotifyQueueError;
import com.selnotix.kmss.sys.notify.queue.service.INotifyQueueExecuteService;
import com.selnotix.kmss.sys.notify.queue.service.ISysNotifyQueueErrorService;
import com.selnotix.kmss.sys.notify.queue.service.ISysNotifyQueueService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyRemindMainService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.task.forms.SysTaskMainForm;
import com.selnotix.kmss.sys.task.model.SysTaskMain;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.KmssServer.Response;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.UnexpectedRollbackException;

/** The administrator's to-dos: sent by the notify service, listed, counted, opened, starred, finished. */
public class SysNotifyTodoActionTest {

	/**
	 * Every to-do request goes to this one action, and the "method" parameter picks the operation.
	 */
	private static final String A = "/sys/notify/sys_notify_todo/sysNotifyTodo.do";

	@BeforeClass
	public static void start() throws Exception {
		// SpringBeanUtil only finds the services that the tests and send use once the server has
		// started.
		KmssServer.start();
	}

	/** Sends a to-do (flag 1) or to-read (flag 2) to the administrator; answers its id. */
	static String send(String subject, int flag) throws Exception {
		// Sends through the notify core service, which files the result as a to-do row.
		ISysNotifyMainCoreService notify = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");
		ISysOrgCoreService org = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
		// The context key ties every to-do from this helper to one test source.
		NotifyContext ctx = notify.getContext("sys-notify:sysNotifyTodo.test");
		ctx.setNotifyType("todo");
		ctx.setFlag(flag);
		ctx.setKey("test");
		ctx.setSubject(subject);
		// The link carries subject.hashCode(), so a test can match the view's redirect to a given
		// to-do: subject "toread 42" gives "s=" plus the hash of that string.
		ctx.setLink("/sys/notify/test.jsp?s=" + subject.hashCode());
		// There is only one target, so one to-do row is expected for the subject.
		ctx.setNotifyTarget(Collections.singletonList(org.findByLoginName("admin")));
		SysNotifyShortMessageSend doc = new SysNotifyShortMessageSend();
		doc.setFdId(IDGenerator.generateID());
		// A fresh SysNotifyShortMessageSend with only an id serves as the document the to-do
		// belongs to.
		notify.sendNotify(doc, ctx, null);
		// Looks the new row up by its subject, which is why callers must pass a subject no other
		// row has.
		HQLInfo hql = new HQLInfo();
		hql.setSelectBlock("sysNotifyTodo.fdId");
		hql.setWhereBlock("sysNotifyTodo.fdSubject=:s");
		hql.setParameter("s", subject);
		List<?> ids = ((ISysNotifyTodoService) SpringBeanUtil.getBean("sysNotifyTodoService")).findValue(hql);
		// More than one match, for example a subject used again without the nanoTime suffix, fails
		// here.
		assertEquals(1, ids.size());
		return (String) ids.get(0);
	}

	@Test
	public void listCountViewFinish() throws Exception {
		// Nanosecond time makes this run's subjects unique.
		String n = Long.toString(System.nanoTime());
		String todo = send("todo " + n, 1), toread = send("toread " + n, 2);
		// rowsize asks for up to 100 rows, so the new to-do can be found among older ones.
		Response r = pageGet("admin", A, "method", "list", "dataType", "todo", "rowsize", "100");
		assertEquals(200, r.status);
		assertTrue(r.body, r.body.contains("todo " + n));
		assertFalse(r.body.contains("toread " + n));
		assertTrue(pageGet("admin", A, "method", "list", "dataType", "toview", "rowsize", "100").body.contains("toread " + n));
		// The whole body must be one JSON object with a positive count without leading zeros:
		// {"count":7} passes, while {"count":0} and {"count":07} fail.
		assertTrue(pageGet("admin", A, "method", "getCount", "fdType", "todo").body.matches("\\{\"count\":[1-9][0-9]*\\}"));
		// opening the to-read sends to its document and makes it read (done)
		r = pageGet("admin", A, "method", "view", "fdId", toread);
		// The view answer must carry the to-read's own link, rebuilt here with the same hashCode
		// as in send.
		assertTrue(r.body, r.body.contains("/sys/notify/test.jsp?s=" + ("toread " + n).hashCode()));
		// Once viewed, the to-read appears in the "toviewdone" list.
		assertTrue(pageGet("admin", A, "method", "list", "dataType", "toviewdone", "rowsize", "100").body.contains("toread " + n));
		// finishing the to-do moves it to the done list
		r = page("admin", A, "method", "deleteall", "List_Selected", todo);
		// Here deleteall is the "finish" operation, and the page answers with its success notice.
		assertTrue(r.body, r.body.contains("操作成功"));
		assertTrue(pageGet("admin", A, "method", "list", "dataType", "tododone", "rowsize", "100").body.contains("todo " + n));
		// an unknown to-do: the code's own notice, no document
		r = pageGet("admin", A, "method", "view", "fdId", "unknown" + n);
		// An unknown id gives no "redirectto" marker in the answer.
		assertFalse(r.body.contains("redirectto"));
		// finishing is a POST only
		assertTrue(pageGet("admin", A, "method", "deleteall", "List_Selected", todo).body.contains("操作失败"));
	}

	/** The to-do screens' other lists, counts, stars and the administrator's management, on two to-dos. */
	@Test
	public void listsStarsAndManages() throws Exception {
		// Two flag-1 to-dos with distinct subjects, used by the star, search and management checks
		// below.
		String n = Long.toString(System.nanoTime()), one = send("graph a " + n, 1), two = send("graph b " + n, 1);
		// Other keys may appear around "type_1", but its count must be a positive number written
		// as a JSON string.
		assertTrue(pageGet("admin", A, "method", "sumTodoCount").body.matches("\\{.*\"type_1\":\"[1-9][0-9]*\".*\\}"));
		// The graphic list must show both new to-dos within 1000 rows.
		String list = pageGet("admin", A, "method", "listByGraphic", "dataType", "todo", "rowsize", "1000").body;
		assertTrue(list, list.contains("graph a " + n) && list.contains("graph b " + n));
		// the to-dos counted by category (a category of the notify category screen)
		String cate = IDGenerator.generateID();
		// The category is saved through its own action, with category type "0".
		assertTrue(page("admin", "/sys/notify/sys_notify_category/sysNotifyCategory.do", "method", "save", "fdId", cate, "fdName",
				"cate " + n, "fdOrder", "1", "fdCateType", "0").body.contains("操作成功"));
		// No to-do belongs to the new category, so its list item must read "cate <n>: 0" under its
		// own id.
		assertTrue(pageGet("admin", A, "method", "listByCate", "dataType", "todo", "displayMode", "singleCategory", "notifyCategoryId",
				cate).body.contains("<li id=\"" + cate + "\">cate " + n + ": 0</li>"));
		// Only the shape is checked: the module list must be a JSON array.
		assertTrue(pageGet("admin", A, "method", "getAppModules").body.trim().startsWith("["));
		// a star on one of them; the starred list shows it alone
		assertTrue(page("admin", A, "method", "doStar", "List_Selected", two, "star", "1").body.contains("操作成功"));
		// The filter q.star=1 keeps only starred to-dos.
		String starred = pageGet("admin", A, "method", "list", "dataType", "todo", "q.star", "1", "rowsize", "1000").body;
		// Only "graph b" was starred, so "graph a" must be absent.
		assertTrue(starred, starred.contains("graph b " + n) && !starred.contains("graph a " + n));
		// the todo index searches by subject; an unknown category counts none and lists nothing
		String found = pageGet("admin", "/sys/notify/sys_notify_main_index/sysNotifyMainIndex.do", "method", "search", "fdSubject",
				"graph a " + n).body;
		// The index search by the full subject "graph a <n>" must not also return "graph b <n>".
		assertTrue(found, found.contains("graph a " + n) && !found.contains("graph b " + n));
		// The "path" method answers an empty JSON array.
		assertEquals("[]", pageGet("admin", "/sys/notify/sys_notify_main_index/sysNotifyMainIndex.do", "method", "path").body.trim());
		// A category id that no category has gives a count of zero.
		assertEquals("{\"count\":0}", pageGet("admin", A, "method", "getSingleCategoryCount", "notifyCategoryId", "x" + n).body.trim());
		// Listing by that same unknown category gives an empty array.
		assertEquals("[]", pageGet("admin", A, "method", "listDatasByCate", "cateFdId", "x" + n).body.trim());
		// the modules of the to-dos other tests left in the database, if any
		assertTrue(pageGet("admin", A, "method", "getModules", "oprType", "todo").body.trim().startsWith("["));
		// the administrator's list of every to-do, and finishing one of them from it
		String mng = pageGet("admin", A, "method", "mngList", "q.fdSubject", "graph", "rowsize", "1000").body;
		// The filter "graph" matches both subjects of this run, and possibly rows from earlier
		// runs, hence the 1000-row page.
		assertTrue(mng, mng.contains("graph a " + n) && mng.contains("graph b " + n));
		assertTrue(page("admin", A, "method", "mngDelete", "List_Selected", one).body.contains("操作成功"));
		// The deleted to-do no longer shows in the management list.
		assertFalse(pageGet("admin", A, "method", "mngList", "q.fdSubject", "graph", "rowsize", "1000").body.contains("graph a " + n));
		// Rule two is still listed, so this failure comes from the request, not from a missing
		// row.
		assertTrue(pageGet("admin", A, "method", "mngDelete", "List_Selected", two).body.contains("操作失败"));
		// Both maintenance calls are checked only for the success notice.
		assertTrue(page("admin", A, "method", "updateLevelByDefault").body.contains("操作成功"));
		assertTrue(page("admin", A, "method", "clearTodo").body.contains("操作成功"));
		// the system to-dos (from other systems): none here, each answer empty
		String S = "/sys/notify/sys_notify_system_todo/sysNotifySystemTodo.do";
		// The system to-do screens answer with an "empty" paragraph, or with zero and an empty
		// array, when nothing matches.
		assertTrue(pageGet("admin", S, "method", "listByGraphic", "dataType", "todo").body.contains("<p id=\"empty\">"));
		// An unknown category again counts zero on the system to-do action.
		assertEquals("{\"count\":0}", pageGet("admin", S, "method", "getSingleCategoryCount", "notifyCategoryId", "x" + n).body.trim());
		// A search by this run's suffix alone finds no system to-do.
		assertTrue(pageGet("admin", "/sys/notify/sys_notify_system_index/sysNotifySystemIndex.do", "method", "search", "fdSubject", n).body
				.contains("<p id=\"empty\">"));
	}

	/** A queued notice whose sending fails is kept in the error queue for the scheduled retry, not lost. */
	@Test
	public void aQueuedNoticeWhoseSendFailsIsKeptForTheRetry() throws Exception {
		// A queue row is built by hand, with no to-do behind it.
		SysNotifyQueue queue = new SysNotifyQueue();
		queue.setFdId(IDGenerator.generateID());
		// The executor name is made unique with nanoTime, and the test expects sending under it to
		// fail.
		queue.setFdExecutor("noExecutor" + System.nanoTime());
		// An empty JSON object is the whole payload.
		queue.setFdJson("{}");
		queue.setFdTime(System.currentTimeMillis());
		// The row belongs to the admin person, found by login name.
		queue.setFdUserId(((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin").getFdId());
		// Adding and committing in a new transaction makes the row visible to doNotify, which is
		// given only the id.
		TransactionStatus tx = TransactionUtils.beginNewTransaction();
		((ISysNotifyQueueService) SpringBeanUtil.getBean("sysNotifyQueueService")).add(queue);
		// The commit must come before doNotify, or the row would not yet be visible to it.
		TransactionUtils.commit(tx);
		// Only UnexpectedRollbackException is caught; any other exception still fails the test.
		try {
			((INotifyQueueExecuteService) SpringBeanUtil.getBean("notifyQueueExecuteService")).doNotify(queue.getFdId());
		} catch (UnexpectedRollbackException e) {
			// the failed send also rolls back the caller's transaction, as the dispatcher's task sees it
		}
		// The error row is read by the queue row's own id.
		ISysNotifyQueueErrorService errors = (ISysNotifyQueueErrorService) SpringBeanUtil.getBean("sysNotifyQueueErrorService");
		tx = TransactionUtils.beginNewTransaction();
		// This runs inside a new transaction, so the read and the delete below commit together.
		SysNotifyQueueError error = (SysNotifyQueueError) errors.findByPrimaryKey(queue.getFdId(), null, true);
		// The error row is removed before the assert, so a passing run leaves no error row behind.
		if (error != null) {
			errors.delete(error);
		}
		// The transaction is committed even when no error row was found.
		TransactionUtils.commit(tx);
		// The test fails if the error row is missing or its flag is anything but "1".
		assertTrue(error != null && "1".equals(error.getFdFlag()));
	}

	/** A document's reminder survives an unchanged edit, and goes when the user removes every reminder. */
	@Test
	public void remindersOfAnEditedDocument() throws Exception {
		// Add, update and the two conversions all go through the reminder core service, not
		// through a task service.
		ICoreOuterService core = (ICoreOuterService) SpringBeanUtil.getBean("sysNotifyRemindMainCoreService");
		ISysNotifyRemindMainService reminds = (ISysNotifyRemindMainService) SpringBeanUtil.getBean("sysNotifyRemindMainService");
		// The task document gets only an id, plus a context model holding one reminder.
		SysTaskMain doc = new SysTaskMain();
		doc.setFdId(IDGenerator.generateID());
		// The reminder fires one day ahead as a to-do, for the task model class.
		SysNotifyRemindMain remind = new SysNotifyRemindMain();
		remind.setFdNotifyType("todo");
		remind.setFdBeforeTime("1");
		remind.setFdTimeUnit("day");
		remind.setFdModelName(SysTaskMain.class.getName());
		doc.setSysNotifyRemindMainContextModel(new SysNotifyRemindMainContextModel());
		doc.getSysNotifyRemindMainContextModel().getSysNotifyRemindMainList().add(remind);
		// The add is committed on its own, so the update rounds start from stored data.
		TransactionStatus tx = TransactionUtils.beginNewTransaction();
		core.add(doc);
		TransactionUtils.commit(tx);
		// One form is shared by both rounds, so round 0 starts from what round 1 filled in.
		SysTaskMainForm form = new SysTaskMainForm();
		// The loop runs round 1 and then round 0, and the round number is also the number of
		// reminders expected afterwards.
		for (int round = 1; round >= 0; round--) {
			tx = TransactionUtils.beginNewTransaction();
			if (round == 1) {
				// In round 1 the form is filled from the stored document, so its reminder list is
				// unchanged.
				core.convertModelToForm(form, doc, new RequestContext());
			} else {
				// In round 0 the form's reminder list is emptied, which stands for a user removing
				// every reminder.
				form.getSysNotifyRemindMainContextForm().getSysNotifyRemindMainFormList().clear();
			}
			// A fresh model with the same id takes its reminders only from the form.
			SysTaskMain edited = new SysTaskMain();
			edited.setFdId(doc.getFdId());
			core.convertFormToModel(form, edited, new RequestContext());
			core.update(edited);
			TransactionUtils.commit(tx);
			// One reminder after the unchanged edit, none after the emptied one.
			assertEquals(round, reminds.getSysNotifyRemindMainList(doc.getFdId()).size());
		}
	}

	/** Other systems' to-dos: removed with the app name given as "null", and a to-do of two listed persons counted once. */
	@Test
	public void otherSystemsRemoveAndListTodos() throws Exception {
		// R is the base path of the REST to-do service.
		String n = Long.toString(System.nanoTime()), R = "/api/sys-notify/sysNotifyTodoRestService/";
		// The targets value is a JSON string holding JSON, which is why it is escaped twice; the
		// call must answer returnState 2.
		assertTrue(KmssServer.pageJson("admin", R + "sendTodo", "{\"modelName\":\"out.Doc\",\"modelId\":\"n" + n + "\",\"subject\":\"ws n" + n
				+ "\",\"link\":\"http://127.0.0.1/n\",\"type\":1,\"targets\":\"{\\\"LoginName\\\":\\\"admin\\\"}\",\"createTime\":\"2026-01-01 10:00:00\"}").body
				.contains("\"returnState\":2"));
		// appName is the four-letter string "null", not a JSON null.
		assertTrue(KmssServer.pageJson("admin", R + "deleteTodo", "{\"appName\":\"null\",\"modelName\":\"out.Doc\",\"modelId\":\"n" + n
				+ "\",\"optType\":1,\"type\":1}").body.contains("\"returnState\":2"));
		// Once deleted, the to-do must be missing from the admin's to-do list.
		assertFalse(pageGet("admin", A, "method", "list", "dataType", "todo", "rowsize", "1000").body.contains("ws n" + n));
		HQLInfo hql = new HQLInfo();
		hql.setSelectBlock("sysOrgPerson.fdLoginName");
		// Needs at least one person besides admin who is available and has a login name.
		hql.setWhereBlock("sysOrgPerson.fdLoginName is not null and sysOrgPerson.fdLoginName<>'admin' and sysOrgPerson.fdIsAvailable=:a");
		hql.setParameter("a", Boolean.TRUE);
		// findFirstOne returns only the login name selected above.
		String other = (String) ((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService")).findFirstOne(hql);
		// Two targets: admin and the other person found above.
		String targets = "\"targets\":\"[{\\\"LoginName\\\":\\\"admin\\\"},{\\\"LoginName\\\":\\\"" + other + "\\\"}]\"";
		// The same generated id serves as both the to-do id and its modelId.
		String E = "/api/sys-notify/sysNotifyTodoRestServiceEkpj/", id = IDGenerator.generateID();
		String sent = KmssServer.pageJson("admin", E + "add", "{\"id\":\"" + id + "\",\"appName\":\"two" + n + "\",\"modelName\":\"out.Doc\",\"modelId\":\""
				+ id + "\",\"subject\":\"two " + n + "\",\"link\":\"http://127.0.0.1/t\",\"type\":1," + targets + ",\"createTime\":\"2026-01-01 10:00:00\"}").body;
		// The add through this second service must also answer returnState 2.
		assertTrue(sent, sent.contains("\"returnState\":2"));
		// getAllTodo is queried with the same app name and the same two targets.
		String all = KmssServer.pageJson("admin", E + "getAllTodo", "{\"appName\":\"two" + n + "\",\"type\":1," + targets + "}").body;
		// The count is inside an escaped JSON string, so the expected text carries backslashes; a
		// to-do sent to two persons still counts as 1.
		assertTrue(all, all.contains("\\\"count\\\":1,"));
	}
}
