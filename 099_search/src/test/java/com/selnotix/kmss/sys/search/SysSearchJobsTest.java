/*
 * Drives the saved-search pages and REST endpoints as the administrator on the running server and
 * checks the returned bodies. The first test creates a category and two searches in it, then
 * checks their views, listings, back pages and the module's condition, result and export pages. It
 * then renames both records and deletes them, searches first. A run tag from System.nanoTime keeps
 * each run's names apart from older data. The second test registers a dictionary extension at run
 * time and reads its template name back.
 */
package com.selnotix.kmss.sys.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;

import org.junit.Test;

/** The saved searches as the administrator: a category with two searches, found again by the module's search. */
public class SysSearchJobsTest {

	/**
	 * Category actions, saved-search actions, the module search action, the success text the pages
	 * show, and the model searched as a module.
	 */
	static final String C = "/sys/search/sys_search_cate/sysSearchCate.do", M = "/sys/search/search_main/sysSearchMain.do",
			S = "/sys/search/search.do", OK = "操作成功", MODEL = "com.selnotix.kmss.sys.search.model.SysSearchMain";

	@Test
	public void keepsCategoriesAndSearchesAndFindsThem() throws Exception {
		// The ids are generated up front so each save creates a record under a known fdId.
		String run = "s" + System.nanoTime(), cate = IDGenerator.generateID(), one = IDGenerator.generateID(),
				two = IDGenerator.generateID(), doc = "com.example.Doc" + run;
		assertTrue(go(C, "method", "add", "fdModelName", doc).contains("value=\"" + doc + "\""));
		assertTrue(go(C, "method", "save", "fdId", cate, "fdName", run, "fdModelName", doc, "fdOrder", "1").contains(OK));
		// A rowsize of 1000 keeps the new category on the first page of the list.
		assertTrue(go(C, "method", "list", "rowsize", "1000").contains(">" + run + "</a>"));
		assertTrue(go(C, "method", "view", "fdId", cate).contains("<h1 id=\"fdName\">" + run + "</h1>"));
		// An id no record has must give the not-found page, not an error.
		assertTrue(go(C, "method", "view", "fdId", "unknown" + run).contains("记录不存在或已被删除"));
		assertTrue(go(C, "method", "edit", "fdId", cate).contains("name=\"fdName\" value=\"" + run + "\""));
		assertTrue(go(M, "method", "save", "fdId", one, "fdName", run + "a", "fdModelName", doc, "fdCategoryId", cate,
				"fdOrder", "1").contains(OK));
		assertTrue(go(M, "method", "save", "fdId", two, "fdName", run + "b", "fdModelName", doc, "fdCategoryId", cate,
				"fdOrder", "2").contains(OK));
		String saved = go(M, "method", "listConfig", "modelName", doc, "category", cate);
		// The expected array lists the search saved with fdOrder 1 before the one saved with 2, as
		// value and text pairs.
		assertEquals("[{\"value\":\"" + one + "\",\"text\":\"" + run + "a\"},{\"value\":\"" + two + "\",\"text\":\"" + run + "b\"}]", saved);
		// Without the category parameter no search is returned, although both were saved for this
		// module.
		assertEquals("[]", go(M, "method", "listConfig", "modelName", doc));
		assertTrue(go(M, "method", "view", "fdId", one).contains("<span id=\"fdCategoryName\">" + run + "</span>"));
		assertTrue(go(M, "method", "edit", "fdId", one).contains("name=\"fdName\" value=\"" + run + "a\""));
		// Each of these pages must keep the posted module name in its form.
		for (String method : new String[] { "add", "editTemplate", "editParam" }) {
			assertTrue(go(M, "method", method, "fdId", one, "fdModelName", doc).contains("name=\"fdModelName\" value=\"" + doc + "\""));
		}
		// back from the parameter page to the main page of a new search: the names posted pick the model's conditions
		String main = go(M, "method", "editMain", "fdId", IDGenerator.generateID(), "fdName", run + "m", "fdModelName", MODEL,
				"fdParemNames", "fdName;x", "v1_0", "p" + run);
		// "x" is no property of the model, so only fdName remains among the chosen names, and the
		// posted v1_0 value is shown again.
		assertTrue(main, main.contains("name=\"fdParemNames\" value=\"fdName\"") && main.contains("p" + run)
				&& main.contains("value=\"" + run + "m\""));
		// and back to the template page, or to it from the parameter page when no names were chosen
		String template = go(M, "method", "rtnEditTemplate", "fdId", one, "fdModelName", MODEL, "fdParemNames", "fdName", "v1_0", "p" + run);
		assertTrue(template, template.contains("name=\"fdParemNames\" value=\"fdName\"") && template.contains("p" + run));
		// An empty fdParameters still keeps the chosen names.
		assertTrue(go(M, "method", "rtnEditParam", "fdId", one, "fdModelName", MODEL, "fdParemNames", "fdName",
				"fdParameters", "").contains("name=\"fdParemNames\" value=\"fdName\""));
		// With no names chosen, the field comes back empty.
		assertTrue(go(M, "method", "rtnEditParam", "fdId", one, "fdModelName", MODEL, "fdParemNames", "").contains("name=\"fdParemNames\" value=\"\""));
		String rest = KmssServer.pageJson("admin", "/data/sys-search/searchMain/listConfig",
				"{\"modelName\":\"" + doc + "\",\"category\":\"" + cate + "\"}").body;
		assertTrue(rest, rest.contains(run + "a") && rest.contains(run + "b"));
		String cates = KmssServer.pageJson("admin", "/data/sys-search/search/getSearchCate",
				"{\"fdModelName\":\"" + doc + "\",\"item\":\"fdName:fdId\",\"addNode\":\"true\"}").body;
		// With addNode set, the tree also holds the uncategorised node beside the new category as
		// name and id pairs.
		assertTrue(cates, cates.contains("\"" + run + "\",\"" + cate + "\"") && cates.contains("\"未分类\",\"noCate\""));

		String export = KmssServer.pageJson("admin", "/data/sys-search/searchExport/getExportDict",
				"{\"fdModelName\":\"" + MODEL + "\"}").body;
		// The export dictionary lists each property with its label, as pairs of name and label.
		assertTrue(export, export.contains("[\"fdName\",\"S 搜索名称\"]") && export.contains("[\"fdOrder\",\"P 排序号\"]"));
		// An unknown module fails the REST result with success false.
		assertTrue(KmssServer.pageJson("admin", "/data/sys-search/search/result", "{\"fdModelName\":\"x.Unknown\"}").body
				.contains("\"success\":false"));
		// the module's <search> of its design.xml: its conditions page, and its result lists the saved searches
		String condition = go(S, "method", "condition", "fdModelName", MODEL);
		assertTrue(condition, condition.contains("<h1>搜索设置</h1>") && condition.contains("搜索名称 <input type=\"text\" name=\"v1_0\">"));
		// The result lists every saved search, so the two new ones must appear among up to 1000
		// rows.
		String found = go(S, "method", "result", "fdModelName", MODEL, "rowsize", "1000");
		assertTrue(found, found.contains("<td>" + run + "a</td>") && found.contains("<td>" + run + "b</td>"));
		// An unknown module gives the configuration error on the condition page.
		assertTrue(KmssServer.page("admin", S, "method", "condition", "fdModelName", "x.Unknown").body
				.contains("search.error.modelAndConfigNotMatch"));
		// the same through the REST endpoints: the conditions, and the saved searches exported by name
		String restCondition = KmssServer.pageJson("admin", "/data/sys-search/search/condition", "{\"fdModelName\":\"" + MODEL + "\"}").body;
		assertTrue(restCondition, restCondition.contains("\"success\":true") && restCondition.contains("\"messageKey\":\"搜索名称\""));
		String result = KmssServer.pageJson("admin", "/data/sys-search/search/result",
				"{\"pageSize\":1000,\"fdModelName\":\"" + MODEL + "\"}").body;
		assertTrue(result, result.contains("\"success\":true") && result.contains(run + "a") && result.contains(run + "b"));
		// Exporting only fdName must still carry both names in the returned body.
		String excel = KmssServer.pageJson("admin", "/data/sys-search/search/exportResult",
				"{\"fdModelName\":\"" + MODEL + "\",\"fdColumns\":\"fdName\"}").body;
		assertTrue(excel.contains(run + "a") && excel.contains(run + "b"));
		assertTrue(KmssServer.pageJson("admin", "/data/sys-search/search/condition", "{\"fdModelName\":\"x.Unknown\"}").body
				.contains("search.error.modelAndConfigNotMatch"));
		assertTrue(go(M, "method", "update", "fdId", one, "fdName", run + "A", "fdModelName", doc, "fdCategoryId", cate).contains(OK));
		assertTrue(go(M, "method", "view", "fdId", one).contains("<h1 id=\"fdName\">" + run + "A</h1>"));
		// Deleting through a GET request must report success, and the record's view must then show
		// not found.
		assertTrue(KmssServer.pageGet("admin", M, "method", "delete", "fdId", two).body.contains(OK));
		assertTrue(go(M, "method", "view", "fdId", two).contains("记录不存在或已被删除"));
		assertTrue(go(C, "method", "update", "fdId", cate, "fdName", run + "C", "fdModelName", doc, "fdOrder", "1").contains(OK));
		assertTrue(go(C, "method", "view", "fdId", cate).contains("<h1 id=\"fdName\">" + run + "C</h1>"));
		// The remaining search is deleted before its category.
		assertTrue(KmssServer.pageGet("admin", M, "method", "delete", "fdId", one).body.contains(OK));
		assertTrue(KmssServer.pageGet("admin", C, "method", "delete", "fdId", cate).body.contains(OK));
		assertTrue(go(C, "method", "view", "fdId", cate).contains("记录不存在或已被删除"));
	}

	/** A model's dictionary named at the point com.selnotix.kmss.sys.search.dict.config: its template's name by its key; an unknown key has none. */
	@Test
	public void namesTheTemplateOfAModelsDictionary() throws Exception {
		// The server must be running before its extension point can take the new extension.
		KmssServer.start();
		String key = "k" + System.nanoTime(), point = "com.selnotix.kmss.sys.search.dict.config";
		// the extension as a module's plugin.xml gives it (no module names one)
		org.w3c.dom.Element item = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(
				new java.io.StringReader("<item name=\"dict\"><param name=\"key\" value=\"" + key
						+ "\"/><param name=\"templateName\" value=\"com.example.Template" + key + "\"/></item>"))).getDocumentElement();
		com.selnotix.kmss.framework.plugin.core.support.ExtensionDefinition definition = new com.selnotix.kmss.framework.plugin.core.support.ExtensionDefinition(
				point, MODEL, null);
		// The item gives the key and the template name the lookup below reads back.
		definition.setElement(item, null);
		((com.selnotix.kmss.framework.plugin.core.support.ExtensionPoint) com.selnotix.kmss.framework.service.plugin.Plugin.getExtensionPoint(point))
				.addExtension(new com.selnotix.kmss.framework.plugin.core.config.Extension(definition, point), null, key);
		assertEquals("{\"tempName\":\"com.example.Template" + key + "\"}", go(M, "method", "getTempNameByMain", "modelName", MODEL, "key", key));
		// An unregistered key yields an empty body, not a JSON object.
		assertEquals("", go(M, "method", "getTempNameByMain", "modelName", MODEL, "key", "none" + key));
	}

	/**
	 * Opens the page as the administrator with the given name and value pairs and returns the
	 * body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
