package com.selnotix.kmss.sys.portal.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * Portal links (bean "sysPortalLinkService").
 */
public interface ISysPortalLinkService extends IBaseService {
}
