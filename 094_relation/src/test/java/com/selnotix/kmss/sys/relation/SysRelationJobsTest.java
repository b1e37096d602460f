/*
 * Integration test of document relations. relations() saves a rule-set category and, through one
 * updateRelation post, gives it a text entry and a links entry holding two static links. The tests
 * share that document and the two entry ids (doc, text, links), which read-back requests pass as
 * currModelId and moduleModelId. Other tests build their own data: unsaved preview forms,
 * templates, foreign modules with parameters and opened-document logs. chartUrl() calls the
 * action's getUrl directly as admin inside a transaction.
 */
package com.selnotix.kmss.sys.relation;

import static com.selnotix.kmss.test.KmssServer.page;
import static com.selnotix.kmss.test.KmssServer.pageGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.relation.forms.SysRelationForeignModuleForm;
import com.selnotix.kmss.sys.relation.forms.SysRelationForeignParamForm;
import com.selnotix.kmss.sys.relation.model.SysRelationDocLog;
import com.selnotix.kmss.sys.relation.model.SysRelationForeignModule;
import com.selnotix.kmss.sys.rule.model.SysRuleSetCate;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The relations of a document as the administrator: a text entry and a links entry with two
 * links, set on a category of rule sets (a document of the program), then read back through the
 * relation pages.
 */
public class SysRelationJobsTest {

	/**
	 * RUN, a nanoTime suffix, goes into every name so that contains() checks cannot match data
	 * left by earlier runs.
	 */
	static final String MAIN = "/sys/relation/sys_relation_main/sysRelationMain.do", REL = "/sys/relation/relation.do",
			CATE = SysRuleSetCate.class.getName(), RUN = String.valueOf(System.nanoTime());

	/**
	 * These are set once in relations(); text and links are the entry ids that later requests pass
	 * as moduleModelId.
	 */
	static String doc, text, links;

	@BeforeClass
	public static void relations() throws Exception {
		KmssServer.start();
		SysRuleSetCate cate = new SysRuleSetCate();
		cate.setFdName("c" + RUN);
		// add() answers the new record's id, which becomes the document that carries the
		// relations.
		doc = service("sysRuleSetCateService").add(cate);
		text = id();
		links = id();
		// List.of is immutable, so it is copied into an ArrayList before the link parameters are
		// appended. Entry 0 is type 6 with one text "d"+RUN, and entry 1 is type 4 with its links
		// added by the loop.
		List<String> post = new ArrayList<>(List.of("method", "updateRelation", "fdId", id(), "fdModelName", CATE,
				"fdModelId", doc, "fdKey", "main", "sysRelationEntryFormList[0].fdId", text,
				"sysRelationEntryFormList[0].fdType", "6", "sysRelationEntryFormList[0].fdModuleName", "t" + RUN,
				"sysRelationEntryFormList[0].sysRelationTextFormList[0].fdId", id(),
				"sysRelationEntryFormList[0].sysRelationTextFormList[0].fdDescription", "d" + RUN,
				"sysRelationEntryFormList[1].fdId", links, "sysRelationEntryFormList[1].fdType", "4",
				"sysRelationEntryFormList[1].fdModuleName", "l" + RUN));
		for (int i = 0; i < 2; i++) {
			String p = "sysRelationEntryFormList[1].sysRelationStaticNewFormList[" + i + "].";
			post.addAll(List.of(p + "fdId", id(), p + "fdIndex", String.valueOf(i), p + "fdRelatedName", "ab".charAt(i) + RUN,
					p + "fdRelatedUrl", "http://127.0.0.1/" + i, p + "fdSourceId", doc, p + "fdSourceModelName", CATE,
					p + "fdSourceDocSubject", "c" + RUN));
		}
		assertTrue(page("admin", MAIN, post.toArray(new String[0])).body.contains("\"state\":true"));
	}

	@Test
	public void settingsOfADocument() throws Exception {
		// Reading back uses currModelName and currModelId, not the fdModelName and fdModelId of
		// the save.
		String view = page("admin", MAIN, "method", "view", "currModelName", CATE, "currModelId", doc, "fdKey", "main").body;
		assertTrue(view, view.contains("<p class=\"text\">d" + RUN + "</p>") && view.contains(">a" + RUN + "</a>")
				&& view.contains(">b" + RUN + "</a>"));
		// The count of the links entry is 2, one for each static link saved in relations().
		assertEquals("2", page("admin", MAIN, "method", "getResultCount", "fdType", "4", "moduleModelId", links,
				"currModelName", CATE, "currModelId", doc, "fdKey", "main").body);
	}

	@Test
	public void previewWhileEditing() throws Exception {
		// The preview reads unsaved editor fields with their own naming (entry[..], fdModuleName1,
		// staticCount). This local array shadows the static links field.
		String[] links = { "entry[0].fdType", "4", "entry[0].fdModuleName1", "l" + RUN, "entry[0].staticCount", "2",
				"entry[0].static[0].fdRelatedName", "p" + RUN, "entry[0].static[0].fdRelatedUrl", "http://127.0.0.1/p",
				"entry[0].static[1].fdRelatedName", "q" + RUN, "entry[0].static[1].fdRelatedUrl", "http://127.0.0.1/q" };
		String preview = page("admin", MAIN, concat(links, "method", "preview", "loadIndex", "0")).body;
		assertTrue(preview, preview.contains(">p" + RUN + "</a>") && preview.contains(">q" + RUN + "</a>"));
		// The count page renders the module name with its link count, here "l"+RUN followed by
		// (2).
		assertTrue(page("admin", MAIN, concat(links, "method", "previewResultCount", "totalRow", "1")).body
				.contains(">l" + RUN + "(2)</a>"));
	}

	/**
	 * A chart entry's dynamic data reads its criteria from the document named in the request only
	 * when the user may open that document: a record with no page to open is refused.
	 */
	@Test
	public void chartCriteriaComeFromADocumentTheUserMayOpen() throws Exception {
		com.selnotix.kmss.kms.common.model.KmsFtsearchConfig config = new com.selnotix.kmss.kms.common.model.KmsFtsearchConfig();
		config.setDocSubject("s" + RUN);
		String open = service("kmsFtsearchConfigService").add(config);
		// x_value names the field read from the document; the test expects the config's
		// docSubject, "s"+RUN, to end up in the fragment.
		String dynamic = "{\"x_text\":\"t\",\"x_value\":\"docSubject\",\"x_param\":\"11\"}";
		assertTrue(chartUrl(config.getClass().getName(), open, dynamic).endsWith("#cri.q=x:s" + RUN));
		String refused;
		try {
			// The same criteria are asked of the category, reading fdName. Its invocation error is
			// unwrapped twice, first to what getUrl threw and then to that exception's cause.
			refused = chartUrl(CATE, doc, dynamic.replace("docSubject", "fdName"));
		} catch (java.lang.reflect.InvocationTargetException e) {
			refused = String.valueOf(e.getCause().getCause());
		}
		// The refusal must be a KmssException, and the category's name "c"+RUN must not appear in
		// it.
		assertTrue(refused, refused.contains("KmssException") && !refused.contains("c" + RUN));
	}

	/** The chart address of the relations page's preview for the document, as the administrator. */
	static String chartUrl(String modelName, String modelId, String dynamic) throws Exception {
		org.springframework.mock.web.MockHttpServletRequest request = new org.springframework.mock.web.MockHttpServletRequest();
		request.addParameter("fdModelName", modelName);
		request.addParameter("fdModelId", modelId);
		// getDeclaredMethod with setAccessible reaches getUrl whatever its visibility, and the
		// parameter types must match its signature exactly.
		java.lang.reflect.Method getUrl = com.selnotix.kmss.sys.relation.actions.SysRelationMainAction.class
				.getDeclaredMethod("getUrl", javax.servlet.http.HttpServletRequest.class, String.class, String.class, String.class);
		getUrl.setAccessible(true);
		com.selnotix.kmss.sys.authentication.user.KMSSUser admin = ((com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService) SpringBeanUtil
				.getBean("kmssUserDetailsService")).loadUserByUsername("admin");
		// Admin is installed in the security context so the permission checks made during getUrl
		// see an authenticated user with admin's authorities.
		org.springframework.security.core.context.SecurityContextHolder.getContext().setAuthentication(
				new org.springframework.security.authentication.UsernamePasswordAuthenticationToken(admin, null, admin.getAuthorities()));
		try {
			// Checked reflection exceptions cannot leave the lambda, so they are wrapped in
			// IllegalStateException. The catch below rethrows the InvocationTargetException inside
			// it, which is the type callers catch.
			return (String) new org.springframework.transaction.support.TransactionTemplate(
					(org.springframework.transaction.PlatformTransactionManager) SpringBeanUtil.getBean("transactionManager"))
					.execute(status -> {
						try {
							return getUrl.invoke(new com.selnotix.kmss.sys.relation.actions.SysRelationMainAction(), request, "chart", "c", dynamic);
						} catch (java.lang.reflect.InvocationTargetException e) {
							throw new IllegalStateException(e);
						} catch (IllegalAccessException e) {
							throw new IllegalStateException(e);
						}
					});
		} catch (IllegalStateException e) {
			throw (java.lang.reflect.InvocationTargetException) e.getCause();
		} finally {
			// The context is cleared even on failure, so the admin authentication does not stay on
			// this thread for later tests.
			org.springframework.security.core.context.SecurityContextHolder.clearContext();
		}
	}

	@Test
	public void resultsOfTheEntries() throws Exception {
		// These parameters select the links entry of the seeded document; concat puts the method
		// pair in front of them.
		String[] where = { "currModelName", CATE, "currModelId", doc, "fdKey", "main", "moduleModelId", links, "fdType", "4" };
		String result = page("admin", REL, concat(where, "method", "result")).body;
		assertTrue(result, result.contains("<a href=\"http://127.0.0.1/0\">a" + RUN + "</a>")
				&& result.contains(">b" + RUN + "</a>"));
		assertTrue(page("admin", REL, concat(where, "method", "otherResult")).body.contains(">b" + RUN + "</a>"));
		assertTrue(page("admin", REL, concat(where, "method", "loadRelationResult")).body.contains(">a" + RUN + "</a>"));
		// For the text entry, the result body is the saved description itself, compared after
		// trimming.
		assertEquals("d" + RUN, page("admin", REL, "method", "result", "currModelName", CATE, "currModelId", doc,
				"fdKey", "main", "moduleModelId", text, "fdType", "6").body.trim());
		// the entry is needed
		assertTrue(page("admin", REL, "method", "result", "currModelName", CATE, "currModelId", doc).body.contains("<h3>"));
	}

	@Test
	public void editorPages() throws Exception {
		// The editor fragment of each relation type offers an fdModuleName field.
		for (String type : new String[] { "4", "6", "8", "9" }) {
			assertTrue(page("admin", REL, "method", "changeRelationType", "fdType", type).body.contains("name=\"fdModuleName\""));
		}
		String[] modules = { module("m" + RUN), module("n" + RUN) };
		// The module list of fdType 3 shows both modules created just above.
		String list = page("admin", REL, "method", "selectModule", "fdType", "3").body;
		assertTrue(list, list.contains(">m" + RUN + "</a>") && list.contains(">n" + RUN + "</a>"));
		// a module of another system has its search parameters
		String param = id(), other = id(), P = "/sys/relation/sys_relation_foreign_param/sysRelationForeignParam.do";
		// Each parameter is saved under its own module: param under modules[0] and other under
		// modules[1].
		page("admin", P, "method", "save", "fdId", param, "fdModuleId", modules[0], "fdParam", "p" + RUN, "fdParamName", "q" + RUN);
		page("admin", P, "method", "save", "fdId", other, "fdModuleId", modules[1], "fdParam", "r" + RUN, "fdParamName", "s" + RUN);
		String params = page("admin", P, "method", "list", "rowsize", "1000").body;
		// The list shows the parameter name q as a link and the module name n in a table cell, so
		// both modules' rows appear.
		assertTrue(params, params.contains(">q" + RUN + "</a>") && params.contains("<td>n" + RUN + "</td>"));
		assertTrue(pageGet("admin", P, "method", "view", "fdId", param).body.contains("<span id=\"fdModuleId\">" + modules[0]));
		assertTrue(pageGet("admin", P, "method", "view", "fdId", "x" + RUN).body.contains("<h3>"));
	}

	@Test
	public void overviewOfTheLinks() throws Exception {
		// The overview is filtered by source document subject, "c"+RUN, the value given as
		// fdSourceDocSubject for both links.
		String list = page("admin", "/sys/relation/relationOverView.do", "method", "listOverView", "q.relateDocSubject",
				"c" + RUN, "rowsize", "1000").body;
		assertTrue(list, list.contains(">a" + RUN + "</a>") && list.contains(">b" + RUN + "</a>"));
		assertTrue(page("admin", "/sys/relation/relationOverView.do", "method", "getSearchTarget").body.contains("\"value\":\"1\""));
		// a related document that is not there
		assertTrue(pageGet("admin", "/sys/relation/relationDoc.do", "method", "showDoc", "docId", "x" + RUN).body
				.contains("<h3>"));
	}

	@Test
	public void systemTemplate() throws Exception {
		// The add page of the system-wide template is a form whose hidden fdId input gives the id
		// that the update must use.
		String edit = pageGet("admin", MAIN, "method", "add").body;
		assertTrue(edit, edit.contains("name=\"sysRelationEntryFormList[0].fdType\""));
		// the template (one of the whole system) gets a text entry, which a new document's editor imports
		String id = edit.replaceAll("(?s).*name=\"fdId\" value=\"([^\"]*)\".*", "$1");
		page("admin", MAIN, "method", "update", "fdId", id, "sysRelationEntryFormList[0].fdId", id(),
				"sysRelationEntryFormList[0].fdType", "6", "sysRelationEntryFormList[0].fdModuleName", "tpl" + RUN,
				"sysRelationEntryFormList[0].sysRelationTextFormList[0].fdDescription", "x");
		assertTrue(page("admin", REL, "method", "importFromTemplate").body.contains("tpl" + RUN));
		// An update request with no fdId answers with a message page rather than saving.
		assertTrue(pageGet("admin", MAIN, "method", "update").body.contains("class=\"message\""));
	}

	@Test
	public void templateEntryWithoutTextHasNoDescription() throws Exception {
		String edit = pageGet("admin", MAIN, "method", "add").body;
		String id = edit.replaceAll("(?s).*name=\"fdId\" value=\"([^\"]*)\".*", "$1");
		// a text entry, then a text entry that has no text: only the first exports the description
		page("admin", MAIN, "method", "update", "fdId", id, "sysRelationEntryFormList[0].fdId", id(),
				"sysRelationEntryFormList[0].fdType", "6", "sysRelationEntryFormList[0].fdIndex", "0",
				"sysRelationEntryFormList[0].fdModuleName", "tt" + RUN,
				"sysRelationEntryFormList[0].sysRelationTextFormList[0].fdDescription", "dx" + RUN,
				"sysRelationEntryFormList[1].fdId", id(), "sysRelationEntryFormList[1].fdType", "6",
				"sysRelationEntryFormList[1].fdIndex", "1", "sysRelationEntryFormList[1].fdModuleName", "tu" + RUN);
		// The second entry's module name "tu"+RUN is exported even though that entry has no text.
		String json = page("admin", REL, "method", "importFromTemplate").body;
		assertTrue(json, json.contains("tu" + RUN));
		// split with limit -1 keeps trailing empty parts, so its length is the number of
		// occurrences plus one. A length of 2 means "dx"+RUN occurs exactly once in the JSON.
		assertEquals(json, 2, json.split("dx" + RUN, -1).length);
	}

	@Test
	public void parameterRowsBelongToTheirModule() throws Exception {
		SysRelationForeignModuleForm form = new SysRelationForeignModuleForm();
		form.setFdId(id());
		form.setFdModuleName("f" + RUN);
		// The new form must already hold a first parameter row, which is filled here rather than
		// added.
		SysRelationForeignParamForm param = (SysRelationForeignParamForm) form.getSysRelationParamFormList().get(0);
		param.setFdId(id());
		param.setFdParam("p" + RUN);
		SysRelationForeignModule module = (SysRelationForeignModule) service("sysRelationForeignModuleService")
				.convertFormToModel(form, null, new RequestContext());
		// With no model passed in, the conversion builds a new module, and the parameter row must
		// point back to that very instance.
		assertSame(module, module.getFdRelationParams().get(0).getSysRelationForeignModule());
	}

	@Test
	public void logOfOpenedDocuments() throws Exception {
		String[] logs = new String[2];
		for (int i = 0; i < 2; i++) {
			SysRelationDocLog log = new SysRelationDocLog();
			log.setFdMainId(doc);
			log.setFdMainModelName(CATE);
			log.setDocCreateTime(new java.util.Date());
			logs[i] = service("KmssBaseService").add(log);
		}
		String D = "/sys/relation/relationDoc.do";
		// List_Selected is repeated once per selected log id.
		assertTrue(page("admin", D, "method", "deleteDocLog", "List_Selected", logs[0], "List_Selected", logs[1]).status == 200);
		// Only the first of the two deleted logs is checked for absence.
		assertNull(service("KmssBaseService").findByPrimaryKey(logs[0], SysRelationDocLog.class, true));
		// With no selection the action answers with its prompt to choose logs and deletes nothing.
		assertTrue(page("admin", D, "method", "deleteDocLog").body.contains("请选择要删除的日志"));
		assertTrue(pageGet("admin", "/sys/relation/relationSearch.do", "method", "advancedSearchPage", "queryString", "q" + RUN)
				.body.contains("name=\"queryString\""));
	}

	/**
	 * Saves a foreign module with order 1 and answers its generated id.
	 */
	static String module(String name) throws Exception {
		SysRelationForeignModule module = new SysRelationForeignModule();
		module.setFdModuleName(name);
		module.setFdOrder(1);
		return service("sysRelationForeignModuleService").add(module);
	}

	/**
	 * b goes first and a after, so, for example, concat({"x","1"}, "method","result") gives
	 * {"method","result","x","1"}.
	 */
	static String[] concat(String[] a, String... b) {
		String[] all = new String[a.length + b.length];
		System.arraycopy(b, 0, all, 0, b.length);
		System.arraycopy(a, 0, all, b.length, a.length);
		return all;
	}

	static String id() {
		return IDGenerator.generateID();
	}

	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}
}
