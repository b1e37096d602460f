package com.selnotix.kmss.sys.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;

import org.junit.Test;

/** The property jobs as the administrator. */
public class SysPropertyJobsTest {

	static final String C = "/sys/property/sys_property_category/sysPropertyCategory.do",
			T = "/sys/property/sys_property_tree/sysPropertyTree.do", OK = "操作成功";

	@Test
	public void keepsATree() throws Exception {
		String run = "pt" + System.nanoTime(), root = IDGenerator.generateID(), one = IDGenerator.generateID(),
				two = IDGenerator.generateID();
		assertTrue(go(T, "method", "save", "fdId", root, "fdName", run, "fdOrder", "1").contains(OK));
		assertTrue(get(T, "method", "add", "treeRootId", root).contains("<span id=\"fdParentName\">" + run + "</span>"));
		assertTrue(go(T, "method", "save", "fdId", one, "fdName", run + "a", "fdOrder", "1", "treeRootId", root).contains(OK));
		assertTrue(go(T, "method", "save", "fdId", two, "fdName", run + "b", "fdOrder", "2", "fdParentId", one).contains(OK));
		assertTrue(go(T, "method", "save", "fdName", run + "c", "fdOrder", "x").contains("fdOrder"));
		String roots = go(T, "method", "list", "isRoot", "true", "rowsize", "1000");
		assertTrue(roots, roots.contains(">" + run + "</a>") && !roots.contains(run + "a<"));
		String all = go(T, "method", "list", "rowsize", "1000");
		assertTrue(all, all.contains(">" + run + "a</a></td>\n\t\t\t<td>" + run + "</td>")
				&& all.contains(">" + run + "b</a></td>\n\t\t\t<td>" + run + "a</td>"));
		assertTrue(get(T, "method", "view", "fdId", two).contains("<span id=\"fdParentName\">" + run + "a</span>"));
		assertTrue(go(T, "method", "update", "fdId", two, "fdName", run + "e", "fdOrder", "2", "treeRootId", root).contains(OK));
		String moved = get(T, "method", "view", "fdId", two); // a blank parent falls back to the root
		assertTrue(moved, moved.contains("<h1 id=\"fdName\">" + run + "e</h1>") && moved.contains("<span id=\"fdParentName\">" + run + "</span>"));
		assertTrue(get(T, "method", "view", "fdId", "none" + run).contains("记录不存在或已被删除"));
	}

	@Test
	public void keepsCategories() throws Exception {
		String run = "pc" + System.nanoTime(), one = IDGenerator.generateID(), two = IDGenerator.generateID();
		assertTrue(get(C, "method", "add").contains("name=\"fdName\""));
		assertTrue(go(C, "method", "save", "fdId", one, "fdName", run + "a", "fdOrder", "1", "fdDesc", run + " first")
				.contains(OK));
		assertTrue(go(C, "method", "save", "fdId", two, "fdName", run + "b", "fdOrder", "2", "fdParentId", one)
				.contains(OK));
		assertTrue(go(C, "method", "save", "fdName", run + "c", "fdOrder", "x").contains("fdOrder"));
		String list = go(C, "method", "list", "rowsize", "1000");
		assertTrue(list, list.contains(">" + run + "b</a></td>\n\t\t\t<td>" + run + "a</td>"));
		String view = get(C, "method", "view", "fdId", one);
		assertTrue(view, view.contains("<h1 id=\"fdName\">" + run + "a</h1>") && view.contains(run + " first"));
		String other = IDGenerator.generateID();
		assertEquals("true", go(C, "method", "checkUnique", "fdId", other, "fdName", run + "b", "fdParentId", one));
		assertEquals("false", go(C, "method", "checkUnique", "fdId", two, "fdName", run + "b", "fdParentId", one));
		assertEquals("false", go(C, "method", "checkUnique", "fdId", other, "fdName", run + "b"));
		assertEquals("true", go(C, "method", "checkUnique", "fdName", run + "z"));
		assertTrue(get(C, "method", "view", "fdId", "none" + run).contains("记录不存在或已被删除"));
	}

	static final String F = "/sys/property/custom_field/customField.do",
			R = "/sys/property/sys_property_criteria/sysPropertyCriteria.do",
			P = "/sys/property/sys_property_filter/sysPropertyFilterPda.do";

	@Test
	public void keepsCustomFields() throws Exception {
		String run = "cf" + System.nanoTime(), m = "com.selnotix.kmss.test." + run;
		assertTrue(go(F, "method", "save", "modelName", m, "fieldName", run + "a", "columnName", "fd_" + run + "a",
				"fieldType", "String", "fieldLength", "20", "status", "true", "fieldTexts(def)", "first").contains(OK));
		assertTrue(go(F, "method", "save", "modelName", m, "fieldName", run + "b", "columnName", "fd_" + run + "b",
				"fieldType", "String", "status", "false", "fieldTexts(def)", "second").contains(OK));
		assertTrue(go(F, "method", "save", "modelName", m, "fieldName", "").contains("id=\"errors\""));
		String list = go(F, "method", "list", "modelName", m, "rowsize", "1000", "orderby", "fieldName", "ordertype", "down");
		assertTrue(list, list.indexOf(run + "b</a>") < list.indexOf(run + "a</a>") && list.contains("<td>second</td>"));
		assertTrue(go(F, "method", "list", "modelName", m, "rowsize", "1000", "q.status", "true").contains("(1)"));
		String edit = get(F, "method", "edit", "modelName", m, "fieldName", run + "a");
		assertTrue(edit, edit.contains("value=\"fd_" + run + "a\"") && edit.contains("value=\"first\""));
	}

	@Test
	public void cascadesTreeAndOrg() throws Exception {
		String run = "pr" + System.nanoTime(), root = IDGenerator.generateID(), one = IDGenerator.generateID();
		go(T, "method", "save", "fdId", root, "fdName", run, "fdOrder", "1");
		go(T, "method", "save", "fdId", one, "fdName", run + "a", "fdOrder", "1", "treeRootId", root);
		go(T, "method", "save", "fdName", run + "b", "fdOrder", "2", "treeRootId", root);
		String kids = go(R, "method", "treeCriteria", "treeRootId", root);
		assertTrue(kids, kids.contains("\"text\":\"" + run + "a\"") && kids.contains("\"text\":\"" + run + "b\""));
		String all = go(R, "method", "treeCriteria", "parentId", one, "_all", "true");
		assertTrue(all, all.contains("\"current\":{\"value\":\"" + one + "\",\"text\":\"" + run + "a\"}")
				&& all.contains("\"parents\":[{\"value\":\"" + root + "\""));
		assertTrue(go(R, "method", "treeCriteria", "parentId", "none" + run, "_all", "true").indexOf("\"datas\"") < 0);
		assertEquals("[]", go(R, "method", "subCriteria", "q._prop_.none" + run, "v").trim()); // no such filter setting
		assertTrue(go(R, "method", "orgCriteria").startsWith("["));
		assertTrue(go(R, "method", "orgCriteria", "orgType", "x").indexOf('[') != 0);
	}

	@Test
	public void givesPdaFilters() throws Exception {
		assertEquals("{}", go(P, "method", "getPropertyFilter", "modelName", "x").trim());
		assertTrue(go(P, "method", "getPropertyFilter", "fdCategoryId", "c1", "modelName", "none.Model").contains("none.Model"));
	}

	static String get(String path, String... nameValues) throws Exception {
		return KmssServer.pageGet("admin", path, nameValues).body;
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
