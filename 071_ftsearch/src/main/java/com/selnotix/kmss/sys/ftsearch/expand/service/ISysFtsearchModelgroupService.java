/*
 * Adds one lookup from a key string to an untyped list to the base service contract.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

public interface ISysFtsearchModelgroupService extends IBaseService {

	public List getModelgroup(String key) throws Exception;
}
