/*
 * Runs the ywork record pages as admin against a started server, using run-unique names from
 * nanoTime. It saves and lists document shares, share details and synergies, and counts reads or
 * comments of a document. It checks that person codes and document links answer status "0", and
 * updates module categories. It checks that an article image on a local address is replaced by a
 * placeholder without being fetched, and that the organisation SOAP service lists newly added
 * departments. go fetches a path as admin and returns its body.
 */
package com.selnotix.kmss.third.ywork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.news.model.SysNewsMain;
import com.selnotix.kmss.sys.organization.model.SysOrgDept;
import com.selnotix.kmss.sys.organization.webservice.out.SysSynchroGetOrgInfoContext;
import com.selnotix.kmss.sys.webservice2.SysWebserviceJobsTest;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.third.ywork.model.YworkDoc;
import com.selnotix.kmss.third.ywork.model.YworkModuleConfig;
import com.selnotix.kmss.third.ywork.model.YworkToken;
import com.selnotix.kmss.third.ywork.service.IYWorkWebserviceService;
import com.selnotix.kmss.third.ywork.service.IYworkDocService;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** The records of documents shared with ywork, as the administrator: shares, share details and synergies. */
public class YworkJobsTest {

	static final String OK = "操作成功";

	@Test
	public void keepsSharesOfDocuments() throws Exception {
		KmssServer.start();
		String run = "yw" + System.nanoTime(), s = "/third/ywork/ywork_doc_share/yworkDocShare.do";
		String one = IDGenerator.generateID(), two = IDGenerator.generateID();
		YworkDoc doc = new YworkDoc();
		doc.setFdModelId(run);
		doc.setFdModelName("com.example.Doc");
		// The doc is added through the yworkDocShareService bean; the returned id links both
		// shares to it.
		String docId = ((IBaseService) SpringBeanUtil.getBean("yworkDocShareService")).add(doc);
		assertTrue(go(s, "method", "save", "fdId", one, "fdName", run + "a", "fdCompanyName", "c1", "fdBusinessId", "b1", "fdDocId", docId).contains(OK));
		assertTrue(go(s, "method", "save", "fdId", two, "fdName", run + "b", "fdCompanyName", "c2", "fdBusinessId", "b2", "fdDocId", docId).contains(OK));
		String list = go(s, "method", "list", "rowsize", "1000", "modelId", run, "modelName", "com.example.Doc");
		assertTrue(list.contains(">" + run + "a<") && list.contains(">" + run + "b<"));
		// Without modelId the list shows its empty marker, not the shares above.
		assertTrue(go(s, "method", "list", "rowsize", "1000").contains("<p id=\"empty\">"));
		assertTrue(go(s, "method", "view", "fdId", one).contains("<span id=\"fdCompanyName\">c1</span>"));
		// An id that was never saved answers the record-missing text.
		assertTrue(go(s, "method", "view", "fdId", "x" + run).contains("记录不存在或已被删除"));
		String d = "/third/ywork/ywork_doc_share_detail/yworkDocShareDetail.do";
		// The detail row is tied to the first share only through business id b1.
		assertTrue(go(d, "method", "save", "fdName", run, "fdBusinessId", "b1", "fdCodeUrl", "http://127.0.0.1/" + run).contains(OK));
		assertTrue(go(d, "method", "list", "rowsize", "1000").contains(">http://127.0.0.1/" + run + "<"));
		String y = "/third/ywork/ywork_doc_synergy/yworkDocSynergy.do";
		assertTrue(go(y, "method", "save", "fdName", run, "fdStatus", "1", "fdCompanyName", "c1", "fdDocId", docId).contains(OK));
		assertTrue(go(y, "method", "list", "rowsize", "1000", "modelId", run).contains(">" + run + "<"));
	}

	@Test
	public void countsReadsOfADocument() throws Exception {
		KmssServer.start();
		String run = "yr" + System.nanoTime(), r = "/third/ywork/ywork_doc_read/yworkDocRead.do";
		for (long n = 1; n <= 2; n++) {
			YworkDoc doc = new YworkDoc();
			doc.setFdModelId(run + n);
			doc.setFdModelName("com.example.Doc");
			// Read count n+40 and comment count n set the values apart: doc 1 has 41 reads and 1
			// comment, doc 2 has 42 reads and 2 comments.
			doc.setFdReadCount(n + 40);
			doc.setFdCommentCount(n);
			((IBaseService) SpringBeanUtil.getBean("yworkDocService")).add(doc);
		}
		// Type 2 gives the read count: 41 for doc 1.
		assertTrue(go(r, "method", "getCount", "modelId", run + "1", "type", "2").contains("<span id=\"count\">41</span>"));
		// Type 1 gives the comment count: 2 for doc 2, where the read count would be 42.
		assertTrue(go(r, "method", "getCount", "modelId", run + "2", "type", "1").contains("<span id=\"count\">2</span>"));
		// An unknown model id counts 0.
		assertTrue(go(r, "method", "getCount", "modelId", "x" + run, "type", "2").contains("<span id=\"count\">0</span>"));
		// The counts live on the doc row; with no read records saved, the list is empty.
		assertTrue(go(r, "method", "list", "modelId", run + "1", "type", "2").contains("<p id=\"empty\">"));
	}

	@Test
	public void personCodeAndDocLinkWaitForSharing() throws Exception {
		KmssServer.start();
		String p = go("/third/ywork/ywork_doc_person_code/yworkDocPersonCode.do", "method", "findPersonCode");
		// Sharing is not enabled here, so both calls answer status "0" with a disabled message.
		assertTrue(p, p.contains("\"status\":\"0\"") && p.contains("分享功能未开启"));
		String d = go("/third/ywork/ywork_doc/yworkDoc.do", "method", "isOpen");
		assertTrue(d, d.contains("\"status\":\"0\"") && d.contains("功能禁用"));
	}

	@Test
	public void choosesModulesAndTheirCategories() throws Exception {
		KmssServer.start();
		String run = "ym" + System.nanoTime(), m = "/third/ywork/ywork_module_config/yworkModuleConfig.do";
		YworkModuleConfig module = new YworkModuleConfig();
		module.setFdName(run);
		module.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveSendMain");
		module.setFdTempModelName("com.selnotix.kmss.km.summary.model.KmSummaryTemplate");
		// Created unavailable and not disabled, then changed only through updateModule.
		module.setFdIsAvai(false);
		module.setFdIsDisabled(false);
		String id = ((IBaseService) SpringBeanUtil.getBean("yworkModuleConfigService")).add(module);
		assertTrue(go(m, "method", "edit").contains("<tr id=\"" + id + "\">\n\t\t\t<td>" + run + "</td>"));
		// ids and names are ';'-separated and paired by position: run+"1" gets "A"+run and run+"2"
		// gets "B"+run.
		assertTrue(go(m, "method", "updateModule", "moduleId", id, "moduleFlag", "1", "ids", run + "1;" + run + "2", "names", "A" + run + ";B" + run).contains("\"suc\":\"1\""));
		String edit = go(m, "method", "edit");
		assertTrue(edit, edit.contains("<span class=\"cate\">A" + run + "</span>") && edit.contains("<span class=\"cate\">B" + run + "</span>"));
		// Without moduleId the update answers suc 0.
		assertTrue(go(m, "method", "updateModule", "ids", run + "3", "names", "C").contains("\"suc\":\"0\""));
		String cates = go("/third/ywork/ywork_category_config/yworkCategoryConfig.do", "method", "list", "rowsize", "1000", "orderby", "docCreateTime", "ordertype", "down");
		// Sorted newest first; each row shows the category name, then its model id, and ends with
		// the module name run.
		assertTrue(cates, cates.contains("<td>A" + run + "</td>\n\t\t\t<td>" + run + "1</td>") && cates.contains("<td>" + run + "</td>\n\t\t</tr>"));
	}

	/** An article's image on an address of the internal network, not under the program's own prefix, is not fetched: it gets the placeholder. */
	@Test
	public void articleLeavesOutImagesOfTheInternalNetwork() throws Exception {
		KmssServer.start();
		// Counts every request the local server receives; it must stay 0.
		AtomicInteger asked = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			asked.incrementAndGet();
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		server.start();
		try {
			String at = "http://127.0.0.1:" + server.getAddress().getPort();
			SysNewsMain news = new SysNewsMain();
			news.setDocContent("<p><img src=\"" + at + "/a.png\"></p>");
			YworkToken token = new YworkToken();
			// The token's address is the same local server that serves the image.
			token.setFdDns(at);
			token.setFdOssid("id");
			token.setFdOsskey("key");
			token.setFdBucket("ywork");
			token.setFdDir("d");
			String content = ((IYworkDocService) SpringBeanUtil.getBean("yworkDocService"))
					.getArticleContent(Map.of("fields", "docContent", "fieldMessage", "1"), news, null, token, null);
			// The img src is swapped for the placeholder image.
			assertEquals("<p><img src=\"./images/img-error.png\"></p>", content);
			assertEquals(0, asked.get());
		} finally {
			server.stop(0);
		}
	}

	/** The organisation SOAP service answers the departments changed since a time, each new one as it is added. */
	@Test
	public void organisationSoapService() throws Exception {
		String run = "yw" + System.nanoTime(), bean = "yWorkWebserviceService";
		IYWorkWebserviceService org = SysWebserviceJobsTest.client(IYWorkWebserviceService.class, bean,
				SysWebserviceJobsTest.account(bean, null));
		SysSynchroGetOrgInfoContext since = new SysSynchroGetOrgInfoContext();
		// The start time is one second before now, with milliseconds, so both departments added
		// below fall after it.
		since.setBeginTimeStamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(System.currentTimeMillis() - 1000)));
		for (String s : new String[] { "a", "b" }) {
			SysOrgDept dept = new SysOrgDept();
			dept.setFdName(run + s);
			((IBaseService) SpringBeanUtil.getBean("sysOrgDeptService")).add(dept);
			// Each department must appear in the answer right after it is added.
			assertTrue(org.getUpdatedElements(since).getMessage().contains("\"name\":\"" + run + s + "\""));
		}
		// The same call is then checked through SysWebserviceJobsTest.assertRefused.
		SysWebserviceJobsTest.assertRefused(IYWorkWebserviceService.class, bean, p -> p.getUpdatedElements(since));
	}

	/**
	 * All pages are requested as admin.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
