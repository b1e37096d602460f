package com.selnotix.kmss.sys.portal.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.portal.service.ISysPortalLinkService;

/**
 * Portal link categories (bean "sysPortalLinkService"), read through the base service.
 */
public class SysPortalLinkServiceImp extends BaseServiceImp implements ISysPortalLinkService {
}
