/*
 * Adds one no-argument void update operation to the base service contract.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 修改文档阅读次数
 */
public interface IsysFtsearchDocReadCountService extends IBaseService {
	public void updateIndexDocReadCount() throws Exception;
}
