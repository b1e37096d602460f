/*
 * Tests the application data init action and its helpers: dependency checks, export, import, HTML
 * audit removal, external query pages and form copying. Each test saves its own application under
 * a generated id and a run tag made from System.nanoTime(), then adds forms through the imported
 * go helper. Responses are checked as JSON status values or HTML fragments. The upload helpers
 * build a multipart request by hand and post it to the running KmssServer as admin.
 */
package com.selnotix.kmss.sys.modeling;

import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.A;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.M;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.go;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.id;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.modeling.base.application.model.ModelingExternalQuery;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.datainit.util.ModelingDesignHtmlUtil;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.transaction.TransactionStatus;

/** An application's dependencies, its export and the import of a zip, behind the licence check. */
public class SysModelingDatainitJobsTest {

	/**
	 * This is the action path of the data init screens.
	 */
	static final String D = "/sys/modeling/base/modelingDatainitMain.do";

	@Test
	public void checksExportsAndImports() throws Exception {
		// The application gets two forms, so checkRelated has names starting with the run tag to
		// report.
		String app = IDGenerator.generateID(), run = "i" + System.nanoTime();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "a"));
		id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "b"));
		String related = go(D, "method", "checkRelated", "fdAppId", app);
		assertTrue(related, related.contains("\"status\":\"00\"") && related.contains("\"fdName\":\"" + run));
		// Without an fdAppId, checkRelated answers status 01 instead of 00.
		assertEquals("01", JSONObject.fromObject(go(D, "method", "checkRelated")).getString("status"));
		// export and import are licensed by customer: this program's licence names none
		String refused = go(D, "method", "export", "fdAppId", app);
		assertTrue(refused, refused.contains("\"status\":false") && refused.contains("导出失败"));
		String form = go(D, "method", "exportForm", "fdModelId", model);
		assertTrue(form, form.contains("\"status\":false"));
		String page = go(D, "method", "importPage");
		assertTrue(page, page.contains("id=\"upload\""));
		// This zip holds only a text file and no application export, so the version check answers
		// status 1 and the import page then shows status -2 with its invalid-file message.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("notes/" + run + ".txt"));
			out.write(run.getBytes(StandardCharsets.UTF_8));
		}
		String info = upload(D, "getImportAppVersionInfo", zip.toByteArray());
		assertEquals(info, 1, JSONObject.fromObject(info).getInt("status"));
		String status = go(D, "method", "importPage");
		assertTrue(status, status.contains("<span id=\"status\">-2</span>") && status.contains("不是有效的应用导出文件"));
	}

	/** A form's external query page, while it is open; a closed or missing one is refused. */
	/** A flow-free import drops every e-signature and audit-note control of a form, and nothing else. */
	@Test
	public void dropsTheAuditControlsOfAForm() throws Exception {
		// Each element with fd_type eqb is removed along with its content, and the elements around
		// it stay in order.
		assertEquals("<div id=\"a\">A</div><div id=\"b\">B</div><div id=\"c\">C</div>", ModelingDesignHtmlUtil.removeAudit(
				"<div id=\"a\">A</div><div fd_type=\"eqb\" id=\"e1\">x</div><div id=\"b\">B</div>"
						+ "<div fd_type=\"eqb\" id=\"e2\">y</div><div id=\"c\">C</div>"));
		// A nested auditNote element is removed from inside its wrapper, which is kept empty.
		assertEquals("<div class=\"w\"></div><p>keep</p>", ModelingDesignHtmlUtil
				.removeAudit("<div class=\"w\"><div fd_type=\"auditNote\" id=\"n\">note</div></div><p>keep</p>"));
	}

	@Test
	public void opensAnExternalQuery() throws Exception {
		// One form's query is enabled and the other's is disabled. Both end far in the future, so
		// only the enable flag tells them apart.
		String app = IDGenerator.generateID(), run = "q" + System.nanoTime(), EQ = "/sys/modeling/main/externalQuery.do";
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String open = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "a"));
		String shut = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "b"));
		for (String[] q : new String[][] { { open, "1" }, { shut, "0" } }) {
			ModelingExternalQuery query = new ModelingExternalQuery();
			query.setFdModel((ModelingAppModel) service("modelingAppModelService").findByPrimaryKey(q[0]));
			// displayField is a JSON array held as a string inside the config, which is why its
			// quotes are escaped twice.
			query.setFdConfig("{\"isEnable\":\"" + q[1] + "\",\"endTime\":\"2999-01-01\",\"displayType\":\"1\","
					+ "\"displayField\":\"[{\\\"field\\\":\\\"docSubject\\\"}]\"}");
			// its service also makes the anonymous link's token, which needs Redis (off here)
			TransactionStatus tx = TransactionUtils.beginTransaction();
			((IBaseDao) SpringBeanUtil.getBean("modelingExternalQueryDao")).add(query);
			// The rows are committed before the pages are requested, so that the server's requests
			// can read them.
			TransactionUtils.commit(tx);
		}
		String index = go(EQ, "method", "index", "fdAppModelId", open);
		// The page title quotes the form's name, and the display list shows docSubject from the
		// config.
		assertTrue(index, index.contains("<h1 id=\"indexTitle\">&quot;" + run + "a&quot;外部查询</h1>")
				&& index.contains("<p id=\"fdDisplay\">docSubject</p>"));
		// The disabled form's query and a request with no form id both fail.
		assertTrue(go(EQ, "method", "index", "fdAppModelId", shut).contains("操作失败"));
		assertTrue(go(EQ, "method", "index").contains("操作失败"));
	}

	/** A form copied within its application, through the datainit convertors; an unknown form is not copied. */
	@Test
	public void copiesAForm() throws Exception {
		String app = IDGenerator.generateID(), run = "c" + System.nanoTime();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "a"));
		// With isSameCopy true, the copy stays in the same application, and the query below
		// expects exactly one form named like run plus "a_" plus the copy suffix.
		JSONObject copied = JSONObject.fromObject(go(M, "method", "copyForm", "fdAppModelId", model, "isSameCopy", "true"));
		assertTrue(copied.toString(), copied.getBoolean("status"));
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("modelingAppModel.fdApplication.fdId=:app and modelingAppModel.fdName like :name");
		hql.setParameter("app", app);
		hql.setParameter("name", run + "a_%复制");
		assertEquals(1, service("modelingAppModelService").findList(hql).size());
		// Copying a freshly generated id, which no form has, answers status false.
		assertEquals(false, JSONObject.fromObject(go(M, "method", "copyForm", "fdAppModelId", IDGenerator.generateID())).getBoolean("status"));
	}

	/** A multipart post of the zip (field "initfile"). */
	static String upload(String path, String method, byte[] zip) throws Exception {
		// Sends the zip in the field initfile, with the action method as the only other field.
		return upload(path, "initfile", zip, "method", method);
	}

	/** A multipart post of a file in the given field, with the given fields. */
	static String upload(String path, String field, byte[] zip, String... nameValues) throws Exception {
		// The boundary is made from System.nanoTime(), and every part line ends in CRLF as
		// multipart form data requires.
		String boundary = "----" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// nameValues is read in name/value pairs, so an odd count throws on the missing value.
		for (int i = 0; i < nameValues.length; i += 2) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + nameValues[i] + "\"\r\n\r\n"
					+ nameValues[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		// The file part always goes last, under the name app.zip with an application/zip type.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"app.zip\"\r\n"
				+ "Content-Type: application/zip\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(zip);
		// The closing boundary ends with two dashes after the boundary text.
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		// The address is KmssServer.start() followed by the action path. The X-Test-As-User header
		// names admin as the caller.
		HttpURLConnection conn = (HttpURLConnection) new URL(KmssServer.start() + path).openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("X-Test-As-User", "admin");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			body.writeTo(out);
		}
		// Responses of 400 and above are read from the error stream, so the caller gets their body
		// as text instead of an exception.
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
