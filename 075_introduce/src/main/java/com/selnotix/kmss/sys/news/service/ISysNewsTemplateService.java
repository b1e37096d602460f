package com.selnotix.kmss.sys.news.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * News categories (bean "sysNewsTemplateService").
 */
public interface ISysNewsTemplateService extends IBaseService {
}
