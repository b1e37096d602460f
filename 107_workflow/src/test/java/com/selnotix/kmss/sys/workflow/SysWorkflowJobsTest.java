/*
 * Drives the approval-type pages as the administrator through KmssServer. It opens the add form,
 * saves two types under a unique model name, and checks that an order that is not a number is
 * refused. It then lists, views, queries and deletes the types. go sends name/value pairs to the
 * action with KmssServer.page and returns the page body; the delete step calls pageGet directly.
 */
package com.selnotix.kmss.sys.workflow;

import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;

import org.junit.Test;

/** The approval types of audit notes as the administrator: two types of one module, listed, read, deleted. */
public class SysWorkflowJobsTest {

	/**
	 * OK is the success text the action's pages show after save and delete.
	 */
	static final String A = "/sys/workflow/sys_wf_approval_type/sysWfApprovalType.do", OK = "操作成功";

	@Test
	public void keepsApprovalTypes() throws Exception {
		// A unique run name keeps rows from earlier runs out of the list checks; the two generated
		// ids are sent as fdId so the later view and delete steps can address those rows.
		String run = "wf" + System.nanoTime(), one = IDGenerator.generateID(), two = IDGenerator.generateID();
		assertTrue(go("method", "add").contains("name=\"fdName\""));
		assertTrue(go("method", "save", "fdId", one, "fdName", run + "a", "fdOrder", "1", "fdProhibitDraftor",
				"false", "fdModelName", run, "fdKey", "main").contains(OK));
		assertTrue(go("method", "save", "fdId", two, "fdName", run + "b", "fdOrder", "2", "fdProhibitDraftor",
				"true", "fdModelName", run, "fdKey", "main").contains(OK));
		assertTrue(go("method", "save", "fdName", run, "fdOrder", "x").contains("表单字段“fdOrder”的值不正确"));
		String list = go("method", "list", "fdModelName", run, "fdKey", "main", "rowsize", "1000");
		// Type a (order 1) must appear before type b (order 2); the contains check is needed
		// because a missing a would give indexOf -1 and pass the order check.
		assertTrue(list, list.indexOf(">" + run + "a</a>") < list.indexOf(">" + run + "b</a>")
				&& list.contains(">" + run + "a</a>"));
		assertTrue(go("method", "list", "fdModelName", run, "fdKey", "other").contains("id=\"empty\""));
		assertTrue(go("method", "view", "fdId", two).contains("<span id=\"fdProhibitDraftor\">true</span>"));
		// "%3B" is the URL-encoded ";", so the answer must hold both ids joined in order of
		// fdOrder.
		assertTrue(go("method", "getTypeInfos", "modelName", run, "key", "main").contains(one + "%3B" + two));
		assertTrue(go("method", "validateType", "modelName", run, "key", "main").contains("isDeployed%3Dtrue"));
		// Without a key, getTypeInfos answers an empty body.
		assertTrue(go("method", "getTypeInfos", "modelName", run).isEmpty());
		assertTrue(KmssServer.pageGet("admin", A, "method", "delete", "fdId", two).body.contains(OK));
		assertTrue(!go("method", "list", "fdModelName", run, "fdKey", "main").contains(run + "b"));
		assertTrue(go("method", "view", "fdId", one).contains("<h1 id=\"fdName\">" + run + "a</h1>"));
	}

	/**
	 * nameValues alternates parameter names and values, e.g. "method", "list".
	 */
	static String go(String... nameValues) throws Exception {
		return KmssServer.page("admin", A, nameValues).body;
	}
}
