/*
 * Calls the /data, /api, SOAP and /vcode endpoints through the test server and reads their JSON,
 * image or file answers. The data test builds a small category tree and asks the tree bean for the
 * children of its top. It deletes the records in finally, children before parent. The login tests
 * create the token key file when it is absent, then decrypt the returned session id to recover the
 * token and ask which login name owns it. The SOAP test runs the REST login test first, so the
 * server is started and the key exists.
 */
package com.selnotix.kmss.web.springmvc;

import static com.selnotix.kmss.test.KmssServer.page;
import static com.selnotix.kmss.test.KmssServer.pageGet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.sso.ILoginWebserviceService;
import com.selnotix.kmss.sys.authentication.token.LRTokenGenerator;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.rss.model.SysRssCategory;
import com.selnotix.kmss.sys.webservice2.SysWebserviceJobsTest;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.DESEncrypt;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/** The REST controllers at their mapped paths, through the dispatcher's annotated handler mapping. */
public class RestControllersTest {

	/**
	 * Base path of the login service; each call appends its method name.
	 */
	static final String LOGIN = "/api/sys-authentication/loginService/";

	/** /data answers are wrapped in RestResponse; datajson lists the nodes of a data bean. */
	@Test
	public void dataControllerListsBeanData() throws Exception {
		KmssServer.start();
		IBaseService categories = (IBaseService) SpringBeanUtil.getBean("sysRssCategoryService");
		// The nanosecond suffix keeps names unique across runs, so the checks below see only this
		// tree.
		String n = "c" + System.nanoTime();
		SysRssCategory top = category(categories, n, null, 1);
		SysRssCategory one = category(categories, n + "a", top, 1), two = category(categories, n + "b", top, 2);
		try {
			// Asks the tree bean for the children of top; the a child, saved first with order 1,
			// comes back first.
			JSONObject r = json(pageGet("admin", "/data/sys-common/datajson", "s_bean", "sysRssCategoryTreeService",
					"selectdId", top.getFdId()).body);
			assertTrue(r.getBoolean("success"));
			JSONArray data = r.getJSONArray("data");
			assertEquals(2, data.size());
			assertEquals(n + "a", data.getJSONObject(0).getString("text"));
			assertEquals(two.getFdId(), data.getJSONObject(1).getString("value"));
			// Without s_bean the answer is still the wrapper, with success false and the message
			// text.
			r = json(pageGet("admin", "/data/sys-common/datajson").body);
			assertFalse(r.getBoolean("success"));
			assertEquals("参数s_bean不能为空！", r.getString("msg"));
			r = json(pageGet("admin", "/data/sys-authentication/sysAuthenticationSession/clearIndexCache").body);
			assertTrue(r.getBoolean("success"));
			// An unmapped /data path answers with the dispatcher's no-handler text.
			assertTrue(pageGet("admin", "/data/sys-common/nothing").body.contains("No handler for GET"));
		} finally {
			// Children go before their parent.
			categories.delete(one.getFdId());
			categories.delete(two.getFdId());
			categories.delete(top.getFdId());
		}
	}

	/** /api answers are the result itself: a login session id, and the login name of a token. */
	@Test
	public void loginServiceAnswersTokens() throws Exception {
		KmssServer.start();
		// The login service needs the LRToken key file under the config path; it is generated only
		// when missing and reused after that.
		File key = new File(ConfigLocationsUtil.getKmssConfigPath() + "/LRToken");
		if (!key.exists()) {
			LRTokenGenerator generator = new LRTokenGenerator();
			generator.generateKeys();
			generator.setCookieName("LRToken");
			generator.setDomain("127.0.0.1");
			generator.storeToKeyFile(key.getPath());
		}
		// The /api answer is the result object itself, with result and sessionId fields, not a
		// RestResponse wrapper.
		JSONObject r = json(page("admin", LOGIN + "getLoginSessionId", "loginName", "admin").body);
		assertTrue(r.getBoolean("result"));
		// The session id is Base64 of DES-encrypted text; decrypting it gives parameter text whose
		// id value is the token.
		String plain = new DESEncrypt().decryptString(
				new String(Base64.getDecoder().decode(r.getString("sessionId")), StandardCharsets.UTF_8));
		// Takes everything after &id=, so this relies on id being the last parameter in the
		// decrypted text.
		String token = plain.substring(plain.indexOf("&id=") + 4);
		r = json(page("admin", LOGIN + "getTokenLoginName", "token", token).body);
		assertTrue(r.getBoolean("result"));
		assertEquals("admin", r.getString("loginName"));
		// An unknown login name gives an empty session id.
		r = json(page("admin", LOGIN + "getLoginSessionId", "loginName", "nobody" + System.nanoTime()).body);
		assertEquals("", r.getString("sessionId"));
		// An empty token is refused with result false and a message.
		r = json(page("admin", LOGIN + "getTokenLoginName", "token", "").body);
		assertFalse(r.getBoolean("result"));
		assertEquals("token不能为空", r.getString("errorMsg"));
	}

	/** The login SOAP service: a login session id for a login name, and the login name of its token. */
	@Test
	public void loginSoapServiceAnswersTokens() throws Exception {
		// Runs the REST test first so the server is up and the key file exists before the SOAP
		// client is built.
		loginServiceAnswersTokens();
		String bean = "loginWebserviceService";
		// Builds a SOAP client for the bean, with an account from the web service test helpers.
		ILoginWebserviceService login = SysWebserviceJobsTest.client(ILoginWebserviceService.class, bean,
				SysWebserviceJobsTest.account(bean, null));
		String plain = new DESEncrypt().decryptString(new String(
				Base64.getDecoder().decode(login.getLoginSessionId("admin").getSessionId()), StandardCharsets.UTF_8));
		assertEquals("admin", login.getTokenLoginName(plain.substring(plain.indexOf("&id=") + 4)).getLoginName());
		// The same helper class checks that this call is refused in the case it sets up.
		SysWebserviceJobsTest.assertRefused(ILoginWebserviceService.class, bean, p -> p.getLoginSessionId("admin"));
	}

	/** /vcode draws the login verification code; other paths are files. */
	@Test
	public void vcodeDrawsAnImage() throws Exception {
		// No user is passed, so the image is fetched without a login.
		KmssServer.Response r = KmssServer.get(null, "/vcode");
		assertEquals(200, r.status);
		// The body is read as text, so the first PNG byte shows either as itself or as the
		// replacement character.
		assertTrue(r.body.startsWith("\u0089PNG") || r.body.startsWith("\ufffdPNG"));
		// a path no controller takes is a file of the web application
		assertEquals(200, pageGet("admin", "/sys/readlog/mobile/nav.json").status);
	}

	/**
	 * Saves a category under the given parent, or as a top one when parent is null, and returns it
	 * with its fdId set by the service.
	 */
	static SysRssCategory category(IBaseService categories, String name, SysRssCategory parent, int order)
			throws Exception {
		SysRssCategory category = new SysRssCategory();
		category.setFdName(name);
		category.setFdParent(parent);
		category.setFdOrder(order);
		categories.add(category);
		return category;
	}

	static JSONObject json(String body) {
		return JSONObject.fromObject(body);
	}
}
