/*
 * Entry service that relies entirely on BaseServiceImp for its operations, with no overrides.
 */
package com.selnotix.kmss.sys.rss.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.rss.service.ISysRssMainService;

public class SysRssMainServiceImp extends BaseServiceImp implements
		ISysRssMainService {
}
