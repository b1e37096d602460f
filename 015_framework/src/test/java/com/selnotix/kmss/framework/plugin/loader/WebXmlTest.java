/*
 * Checks the web.xml filters and servlets over real HTTP against a server started once for the
 * class. start() writes settings straight into ResourceUtil's private kmssConfig Properties
 * through reflection before KmssServer.start, so gzip, performance tuning and behaviour logging
 * are switched on when the filters read them. Each test sends requests through open, a raw
 * HttpURLConnection that does not follow redirects, or through KmssServer's helpers, then checks
 * status, headers and bodies. Tests that log in hold KmssServer.loginSettingsLock while doing so.
 */
package com.selnotix.kmss.framework.plugin.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.cluster.model.SysClusterServer;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.OwnProgram;
import com.selnotix.kmss.util.ResourceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.experimental.categories.Category;

/**
 * The filters and servlets of web.xml, on requests from a browser: the program is started by its
 * listener with the settings that switch the filters on.
 */
@Category(OwnProgram.class)
public class WebXmlTest {

	@BeforeClass
	public static void start() throws Exception {
		// The returned value is ignored; only the call's effect on ResourceUtil is needed before
		// its private settings field is read.
		ResourceUtil.getKmssConfigString("kmss.resource.path");
		Field field = ResourceUtil.class.getDeclaredField("kmssConfig");
		field.setAccessible(true);
		Properties settings = (Properties) field.get(null);
		settings.setProperty("kmss.gzip.compression", "true");
		// With this minimum, the login page is large enough to be compressed, as
		// gzipCompressesLargeAnswers expects.
		settings.setProperty("kmss.gzip.compressionMinSize", "200");
		settings.setProperty("kmss.performance.tuning.web.enabled", "true");
		settings.setProperty("kmss.behavior.enabled", "true");
		KmssServer.start();
	}

	@Test
	public void gzipCompressesLargeAnswers() throws Exception {
		// Only a request that sends Accept-Encoding gzip gets a gzip body, which is read back
		// through GZIPInputStream; the plain request below must get no Content-Encoding.
		HttpURLConnection conn = open("/login.jsp", "Accept-Encoding", "gzip");
		assertEquals("gzip", conn.getHeaderField("Content-Encoding"));
		assertTrue(read(new GZIPInputStream(conn.getInputStream())).contains("j_username"));
		conn = open("/login.jsp");
		assertNull(conn.getHeaderField("Content-Encoding"));
		assertTrue(read(conn.getInputStream()).contains("j_username"));
	}

	@Test
	public void encodingFilterReadsFormsAsUtf8() throws Exception {
		// The Chinese characters exercise the decoding, and nanoTime makes the name unique, so the
		// echo found later can only come from this request.
		String name = "张三" + System.nanoTime();
		HttpURLConnection conn = open("/j_acegi_security_check");
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// Held only while the failed login is sent, so no other test JVM changes the login
		// settings in the meantime.
		try (Connection lock = KmssServer.loginSettingsLock()) {
			try (OutputStream out = conn.getOutputStream()) {
				// URL-encoding as UTF-8 leaves only ASCII bytes. The login page shows the name
				// back in a value attribute only if the filter decoded the form as UTF-8.
				out.write(("j_username=" + URLEncoder.encode(name, "UTF-8") + "&j_password=x").getBytes());
			}
			assertTrue(conn.getHeaderField("Location").contains("login_error"));
		}
		// Keeps only the name=value part of the session cookie and drops its attributes.
		String cookie = conn.getHeaderField("Set-Cookie").split(";")[0];
		assertTrue(KmssServer.get(cookie, "/login.jsp?login_error=1").body.contains("value=\"" + name + "\""));
	}

	@Test
	public void monitorTracesAskedRequests() throws Exception {
		// Only a request carrying the threadMonitor header gets a threadMonitorTraceId header
		// back.
		assertNotNull(open("/login.jsp", "threadMonitor", "threadMonitor").getHeaderField("threadMonitorTraceId"));
		assertNull(open("/login.jsp").getHeaderField("threadMonitorTraceId"));
	}

	@Test
	public void resourceCacheAnswersNotModified() throws Exception {
		HttpURLConnection conn = open("/login.jsp?s_cache=1");
		// 604800 seconds is seven days (7 × 24 × 3600); only requests with s_cache get this
		// header, as the last assert checks.
		assertEquals("max-age=604800", conn.getHeaderField("Cache-Control"));
		String modified = conn.getHeaderField("Last-Modified");
		// Sending the Last-Modified value back as If-Modified-Since must yield 304 Not Modified.
		assertEquals(304, open("/login.jsp?s_cache=1", "If-Modified-Since", modified).getResponseCode());
		assertNull(open("/login.jsp").getHeaderField("Cache-Control"));
	}

	@Test
	public void servletsServeResourceFiles() throws Exception {
		// A unique name keeps these files apart from existing ones and from those of earlier runs.
		String n = "f" + System.nanoTime();
		File rtf = new File(ResourceUtil.KMSS_RESOURCE_PATH, n + ".txt"), ext = new File(
				ResourceUtil.KMSS_RESOURCE_PATH + "/ui-ext", n + ".txt");
		ext.getParentFile().mkdirs();
		Files.write(rtf.toPath(), "rtf".getBytes());
		Files.write(ext.toPath(), "ext".getBytes());
		try {
			// /resource/ckeditor/ serves files from the resource root and gives 404 for a missing
			// one. /ui-ext/ serves the ui-ext folder to a signed-in admin, answers 500 for an .ini
			// file, and sends an anonymous visitor to the login page.
			assertEquals("rtf", KmssServer.get(null, "/resource/ckeditor/" + n + ".txt").body);
			assertEquals(404, KmssServer.get(null, "/resource/ckeditor/none" + n + ".txt").status);
			assertEquals("ext", KmssServer.pageGet("admin", "/ui-ext/" + n + ".txt").body);
			assertEquals(500, KmssServer.pageGet("admin", "/ui-ext/" + n + ".ini").status);
			assertTrue(KmssServer.get(null, "/ui-ext/" + n + ".txt").location.contains("/login.jsp"));
		} finally {
			// Deleted in finally so that a failed assert leaves no files behind.
			rtf.delete();
			ext.delete();
		}
	}

	@Test
	public void requestLoggerLogsSignedInRequests() throws Exception {
		// the server this node runs as, which the cluster part (not joined yet) registers at its start
		if (SysClusterParameter.getInstance().getLocalServer() == null) {
			SysClusterServer server = new SysClusterServer();
			server.setFdAnonymous(true);
			SysClusterParameter.getInstance().setLocalServer(server);
		}
		String cookie;
		try (Connection lock = KmssServer.loginSettingsLock()) {
			cookie = KmssServer.login("admin", "1");
		}
		// A fresh path per run, so log lines from earlier runs cannot satisfy the check.
		String path = "/login.jsp?r=" + System.nanoTime();
		KmssServer.get(cookie, path);
		// This anonymous request to path + "x" must not be logged, as the last assert checks.
		KmssServer.get(null, path + "x");
		File dir = new File(ResourceUtil.KMSS_RESOURCE_PATH, "behavior");
		StringBuilder log = new StringBuilder();
		// Collects lines from every file in the behavior folder whose name starts with request,
		// decoded as UTF-8.
		for (File file : dir.listFiles()) {
			if (file.getName().startsWith("request")) {
				log.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			}
		}
		// Fields in a log line are tab-separated, and the signed-in request shows up with html
		// just before its path.
		assertTrue(log.toString().contains("\thtml\t" + path + "\t"));
		assertTrue(!log.toString().contains(path + "x"));
	}

	static HttpURLConnection open(String path, String... headers) throws Exception {
		// KmssServer.start() supplies the base URL. Redirects are not followed, so tests can check
		// 302 answers and their Location.
		HttpURLConnection conn = (HttpURLConnection) new URL(KmssServer.start() + path).openConnection();
		conn.setInstanceFollowRedirects(false);
		// headers holds name, value pairs, and an odd trailing name is ignored; for example,
		// open(p, "A", "1", "B") sets only A.
		for (int i = 0; i + 1 < headers.length; i += 2) {
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		return conn;
	}

	static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream i = in) {
			// try-with-resources closes the given stream, including a GZIPInputStream wrapper,
			// after it has been copied.
			i.transferTo(out);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
