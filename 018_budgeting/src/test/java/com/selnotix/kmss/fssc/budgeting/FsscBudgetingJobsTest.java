/*
 * Integration tests that drive the budgeting period pages over HTTP as the admin user and check
 * the scheme navigation JSON. keepsPeriods runs add, save, list, view, edit, update and delete in
 * that order, and reads each new id from the add page with fdId. listsSchemes stores three schemes
 * through the scheme service and then reads the navigation data that lists them.
 */
package com.selnotix.kmss.fssc.budgeting;

import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetScheme;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/** The budgeting periods as the administrator: two periods kept, listed, viewed and one deleted. */
public class FsscBudgetingJobsTest {

	static final String P = "/fssc/budgeting/fssc_budgeting_period/fsscBudgetingPeriod.do", OK = "操作成功";

	@Test
	public void keepsPeriods() throws Exception {
		// Each add page carries its own fdId, so two calls give two ids before anything is saved.
		String one = fdId(go(P, "method", "add")), two = fdId(go(P, "method", "add"));
		assertTrue(go(P, "method", "save", "fdId", one).contains(OK));
		assertTrue(go(P, "method", "save", "fdId", two).contains(OK));
		String list = go(P, "method", "list", "rowsize", "1000");
		// rowsize 1000 keeps both new periods on the first list page, where each id appears as
		// link text.
		assertTrue(list.contains(">" + one + "</a>") && list.contains(">" + two + "</a>"));
		assertTrue(go(P, "method", "view", "fdId", one).contains("<span id=\"fdId\">" + one + "</span>"));
		assertTrue(go(P, "method", "edit", "fdId", one).contains("name=\"fdId\" value=\"" + one + "\""));
		assertTrue(go(P, "method", "update", "fdId", one).contains(OK));
		// Unlike the other steps, the delete is sent through pageGet rather than page.
		assertTrue(KmssServer.pageGet("admin", P, "method", "delete", "fdId", two).body.contains(OK));
		// After the delete, viewing the removed id must show the record-not-found message.
		assertTrue(go(P, "method", "view", "fdId", two).contains("记录不存在或已被删除"));
	}

	/** The navigation lists the schemes in use, each id marked with the dimension it is kept by. */
	@Test
	public void listsSchemes() throws Exception {
		KmssServer.start();
		// The nanoTime suffix makes the names and codes differ from run to run.
		String run = "bs" + System.nanoTime();
		IBaseService schemes = (IBaseService) SpringBeanUtil.getBean("fsscBaseBudgetSchemeService");
		// Each row holds the name suffix, the dimension string and the available flag. a has 1;11,
		// b has 4, and c is disabled.
		String[][] given = { { "a", "1;11", "true" }, { "b", "4", "true" }, { "c", "11", "false" } };
		String[] ids = new String[3];
		for (int i = 0; i < 3; i++) {
			FsscBaseBudgetScheme scheme = new FsscBaseBudgetScheme();
			scheme.setFdName(run + given[i][0]);
			scheme.setFdCode(run + given[i][0]);
			scheme.setFdDimension(given[i][1]);
			scheme.setFdIsAvailable(Boolean.valueOf(given[i][2]));
			ids[i] = schemes.add(scheme);
		}
		JSONArray data = JSONObject.fromObject(KmssServer.pageGet("admin", "/data/sys-common/datajson", "s_bean",
				"fsscBudgetingNavService", "queryFlag", "scheme").body).getJSONArray("data");
		String all = data.toString();
		// Scheme a, whose dimension is 1;11, must appear with its id suffixed |11. Passing all as
		// the message prints the whole data when the check fails.
		assertTrue(all, all.contains("\"id\":\"" + ids[0] + "|11\"") && all.contains("\"name\":\"" + run + "a\""));
		// b must appear with |4, and the disabled scheme c must not appear at all.
		assertTrue(all, all.contains("\"id\":\"" + ids[1] + "|4\"") && !all.contains(run + "c"));
	}

	/** The id the add page gives the new period. */
	static String fdId(String page) {
		String at = "name=\"fdId\" value=\"";
		// start points just past the opening quote of the value, and the value ends at the next
		// double quote.
		int start = page.indexOf(at) + at.length();
		return page.substring(start, page.indexOf('"', start));
	}

	/**
	 * Shorthand for an admin request through page that returns only the body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
