package com.selnotix.kmss.sys.edition;

import static com.selnotix.kmss.test.KmssServer.pageGet;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The versions screen: the number range of a new version, and the history of a document (none
 * without a document; an unknown one gets the failure page).
 */
public class SysEditionJobsTest {

	static final String DO = "/sys/edition/sys_edition_main/sysEditionMain.do";

	@Test
	public void versionsOfADocument() throws Exception {
		String range = pageGet("admin", DO, "method", "newVersion", "mainVersion", "2", "auxiVersion", "3").body;
		assertTrue(range, range.contains("<span id=\"min\">2.4</span>") && range.contains("<span id=\"max\">3.0</span>"));
		assertTrue(pageGet("admin", DO, "method", "list").body.contains("id=\"empty\""));
		assertTrue(pageGet("admin", DO, "method", "listdata", "rowsize", "2").body.contains("id=\"empty\""));
		assertTrue(pageGet("admin", DO, "method", "list", "fdModelId", "nosuchid", "fdModelName",
				"com.selnotix.kmss.sys.rss.model.SysRssMain").body.contains("操作失败"));
	}
}
