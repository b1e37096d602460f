package com.selnotix.kmss.tic.rest.connector.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 数据接入查询条件
 */
public interface ITicRestQueryService extends IBaseService {

	/**
	 * True when no query condition belongs to the ticRestMain of the given id.
	 */
	public boolean validateQuery(String fdId) throws Exception;
}
