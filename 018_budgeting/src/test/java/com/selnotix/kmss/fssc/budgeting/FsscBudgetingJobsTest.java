package com.selnotix.kmss.fssc.budgeting;

import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.test.KmssServer;

import org.junit.Test;

/** The budgeting periods as the administrator: two periods kept, listed, viewed and one deleted. */
public class FsscBudgetingJobsTest {

	static final String P = "/fssc/budgeting/fssc_budgeting_period/fsscBudgetingPeriod.do", OK = "操作成功";

	@Test
	public void keepsPeriods() throws Exception {
		String one = fdId(go(P, "method", "add")), two = fdId(go(P, "method", "add"));
		assertTrue(go(P, "method", "save", "fdId", one).contains(OK));
		assertTrue(go(P, "method", "save", "fdId", two).contains(OK));
		String list = go(P, "method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + one + "</a>") && list.contains(">" + two + "</a>"));
		assertTrue(go(P, "method", "view", "fdId", one).contains("<span id=\"fdId\">" + one + "</span>"));
		assertTrue(KmssServer.pageGet("admin", P, "method", "delete", "fdId", two).body.contains(OK));
		assertTrue(go(P, "method", "view", "fdId", two).contains("记录不存在或已被删除"));
	}

	/** The id the add page gives the new period. */
	static String fdId(String page) {
		String at = "name=\"fdId\" value=\"";
		int start = page.indexOf(at) + at.length();
		return page.substring(start, page.indexOf('"', start));
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
