/*
 * Adds one lookup from a participle string to an untyped list to the base service contract.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service;

import com.selnotix.kmss.common.service.IBaseService;

import java.util.List;

public interface ISysFtsearchUserParticipleService extends IBaseService {

	public List findByParticiple(String participle) throws Exception;

}
