package com.selnotix.kmss.sys.modeling;

import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.A;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.M;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.go;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.IDGenerator;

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

/** An application's dependencies, its export and the import of a zip, behind the licence check. */
public class SysModelingDatainitJobsTest {

	static final String D = "/sys/modeling/base/modelingDatainitMain.do";

	@Test
	public void checksExportsAndImports() throws Exception {
		String app = IDGenerator.generateID(), run = "i" + System.nanoTime();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "a"));
		id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run + "b"));
		String related = go(D, "method", "checkRelated", "fdAppId", app);
		assertTrue(related, related.contains("\"status\":\"00\"") && related.contains("\"fdName\":\"" + run));
		assertEquals("01", JSONObject.fromObject(go(D, "method", "checkRelated")).getString("status"));
		// export and import are licensed by customer: this program's licence names none
		String refused = go(D, "method", "export", "fdAppId", app);
		assertTrue(refused, refused.contains("\"status\":false") && refused.contains("导出失败"));
		String form = go(D, "method", "exportForm", "fdModelId", model);
		assertTrue(form, form.contains("\"status\":false"));
		String page = go(D, "method", "importPage");
		assertTrue(page, page.contains("id=\"upload\""));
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

	/** A multipart post of the zip (field "initfile"). */
	static String upload(String path, String method, byte[] zip) throws Exception {
		String boundary = "----" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"method\"\r\n\r\n" + method + "\r\n--"
				+ boundary + "\r\nContent-Disposition: form-data; name=\"initfile\"; filename=\"app.zip\"\r\n"
				+ "Content-Type: application/zip\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(zip);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection conn = (HttpURLConnection) new URL(KmssServer.start() + path).openConnection();
		conn.setRequestMethod("POST");
		conn.setRequestProperty("X-Test-As-User", "admin");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			body.writeTo(out);
		}
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
