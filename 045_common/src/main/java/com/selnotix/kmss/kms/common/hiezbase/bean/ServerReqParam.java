/*
 * Collects what one outgoing server call needs: the URL, whether to send a token, JSON parameters,
 * headers, token parameters, the expected result class and an empty-data flag. Chained methods
 * build it up. The add methods ignore blank keys and null or blank values, create their maps on
 * first use and keep the first value given for a key, so later additions never override earlier
 * ones. toString renders every field.
 */
package com.selnotix.kmss.kms.common.hiezbase.bean;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 请求服务所需参数信息
 */
public class ServerReqParam {
	/**
	 * Only the URL is required; both flags start false and every map starts null.
	 */
	public ServerReqParam(String url) {
		this.url = url;
	}

	/**
	 * 请求地址
	 */
	private String url;
	/**
	 * 是否需要token false：不需要，true需要
	 */
	private boolean tokenReq;
	/**
	 * 请求的参数
	 */
	private Map<String, Object> paramMap;
	/**
	 * 请求的header头
	 */
	private Map<String, String> headerMap;
	/**
	 * 获取token时候参数
	 */
	private Map<String, String> tokenMap;
	/**
	 * 返回结果的类型
	 */
	private Class rtType;
	/** 数据为空 */
	private boolean dataEmpty;
	/**
	 * 请求地址
	 * @param url
	 * @return
	 */
	public ServerReqParam url(String url) {
		this.url = url;
		return this;
	}

	/**
	 * 标记数据为空
	 * @return
	 */
	public ServerReqParam dataEmpty() {
		// Nothing here clears this flag once it is set, and the same holds for tokenReq.
		this.dataEmpty = Boolean.TRUE;
		return this;
	}

	public boolean isDataEmpty() {
		return dataEmpty;
	}
	/**
	 * 是携带token的请求
	 * @return
	 */
	public ServerReqParam tokenReq() {
		this.tokenReq = Boolean.TRUE;
		return this;
	}

	/**
	 * 请求的json参数
	 * @param key
	 * @param val
	 * @return
	 */
	public ServerReqParam addParam(String key, Object val) {
		// A blank key or a null value is dropped without error.
		if (StringUtils.isBlank(key) || null == val) {
			return this;
		}
		if (null == paramMap) {
			paramMap = new HashMap<String, Object>();
		}
		// The first value wins; e.g. addParam("a",1).addParam("a",2) leaves a=1.
		if (!paramMap.containsKey(key)) {
			paramMap.put(key, val);
		}
		return this;
	}

	/**
	 * 请求的json参数
	 * @param paramMap
	 * @return
	 */
	public ServerReqParam addParams(Map<String, Object> paramMap) {
		if (MapUtils.isEmpty(paramMap)) {
			return this;
		}
		// The map is created before any entry is checked, so a non-empty input whose keys are all
		// blank still leaves an empty, non-null map.
		if (null == this.paramMap) {
			this.paramMap = new HashMap<String, Object>();
		}
		for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
			this.addParam(entry.getKey(), entry.getValue());
		}
		return this;
	}

	/**
	 * heads头信息
	 * @param key
	 * @param val
	 * @return
	 */
	public ServerReqParam addHeader(String key, String val) {
		// Unlike parameters, a header is also rejected when its value is blank, not only when it
		// is null.
		if (StringUtils.isBlank(key) || StringUtils.isBlank(val)) {
			return this;
		}
		if (null == headerMap) {
			headerMap = new HashMap<String, String>();
		}
		// As with parameters, the first value for a header name is kept and later ones are
		// ignored.
		if (!headerMap.containsKey(key)) {
			headerMap.put(key, val);
		}
		return this;
	}

	/**
	 * heads 头信息
	 * @param headerMap
	 * @return
	 */
	public ServerReqParam addHeaders(Map<String, String> headerMap) {
		if (MapUtils.isEmpty(headerMap)) {
			return this;
		}
		// As in addParams, an input that is rejected entry by entry still leaves an empty map.
		if (null == this.headerMap) {
			this.headerMap = new HashMap<String, String>();
		}
		for (Map.Entry<String, String> entry : headerMap.entrySet()) {
			this.addHeader(entry.getKey(), entry.getValue());
		}
		return this;
	}

	/**
	 * Replaces the whole map instead of merging, and stores the caller's map reference as given.
	 */
	public void setTokenMap(Map<String, String> tokenMap) {
		this.tokenMap = tokenMap;
	}

	/**
	 * 设置返回类型
	 * @param rtnType
	 * @return
	 */
	public <T> ServerReqParam rtType(Class<T> rtnType) {
		// Only the Class is stored; getRtType returns a raw Class, so the type parameter is not
		// carried through to the reader.
		this.rtType = rtnType;
		return this;
	}

	public String getUrl() {
		return url;
	}

	public boolean isTokenReq() {
		return tokenReq;
	}

	public Map<String, Object> getParamMap() {
		return paramMap;
	}

	public Map<String, String> getHeaderMap() {
		return headerMap;
	}

	public Map<String, String> getTokenMap() {
		return tokenMap;
	}

	public Class getRtType() {
		return rtType;
	}

	@Override
	public String toString() {
		// Prints the full contents of the parameter, header and token maps.
		return "请求信息: {" +
				"url='" + url + '\'' +
				", tokenReq=" + tokenReq +
				", paramMap=" + paramMap +
				", headerMap=" + headerMap +
				", tokenMap=" + tokenMap +
				", rtType=" + rtType +
				", dataEmpty=" + dataEmpty +
				'}';
	}
}
