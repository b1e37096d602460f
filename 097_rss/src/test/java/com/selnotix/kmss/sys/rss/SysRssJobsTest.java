/*
 * Drives the RSS pages end to end as the admin user through KmssServer, with a small JDK
 * HttpServer on a local port serving as the remote feed. keepsCategoriesAndFeeds saves a category
 * and two feeds under fresh ids. It then checks listing, viewing, editing, reading and proxying,
 * and finally deletes one feed. Names carry a nanoTime suffix so each run can find its own rows
 * among earlier ones.
 */
package com.selnotix.kmss.sys.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

/** The RSS jobs as the administrator: a category with two feeds that link to a feed served on 127.0.0.1. */
public class SysRssJobsTest {

	/**
	 * C and M are the category and feed action paths. OK is the text the test looks for after a
	 * save, update or delete, and FEED is the fixed body the local server returns.
	 */
	static final String C = "/sys/rss/sys_rss_category/sysRssCategory.do", M = "/sys/rss/sys_rss_main/sysRssMain.do",
			OK = "操作成功", FEED = "<rss version=\"2.0\"></rss>";

	@Test
	public void keepsCategoriesAndFeeds() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress when the
		// link is built.
		HttpServer feeds = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		feeds.createContext("/", x -> {
			x.sendResponseHeaders(200, FEED.length());
			x.getResponseBody().write(FEED.getBytes());
			x.close();
		});
		feeds.start();
		String cate = id(), one = id(), two = id(), link = "http://127.0.0.1:" + feeds.getAddress().getPort() + "/" + one;
		String run = "rss" + System.nanoTime();
		assertTrue(go(C, "method", "add").contains("name=\"fdName\""));
		assertTrue(go(C, "method", "save", "fdId", cate, "fdName", run, "fdOrder", "1").contains(OK));
		// A save with an empty name and a non-numeric order must come back with the field error
		// that names fdOrder.
		assertTrue(go(C, "method", "save", "fdName", "", "fdOrder", "x").contains("表单字段“fdOrder”的值不正确"));
		assertTrue(go(M, "method", "add", "cateid", cate).contains("<span id=\"docCategoryName\">" + run + "</span>"));
		assertTrue(go(M, "method", "save", "fdId", one, "docSubject", run + "a", "fdLink", link, "fdOrder", "1",
				"docCategoryId", cate).contains(OK));
		assertTrue(go(M, "method", "save", "fdId", two, "docSubject", run + "b", "fdLink", link + "b", "fdOrder",
				"2", "docCategoryId", cate).contains(OK));
		assertTrue(go(C, "method", "list", "rowsize", "1000").contains(run));
		String list = go(M, "method", "list", "cateid", cate);
		assertTrue(list.contains(">" + run + "a</a>") && list.contains(">" + run + "b</a>"));
		assertTrue(go(M, "method", "list", "cateid", "").contains("<table id=\"list\""));
		String view = go(M, "method", "view", "fdId", one);
		assertTrue(view.contains("<span id=\"fdLink\">" + link + "</span>") && view.contains(">" + run + "</span>"));
		assertTrue(go(M, "method", "edit", "fdId", one).contains("value=\"" + link + "\""));
		assertTrue(go(M, "method", "update", "fdId", one, "docSubject", "e" + run, "fdLink", link, "fdOrder", "1",
				"docCategoryId", cate).contains(OK));
		assertTrue(go(M, "method", "view", "fdId", one).contains("<h1 id=\"docSubject\">e" + run + "</h1>"));
		assertTrue(go(M, "method", "read", "cid", one).contains("<span id=\"rssUrl\">" + link + "</span>"));
		// The proxy returns the feed body unchanged for the stored link, but returns an empty body
		// once a query string is appended.
		assertEquals(FEED, go(M, "method", "proxy", "url", link));
		assertEquals("", go(M, "method", "proxy", "url", link + "?x"));
		feeds.stop(0);
		// This delete goes through pageGet, while the other calls go through go, which uses page.
		assertTrue(KmssServer.pageGet("admin", M, "method", "delete", "fdId", two).body.contains(OK));
		assertNull(find("Main", two));
		assertTrue(go(M, "method", "view", "fdId", two).contains("记录不存在或已被删除"));
		assertTrue(go(C, "method", "view", "fdId", cate).contains("<h1 id=\"fdName\">" + run + "</h1>"));
	}

	static String id() {
		return IDGenerator.generateID();
	}

	static Object find(String model, String id) throws Exception {
		return ((IBaseService) SpringBeanUtil.getBean("sysRss" + model + "Service")).findByPrimaryKey(id, null, true);
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
