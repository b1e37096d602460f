/*
 * Adds one no-argument operation, add, to the inherited base service contract.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ISysFtsearchJobService extends IBaseService {
	public void add() throws Exception;

}
