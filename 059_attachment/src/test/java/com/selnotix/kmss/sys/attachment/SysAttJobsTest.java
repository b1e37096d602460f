/*
 * Runs attachment features end to end against a test server as the administrator: the
 * download-queue pages, WPS and Foxit callbacks, the WPS plugin filter, the history-version move
 * and the auto-save cleanup. Requests go through KmssServer.page/pageGet or through the local
 * send/open helpers, which send raw HTTP with an X-Test-As-User header. Each test tags its data
 * with a run name built from System.nanoTime, so rows of earlier runs do not match. Tests that
 * change settings put them back in finally blocks.
 */
package com.selnotix.kmss.sys.attachment;

import static com.selnotix.kmss.test.KmssServer.page;
import static com.selnotix.kmss.test.KmssServer.pageGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.attachment.integrate.wps.authen.WpsOfficeTokenGenerator;
import com.selnotix.kmss.sys.attachment.model.SysAttConfig;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.model.SysAttMainBak;
import com.selnotix.kmss.sys.attachment.model.SysAttMainHistoryConfig;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.attachment.service.spring.SysAttClearServiceImpl;
import com.selnotix.kmss.sys.attachment.service.spring.SysAttMainCoreInnerServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.cache.CacheConfig;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.quartz.scheduler.SysQuartzDispatcher;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.test.KmssServer.Response;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;

/** The attachment jobs as the administrator. */
public class SysAttJobsTest {

	/**
	 * Computing-time action, used only by computingTime.
	 */
	static final String T = "/sys/attachment/sys_att_computing_time/sysAttComputingTime.do";

	/**
	 * Download-queue action, also used by wpsPluginFilter as a page that needs a login.
	 */
	static final String Q = "/sys/attachment/sys_att_3rd_download_queue/sysAtt3rdDownloadQueue.do";

	@Test
	public void downloadQueue() throws Exception {
		String run = "task" + System.nanoTime();
		// The add form must show the task id field before records are saved.
		assertTrue(page("admin", Q, "method", "add").body.contains("name=\"fdTaskId\""));
		for (String n : new String[] { "1", "2" }) {
			// Two records, with statuses "1" and "2" and model names "m1" and "m2".
			Response r = page("admin", Q, "method", "save", "fdTaskId", run + n, "fdStatus", n, "fdModelName", "m" + n);
			assertEquals(r.body, 200, r.status);
		}
		// A rowsize of 1000 keeps both new rows on one list page even when older rows exist.
		String list = page("admin", Q, "method", "list", "rowsize", "1000").body;
		assertTrue(list, list.contains(run + "1") && list.contains(run + "2"));
		// An id that does not exist must give the not-found message.
		assertTrue(pageGet("admin", Q, "method", "view", "fdId", "none" + run).body.contains("记录不存在或已被删除"));
	}

	/**
	 * Two attachments get new content, one from the WPS editor's multipart upload and one from its
	 * PUT callback; each is then read back through its signed REST download url.
	 */
	@Test
	public void uploadAndDownload() throws Exception {
		KmssServer.start();
		ISysAttMainCoreInnerService atts = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		String run = "att" + System.nanoTime();
		// Both attachments start as "old", so reading back the run text shows the upload replaced
		// the content.
		SysAttMain one = atts.addAttachment(run, "com.example.Doc", "file", "old".getBytes(), "a.txt", "byte");
		SysAttMain two = atts.addAttachment(run, "com.example.Doc", "file", "old".getBytes(), "b.txt", "byte");
		String boundary = "----" + run;
		// Hand-built multipart body with one part named "file" holding run + "-one"; the final
		// boundary ends with "--".
		String multipart = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n" + run + "-one\r\n--" + boundary + "--\r\n";
		assertTrue(send("POST", "/sys/attachment/uploadFile?fdId=" + one.getFdId() + "&userId=admin",
				"multipart/form-data; boundary=" + boundary, multipart).contains("\"resultCode\":0"));
		assertTrue(send("PUT", "/sys/attachment/uploadByWpsCallback?fdId=" + two.getFdId() + "&useId=admin",
				"application/octet-stream", run + "-two").contains("\"result\":0"));
		assertEquals(run + "-one", download(one.getFdId()));
		assertEquals(run + "-two", download(two.getFdId()));
		// The stored file path is relative to kmss.resource.path, so the two are joined to find
		// the file on disk.
		String path = ResourceUtil.getKmssConfigString("kmss.resource.path")
				+ atts.getFile(two.getFdId()).getFdFilePath();
		assertTrue(path, new File(path).isFile());
		// a missing user id, and a download url whose signature was changed
		assertTrue(send("POST", "/sys/attachment/uploadFile?fdId=" + one.getFdId() + "&userId=",
				"multipart/form-data; boundary=" + boundary, multipart).contains("参数错误"));
		// The body of this call is a fresh signed url for the first attachment.
		String url = send("GET", REST + URLEncoder.encode(one.getFdId(), "UTF-8"), null, null);
		// Putting "x" right after "Signature=" changes the signature, which must be refused with
		// 403; open is used so the status code can be read.
		assertEquals(403, open("GET", url.replace("Signature=", "Signature=x"), null, null).getResponseCode());
	}

	/**
	 * The Foxit server's calls: the reader's rights (printing as asked), the text watermark of the
	 * attachment settings for the requesting user, and a conversion result it reports.
	 */
	@Test
	public void foxitCalls() throws Exception {
		KmssServer.start();
		String run = "mark" + System.nanoTime(), foxit = "/api/sys-attachment/foxit/";
		// canPrint comes back as printBtn, even when fileId is empty.
		assertTrue(send("GET", foxit + "document/permission?userId=u&fileId=f&canPrint=1", null, null)
				.contains("\"printBtn\":\"1\""));
		assertTrue(send("GET", foxit + "document/permission?userId=u&fileId=&canPrint=0", null, null)
				.contains("\"printBtn\":\"0\""));
		// The settings lock for SysAttConfig is held until this try block ends and is closed by
		// try-with-resources.
		try (java.sql.Connection lock = KmssServer.settingsLock(SysAttConfig.class)) {
			SysAttConfig config = new SysAttConfig();
			// The old value is kept so it can be put back; an absent one is restored as "".
			String old = config.getDataMap().get("waterMarkConfig");
			// ${loginName} is filled with the header's user, so the expected text ends in "admin",
			// not the query's userId "u".
			config.getDataMap().put("waterMarkConfig",
					"{showWaterMark:'true',markType:'word',markWordVar:'" + run + "-${loginName}'}");
			config.save();
			try {
				assertTrue(send("GET", foxit + "document/getExplicitWatermarkInfos?userId=u&fileId=f", null, null)
						.contains("\"waterText\":\"" + run + "-admin\""));
			} finally {
				config.getDataMap().put("waterMarkConfig", old == null ? "" : old);
				config.save();
			}
		}
		// The answer to a reported conversion must mention the reported file id.
		assertTrue(send("POST", foxit + "convert/callback", "application/json",
				"{\"code\":0,\"files\":[{\"fileId\":\"" + run + "\",\"downloadPath\":\"http://127.0.0.1/x\"}]}")
				.contains(run));
	}

	/**
	 * The WPS plugin filter: a request with the plugin token of a user is logged in as that user
	 * (so it meets the licence check instead of the login page); the plugin list is sent on.
	 */
	@Test
	public void wpsPluginFilter() throws Exception {
		// A valid plugin token for admin.
		String token = WpsOfficeTokenGenerator.getInstance().generateToken("admin").getTokenString();
		// No test user is given, so only the token can log the request in.
		Response in = KmssServer.get(null, Q + "?method=list&wpsOasisstToken=" + URLEncoder.encode(token, "UTF-8"));
		// A leading "x" spoils the token, so this request stays anonymous.
		Response out = KmssServer.get(null, Q + "?method=list&wpsOasisstToken=x" + URLEncoder.encode(token, "UTF-8"));
		// The redirect target tells the two apart: the logged-in request is sent to
		// user_exception.jsp, the other to the login page.
		assertTrue(in.location, in.location.contains("/resource/jsp/user_exception.jsp"));
		assertTrue(out.location, out.location.contains("/login.jsp"));
		Response plugins = KmssServer.get(null, "/sys/attachment/sys_att_main/wps/oaassist/jsplugins.xml");
		assertEquals(302, plugins.status);
		assertTrue(plugins.location.endsWith("/sys/attachment/sys_att_main/sysAttMain.do?method=downloadPluginXml"));
	}

	/**
	 * The scheduled move of history versions, run on demand from the scheduler: two attachments
	 * move to the history folder; one whose file is gone is marked so.
	 */
	@Test
	public void moveHistoryVersions() throws Exception {
		KmssServer.start();
		String quartz = "/sys/quartz/sys_quartz_job/sysQuartzJob.do", run = "his" + System.nanoTime();
		page("admin", quartz, "method", "systemInit");
		// what the cluster's dispatcher center does on the server that runs the scheduler
		((SysQuartzDispatcher) SpringBeanUtil.getBean("sysQuartzDispatcher")).start();
		ISysAttMainCoreInnerService atts = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		String root = ResourceUtil.getKmssConfigString("kmss.resource.path");
		// Three attachments of key "historyVersionAttachment" with the run text as content.
		SysAttMain[] moved = new SysAttMain[3];
		for (int i = 0; i < 3; i++) {
			moved[i] = atts.addAttachment(run, "com.example.Doc", "historyVersionAttachment", run.getBytes(),
					i + ".txt", "byte");
		}
		// Relative path of the first file, used below to check where it was moved.
		String kept = atts.getFile(moved[0].getFdId()).getFdFilePath();
		// Absolute path of the third file; it is deleted so the move finds no file for it.
		String gone = root + atts.getFile(moved[2].getFdId()).getFdFilePath();
		new File(gone).delete();
		SysAttMainHistoryConfig config = new SysAttMainHistoryConfig();
		config.getDataMap().put("attClearEnable", "true");
		// attKeepDays "0" makes every history attachment due at once.
		config.getDataMap().put("attKeepDays", "0");
		config.getDataMap().put("rootType", "0");
		config.save();
		try {
			// Running a job only schedules it; the page confirms that, so the results are waited
			// for below.
			assertTrue(page("admin", quartz, "method", "run", "fdJobService", "sysAttClearService", "fdJobMethod",
					"moveHisAttachments").body.contains("已安排运行当前定时任务"));
			IBaseService baks = (IBaseService) SpringBeanUtil.getBean("sysAttMainBakService");
			// Polls up to 100 times, 100 ms apart (about 10 s), until the third attachment's
			// backup record exists with a moving status other than 0.
			for (int i = 0; i < 100 && (baks.findByPrimaryKey(moved[2].getFdId(), null, true) == null
					|| ((SysAttMainBak) baks.findByPrimaryKey(moved[2].getFdId(), null, true)).getFdMovingStatus() == 0); i++) {
				Thread.sleep(100);
			}
			// Every attachment has left the main table; status 1 is expected for the two moved
			// ones and 3 for the one whose file was deleted.
			for (int i = 0; i < 3; i++) {
				assertEquals(null, atts.findByPrimaryKey(moved[i].getFdId(), null, true));
				SysAttMainBak bak = (SysAttMainBak) baks.findByPrimaryKey(moved[i].getFdId(), null, true);
				assertEquals(Integer.valueOf(i < 2 ? 1 : 3), bak.getFdMovingStatus());
			}
			// The moved file keeps its relative path under temphistoryatt and is gone from its old
			// place.
			assertTrue(new File(root + "/temphistoryatt" + kept).isFile());
			assertFalse(new File(root + kept).exists());
		} finally {
			// Only attClearEnable is reset; the other keys keep the values set above.
			config.getDataMap().put("attClearEnable", "false");
			config.save();
		}
	}

	/**
	 * The cleanup of a document's WPS center auto-saves: five saves of one uploader, an hour
	 * apart, are all kept but the oldest, since none came within a minute of the next newer one.
	 */
	@Test
	public void wpsCenterAutoSaves() throws Exception {
		KmssServer.start();
		ISysAttMainCoreInnerService atts = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		String run = "auto" + System.nanoTime();
		// first is 10 hours ago, so saves at first plus 0 to 4 hours all lie in the past, an hour
		// apart.
		long hour = 3600 * 1000L, first = System.currentTimeMillis() - 10 * hour;
		SysAttMain[] saves = new SysAttMain[5];
		for (int i = 0; i < 5; i++) {
			saves[i] = atts.addAttachment(run, "com.example.Doc", "attachment", (run + i).getBytes(), i + ".txt",
					"byte");
			// All five get the same uploader and their spaced upload times, written back with
			// update.
			saves[i].setFdUploaderId(run);
			saves[i].setFdUploadTime(new Date(first + i * hour));
			atts.update(saves[i]);
		}
		// The cleanup reads the "wpsCenterSaveMark" map, model id to model name, from this cache,
		// so the run's document is marked there.
		ConcurrentHashMap<String, String> marks = new ConcurrentHashMap<String, String>();
		marks.put(run, "com.example.Doc");
		new KmssCache(SysAttMainCoreInnerServiceImp.class,
				CacheConfig.get(SysAttMainCoreInnerServiceImp.class).setCacheType(3)).put("wpsCenterSaveMark", marks);
		((SysAttClearServiceImpl) SpringBeanUtil.getBean("sysAttClearService")).delWpsCenterAutoSaveFiles();
		// Only the oldest save, index 0, is removed.
		assertEquals(null, atts.findByPrimaryKey(saves[0].getFdId(), null, true));
		for (int i = 1; i < 5; i++) {
			assertTrue("save " + i, atts.findByPrimaryKey(saves[i].getFdId(), null, true) != null);
		}
	}

	/**
	 * Answers with a signed download url as its body; the method name is used as the server spells
	 * it.
	 */
	static final String REST = "/api/sys-attachment/sysAttachmentRestService/getDonwloadUrl?fdId=";

	/**
	 * Two hops: the first GET returns the signed url, the second fetches the content.
	 */
	static String download(String fdId) throws Exception {
		return send("GET", send("GET", REST + URLEncoder.encode(fdId, "UTF-8"), null, null), null, null);
	}

	/** A request as the administrator, past the login and licence filters (see KmssServer.page). */
	static String send(String method, String path, String contentType, String body) throws Exception {
		HttpURLConnection conn = open(method, path, contentType, body);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Codes from 400 up are read from the error stream, so error bodies are still returned;
		// that stream can be null, hence the check.
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			if (in != null) {
				in.transferTo(out);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	static HttpURLConnection open(String method, String path, String contentType, String body) throws Exception {
		// start() gives the server's base url; the X-Test-As-User header makes the request run as
		// admin.
		HttpURLConnection conn = (HttpURLConnection) new URL(KmssServer.start() + path).openConnection();
		conn.setRequestMethod(method);
		conn.setRequestProperty("X-Test-As-User", "admin");
		// Output and a content type are set only when a body is given, so GETs send neither.
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		return conn;
	}

	/** No module provides the learning time here, so the answer is the empty JSON object. */
	@Test
	public void computingTime() throws Exception {
		// The body is trimmed so whitespace around the JSON does not matter.
		assertEquals("{}", page("admin", T, "method", "computingTime", "fdId", "a", "_templateId", "t").body.trim());
	}
}
