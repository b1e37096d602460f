package com.selnotix.kmss.sys.notify.actions;

import static com.selnotix.kmss.test.KmssServer.page;
import static com.selnotix.kmss.test.KmssServer.pageGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.model.SysNotifyShortMessageSend;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.KmssServer.Response;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The administrator's to-dos: sent by the notify service, listed, counted, opened, starred, finished. */
public class SysNotifyTodoActionTest {

	private static final String A = "/sys/notify/sys_notify_todo/sysNotifyTodo.do";

	@BeforeClass
	public static void start() throws Exception {
		KmssServer.start();
	}

	/** Sends a to-do (flag 1) or to-read (flag 2) to the administrator; answers its id. */
	static String send(String subject, int flag) throws Exception {
		ISysNotifyMainCoreService notify = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");
		ISysOrgCoreService org = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
		NotifyContext ctx = notify.getContext("sys-notify:sysNotifyTodo.test");
		ctx.setNotifyType("todo");
		ctx.setFlag(flag);
		ctx.setKey("test");
		ctx.setSubject(subject);
		ctx.setLink("/sys/notify/test.jsp?s=" + subject.hashCode());
		ctx.setNotifyTarget(Collections.singletonList(org.findByLoginName("admin")));
		SysNotifyShortMessageSend doc = new SysNotifyShortMessageSend();
		doc.setFdId(IDGenerator.generateID());
		notify.sendNotify(doc, ctx, null);
		HQLInfo hql = new HQLInfo();
		hql.setSelectBlock("sysNotifyTodo.fdId");
		hql.setWhereBlock("sysNotifyTodo.fdSubject=:s");
		hql.setParameter("s", subject);
		List<?> ids = ((ISysNotifyTodoService) SpringBeanUtil.getBean("sysNotifyTodoService")).findValue(hql);
		assertEquals(1, ids.size());
		return (String) ids.get(0);
	}

	@Test
	public void listCountViewFinish() throws Exception {
		String n = Long.toString(System.nanoTime());
		String todo = send("todo " + n, 1), toread = send("toread " + n, 2);
		Response r = pageGet("admin", A, "method", "list", "dataType", "todo", "rowsize", "100");
		assertEquals(200, r.status);
		assertTrue(r.body, r.body.contains("todo " + n));
		assertFalse(r.body.contains("toread " + n));
		assertTrue(pageGet("admin", A, "method", "list", "dataType", "toview", "rowsize", "100").body.contains("toread " + n));
		assertTrue(pageGet("admin", A, "method", "getCount", "fdType", "todo").body.matches("\\{\"count\":[1-9][0-9]*\\}"));
		// opening the to-read sends to its document and makes it read (done)
		r = pageGet("admin", A, "method", "view", "fdId", toread);
		assertTrue(r.body, r.body.contains("/sys/notify/test.jsp?s=" + ("toread " + n).hashCode()));
		assertTrue(pageGet("admin", A, "method", "list", "dataType", "toviewdone", "rowsize", "100").body.contains("toread " + n));
		// finishing the to-do moves it to the done list
		r = page("admin", A, "method", "deleteall", "List_Selected", todo);
		assertTrue(r.body, r.body.contains("操作成功"));
		assertTrue(pageGet("admin", A, "method", "list", "dataType", "tododone", "rowsize", "100").body.contains("todo " + n));
		// an unknown to-do: the code's own notice, no document
		r = pageGet("admin", A, "method", "view", "fdId", "unknown" + n);
		assertFalse(r.body.contains("redirectto"));
		// finishing is a POST only
		assertTrue(pageGet("admin", A, "method", "deleteall", "List_Selected", todo).body.contains("操作失败"));
	}
}
