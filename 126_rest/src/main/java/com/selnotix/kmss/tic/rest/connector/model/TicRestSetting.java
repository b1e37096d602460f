/*
 * Persistent model of the connection settings shared by REST functions: an optional HTTP proxy
 * with its credentials and three timeouts, read and written only through plain getters and
 * setters.
 */
package com.selnotix.kmss.tic.rest.connector.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 数据接入-接口设置: HTTP proxy and timeouts (ms) of the interface calls.
 */
public class TicRestSetting extends BaseModel {

	private String fdHttpProxyHost;

	/**
	 * Held as text, not a number; the tests store the port with String.valueOf.
	 */
	private String fdHttpProxyPort;

	private String fdHttpProxyUsername;

	private String fdHttpProxyPassword;

	/**
	 * The three timeouts are boxed Integers, so each may be null when unset; their names match the
	 * connection-request, connect and socket timeouts of Apache's RequestConfig.
	 */
	private Integer fdConnRequestTimeout;

	private Integer fdConnTimeout;

	/**
	 * The tests set only this one, to 20000 ms, leaving the other two null.
	 */
	private Integer fdSoTimeout;

	public String getFdHttpProxyHost() {
		return fdHttpProxyHost;
	}

	public void setFdHttpProxyHost(String fdHttpProxyHost) {
		this.fdHttpProxyHost = fdHttpProxyHost;
	}

	public String getFdHttpProxyPort() {
		return fdHttpProxyPort;
	}

	public void setFdHttpProxyPort(String fdHttpProxyPort) {
		this.fdHttpProxyPort = fdHttpProxyPort;
	}

	public String getFdHttpProxyUsername() {
		return fdHttpProxyUsername;
	}

	public void setFdHttpProxyUsername(String fdHttpProxyUsername) {
		this.fdHttpProxyUsername = fdHttpProxyUsername;
	}

	public String getFdHttpProxyPassword() {
		return fdHttpProxyPassword;
	}

	public void setFdHttpProxyPassword(String fdHttpProxyPassword) {
		this.fdHttpProxyPassword = fdHttpProxyPassword;
	}

	public Integer getFdConnRequestTimeout() {
		return fdConnRequestTimeout;
	}

	public void setFdConnRequestTimeout(Integer fdConnRequestTimeout) {
		this.fdConnRequestTimeout = fdConnRequestTimeout;
	}

	public Integer getFdConnTimeout() {
		return fdConnTimeout;
	}

	public void setFdConnTimeout(Integer fdConnTimeout) {
		this.fdConnTimeout = fdConnTimeout;
	}

	public Integer getFdSoTimeout() {
		return fdSoTimeout;
	}

	public void setFdSoTimeout(Integer fdSoTimeout) {
		this.fdSoTimeout = fdSoTimeout;
	}

	/**
	 * Returns null: no form class is tied to this model.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
