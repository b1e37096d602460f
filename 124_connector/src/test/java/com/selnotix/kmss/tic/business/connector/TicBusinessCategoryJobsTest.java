/*
 * Walks the business-category admin page as the admin user: add form, save of a top category and a
 * sub-category under it, a rejected save, list, view, update, delete, and a view of the deleted
 * record. Each step checks the response body for a marker text. The sub-category is saved after
 * the top category it names as fdParentId, and every later step reads what earlier steps stored.
 */
package com.selnotix.kmss.tic.business.connector;

import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;

import org.junit.Test;

/** The business connector categories as the administrator: a category and a sub-category of it. */
public class TicBusinessCategoryJobsTest {

	static final String C = "/tic/business/connector/tic_business_category/ticBusinessCategory.do", OK = "操作成功";

	@Test
	public void keepsCategoryTree() throws Exception {
		// The nanoTime suffix keeps names unique per run, so the list check matches only this
		// run's rows; the ids are made here so that later steps can address both records.
		String run = "biz" + System.nanoTime(), top = IDGenerator.generateID(), sub = IDGenerator.generateID();
		assertTrue(go("method", "add").contains("name=\"fdName\""));
		assertTrue(go("method", "save", "fdId", top, "fdName", run + "a", "fdOrder", "1", "fdAppType", "rest").contains(OK));
		assertTrue(go("method", "save", "fdId", sub, "fdName", run + "b", "fdOrder", "2", "fdParentId", top, "fdAppType", "rest").contains(OK));
		assertTrue(go("method", "save", "fdName", run, "fdOrder", "x").contains("表单字段“fdOrder”的值不正确"));
		String list = go("method", "list", "rowsize", "1000");
		assertTrue(list.contains(">" + run + "a<") && list.contains(">" + run + "b<"));
		String view = go("method", "view", "fdId", sub);
		assertTrue(view, view.contains("<span id=\"fdParentName\">" + run + "a</span>") && view.contains("<span id=\"fdAppType\">rest</span>"));
		assertTrue(go("method", "update", "fdId", sub, "fdName", "e" + run, "fdOrder", "2", "fdParentId", top).contains(OK));
		assertTrue(go("method", "view", "fdId", sub).contains("<span id=\"fdName\">e" + run + "</span>"));
		assertTrue(KmssServer.pageGet("admin", C, "method", "delete", "fdId", sub).body.contains(OK));
		assertTrue(go("method", "view", "fdId", sub).contains("记录不存在或已被删除"));
	}

	static String go(String... nameValues) throws Exception {
		return KmssServer.page("admin", C, nameValues).body;
	}
}
