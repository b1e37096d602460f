/*
 * Drives the online-help screens as "admin" on a started server. It creates two help
 * configurations under a unique module path and checks the list, view, lookup by URL and module
 * listings. It then saves a help document with two catalog entries, views, edits and publishes it,
 * links one entry to a configuration's page and checks that the page finds the document and its
 * HTML, including after an update. Last, it imports a Word document with no file and deletes what
 * it made. Every name carries a nanoTime suffix, so rows from earlier runs never match the
 * filters.
 */
package com.selnotix.kmss.sys.help;

import static com.selnotix.kmss.test.KmssServer.page;
import static com.selnotix.kmss.test.KmssServer.pageGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.help.model.SysHelpCatelog;
import com.selnotix.kmss.sys.help.model.SysHelpConfig;
import com.selnotix.kmss.sys.help.model.SysHelpMain;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;


import org.junit.Test;

/** The online help screens as the administrator: the pages that have help and the help documents. */
public class SysHelpJobsTest {

	/**
	 * C is the configuration action and M the document action. OK and FAIL are texts the result
	 * pages show on success and on failure.
	 */
	static final String C = "/sys/help/sys_help_config/sysHelpConfig.do", M = "/sys/help/sys_help_main/sysHelpMain.do",
			OK = "操作成功", FAIL = "操作失败";

	@Test
	public void keepsHelpPagesAndDocuments() throws Exception {
		KmssServer.start();
		// path acts as both the module path filter and the page URL prefix, so the list queries
		// return only this run's rows.
		String n = "" + System.nanoTime(), path = "/t" + n;
		has(page("admin", C, "method", "add").body, "name=\"fdUrl\"");
		has(page("admin", C, "method", "save", "fdName", "c1" + n, "fdModuleName", "m" + n, "fdModulePath", path,
				"fdUrl", path + "/a.do?method=view").body, OK);
		has(page("admin", C, "method", "save", "fdName", "c2" + n, "fdModuleName", "m" + n, "fdModulePath", path,
				"fdUrl", path + "/b.do").body, OK);
		has(page("admin", C, "method", "list", "q.fdModulePath", path).body, "c1" + n, "c2" + n);
		SysHelpConfig c1 = find("sysHelpConfigService", "sysHelpConfig.fdName", "c1" + n);
		has(page("admin", C, "method", "view", "fdId", c1.getFdId()).body, path + "/a.do?method=view</span>");
		// At this point no catalog entry points at c1, and the lookup answers noData. The same
		// lookup returns success further down, once k1 is tied to c1.
		assertEquals("{\"message\":\"noData\"}", page("admin", C, "method", "findConfigByUrl", "fdUrl",
				path + "/a.do?method=view&fdId=1").body);
		// Each module appears as a JSON object whose text is the module name and whose value is
		// the module path.
		has(page("admin", C, "method", "getModulesCri").body, "{\"text\":\"m" + n + "\",\"value\":\"" + path + "\"}");
		// the modules that ship a sys-help.json, and the help module's own pages taken from it
		has(page("admin", C, "method", "getAllModule").body, "在线帮助: /sys/help");
		// Loads the help module's own pages into configurations, and the list below then shows
		// them under /sys/help.
		has(page("admin", C, "method", "updateUrlData", "moduleName", "/sys/help").body, OK);
		has(page("admin", C, "method", "list", "q.fdModulePath", "/sys/help").body, "帮助页面", "帮助文档");

		has(page("admin", M, "method", "add").body, "sysHelpCatelogList[0].docSubject");
		// The catalog ids are made here so that the later update can refer to the same two rows by
		// fdId.
		String k1 = IDGenerator.generateID(), k2 = IDGenerator.generateID();
		// Only k1 has content and a configuration (c1); k2 has neither. Indexed names bind the
		// rows into sysHelpCatelogList.
		has(page("admin", M, "method", "save", "docSubject", "d" + n, "fdModuleName", "m" + n, "fdModulePath", path,
				"sysHelpCatelogList[0].fdId", k1, "sysHelpCatelogList[0].docSubject", "k1" + n,
				"sysHelpCatelogList[0].fdOrder", "1", "sysHelpCatelogList[0].fdLevel", "1",
				"sysHelpCatelogList[0].docContent", "text of k1", "sysHelpCatelogList[0].fdConfigId", c1.getFdId(),
				"sysHelpCatelogList[1].fdId", k2, "sysHelpCatelogList[1].docSubject", "k2" + n,
				"sysHelpCatelogList[1].fdOrder", "2", "sysHelpCatelogList[1].fdLevel", "1").body, OK);
		SysHelpMain main = find("sysHelpMainService", "sysHelpMain.docSubject", "d" + n);
		has(page("admin", M, "method", "list", "q.fdModulePath", path).body, "d" + n);
		// The view shows each entry as its order number then its subject, with k1's content inside
		// a div.
		has(page("admin", M, "method", "view", "fdId", main.getFdId()).body, "1 k1" + n + "<div>text of k1</div>",
				"2 k2" + n);
		has(page("admin", M, "method", "edit", "fdId", main.getFdId()).body, "value=\"k2" + n + "\"");
		// updateToPublish answers with the bare text "success", which is trimmed before comparing.
		assertEquals("success", page("admin", M, "method", "updateToPublish", "fdId", main.getFdId()).body.trim());
		has(page("admin", M, "method", "view", "fdId", main.getFdId()).body, "docStatus\">30<");
		// the catalog k1 is the help of c1's page: the page finds the published document
		for (Object cate : main.getSysHelpCatelogList()) {
			// Only the entry with subject k1 is saved again, through the catalog service, before
			// the page lookup.
			if (((SysHelpCatelog) cate).getDocSubject().equals("k1" + n)) {
				((IBaseService) SpringBeanUtil.getBean("sysHelpCatelogService")).update((SysHelpCatelog) cate);
			}
		}
		// c1's URL has no fdId parameter, yet the lookup with an added fdId still matches it and
		// returns the document id.
		has(page("admin", C, "method", "findConfigByUrl", "fdUrl", path + "/a.do?method=view&fdId=1").body,
				"\"message\":\"success\"", main.getFdId());
		// the page's address with a parameter given twice
		has(page("admin", C, "method", "findConfigByUrl", "fdUrl", path + "/a.do?method=view&fdId=1&fdId=1").body,
				"\"message\":\"success\"", main.getFdId());
		// With configId, the HTML has the document subject as an h1, k1's content and the other
		// entry k2.
		has(page("admin", M, "method", "findHTMLById", "fdId", main.getFdId(), "configId", c1.getFdId()).body,
				"d" + n + "</h1>", "text of k1", "k2" + n);
		// the published document edited: its help shows the new text
		has(page("admin", M, "method", "update", "fdId", main.getFdId(), "docStatus", "30", "docSubject", "d" + n,
				"fdModuleName", "m" + n, "fdModulePath", path, "sysHelpCatelogList[0].fdId", k1,
				"sysHelpCatelogList[0].docSubject", "k1" + n, "sysHelpCatelogList[0].fdOrder", "1",
				"sysHelpCatelogList[0].fdLevel", "1", "sysHelpCatelogList[0].docContent", "new text of k1",
				"sysHelpCatelogList[0].fdConfigId", c1.getFdId(), "sysHelpCatelogList[1].fdId", k2,
				"sysHelpCatelogList[1].docSubject", "k2" + n, "sysHelpCatelogList[1].fdOrder", "2",
				"sysHelpCatelogList[1].fdLevel", "1").body, OK);
		has(page("admin", M, "method", "findHTMLById", "fdId", main.getFdId(), "configId", c1.getFdId()).body,
				"new text of k1");
		has(page("admin", M, "method", "selectModule").body, "在线帮助 (/sys/help)");
		has(page("admin", M, "method", "getModulesCri").body, "\"value\":\"" + path + "\"");
		// An id that does not exist gives the failure page.
		has(page("admin", C, "method", "view", "fdId", "x" + n).body, FAIL);

		// a document from a Word file: with no file chosen, an empty one
		has(page("admin", M, "method", "analyzePage").body, "attachmentForms.sysHelpImport.attachmentIds");
		// With no attachment chosen, analyze still saves a document named w plus the suffix.
		has(page("admin", M, "method", "analyze", "docSubject", "w" + n, "fdModuleName", "m" + n, "fdModulePath",
				path).body, OK);
		SysHelpMain word = find("sysHelpMainService", "sysHelpMain.docSubject", "w" + n);
		// The deletes are sent with pageGet, whereas every other call here uses page.
		has(pageGet("admin", M, "method", "delete", "fdId", word.getFdId()).body, OK);
		has(pageGet("admin", C, "method", "delete", "fdId", c1.getFdId()).body, OK);
	}

	/**
	 * Asserts that each text is in the body, and a failure shows the whole body.
	 */
	static void has(String body, String... texts) {
		for (String text : texts) {
			assertTrue(text + " in: " + body, body.contains(text));
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T find(String service, String property, String value) throws Exception {
		HQLInfo info = new HQLInfo();
		info.setWhereBlock(property + " = :v");
		info.setParameter("v", value);
		return (T) ((IBaseService) SpringBeanUtil.getBean(service)).findFirstOne(info);
	}
}
