/*
 * Drives the form module's admin actions over HTTP as user "admin" through a KmssServer program,
 * and checks the replies along with the rows, generated pages and database columns that the
 * actions leave behind. Each test names its fixtures from System.nanoTime(), so rows from earlier
 * runs or other tests never match its checks. The helpers go (KmssServer.page) and get
 * (KmssServer.pageGet) return only the reply body, and service fetches a Spring bean as
 * IBaseService. Tables are created by a background session rebuild, so columns polls the local
 * MariaDB's information_schema, and formTableSaves polls HibernateWrapper for the new class
 * mapping in the same way.
 */
package com.selnotix.kmss.sys.xform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.hibernate.spi.HibernateWrapper;
import com.selnotix.kmss.sys.rss.model.SysRssCategory;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.sys.xform.base.model.SysFormModifiedLog;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.sys.xform.service.DictLoadService;
import com.selnotix.kmss.sys.xform.service.SysFormFileMannager;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.OwnProgram;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.hibernate.mapping.PersistentClass;
import org.junit.Test;
import org.junit.experimental.categories.Category;

/**
 * The form jobs as the administrator: the designer's calls, and the templates and editions of a form. A form table whose
 * detail table stays unpublished leaves its entity's rows unmapped in the program's session factory, where no later form
 * table of the JVM can be added, so the class starts a program of its own.
 */
@Category(OwnProgram.class)
public class SysXformJobsTest {

	/**
	 * Action paths for templates, the HTML helper, form tables, modified logs and template
	 * editions. XML declares two fields: fd_a, a required Double labelled Amount, and fd_b, a
	 * String labelled Buyer. The later checks look for these in the parsed fields and in stored
	 * templates.
	 */
	static final String T = "/sys/xform/sys_form_template/sysFormTemplate.do",
			HTML = "/sys/xform/sys_form_template/sysFormTemplateHtml.do",
			D = "/sys/xform/sys_form_db_table/sysFormDbTable.do",
			L = "/sys/xform/sys_form_modified_log/sysFormModifiedLog.do",
			H = "/sys/xform/base/sys_form_template_history/sysFormTemplateHistory.do",
			XML = "<model><extendSimpleProperty name=\"fd_a\" label=\"Amount\" type=\"Double\" notNull=\"true\"/>"
					+ "<extendSimpleProperty name=\"fd_b\" label=\"Buyer\" type=\"String\"/></model>";

	/**
	 * Calls only actions and checks their replies; unlike the other tests it does not call
	 * KmssServer.start() itself.
	 */
	@Test
	public void designerCalls() throws Exception {
		// The reply is trimmed before its length is checked, so surrounding whitespace does not
		// count toward the 32 characters.
		assertEquals(32, go(T, "method", "generateID").trim().length());
		// The ids come back joined by ';', so 12 requested ids split into 12 pieces.
		assertEquals(12, go(T, "method", "batchGenerateId", "size", "12").split(";").length);
		// A size that is not a number still yields 10 ids.
		assertEquals(10, go(T, "method", "batchGenerateId", "size", "x").split(";").length);
		// The XML travels as a request parameter, so it is URL-encoded. The reply is JSON in which
		// notNull="true" on fd_a shows up as "required":true.
		String fields = go(T, "method", "parseXML", "fdId", "f1", "fdMetadataXml", URLEncoder.encode(XML, "UTF-8"));
		assertTrue(fields, fields.contains("\"id\":\"fd_a\"") && fields.contains("\"label\":\"Amount\"")
				&& fields.contains("\"required\":true") && fields.contains("\"label\":\"Buyer\""));
		// Without fdMetadataXml the reply body is empty.
		assertEquals("", go(T, "method", "parseXML", "fdId", "f1"));
		// The nanoTime suffix makes an id that no template has, and the answer is an empty JSON
		// array.
		assertEquals("[]", go(T, "method", "isWriteToDb", "id", "none" + System.nanoTime()));
		// checkAuth with a url answers status "1"; the next line shows that without a url it
		// answers status "0".
		assertTrue(go(T, "method", "checkAuth", "url", T + "?method=generateID").contains("\"status\":\"1\""));
		assertTrue(go(T, "method", "checkAuth").contains("\"status\":\"0\""));
		// The sent value is built in three steps: the html is URL-encoded, its ISO-8859-1 bytes
		// are Base64-encoded, and "base64x:" is put in front. The "100%" becomes "%25" in the
		// first step, so the round trip also checks that the percent sign decodes back.
		String html = "<table><tr><td>Amount 100%</td></tr></table>", sent = "base64x:" + java.util.Base64.getEncoder()
				.encodeToString(URLEncoder.encode(html, "UTF-8").getBytes("ISO-8859-1"));
		assertEquals(html, net.sf.json.JSONObject.fromObject(go(HTML, "method", "deCodeHtml", "fdDesignerHtml", sent)).getString("html"));
		// Without the base64x: prefix, deCodeHtml answers a null html.
		assertEquals("{\"html\":null}", go(HTML, "method", "deCodeHtml", "fdDesignerHtml", html));
		// the mobile designer's page of a designed form's main table: restyled for the phone, its cells kept
		String mobile = net.sf.json.JSONObject.fromObject(go(HTML, "method", "getHtml", "modelName", "com.selnotix.kmss.sys.xform.base.model.SysFormTemplate",
				"html", java.util.Base64.getEncoder().encodeToString(("<table formDesign=\"selnotix\" fd_type=\"standardTable\" layout2col=\"false\"><tr><td>Amount</td></tr>"
						+ "</table>").getBytes("UTF-8"))))
				.getString("html");
		// With layout2col="false" the table keeps its single column; it gets an unquoted
		// class=muiNormal and a 100% width, and the cell is passed through unchanged.
		assertTrue(mobile, mobile.contains("class=muiNormal") && mobile.contains("style=\"width:100%;\"") && mobile.contains("<td>Amount</td>"));
		// in the two-column layout (the default) the cells go through the designer's template, two a row, each with its place
		String twoCol = net.sf.json.JSONObject.fromObject(go(HTML, "method", "getHtml", "modelName", "com.selnotix.kmss.sys.xform.base.model.SysFormTemplate",
				"html", java.util.Base64.getEncoder().encodeToString(("<table formDesign=\"selnotix\" fd_type=\"standardTable\" id=\"t1\" class=\"tb\">"
						+ "<tr><td row=\"0\" column=\"0\">Amount</td><td row=\"0\" column=\"1\">Buyer</td><td row=\"0\" column=\"2\">Note</td></tr>"
						+ "</table>").getBytes("UTF-8"))))
				.getString("html");
		// Three cells of one row become two rows. Columns 0 and 1 stay on row 0, and column 2
		// moves to row 1 at column 0 with colspan="2". The existing class "tb" gets " muiTable"
		// appended.
		assertTrue(twoCol, twoCol.contains("class=\"tb muiTable\"") && twoCol.contains("<td row=\"0\" column=\"0\">Amount</td><td row=\"0\" column=\"1\">Buyer</td>")
				&& twoCol.contains("<td row=\"1\" column=\"0\" colspan=\"2\">Note</td>") && twoCol.contains("</table>"));
		// a detail table: its title row and the row of its fields, through the designer's template
		String detail = net.sf.json.JSONObject.fromObject(go(HTML, "method", "getHtml", "modelName", "com.selnotix.kmss.sys.xform.base.model.SysFormTemplate",
				"html", java.util.Base64.getEncoder().encodeToString(("<table formDesign=\"selnotix\" fd_type=\"detailsTable\" id=\"fd_rows\" label=\"Rows\">"
						+ "<tr type=\"titleRow\"><td row=\"0\" column=\"0\"><label formDesign=\"selnotix\" fd_type=\"textLabel\" style=\"\">Item</label></td></tr>"
						+ "<tr type=\"templateRow\"><td row=\"1\" column=\"0\"><label formDesign=\"selnotix\" fd_type=\"textLabel\" style=\"\">Cell</label></td></tr>"
						+ "</table>").getBytes("UTF-8"))))
				.getString("html");
		// The title row and the template row lose their cells' row and column attributes. The
		// template row is marked KMSS_IsReferRow="1", and the labels inside the cells are kept as
		// they were.
		assertTrue(detail, detail.contains("<tr><td><label formDesign=\"selnotix\" fd_type=\"textLabel\" style=\"\">Item</label></td></tr>")
				&& detail.contains("<tr KMSS_IsReferRow=\"1\"><td><label formDesign=\"selnotix\" fd_type=\"textLabel\" style=\"\">Cell</label></td></tr>")
				&& detail.endsWith("</table>"));
		// With no html parameter, getHtml answers an empty html string.
		assertEquals("{\"html\":\"\"}", go(HTML, "method", "getHtml"));
	}

	@Test
	public void templatesAndEditions() throws Exception {
		// Started here because this test calls services directly as well as actions.
		KmssServer.start();
		String run = "xf" + System.nanoTime();
		SysFormCommonTemplate common = new SysFormCommonTemplate();
		common.setFdName(run);
		common.setFdModelName(SysFormCommonTemplate.class.getName());
		common.setFdKey("main");
		common.setFdMode(2);
		common.setFdDisplayType(2);
		common.setFdDesignerHtml("<table><tr><td>Amount</td><td>" + run + "</td></tr></table>");
		common.setFdMetadataXml(XML);
		// Saving the common form gives it fdFormFileName; the check further down expects that name
		// to end in "_v1".
		service("sysFormCommonTemplateService").add(common);
		// ids holds the two templates and owners holds the two SysRssCategory rows they belong to,
		// index by index.
		String[] ids = new String[2], owners = new String[2];
		for (int i = 0; i < 2; i++) {
			SysRssCategory owner = new SysRssCategory();
			owner.setFdName(run + "owner" + i);
			owner.setFdOrder(i);
			owners[i] = service("sysRssCategoryService").add(owner);
			SysFormTemplate form = new SysFormTemplate();
			form.setFdName(run + "form" + i);
			form.setFdModelName(SysRssCategory.class.getName());
			form.setFdModelId(owner.getFdId());
			form.setFdKey("main");
			form.setFdMode(2);
			form.setFdCommonTemplate(common);
			form.setFdDisplayType(1);
			// Copied after the common form's add, so each template points at the file that the
			// common form's save wrote.
			form.setFdFormFileName(common.getFdFormFileName());
			// This content is expected to be emptied by cleadOldData near the end of the test.
			form.setFdMultiLangContent("{\"en-US\":{\"fd_a\":\"Amount\"}}");
			ids[i] = service("sysFormTemplateService").add(form);
		}
		// the common form's save wrote its page and dictionary; a template taking it reads its fields
		assertTrue(common.getFdFormFileName(), common.getFdFormFileName().endsWith("_v1"));
		// ids[1] takes the common form, so isWriteToDb answers both fields declared in XML.
		String stored = go(T, "method", "isWriteToDb", "id", ids[1]);
		assertTrue(stored, stored.contains("\"id\":\"fd_a\"") && stored.contains("\"id\":\"fd_b\""));
		// A rowsize of 1000 keeps this run's references on one page. The owner's name appears as
		// link text and the template's name as plain text.
		String refs = go(T, "method", "getTemplateRefCommon", "commonId", common.getFdId(), "modelName",
				SysFormCommonTemplate.class.getName(), "rowsize", "1000");
		assertTrue(refs, refs.contains(">" + run + "owner0</a>") && refs.contains(run + "form1"));
		assertTrue(go(T, "method", "getTemplateRefCommon", "commonId", common.getFdId(), "modelName", "x.None")
				.contains("java.lang.NullPointerException"));

		// An edition of the first template with edition "1". The view page must show its file
		// name, its change log and the template's id.
		SysFormTemplateHistory edition = new SysFormTemplateHistory();
		edition.setFdTemplate((SysFormTemplate) service("sysFormTemplateService").findByPrimaryKey(ids[0]));
		edition.setFdTemplateEdition("1");
		edition.setFdFormFileName(run + "_v1");
		edition.setFdMetadataXml(XML);
		edition.setFdChangeLog(run + " first");
		String h = service("sysFormTemplateHistoryService").add(edition);
		String view = get(H, "method", "view", "fdId", h);
		assertTrue(view, view.contains("<h1 id=\"fdTemplateEdition\">1</h1>") && view.contains(run + "_v1")
				&& view.contains(">" + run + " first</p>") && view.contains("<span id=\"fdTemplateId\">" + ids[0]));
		// The list shows the edition's file name in a table cell.
		assertTrue(go(H, "method", "list", "rowsize", "1000").contains(run + "_v1</td>"));
		// without the form's file the code throws its message; the container answers 500
		KmssServer.Response refMain = KmssServer.page("admin", H, "method", "getTemplateHistoryRefMain", "fdMainModelName",
				SysRssCategory.class.getName());
		// The check needs both the 500 status and "KmssException" in the body.
		assertTrue(refMain.body, refMain.status == 500 && refMain.body.contains("KmssException"));
		assertTrue(get(H, "method", "edit", "fdId", h).contains("没有编辑此表单模板历史版本的权限"));
		// For SysRssCategory, searchModelHistoryVersion answers an empty body.
		assertEquals("", go(H, "method", "searchModelHistoryVersion", "mainModelName", SysRssCategory.class.getName()));
		for (int i = 0; i < 2; i++) {
			SysFormModifiedLog log = new SysFormModifiedLog();
			log.setFdModelId(owners[0]);
			log.setFdModelName(SysRssCategory.class.getName());
			log.setFdFormId(h);
			log.setFdFormModelName(SysFormTemplateHistory.class.getName());
			log.setFdIp("127.0.0." + i);
			log.setDocCreateTime(new java.util.Date());
			service("sysFormModifiedLogService").add(log);
		}
		// Filtered by the first owner as category with nodeType TEMPLATE. The "(2)" in the page is
		// the count of the two logs just added.
		String logs = go(L, "method", "data", "categoryId", owners[0], "nodeType", "TEMPLATE", "fdTemplateModelName",
				SysRssCategory.class.getName(), "rowsize", "1000");
		assertTrue(logs, logs.contains("<td>1</td>\n\t\t\t<td>true</td>\n\t\t\t<td>127.0.0.0</td>") && logs.contains("127.0.0.1")
				&& logs.contains("(2)"));
		assertTrue(go(L, "method", "list", "rowsize", "10", "orderby", "docCreateTime", "ordertype", "down").contains("<td>127.0.0.1</td>"));
		// The second owner has no logs, so the count shows "(0)".
		assertTrue(go(L, "method", "data", "categoryId", owners[1], "nodeType", "TEMPLATE", "fdTemplateModelName",
				SysRssCategory.class.getName()).contains("(0)"));
		// old language texts of every form cleared
		assertTrue(go(T, "method", "cleadOldData").contains("操作成功"));
		// After cleadOldData, the second template's multi-language content reads back as an empty
		// string rather than the JSON set at creation.
		assertEquals("", ((SysFormTemplate) service("sysFormTemplateService").findByPrimaryKey(ids[1])).getFdMultiLangContent());
		// Viewing an edition id that does not exist answers the message checked here.
		assertTrue(get(H, "method", "view", "fdId", "none" + run).contains("操作失败"));
	}

	/** Every form's page generated again: an edition gets a new time, and its page is written again under it, the same page. */
	@Test
	public void rewriteAllForms() throws Exception {
		KmssServer.start();
		String run = "xw" + System.nanoTime();
		SysFormCommonTemplate common = new SysFormCommonTemplate();
		common.setFdName(run);
		common.setFdModelName(SysFormCommonTemplate.class.getName());
		common.setFdKey("main");
		common.setFdMode(2);
		common.setFdDisplayType(2);
		common.setFdDesignerHtml("<table formdesign=\"selnotix\" fd_type=\"standardTable\"><tr><td row=\"0\" column=\"0\"><label"
				+ " formdesign=\"selnotix\" fd_type=\"textLabel\" style=\"font-weight:bold\" fd_values=\"{&quot;id&quot;:&quot;" + run + "&quot;,&quot;content&quot;:"
				+ "&quot;Amount&quot;}\">Amount</label></td></tr></table>");
		common.setFdMetadataXml(XML);
		service("sysFormCommonTemplateService").add(common);
		String name = common.getFdFormFileName();
		// The generated page's folder is the file manager's root path for the name, plus the name,
		// taken up to its parent.
		java.io.File folder = new java.io.File(SysFormFileMannager.getInstance().getRootPath(name) + name).getParentFile();
		// The last path segment of the file name, which begins each page's file name in the
		// folder.
		String end = name.substring(name.lastIndexOf('/') + 1);
		// Pages are named <end>_<digits>.jsp; the pattern excludes the phone and PDA variants
		// (".4m.jsp", ".4pda.jsp"), so exactly one file is expected.
		java.io.File[] before = folder.listFiles((dir, file) -> file.matches(end + "_\\d+\\.jsp"));
		assertEquals(java.util.Arrays.toString(before), 1, before.length);
		String page = new String(java.nio.file.Files.readAllBytes(before[0].toPath()), "UTF-8");
		assertTrue(page, page.contains(run));
		// More than a second passes, so the time that the rewrite gives the edition, which appears
		// in the page's name, can differ from the first one.
		Thread.sleep(1100);
		assertTrue(go(T, "method", "reWriteAllTempates").contains("操作成功"));
		((DictLoadService) SpringBeanUtil.getBean("sysFormDictLoadService")).loadDictByFileName(name);
		java.io.File[] after = folder.listFiles((dir, file) -> file.matches(end + "_\\d+\\.jsp"));
		// The folder still holds exactly one such page, under a new name but with the same bytes
		// as the first page.
		assertEquals(java.util.Arrays.toString(after), 1, after.length);
		assertTrue(after[0].getName(), !after[0].getName().equals(before[0].getName()));
		assertEquals(page, new String(java.nio.file.Files.readAllBytes(after[0].toPath()), "UTF-8"));
	}

	/** Saving a form writes its phone and PDA pages beside its PC page, each made by its own generator from the designed form. */
	@Test
	public void phoneAndPdaPages() throws Exception {
		KmssServer.start();
		String run = "xp" + System.nanoTime();
		SysFormCommonTemplate common = new SysFormCommonTemplate();
		common.setFdName(run);
		common.setFdModelName(SysFormCommonTemplate.class.getName());
		common.setFdKey("main");
		common.setFdMode(2);
		common.setFdDisplayType(2);
		// the second cell holds a text label placed without any style
		common.setFdDesignerHtml("<table formdesign=\"selnotix\" fd_type=\"standardTable\" id=\"t1\"><tr><td row=\"0\" column=\"0\">Amount "
				+ run + "</td><td row=\"0\" column=\"1\">Buyer <label formdesign=\"selnotix\" fd_type=\"textLabel\" fd_values=\"{&quot;id&quot;:&quot;l"
				+ run + "&quot;,&quot;content&quot;:&quot;Note&quot;}\">Note</label></td></tr></table><table formdesign=\"selnotix\" fd_type=\"detailsTable\" id=\"fd_rows\""
				+ " label=\"Rows\"></table>");
		common.setFdMetadataXml(XML);
		service("sysFormCommonTemplateService").add(common);
		String name = common.getFdFormFileName();
		// Same folder lookup as in rewriteAllForms.
		java.io.File folder = new java.io.File(SysFormFileMannager.getInstance().getRootPath(name) + name).getParentFile();
		String end = name.substring(name.lastIndexOf('/') + 1);
		// Phone pages end in ".4m.jsp" and PDA pages in ".4pda.jsp"; each kind must appear exactly
		// once.
		for (String kind : new String[] {"4m", "4pda"}) {
			java.io.File[] pages = folder.listFiles((dir, file) -> file.matches(end + "_\\d+\\." + kind + "\\.jsp"));
			// On failure the message lists the whole folder, to show which pages were written.
			assertEquals(kind + " " + java.util.Arrays.toString(folder.list()), 1, pages.length);
			String page = new String(java.nio.file.Files.readAllBytes(pages[0].toPath()), "UTF-8");
			// Each page is a JSP that carries the text of both cells and the detail table's id
			// fd_rows.
			assertTrue(page, page.startsWith("<%@ page language=\"java\"") && page.contains("Amount " + run) && page.contains("Buyer")
					&& page.contains("fd_rows"));
		}
	}

	@Test
	public void formTables() throws Exception {
		KmssServer.start();
		// key ties the two tables to this run, so the list below filters down to exactly them.
		String run = "xt" + System.nanoTime(), key = "k" + run;
		SysFormCommonTemplate common = new SysFormCommonTemplate();
		common.setFdName(run);
		common.setFdDisplayType(1);
		service("sysFormCommonTemplateService").add(common);
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			SysFormDbTable table = new SysFormDbTable();
			table.setFdName(run + i);
			table.setFdFormType("common");
			table.setFdFormId(common.getFdId());
			table.setFdTable("ekp_" + run + i);
			table.setFdFormName(run + "form");
			table.setFdModelName(SysFormTemplate.class.getName());
			table.setFdKey(key);
			// Stored through the KmssBaseService bean. Each table's name ekp_<run><i> is the one
			// tableIsUse is asked about below.
			ids[i] = ((IBaseService) SpringBeanUtil.getBean("KmssBaseService")).add(table);
		}
		// Filtered by model name and key. Each row shows the linked name followed by the table
		// name in the next cell.
		String list = go(D, "method", "list", "fdModelName", SysFormTemplate.class.getName(), "fdKey", key, "rowsize", "1000");
		assertTrue(list, list.contains(">" + run + "0</a></td>\n\t\t\t<td>ekp_" + run + "0</td>") && list.contains(">" + run + "1</a>"));
		assertTrue(go(D, "method", "list", "fdModelName", SysFormTemplate.class.getName(), "fdKey", "none" + key)
				.contains("(0)"));
		// The add page prefills its name from the common form's name followed by a fixed suffix,
		// and echoes the key.
		String added = get(D, "method", "add", "fdFormType", "common", "fdFormId", common.getFdId(), "fdKey", key);
		assertTrue(added, added.contains("name=\"fdName\" value=\"" + run + "表单数据表\"")
				&& added.contains("name=\"fdKey\" value=\"" + key + "\""));
		// The name of a recorded table answers "true"; a name no row holds answers "false".
		assertEquals("true", go(D, "method", "tableIsUse", "tableName", "ekp_" + run + "1"));
		assertEquals("false", go(D, "method", "tableIsUse", "tableName", "none" + run));
		// a form's table: found from its form, shown and edited; the mistakes the code checks
		assertTrue(KmssServer.pageGet("admin", D, "method", "config", "fdFormType", "common", "fdFormId", common.getFdId())
				.location.contains("method=view&fdId=" + ids[0]));
		// Called without its parameters, config answers the message checked here instead of
		// redirecting to the table's view, as the call above does.
		assertTrue(go(D, "method", "config").contains("参数不能为空"));
		// The prompt page echoes the fdFormId it was given, even one that is no form's id.
		assertTrue(get(D, "method", "prompt", "fdFormId", run).contains("value=\"" + run + "\""));
		assertTrue(get(D, "method", "view", "fdId", ids[0]).contains("<h1 id=\"fdName\">" + run + "0</h1>"));
		assertTrue(get(D, "method", "edit", "fdId", ids[1]).contains("name=\"fdName\" value=\"" + run + "1\""));
		// mapping finds the form's table from the form, and the first table's name is shown.
		assertTrue(get(D, "method", "mapping", "fdFormType", "common", "formId", common.getFdId())
				.contains("name=\"fdName\" value=\"" + run + "0\""));
		// an update only by POST
		String refused = get(D, "method", "update", "fdId", ids[1], "fdName", run + "u", "fdFormId", common.getFdId());
		// The refused update shows the page again with the sent name filled in and an element of
		// class "message".
		assertTrue(refused, refused.contains("name=\"fdName\" value=\"" + run + "u\"") && refused.contains("class=\"message\""));
		// With an unknown id, no history data is moved.
		assertEquals("{total:0}", go(D, "method", "moveMappingHistoryData", "fdId", "none" + run));
	}

	/** Saving a form's table maps it from hbm.xml.ftl (a detail table under it) and makes it; a posted update widens a text column. */
	@Test
	public void formTableSaves() throws Exception {
		KmssServer.start();
		String run = "xs" + System.nanoTime();
		String[] ids = new String[2];
		try {
			// Two form tables, each with a detail table fd_rows named after it plus "d". The
			// detail table is published only for the first, so only ekp_<run>0d is expected as a
			// database table.
			for (int i = 0; i < 2; i++) {
				String table = "ekp_" + run + i;
				go(D, "method", "save", "fdName", run + i, "fdTable", table, "fdFormId", run + i, "fdFormType", "common",
						"fdIsPublish", "true", "fdColumns[0].fdName", "fdId", "fdColumns[0].fdColumn", "fd_id",
						"fdColumns[0].fdType", "java.lang.String", "fdColumns[0].fdLength", "36", "fdColumns[0].fdIsPk", "true",
						"fdColumns[1].fdName", "fd_a", "fdColumns[1].fdColumn", "fd_a", "fdColumns[1].fdType", "java.lang.Double",
						"fdColumns[2].fdName", "fd_b", "fdColumns[2].fdColumn", "fd_b", "fdColumns[2].fdType", "java.lang.String",
						"fdColumns[2].fdLength", "50", "fdTables[0].fdName", "fd_rows", "fdTables[0].fdTable", table + "d",
						"fdTables[0].fdIsPublish", i == 0 ? "true" : "false", "fdTables[0].fdColumns[0].fdName", "fdId",
						"fdTables[0].fdColumns[0].fdColumn", "fd_id", "fdTables[0].fdColumns[0].fdType", "java.lang.String",
						"fdTables[0].fdColumns[0].fdIsPk", "true", "fdTables[0].fdColumns[1].fdName", "fdParent",
						"fdTables[0].fdColumns[1].fdColumn", "fd_parent_id", "fdTables[0].fdColumns[1].fdType", "java.lang.String");
				// The saved row is found by its unique fdFormId, since save's reply is not used.
				ids[i] = ((SysFormDbTable) service("sysFormDbTableService").findFirstOne("fdFormId='" + run + i + "'", null)).getFdId();
			}
			// columns sorts by column name, so the order is fixed: fd_a, fd_b, fd_id.
			assertEquals("fd_a double,fd_b varchar(50),fd_id varchar(36)", columns("ekp_" + run + "0"));
			assertEquals("fd_id varchar(36),fd_parent_id varchar(36)", columns("ekp_" + run + "0d"));
			PersistentClass entity = null;
			// Polls up to 60 times, every 500 ms, for about 30 s; the entity name is "ekp_model_"
			// followed by the table row's id.
			for (int i = 0; i < 60 && entity == null; i++) { // the rebuilt session comes after its tables
				Thread.sleep(500);
				entity = HibernateWrapper.getClassMapping("ekp_model_" + ids[0]);
			}
			// The detail table is mapped as a collection property on the main table's entity, next
			// to the simple field fd_b.
			assertTrue(entity.getProperty("fd_rows").getType().isCollectionType() && entity.getProperty("fd_b") != null);
			columns("ekp_" + run + "1"); // the second table, made by the rebuild its own save scheduled, is there before it is widened
			// The update widens fd_b from 50 to 80. fd_a is not sent, yet it is still in the table
			// afterward, as the next check shows.
			go(D, "method", "update", "fdId", ids[1], "fdName", run + "1", "fdTable", "ekp_" + run + "1", "fdFormId", run + "1",
					"fdFormType", "common", "fdIsPublish", "true", "fdColumns[0].fdName", "fdId", "fdColumns[0].fdColumn", "fd_id",
					"fdColumns[0].fdType", "java.lang.String", "fdColumns[0].fdIsPk", "true", "fdColumns[1].fdName", "fd_b",
					"fdColumns[1].fdColumn", "fd_b", "fdColumns[1].fdType", "java.lang.String", "fdColumns[1].fdLength", "80");
			assertEquals("fd_a double,fd_b varchar(80),fd_id varchar(36)", columns("ekp_" + run + "1"));
			// a table with a published detail table: the main table's mapping is read alone, its rows' entity unresolved
			String detail = ((SysFormDbTable) service("sysFormDbTableService").findFirstOne("fdTable='ekp_" + run + "0d'", null)).getFdId();
			// Widens fd_b to 90 and the detail table's fd_id to 60 in one update.
			String page = go(D, "method", "update", "fdId", ids[0], "fdName", run + "0", "fdTable", "ekp_" + run + "0", "fdFormId",
					run + "0", "fdFormType", "common", "fdIsPublish", "true", "fdColumns[0].fdName", "fdId", "fdColumns[0].fdColumn",
					"fd_id", "fdColumns[0].fdType", "java.lang.String", "fdColumns[0].fdIsPk", "true", "fdColumns[1].fdName", "fd_b",
					"fdColumns[1].fdColumn", "fd_b", "fdColumns[1].fdType", "java.lang.String", "fdColumns[1].fdLength", "90",
					"fdTables[0].fdId", detail, "fdTables[0].fdName", "fd_rows", "fdTables[0].fdTable", "ekp_" + run + "0d",
					"fdTables[0].fdIsPublish", "true", "fdTables[0].fdColumns[0].fdName", "fdId", "fdTables[0].fdColumns[0].fdColumn",
					"fd_id", "fdTables[0].fdColumns[0].fdType", "java.lang.String", "fdTables[0].fdColumns[0].fdIsPk", "true",
					"fdTables[0].fdColumns[0].fdLength", "60", "fdTables[0].fdColumns[1].fdName", "fdParent",
					"fdTables[0].fdColumns[1].fdColumn", "fd_parent_id", "fdTables[0].fdColumns[1].fdType", "java.lang.String");
			// The reply must not mention "unmapped" once the published detail table has been
			// rebuilt.
			assertTrue(page, !page.contains("unmapped"));
			assertEquals("fd_a double,fd_b varchar(90),fd_id varchar(36)", columns("ekp_" + run + "0"));
			assertEquals("fd_id varchar(60),fd_parent_id varchar(36)", columns("ekp_" + run + "0d"));
		} finally {
			// Runs even when a check fails. An id stays null if its save's lookup never completed,
			// and those are skipped.
			for (String id : ids) {
				if (id != null) {
					service("sysFormDbTableService").delete(id);
				}
			}
		}
	}

	/** The columns of a table as the database has them, once the background session rebuild has made it (up to 30 s). */
	static String columns(String table) throws Exception {
		// An empty result means the table does not exist yet, because group_concat over no rows
		// gives NULL, which becomes "".
		String found = "";
		// Sleeps before each try, up to 60 tries of 500 ms. After about 30 s it returns "", which
		// makes the callers' equality checks fail.
		for (int i = 0; i < 60 && found.isEmpty(); i++) {
			Thread.sleep(500);
			// A new connection is opened for each try and closed by try-with-resources.
			try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
					PreparedStatement query = db.prepareStatement("select group_concat(column_name, ' ', column_type order by"
							+ " column_name) from information_schema.columns where table_schema = 'test' and table_name = ?")) {
				query.setString(1, table);
				ResultSet rs = query.executeQuery();
				// An aggregate with no GROUP BY always returns one row, so the result of next() is
				// not checked.
				rs.next();
				found = rs.getString(1) == null ? "" : rs.getString(1);
			}
		}
		return found;
	}

	/**
	 * Casts the named Spring bean to IBaseService; add, delete, findByPrimaryKey and findFirstOne
	 * are called on it.
	 */
	static IBaseService service(String bean) {
		return (IBaseService) SpringBeanUtil.getBean(bean);
	}

	/**
	 * Uses pageGet as "admin" and keeps only the body; formTables expects an update sent this way
	 * to be refused.
	 */
	static String get(String path, String... nameValues) throws Exception {
		return KmssServer.pageGet("admin", path, nameValues).body;
	}

	/**
	 * Uses page as "admin" and keeps only the body; the saves and updates in formTableSaves go
	 * through it.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
