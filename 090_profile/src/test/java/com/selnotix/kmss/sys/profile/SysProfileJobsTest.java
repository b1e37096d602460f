/*
 * Runs the profile module's pages end to end as the administrator against the test server,
 * checking the HTML, JSON, zip and workbook bodies they answer. Most requests go through go, which
 * sends name-value pairs as admin and returns the body; upload builds a multipart post by hand for
 * file pages. Data is tagged with System.nanoTime so repeated runs do not collide, and tests that
 * change shared settings or templates restore them in finally blocks, holding the login-settings
 * lock while password settings are changed.
 */
package com.selnotix.kmss.sys.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.user.IKmssUserDetailsService;
import com.selnotix.kmss.sys.log.service.ISysLogOnlineService;
import com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig;
import com.selnotix.kmss.sys.profile.model.SysListShow;
import com.selnotix.kmss.sys.profile.model.SysListshowCategory;
import com.selnotix.kmss.sys.organization.model.SysOrgDept;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.IKmssPasswordEncoder;
import com.selnotix.kmss.sys.tag.model.SysTagGroup;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;

/** The profile's settings as the administrator: sensitive words, login, list order and the behaviour-analysis server. */
public class SysProfileJobsTest {

	/**
	 * P prefixes every path of this module; OK is the text a successful save answers; the two
	 * model names select the sensitive-word settings and the tag group model whose list page
	 * serves as the sample list.
	 */
	static final String P = "/sys/profile/", OK = "操作成功",
			SENSITIVE = "com.selnotix.kmss.sys.profile.model.SysCommonSensitiveConfig",
			TAG = "com.selnotix.kmss.sys.tag.model.SysTagGroup";

	@Test
	public void keepsSensitiveWordsAndChecksThem() throws Exception {
		// The run prefix makes both words unique, so no other stored word can match the content
		// below.
		String run = "w" + System.nanoTime();
		assertTrue(go(P + "sysCommonSensitiveConfig.do", "method", "edit", "modelName", SENSITIVE).contains("name=\"value(fdSensitiveWord)\""));
		// The two words are separated by a full-width semicolon, and the checking is switched on
		// for the form name "form" plus run only.
		assertTrue(go(P + "sysCommonSensitiveConfig.do", "method", "update", "modelName", SENSITIVE, "value(fdSensitiveWord)",
				run + "a；" + run + "b", "value(isSensitiveCheck)", "true", "value(moduleConfig)", "form" + run).contains(OK));
		// The edit page shows the word text back exactly as saved, separator included.
		assertTrue(go(P + "sysCommonSensitiveConfig.do", "method", "edit", "modelName", SENSITIVE).contains(run + "a；" + run + "b</textarea>"));
		// The content holds the b word before the a word; the answer must flag it and name both.
		String found = go(P + "sysCommonSensitiveConfig.do", "method", "getIsHasSensitiveword", "formName", "form" + run,
				"content", "x " + run + "b y " + run + "a");
		assertTrue(found, found.contains("\"flag\":true") && found.contains(run + "a") && found.contains(run + "b"));
		// The same content under a form name that was not configured is not checked, so flag is
		// false.
		assertEquals("{\"flag\":false}", go(P + "sysCommonSensitiveConfig.do", "method", "getIsHasSensitiveword",
				"formName", "other", "content", run + "a"));
		// Clears the words and turns checking off so later tests and runs start without words.
		assertTrue(go(P + "sysCommonSensitiveConfig.do", "method", "update", "modelName", SENSITIVE,
				"value(fdSensitiveWord)", "", "value(isSensitiveCheck)", "false").contains(OK));
		// The ID card check accepts this 18-character number with X as its last character, rejects
		// the same number ending in 1, and rejects a 3-character string.
		assertEquals("true", go(P + "sysCommonSensitiveConfig.do", "method", "isIdCardNo", "idCardNo", "11010519491231002X"));
		assertEquals("false", go(P + "sysCommonSensitiveConfig.do", "method", "isIdCardNo", "idCardNo", "110105194912310021"));
		assertEquals("false", go(P + "sysCommonSensitiveConfig.do", "method", "isIdCardNo", "idCardNo", "123"));

		assertTrue(go(P + "loginConfig.do", "method", "edit", "modelName", "com.selnotix.kmss.sys.profile.model.LoginConfig")
				.contains("<h1>登录设置</h1>"));
		// An unknown model name answers the failure page instead of the settings page.
		assertTrue(go(P + "loginConfig.do", "method", "edit", "modelName", "x.Unknown").contains("操作失败"));
	}

	/** The browsers users are told to use, as the password settings keep them. */
	@Test
	public void showsTheCustomBrowsers() throws Exception {
		KmssServer.start();
		String run = "Br" + System.nanoTime();
		// The lock keeps other tests from changing login settings at the same time; the old
		// browser value is put back in finally, with "" when there was none.
		try (java.sql.Connection lock = KmssServer.loginSettingsLock()) {
			PasswordSecurityConfig config = PasswordSecurityConfig.newInstance();
			String old = config.getKmssCustomBrowser();
			config.getDataMap().put("kmssCustomBrowser", run + ";Other");
			config.save();
			try {
				// The page prints the stored value verbatim, separator included.
				assertTrue(go(P + "sysCfgProfileConfig.do", "method", "customBrowser").contains("<p id=\"kmssCustomBrowser\">" + run + ";Other</p>"));
				assertEquals("[]", go(P + "sysCfgProfileConfig.do", "method", "getAllData")); // no module declares a menu or a home page
				assertEquals("[]", go(P + "sysCfgProfileConfig.do", "method", "data"));
			} finally {
				config.getDataMap().put("kmssCustomBrowser", old == null ? "" : old);
				config.save();
			}
		}
	}

	/** The default login page's design: settings saved and read back; no template key or no settings is refused. */
	@Test
	public void designsTheLoginPage() throws Exception {
		String run = "c" + System.nanoTime(), C = P + "sysProfileCuxTemplate.do", config = "{\"title\":\"" + run + "\"}";
		// Uploads one image for template key 2 into the random set of config key "bg"; the answer
		// is a script calling the parent's uploadCallback with a generated file name, the config
		// key and true.
		String image = upload("sysProfileCuxTemplate.do?method=upload&key=2&isRandom=1&configKey=bg", "bg.png", new byte[] { 1 });
		assertTrue(image, image.matches("<script>window.parent.uploadCallback\\('\\w+\\.png','bg',true\\);</script>"));
		String saved = go(C, "method", "saveConfig", "key", "2", "config", config);
		assertTrue(saved, saved.contains(OK));
		// The saved JSON is returned as stored.
		assertTrue(go(C, "method", "getOriginalConfig", "key", "2").contains(config));
		// Key 2 designs the login_single_random template.
		assertTrue(go(C, "method", "design", "key", "2").contains("<p id=\"templateName\">login_single_random</p>"));
		KmssServer.Response now = KmssServer.page("admin", C, "method", "setNowConfig", "key", "2", "config", "{\"title\":\"now" + run + "\"}");
		assertEquals("", now.body); // the design page of the same session shows it once
		// The config set by setNowConfig is shown by the next design page of that session only;
		// the second request shows it no more.
		assertTrue(KmssServer.pageIn(now.cookie, "admin", C, "method", "design", "key", "2").body.contains("now" + run));
		assertFalse(KmssServer.pageIn(now.cookie, "admin", C, "method", "design", "key", "2").body.contains("now" + run));
		assertEquals("[]", go(C, "method", "getRandomImages", "key", "2"));
		// The download is a zip whose first entry is the template's config page carrying the JSON
		// given in the request.
		byte[] zip = KmssServer.page("admin", C, "method", "download", "key", "2", "config", config).bytes;
		try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new ByteArrayInputStream(zip))) {
			assertEquals("login_single_random_config.jsp", in.getNextEntry().getName());
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(config));
		}
		// Deleting an image name that was never uploaded still answers success.
		assertTrue(go(C, "method", "deleteRandomImage", "key", "2", "imageName", "x.png").contains(OK));
		assertTrue(go(C, "method", "resetConfig", "key", "2").contains(OK));
		// release answers an empty body on success.
		assertEquals("", go(C, "method", "release", "key", "2"));
		// Without a key, design fails, and without config saveConfig fails too.
		assertTrue(go(C, "method", "design").contains("操作失败"));
		assertTrue(go(C, "method", "saveConfig", "key", "2").contains("操作失败"));
	}

	@Test
	public void updatesOrderNumbers() throws Exception {
		KmssServer.start();
		IBaseService groups = (IBaseService) SpringBeanUtil.getBean("sysTagGroupService");
		String[] ids = new String[2];
		// Two new tag groups with order 0 and 1 to be renumbered.
		for (int i = 0; i < 2; i++) {
			SysTagGroup group = new SysTagGroup();
			group.setFdName("order" + System.nanoTime());
			group.setFdOrder(i);
			ids[i] = groups.add(group);
		}
		// Three entries: 7 for the first, 8 for the second, then "x" for the second again; the
		// answer counts 2 updates, so the entry that is not a number is not counted and 8 stays.
		String orders = "[{\"id\":\"" + ids[0] + "\",\"orderNum\":\"7\",\"orderNumOld\":\"0\"},{\"id\":\"" + ids[1]
				+ "\",\"orderNum\":\"8\",\"orderNumOld\":\"1\"},{\"id\":\"" + ids[1] + "\",\"orderNum\":\"x\",\"orderNumOld\":\"1\"}]";
		String answer = go(P + "sysProfileOrder.do", "method", "updateOrderNum", "modelName",
				"com.selnotix.kmss.sys.tag.model.SysTagGroup", "property", "fdOrder", "orders", orders);
		assertTrue(answer, answer.contains("\"status\":true") && answer.contains("已更新2条排序号"));
		assertEquals(Integer.valueOf(7), ((SysTagGroup) groups.findByPrimaryKey(ids[0], null, true)).getFdOrder());
		assertEquals(Integer.valueOf(8), ((SysTagGroup) groups.findByPrimaryKey(ids[1], null, true)).getFdOrder());
		// Without the property parameter the page answers status false.
		assertTrue(go(P + "sysProfileOrder.do", "method", "updateOrderNum", "modelName",
				"com.selnotix.kmss.sys.tag.model.SysTagGroup", "orders", orders).contains("\"status\":false"));
	}

	@Test
	public void asksTheBehaviourServer() throws Exception {
		// A stub behaviour server on a free local port (port 0 lets the system pick one).
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String[] asked = new String[1];
		// The handler keeps the path and decoded form of the last request in asked[0] and echoes
		// them as JSON, with double quotes in the form turned into single quotes so the body stays
		// valid JSON.
		server.createContext("/", x -> {
			ByteArrayOutputStream posted = new ByteArrayOutputStream();
			try (InputStream in = x.getRequestBody()) {
				in.transferTo(posted);
			}
			String form = URLDecoder.decode(posted.toString("UTF-8"), "UTF-8");
			asked[0] = x.getRequestURI().getPath() + "?" + form;
			byte[] body = ("{\"path\":\"" + x.getRequestURI().getPath() + "\",\"form\":\"" + form.replace("\"", "'") + "\"}")
					.getBytes(StandardCharsets.UTF_8);
			if (x.getRequestURI().getPath().endsWith("/region.do")) { // the visits of two addresses in the month asked for
				// Takes the month value out of the posted form so the answer names the month asked
				// for.
				String month = form.replaceAll(".*month=([^&]*).*", "$1");
				body = ("{\"months\":[\"" + month + "\"],\"datas\":[{\"ip\":\"10.0.0.1\",\"count\":2},"
						+ "{\"ip\":\"10.0.0.2\",\"count\":3}]}").getBytes(StandardCharsets.UTF_8);
			}
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		String run = "b" + System.nanoTime(), config = "com.selnotix.kmss.sys.profile.behavior.model.BehaviorSettingConfig";
		// Points the behaviour settings at the stub and stores run as the password.
		assertTrue(go(P + "maintenance/behavior/behaviorConfig.do", "method", "update", "modelName", config, "value(behaviorDNS)",
				"http://127.0.0.1:" + server.getAddress().getPort(), "value(behaviorPWD)", run).contains(OK));
		assertTrue(go(P + "maintenance/behavior/behaviorConfig.do", "method", "edit", "modelName", config)
				.contains("value=\"http://127.0.0.1:" + server.getAddress().getPort() + "\""));
		String db = go(P + "maintenance/behavior/behaviorSetting.do", "method", "db", "db", "d" + run);
		// The db request reaches /admin/db_ekp.do with the db value and the stored password sent
		// as token.
		assertTrue(db, db.contains("<p id=\"state\">true</p>") && db.contains("/admin/db_ekp.do") && db.contains("db=d" + run)
				&& db.contains("token=" + run));
		String job = go(P + "maintenance/behavior/behaviorSetting.do", "method", "job", "action", "stop", "jobs", "j" + run);
		assertTrue(job, job.contains("/admin/job_ekp.do") && job.contains("jobs=j" + run));
		// Two name parameters reach the server as one value joined with a comma.
		String srv = go(P + "maintenance/behavior/behaviorSetting.do", "method", "server", "name", "s1", "name", "s2");
		assertTrue(srv, srv.contains("/custom/server_ekp.do") && srv.contains("name=s1,s2"));
		// the analyses pass the month asked for to their server paths; a server without "ssocheck" refuses the key
		String B = P + "maintenance/behavior/behaviorSetting.do";
		for (String m : new String[] { "client:clientAnalysis", "portal:portalAnalysis", "search:searchAnalysis", "count_module:moduleAnalysis",
				"system_load:systemLoadAnalysis", "time_cost:timeCostAnalysis", "path_cost:pathAnalysis", "log_cost:logAnalysis" }) {
			String[] pathMethod = m.split(":");
			// Each analysis posts to /request/ plus its path with month=2026-05 as the first form
			// field.
			assertTrue(m, go(B, "method", pathMethod[1], "month", "2026-05").contains("/request/" + pathMethod[0] + ".do\",\"form\":\"month=2026-05&"));
		}
		assertTrue(go(B, "method", "defaultServer").contains("/request/defaultServer.do"));
		assertTrue(go(B, "method", "listLogFile").contains("/custom/listLogfile.do"));
		// The password change posts both passwords to /custom/password.do, newPwd before oldPwd.
		assertTrue(go(B, "method", "changePassword", "oldPwd", run, "newPwd", "p" + run).matches(".*/custom/password.do.*newPwd=.+&oldPwd=.+"));
		assertEquals("{\"msg\":\"密钥已失效\",\"state\":false}", go(B, "method", "connectBehaviorServer"));
		// the regions: addresses the IP database (none here) does not place are counted as other regions
		JSONObject regions = JSON.parseObject(go(B, "method", "regionDistribution", "month", "2026-05"));
		// The stub's two addresses count 2 and 3; neither is placed, so one "其它地区" entry holds 5,
		// and the test expects max 0 and totalCount 5.
		assertEquals(regions.toString(), "[\"2026-05\"]|[{\"name\":\"其它地区\",\"value\":5}]|0|5", regions.getString("months") + "|"
				+ regions.getString("datas") + "|" + regions.getString("max") + "|" + regions.getString("totalCount"));
		KmssServer.Response named = KmssServer.page("admin", B, "method", "name", "name", "n" + run, "type", "_model");
		// The name page redirects to name.jsp after the call.
		assertTrue(named.location, named.location.endsWith("/sys/profile/maintenance/behavior/name.jsp"));
		// The stub saw a path starting /admin/name_ and the type sent as "_model" arrived as
		// "model".
		assertTrue(asked[0], asked[0].startsWith("/admin/name_") && asked[0].contains(".do?") && asked[0].contains("name=n" + run) && asked[0].contains("type=model"));
		assertTrue(KmssServer.pageGet("admin", P + "maintenance/behavior/name.jsp").body.contains("<h1>名称</h1>"));
		// the analysis modules' settings and a log file uploaded to the server; a post without a file is refused
		upload("maintenance/behavior/behaviorSetting.do?method=uploadDesign", "design.json", ("{\"m\":\"" + run + "\"}").getBytes());
		assertTrue(asked[0], asked[0].startsWith("/custom/module_") && asked[0].contains(".do?") && asked[0].contains("data={\"m\":\"" + run + "\"}"));
		// A post without a file redirects back to design.jsp with state=false and an error
		// message.
		String refused = KmssServer.page("admin", B, "method", "uploadDesign").location;
		assertTrue(refused, refused.contains("/sys/profile/maintenance/behavior/design.jsp?state=false&errorMsg="));
		assertTrue(KmssServer.pageGet("admin", P + "maintenance/behavior/design.jsp", "state", "false").body.contains("<p id=\"state\">false</p>"));
		upload("maintenance/behavior/behaviorSetting.do?method=uploadLogfile", "log.txt", ("log " + run).getBytes());
		// The log file's bytes are posted as the raw body, so the recorded request ends with the
		// file's text.
		assertTrue(asked[0], asked[0].startsWith("/custom/logfile_") && asked[0].endsWith(".do?log " + run));
		server.stop(0);
		// With the stub stopped, both pages answer the cannot-connect message instead of failing.
		assertTrue(go(P + "maintenance/behavior/behaviorSetting.do", "method", "db").contains("无法连接到行为分析服务器！"));
		assertTrue(go(B, "method", "regionDistribution").contains("无法连接到行为分析服务器！"));
		// Clears the address and password so later runs do not call a stopped server.
		go(P + "maintenance/behavior/behaviorConfig.do", "method", "update", "modelName", config, "value(behaviorDNS)", "",
				"value(behaviorPWD)", "");
	}

	@Test
	public void showsVersionsTemplatesListColumnsAndTexts() throws Exception {
		assertTrue(go(P + "tripartiteAdmin.do", "method", "showVersion").contains("<table id=\"list\""));
		// With a path the version page shows the one module instead of the list.
		assertTrue(go(P + "tripartiteAdmin.do", "method", "showVersion", "path", "/sys/profile.version").contains("<p id=\"module\">"));
		String overview = go(P + "orgAuthCenter.do", "method", "overview");
		assertTrue(overview, overview.contains("\"name\":\"人员\"") && overview.contains("\"name\":\"部门\""));
		// An empty new password fails before the old one is checked; a strong new password with a
		// wrong old one answers "原密码错误".
		assertTrue(go(P + "tripartiteAdminChangePwd.do", "method", "saveMyPwd", "fdOldPassword", "x", "fdNewPassword", "")
				.contains("操作失败"));
		assertTrue(go(P + "tripartiteAdminChangePwd.do", "method", "saveMyPwd", "fdOldPassword", "wrong", "fdNewPassword",
				"Aa1!" + System.nanoTime()).contains("原密码错误"));
		assertTrue(go(P + "sysLoginTemplate.do", "method", "loginConfig").contains("<ul id=\"uploadTemps\">"));
		// The message key is the module prefix and the key joined by ':'; the page shows the
		// module name and the text.
		String text = go(P + "sysProfileI18nConfig.do", "method", "viewDetailOriginal", "messageKey", "/sys/profile/:sys.profile.order.failed");
		assertTrue(text, text.contains("<p id=\"moduleName\">系统配置</p>") && text.contains("<dd>排序号更新失败：缺少模块或属性</dd>"));
		assertTrue(go(P + "sysProfileI18nConfig.do", "method", "getModules").contains("\"urlPrefix\":\"/sys/profile/\""));
		String module = go(P + "sysProfileI18nConfig.do", "method", "getMessageByModule", "urlPrefix", "/sys/profile/");
		assertTrue(module, module.contains("\"sys.profile.order.failed\":\"排序号更新失败：缺少模块或属性\""));
		String found = go(P + "sysProfileI18nConfig.do", "method", "getMessageByKeyWord", "keyWord", "排序号更新失败");
		assertTrue(found, found.contains("/sys/profile/:") && found.contains("sys.profile.order.failed"));
		// An empty key word finds nothing and answers an empty JSON object.
		assertEquals("{}", go(P + "sysProfileI18nConfig.do", "method", "getMessageByKeyWord", "keyWord", ""));
		IBaseService cates = (IBaseService) SpringBeanUtil.getBean("sysListshowCategoryService");
		SysListshowCategory cate = new SysListshowCategory();
		cate.setFdName("list" + System.nanoTime());
		cate.setFdModel(TAG);
		cate.setFdPage("/sys/tag/list.jsp");
		String cateId = cates.add(cate);
		// Each field of the category's model is listed with its message key, as
		// bundle:model.field.
		String fields = go(P + "sysListShow.do", "method", "getFields", "modelName", TAG, "fdId", cateId);
		assertTrue(fields, fields.contains("<td>fdName</td><td>sys-tag:sysTagGroup.fdName</td>")
				&& fields.contains("<td>fdOrder</td><td>sys-tag:sysTagGroup.fdOrder</td>"));
		assertTrue(go(P + "sysListShow.do", "method", "getFields", "modelName", "x.Unknown", "fdId", cateId).contains("操作失败"));
		// a list without sortable columns has no sort; a template upload without its file answers status 0
		assertEquals("null", go(P + "sysListShow.do", "method", "getSort", "modelName", TAG, "page", "/sys/tag/list.jsp"));
		assertEquals("{\"status\":\"0\"}", go(P + "sysLoginTemplate.do", "method", "getTemplateInfo"));
		// A preview folder with a subfolder; delPreviewFile is given only the folder name and
		// removes it whole, answering an empty body.
		java.io.File preview = new java.io.File(com.selnotix.kmss.sys.profile.util.LoginTemplateUtil.getAppFolder("p" + System.nanoTime()));
		assertTrue(new java.io.File(preview, "x").mkdirs());
		assertEquals("", go(P + "sysLoginTemplate.do", "method", "delPreviewFile", "directoryPath", preview.getName()));
		assertFalse(preview.exists());
		for (String method : new String[] { "customLogin", "delete" }) {
			// An unknown template name answers "记录不存在或已被删除" for both methods.
			assertTrue(go(P + "sysLoginTemplate.do", "method", method, "name", "none").contains("记录不存在或已被删除"));
		}
		for (String method : new String[] { "clearCache", "startLocaleQuery", "closeLocaleQuery", "clearFileKey" }) {
			// Each of these i18n maintenance methods answers the text "true".
			assertEquals("true", go(P + "sysProfileI18nConfig.do", "method", method));
		}
		// The import template downloads as a readable workbook with at least one sheet.
		assertTrue(new HSSFWorkbook(new ByteArrayInputStream(KmssServer.page("admin", P + "orgImport.do", "method", "downloadTemplet").bytes))
				.getNumberOfSheets() > 0);
	}

	/** A person changes his own password at the tripartite page, under the length the settings ask; its other pages answer "not found". */
	@Test
	public void changesOwnPasswordAtTheTripartitePage() throws Exception {
		KmssServer.start();
		String run = "t" + System.nanoTime(), T = P + "tripartiteAdminChangePwd.do";
		IKmssPasswordEncoder encoder = (IKmssPasswordEncoder) SpringBeanUtil.getBean("passwordEncoder");
		SysOrgPerson person = new SysOrgPerson();
		person.setFdName(run);
		person.setFdLoginName(run);
		// The person's stored password is the encoder's hash of "old" plus run.
		person.setFdPassword(encoder.encodePassword("old" + run));
		IBaseService persons = (IBaseService) SpringBeanUtil.getBean("sysOrgPersonService");
		persons.add(person);
		try (java.sql.Connection lock = KmssServer.loginSettingsLock()) {
			PasswordSecurityConfig config = PasswordSecurityConfig.newInstance();
			String length = config.getDataMap().get("kmssOrgPasswordlength");
			// Minimum length 30: "Aa1!" plus run is at most 4 + 20 = 24 characters, while "Aa1!"
			// plus run twice passes once run has 13 characters or more.
			config.getDataMap().put("kmssOrgPasswordlength", "30");
			config.save();
			String tooShort, saved;
			try {
				tooShort = KmssServer.page(run, T, "method", "saveMyPwd", "fdOldPassword", "old" + run, "fdNewPassword", "Aa1!" + run).body;
				saved = KmssServer.page(run, T, "method", "saveMyPwd", "fdOldPassword", "old" + run, "fdNewPassword", "Aa1!" + run + run).body;
			} finally {
				// The earlier length is restored, as "" when none was stored, before asserting, so
				// a failure leaves settings as they were.
				config.getDataMap().put("kmssOrgPasswordlength", length == null ? "" : length);
				config.save();
			}
			// The answer shows the message text, not its raw key.
			assertTrue(tooShort, tooShort.contains("新密码不符合密码强度要求") && !tooShort.contains("newPwdNotStrength"));
			assertTrue(saved, saved.contains(OK));
		}
		// The stored hash now matches the second, longer password.
		assertTrue(encoder.matches("Aa1!" + run + run, ((SysOrgPerson) persons.findByPrimaryKey(person.getFdId(), null, true)).getFdPassword()));
		for (String method : new String[] { "chgMyPwd", "chgPwdSecure", "chgPwd", "chgInfo", "saveInfo", "savePwd", "loadSuccessPage",
				"changePerson", "updatePerson" }) {
			// Every other method of this page answers "页面不存在" for a plain user.
			assertTrue(method, KmssServer.page(run, T, "method", method).body.contains("页面不存在"));
		}
	}

	/** Two persons recorded online by the online service (nothing in the program calls it at login yet) are counted in the online report. */
	@Test
	public void reportsTheOnlineUsers() throws Exception {
		KmssServer.start();
		String run = "o" + System.nanoTime();
		IBaseService persons = (IBaseService) SpringBeanUtil.getBean("sysOrgPersonService");
		IKmssUserDetailsService users = (IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService");
		ISysLogOnlineService online = (ISysLogOnlineService) SpringBeanUtil.getBean("sysLogOnlineService");
		for (String name : new String[] { run + "a", run + "b" }) {
			SysOrgPerson person = new SysOrgPerson();
			person.setFdName(name);
			person.setFdLoginName(name);
			persons.add(person);
			online.addOrUpdateSysLogOnline(users.buildKMSSUser(person), "127.0.0.1", null);
		}
		JSONObject report = JSON.parseObject(go(P + "maintenance/behavior/behaviorSetting.do", "method", "onlineReport"));
		JSONArray counts = report.getJSONArray("datas");
		// The last count in datas must be at least 2, since others may be online too.
		assertTrue(report.toString(), report.getBooleanValue("state") && counts.getIntValue(counts.size() - 1) >= 2);
		// Exactly the two persons of this run are in the online report records.
		assertEquals(2, ((IBaseService) SpringBeanUtil.getBean("analysisOnlineReportService"))
				.findList("fdPerson.fdName like '" + run + "%'", null).size());
	}

	/** The organisation export: a department and its two persons come back in the workbook, laid out as the import template. */
	@Test
	public void exportsTheOrganisation() throws Exception {
		KmssServer.start();
		String run = "x" + System.nanoTime();
		SysOrgDept dept = new SysOrgDept();
		// The department has no parent, so its full path is just its name.
		dept.setFdName(run);
		((IBaseService) SpringBeanUtil.getBean("sysOrgDeptService")).add(dept);
		for (String name : new String[] { run + "a", run + "b" }) {
			SysOrgPerson person = new SysOrgPerson();
			person.setFdName(name);
			person.setFdLoginName(name);
			person.setFdParent(dept);
			((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService")).add(person);
		}
		byte[] file = KmssServer.page("admin", P + "orgExport.do", "method", "exportData", "exportIds", dept.getFdId()).bytes;
		try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(file))) {
			Sheet depts = book.getSheetAt(0), persons = book.getSheetAt(1);
			// Last row index 2: two header rows and the one department; the persons fall outside
			// the types of the first sheet.
			assertEquals(2, depts.getLastRowNum());
			// A department path without '/' puts its whole name in the department-name column and
			// leaves the organisation column empty.
			assertEquals(run, depts.getRow(2).getCell(1).getStringCellValue());
			assertEquals(3, persons.getLastRowNum());
			assertEquals(run + "a", persons.getRow(2).getCell(0).getStringCellValue());
			assertEquals(run + "b", persons.getRow(3).getCell(0).getStringCellValue());
			// The second person's cell 4 holds the department's path, the parent of both persons.
			assertEquals(run, persons.getRow(3).getCell(4).getStringCellValue());
		}
		// A request without exportIds answers the failure page instead of a workbook.
		assertTrue(KmssServer.pageGet("admin", P + "orgExport.do", "method", "exportData").body.contains("操作失败"));
		// A wrong password answers "false" for the export check.
		assertEquals("false", go(P + "orgExport.do", "method", "checkPassword", "password", "wrong" + run, "exportIds", dept.getFdId()));
	}

	/** An exported department with its two persons, renamed in the workbook and imported as new ones; an empty file is refused. */
	@Test
	public void importsTheOrganisation() throws Exception {
		KmssServer.start();
		String run = "i" + System.nanoTime(), copy = "j" + System.nanoTime();
		SysOrgDept dept = new SysOrgDept();
		dept.setFdName(run);
		((IBaseService) SpringBeanUtil.getBean("sysOrgDeptService")).add(dept);
		for (String name : new String[] { run + "a", run + "b" }) {
			SysOrgPerson person = new SysOrgPerson();
			person.setFdName(name);
			person.setFdLoginName(name);
			person.setFdParent(dept);
			((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService")).add(person);
		}
		byte[] file = KmssServer.page("admin", P + "orgExport.do", "method", "exportData", "exportIds", dept.getFdId()).bytes;
		ByteArrayOutputStream renamed = new ByteArrayOutputStream();
		try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(file))) {
			// Every string cell has run replaced by copy, so the department and persons come in
			// under new names and login names.
			book.forEach(sheet -> sheet.forEach(row -> row.forEach(cell -> {
				if (cell.getCellType() == org.apache.poi.ss.usermodel.Cell.CELL_TYPE_STRING) {
					cell.setCellValue(cell.getStringCellValue().replace(run, copy));
				}
			})));
			for (int i = 2; i < 4; i++) { // the export leaves out the password and the persons here have no sex
				// Column 2 takes a password and column 3 a sex, both needed by the import.
				book.getSheetAt(1).getRow(i).createCell(2).setCellValue("Ab1!" + copy);
				book.getSheetAt(1).getRow(i).createCell(3).setCellValue("男");
			}
			book.write(renamed);
		}
		String page = importFile(renamed.toByteArray());
		assertTrue(page, page.contains("<p id=\"resultMsg\">"));
		// Exactly one department has the copied name.
		assertEquals(1, ((IBaseService) SpringBeanUtil.getBean("sysOrgDeptService")).findList("fdName = '" + copy + "'", null).size());
		List<?> persons = ((IBaseService) SpringBeanUtil.getBean("sysOrgPersonService")).findList("fdLoginName like '" + copy + "%'", "fdLoginName");
		assertEquals(page, 2, persons.size());
		// Sorted by login name, the second person is copy plus "b", and its parent is the copied
		// department.
		assertEquals(copy, ((SysOrgPerson) persons.get(1)).getFdParent().getFdName());
		String refused = importFile(file); // as exported: no password
		// The file as exported has no passwords and is refused with "密码" followed by the error5
		// text.
		assertTrue(refused, refused.contains("密码" + ResourceUtil.getString("sys.profile.orgImport.error5", "sys-profile")));
		// An empty upload answers the empty-file message.
		assertTrue(importFile(new byte[0]).contains("<p id=\"resultMsg\">" + ResourceUtil.getString("sys.profile.orgImport.empty.file", "sys-profile")));
	}

	/** A list's columns: two chosen with their widths are shown in order, the rest offered, and one taken back. */
	@Test
	public void choosesTheListColumns() throws Exception {
		KmssServer.start();
		SysListshowCategory cate = new SysListshowCategory();
		cate.setFdName("cols" + System.nanoTime());
		cate.setFdModel(TAG);
		cate.setFdPage("/sys/tag/list.jsp");
		String cateId = ((IBaseService) SpringBeanUtil.getBean("sysListshowCategoryService")).add(cate), L = P + "sysListShow.do";
		String offered = go(L, "method", "getUnselectedFields", "modelName", TAG, "fdId", cateId); // the category's own columns, none shown yet
		// The ids of the two columns are read from the rows of the offered list.
		String name = column(offered, "fdName"), order = column(offered, "fdOrder");
		// Order first, then name, with widths 80 and 120 matched by position.
		assertTrue(go(L, "method", "selectFields", "selectIds", order + "," + name, "selectWidth", "80,120", "fdId", cateId).contains(OK));
		String selected = go(L, "method", "getSelectedFields", "modelName", TAG, "fdId", cateId);
		// Shown in the order chosen, each with status 1 and its width.
		assertTrue(selected, selected.matches("(?s).*<td>fdOrder</td><td>[^<]*</td><td>1</td><td>80</td>.*<td>fdName</td><td>[^<]*</td><td>1</td><td>120</td>.*"));
		String unselected = go(L, "method", "getUnselectedFields", "modelName", TAG, "fdId", cateId);
		// The columns still offered have status 0, and the chosen name column is no longer
		// offered.
		assertTrue(unselected, unselected.contains("<td>0</td>") && !unselected.contains("<td>fdName</td>"));
		String shown = go(L, "method", "showFields", "modelName", TAG, "fdId", cateId);
		assertTrue(shown, shown.contains("<p id=\"selectIdsLast\">" + order + "," + name + "</p>") && shown.contains("<table id=\"unselectedlist\""));
		// selectIdsLast names the previous choice and selectIds the new one, so the order column
		// is taken back.
		assertTrue(go(L, "method", "selectFields", "selectIdsLast", order + "," + name, "selectIds", name, "fdId", cateId).contains(OK));
		assertTrue(go(L, "method", "showFields", "modelName", TAG, "fdId", cateId).contains("<p id=\"selectIdsLast\">" + name + "</p>"));
		// both again, the last one's width left empty
		assertTrue(go(L, "method", "selectFields", "selectIdsLast", name, "selectIds", order + "," + name, "selectWidth", "90,", "fdId", cateId).contains(OK));
		selected = go(L, "method", "getSelectedFields", "modelName", TAG, "fdId", cateId);
		// The empty width after the comma is kept empty for the name column.
		assertTrue(selected, selected.matches("(?s).*<td>fdOrder</td><td>[^<]*</td><td>1</td><td>90</td>.*<td>fdName</td><td>[^<]*</td><td>1</td><td></td>.*"));
		assertTrue(go(L, "method", "getSelectedFields", "modelName", "x.Unknown", "fdId", cateId).contains("操作失败"));
		// a column saved through its form keeps its category
		String col = com.selnotix.kmss.util.IDGenerator.generateID();
		// Saving a column through its form with fdCategoryId must link it to the category, checked
		// by reading it back.
		assertTrue(go(L, "method", "save", "fdId", col, "fdModelname", TAG, "fdField", "docCreator", "fdSort", "3", "fdStatus", "1",
				"fdCategoryId", cateId).contains(OK));
		SysListShow saved = (SysListShow) ((IBaseService) SpringBeanUtil.getBean("sysListShowService")).findByPrimaryKey(col);
		assertEquals(cateId, saved.getFdCategory() == null ? null : saved.getFdCategory().getFdId());
	}

	/** A list page a module names at the listShowConfig point: its two default columns, shown until columns are chosen. */
	@Test
	public void showsTheDefaultColumnsOfAListPage() throws Exception {
		KmssServer.start();
		// A page path unique to this run, so its category is new.
		String page = "/sys/tag/d" + System.nanoTime() + ".jsp", point = "com.selnotix.kmss.sys.listshow.listShowConfig";
		// the extension as a module's plugin.xml gives it (no module names a list page)
		org.w3c.dom.Element item = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new org.xml.sax.InputSource(
				new java.io.StringReader("<item name=\"listShowConfig\"><param name=\"name\" value=\"tags\"/><param name=\"model\" value=\"" + TAG
						+ "\"/><param name=\"page\" value=\"" + page + "\"/><param name=\"default\" value=\"fdOrder;fdName\"/></item>")))
				.getDocumentElement();
		// The extension is built from the XML item and registered on the listShowConfig point for
		// this page.
		com.selnotix.kmss.framework.plugin.core.support.ExtensionDefinition definition = new com.selnotix.kmss.framework.plugin.core.support.ExtensionDefinition(
				point, TAG, null);
		definition.setElement(item, null);
		((com.selnotix.kmss.framework.plugin.core.support.ExtensionPoint) com.selnotix.kmss.framework.service.plugin.Plugin.getExtensionPoint(point))
				.addExtension(new com.selnotix.kmss.framework.plugin.core.config.Extension(definition, point), null, page);
		com.selnotix.kmss.sys.profile.service.ISysListshowCategoryService cates = (com.selnotix.kmss.sys.profile.service.ISysListshowCategoryService) SpringBeanUtil
				.getBean("sysListshowCategoryService");
		// initCategory makes the category of the page named by the extension.
		cates.initCategory(TAG);
		String cateId = cates.getCategory(TAG, page).getFdId(), L = P + "sysListShow.do";
		String offered = go(L, "method", "getUnselectedFields", "modelName", TAG, "fdId", cateId);
		String defaults = go(L, "method", "getDefaultFields", "modelName", TAG, "fdId", cateId);
		// The default value lists the column ids in the order of the extension's "default"
		// parameter, joined by ';'.
		assertEquals("{\"value\":\"" + column(offered, "fdOrder") + ";" + column(offered, "fdName") + "\"}", defaults);
		String shown = go(L, "method", "showFields", "modelName", TAG, "fdId", cateId);
		// With no columns chosen, the page shows the defaults as the current choice, joined by
		// ','.
		assertTrue(shown, shown.contains("<p id=\"selectIdsLast\">" + column(offered, "fdOrder") + "," + column(offered, "fdName") + "</p>"));
	}

	/** A module's text changed at the i18n screen (the key-word form, merged into the module's texts) is read back; the module is reset to its own texts. */
	@Test
	public void changesAndResetsAModulesText() throws Exception {
		KmssServer.start();
		String run = "t" + System.nanoTime(), I = P + "sysProfileI18nConfig.do", failed = "\"sys.profile.order.failed\":\"";
		java.util.Base64.Encoder b64 = java.util.Base64.getEncoder();
		try {
			// The parameter name is module prefix, key and "default" joined by ':'; its value and
			// methodType are Base64 of UTF-8 text.
			assertEquals("{\"state\":true}", go(I, "method", "saveMessage", "/sys/profile/:sys.profile.order.failed:default",
					b64.encodeToString(("排序号" + run).getBytes(StandardCharsets.UTF_8)), "methodType", b64.encodeToString("keyWord".getBytes())));
			String module = go(I, "method", "getMessageByModule", "urlPrefix", "/sys/profile/");
			// The new text is read back, and other keys of the module are still there, so the
			// change was merged.
			assertTrue(module, module.contains(failed + "排序号" + run + "\"") && module.contains("\"sysProfile.listShow.fields\""));
		} finally {
			// Reset in finally so the module's own texts are back even when an assertion fails.
			assertEquals("true", go(I, "method", "resetI18n", "urlPrefix", "/sys/profile/"));
		}
		assertTrue(go(I, "method", "getMessageByModule", "urlPrefix", "/sys/profile/").contains(failed + "排序号更新失败：缺少模块或属性\""));
		// Without any message parameters saveMessage answers state false.
		assertTrue(go(I, "method", "saveMessage").contains("\"state\":false"));
	}

	/** The login page in use: of two templates (the page of the default one), one made the default, then the other. */
	@Test
	public void switchesTheDefaultLoginTemplate() throws Exception {
		KmssServer.start();
		com.selnotix.kmss.sys.profile.service.ISysLoginTemplateService templates = (com.selnotix.kmss.sys.profile.service.ISysLoginTemplateService) SpringBeanUtil
				.getBean("sysLoginTemplateService");
		// The current default, put back in finally.
		com.selnotix.kmss.sys.profile.model.SysLoginTemplate before = templates.getDefaultTemplate();
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			com.selnotix.kmss.sys.profile.model.SysLoginTemplate template = new com.selnotix.kmss.sys.profile.model.SysLoginTemplate();
			template.setFdKey("k" + System.nanoTime());
			template.setFdName("login" + i);
			// Both templates point at a page of the default kind and start as not default.
			template.setFdJspUrl("/login_single_random.jsp");
			template.setFdSource(1);
			template.setFdDefault(Boolean.FALSE);
			ids[i] = templates.add(template);
		}
		try {
			for (String id : ids) {
				assertTrue(go(P + "sysLoginTemplate.do", "method", "updateDefault", "fdId", id).contains(OK));
				// After each switch the service reports the template just chosen as the default.
				assertEquals(id, templates.getDefaultTemplate().getFdId());
			}
			// Making the second the default took the flag from the first.
			assertFalse(((com.selnotix.kmss.sys.profile.model.SysLoginTemplate) templates.findByPrimaryKey(ids[0], null, true)).getFdDefault());
		} finally {
			if (before != null) {
				templates.updateDefault(before.getFdId());
			}
			templates.delete(ids[0]);
			templates.delete(ids[1]);
		}
	}

	/** A login template package uploaded (its config.ini and page), uploaded again and so replaced; a file not a zip refused. */
	@Test
	public void uploadsAndReplacesALoginTemplate() throws Exception {
		KmssServer.start();
		String id = "up" + System.nanoTime();
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
			out.putNextEntry(new java.util.zip.ZipEntry("config.ini"));
			// config.ini gives the template's id, name and thumbnail; login_config.jsp carries its
			// settings as JSON inside a page comment.
			out.write(("id=" + id + "\nname=Login " + id + "\nthumb=thumb.png\n").getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new java.util.zip.ZipEntry("login.jsp"));
			out.write(("<p>" + id + "</p>").getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new java.util.zip.ZipEntry("login_config.jsp"));
			out.write(("<%-- {\"title\":\"t" + id + "\"} --%>\r\n").getBytes(StandardCharsets.UTF_8));
		}
		com.selnotix.kmss.sys.profile.service.ISysLoginTemplateService templates = (com.selnotix.kmss.sys.profile.service.ISysLoginTemplateService) SpringBeanUtil
				.getBean("sysLoginTemplateService");
		try {
			String page = upload("sysLoginTemplate.do?method=uploadTemplate", id + ".zip", zip.toByteArray());
			// The first upload finds no template with this id and answers a non-empty success
			// message.
			assertTrue(page, page.contains("<p id=\"templateIsExists\">false</p>") && !page.contains("<p id=\"successMessage\"></p>"));
			// The page URL points into the template's folder under /resource/login.
			assertEquals("/resource/login/" + id + "/login.jsp", templates.findByKey(id).getFdJspUrl());
			String again = upload("sysLoginTemplate.do?method=uploadTemplate", id + ".zip", zip.toByteArray());
			java.util.regex.Matcher folder = java.util.regex.Pattern.compile("<p id=\"folderName\">(\\w+)</p>").matcher(again);
			// The second upload names the existing template and the folder the new package was
			// unpacked into.
			assertTrue(again, again.contains("<p id=\"templateId\">" + id + "</p>") && folder.find());
			assertEquals("1", go(P + "sysLoginTemplate.do", "method", "replaceTemplate", "templateId", id, "folderName", folder.group(1)));
			// The unpacked folder replaces the template ("1"); a folder name with "../" is refused
			// ("0").
			assertEquals("0", go(P + "sysLoginTemplate.do", "method", "replaceTemplate", "templateId", id, "folderName", "../x"));
			// its settings (login_config.jsp, kept by the server's file store under kmss.resource.path/login) shown, a logo
			// and a footer kept with them, the package downloaded, the template deleted
			String fdId = templates.findByKey(id).getFdId(), T = P + "sysLoginTemplate.do";
			String custom = go(T, "method", "customLogin", "fdId", fdId);
			// The settings are shown HTML-escaped as JSON holding the title from login_config.jsp
			// and the template's fdId.
			assertTrue(custom, custom.contains("&quot;title&quot;:&quot;t" + id + "&quot;") && custom.contains("&quot;fdId&quot;:&quot;" + fdId));
			// Sends a logo file with a footer text; both are kept with the settings.
			String done = upload("sysLoginTemplate.do?method=customTemplate", "logo.png", new byte[] { 1 }, "fdId", fdId,
					"custom_footInfo_CN", "f" + id);
			assertTrue(done, done.contains(OK));
			custom = go(T, "method", "customLogin", "fdId", fdId);
			assertTrue(custom, custom.contains("&quot;custom_logo&quot;:&quot;logo.png&quot;") && custom.contains("&quot;f" + id + "&quot;"));
			// A logo that is not an image type is refused.
			assertTrue(upload("sysLoginTemplate.do?method=customTemplate", "logo.txt", new byte[] { 1 }, "fdId", fdId).contains("操作失败"));
			java.util.Set<String> files = new java.util.TreeSet<String>();
			try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(
					new ByteArrayInputStream(KmssServer.page("admin", T, "method", "download", "downloadId", fdId).bytes))) {
				for (java.util.zip.ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
					files.add(e.getName());
				}
			}
			// The download holds exactly the three packaged files and the uploaded logo.
			assertTrue(files.toString(), files.equals(new java.util.TreeSet<String>(List.of("config.ini", "login.jsp", "login_config.jsp", "logo.png"))));
			// a logo whose extension is in capitals is taken too
			assertTrue(upload("sysLoginTemplate.do?method=customTemplate", "LOGO2.PNG", new byte[] { 1 }, "fdId", fdId).contains(OK));
			// a template kept in the older folder layout (ui-ext/login) keeps its settings there
			org.apache.commons.io.FileUtils.moveDirectory(new java.io.File(com.selnotix.kmss.sys.profile.util.LoginTemplateUtil.getNewAttFolder(id)),
					new java.io.File(com.selnotix.kmss.sys.profile.util.LoginTemplateUtil.getAttFolder(id)));
			// An empty image file with a new footer still succeeds, and the footer is saved in the
			// older folder layout.
			assertTrue(upload("sysLoginTemplate.do?method=customTemplate", "none.png", new byte[0], "fdId", fdId, "custom_footInfo_CN", "g" + id).contains(OK));
			custom = go(T, "method", "customLogin", "fdId", fdId);
			assertTrue(custom, custom.contains("&quot;g" + id + "&quot;"));
			assertTrue(KmssServer.pageGet("admin", T, "method", "delete", "fdId", fdId).body.contains(OK));
			assertEquals(null, templates.findByKey(id));
			// A file that is not a zip is refused as a template package.
			assertTrue(upload("sysLoginTemplate.do?method=uploadTemplate", "x.txt", new byte[] { 1 }).contains("操作失败"));
		} finally {
			if (templates.findByKey(id) != null) {
				templates.delete(templates.findByKey(id).getFdId());
			}
			com.selnotix.kmss.sys.profile.util.LoginTemplateUtil.deleteTemplateDirectory(id);
		}
	}

	/** A login template package handed to the data bean by its path (as the cloud mall does, in the temp folder) is taken; one elsewhere is refused. */
	@Test
	public void takesALoginTemplatePackageFromTheTempFolderOnly() throws Exception {
		KmssServer.start();
		String id = "tp" + System.nanoTime(), other = "tq" + System.nanoTime();
		com.selnotix.kmss.sys.profile.service.ISysLoginTemplateService templates = (com.selnotix.kmss.sys.profile.service.ISysLoginTemplateService) SpringBeanUtil
				.getBean("sysLoginTemplateService");
		java.io.File inTmp = new java.io.File(System.getProperty("java.io.tmpdir"), id + ".zip"),
				outside = new java.io.File("target", other + ".zip").getAbsoluteFile();
		com.selnotix.kmss.sys.authentication.user.KMSSUser admin = ((IKmssUserDetailsService) SpringBeanUtil.getBean("kmssUserDetailsService"))
				.loadUserByUsername("admin");
		// The data bean is called directly, not through a request, so the admin is set as the
		// current user here and cleared in finally.
		org.springframework.security.core.context.SecurityContextHolder.getContext().setAuthentication(
				new org.springframework.security.authentication.UsernamePasswordAuthenticationToken(admin, null, admin.getAuthorities()));
		try {
			for (java.io.File f : new java.io.File[] { inTmp, outside }) {
				String key = f == inTmp ? id : other;
				try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(f))) {
					out.putNextEntry(new java.util.zip.ZipEntry("config.ini"));
					out.write(("id=" + key + "\nname=Login " + key + "\nthumb=thumb.png\n").getBytes(StandardCharsets.UTF_8));
					out.putNextEntry(new java.util.zip.ZipEntry("login.jsp"));
					out.write(("<p>" + key + "</p>").getBytes(StandardCharsets.UTF_8));
				}
			}
			String taken = String.valueOf(dataOf(inTmp));
			// The package in the temp folder answers status "2" and its template is created.
			assertTrue(taken, taken.contains("\"status\":\"2\"") && templates.findByKey(id) != null);
			String refused = String.valueOf(dataOf(outside));
			// The package outside the temp folder answers status "3" and creates nothing.
			assertTrue(refused, refused.contains("\"status\":\"3\""));
			assertEquals(null, templates.findByKey(other));
		} finally {
			org.springframework.security.core.context.SecurityContextHolder.clearContext();
			for (String key : new String[] { id, other }) {
				if (templates.findByKey(key) != null) {
					templates.delete(templates.findByKey(key).getFdId());
				}
				com.selnotix.kmss.sys.profile.util.LoginTemplateUtil.deleteTemplateDirectory(key);
			}
			inTmp.delete();
			outside.delete();
		}
	}

	/** The login template data bean's answer to a package named by its path, as the cloud mall asks it. */
	static List<?> dataOf(java.io.File zip) throws Exception {
		// Wraps a mock servlet request so the bean reads fileName and filePath as request
		// parameters.
		com.selnotix.kmss.common.actions.RequestContext request = new com.selnotix.kmss.common.actions.RequestContext(
				new org.springframework.mock.web.MockHttpServletRequest());
		request.setParameter("fileName", zip.getName());
		request.setParameter("filePath", zip.getPath());
		return ((com.selnotix.kmss.common.service.IXMLDataBean) SpringBeanUtil.getBean("sysLoginTemplateService")).getDataList(request);
	}

	static String column(String page, String field) {
		// Finds the row whose first cell is the field and captures its fifth cell: in
		// "<tr><td>fdName</td><td>a</td><td>b</td><td>c</td><td>x1</td>" it gives "x1"; the test
		// fails if no row matches.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<tr><td>" + field + "</td>(?:<td>[^<]*</td>){3}<td>(\\w+)</td>").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	static String importFile(byte[] file) throws Exception {
		// Always named org.xls, so the import reads it as the old binary workbook format.
		return upload("orgImport.do?method=importData", "org.xls", file);
	}

	static String upload(String path, String fileName, byte[] file, String... fields) throws Exception {
		// The boundary is unique per call so it cannot occur in the posted data.
		String boundary = "----" + System.nanoTime();
		HttpURLConnection conn = (HttpURLConnection) new URL(KmssServer.start() + P + path).openConnection();
		conn.setRequestMethod("POST");
		// The test server takes this header as the user of the request.
		conn.setRequestProperty("X-Test-As-User", "admin");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			// fields holds names and values in turn, so its length must be even; the file part
			// always comes last, under the name "file".
			for (int i = 0; i < fields.length; i += 2) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n")
						.getBytes(StandardCharsets.UTF_8));
			}
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(file);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		// Status 400 and above reads the error stream, so failure pages come back as text instead
		// of an exception.
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Sends the name-value pairs as the administrator and returns only the body.
	 */
	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
