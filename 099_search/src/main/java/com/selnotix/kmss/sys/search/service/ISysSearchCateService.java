package com.selnotix.kmss.sys.search.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 组（文件夹）
 * 
 *
 */
public interface ISysSearchCateService extends IBaseService {
	
}
