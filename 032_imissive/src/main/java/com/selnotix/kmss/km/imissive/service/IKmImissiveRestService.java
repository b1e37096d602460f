package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;

/**
 * Does not extend IBaseService, so it offers only these four calls.
 */
public interface IKmImissiveRestService {

    String notifyMsg(String s) throws Exception;

	/**
	 * Unlike sendPostXml, this post carries no body or token. sendGet takes no data center at all.
	 */
	String sendPost(String url, SysUnitDataCenter dataCenter) throws Exception;

	/**
	 * POST请求，请求表单数据
	 *
	 * @param url
	 * @param jsonString
	 * @param dataCenter
	 * @return
	 */
    String sendPostXml(String url, String jsonString, String tokenStr, SysUnitDataCenter dataCenter)
            throws Exception;

	/**
	 * GET请求，请求表单数据
	 *
	 * @param url
	 * @return
	 */
    String sendGet(String url) throws Exception;
}
