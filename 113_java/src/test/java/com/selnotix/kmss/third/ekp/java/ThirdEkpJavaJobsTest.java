/*
 * Three tests each start the server, tag their data with a nanoTime marker, run the jobs through
 * the scheduler page, then poll the database until the job's effect shows. The first points the
 * client at a local stub SOAP server, the second drives the MD5-keyed error queue without any
 * remote call, and the third sends a real to-do to the program's own service under a settings lock
 * and restores the settings afterwards.
 */
package com.selnotix.kmss.third.ekp.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzDispatcher;
import com.selnotix.kmss.sys.webservice2.SysWebserviceJobsTest;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.OwnProgram;
import com.selnotix.kmss.third.ekp.java.notify.EkpClientTodoJob;
import com.selnotix.kmss.third.ekp.java.notify.client.NotifyTodoSendContext;
import com.selnotix.kmss.third.ekp.java.notify.model.ThirdEkpJavaNotifyLog;
import com.selnotix.kmss.third.ekp.java.notify.model.ThirdEkpJavaNotifyQueErr;
import com.selnotix.kmss.third.ekp.java.notify.queue.model.ThirdEkpNotifyQueueError;
import com.selnotix.kmss.third.ekp.java.notify.queue.service.IThirdEkpNotifyQueueErrorService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.experimental.categories.Category;

/**
 * The to-do error queues of the link to the java system, run as the scheduler runs them. The link's client is built
 * from the address setting at its first call and kept, with its circuit breaker, so the class starts a program of its own.
 */
@Category(OwnProgram.class)
public class ThirdEkpJavaJobsTest {

	static final String QUARTZ = "/sys/quartz/sys_quartz_job/sysQuartzJob.do";
	/**
	 * 24L makes DAY a long, so 70 * DAY (6,048,000,000 ms) fits where an int would overflow.
	 */
	static final long DAY = 24L * 3600 * 1000;

	/** Resends the queued to-dos to a java system answering on 127.0.0.1, then clears old rows. */
	@Test
	public void resendsAndClearsQueErr() throws Exception {
		KmssServer.start();
		// Each run's marker keeps subjects, ids and log lookups apart from rows left by earlier
		// runs.
		String run = "ej" + System.nanoTime();
		List<String> calls = new ArrayList<>();
		// Port 0 takes any free port; the real one is read back when the address setting is
		// written.
		HttpServer java = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The stub answers every path: bodies containing "ok"+run get returnState 2, all others 1,
		// and the test expects 2 to count as success.
		java.createContext("/", x -> {
			String in = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Recording path plus body lets the assertions check which endpoint was hit and what
			// subject was sent.
			calls.add(x.getRequestURI().getPath() + " " + in);
			byte[] out = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
					+ "<ns2:addResponse xmlns:ns2=\"http://ekpj.webservice.notify.sys.kmss.selnotix.com/\"><return>"
					+ "<message>m</message><returnState>" + (in.contains("ok" + run) ? 2 : 1)
					+ "</returnState></return></ns2:addResponse></soap:Body></soap:Envelope>").getBytes("UTF-8");
			x.getResponseHeaders().add("Content-Type", "text/xml;charset=UTF-8");
			x.sendResponseHeaders(200, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		java.start();
		EkpJavaConfig config = new EkpJavaConfig();
		// The client adds its service path to this prefix; the check on the recorded calls shows
		// it posting to /sys/webservice/sysNotifyTodoWebServiceEkpj.
		config.getDataMap().put("kmss.java.webservice.urlPrefix", "http://127.0.0.1:" + java.getAddress().getPort());
		config.save();
		// ok and no are created today and so pending (flag 1); old is 70 days back with flag 0 and
		// exists only for the clearing step.
		ThirdEkpJavaNotifyQueErr ok = queErr(run, "ok" + run, 0), no = queErr(run, "no" + run, 0),
				old = queErr(run, "old" + run, 70);
		quartz("thirdEkpJavaNotifyQueErrService", "synchroError");
		// Polls for up to 600 × 100 ms = 60 s until the job has handled the ok row, since the
		// scheduler runs it asynchronously.
		for (int i = 0; i < 600 && ((ThirdEkpJavaNotifyQueErr) find("QueErr", ok.getFdId())).getFdFlag() == 1; i++) {
			Thread.sleep(100);
		}
		java.stop(0);
		ThirdEkpJavaNotifyQueErr sent = (ThirdEkpJavaNotifyQueErr) find("QueErr", ok.getFdId());
		assertEquals(Integer.valueOf(0), sent.getFdFlag());
		// The retry count goes from 0 to 1 on a successful resend.
		assertEquals(Integer.valueOf(1), sent.getFdRepeatHandle());
		ThirdEkpJavaNotifyQueErr refused = (ThirdEkpJavaNotifyQueErr) find("QueErr", no.getFdId());
		// A returnState of 1 leaves the row pending.
		assertEquals(Integer.valueOf(1), refused.getFdFlag());
		assertTrue(calls.toString(), calls.stream().anyMatch(
				c -> c.startsWith("/sys/webservice/sysNotifyTodoWebServiceEkpj ") && c.contains("<subject>ok" + run)));
		HQLInfo logs = new HQLInfo();
		logs.setWhereBlock("thirdEkpJavaNotifyLog.docSubject=:s");
		logs.setParameter("s", "no" + run);
		ThirdEkpJavaNotifyLog log = (ThirdEkpJavaNotifyLog) service("thirdEkpJavaNotifyLogService").findList(logs).get(0);
		// The log of the refused row carries the message the stub returned.
		assertEquals("m", log.getFdErrMsg());
		quartz("thirdEkpJavaNotifyQueErrService", "clearNotifyQueueError");
		// Waits up to 60 s for the 70-day-old row to go; today's refused row must stay.
		for (int i = 0; i < 600 && find("QueErr", old.getFdId()) != null; i++) {
			Thread.sleep(100);
		}
		assertNull(find("QueErr", old.getFdId()));
		assertNotNull(find("QueErr", no.getFdId()));
	}

	/** Failed sends are kept once each (by their MD5), retried while counts remain, and dropped after 30 days. */
	@Test
	public void keepsRetriesAndClearsQueueErrors() throws Exception {
		KmssServer.start();
		String run = "eq" + System.nanoTime();
		IThirdEkpNotifyQueueErrorService queue = (IThirdEkpNotifyQueueErrorService) service("thirdEkpNotifyQueueErrorService");
		NotifyTodoSendContext send = new NotifyTodoSendContext();
		send.setAppName("a");
		send.setSubject(run);
		send.setKey(run);
		send.setTargets("[{\"LoginName\":\"admin\"}]");
		// The error message differs on the second add, but the same context gives the same MD5 and
		// so the same id; operation code 9 gives null.
		String id = queue.add(send, 1, "down", null);
		assertEquals(id, queue.add(send, 1, "down again", null));
		assertNull(queue.add(send, 9, "down", null));
		ThirdEkpNotifyQueueError row = (ThirdEkpNotifyQueueError) find("QueueError", id);
		assertEquals("sendTodo", row.getFdMethod());
		assertEquals(run, row.getFdSubject());
		// The method is set to "none" before the run; after it the test expects flag "0" and count
		// "2".
		row.setFdMethod("none");
		queue.update(row);
		// A 40-day-old row, beyond the 30 days in this test's description, that the clearing job
		// should delete.
		ThirdEkpNotifyQueueError old = new ThirdEkpNotifyQueueError();
		old.setFdSubject(run + "old");
		old.setFdMethod("none");
		old.setFdFlag("0");
		old.setFdRepeatHandle("3");
		old.setFdCreateTime(new Date(System.currentTimeMillis() - 40 * DAY));
		queue.add(old);
		quartz("thirdEkpNotifyQueueErrorService", "updateRunErrorQueue");
		for (int i = 0; i < 600 && "1".equals(((ThirdEkpNotifyQueueError) find("QueueError", id)).getFdFlag()); i++) {
			Thread.sleep(100);
		}
		row = (ThirdEkpNotifyQueueError) find("QueueError", id);
		assertEquals("0", row.getFdFlag());
		assertEquals("2", row.getFdRepeatHandle());
		quartz("thirdEkpNotifyQueueErrorService", "clearNotifyQueueError");
		for (int i = 0; i < 600 && find("QueueError", old.getFdId()) != null; i++) {
			Thread.sleep(100);
		}
		assertNull(find("QueueError", old.getFdId()));
		assertNotNull(find("QueueError", id));
	}

	/**
	 * The to-do client, its address setting pointed at this program and its account one of the service's, sends a
	 * to-do to the program's own to-do SOAP service: it is in the administrator's to-do list.
	 */
	@Test
	public void sendsTodoToTheProgramsOwnService() throws Exception {
		String base = KmssServer.start(), run = "ej" + System.nanoTime();
		String login = SysWebserviceJobsTest.account("sysNotifyTodoWebService", null);
		// Holds the settings lock for the whole change and restore, so other programs changing
		// EkpJavaConfig wait.
		try (Connection lock = KmssServer.settingsLock(EkpJavaConfig.class)) {
			EkpJavaConfig config = new EkpJavaConfig();
			// A copy of the prior settings, restored in the finally block.
			Map<String, String> was = new HashMap<String, String>(config.getDataMap());
			config.getDataMap().put("kmss.java.webservice.urlPrefix", base);
			config.getDataMap().put("kmss.java.webservice.user", login);
			// The login returned by account serves as both user and password.
			config.getDataMap().put("kmss.java.webservice.password", login);
			config.save();
			try {
				NotifyTodoSendContext todo = new NotifyTodoSendContext();
				todo.setAppName("java");
				todo.setModelName("java.Doc");
				todo.setModelId(run);
				todo.setSubject("to " + run);
				todo.setLink("http://127.0.0.1/" + run);
				todo.setType(1);
				todo.setTargets("{\"LoginName\":\"admin\"}");
				todo.setCreateTime("2026-01-01 10:00:00");
				// The client is built from the settings on first use and then kept, so it is reset
				// to pick up the new address and reset again afterwards so later callers do not
				// keep it.
				EkpClientTodoJob.resetNotifyTodoWebService();
				// run() is called on this thread, so the send has finished before the assertions.
				new EkpClientTodoJob(EkpClientTodoJob.SENDTODO, todo, null).run();
			} finally {
				EkpClientTodoJob.resetNotifyTodoWebService();
				config = new EkpJavaConfig();
				// Clearing before putAll also drops keys that this test added.
				config.getDataMap().clear();
				config.getDataMap().putAll(was);
				config.save();
			}
		}
		assertTrue(KmssServer.pageGet("admin", "/sys/notify/sys_notify_todo/sysNotifyTodo.do", "method", "list", "dataType",
				"todo", "rowsize", "1000").body.contains("to " + run));
		// Expects exactly one call recorded for the account, and that entry is null.
		assertEquals(Arrays.asList((String) null), SysWebserviceJobsTest.calls(login));
	}

	static ThirdEkpJavaNotifyQueErr queErr(String run, String subject, int daysAgo) throws Exception {
		ThirdEkpJavaNotifyQueErr e = new ThirdEkpJavaNotifyQueErr();
		e.setDocSubject(subject);
		e.setDocCreateTime(new Date(System.currentTimeMillis() - daysAgo * DAY));
		e.setFdMethod(1);
		// Only fresh rows start pending; backdated rows start with flag 0.
		e.setFdFlag(daysAgo == 0 ? 1 : 0);
		e.setFdRepeatHandle(0);
		// The targets value is a JSON string nested inside the JSON, hence the double escaping.
		e.setFdData("{\"id\":\"" + run + subject + "\",\"appName\":\"a\",\"subject\":\"" + subject
				+ "\",\"targets\":\"[{\\\"LoginName\\\":\\\"admin\\\"}]\",\"type\":1}");
		service("thirdEkpJavaNotifyQueErrService").add(e);
		return e;
	}

	static void quartz(String service, String method) throws Exception {
		// systemInit and starting the dispatcher come before run, so the run request finds the
		// scheduler ready.
		KmssServer.page("admin", QUARTZ, "method", "systemInit");
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		// The page answers with its confirmation text once the job is scheduled, and the job
		// itself finishes later.
		assertTrue(KmssServer.page("admin", QUARTZ, "method", "run", "fdJobService", service, "fdJobMethod", method)
				.body.contains("已安排运行当前定时任务"));
	}

	static Object find(String model, String id) throws Exception {
		// "QueErr" maps to thirdEkpJavaNotifyQueErrService and any other name to thirdEkpNotify +
		// name + Service, so "QueueError" gives thirdEkpNotifyQueueErrorService; the polling loops
		// rely on it returning null once a row is deleted.
		return service("thirdEkp" + (model.equals("QueErr") ? "JavaNotify" : "Notify") + model + "Service")
				.findByPrimaryKey(id, null, true);
	}

	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}
}
