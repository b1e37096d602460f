/*
 * Drives the provider screens over HTTP on a started test server, mostly as the administrator, and
 * checks the returned HTML for expected text. Each test builds its names from System.nanoTime(),
 * which keeps its rows apart from rows left by earlier runs. Screens are reached through go, which
 * returns only the body, or through KmssServer.page and pageGet where another user is needed.
 * Records are read back directly through Spring services by find. The Excel tests build a workbook
 * with POI and post it through importExcel as a hand-built multipart body.
 */
package com.selnotix.kmss.km.provider;

import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/** The provider jobs as the administrator: a category with two providers, voided and restored, and the choice of valid ones. */
public class KmProviderJobsTest {

	/**
	 * C, M and S are the category, provider and provider-select screens. OK is the success message
	 * that each save, update and delete answer is searched for.
	 */
	static final String C = "/km/provider/km_provider_category/kmProviderCategory.do",
			M = "/km/provider/km_provider_main/kmProviderMain.do", S = "/km/provider/km_provider_main/kmProviderMainSelect.do",
			OK = "操作成功";

	/**
	 * Walks one category and two providers through save, list, view, void, restore, edit, update
	 * and delete, in a fixed order because each step uses ids and states left by the ones before.
	 */
	@Test
	public void keepsProviders() throws Exception {
		String run = "prov" + System.nanoTime();
		assertTrue(go(C, "method", "save", "fdName", run, "fdOrder", "1").contains(OK));
		// The name is looked for between > and <, so it must be the whole text of a cell, not part
		// of a longer name such as run followed by 1.
		assertTrue(go(C, "method", "list", "rowsize", "1000").contains(">" + run + "<"));
		// The where clause is spliced from run, which holds only letters and digits, so it needs
		// no quoting. The category id found here drives every later provider call.
		String cate = find("kmProviderCategoryService", "kmProviderCategory.fdName = '" + run + "'").getFdId();
		// The add page opened under the category must prefill its name in docCategoryName.
		assertTrue(go(M, "method", "add", "categoryId", cate).contains("name=\"docCategoryName\" value=\"" + run + "\""));
		for (String n : new String[] { "1", "2" }) {
			// Both providers are saved valid and dated 2020-01-02, with a code equal to their
			// name, which the later lookups by fdCode rely on.
			assertTrue(go(M, "method", "save", "fdName", run + n, "fdCode", run + n, "docCategoryId", cate, "fdIsvalidate",
					"true", "fdCreateDate", "2020-01-02").contains(OK));
		}
		String list = go(M, "method", "list", "rowsize", "1000", "categoryId", cate);
		assertTrue(list.contains(">" + run + "1<") && list.contains(">" + run + "2<"));
		String one = find("kmProviderMainService", "kmProviderMain.fdCode = '" + run + "1'").getFdId();
		// The view must show the create date exactly as posted.
		assertTrue(go(M, "method", "view", "fdId", one).contains("<span id=\"fdCreateDate\">2020-01-02</span>"));
		// Voiding provider 1 must drop it from the select screen filtered by this category, while
		// provider 2 stays.
		assertTrue(go(M, "method", "invalidateAll", "List_Selected", one).contains(OK));
		String valid = go(S, "method", "list", "rowsize", "1000", "categoryIds", cate);
		assertTrue(!valid.contains(">" + run + "1<") && valid.contains(">" + run + "2<"));
		// Restoring it makes it selectable again, found this time by a name filter instead of the
		// category.
		assertTrue(go(M, "method", "validateAll", "List_Selected", one).contains(OK));
		assertTrue(go(S, "method", "list", "rowsize", "1000", "fdName", run).contains(">" + run + "1<"));
		// A second validateAll on a provider that is already valid is expected to answer the
		// failure message.
		assertTrue(KmssServer.pageGet("admin", M, "method", "validateAll", "List_Selected", one).body.contains("操作失败"));
		// the category and a provider edited, updated and deleted; a delete without an id fails
		assertTrue(go(C, "method", "edit", "fdId", cate).contains("value=\"" + run + "\""));
		// The category is renamed to run followed by c, and its order moves from 1 to 2; the view
		// then shows the new name.
		assertTrue(go(C, "method", "update", "fdId", cate, "fdName", run + "c", "fdOrder", "2").contains(OK));
		assertTrue(go(C, "method", "view", "fdId", cate).contains(run + "c"));
		assertTrue(go(M, "method", "edit", "fdId", one).contains("value=\"" + run + "1\""));
		// The update posts the full field set again and keeps the code run followed by 1, so the
		// provider can still be found by code; only the name changes.
		assertTrue(go(M, "method", "update", "fdId", one, "fdName", run + "u", "fdCode", run + "1", "docCategoryId", cate,
				"fdIsvalidate", "true").contains(OK));
		assertTrue(go(M, "method", "view", "fdId", one).contains(run + "u"));
		assertTrue(KmssServer.pageGet("admin", M, "method", "delete", "fdId", one).body.contains(OK));
		// A delete sent without fdId answers the failure message.
		assertTrue(KmssServer.pageGet("admin", M, "method", "delete").body.contains("操作失败"));
		// Provider 2 is removed through the bulk deleteall, with its id looked up by code at call
		// time.
		assertTrue(go(M, "method", "deleteall", "List_Selected", find("kmProviderMainService", "kmProviderMain.fdCode = '" + run + "2'")
				.getFdId()).contains(OK));
		// The category goes last, once neither of its providers remains.
		assertTrue(KmssServer.pageGet("admin", C, "method", "delete", "fdId", cate).body.contains(OK));
		// The empty add page must still render its fdName input.
		assertTrue(go(C, "method", "add").contains("name=\"fdName\""));
	}

	/** an Excel import: a full row is kept, a row without its contact person is counted as failed */
	@Test
	public void importsProviders() throws Exception {
		String run = "provx" + System.nanoTime();
		assertTrue(go(C, "method", "save", "fdName", run, "fdOrder", "1").contains(OK));
		HSSFWorkbook book = new HSSFWorkbook();
		// Row 0 is a header of 19 cells. The two data rows differ only in column 10: it holds Li
		// in row a and is empty in row b. Column 2 repeats run, the name of the category saved
		// above.
		String[][] rows = { new String[19], { run + "a", run + "a", run, "", "", null, "", "", "", "", "Li", "139", "", "acct", "", "bank", "", "6222" },
				{ run + "b", run + "b", run, "", "", null, "", "", "", "", "", "139", "", "acct", "", "bank", "", "6222" } };
		org.apache.poi.hssf.usermodel.HSSFSheet sheet = book.createSheet();
		for (int i = 0; i < rows.length; i++) {
			HSSFRow row = sheet.createRow(i);
			for (int j = 0; j < rows[i].length; j++) {
				// && binds tighter than ||, so the header gets every cell, h0 to h18. Data rows
				// skip null and empty values and leave those cells absent.
				if (i == 0 || rows[i][j] != null && !rows[i][j].isEmpty()) {
					row.createCell(j).setCellValue(i == 0 ? "h" + j : rows[i][j]);
				}
			}
		}
		String answer = importExcel(book);
		// One row must import and one fail. The failure is listed under "3", row b's place in the
		// sheet counting the header as row 1, with the message that the contact person must not be
		// empty. The whole answer is the assertion message.
		assertTrue(answer, answer.startsWith("<script>parent.callback(") && answer.contains("\"success\":1")
				&& answer.contains("\"failure\":1") && answer.contains("\"3\":\"联系人&不能为空\""));
		// Only row a becomes selectable; the name filter run must find run followed by a.
		assertTrue(go(S, "method", "list", "rowsize", "1000", "fdName", run).contains(">" + run + "a<"));
		// The showProvider page of the select screen must contain an element with id add.
		assertTrue(go(S, "method", "showProvider").contains("id=\"add\""));
	}

	/** an Excel import whose phone and account numbers are number cells keeps them as written, not as "1.3812345678E10" */
	@Test
	public void importsNumberCells() throws Exception {
		String run = "provn" + System.nanoTime();
		assertTrue(go(C, "method", "save", "fdName", run, "fdOrder", "1").contains(OK));
		HSSFWorkbook book = new HSSFWorkbook();
		org.apache.poi.hssf.usermodel.HSSFSheet sheet = book.createSheet();
		// The header again spans 19 cells, though the data row reaches only column 17.
		HSSFRow head = sheet.createRow(0), row = sheet.createRow(1);
		for (int j = 0; j < 19; j++) {
			head.createCell(j).setCellValue("h" + j);
		}
		// Text goes only where the entry is not null: run in columns 0 to 2, Li at 10, acct at 13
		// and bank at 15. Column 11 stays free for the number cell below.
		String[] text = { run, run, run, null, null, null, null, null, null, null, "Li", null, null, "acct", null, "bank" };
		for (int j = 0; j < text.length; j++) {
			if (text[j] != null) {
				row.createCell(j).setCellValue(text[j]);
			}
		}
		// Both cells are numeric. Double.toString would print 62220001 as 6.2220001E7, so the view
		// must show the digits as typed.
		row.createCell(11).setCellValue(13812345678d);
		row.createCell(17).setCellValue(62220001d);
		String answer = importExcel(book);
		assertTrue(answer, answer.contains("\"success\":1"));
		// The imported provider is found by the code run that came from the sheet.
		String view = go(M, "method", "view", "fdId", find("kmProviderMainService", "kmProviderMain.fdCode = '" + run + "'").getFdId());
		assertTrue(view, view.contains("<span id=\"fdPhoneNo\">13812345678</span>") && view.contains("<span id=\"fdAccountNo\">62220001</span>"));
	}

	/** the reader filter of design.xml: each person lists only the providers he may read, the administrator all */
	@Test
	public void listsOnlyWhatTheUserMayRead() throws Exception {
		String run = "provr" + System.nanoTime();
		// The server is started before any Spring bean is fetched.
		KmssServer.start();
		IBaseService persons = (IBaseService) SpringBeanUtil.getBean("sysOrgPersonService");
		// Each person is added through the service first and then named as the only reader of one
		// provider; no category is sent.
		for (String n : new String[] { "1", "2" }) {
			SysOrgPerson person = new SysOrgPerson();
			person.setFdName(run + "p" + n);
			person.setFdLoginName(run + "p" + n);
			persons.add(person);
			assertTrue(go(M, "method", "save", "fdName", run + n, "fdCode", run + n, "fdIsvalidate", "true",
					"authReaderIds", person.getFdId()).contains(OK));
		}
		// The same list is fetched as the administrator and as each person, who logs in by the
		// login name run followed by p1 or p2.
		String all = go(M, "method", "list", "rowsize", "1000"),
				one = KmssServer.page(run + "p1", M, "method", "list", "rowsize", "1000").body,
				two = KmssServer.page(run + "p2", M, "method", "list", "rowsize", "1000").body;
		assertTrue(all.contains(">" + run + "1<") && all.contains(">" + run + "2<"));
		// Each person must see only the provider that names him as reader; the page body is the
		// assertion message.
		assertTrue(one, one.contains(">" + run + "1<") && !one.contains(">" + run + "2<"));
		assertTrue(two, !two.contains(">" + run + "1<") && two.contains(">" + run + "2<"));
	}

	/** posts the workbook to the import as the administrator and gives the answer */
	static String importExcel(HSSFWorkbook book) throws Exception {
		// The workbook is written to bytes first and then wrapped in a multipart body with
		// boundary b. It has one part named file with filename p.xls and is closed by --b--.
		ByteArrayOutputStream xls = new ByteArrayOutputStream(), body = new ByteArrayOutputStream();
		book.write(xls);
		body.write(("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.xls\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		xls.writeTo(body);
		body.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
		// start() gives the server's address, to which the provider path and method=saveExcel are
		// appended. The X-Test-As-User header names admin, as go does through page.
		HttpURLConnection conn = (HttpURLConnection) new URL(KmssServer.start() + M + "?method=saveExcel").openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("X-Test-As-User", "admin");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			body.writeTo(out);
		}
		// HttpURLConnection's getInputStream throws on an error status, so a failing import ends
		// the test with an IOException rather than a body.
		return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Calls KmssServer.start() before the bean lookup, then asks the named service for the first
	 * model matching the where clause; the second argument is passed as null.
	 */
	static IBaseModel find(String service, String where) throws Exception {
		KmssServer.start();
		return (IBaseModel) ((IBaseService) SpringBeanUtil.getBean(service)).findFirstOne(where, null);
	}

	/**
	 * Sends the name/value pairs to path as admin and returns only the body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
