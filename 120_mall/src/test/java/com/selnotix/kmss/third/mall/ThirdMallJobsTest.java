package com.selnotix.kmss.third.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.cluster.ClusterBehindLicence;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.third.mall.model.ThirdMallAuthorize;
import com.selnotix.kmss.third.mall.service.spring.ThirdMallAuthorizeServiceImp;
import com.selnotix.kmss.third.mall.util.MallUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

/** The mall jobs as the administrator, the mall (third.mall.urlPrefix) answered on 127.0.0.1. */
public class ThirdMallJobsTest {

	static final String P = "/third/mall/thirdMallPortal.do", T = "/third/mall/thirdMallTemplate.do";

	@Test
	public void readsTheMall() throws Exception {
		String run = "mall" + System.nanoTime();
		String cates = "{\"data\":[{\"fdId\":\"" + run + "1\",\"cateType\":\"t\",\"versionId\":\"v1\",\"pic\":\"/p1.png\",\"mobilePic\":\"m1\"},{\"fdId\":\"" + run
				+ "2\",\"cateType\":\"t\",\"versionId\":\"v2\",\"pic\":\"\",\"mobilePic\":\"\"}]}";
		HttpServer mall = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		boolean[] grants = { false };
		mall.createContext("/", x -> {
			// the mall's sign-in service (kmReuseAuthorize) refuses, then grants: a token named after the run (and the step that asked)
			String token = run + (String.valueOf(x.getRequestURI().getQuery()).contains("refreshToken") ? "r" : "");
			byte[] body = (!x.getRequestURI().getPath().contains("Authorize") ? cates : grants[0] ? "{\"errcode\":0,\"access_token\":\""
					+ token + "\",\"refresh_token\":\"" + token + "\"}" : "{\"errcode\":1,\"errmsg\":\"refused\"}").getBytes("UTF-8");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		mall.start();
		KmssServer.start();
		ThirdMallAuthorizeServiceImp service = (ThirdMallAuthorizeServiceImp) SpringBeanUtil.getBean("thirdMallAuthorizeService");
		service.setMallUrlPrefix("http://127.0.0.1:" + mall.getAddress().getPort() + "/");
		service.afterPropertiesSet();
		String list = go(P, "method", "listCate", "type", "sys_portal");
		assertTrue(list, list.contains("cateId=" + run + "1&cateType=t") && list.contains("cateId=" + run + "2&cateType=t"));
		// two templates fill a page of two, so a "more" entry follows them; the picture is read on the mall
		String data = go(P, "method", "listData", "type", "sys_portal", "rowsize", "2");
		assertTrue(data, data.contains(run + "2") && data.contains("\"pic\":\"http://127.0.0.1:" + mall.getAddress().getPort() + "/p1.png\"")
				&& data.contains("\"fdId\":\"more\"") && data.contains("\"versionId\":\"v2\""));
		// the industries link to their templates, the first one chosen; a page of templates gets its pictures from the mall
		String industries = go(T, "method", "listIndustry", "type", "0");
		String rows = go(T, "method", "getList", "rowsize", "2", "type", "1");
		assertTrue(industries, industries.contains("industryId=" + run + "1\",\"selected\":true") && industries.contains("industryId=" + run + "2\""));
		assertTrue(rows, rows.contains("downloadPic&fdId=m1\"") && rows.contains("\"fdId\":\"more\"") && rows.contains(run + "2"));
		String index = go(T, "method", "index", "createUrl", "%2Fsys%2F" + run);
		assertTrue(index, index.contains("<span id=\"createUrl\">/sys/" + run + "</span>")
				&& index.contains("<span id=\"network\">true</span>"));
		assertTrue(go(T, "method", "index").contains("<span id=\"network\">true</span>"));
		String page = go(T, "method", "getDataList", "type", "1");
		assertTrue(page, page.contains("/km/reuse/mobile/kmReusePublicMobileAction.do?method=downloadPic&fdId=/p1.png\"")
				&& page.contains("\"status\":\"2\"") && page.contains(run + "2"));
		// the template is fetched from the mall; no portal parser is registered for the type, and an id leaving the temp folder is refused
		assertTrue(go(P, "method", "downloadTmpl", "type", "sys_portal", "fdId", run).contains("type=sys_portal"));
		assertTrue(go(P, "method", "downloadTmpl", "type", "sys_portal", "fdId", "../" + run).contains("fdId=../" + run));
		assertTrue(go("/third/mall/thirdMallAuthorize.do", "method", "authorize").contains("<span id=\"errmsg\">refused</span>"));
		String code = MallUtil.encrypt(MallUtil.getCustomerId() + ";" + run, MallUtil.getCustomerId());
		String token = go("/third/mall/thirdMallAuthorize.do", "method", "callback", "code", code, "fdBusKeys", "sys_xform");
		assertTrue(token, token.contains("\"errcode\":20001") && token.contains("refused"));
		// a code not issued for this client is refused before the mall is asked
		assertTrue(go("/third/mall/thirdMallAuthorize.do", "method", "callback", "code", "x").contains("clientId"));
		// the granting mall: authorize sends the browser on to it, callback saves its tokens, the refresh task (sys/quartz) renews them
		grants[0] = true;
		KmssServer.Response sent = KmssServer.page("admin", "/third/mall/thirdMallAuthorize.do", "method", "authorize");
		assertTrue(sent.status + " " + sent.location, sent.status == 302 && sent.location.contains("response_type=code"));
		assertTrue(go("/third/mall/thirdMallAuthorize.do", "method", "callback", "code", code, "fdBusKeys", "sys_xform")
				.contains("\"accessToken\":\"" + run + "\""));
		assertTrue(go(T, "method", "index", "createUrl", "%2Fx").contains("<span id=\"isAuth\">true</span>"));
		ClusterBehindLicence.start();
		String Q = "/sys/quartz/sys_quartz_job/sysQuartzJob.do";
		assertTrue(go(Q, "method", "systemInit").contains("定时任务初始化成功"));
		assertTrue(go(Q, "method", "run", "fdJobService", "thirdMallAuthorizeService", "fdJobMethod", "refreshAccessToken")
				.contains("已安排运行当前定时任务"));
		String renewed = null;
		for (int i = 0; i < 300 && !(run + "r").equals(renewed); i++) {
			Thread.sleep(100);
			renewed = ((ThirdMallAuthorize) service.findClientAuthorize(MallUtil.getCustomerId()).get(0)).getFdAccessToken();
		}
		assertEquals(run + "r", renewed);
		assertTrue(go("/third/mall/thirdMallAuthorize.do", "method", "disableMall").contains("{\"errcode\":0}"));
		assertTrue(go(T, "method", "index", "createUrl", "%2Fx").contains("<span id=\"isAuth\">false</span>"));
		mall.stop(0);
		assertTrue(go(T, "method", "index", "createUrl", "%2Fx").contains("<span id=\"network\">false</span>"));
		assertTrue(go(P, "method", "listCate", "type", "sys_portal").trim().equals("[]"));
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
