/*
 * Declares building an SSO signature from a login id, app key and message id, and validating a
 * ticket, both as fastjson objects.
 */
package com.selnotix.kmss.kms.common.service;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.service.IBaseService;

public interface IKmsSSOService extends IBaseService{

	public JSONObject getSSOSign(String loginId, String appKey, String messageId) throws Exception;

	public JSONObject validateSSOSignature(String ticket)
			throws Exception;
}
