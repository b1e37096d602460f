/*
 * Exposes a diagnostic endpoint at /eureka/test that asks the cloud client for a discovery-center
 * home page URL and then for a module's application name. Spring injects the IEkpCloudClient
 * through the setter. The handler calls two non-public AbstractCloudClient methods by reflection
 * on that instance. Every outcome, including failures, is wrapped in a RestResponse.ok result.
 */
package com.selnotix.kmss.third.mk.controller;

import com.selnotix.kmss.sys.restservice.client.cloud.IEkpCloudClient;
import com.selnotix.kmss.third.mk.cloud.AbstractCloudClient;
import com.selnotix.kmss.web.RestResponse;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/eureka")
public class EurekaController {

	protected final Logger logger = LoggerFactory.getLogger(this.getClass());

	private IEkpCloudClient ekpCloudClient;

	public void setEkpCloudClient(IEkpCloudClient ekpCloudClient) {
		this.ekpCloudClient = ekpCloudClient;
	}

	@RequestMapping(value = "/test", method = {RequestMethod.GET,
			RequestMethod.POST}, produces = "application/json;charset=UTF-8")
	@ResponseBody
	public RestResponse<Object> test(HttpServletRequest request, String hql) {
		// Both request parameters fall back to fixed default names when absent, so a bare GET
		// still runs the lookups.
		String discoveryCenter = request.getParameter("discovery-center");
		String moduleName = request.getParameter("sys-notifybus");
		if (moduleName == null) {
			moduleName = "sys-notifybus";// 应用模块默认名称
		}
		if (discoveryCenter == null) {
			discoveryCenter = "discovery-center";// 发现中心默认名称
		}
		// Without an injected client no lookup happens, and an ok response with null data is
		// returned.
		if (ekpCloudClient != null) {
			try {
				// The methods are looked up on AbstractCloudClient, and setAccessible lets them be
				// invoked although they are not public. Method.invoke throws if the injected
				// client is not an AbstractCloudClient, and the catch below turns that into a
				// response.
				Method homePageMethod = AbstractCloudClient.class.getDeclaredMethod("getMicroServiceHomePageUrl", new Class[]{String.class, String.class});
				homePageMethod.setAccessible(true);
				Object homePageUrl = homePageMethod.invoke(ekpCloudClient, discoveryCenter, null);
				// A null URL ends the request before the app-name lookup. A non-null value that is
				// not a String is neither logged nor rejected.
				if (homePageUrl == null) {
					logger.info("discovery-center 返回数据！");
					return RestResponse.ok(null, discoveryCenter + " 返回数据库是空！");
				} else if (homePageUrl instanceof String) {
					String url = homePageUrl.toString();
					logger.info("从注册中心获取到访问" + discoveryCenter + "获取模块名的URL:{}", url);
				}
				Method moudleNameMethod = AbstractCloudClient.class.getDeclaredMethod("getMicroServiceAppName", new Class[]{String.class});
				moudleNameMethod.setAccessible(true);
				Object appname = moudleNameMethod.invoke(ekpCloudClient, moduleName);
				// When no name is found, the module name that was asked for is returned as the
				// data.
				if (appname == null) {
					return RestResponse.ok(moduleName, "没有获取到应用名称!");
				}
				return RestResponse.ok(appname, moduleName+"获取到应用名称:"+appname);
			} catch (Exception e) {
				logger.error("没发现云端服务客户端!", e);
				return RestResponse.ok(e.toString(), "云端服务客户端异常!");
			}
		}
		return RestResponse.ok(null, "数据信息");
	}

}
