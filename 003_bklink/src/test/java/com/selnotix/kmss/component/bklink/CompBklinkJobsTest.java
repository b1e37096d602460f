package com.selnotix.kmss.component.bklink;

import static com.selnotix.kmss.test.KmssServer.page;
import static com.selnotix.kmss.test.KmssServer.pageGet;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The back-link pages as the administrator: the page of the records to delete, the pick of the
 * record they move to, and a delete with no back-links to move.
 */
public class CompBklinkJobsTest {

	static final String DO = "/component/bklink/compBklink.do";

	@Test
	public void backLinkPages() throws Exception {
		assertTrue(pageGet("admin", DO, "method", "view").body.contains("id=\"empty\""));
		String pick = pageGet("admin", DO, "method", "editRemoveToModel", "fdModelName",
				"com.selnotix.kmss.sys.rss.model.SysRssCategory").body;
		assertTrue(pick, pick.contains("<span id=\"modelName\">com.selnotix.kmss.sys.rss.model.SysRssCategory</span>"));
		assertTrue(page("admin", DO, "method", "saveRemoveQuoteAndDelete").body.contains("操作成功"));
	}
}
