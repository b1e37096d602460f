package com.selnotix.kmss.third.mall;

import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.third.mall.service.spring.ThirdMallAuthorizeServiceImp;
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
		mall.createContext("/", x -> {
			byte[] body = cates.getBytes("UTF-8");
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
		mall.stop(0);
		assertTrue(go(T, "method", "index", "createUrl", "%2Fx").contains("<span id=\"network\">false</span>"));
		assertTrue(go(P, "method", "listCate", "type", "sys_portal").trim().equals("[]"));
	}

	static String go(String path, String... nameValues) throws Exception {
		return KmssServer.page("admin", path, nameValues).body;
	}
}
