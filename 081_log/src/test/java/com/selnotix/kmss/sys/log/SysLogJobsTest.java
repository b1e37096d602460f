/*
 * Drives the log part of the started program as the administrator and checks what the log services
 * write and what the log pages show. start() runs a local HTTP server that answers Elasticsearch
 * bulk, search, index-list and single-document requests from the shared ES map, points
 * log.elastic.urls at it, turns the login log on and only then starts KmssServer. The tests write
 * entries through services, login posts or ES itself, then read them back through pages (go),
 * service queries or the last search body kept in searched. ES, the database and the kmssConfig
 * properties are shared by all tests, so each test tags its data with a nanoTime suffix or an
 * unlikely year, and puts changed settings back in finally blocks.
 */
package com.selnotix.kmss.sys.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.log.model.SysLogApp;
import com.selnotix.kmss.sys.log.model.SysLogBak;
import com.selnotix.kmss.sys.log.model.SysLogError;
import com.selnotix.kmss.sys.log.model.SysLogLogin;
import com.selnotix.kmss.sys.log.model.SysLogOrganization;
import com.selnotix.kmss.sys.log.service.ISysLogBakService;
import com.selnotix.kmss.sys.log.service.ISysLogLogoutService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.OwnProgram;
import com.selnotix.kmss.util.SpringBeanUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.log.forms.SysLogNotifyForm;
import com.selnotix.kmss.sys.log.forms.SysLogNotifyQueryForm;
import com.selnotix.kmss.sys.log.forms.SysLogSystemForm;
import com.selnotix.kmss.sys.log.forms.SysLogSystemQueryForm;
import com.selnotix.kmss.sys.log.forms.SysLogUserOperForm;
import com.selnotix.kmss.sys.log.forms.SysLogUserOperQueryForm;
import com.selnotix.kmss.sys.log.service.ISysLogNotifyService;
import com.selnotix.kmss.sys.log.service.ISysLogSystemService;
import com.selnotix.kmss.sys.log.service.ISysLogUserOperService;
import com.selnotix.kmss.sys.log.util.LogBakConstant;
import com.selnotix.kmss.sys.log.util.LogConstant;
import com.selnotix.kmss.sys.log.util.ParseObjUtil;
import com.selnotix.kmss.sys.log.util.elastic.ElasticUtil;
import com.selnotix.kmss.sys.log.xml.SysLogOperXml;
import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.sun.net.httpserver.HttpServer;
import com.sunbor.web.tag.Page;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.time.DateUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.categories.Category;

/** The log screens as the administrator: entries written by the log services, listed and viewed. */
@Category(OwnProgram.class)
public class SysLogJobsTest {

	/**
	 * Prefix that go() puts before every page path.
	 */
	static final String L = "/sys/log/";

	/** The stand-in search server's documents, index by index, and the last search it was sent. */
	static final Map<String, Map<String, JSONObject>> ES = new ConcurrentHashMap<>();
	/**
	 * Body of the most recent _search only; each search overwrites it, so tests read it right
	 * after the page call that caused it.
	 */
	static String searched;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port; it is read back with getAddress().getPort()
		// when the URL is set.
		HttpServer es = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		es.createContext("/", x -> {
			// The leading "/" is dropped before splitting, e.g. "/syslog_x/_doc/7" gives
			// ["syslog_x", "_doc", "7"]: path[0] is the index and the last part picks the kind of
			// request.
			String[] path = x.getRequestURI().getPath().substring(1).split("/");
			// The default answer is an error-free bulk reply; branches that match overwrite it,
			// and any other request gets it with status 200.
			String body = IOUtils.toString(x.getRequestBody(), StandardCharsets.UTF_8), answer = "{\"errors\":false,\"items\":[]}";
			int status = 200;
			if (path[path.length - 1].equals("_bulk")) {
				String[] lines = body.split("\n");
				// A bulk body alternates an action line and a document line; i + 1 < lines.length
				// takes whole pairs only, so a trailing lone line is skipped (four lines give i =
				// 0 and 2).
				for (int i = 0; i + 1 < lines.length; i += 2) {
					// The action object has one key (the action name), whose value carries _index
					// and _id; the first key is taken whatever the action is.
					JSONObject head = JSON.parseObject(lines[i]), meta = head.getJSONObject(head.keySet().iterator().next());
					JSONObject doc = JSON.parseObject(lines[i + 1]);
					// When the action line names no index, the index in the URL path is used.
					String index = meta.getString("_index") != null ? meta.getString("_index") : path[0];
					// An update line wraps its fields in "doc", so the inner object is stored;
					// merge with putAll lets a later line add or overwrite fields of a stored
					// document while keeping the rest.
					ES.computeIfAbsent(index, k -> new ConcurrentHashMap<>()).merge(meta.getString("_id"),
							doc.containsKey("doc") ? doc.getJSONObject("doc") : doc, (a, b) -> { a.putAll(b); return a; });
				}
			} else if (path[path.length - 1].equals("_search")) {
				// Kept so tests can check the query they cannot see applied, because every search
				// below returns whole indexes.
				searched = body;
				JSONArray hits = new JSONArray();
				for (Map.Entry<String, Map<String, JSONObject>> index : ES.entrySet()) {
					// path[0] becomes a regex: "*" turns into ".*" and "," into "|", so
					// "syslog_a_*,syslog_b_*" matches indexes of either prefix; every document of
					// each matching index is a hit.
					if (index.getKey().matches(path[0].replace("*", ".*").replace(",", "|"))) {
						index.getValue().values().forEach(d -> hits.add(new JSONObject(Map.of("_source", d))));
					}
				}
				// hits is a fastjson JSONArray, whose string form is JSON, so it can be pasted
				// into the reply as is.
				answer = "{\"took\":1,\"hits\":{\"total\":" + hits.size() + ",\"hits\":" + hits + "}}";
			} else if (path[0].equals("_cat")) {
				// Takes the index= value out of the query string, e.g. "v&index=syslog_*" gives
				// "syslog_*" and then the regex "syslog_.*".
				String like = x.getRequestURI().getQuery().replaceAll(".*index=([^&]*).*", "$1").replace("*", ".*");
				// A header line "index", then one matching index name per line.
				answer = "index\n" + String.join("\n", ES.keySet().stream().filter(i -> i.matches(like)).toArray(String[]::new));
			} else if (path.length == 3 && "PUT".equals(x.getRequestMethod())) {
				// A PUT to index/type/id stores the body as a whole document under path[2],
				// replacing any earlier one, and answers 201.
				ES.computeIfAbsent(path[0], k -> new ConcurrentHashMap<>()).put(path[2], JSON.parseObject(body));
				status = 201;
			} else if (path.length == 3) {
				// Any other three-part request reads one document; Map.of() stands for an unknown
				// index, and a missing document answers found false with 404.
				JSONObject doc = ES.getOrDefault(path[0], Map.of()).get(path[2]);
				answer = doc == null ? "{\"found\":false}" : new JSONObject(Map.of("_source", doc)).toJSONString();
				status = doc == null ? 404 : 200;
			}
			// The byte length must be known before sendResponseHeaders, which fixes the response
			// length; close() ends the exchange.
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().add("Content-Type", "application/json");
			x.sendResponseHeaders(status, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		es.start();
		// log.elastic.urls names the stand-in; SysLogConfig reads it when the program starts
		ResourceUtil.getKmssConfigString("log.elastic.urls");
		// The settings live in ResourceUtil's private static Properties, changed here in place by
		// reflection; this must happen before KmssServer.start() so startup code reads the new
		// values.
		Field field = ResourceUtil.class.getDeclaredField("kmssConfig");
		field.setAccessible(true);
		((Properties) field.get(null)).setProperty("log.elastic.urls", "http://127.0.0.1:" + es.getAddress().getPort() + "/");
		// the login log is on (it is off unless kmss.isLogLoginEnabled says true); SysLogListener reads it at start
		((Properties) field.get(null)).setProperty("kmss.isLogLoginEnabled", "true");
		// Started last, after the search server is listening and both settings are in place.
		KmssServer.start();
	}

	@AfterClass
	public static void restore() throws Exception {
		// Only the login flag set in start() is removed; the search URL setting stays.
		Field field = ResourceUtil.class.getDeclaredField("kmssConfig");
		field.setAccessible(true);
		((Properties) field.get(null)).remove("kmss.isLogLoginEnabled");
	}

	/** A login through the login form is written to the login log; a wrong password is refused, unlogged. */
	@Test
	public void loginIsLogged() throws Exception {
		// nanoTime as text makes URLs and names unique to this run, so queries find only this
		// test's records in the shared database.
		String n = Long.toString(System.nanoTime());
		// Both logins run while the lock connection is held; try-with-resources closes it after
		// the second post.
		try (java.sql.Connection lock = KmssServer.loginSettingsLock()) {
			// A null cookie posts without a session; the redirect location tells a refused login
			// by login_error, and j_redirectto carries the URL the login record keeps as fdUrl.
			KmssServer.Response bad = KmssServer.post(null, "/j_acegi_security_check", "j_username", "admin", "j_password", "wrong", "j_redirectto", "/bad" + n);
			assertTrue(bad.location, bad.location.contains("login_error"));
			KmssServer.Response ok = KmssServer.post(null, "/j_acegi_security_check", "j_username", "admin", "j_password", "1", "j_redirectto", "/ok" + n);
			assertFalse(ok.location, ok.location.contains("login_error"));
		}
		// Both URLs are queried so that a record of the refused try would show up as a second row;
		// exactly one is expected.
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysLogLogin.fdUrl = :bad or sysLogLogin.fdUrl = :ok");
		hql.setParameter("bad", "/bad" + n);
		hql.setParameter("ok", "/ok" + n);
		// the filter publishes the login after the answer's redirect has gone out: the record follows shortly
		List<?> logs = service("sysLogLoginService").findList(hql);
		// Polls up to 50 times 100 ms, about five seconds, until the record appears.
		for (int i = 0; i < 50 && logs.isEmpty(); i++) {
			Thread.sleep(100);
			logs = service("sysLogLoginService").findList(hql);
		}
		assertEquals(1, logs.size());
		SysLogLogin login = (SysLogLogin) logs.get(0);
		assertEquals("/ok" + n, login.getFdUrl());
		// The record must name admin's organization id, type 1, LOCAL verification and the local
		// address the posts come from.
		assertEquals(((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin").getFdId(), login.getFdOperatorId());
		assertEquals("LOCAL", login.getFdVerification());
		assertEquals(Integer.valueOf(1), login.getFdType());
		assertEquals("127.0.0.1", login.getFdIp());
	}

	/** With the lock on, each refused password of a person is written to the login log, the last one allowed with his lock; an unknown name writes none. */
	@Test
	public void failedLoginIsLogged() throws Exception {
		String n = Long.toString(System.nanoTime());
		// A new person, given no password here, so the password "x" is refused.
		SysOrgPerson person = new SysOrgPerson();
		person.setFdName("f" + n);
		person.setFdLoginName("f" + n);
		service("sysOrgPersonService").add(person);
		HQLInfo hql = new HQLInfo();
		// Only fdType is selected, ordered by fdId, so the result compares with List.of(0, 0, 2)
		// in that order; the fdUrl condition would add a row if the unknown name wrote one.
		hql.setSelectBlock("sysLogLogin.fdType");
		hql.setWhereBlock("sysLogLogin.fdOperatorId = :id or sysLogLogin.fdUrl = :none");
		hql.setParameter("id", person.getFdId());
		hql.setParameter("none", "/none" + n);
		hql.setOrderBy("sysLogLogin.fdId");
		List<?> types;
		try (java.sql.Connection lock = KmssServer.loginSettingsLock()) {
			PasswordSecurityConfig config = new PasswordSecurityConfig();
			// Lock on after 2 tries with the given intervals; before keeps the old values, null
			// where a key was unset, for restoring later.
			Map<String, String> lockOn = Map.of("kmssAuthlockEnabled", "true", "kmssAuthlockTimes", "2", "kmssAuthlockErrorinterval", "10",
					"kmssAuthlockLockinterval", "15"), before = new HashMap<>();
			lockOn.keySet().forEach(k -> before.put(k, config.getDataMap().get(k)));
			config.getDataMap().putAll(lockOn);
			// Saved so the login handling reads the new lock settings.
			config.save();
			try {
				// An unknown login name is refused and, per the final assertion, adds no row.
				assertTrue(KmssServer.post(null, "/j_acegi_security_check", "j_username", "none" + n, "j_password", "x", "j_redirectto",
						"/none" + n).location.contains("login_error"));
				// The second refused try reuses the first one's cookie, so both come in one
				// session; the wait below ends once three rows exist.
				String cookie = KmssServer.post(null, "/j_acegi_security_check", "j_username", "f" + n, "j_password", "x").cookie;
				KmssServer.post(cookie, "/j_acegi_security_check", "j_username", "f" + n, "j_password", "x");
				// the filter publishes the failure after the answer's redirect has gone out: the records follow shortly
				types = service("sysLogLoginService").findValue(hql);
				for (int i = 0; i < 50 && types.size() < 3; i++) {
					Thread.sleep(100);
					types = service("sysLogLoginService").findValue(hql);
				}
			} finally {
				// Restored in finally, so a failed wait does not leave the lock on for other
				// tests.
				config.getDataMap().putAll(before);
				config.save();
			}
		}
		// The person is deleted after the lock is released; the collected types are checked
		// afterwards.
		service("sysOrgPersonService").delete(person.getFdId());
		assertEquals(List.of(0, 0, 2), types);
	}

	@Test
	public void listsAndViewsTheDatabaseLogs() throws Exception {
		String n = Long.toString(System.nanoTime());
		SysOrgElement admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin");
		// the application log of one operator, and its (empty) backup
		for (String m : new String[] { "a", "b" }) {
			// Both entries carry operator id n, so the list filtered by q.fdOperatorId holds just
			// these two, and rowsize 1000 keeps them on one page.
			SysLogApp app = new SysLogApp();
			app.setFdCreateTime(new Date());
			app.setFdOperatorId(n);
			app.setFdOperator("admin");
			app.setFdUrl("/app/" + m + n);
			service("sysLogAppService").add(app);
		}
		String list = go("sys_log_app/sysLogApp.do", "method", "list", "q.fdOperatorId", n, "rowsize", "1000");
		assertTrue(list, list.contains("/app/a" + n) && list.contains("/app/b" + n) && list.contains("<p id=\"total\">2</p>"));
		// isBak true lists the backup table, which holds neither entry.
		assertFalse(go("sys_log_app/sysLogApp.do", "method", "list", "q.fdOperatorId", n, "isBak", "true").contains("/app/a" + n));
		// the error log: listed, one entry viewed, an unknown one refused
		String err = null;
		for (String m : new String[] { "a", "b" }) {
			SysLogError e = new SysLogError();
			e.setFdCreateTime(new Date());
			e.setFdOperatorId(n);
			e.setFdUrl("/err/" + m + n);
			e.setFdErrorInfo("trace " + m + n);
			// err ends with the id of the second entry, so its view must show "trace b".
			err = service("sysLogErrorService").add(e);
		}
		list = go("sys_log_error/sysLogError.do", "method", "list", "q.fdOperatorId", n, "rowsize", "1000");
		assertTrue(list, list.contains("/err/a" + n) && list.contains("/err/b" + n));
		assertTrue(go("sys_log_error/sysLogError.do", "method", "view", "fdId", err).contains("<span id=\"fdErrorInfo\">trace b" + n));
		assertTrue(go("sys_log_error/sysLogError.do", "method", "view", "fdId", "x" + n).contains("记录不存在或已被删除"));
		// a logout, and the administrator's password changes through the organization log
		((ISysLogLogoutService) SpringBeanUtil.getBean("sysLogLogoutService")).saveLogoutInfo("10.9." + n, admin);
		assertTrue(go("sys_log_logout/sysLogLogout.do", "method", "list", "rowsize", "1000").contains("10.9." + n));
		for (String m : new String[] { "savePwd", "saveMyPwd" }) {
			// One entry per password method name, with the method name plus n as its address so
			// both are found in the list.
			SysLogOrganization org = new SysLogOrganization();
			org.setFdCreateTime(new Date());
			org.setFdIp(m + n);
			org.setFdOperator("admin");
			org.setFdParaMethod(m);
			service("sysLogOrganizationService").add(org);
		}
		list = go("sys_log_change_pwd/sysLogChangePwd.do", "method", "list", "rowsize", "1000");
		assertTrue(list, list.contains("savePwd" + n) && list.contains("saveMyPwd" + n) && list.contains("重置密码"));
		// the months of a year that have logs in Elasticsearch, to back up; a backup with nothing selected is refused
		int year = 3000 + (int) (System.nanoTime() % 5000);
		// Empty indexes named after months 3 and 4 of that year, so the index list the server
		// answers names them.
		ES.put("syslog_system_" + year + "031", new ConcurrentHashMap<>());
		ES.put("syslog_notify_" + year + "041", new ConcurrentHashMap<>());
		String bak = service("sysLogBakService").add(new SysLogBak(year, 3));
		service("sysLogBakService").add(new SysLogBak(year, 4));
		list = go("sys_log_bak/sysLogBak.do", "method", "list", "q.fdYear", Integer.toString(year));
		assertTrue(list, list.contains("<p id=\"total\">2</p>"));
		// A description set on a backup answers status true; an empty fdId answers false.
		assertTrue(go("sys_log_bak/sysLogBak.do", "method", "desc", "fdId", bak, "fdDesc", "d" + n).contains("\"status\":true"));
		assertTrue(go("sys_log_bak/sysLogBak.do", "method", "list", "q.fdYear", Integer.toString(year)).contains("d" + n));
		assertTrue(go("sys_log_bak/sysLogBak.do", "method", "desc", "fdId", "").contains("\"status\":false"));
		// A backup with nothing selected must not give the success message.
		assertFalse(go("sys_log_bak/sysLogBak.do", "method", "backup").contains("操作成功"));
		// a month not backed up is not cleaned; a recovery names its backup file
		assertTrue(go("sys_log_bak/sysLogBak.do", "method", "clean", "List_Selected", bak).contains("该月未备份，不能清理"));
		assertTrue(go("sys_log_bak/sysLogBak.do", "method", "recovery", "fdId", bak).contains("备份文件名不能为空"));
	}

	@Test
	public void listsTheLogsKeptInElasticsearch() throws Exception {
		String n = Long.toString(System.nanoTime()), sys = null, oper = null;
		Calendar now = Calendar.getInstance();
		// Calendar months count from 0, hence the + 1; the list pages take year and month as their
		// query.
		String year = Integer.toString(now.get(Calendar.YEAR)), month = Integer.toString(now.get(Calendar.MONTH) + 1);
		for (String m : new String[] { "a", "b" }) {
			SysLogSystemForm s = new SysLogSystemForm();
			// sys and oper keep the id of the last ("b") entry for the views below.
			s.setFdId(sys = IDGenerator.generateID());
			s.setFdSubject("sys " + m + n);
			s.setFdClientIp("10.1." + n);
			s.setFdStartTime(new Date());
			assertTrue(((ISysLogSystemService) SpringBeanUtil.getBean("sysLogSystemService")).add(s));
			SysLogNotifyForm no = new SysLogNotifyForm();
			no.setFdSubject("notify " + m + n);
			no.setFdNotifyType("todo");
			assertTrue(((ISysLogNotifyService) SpringBeanUtil.getBean("sysLogNotifyService")).add(no));
			SysLogUserOperForm o = new SysLogUserOperForm();
			o.setFdId(oper = IDGenerator.generateID());
			o.setFdOperator("oper " + m + n);
			o.setFdUserGrade(1);
			o.setFdStatus(LogConstant.LogStatus.WAIT_AUDITED.getVal());
			o.setFdCreateTime(new Date());
			assertTrue(((ISysLogUserOperService) SpringBeanUtil.getBean("sysLogUserOperService")).addBatch(List.of(o)));
		}
		// the system log of this month, one entry viewed, an unknown one refused
		String list = go("sys_log_system/sysLogSystem.do", "method", "list", "q.fdClientIp", "10.1." + n);
		// The server returns whole indexes, so searched must contain the address to show the
		// filter went into the query.
		assertTrue(list, list.contains("sys a" + n) && list.contains("sys b" + n) && searched.contains("10.1." + n));
		assertTrue(go("sys_log_system/sysLogSystem.do", "method", "view", "fdId", sys).contains("<span id=\"fdSubject\">sys b" + n));
		assertTrue(go("sys_log_system/sysLogSystem.do", "method", "view", "fdId", IDGenerator.generateID()).contains("记录不存在或已被删除"));
		// the notify log of a month; without its month it is refused
		list = go("sys_log_notify/sysLogNotify.do", "method", "list", "q.fdYear", year, "q.fdMonth", month, "q.fdNotifyType", "todo");
		assertTrue(list, list.contains("notify a" + n) && list.contains("notify b" + n) && searched.contains("todo"));
		// The refusal message is expected when year and month are missing.
		assertTrue(go("sys_log_notify/sysLogNotify.do", "method", "list").contains("请选择年份和月份"));
		// The notify form is given no id, so its id is found by scanning the stored documents for
		// its subject; the map key is the document _id.
		String note = ES.values().stream().flatMap(m -> m.entrySet().stream())
				.filter(e -> ("notify b" + n).equals(e.getValue().getString("fdSubject"))).findFirst().get().getKey();
		assertTrue(go("sys_log_notify/sysLogNotify.do", "method", "view", "fdId", note).contains("<span id=\"fdSubject\">notify b" + n));
		// the user operation lists, each with its own condition; the debug list is hidden outside debug mode
		String[][] lists = { { "listUser", "fdUserGrade\":1" }, { "listSysadmin", "fdUserGrade\":2" },
				{ "listSecadmin", "fdUserGrade\":4" }, { "listSecauditor", "fdUserGrade\":8" },
				{ "listOrg", "sys.organization" }, { "listAuth", "sys.authorization" }, { "listNonTripartite", "fdCreateTime" } };
		for (String[] l : lists) {
			list = go("sys_log_user_oper/sysLogUserOper.do", "method", l[0], "q.fdYear", year, "q.fdMonth", month);
			assertTrue(l[0] + list, list.contains("oper a" + n) && list.contains("oper b" + n) && searched.contains(l[1]));
		}
		// Requested through page() to read the HTTP status; outside debug mode the debug list
		// answers 404.
		assertEquals(404, KmssServer.page("admin", L + "sys_log_user_oper/sysLogUserOper.do", "method", "listDebug").status);
		assertTrue(go("sys_log_user_oper/sysLogUserOper.do", "method", "view", "fdId", oper).contains("<span id=\"fdOperator\">oper b" + n));
		// an audit of one entry, then again (already audited), then of no entry
		assertTrue(go("sys_log_user_oper/sysLogUserOper.do", "method", "audit", "List_Selected", oper, "fdDesc", "d" + n).contains("操作成功"));
		assertTrue(go("sys_log_user_oper/sysLogUserOper.do", "method", "audit", "List_Selected", oper, "fdDesc", "d" + n).contains("记录已审计"));
		assertTrue(go("sys_log_user_oper/sysLogUserOper.do", "method", "audit", "fdDesc", n).contains("请选择记录"));
	}

	/** A search of a period asks for its times and reads the index of each month it spans. */
	@Test
	public void formSearchCoversItsPeriod() throws Exception {
		String n = Long.toString(System.nanoTime());
		// months past, whose indexes the other cases leave alone (the stand-in answers each search with a whole index)
		Calendar begin = Calendar.getInstance();
		// begin is four months back and end two months back, so the period spans several monthly
		// indexes.
		begin.add(Calendar.MONTH, -4);
		Date end = DateUtils.addMonths(new Date(), -2);
		SysLogNotifyQueryForm notify = new SysLogNotifyQueryForm();
		SysLogSystemQueryForm system = new SysLogSystemQueryForm();
		SysLogUserOperQueryForm oper = new SysLogUserOperQueryForm();
		Object[][] searches = { { notify, LogConstant.LogType.NOTIFY, "sysLogNotifyService" },
				{ system, LogConstant.LogType.SYSTEM, "sysLogSystemService" }, { oper, LogConstant.LogType.USER_OPER, "sysLogUserOperService" } };
		for (Object[] s : searches) {
			for (Date d : new Date[] { begin.getTime(), end }) {
				// One document is put straight into the index of each end month, keyed and
				// identified by the date's millis plus n, so both indexes must be searched to find
				// both.
				ES.computeIfAbsent(ElasticUtil.getIndexByRule((LogConstant.LogType) s[1], d), k -> new ConcurrentHashMap<>())
						.put(d.getTime() + n, new JSONObject(Map.of("fdId", d.getTime() + n)));
			}
			// The three forms are set by property name through PropertyUtils, and each service's
			// search is found by reflection on its form's class.
			PropertyUtils.setProperty(s[0], "createTimeBegin", begin.getTime());
			PropertyUtils.setProperty(s[0], "createTimeEnd", end);
			PropertyUtils.setProperty(s[0], "pageNo", 1);
			PropertyUtils.setProperty(s[0], "pageSize", 100);
			Object service = SpringBeanUtil.getBean((String) s[2]);
			Object page = service.getClass().getMethod("search", s[0].getClass()).invoke(service, s[0]);
			String found = JSON.toJSONString(((Page) page).getList());
			// begin.getTimeInMillis() equals begin.getTime().getTime(), the key used above.
			assertTrue(s[2] + found, found.contains(begin.getTimeInMillis() + n) && found.contains(end.getTime() + n));
			// The search body must hold a range and the begin time in yyyy-MM-dd HH:mm:ss form.
			assertTrue(s[2] + searched, searched.contains("\"range\"") && searched.contains(DateUtil.convertDateToString(begin.getTime(), "yyyy-MM-dd HH:mm:ss")));
		}
	}

	/** Two requests to one action at once, each of its own method, each log the operation of their method. */
	@Test
	public void requestsAtOnceKeepTheirOperation() throws Exception {
		java.io.File xml = new java.io.File(PluginConfigLocationsUtil.getKmssConfigPath() + "/sys/log/log-oper.xml");
		// One operation entry maps /both.do to different log points for add and edit; the file is
		// deleted and the config reloaded in finally.
		java.nio.file.Files.writeString(xml.toPath(), "<root><logset><oper id=\"Both\" action=\"/both.do\" model=\"*\">"
				+ "<query method=\"add\" logPoint=\"Service_Add\"/><query method=\"edit\" logPoint=\"Service_Update\"/></oper></logset></root>");
		Field field = ResourceUtil.class.getDeclaredField("kmssConfig");
		field.setAccessible(true);
		Properties config = (Properties) field.get(null);
		// setProperty returns the previous value, or null when there was none, which decides
		// between remove and put in finally.
		Object before = config.setProperty("kmss.oper.log.store.pattern", LogConstant.LogStorePattern.LOCAL_FILE.getVal());
		List<String> wrong = java.util.Collections.synchronizedList(new ArrayList<>());
		try {
			SysLogOperXml.reload();
			List<Thread> threads = new ArrayList<>();
			for (String method : new String[] { "add", "edit" }) {
				// Each thread does up to 500000 lookups of its own method and stops early once
				// either thread records a mismatch in the shared synchronized list.
				threads.add(new Thread(() -> {
					for (int i = 0; i < 500000 && wrong.isEmpty(); i++) {
						String got = SysLogOperXml.getConfig("/both.do", method, null).getFdMethod();
						if (!method.equals(got)) {
							wrong.add(method + " gave " + got);
						}
					}
				}));
			}
			threads.forEach(Thread::start);
			for (Thread t : threads) {
				t.join();
			}
		} finally {
			xml.delete();
			if (before == null) {
				config.remove("kmss.oper.log.store.pattern");
			} else {
				config.put("kmss.oper.log.store.pattern", before);
			}
			SysLogOperXml.reload();
		}
		// An empty list means every lookup returned the method it asked for.
		assertEquals(List.of(), wrong);
	}

	/** A month restored from its old backup is cleaned again a cycle after the restore, not at the next automatic run. */
	@Test
	public void restoredMonthIsNotCleanedAtOnce() throws Exception {
		// For a non-negative nanoTime the year is 1000 to 1899; the month was backed up at time 0
		// and restored now.
		SysLogBak bak = new SysLogBak(1000 + (int) (System.nanoTime() % 900), 5);
		bak.setFdBackupStatus(LogBakConstant.backupStatus.DONE.getVal());
		bak.setFdBackupDate(new Date(0));
		bak.setFdRecoveryDate(new Date());
		bak.setFdDetail(new ArrayList<>());
		String id = service("sysLogBakService").add(bak);
		// the automatic run works only while the operation log is kept
		Field field = ResourceUtil.class.getDeclaredField("kmssConfig");
		field.setAccessible(true);
		Properties config = (Properties) field.get(null);
		// The automatic run needs a store pattern, so LOCAL_FILE is set for the call and the old
		// value put back.
		Object before = config.setProperty("kmss.oper.log.store.pattern", LogConstant.LogStorePattern.LOCAL_FILE.getVal());
		try {
			((ISysLogBakService) SpringBeanUtil.getBean("sysLogBakService")).autoBackup();
		} finally {
			if (before == null) {
				config.remove("kmss.oper.log.store.pattern");
			} else {
				config.put("kmss.oper.log.store.pattern", before);
			}
		}
		// The restored month must still be marked as not cleaned after the run.
		assertEquals(LogBakConstant.cleanStatus.NOTYET.getVal(), ((SysLogBak) service("sysLogBakService").findByPrimaryKey(id)).getFdCleanStatus());
	}

	/** Two lists of the same texts in another order are the same value: an edit that keeps them is no change. */
	@Test
	public void sameTextListsCompareEqual() {
		assertTrue(ParseObjUtil.compare(List.of("a", "b"), List.of("b", "a"), null));
	}

	/** The part's command-line mains on the started program, the search server being the stand-in. */
	@Test
	public void mainsRun() throws Exception {
		// Each main runs inside the started program, its printed output captured and checked for a
		// known fragment.
		assertTrue(run("com.selnotix.kmss.sys.log.util.elastic.ElasticUtil").contains("{ \"created\":{\"_id\":\"1233\",\"_index\":\"sys_log\" }}"));
		assertTrue(run("com.selnotix.kmss.sys.log.msg.UserOperDataConverter").contains("aaa\\r\\n"));
		run("com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper");
		// An empty index of 2018, so the backup main finds a month to report.
		ES.put("syslog_system_2018051", new ConcurrentHashMap<>());
		assertTrue(run("com.selnotix.kmss.sys.log.util.elastic.test.ElasticBackTest").contains("month：5"));
		// One document the search main must print back.
		ES.computeIfAbsent("syslog_useroper_2018103", k -> new ConcurrentHashMap<>()).put("1", new JSONObject(Map.of("fdEventType", "登录")));
		assertTrue(run("com.selnotix.kmss.sys.log.util.elastic.test.ElasticTest").contains("{\"fdEventType\":\"登录\"}"));
		// the low-level client tried on the two local nodes the main names
		for (int port : new int[] { 81, 82 }) {
			HttpServer node;
			try { // ports below 1024 need root; elsewhere this part is skipped
				// Ports below 1024 may not be bound; a BindException turns into a failed
				// assumption, which JUnit reports as skipped.
				node = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (java.net.BindException e) {
				org.junit.Assume.assumeNoException(e);
				return;
			}
			// Each node answers /test with "node" and its port, so the output shows which node
			// replied.
			node.createContext("/test", x -> {
				byte[] out = ("node" + port).getBytes(StandardCharsets.UTF_8);
				x.sendResponseHeaders(200, out.length);
				x.getResponseBody().write(out);
				x.close();
			});
			node.start();
		}
		String start = run("com.selnotix.kmss.sys.log.client.Start");
		assertTrue(start, start.contains("node81") && start.contains("node82") && start.contains("返回状态码：200"));
	}

	/** Runs the main and answers what it printed. */
	static String run(String className) throws Exception {
		// The empty array is cast to Object so invoke passes it as the single String[] argument of
		// main rather than as its argument list.
		return KmssServer.printed(() -> Class.forName(className).getMethod("main", String[].class).invoke(null, (Object) new String[0]));
	}

	/**
	 * Log services are looked up by bean name and used through the common base service type.
	 */
	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	/**
	 * Requests a page as admin under L with name-value pairs and answers its body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", L + path, nameValues).body;
	}
}
