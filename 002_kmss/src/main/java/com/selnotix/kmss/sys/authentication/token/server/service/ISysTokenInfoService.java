/*
 * Service contract for token records: adding one from configuration and returning a String,
 * incrementing a token's visit count, and updating invalidation for several ids.
 */
package com.selnotix.kmss.sys.authentication.token.server.service;

import com.selnotix.kmss.sys.authentication.token.server.model.SysTokenInfo;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface ISysTokenInfoService extends IExtendDataService {

	String addByTokenConfig(SysTokenInfo tokenInfo) throws Exception;

	/**
	 * 增加访问次数
	 */
	public Integer addVisitCount(String token);

	public Integer updateMoreInvalidation(String[] ids) throws Exception;
}
