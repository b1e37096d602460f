/*
 * Integration tests that start the application through KmssServer and drive the intelligence
 * connector over HTTP as admin. They cover the signed action at A, the unsigned REST service under
 * /api/third-intell/rest, the calls the connector makes to an outside server played by a JDK
 * HttpServer on loopback, and scheduled tasks run through sys/quartz. Each test builds a run
 * string from System.nanoTime and puts it in the data it creates, so rows left by earlier runs
 * cannot satisfy its checks. Saved settings persist between tests; the ones a test restores are
 * reset in its finally block.
 */
package com.selnotix.kmss.third.intell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgDept;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.tag.model.SysTagMain;
import com.selnotix.kmss.sys.tag.model.SysTagMainRelation;
import com.selnotix.kmss.sys.zone.model.SysZonePersonInfo;
import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.third.intell.model.IntellConfig;
import com.selnotix.kmss.third.intell.util.SecretUtils;

import com.selnotix.kmss.util.SpringBeanUtil;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The intelligence connector's answers: the signed test of its screen, and the user data, person tags and teams of its REST service. */
public class ThirdIntellJobsTest {

	/**
	 * Signatures are built over this path without its leading slash, plus the query, so the signed
	 * string must list the parameters in the order they are sent.
	 */
	static final String A = "/third/intell/labcOrgnization.do";

	@Test
	public void answersSignedCallsAndUserData() throws Exception {
		String run = "it" + System.nanoTime();
		KmssServer.start();
		IntellConfig config = IntellConfig.newInstance();
		// run is both the saved secret the signature is built with and the fdId the call echoes.
		config.setItSecret(run);
		config.save();
		// Only method and fdId are signed, in that order.
		String signature = SecretUtils.buildSignature("third/intell/labcOrgnization.do?method=testAPI&fdId=" + run, run);
		String ok = go(A, "method", "testAPI", "fdId", run, "signature", signature);
		assertTrue(ok, ok.contains("\"errcode\":0"));
		// The same signature with a changed fdId is refused with errcode 1, and the answer names
		// the value received.
		String wrong = go(A, "method", "testAPI", "fdId", run + "x", "signature", signature);
		assertTrue(wrong, wrong.contains("\"errcode\":1") && wrong.contains(run + "x"));
		String user = go("/api/third-intell/rest/userInfo");
		assertTrue(user, user.contains("\"errcode\":0") && user.contains("admin"));
		// An empty keys list gives errcode 1.
		String none = go("/api/third-intell/rest/propertyInfo", "keys", "");
		assertTrue(none, none.contains("\"errcode\":1"));
	}

	@Test
	public void answersPersonTagsTeamAndTagFellows() throws Exception {
		String run = "iz" + System.nanoTime();
		KmssServer.start();
		SysOrgDept dept = new SysOrgDept();
		dept.setFdName("Dept " + run);
		service("sysOrgDeptService").add(dept);
		// ann has tags a and b; bob shares a and the department; cat shares b but has no
		// department; dan has the department but no tags.
		SysOrgPerson ann = person(run + "ann", dept, run + "a", run + "b");
		person(run + "bob", dept, run + "a");
		person(run + "cat", null, run + "b");
		person(run + "dan", dept);
		String tags = go("/api/third-intell/rest/usersInfo", "fdId", ann.getFdLoginName(), "isGetTag", "1");
		// Tags are joined with ";" in their fdOrder, a before b.
		assertTrue(tags, tags.contains("\"fdTags\":\"" + run + "a;" + run + "b\""));
		// The team is the others of her department: bob and dan, not cat. Only an fdName entry for
		// ann is ruled out, so her login may still appear elsewhere in the answer.
		String team = go("/api/third-intell/rest/userTeam", "fdId", ann.getFdLoginName());
		assertTrue(team, team.contains(run + "bob") && team.contains(run + "dan") && !team.contains(run + "cat")
				&& !team.contains("\"fdName\":\"" + run + "ann"));
		// Fellows are looked up by person id and must share a tag: bob through a, cat through b,
		// not dan.
		String fellows = go("/api/third-intell/rest/usersByTag", "fdId", ann.getFdId());
		assertTrue(fellows, fellows.contains(run + "bob") && fellows.contains(run + "cat") && !fellows.contains(run + "dan"));
		fellows = go("/api/third-intell/rest/usersByTag", "fdId", ann.getFdId(), "rowsize", "1", "pageno", "2");
		// Two fellows at one row per page: page 2 holds exactly one of them, whichever the order
		// puts second.
		assertTrue(fellows, fellows.contains(run + "cat") != fellows.contains(run + "bob"));
		// A login that matches no person gives errcode 1.
		String unknown = go("/api/third-intell/rest/userTeam", "fdId", run + "nobody");
		assertTrue(unknown, unknown.contains("\"errcode\":1"));
	}

	/** the screen's other signed calls answer what the REST service gives; a wrong signature is refused */
	@Test
	public void answersTheScreensSignedCalls() throws Exception {
		String run = "is" + System.nanoTime();
		KmssServer.start();
		IntellConfig config = IntellConfig.newInstance();
		config.setItSecret(run);
		config.save();
		SysOrgPerson bob = person(run + "bob", null, run + "a");
		// each call, its parameter and what its answer shows (an unreadable token gets errcode 3)
		String[][] calls = { { "userInfo", "\"fdLoginName\":\"admin\"" }, { "linkInfo", "\"data\":[],\"errcode\":0" },
				{ "userAuth", "\"isAdmin\":false", "fdId", bob.getFdId() }, { "userAuthDetail", "[\"" + bob.getFdId() + "\"]", "fdId", bob.getFdId() },
				{ "userTeam", "\"errcode\":0", "fdId", bob.getFdLoginName() }, { "usersByPost", "\"errcode\":0", "fdId", bob.getFdId() },
				{ "usersInfo", "\"fdLoginName\":\"" + run + "bob\"", "fdId", bob.getFdId() },
				{ "propertyInfo", "\"errcode\":0", "keys", run }, { "testSSO", "\"errcode\":3", "token", run },
				{ "usersByTag", "\"errcode\":0", "fdId", bob.getFdId() }, { "testAPI", "\"errcode\":0", "fdId", run } };
		// Each row is method, expected text, and optionally one parameter name and value, so its
		// length is 2 or 4.
		for (String[] call : calls) {
			// The query is built in sending order, e.g. "method=userAuth&fdId=" plus bob's id, so
			// it matches the string the server checks.
			String query = "method=" + call[0] + (call.length > 2 ? "&" + call[2] + "=" + call[3] : "");
			String signature = SecretUtils.buildSignature("third/intell/labcOrgnization.do?" + query, run);
			String answer = call.length > 2 ? go(A, "method", call[0], call[2], call[3], "signature", signature)
					: go(A, "method", call[0], "signature", signature);
			assertTrue(answer, answer.contains(call[1]));
			// the REST service answers the same, unsigned
			answer = call.length > 2 ? go("/api/third-intell/rest/" + call[0], call[2], call[3]) : go("/api/third-intell/rest/" + call[0]);
			assertTrue(call[0] + answer, answer.contains(call[1]));
		}
		for (String m : new String[] { "clearMainDataIndexTime", "clearKgDataIndexTime" }) {
			assertTrue(go("/api/third-intell/rest/" + m).contains("\"errcode\":0"));
		}
		// A signature of "x" is refused with the fixed error message.
		assertTrue(go(A, "method", "linkInfo", "signature", "x").contains("\"errcode\":1,\"errmsg\":\"签名错误\""));
		// These clear calls go to A with no signature at all and still answer ok.
		for (String m : new String[] { "clearMainDataIndexTime", "clearSyncBehaviorTime", "clearKgDataIndexTime" }) {
			assertTrue(go(A, "method", m).contains("{\"errcode\":0,\"errmsg\":\"ok\"}"));
		}
	}

	/** intellInfo asks the intelligence server at the address it is given, a trusted site (here a stand-in on 127.0.0.1) */
	@Test
	public void asksTheIntelligenceServer() throws Exception {
		KmssServer.start();
		// Answers every path with status 200 and echoes the request's raw path, so the checks can
		// see which path the connector called.
		HttpServer it = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		it.createContext("/", x -> {
			byte[] body = ("{\"status\":200,\"content\":2,\"path\":\"" + x.getRequestURI().getRawPath() + "\"}").getBytes("UTF-8");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		it.start();
		String url = "http://127.0.0.1:" + it.getAddress().getPort();
		// the code calls only sites of the trusted-site list (the profile's redirect check); it is restored afterwards
		java.sql.Connection lock = KmssServer.loginSettingsLock();
		PasswordSecurityConfig trust = new PasswordSecurityConfig();
		// String.valueOf turns an unset domain list into "null", which the finally block writes
		// back as an empty string.
		String[] keys = { "kmssRedirecttoCheck", "kmssRedirecttoAllowdomainnames" }, before = { trust.getKmssRedirecttoCheck(),
				String.valueOf(trust.getKmssRedirecttoAllowdomainnames()) };
		trust.getDataMap().put(keys[0], "true");
		// The allowed list holds exactly url, with host 127.0.0.1.
		trust.getDataMap().put(keys[1], url);
		trust.save();
		try {
			String link = go(A, "method", "intellInfo", "type", "link", "url", url);
			assertTrue(link, link.contains("\"errcode\":0") && link.contains("\"path\":\"/test\""));
			// The same server reached as localhost is refused, since that address differs from the
			// listed one.
			String untrusted = go(A, "method", "intellInfo", "type", "link", "url", "http://localhost:" + it.getAddress().getPort());
			assertTrue(untrusted, untrusted.contains("\"errcode\":1"));
			// the other calls of the setup screen: the secret it is given is kept, the server's check switches the setup off
			String run = "ii" + System.nanoTime();
			IntellConfig config = IntellConfig.newInstance();
			// Switched on first, so reading "false" at the end shows that the check call turned it
			// off.
			config.setItConfigEnabled("true");
			config.save();
			// Each type calls the path named after it; e.g. token asks /token.
			for (String type : new String[] { "token", "app", "check" }) {
				String answer = go(A, "method", "intellInfo", "type", type, "url", url, "secret", run);
				assertTrue(type + answer, answer.contains("\"errcode\":0") && answer.contains("\"path\":\"/" + type));
			}
			// the sign-on settings sent by config are read from the key file WEB-INF/KmssConfig/LRToken, which this installation lacks
			assertTrue(go(A, "method", "intellInfo", "type", "config", "url", url).contains("\"errcode\":1"));
			assertTrue(run.equals(IntellConfig.newInstance().getItSecret()) && "false".equals(IntellConfig.newInstance().getItConfigEnabled()));
		} finally {
			trust.getDataMap().put(keys[0], before[0]);
			trust.getDataMap().put(keys[1], before[1].equals("null") ? "" : before[1]);
			trust.save();
			lock.close();
			// The outside server stops only after the settings are put back.
			it.stop(0);
		}
	}

	/** the tasks of design.xml, run through sys/quartz: the user-behaviour sync sends a reading of a searchable document to the
	 *  server, the search-info task the modules */
	@Test
	public void syncsTheReadingsAndModules() throws Exception {
		KmssServer.start();
		String run = "ir" + System.nanoTime();
		// The handler thread appends while the test thread polls; StringBuffer synchronizes both.
		StringBuffer sent = new StringBuffer();
		HttpServer it = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		it.createContext("/", x -> {
			// Path and body are appended with nothing between them, so the later search for the
			// addlist path followed by "{" matches a JSON body sent to that path.
			sent.append(x.getRequestURI().getPath()).append(new String(x.getRequestBody().readAllBytes(), "UTF-8"));
			byte[] body = "{\"success\":true}".getBytes("UTF-8");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		it.start();
		IntellConfig config = IntellConfig.newInstance();
		// The earlier enabled value, put back in finally, with null written as empty.
		String enabled = config.getItEnabled();
		config.setItEnabled("true");
		config.setSyncUserBehavior("true");
		config.setItDomain("http://127.0.0.1:" + it.getAddress().getPort());
		config.setInnerItDomain("");
		config.setSyncUserBehaviorUrl("/behaviour");
		config.setServerKey(run);
		// Module info is on and category info off, so the search-info task is checked for modules
		// only.
		config.setItModelInfoEnabled("true");
		config.setItCategoryInfoEnabled("false");
		config.save();
		javax.sql.DataSource db = (javax.sql.DataSource) SpringBeanUtil.getBean("dataSource");
		// Inserts a read-log row for admin on a SysTaskMain whose id is run, dated one minute
		// ahead of the database clock.
		try (java.sql.Connection c = db.getConnection(); java.sql.PreparedStatement insert = c.prepareStatement("insert into sys_read_log"
				+ " (fd_id, fd_model_name, fd_model_id, fd_read_time, fd_reader_id) values (?, ?, ?, now() + interval 1 minute, ?)")) {
			insert.setString(1, com.selnotix.kmss.util.IDGenerator.generateID());
			insert.setString(2, "com.selnotix.kmss.sys.task.model.SysTaskMain");
			insert.setString(3, run);
			insert.setString(4, ((SysOrgPerson) service("sysOrgPersonService").findFirstOne("fdLoginName = 'admin'", null)).getFdId());
			insert.executeUpdate();
		}
		try {
			com.selnotix.kmss.sys.cluster.ClusterBehindLicence.start();
			String Q = "/sys/quartz/sys_quartz_job/sysQuartzJob.do";
			// Answers are matched by the Chinese message texts the quartz pages return.
			assertTrue(go(Q, "method", "systemInit").contains("定时任务初始化成功"));
			assertTrue(go(Q, "method", "run", "fdJobService", "syncUserBehaviorDataTask", "fdJobMethod", "sync").contains("已安排运行当前定时任务"));
			// Polls up to 300 times 100 ms, about 30 s, for run to reach the server; the loop ends
			// as soon as it appears.
			for (int i = 0; i < 300 && sent.indexOf(run) < 0; i++) {
				Thread.sleep(100);
			}
			// resourceId joins model name and model id with "_"; userId is the login name admin,
			// though the row holds the person id.
			assertTrue(sent.toString(), sent.indexOf("\"resourceId\":\"com.selnotix.kmss.sys.task.model.SysTaskMain_" + run + "\"") >= 0
					&& sent.indexOf("\"userId\":\"admin\"") >= 0);
			assertTrue(go(Q, "method", "run", "fdJobService", "searchInfoDataTask", "fdJobMethod", "run").contains("已安排运行当前定时任务"));
			// The same 30 s poll, this time for the module list upload.
			for (int i = 0; i < 300 && sent.indexOf("/data/labc-biz-sysmodelconfig/modelInfo/addlist{") < 0; i++) {
				Thread.sleep(100);
			}
			assertTrue(sent.toString(), sent.indexOf("/data/labc-biz-sysmodelconfig/modelInfo/addlist{") >= 0);
		} finally {
			config.setItEnabled(enabled == null ? "" : enabled);
			config.save();
			it.stop(0);
		}
	}

	/** PropertyInfoServiceImp's main prints the record id of its sample property key */
	@Test
	public void mainPrints() throws Exception {
		// The whole printed output is compared as one string.
		assertEquals("==165acc23cb1f4e6313aea5848fcabf81",
				KmssServer.printed(() -> com.selnotix.kmss.third.intell.service.spring.PropertyInfoServiceImp.main(new String[0])));
	}

	/** A person of the department with the given tags on its zone person info. */
	static SysOrgPerson person(String name, SysOrgDept dept, String... tags) throws Exception {
		SysOrgPerson person = new SysOrgPerson();
		person.setFdName(name);
		person.setFdLoginName(name);
		// dept may be null for a person with no department, as for cat.
		person.setFdParent(dept);
		service("sysOrgPersonService").add(person);
		SysTagMain main = new SysTagMain();
		// Tags hang on a SysTagMain for the person's SysZonePersonInfo, keyed by the person's id.
		main.setFdModelName(SysZonePersonInfo.class.getName());
		main.setFdModelId(person.getFdId());
		main.setDocSubject(name);
		List<SysTagMainRelation> relations = new ArrayList<SysTagMainRelation>();
		for (String tag : tags) {
			SysTagMainRelation relation = new SysTagMainRelation();
			relation.setFdTagName(tag);
			// fdOrder is the tag's position, 0, 1, and so on, which sets the order the tags are
			// joined in.
			relation.setFdOrder(relations.size());
			relation.setFdMainTag(main);
			relations.add(relation);
		}
		main.setSysTagMainRelationList(relations);
		service("sysTagMainService").add(main);
		return person;
	}

	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	static String go(String path, String... nameValues) throws Exception {
		// Every request runs as admin; only the body is kept, and status and location are dropped.
		return KmssServer.page("admin", path, nameValues).body;
	}
}
