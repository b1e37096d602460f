package com.selnotix.kmss.sys.rss;

import static com.selnotix.kmss.test.KmssServer.dispatch;
import static com.selnotix.kmss.test.KmssServer.dispatchGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.rss.model.SysRssMain;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

/** The RSS jobs as the administrator: a category with two feeds that link to a feed served on 127.0.0.1. */
public class SysRssJobsTest {

	static final String C = "/sys/rss/sys_rss_category/sysRssCategory.do", M = "/sys/rss/sys_rss_main/sysRssMain.do",
			OK = "/resource/jsp/success.jsp", JSP = "/sys/rss/sys_rss_", FEED = "<rss version=\"2.0\"></rss>";

	@Test
	public void keepsCategoriesAndFeeds() throws Exception {
		HttpServer feeds = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		feeds.createContext("/", x -> {
			x.sendResponseHeaders(200, FEED.length());
			x.getResponseBody().write(FEED.getBytes());
			x.close();
		});
		feeds.start();
		String cate = id(), one = id(), two = id(), link = "http://127.0.0.1:" + feeds.getAddress().getPort() + "/" + one;
		String cj = JSP + "category/sysRssCategory_", mj = JSP + "main/sysRssMain_";
		assertEquals(cj + "edit.jsp", go(C, "method", "add"));
		assertEquals(OK, go(C, "method", "save", "fdId", cate, "fdName", "c", "fdOrder", "1"));
		assertEquals(mj + "edit.jsp", go(M, "method", "add", "cateid", cate));
		assertEquals(OK, go(M, "method", "save", "fdId", one, "docSubject", "a", "fdLink", link, "fdOrder", "1",
				"docCategoryId", cate));
		assertEquals(OK, go(M, "method", "save", "fdId", two, "docSubject", "b", "fdLink", link + "b", "fdOrder",
				"2", "docCategoryId", cate));
		assertEquals(cate, ((SysRssMain) find("Main", two)).getDocCategory().getFdId());
		assertEquals(cj + "list.jsp", go(C, "method", "list"));
		assertEquals(mj + "list.jsp", go(M, "method", "list", "cateid", cate));
		assertEquals(mj + "list.jsp", go(M, "method", "list", "cateid", ""));
		assertEquals(mj + "view.jsp", go(M, "method", "view", "fdId", one));
		assertEquals(mj + "edit.jsp", go(M, "method", "edit", "fdId", one));
		assertEquals(OK, go(M, "method", "update", "fdId", one, "docSubject", "e", "fdLink", link, "fdOrder", "1",
				"docCategoryId", cate));
		assertEquals("e", ((SysRssMain) find("Main", one)).getDocSubject());
		assertEquals(mj + "read.jsp", go(M, "method", "read", "cid", one));
		assertEquals(FEED, dispatch("admin", M, "method", "proxy", "url", link).getContentAsString());
		assertEquals("", dispatch("admin", M, "method", "proxy", "url", link + "?x").getContentAsString());
		feeds.stop(0);
		assertEquals(OK, dispatchGet("admin", M, "method", "delete", "fdId", two).getForwardedUrl());
		assertNull(find("Main", two));
		assertEquals(cj + "view.jsp", go(C, "method", "view", "fdId", cate));
	}

	static String id() {
		return IDGenerator.generateID();
	}

	static Object find(String model, String id) throws Exception {
		return ((IBaseService) SpringBeanUtil.getBean("sysRss" + model + "Service")).findByPrimaryKey(id, null, true);
	}

	static String go(String path, String... nameValues) throws Exception {
		return dispatch("admin", path, nameValues).getForwardedUrl();
	}
}
