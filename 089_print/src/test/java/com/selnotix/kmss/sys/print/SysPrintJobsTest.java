/*
 * Integration tests for the print module. They start the test server, create data as admin through
 * the Spring services, then check the HTTP pages and JSON of the print-template, print-log and
 * print-history actions. Each data-creating test uses a nanoTime-based run prefix and a fresh
 * document ID, so its assertions only match its own records. The security context is set only
 * around the service calls and cleared in a finally block, while page requests go through
 * KmssServer as admin. Other tests run SysPrintJspGenerator.execute on unsaved templates and check
 * the generated JSP, and one runs a generator test's main by reflection.
 */
package com.selnotix.kmss.sys.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.print.model.SysPrintTemplate;
import com.selnotix.kmss.sys.print.model.SysPrintTemplateHistory;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.sys.print.service.ISysPrintTemplateService;
import com.selnotix.kmss.sys.print.service.parse.SysPrintJspGenerator;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/** The print jobs as the administrator: two print templates and two printed attachments of one document. */
public class SysPrintJobsTest {

	/**
	 * Action paths for print logs and print templates, and the model name that all records of the
	 * first test hang on.
	 */
	static final String L = "/sys/print/sys_print_log/sysPrintLog.do", T = "/sys/print/sys_print_template/sysPrintTemplate.do", DOC = "com.example.PrintDoc";

	@Test
	public void listsTemplatesBookmarksAndPrints() throws Exception {
		KmssServer.start();
		// run makes names unique per run and doc is a new document ID, so templates and logs from
		// earlier runs on the same database never match.
		String run = "print" + System.nanoTime(), doc = IDGenerator.generateID();
		KMSSUser admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService")).loadUserByUsername("admin");
		// Service adds run as admin through this authentication; it is cleared in the finally
		// block so later page calls on this thread do not inherit it.
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(admin, null, admin.getAuthorities()));
		ISysAttMainCoreInnerService atts = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		String[] attIds = new String[2];
		try {
			for (int i = 0; i < 2; i++) {
				SysPrintTemplate template = new SysPrintTemplate();
				template.setFdModelName(DOC);
				template.setFdModelId(doc);
				template.setFdKey("print");
				template.setFdName(run + i);
				((ISysPrintTemplateService) SpringBeanUtil.getBean("sysPrintTemplateService")).add(template);
				SysAttMain att = new SysAttMain();
				att.setFdModelName(DOC);
				att.setFdModelId(doc);
				att.setFdKey("attachment");
				att.setFdFileName(run + "f" + i + ".txt");
				// Each attachment gets a small text body and is stored under key "attachment" on
				// the same document; add returns its ID for the print-log calls below.
				att.setInputStream(new ByteArrayInputStream(("page " + i).getBytes()));
				attIds[i] = atts.add(att);
			}
		} finally {
			SecurityContextHolder.clearContext();
		}
		// printData lists the document's templates as JSON and must name both run0 and run1; a
		// document with no templates answers exactly "[]".
		String data = go(T, "method", "printData", "fdModelId", doc, "fdModelName", DOC);
		assertTrue(data, data.contains("\"fdName\":\"" + run + "0\"") && data.contains("\"fdName\":\"" + run + "1\""));
		assertEquals("[]", go(T, "method", "printData", "fdModelId", "unknown", "fdModelName", DOC));
		// bookmarkData is a JSON array of name and label pairs; the page must list docSubject with
		// its label, and the entry labelled editonline must not show at all.
		String marks = go(T, "method", "bookmark", "fdModelName", "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain",
				"bookmarkData", "[{\"name\":\"docSubject\",\"label\":\"s" + run + "\"},{\"name\":\"x\",\"label\":\"editonline\"}]");
		assertTrue(marks, marks.contains("<li>docSubject: s" + run + "</li>") && !marks.contains("editonline"));
		// Only the length is compared, since each generated ID differs.
		assertEquals(IDGenerator.generateID().length(), go(T, "method", "generateID").length());

		// Logging an attachment print answers an empty body, also for an empty fdId.
		assertEquals("", go(L, "method", "addAttPrintLog", "fdId", attIds[0]));
		assertEquals("", go(L, "method", "addAttPrintLog", "fdId", attIds[1]));
		assertEquals("", go(L, "method", "addAttPrintLog", "fdId", ""));
		// rowsize 1000 keeps both entries on one page; the page must also contain "(2)", matching
		// the two logs.
		String list = go(L, "method", "list", "modelName", DOC, "modelId", doc, "rowsize", "1000");
		assertTrue(list, list.contains("<td>" + run + "f0.txt</td>") && list.contains("<td>" + run + "f1.txt</td>"));
		assertTrue(list.contains("(2)"));
		// Without modelId the list renders the element with id "empty".
		assertTrue(go(L, "method", "list", "modelName", DOC).contains("id=\"empty\""));
		assertTrue(go(L, "method", "view", "modelName", DOC, "modelId", doc).contains("modelId=" + doc));
		// The same logs read through the JSON data API, asking only for fdFileTitle.
		String json = KmssServer.pageJson("admin", "/data/sys-print/sysPrintLog/list",
				"{\"pageSize\":1000,\"props\":\"fdFileTitle\",\"modelName\":\"" + DOC + "\",\"modelId\":\"" + doc + "\"}").body;
		assertTrue(json, json.contains(run + "f0.txt") && json.contains(run + "f1.txt"));
	}

	/** A document's form editions 1 and 2; its print template has edition 1: the history screen offers 2, and edition 1 shows its form design. */
	@Test
	public void printHistoriesReadTheFormEditions() throws Exception {
		KmssServer.start();
		// TASK is the model shared by the form, its editions and the print template; H is the
		// print-history action path.
		String run = "ph" + System.nanoTime(), doc = IDGenerator.generateID(), TASK = "com.selnotix.kmss.sys.task.model.SysTaskMain",
				H = "/sys/print/sys_print_template_history/sysPrintTemplateHistory.do";
		KMSSUser admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService")).loadUserByUsername("admin");
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(admin, null, admin.getAuthorities()));
		String history;
		try {
			SysFormTemplate form = new SysFormTemplate();
			form.setFdName(run);
			form.setFdModelName(TASK);
			form.setFdModelId(doc);
			form.setFdKey("main");
			form.setFdMode(1);
			form.setFdDisplayType(1);
			service("sysFormTemplateService").add(form);
			// Creates form editions "1" and "2", each with its own designer HTML such as
			// run+"design1".
			for (int i = 1; i < 3; i++) {
				SysFormTemplateHistory edition = new SysFormTemplateHistory();
				edition.setFdTemplate(form);
				edition.setFdModelName(TASK);
				edition.setFdModelId(doc);
				edition.setFdKey("main");
				edition.setFdTemplateEdition(String.valueOf(i));
				edition.setFdDesignerHtml(run + "design" + i);
				service("sysFormTemplateHistoryService").add(edition);
			}
			SysPrintTemplate template = new SysPrintTemplate();
			template.setFdModelName(TASK);
			template.setFdModelId(doc);
			template.setFdKey("main");
			template.setFdName(run);
			service("sysPrintTemplateService").add(template);
			// The print history records edition "1", so only form edition 2 has no print version.
			SysPrintTemplateHistory print = new SysPrintTemplateHistory();
			print.setFdTemplate(template);
			print.setFdModelName(TASK);
			print.setFdModelId(doc);
			print.setFdName(run + "print");
			print.setFdMainModelName(TASK);
			print.setFdTmpXml("<table><tr><td>" + run + "</td></tr></table>");
			print.setFdTemplateEdition("1");
			history = service("sysPrintTemplateHistoryService").add(print);
		} finally {
			SecurityContextHolder.clearContext();
		}
		// listForm must offer edition 2 as a row and not edition 1, which already has a print
		// history; an unknown document yields no rows.
		String list = go(H, "method", "listForm", "fdModelName", TASK, "fdModelId", doc);
		assertTrue(list, list.contains("<tr><td>2</td></tr>") && !list.contains("<tr><td>1</td></tr>"));
		assertFalse(go(H, "method", "listForm", "fdModelName", TASK, "fdModelId", "unknown").contains("<tr><td>"));
		// The edit page shows the history's name and the designer HTML of form edition 1, the
		// edition the print history was saved for.
		String edit = go(H, "method", "edit", "fdId", history);
		assertTrue(edit, edit.contains("value=\"" + run + "print\"") && edit.contains("<div id=\"formDesginerHtml\">" + run + "design1</div>"));
		// the edit page posted back renamed, with a new table: the edition's page is rebuilt and the name kept
		java.util.List<String> posted = new java.util.ArrayList<>();
		// Collects every name and value attribute pair from the edit page as alternating entries,
		// swapping the current name for run+"renamed" so the post acts like a rename.
		for (java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(edit); m.find();) {
			posted.add(m.group(1));
			posted.add(m.group(2).equals(run + "print") ? run + "renamed" : m.group(2));
		}
		// The new template XML is posted as one more pair after the scraped fields.
		posted.add("sysPrintTemplateForm.fdTmpXml");
		posted.add("<table><tr><td>" + run + "new</td></tr></table>");
		String updated = go(H, posted.toArray(new String[0]));
		// The response must carry the success message, and reopening the edit page must show the
		// new name.
		assertTrue(updated, updated.contains("操作成功"));
		assertTrue(go(H, "method", "edit", "fdId", history).contains("value=\"" + run + "renamed\""));
	}

	/**
	 * Looks a service up by bean name; the tests only call add on it, which returns the new
	 * record's ID.
	 */
	static IBaseService service(String name) {
		return (IBaseService) SpringBeanUtil.getBean(name);
	}

	@Test
	public void wordPreviewAnswersAnEmptyPageForAnUnknownForm() throws Exception {
		// An unknown form under a random ID answers an empty HTML skeleton, compared character for
		// character.
		String page = KmssServer.pageGet("admin", "/sys/print/word/file/fdAudit/" + IDGenerator.generateID() + "/unknown/form").body;
		assertEquals("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><title>Insert title here</title>"
				+ "<style type=\"text/css\"></style></head><body></body></html>", page);
	}

	/** SysPrintJspGeneratorTest.main reads table.txt beside it, then stops at the generator: it gives the context no template model. */
	@Test
	public void jspGeneratorMainStopsWithoutATemplate() throws Exception {
		// table.txt is written into the classpath directory of the parse package, where the
		// generator test's main reads it; the finally block deletes it again.
		File table = new File(new File(SysPrintJobsTest.class.getResource("/com/selnotix/kmss/sys/print/service/parse").toURI()), "table.txt");
		FileUtils.writeStringToFile(table, "<table><tr><td>a</td></tr></table>", "UTF-8");
		try {
			// The cast to Object passes the empty array as the single String[] argument instead of
			// spreading it as varargs.
			Class.forName("com.selnotix.kmss.sys.print.service.parse.SysPrintJspGeneratorTest").getMethod("main", String[].class)
					.invoke(null, (Object) new String[0]);
			// Reached only if main returns normally; this AssertionError is not an
			// InvocationTargetException, so it escapes the catch and fails the test.
			throw new AssertionError("no failure");
		} catch (InvocationTargetException e) {
			// The failure must be a NullPointerException thrown directly in a method named
			// execute.
			assertTrue(e.getCause() instanceof NullPointerException);
			assertEquals("execute", e.getCause().getStackTrace()[0].getMethodName());
		} finally {
			table.delete();
		}
	}

	/** One design printed for a model whose dictionary makes the field an enum, then for a model without one: each page follows its own model. */
	@Test
	public void printPagesFollowTheirOwnModel() throws Exception {
		KmssServer.start();
		// The same HTML is printed for two models: the KmResourceMain page must contain the enum
		// display tag, and the SysPrintTemplate page must not.
		String html = "<div fd_type=\"input\" id=\"authAttNoprint\"></div>";
		assertTrue(printPage("com.selnotix.kmss.km.resource.model.KmResourceMain", html).contains("<sunbor:enumsShow"));
		assertFalse(printPage(SysPrintTemplate.class.getName(), html).contains("<sunbor:enumsShow"));
	}

	/** A design with a select without style, a formula without return type, a signed-opinion box without handler and a details table without index column. */
	@Test
	public void printPageOfPlainControls() throws Exception {
		KmssServer.start();
		// Four controls in one design: a select, a formula calculation, an audit-show box with
		// value "n1##w1", and a details table with showIndex false and no-title and no-template
		// columns.
		String page = printPage(SysPrintTemplate.class.getName(), "<div fd_type=\"select\" id=\"fd_s\"></div>"
				+ "<div fd_type=\"formula_calculation\" id=\"fd_f\"></div>"
				+ "<div fd_type=\"auditShow\" id=\"fd_a\" mould=\"31\" value=\"n1##w1\"></div>"
				+ "<table fd_type=\"detailsTable\" id=\"fd_dt\" showIndex=\"false\"><tr type=\"titleRow\"><td colType=\"noTitle\">no</td><td>name</td></tr>"
				+ "<tr type=\"templateRow\"><td colType=\"noTemplate\">1</td><td>x</td></tr></table>");
		// The select renders as xform:select, the formula adds an fd_f_text field, and the
		// audit-show value comes out as "n1~".
		assertTrue(page, page.contains("<xform:select ") && page.contains("fd_f_text")
				&& page.contains("value=\"n1~\""));
		// With showIndex false, no serial or row-index markup may appear.
		assertFalse(page, page.contains("page.serial") || page.contains("KMSS_IsRowIndex"));
	}

	/**
	 * Builds an unsaved template with a random model ID, runs the generator on it and returns the
	 * page read back from fdDisplayJsp.
	 */
	static String printPage(String mainModel, String html) throws Exception {
		SysPrintTemplate template = new SysPrintTemplate();
		template.setFdMainModelName(mainModel);
		template.setFdModelId(IDGenerator.generateID());
		template.setFdTmpXml(html);
		SysPrintJspGenerator.execute(template);
		return template.getFdDisplayJsp();
	}

	/**
	 * Fetches path as admin, sends the alternating name and value arguments as parameters and
	 * returns the response body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
