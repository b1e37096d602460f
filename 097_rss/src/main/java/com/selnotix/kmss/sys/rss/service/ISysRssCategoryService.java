/*
 * Service interface for RSS categories, adding nothing to IBaseService.
 */
package com.selnotix.kmss.sys.rss.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ISysRssCategoryService extends IBaseService {
}
