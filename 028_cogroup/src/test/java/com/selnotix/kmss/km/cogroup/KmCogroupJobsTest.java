package com.selnotix.kmss.km.cogroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.Test;

/** The group chat jobs, with the KK server's settings pointing at a server on 127.0.0.1 that answers by the request. */
public class KmCogroupJobsTest {

	/**
	 * Action path that every call in the test goes to.
	 */
	static final String G = "/km/cogroup/kmCogroup.do";

	@Test
	public void asksTheKkServer() throws Exception {
		HttpServer kk = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		kk.createContext("/", x -> {
			InputStream in = x.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0;) {
				body.write(b);
			}
			JSONObject asked = JSONObject.fromObject(body.toString("UTF-8"));
			String path = x.getRequestURI().getPath(), signed = x.getRequestHeaders().getFirst("push-id") + ","
					+ (x.getRequestHeaders().getFirst("push-sign").length() > 0);
			// getGroupInfoByBiz answers groupID "g-<bizType>-<bizId>" with groupState signed,
			// getGroupMessagePage answers pageUrl "/page/<groupId>", and any other path gets
			// result "1".
			String answer = path.endsWith("getGroupInfoByBiz.ajax")
					? "{\"result\":\"0\",\"groupInfo\":{\"groupID\":\"g-" + asked.get("bizType") + "-"
							+ asked.get("bizId") + "\",\"groupState\":\"" + signed + "\"}}"
					: path.endsWith("getGroupMessagePage.ajax")
							? "{\"result\":\"0\",\"pageUrl\":\"/page/" + asked.get("groupId") + "\"}"
							: "{\"result\":\"1\",\"errorMsg\":\"unknown\"}";
			byte[] bytes = answer.getBytes("UTF-8");
			x.sendResponseHeaders(200, bytes.length);
			x.getResponseBody().write(bytes);
			x.close();
		});
		kk.start();
		try {
			KmssServer.start();
			Map<String, String> settings = new HashMap<String, String>();
			// Points innerDomain at the port the fake server was given, ending in a slash.
			settings.put("innerDomain", "http://127.0.0.1:" + kk.getAddress().getPort() + "/");
			settings.put("serverjAuthId", "ekp");
			settings.put("sererrjAuthKey", "secret");
			((ISysAppConfigService) SpringBeanUtil.getBean("sysAppConfigService")).add("com.selnotix.kmss.third.im.kk",
					settings);
			// run makes the bizIds differ from one test run to the next.
			String run = "b" + System.nanoTime();
			for (String n : new String[] { "1", "2" }) {
				JSONObject group = json("getGroupInfoByBiz", "bizType", "review", "bizId", run + n);
				assertEquals("0", group.get("result"));
				assertEquals("g-review-" + run + n, group.get("groupID"));
				assertEquals("ekp,true", group.get("groupState"));
				// getGroupRecord with groupID g1 must reach getGroupMessagePage and come back as
				// "/page/g1".
				assertEquals("/page/g" + n, json("getGroupRecord", "groupID", "g" + n).get("pageUrl"));
			}
			// A missing bizId, an empty groupID, and getCreateGroupInfo with only fdId each return
			// the action's own error message.
			assertEquals("参数不能为空", json("getGroupInfoByBiz", "bizType", "review").get("errorMsg"));
			assertEquals("群id不能为空", json("getGroupRecord", "groupID", "").get("errorMsg"));
			assertEquals("请求参数不能为空!", json("getCreateGroupInfo", "fdId", run).get("errorMsg"));
		} finally {
			// Stops the fake server in finally, so its port is freed even when an assert fails.
			kk.stop(0);
		}
	}

	/**
	 * Puts method=<method> before the given name/value pairs, requests G as admin and parses the
	 * answer body as JSON.
	 */
	static JSONObject json(String method, String... nameValues) throws Exception {
		String[] all = new String[nameValues.length + 2];
		all[0] = "method";
		all[1] = method;
		System.arraycopy(nameValues, 0, all, 2, nameValues.length);
		return JSONObject.fromObject(KmssServer.page("admin", G, all).body);
	}
}
