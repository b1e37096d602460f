/*
 * Integration tests that drive the document module's pages and REST endpoints on a running server
 * as the administrator, then check the HTML or JSON that comes back. `go` sends each page request
 * through `KmssServer.page`. `service` looks up Spring beans, and the small builders use it to add
 * seed records directly. Each run tags its records with a `System.nanoTime()` suffix, so a
 * `contains` check on a shared list matches only that run's rows. Tests that change the unit
 * settings first take `KmssServer.settingsLock` and restore the settings map in `finally`. The
 * data-center tests start a local `HttpServer` on a free port to answer the center's REST paths.
 * Scheduled tasks are triggered and awaited through `runTask`.
 */
package com.selnotix.kmss.km.imissive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack;
import com.selnotix.kmss.km.imissive.model.KmImissiveDeadLineConfig;
import com.selnotix.kmss.km.imissive.model.KmImissiveNumber;
import com.selnotix.kmss.km.imissive.model.KmImissiveOutSign;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailListOuter;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailListQu;
import com.selnotix.kmss.km.imissive.model.KmImissiveReturnOpinion;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignRedHeadTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveSpreadAuthLog;
import com.selnotix.kmss.km.imissive.model.KmImissiveType;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListOuterService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListQuService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReturnOpinionService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzDispatcher;
import com.selnotix.kmss.sys.unit.model.SysUnitConfig;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenterUnit;
import com.selnotix.kmss.sys.unit.util.AESUtils;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The official-document jobs that need no running workflow, as the administrator. */
public class KmImissiveJobsTest {

	/**
	 * `I` is the module's path prefix, which is joined with each controller path. `OK` and `GONE`
	 * are the texts a page shows after a successful save or update and for a record id that does
	 * not exist; tests look for them with `contains`.
	 */
	static final String I = "/km/imissive/", OK = "操作成功", GONE = "记录不存在或已被删除";

	/**
	 * Adds two document types directly, then expects both on the config page and the second on the
	 * list page.
	 */
	@Test
	public void listsDocumentTypes() throws Exception {
		// The list pages also hold rows from earlier runs, so names carry a unique suffix that
		// lets the assertions find this run's rows.
		String run = "type" + System.nanoTime();
		String one = type(run + "a", 1), two = type(run + "b", 2);
		String config = go(I + "km_imissive_type/kmImissiveType.do", "method", "config");
		// Matches exact markup, including newline and tab indentation and the name-then-order
		// column order, so a whitespace change in the template fails here. The first argument is
		// the page itself, shown as the failure message.
		assertTrue(config, config.contains("<tr id=\"" + one + "\">\n\t\t\t<td>" + run + "a</td>\n\t\t\t<td>1</td>"));
		assertTrue(config.contains("<td>" + run + "b</td>"));
		// `rowsize` 1000 keeps the new rows on the first page of the list.
		String list = go(I + "km_imissive_type/kmImissiveType.do", "method", "list", "rowsize", "1000");
		assertTrue(list, list.contains("<tr id=\"" + two + "\">"));
	}

	@Test
	public void keepsHandSignatures() throws Exception {
		// Ids are generated before saving so the test knows the keys of the rows it creates
		// through the form.
		String S = I + "km_imissive_signature/kmImissiveSignature.do", run = "sig" + System.nanoTime(), one = id(), two = id();
		assertTrue(go(S, "method", "add").contains("name=\"fdDocumentId\""));
		// The markup stored in `fdSignature` must come back HTML-escaped on the view page, as
		// checked just below.
		assertTrue(go(S, "method", "save", "fdId", one, "fdDocumentId", run + "a", "fdSignature", "<s>a</s>").contains(OK));
		assertTrue(go(S, "method", "save", "fdId", two, "fdDocumentId", run + "b", "fdSignature", "b").contains(OK));
		String view = go(S, "method", "view", "fdId", one);
		assertTrue(view, view.contains("<span id=\"fdDocumentId\">" + run + "a</span>")
				&& view.contains("<span id=\"fdSignature\">&lt;s&gt;a&lt;/s&gt;</span>"));
		// An update followed by the edit form shows that the stored signature was replaced by "e".
		assertTrue(go(S, "method", "update", "fdId", two, "fdDocumentId", run + "b", "fdSignature", "e").contains(OK));
		assertTrue(go(S, "method", "edit", "fdId", two).contains("name=\"fdSignature\" value=\"e\""));
		String list = go(S, "method", "list", "rowsize", "1000");
		assertTrue(list.contains("<td>" + run + "a</td>") && list.contains("<td>" + run + "b</td>"));
		// An id no row has renders the not-found text rather than an error page.
		assertTrue(go(S, "method", "view", "fdId", "x" + run).contains(GONE));
	}

	@Test
	public void keepsDeadLineDetails() throws Exception {
		String D = I + "km_imissive_deadline_config_detail/kmImissiveDeadLineConfigDetail.do", one = id(), two = id();
		// The parent config is added through its service because the detail form takes only the
		// parent's id, in `fdConfigId`.
		KmImissiveDeadLineConfig config = new KmImissiveDeadLineConfig();
		config.setFdRefer("receive");
		config.setFdType("1");
		String cid = service("kmImissiveDeadLineConfigService").add(config);
		assertTrue(go(D, "method", "save", "fdId", one, "fdExpression", "a>1", "fdDay", "3", "fdColor", "red",
				"fdConfigId", cid).contains(OK));
		assertTrue(go(D, "method", "save", "fdId", two, "fdExpression", "a>2", "fdDay", "5", "fdConfigId", cid).contains(OK));
		String list = go(D, "method", "list", "rowsize", "1000");
		// The expression "a>1" appears escaped as `&gt;` in the list, next to the parent id.
		assertTrue(list, list.contains("<td>a&gt;1</td>") && list.contains("<td>" + cid + "</td>"));
		assertTrue(go(D, "method", "view", "fdId", two).contains("<span id=\"fdDay\">5</span>"));
		assertTrue(go(D, "method", "edit", "fdId", two).contains("name=\"fdConfigId\" value=\"" + cid + "\""));
		// Reading the parent back and counting two details shows that both form saves were
		// attached to it through `fdConfigId`.
		KmImissiveDeadLineConfig back = (KmImissiveDeadLineConfig) service("kmImissiveDeadLineConfigService")
				.findByPrimaryKey(cid, null, true);
		assertEquals(2, back.getFdDetails().size());
		assertTrue(go(D, "method", "view", "fdId", "x" + one).contains(GONE));
	}

	/** handling rules: kept, one open to all and one to the administrator's posts, found by rule and by handler */
	@Test
	public void findsHandlingRules() throws Exception {
		String R = I + "km_imissive_rule/kmImissiveRule.do", run = "rule" + System.nanoTime(), all = id(), mine = id();
		// A new rule's form starts with `authReaders` set to true.
		assertTrue(go(R, "method", "add").contains("name=\"authReaders\" value=\"true\""));
		// The administrator's org id serves both as the post list of the restricted rule and as
		// the handler in the mobile lookup.
		String admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin").getFdId();
		// Rule "a" has `authReaders` false and no posts. Rule "b" below is limited to the
		// administrator's id.
		assertTrue(go(R, "method", "save", "fdId", all, "docSubject", run + "a", "fdImissiveType", "0", "fdOrder", "1",
				"fdIsAvailable", "true", "authReaders", "false", "fdNodeRule", "n1", "fdAdditionRule", "a1").contains(OK));
		assertTrue(go(R, "method", "save", "fdId", mine, "docSubject", run + "b", "fdImissiveType", "0", "fdOrder", "2",
				"fdIsAvailable", "true", "authReaders", "true", "jobsElementIds", admin, "fdNodeRule", "n2",
				"fdAdditionRule", "a2").contains(OK));
		assertTrue(go(R, "method", "view", "fdId", "x" + run).contains(GONE));
		String view = go(R, "method", "view", "fdId", mine);
		assertTrue(view, view.contains("<span id=\"jobsElementIds\">" + admin + "</span>"));
		assertTrue(go(R, "method", "list", "rowsize", "1000").contains("<td>" + run + "b</td>"));
		// `getRuleSource` returns the rule wrapped in two arrays. The key order `ruleVal`,
		// `docSubject`, `fdId` is part of the exact string compared.
		assertEquals("[[{\"ruleVal\":[{\"fdAdditionRule\":\"a2\",\"fdNodeRule\":\"n2\"}],\"docSubject\":\"" + run
				+ "b\",\"fdId\":\"" + mine + "\"}]]", go(R, "method", "getRuleSource", "ruleId", mine));
		// An unknown rule id still yields the nested shape, with an empty inner array.
		assertEquals("[[]]", go(R, "method", "getRuleSource", "ruleId", "x" + run));
		// With the administrator as handler and `handlerType` 0, the lookup returns both rules as
		// text/value pairs: the open one and the one limited to the administrator.
		String found = go(R, "method", "findRuleListMobile", "fdImissiveType", "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain",
				"handlerIds", admin, "handlerType", "0");
		assertTrue(found, found.contains("{\"text\":\"" + run + "a\",\"value\":\"" + all + "\"}")
				&& found.contains("{\"text\":\"" + run + "b\",\"value\":\"" + mine + "\"}"));
		// An empty `fdImissiveType` gives an empty body.
		assertEquals("", go(R, "method", "findRuleListMobile", "fdImissiveType", "", "handlerIds", admin));
	}

	/** the tracked file versions of a document, by document and by type; the log of spread rights */
	@Test
	public void listsTracksAndSpreadLogs() throws Exception {
		String T = I + "km_imissive_att_track/kmImissiveAttTrack.do", run = "track" + System.nanoTime();
		go(T, "method", "list", "fdMainId", run);
		SysOrgElement admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin");
		// The two tracks share the main id and differ in file type, "1" and "2".
		String one = track(run, "a.doc", "1"), two = track(run, "b.doc", "2");
		String list = go(T, "method", "list", "fdMainId", run);
		assertTrue(list, list.contains("<tr id=\"" + one + "\">\n\t\t\t<td>a.doc</td>") && list.contains("<td>b.doc</td>"));
		// Filtering by `fdType` 2 keeps only b.doc's row.
		String typed = go(T, "method", "list", "fdMainId", run, "fdType", "2");
		assertTrue(typed.contains("<tr id=\"" + two + "\">") && !typed.contains("a.doc"));
		// A main id with no tracks renders the empty-list paragraph.
		assertTrue(go(T, "method", "list", "fdMainId", "x" + run).contains("<p id=\"empty\">"));
		// Each spread log derives its ids from its subject: the main document is "m"+subject and
		// the related document is "r"+subject.
		String L = I + "km_imissive_spread_auth_log/kmImissiveSpreadAuthLog.do", a = spread(run + "a", admin), b = spread(run + "b", admin);
		// The log list is sorted by creation time, newest first.
		String logs = go(L, "method", "docLogList", "rowsize", "1000", "orderby", "docCreateTime", "ordertype", "down");
		// The subject links to the view page of the module named by `fdMainModelName`, with `fdId`
		// m+run+"a" and `&` escaped as `&amp;`.
		assertTrue(logs, logs.contains("<tr id=\"" + a + "\">\n\t\t\t<td><a href=\"/km/summary/km_summary_main/kmSummaryMain.do?method=view&amp;fdId=m"
				+ run + "a\">" + run + "a</a></td>") && logs.contains("<tr id=\"" + b + "\">"));
		// The related document's link is built the same way, from `fdRelationDocModelName` and the
		// "r" id.
		assertTrue(logs.contains("/km/provider/km_provider_main/kmProviderMain.do?method=view&amp;fdId=r" + run + "b"));
		// A non-numeric `pageno` renders no list table.
		assertTrue(!go(L, "method", "docLogList", "pageno", "x").contains("<table id=\"list\""));
	}

	/**
	 * Adds an attachment track under the main id with the given file name and type, dated now, and
	 * returns the generated id.
	 */
	static String track(String main, String name, String type) throws Exception {
		KmImissiveAttTrack track = new KmImissiveAttTrack();
		track.setFdMainId(main);
		track.setFileName(name);
		track.setFileType(type);
		track.setDocCreateTime(new Date());
		return service("kmImissiveAttTrackService").add(track);
	}

	/**
	 * Adds a spread-rights log whose main and related document ids are built from the subject,
	 * with the administrator as opener and creator, and returns its id.
	 */
	static String spread(String subject, SysOrgElement admin) throws Exception {
		KmImissiveSpreadAuthLog log = new KmImissiveSpreadAuthLog();
		log.setFdMainId("m" + subject);
		log.setFdMainSubject(subject);
		log.setFdMainModelName("com.selnotix.kmss.km.summary.model.KmSummaryMain");
		log.setFdRelationDocId("r" + subject);
		log.setFdRelationSubject("rel " + subject);
		log.setFdRelationDocModelName("com.selnotix.kmss.km.provider.model.KmProviderMain");
		log.setFdAuthOpener(admin);
		log.setDocCreator(admin);
		return service("kmImissiveSpreadAuthLogService").add(log);
	}

	/** red-head templates: kept as a tree, listed, and offered as JSON (the sign templates for sign documents) */
	@Test
	public void keepsRedHeadTemplates() throws Exception {
		String H = I + "km_imissive_redhead_template/kmImissiveRedHeadTemplate.do", run = "red" + System.nanoTime(), one = id(), two = id();
		assertTrue(go(H, "method", "add").contains("name=\"fdType\""));
		// Template "a" is a root of type 1, and "b" is saved as its child through `fdParentId`.
		assertTrue(go(H, "method", "save", "fdId", one, "fdName", run + "a", "fdType", "1", "fdOrder", "1").contains(OK));
		assertTrue(go(H, "method", "save", "fdId", two, "fdName", run + "b", "fdType", "2", "fdOrder", "2", "fdParentId", one).contains(OK));
		String view = go(H, "method", "view", "fdId", two);
		assertTrue(view, view.contains("<span id=\"fdType\">2</span>") && view.contains("<span id=\"fdParentId\">" + one + "</span>"));
		assertTrue(go(H, "method", "list", "rowsize", "1000").contains("<td>" + run + "b</td>"));
		// Without a model name, `queryRedHeadJson` lists red-head templates as `tempId`/`tempName`
		// objects.
		String json = go(H, "method", "queryRedHeadJson");
		assertTrue(json, json.contains("{\"tempId\":\"" + one + "\",\"tempName\":\"" + run + "a\"}") && json.contains(two));
		// Sign templates are kept by their own service, not by the red-head page.
		KmImissiveSignRedHeadTemplate sign = new KmImissiveSignRedHeadTemplate();
		sign.setFdName(run + "s");
		String s = service("kmImissiveSignRedHeadTemplateService").add(sign);
		// With the sign model's name, the JSON holds the sign template and leaves out the plain
		// red-head template "a".
		String signs = go(H, "method", "queryRedHeadJson", "fdModelName", "com.selnotix.kmss.km.imissive.model.KmImissiveSignMain");
		assertTrue(signs, signs.contains(s) && !signs.contains(one));
		assertTrue(go(H, "method", "view", "fdId", "x" + run).contains(GONE));
	}

	/** the administrator's outside signings of a document: in progress (its link), refused, done, or none */
	@Test
	public void queriesOutsideSignings() throws Exception {
		String O = I + "km_imissive_out_sign/kmImissiveOutSign.do", run = "out" + System.nanoTime();
		// Before any signing row exists for the id, `queryStatus` answers "false".
		assertEquals("false", go(O, "method", "queryStatus", "signId", run));
		SysOrgElement admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin");
		// Adds a row with status "01" and one with status "03" under the same main id, each with
		// its own link.
		outSign(run, "01", "yqq", "http://127.0.0.1/sign/" + run, admin);
		outSign(run, "03", "eqb", "http://127.0.0.1/refused/" + run, admin);
		// `queryStatus` returns the "01" row's link, not the "03" row's. Bodies are trimmed
		// because the page may add surrounding whitespace.
		assertEquals("http://127.0.0.1/sign/" + run, go(O, "method", "queryStatus", "signId", run).trim());
		assertEquals("true", go(O, "method", "validateOnce", "signId", run).trim());
		assertEquals("{\"isSign\":\"true\"}", go(O, "method", "validateSignOnce", "signId", run).trim());
		// No "02" row exists yet, so `queryFinish` is "false", while `queryCfcaFinish` below
		// answers "true" for the same rows.
		assertEquals("false", go(O, "method", "queryFinish", "signId", run).trim());
		assertEquals("true", go(O, "method", "queryCfcaFinish", "signId", run).trim());
		// A separate main id holding only a "02" row.
		outSign(run + "d", "02", "yqq", "u", admin);
		// For the "02"-only id, `queryFinish` turns "true", `validateOnce` returns an empty body
		// and `validateSignOnce` reports false.
		assertEquals("true", go(O, "method", "queryFinish", "signId", run + "d").trim());
		assertEquals("", go(O, "method", "validateOnce", "signId", run + "d").trim());
		assertEquals("{\"isSign\":\"false\"}", go(O, "method", "validateSignOnce", "signId", run + "d").trim());
		// An id with no rows gives "false" from `queryCfcaFinish`.
		assertEquals("false", go(O, "method", "queryCfcaFinish", "signId", "x" + run).trim());
	}

	/** the signed files two OFD signature clients upload: kept as the document's attachment and its signing marked done */
	@Test
	public void takesSignedFiles() throws Exception {
		// The uploads go over real HTTP, which needs the server started; `upload` takes its base
		// URL from `KmssServer.start()`.
		KmssServer.start();
		String run = "ofd" + System.nanoTime(), b = "----" + run;
		String admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin").getFdId();
		// Multipart part template: the first `%s` is the field name and the second is the file
		// content. Every part starts with "--" plus the boundary.
		String part = "--" + b + "\r\nContent-Disposition: form-data; name=\"%s\"; filename=\"s.ofd\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n%s\r\n";
		// The sursen body has one file part named "source" and then the closing boundary line.
		String sursen = String.format(part, "source", run + "-s") + "--" + b + "--\r\n";
		// The jg body sends the file as "FileData" plus a "FormData" field holding an empty JSON
		// object.
		String jg = String.format(part, "FileData", run + "-j") + "--" + b + "\r\nContent-Disposition: form-data; name=\"FormData\"\r\n\r\n{}\r\n--" + b + "--\r\n";
		// Names the sign model and passes the administrator's id in `persionId`.
		String model = "&modelName=com.selnotix.kmss.km.imissive.model.KmImissiveSignMain&persionId=" + admin;
		// Each upload uses its own `fdModelId` ("s" or "j" suffix) so that attachments and signing
		// state can be checked per upload.
		assertEquals(200, upload("/api/controller/ofdSursenSign/saveFile?fdModelId=" + run + "s" + model, b, sursen));
		assertEquals(200, upload("/api/controller/jgOfdSign/upload/jgOfdSign?fdModelId=" + run + "j" + model, b, jg));
		IBaseService atts = service("sysAttMainService");
		// Each upload must leave exactly one attachment under its model id and make `queryFinish`
		// true for that id.
		for (String main : new String[] { run + "s", run + "j" }) {
			HQLInfo hql = new HQLInfo();
			hql.setWhereBlock("sysAttMain.fdModelId = :id");
			hql.setParameter("id", main);
			assertEquals(1, atts.findList(hql).size());
			assertEquals("true", go(I + "km_imissive_out_sign/kmImissiveOutSign.do", "method", "queryFinish", "signId", main).trim());
		}
		// no signer given: nothing is kept
		assertEquals(200, upload("/api/controller/ofdSursenSign/saveFile?fdModelId=x" + run, b, sursen));
		// No signing is recorded for that id.
		assertEquals("false", go(I + "km_imissive_out_sign/kmImissiveOutSign.do", "method", "queryCfcaFinish", "signId", "x" + run).trim());
	}

	/**
	 * Posts a raw multipart body as the administrator through the `X-Test-As-User` header and
	 * returns the HTTP status without reading the response.
	 */
	static int upload(String path, String boundary, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(KmssServer.start() + path).openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("X-Test-As-User", "admin");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Closing the stream completes the body before `getResponseCode` sends the request and
		// waits for the reply.
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return conn.getResponseCode();
	}

	/**
	 * Adds an outside-signing row for the main id with the given status, type code and link,
	 * created by the administrator now.
	 */
	static void outSign(String main, String status, String type, String url, SysOrgElement admin) throws Exception {
		KmImissiveOutSign sign = new KmImissiveOutSign();
		sign.setFdMainId(main);
		sign.setFdStatus(status);
		sign.setFdType(type);
		sign.setFdUrl(url);
		sign.setDocCreator(admin);
		sign.setDocCreateTime(new Date());
		service("kmImissiveOutSignService").add(sign);
	}

	/** a data center's calls: a distributed document queued and cancelled; a wrong account, or exchange off, refused */
	@Test
	public void takesDataCenterCalls() throws Exception {
		KmssServer.start();
		// The key is n+"k", the same value `center` stores as the app key, and it goes in the
		// notify URL as `centerCode`.
		String n = "dc" + System.nanoTime(), key = n + "k", N = "/api/km-imissive/kmImissiveRestService/notify?centerCode=" + key;
		// The center's domain is port 1 on this machine, where this test starts no server.
		center(n, "http://127.0.0.1:1");
		// JSON call template; `%s` takes the request type, and the center code in the body matches
		// the URL's.
		String call = "{\"fdReqType\":\"%s\",\"fdBizId\":\"" + n + "\",\"docSubject\":\"s" + n + "\",\"fdCenterCode\":\"" + key + "\"}";
		// the unit settings are one row for the test JVMs run side by side: one test changes them at a time
		java.sql.Connection lock = KmssServer.settingsLock(SysUnitConfig.class);
		SysUnitConfig config = new SysUnitConfig();
		// The settings map is copied before any change so that `finally` can put back exactly what
		// was there.
		Map<String, String> before = new HashMap<String, String>(config.getDataMap());
		try {
			// "exchange" set to "1" switches data exchange on for the notify calls below.
			config.getDataMap().put("exchange", "1");
			config.save();
			// This Authorization value is accepted: the call answers "success" and queues the
			// document.
			assertEquals("success", post(N, "Basic dTpw", String.format(call, "Distribute")));
			KmImissiveRegDetailListQu queued = ((IKmImissiveRegDetailListQuService) service(
					"kmImissiveRegDetailListQuService")).findByBizId(n);
			// The four fields are joined into one string so a failure shows all of them. A new
			// queue row has status -1.
			assertEquals("s" + n + " Distribute -1 " + key, queued.getDocSubject() + " " + queued.getFdReqType() + " "
					+ queued.getFdStatus() + " " + queued.getFdCenterCode());
			// the XML form of a call: the cancel of it
			assertEquals("success", post(N, "Basic dTpw", "<callback><fdBizId>" + n + "</fdBizId><fdReqType>Cancel</fdReqType>"
					+ "<docSubject>s</docSubject><fdCenterCode>" + key + "</fdCenterCode></callback>"));
			// After the cancel, the queued row's status is "2".
			assertEquals("2", ((KmImissiveRegDetailListQu) service("kmImissiveRegDetailListQuService")
					.findByPrimaryKey(queued.getFdId(), null, true)).getFdStatus());
			// A different Authorization value gets the no-permission answer.
			assertEquals("无权限！", post(N, "Basic eDpw", String.format(call, "Distribute")));
			// With "exchange" at "0", the same accepted call is refused with the data-exchange-off
			// message.
			config.getDataMap().put("exchange", "0");
			config.save();
			assertEquals("该业务系统未开启数据对接，请求被拒绝！", post(N, "Basic dTpw", String.format(call, "Distribute")));
		} finally {
			// The map is cleared before restoring so that keys added during the test are removed
			// too.
			config.getDataMap().clear();
			config.getDataMap().putAll(before);
			config.save();
			// Closing the lock's connection lets the next JVM change the settings.
			lock.close();
		}
	}

	/**
	 * Posts the body as the administrator with the given Basic Authorization header and returns
	 * the response body as UTF-8.
	 */
	static String post(String path, String basic, String json) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(KmssServer.start() + path).openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("X-Test-As-User", "admin");
		conn.setRequestProperty("Authorization", basic);
		// The content type follows the body's first character: "<" means XML, anything else JSON.
		conn.setRequestProperty("Content-Type", json.startsWith("<") ? "application/xml" : "application/json");
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		// `getInputStream` throws for an error status, so a refused HTTP status fails the test
		// rather than returning a body.
		return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** the documents a data center (a server on this machine) holds for a unit of this system: fetched once, listed and counted */
	@Test
	public void receivesDocumentsOfDataCenters() throws Exception {
		KmssServer.start();
		String n = "rc" + System.nanoTime(), O = I + "km_imissive_reg_detail_list_outer/kmImissiveRegDetailListOuter.do";
		// `%s` is the document suffix and each `%<s` reuses that same argument. For "a" this gives
		// biz id n+"a", number "Noa" and attachment "a.txt" with an empty `fdAttUrl`. The consumer
		// is unit n+"u" and the producer n+"p".
		String doc = "{\"bizData\":{\"consumers\":[{\"fdCode\":\"" + n + "u\",\"fdBizId\":\"" + n + "%s\",\"fdType\":\"send\"}]},"
				+ "\"data\":{\"fdReqType\":\"Distribute\",\"fdNumber\":\"No%<s\",\"docSubject\":\"" + n + "%<s\","
				+ "\"attachments\":[{\"fdName\":\"%<s.txt\",\"fdKey\":\"att\",\"fdAttUrl\":\"\"}],"
				+ "\"bizData\":{\"fdBizType\":\"1\"},\"producer\":{\"fdCode\":\"" + n + "p\"}}}";
		// The center's answer holds both documents, "a" and "b", under `datas` with status "0".
		byte[] datas = ("{\"status\":\"0\",\"datas\":[" + String.format(doc, "a") + "," + String.format(doc, "b") + "]}").getBytes("UTF-8");
		// Port 0 lets the system pick a free port, which is read back through `getAddress` when
		// the center is created.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler returns the same two documents for every request, so the second batch
		// receives them again.
		server.createContext("/api/sys-dec/sysDecRestService/datas", x -> {
			x.sendResponseHeaders(200, datas.length);
			x.getResponseBody().write(datas);
			x.close();
		});
		server.start();
		try {
			SysUnitDataCenter center = center(n, "http://127.0.0.1:" + server.getAddress().getPort());
			SysOrgElement admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin");
			// The consumer unit has the center's key as its center code and the administrator as
			// secretary. The producer unit has neither.
			unit(n + "u", n + "k", admin);
			unit(n + "p", null, null);
			// Links the consumer unit to the center so that its documents are fetched from there.
			subscribe(n + "u", center);
			// The first batch adds both documents.
			assertEquals("{\"addCount\":2,\"existCount\":0}", go(O, "method", "batchReceive", "fdTime", "2026-01-01 00:00"));
			// an attachment sent with no download address is kept, empty
			String received = ((IKmImissiveRegDetailListOuterService) service("kmImissiveRegDetailListOuterService")).findByBizId(n + "a").getFdId();
			List<?> atts = ((ISysAttMainCoreInnerService) service("sysAttMainService")).findByModelKey(
					KmImissiveRegDetailListOuter.class.getName(), received, "att");
			assertEquals(1, atts.size());
			// The attachment keeps its name and has size 0.0, since nothing was downloaded for it.
			assertEquals("a.txt 0.0", ((SysAttMain) atts.get(0)).getFdFileName() + " " + ((SysAttMain) atts.get(0)).getFdSize());
			// The same batch again finds both by biz id and adds nothing.
			assertEquals("{\"addCount\":0,\"existCount\":2}", go(O, "method", "batchReceive", "fdTime", "2026-01-01 00:00"));
			// Without `fdTime`, the batch shows the failure page.
			assertTrue(go(O, "method", "batchReceive").contains("<h3>操作失败</h3>"));
		} finally {
			server.stop(0);
		}
		// The list filtered by subject with `owner` 1 shows subject, number, producer code and
		// consumer code in that column order.
		String list = go(O, "method", "list", "q.docSubject", n, "owner", "1", "rowsize", "1000");
		assertTrue(list, list.contains("<td>" + n + "a</td>\n\t\t\t<td>Noa</td>\n\t\t\t<td>" + n + "p</td>\n\t\t\t<td>" + n + "u</td>")
				&& list.contains("<td>" + n + "b</td>"));
		// `getContentCount` returns the count as a JSON string, "2".
		assertEquals("{\"count\":\"2\"}", go(O, "method", "getContentCount", "q.docSubject", n).trim());
		assertTrue(go(O, "method", "list", "q.docSubject", "x" + n).contains("<p id=\"empty\">"));
	}

	/** the documents the data centers' calls queued, fetched from their center by the queue's task; one of an unknown center stays queued */
	@Test
	public void fetchesQueuedDocuments() throws Exception {
		KmssServer.start();
		String n = "fq" + System.nanoTime(), key = n + "k", N = "/api/km-imissive/kmImissiveRestService/notify?centerCode=" + key;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/sys-dec/sysDecRestService/receive", x -> {
			// Takes `fdBizId` out of the query with a regex, e.g. "a=1&fdBizId=fqXa&b=2" becomes
			// "fqXa". A query without it would come back whole.
			String biz = x.getRequestURI().getQuery().replaceAll(".*fdBizId=([^&]*).*", "$1");
			// Answers each fetch with a document built for that biz id, consumed by unit n+"u" and
			// produced by n+"p".
			byte[] doc = ("{\"status\":\"0\",\"data\":{\"fdReqType\":\"Distribute\",\"fdNumber\":\"No" + biz + "\",\"docSubject\":\""
					+ biz + "\",\"bizData\":{\"fdBizType\":\"1\",\"consumers\":[{\"fdCode\":\"" + n + "u\",\"fdBizId\":\"" + biz
					+ "\",\"fdType\":\"send\"}]},\"producer\":{\"fdCode\":\"" + n + "p\"}}}").getBytes("UTF-8");
			x.sendResponseHeaders(200, doc.length);
			x.getResponseBody().write(doc);
			x.close();
		});
		server.start();
		java.sql.Connection lock = KmssServer.settingsLock(SysUnitConfig.class);
		SysUnitConfig config = new SysUnitConfig();
		Map<String, String> before = new HashMap<String, String>(config.getDataMap());
		try {
			SysUnitDataCenter center = center(n, "http://127.0.0.1:" + server.getAddress().getPort());
			unit(n + "u", key, ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin"));
			unit(n + "p", null, null);
			subscribe(n + "u", center);
			config.getDataMap().put("exchange", "1");
			config.save();
			// Two notify calls queue documents "a" and "b" under this center's key.
			for (String biz : new String[] { n + "a", n + "b" }) {
				assertEquals("success", post(N, "Basic dTpw", "{\"fdReqType\":\"Distribute\",\"fdBizId\":\"" + biz
						+ "\",\"docSubject\":\"" + biz + "\",\"fdCenterCode\":\"" + key + "\"}"));
			}
			// A queued row whose center code matches no center, so its fetch cannot find a center.
			KmImissiveRegDetailListQu unknown = new KmImissiveRegDetailListQu();
			unknown.setFdBizId(n + "x");
			unknown.setFdCenterCode("x" + key);
			unknown.setFdStatus("-1");
			service("kmImissiveRegDetailListQuService").add(unknown);
			IKmImissiveRegDetailListQuService queue = (IKmImissiveRegDetailListQuService) service("kmImissiveRegDetailListQuService");
			// Runs the queue service's `updateReceiveFromDec` task and waits until both real rows
			// reach status "1".
			runTask("kmImissiveRegDetailListQuService", "updateReceiveFromDec",
					() -> "1".equals(queue.findByBizId(n + "a").getFdStatus()) && "1".equals(queue.findByBizId(n + "b").getFdStatus()));
			// The row of the unknown center is still at -1 after the task.
			assertEquals("-1", queue.findByBizId(n + "x").getFdStatus());
		} finally {
			server.stop(0);
			config.getDataMap().clear();
			config.getDataMap().putAll(before);
			config.save();
			lock.close();
		}
		// The server is stopped by now, so these rows were stored during the task and are not
		// fetched again.
		String list = go(I + "km_imissive_reg_detail_list_outer/kmImissiveRegDetailListOuter.do", "method", "list", "q.docSubject", n,
				"owner", "1", "rowsize", "1000");
		assertTrue(list, list.contains("<td>" + n + "a</td>\n\t\t\t<td>No" + n + "a</td>") && list.contains("<td>" + n + "b</td>"));
	}

	/**
	 * Adds an available JSON data center named n, with app key n+"k", account "u" and password "p"
	 * encrypted with `AESUtils` under that app key. Returns the model that was passed to `add`.
	 */
	static SysUnitDataCenter center(String n, String domain) throws Exception {
		SysUnitDataCenter center = new SysUnitDataCenter();
		center.setFdName(n);
		center.setFdAppkey(n + "k");
		center.setFdType("0");
		center.setFdDataType("json");
		center.setFdDomain(domain);
		center.setFdAccount("u");
		center.setFdPassword(AESUtils.encrypt("p", n + "k"));
		center.setFdIsAvailable(true);
		service("sysUnitDataCenterService").add(center);
		return center;
	}

	/** The unit of the code, exchanging through the center. */
	static void subscribe(String code, SysUnitDataCenter center) throws Exception {
		SysUnitDataCenterUnit mine = new SysUnitDataCenterUnit();
		mine.setFdUnitCode(code);
		// `fdCenters` gets a mutable `ArrayList` rather than the fixed-size `Arrays.asList` view.
		mine.setFdCenters(new ArrayList<SysUnitDataCenter>(Arrays.asList(center)));
		mine.setFdIsAvailable(true);
		service("sysUnitDataCenterUnitService").add(mine);
	}

	/**
	 * Adds an available unit whose name and code are both `code`, with nature 2 and the given
	 * center code, and returns the model. A secretary list is set only when one is given.
	 */
	static KmImissiveUnit unit(String code, String centerCode, SysOrgElement secretary) throws Exception {
		KmImissiveUnit unit = new KmImissiveUnit();
		unit.setFdName(code);
		unit.setFdCode(code);
		unit.setFdNature(2);
		unit.setFdCenterCode(centerCode);
		unit.setFdIsAvailable(true);
		if (secretary != null) {
			unit.setFdSecretary(new ArrayList<SysOrgElement>(Arrays.asList(secretary)));
		}
		service("kmImissiveUnitService").add(unit);
		return unit;
	}

	/** the opinions given back on a document's exchange records: listed by document, read by record, and as JSON */
	@Test
	public void readsReturnedOpinions() throws Exception {
		KmssServer.start();
		String P = I + "km_imissive_return_opinion/kmImissiveReturnOpinion.do", n = "op" + System.nanoTime();
		SysOrgElement admin = ((ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService")).findByLoginName("admin");
		KmImissiveUnit unit = unit(n + "u", null, null);
		// Opinion "d1" has deliver type "4" and "d2" has an empty type, both from the same unit
		// and creator.
		String one = opinion(n, "d1", "4", unit, admin), two = opinion(n, "d2", "", unit, admin);
		// Lists by "m"+n, the document id that `opinion` stores in `fdImissiveId`.
		String list = go(P, "method", "list", "fdMainId", "m" + n, "rowsize", "1000");
		assertTrue(list, list.contains("<tr id=\"" + one + "\">\n\t\t\t<td>" + n + "d1</td>\n\t\t\t<td>" + n + "u</td>\n\t\t\t<td>4</td>")
				&& list.contains("<tr id=\"" + two + "\">"));
		// `viewByDetailId` must match both the detail id and the deliver type: type "4" finds d1,
		// type "5" gives the not-found page.
		String view = go(P, "method", "viewByDetailId", "fdDetailId", n + "d1", "fdDeliverType", "4");
		assertTrue(view, view.contains("<span id=\"docContent\">" + n + "d1</span>") && view.contains("<span id=\"docCreatorName\">管理员</span>"));
		assertTrue(go(P, "method", "viewByDetailId", "fdDetailId", n + "d1", "fdDeliverType", "5").contains(GONE));
		// `loadOpinionById` returns the empty-type d2 as JSON starting with content and unit name
		// and ending with the creator's name, but "{}" for d1.
		String json = go(P, "method", "loadOpinionById", "fdDetailId", n + "d2");
		assertTrue(json, json.startsWith("{\"fdContent\":\"" + n + "d2\",\"fdUnitName\":\"" + n + "u\",") && json.endsWith("\"docCreator\":\"管理员\"}"));
		assertEquals("{}", go(P, "method", "loadOpinionById", "fdDetailId", n + "d1"));
	}

	/**
	 * Adds an opinion through `addOpinion` with document id "m"+n and detail id n+detail, also
	 * used as its content. Casting `admin` to `SysOrgPerson` needs the administrator's org element
	 * to be a person.
	 */
	static String opinion(String n, String detail, String type, KmImissiveUnit unit, SysOrgElement admin) throws Exception {
		KmImissiveReturnOpinion opinion = new KmImissiveReturnOpinion();
		opinion.setFdImissiveId("m" + n);
		opinion.setFdDetailId(n + detail);
		opinion.setFdDeliverType(type);
		opinion.setDocContent(n + detail);
		opinion.setFdUnit(unit);
		opinion.setDocCreator((SysOrgPerson) admin);
		opinion.setDocCreateTime(new Date());
		return ((IKmImissiveReturnOpinionService) service("kmImissiveReturnOpinionService")).addOpinion(opinion);
	}

	/** a unit returns a document a data center handed it: its opinion form, the return sent to the center, and the center's refusal shown */
	@Test
	public void returnsDocumentsToDataCenters() throws Exception {
		KmssServer.start();
		String n = "rt" + System.nanoTime(), R = I + "km_imissive_reg_detail_opinion/kmImissiveRegDetailOpinion.do";
		// Collects the bodies the data center receives, so the test can read what the return sent.
		StringBuilder sent = new StringBuilder();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/sys-dec/sysDecRestService/send", x -> {
			sent.append(new String(x.getRequestBody().readAllBytes(), "UTF-8"));
			// The center answers status "1" with a message, which the page should show as a
			// refusal.
			byte[] answer = ("{\"status\":\"1\",\"msg\":\"refused " + n + "\"}").getBytes("UTF-8");
			x.sendResponseHeaders(200, answer.length);
			x.getResponseBody().write(answer);
			x.close();
		});
		server.start();
		try {
			center(n, "http://127.0.0.1:" + server.getAddress().getPort());
			// The unit's center code n+"k" is the app key of the center just added, linking the
			// unit to that server.
			KmImissiveUnit unit = unit(n + "u", n + "k", null);
			// The outer record is received document n+"b", held by the unit; its id is passed to
			// the opinion form.
			KmImissiveRegDetailListOuter outer = new KmImissiveRegDetailListOuter();
			outer.setFdBizId(n + "b");
			outer.setFdRegName(n);
			outer.setFdRegType("1");
			outer.setFdStatus("1");
			outer.setFdUnit(unit);
			String id = service("kmImissiveRegDetailListOuterService").add(outer);
			// The form is reached with `fddetaiId` as it stands, and presets deliver type "4" and
			// the unit's name.
			String form = go(R, "method", "addOuter", "fddetaiId", id);
			assertTrue(form, form.contains("name=\"fdDeliverType\" value=\"4\"") && form.contains("<span id=\"fdUnitName\">" + n + "u</span>"));
			// Saving the return sends it to the center. The center's refusal comes back on the
			// form page, which still posts to `saveOuter`.
			String back = go(R, "method", "saveOuter", "fdDetailId", id, "fdUnitId", unit.getFdId(), "fdRegType", "1",
					"fdDeliverType", "4", "docContent", "no " + n);
			assertTrue(back, back.contains("refused " + n) && back.contains("name=\"method\" value=\"saveOuter\""));
			// The request the center got carries the record's biz id, request type "Return" and
			// the typed opinion as `fdDesc`.
			assertTrue(sent.toString(), sent.toString().contains("\"fdBizId\":\"" + n + "b\",\"fdReqType\":\"Return\"")
					&& sent.toString().contains("\"fdDesc\":\"no " + n + "\""));
		} finally {
			server.stop(0);
		}
		assertTrue(go(R, "method", "viewByDetailId", "fdDetailId", "x" + n).contains(GONE));
	}

	/** the approval notes of outer units */
	@Test
	public void keepsAuditNotes() throws Exception {
		String A = I + "km_imissive_audit_note/kmImissiveAuditNote.do", run = "note" + System.nanoTime(), one = id(), two = id();
		assertTrue(go(A, "method", "add").contains("name=\"fdApprover\""));
		// Note "a" has an approval time and "b" below has none; both save.
		assertTrue(go(A, "method", "save", "fdId", one, "fdContent", run + "a", "fdApprover", "Li", "fdApprovalTime",
				"2026-01-02").contains(OK));
		assertTrue(go(A, "method", "save", "fdId", two, "fdContent", run + "b", "fdApprover", "Wang").contains(OK));
		String view = go(A, "method", "view", "fdId", one);
		assertTrue(view, view.contains("<span id=\"fdContent\">" + run + "a</span>") && view.contains("<span id=\"fdApprovalTime\">2026-01-02</span>"));
		// The update changes b's content to run+"e", which the list then shows.
		assertTrue(go(A, "method", "update", "fdId", two, "fdContent", run + "e", "fdApprover", "Wang").contains(OK));
		String list = go(A, "method", "list", "rowsize", "1000");
		assertTrue(list.contains("<td>" + run + "a</td>") && list.contains("<td>" + run + "e</td>"));
		assertTrue(go(A, "method", "view", "fdId", "x" + run).contains(GONE));
	}

	/** held-back numbers: read (with the rule's virtual number put in), released, and cleaned up by the task */
	@Test
	public void holdsBackAndReleasesNumbers() throws Exception {
		String n = Long.toString(System.nanoTime()), rule = id(), N = I + "km_imissive_number/kmImissiveNumber.do";
		// Saves a number rule for document types: a constant prefix "W"+n+"-" followed by a
		// 3-digit flow part.
		assertTrue(go("/sys/number/sys_number_main/sysNumberMain.do", "method", "save", "fdId", rule, "fdName", "r" + n,
				"fdModelName", KmImissiveType.class.getName(), "fdOrder", "1", "fdDefaultFlag", "0", "fdTemplateFlag", "0",
				"fdContent", "[{\"type\":\"const\",\"id\":\"100\",\"name\":\"W" + n + "-\",\"ruleData\":{\"value\":\"W" + n
						+ "-\"}},{\"type\":\"flow\",\"id\":\"101\",\"name\":\"001\",\"ruleData\":{\"len\":\"3\",\"period\":\"3\","
						+ "\"start\":\"1\",\"firstStart\":\"1\",\"step\":\"1\",\"areas\":[]}}]").contains(OK));
		// Finds the flow record the rule save created, for its id.
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysNumberMainFlow.fdNumberMain.fdId = :id");
		hql.setParameter("id", rule);
		String flow = ((IBaseModel) service("sysNumberMainFlowService").findFirstOne(hql)).getFdId();
		// `kept` is held under the rule and refers to its flow as "old#7#"+flow. `gone` is under
		// an unknown rule with an unknown flow. `type` is the model the number is asked for.
		String kept = number(rule, "old#7#" + flow), gone = number(rule + "x", "v#8#x" + n), type = type("t" + n, 1);
		String json = go(N, "method", "getTempNumFromDb", "fdNumberId", rule, "fdModelId", type, "fdModelName",
				KmImissiveType.class.getName());
		// The stored value's text before the first "#" is replaced by the rule's prefix and the
		// `@flow@` mark. So "old#7#"+flow comes back as "W"+n+"-@flow@#7#"+flow.
		assertEquals("{\"docNum\":\"W" + n + "-@flow@#7#" + flow + "\"}", json);
		// An empty rule id gives "{}", as does an unknown one just below.
		assertEquals("{}", go(N, "method", "getTempNumFromDb", "fdNumberId", ""));
		assertEquals("{}", go(N, "method", "getTempNumFromDb", "fdNumberId", "x" + n, "fdModelId", type, "fdModelName",
				KmImissiveType.class.getName()));
		// the clean-up task of design.xml, run by the scheduler: a number of an unknown flow goes, one of this year stays
		runTask("kmImissiveNumberService", () -> find(gone) == null);
		// The number of a known flow survives the task.
		assertNotNull(find(kept));
		// Releasing with the exact number string returned above deletes `kept` and answers "{}".
		assertEquals("{}", go(N, "method", "delTempNumFromDb", "fdNumberId", rule, "docBufferNum", "W" + n + "-@flow@#7#" + flow));
		assertNull(find(kept));
	}

	/**
	 * A condition `runTask` polls; it may throw, as the lookups it wraps do.
	 */
	public interface Done {
		boolean test() throws Exception;
	}

	/** runs a task of design.xml once through the scheduler and waits until done says so */
	public static void runTask(String jobService, Done done) throws Exception {
		runTask(jobService, "deleteExpiredNum", done);
	}

	/**
	 * Initialises the jobs through the page, finds the job by service bean and method, starts the
	 * dispatcher, asks the page to run the job and then polls `done`. If no job matches, `job` is
	 * null and `getFdId` throws.
	 */
	public static void runTask(String jobService, String jobMethod, Done done) throws Exception {
		String Q = "/sys/quartz/sys_quartz_job/sysQuartzJob.do";
		assertTrue(go(Q, "method", "systemInit").contains("定时任务初始化成功"));
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("sysQuartzJob.fdJobService = :s and sysQuartzJob.fdJobMethod = :m");
		hql.setParameter("s", jobService);
		hql.setParameter("m", jobMethod);
		IBaseModel job = (IBaseModel) service("sysQuartzJobService").findFirstOne(hql);
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		assertTrue(go(Q, "method", "run", "fdId", job.getFdId()).contains("已安排运行当前定时任务"));
		// Polls up to 100 times, 100 ms apart, about ten seconds, and stops at the first true.
		for (int i = 0; i < 100 && !done.test(); i++) {
			Thread.sleep(100);
		}
		// Fails the test if the condition is still false after the wait.
		assertTrue(done.test());
	}

	/**
	 * Adds a document type with the given name and order and returns its id.
	 */
	static String type(String name, int order) throws Exception {
		KmImissiveType type = new KmImissiveType();
		type.setFdName(name);
		type.setFdOrder(order);
		return service("kmImissiveTypeService").add(type);
	}

	/**
	 * Adds a held-back number under the rule id with the given value and returns its id.
	 */
	static String number(String rule, String value) throws Exception {
		KmImissiveNumber number = new KmImissiveNumber();
		number.setFdNumberId(rule);
		number.setFdNumberValue(value);
		return service("kmImissiveNumberService").add(number);
	}

	/**
	 * Loads a held-back number by id; the assertions expect null once it is deleted.
	 */
	static Object find(String id) throws Exception {
		return service("kmImissiveNumberService").findByPrimaryKey(id, null, true);
	}

	/**
	 * Looks up a service bean by name; the callers cast it to the narrower interface when they
	 * need one.
	 */
	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	/**
	 * A fresh record id for rows saved through pages, so the test knows their keys in advance.
	 */
	static String id() {
		return IDGenerator.generateID();
	}

	/**
	 * Requests the page as "admin", with `nameValues` as alternating parameter names and values,
	 * and returns only the body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
