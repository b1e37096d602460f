/*
 * Carries one package run's state to each handler: the runner, the module's appId, and the wrapped
 * request and response, plus any other values as map entries.
 */
package com.selnotix.kmss.sys.mobile.offline.handler;

import com.selnotix.kmss.sys.mobile.offline.service.spring.SysMobilePackageRunner;
import com.selnotix.kmss.sys.mobile.offline.wrapper.WrapperRequest;
import com.selnotix.kmss.sys.mobile.offline.wrapper.WrapperResponse;

import java.util.HashMap;

/**
 * The typed fields are plain fields, not map entries, so they are absent from get, size, HashMap
 * equality and any copies made from the map.
 */
public class PackageHandlerContext extends HashMap<String, Object> {
	/**
	 * 下载运行的工具类
	 */
	private SysMobilePackageRunner runner;

	public void setRunner(SysMobilePackageRunner runner) {
		this.runner = runner;
	}

	public SysMobilePackageRunner getRunner() {
		return this.runner;
	}

	/**
	 * 预打包模块id
	 */
	private String appId;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * package http request
	 */
	private WrapperRequest request;

	public WrapperRequest getRequest() {
		return request;
	}

	public void setRequest(WrapperRequest request) {
		this.request = request;
	}

	/**
	 * package http response
	 */
	private WrapperResponse response;

	public WrapperResponse getResponse() {
		return response;
	}

	public void setResponse(WrapperResponse response) {
		this.response = response;
	}
}
