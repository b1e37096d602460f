/*
 * Persistent model of one REST function, adding the request address, method and parameters to the
 * shared function base, plus links to an authorisation model and a connection setting.
 */
package com.selnotix.kmss.tic.rest.connector.model;

import com.selnotix.kmss.tic.core.common.model.TicCoreFuncBase;

/**
 * 数据接入-接口配置: request URL, method and parameters of one REST function, with its OAuth and HTTP settings.
 */
public class TicRestMain extends TicCoreFuncBase {

	/**
	 * The tests give it {id}-style placeholders that the call's url entries fill.
	 */
	private String fdReqURL;

	private String fdReqMethod;

	/**
	 * JSON text; the tests store a header list in it.
	 */
	private String fdReqParam;

	/**
	 * Boxed Boolean; may be null as well as true or false.
	 */
	private Boolean fdOauthEnable;

	private TicRestAuth ticRestAuth;

	/**
	 * Optional link; the tests route a function through a proxy only when a setting with proxy
	 * fields is attached here.
	 */
	private TicRestSetting ticRestSetting;

	public String getFdReqURL() {
		return fdReqURL;
	}

	public void setFdReqURL(String fdReqURL) {
		this.fdReqURL = fdReqURL;
	}

	public String getFdReqMethod() {
		return fdReqMethod;
	}

	public void setFdReqMethod(String fdReqMethod) {
		this.fdReqMethod = fdReqMethod;
	}

	public String getFdReqParam() {
		return fdReqParam;
	}

	public void setFdReqParam(String fdReqParam) {
		this.fdReqParam = fdReqParam;
	}

	public Boolean getFdOauthEnable() {
		return fdOauthEnable;
	}

	public void setFdOauthEnable(Boolean fdOauthEnable) {
		this.fdOauthEnable = fdOauthEnable;
	}

	public TicRestAuth getTicRestAuth() {
		return ticRestAuth;
	}

	public void setTicRestAuth(TicRestAuth ticRestAuth) {
		this.ticRestAuth = ticRestAuth;
	}

	public TicRestSetting getTicRestSetting() {
		return ticRestSetting;
	}

	public void setTicRestSetting(TicRestSetting ticRestSetting) {
		this.ticRestSetting = ticRestSetting;
	}
}
