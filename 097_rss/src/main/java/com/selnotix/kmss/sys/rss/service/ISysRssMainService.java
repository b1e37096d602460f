/*
 * Service interface for RSS feed entries, adding nothing to IBaseService.
 */
package com.selnotix.kmss.sys.rss.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ISysRssMainService extends IBaseService {
}
