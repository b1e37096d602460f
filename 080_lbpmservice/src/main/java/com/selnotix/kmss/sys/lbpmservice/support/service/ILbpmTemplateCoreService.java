/*
 * Adds nothing beyond ICoreOuterService, so it only gives the template core service its own type.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.service.ICoreOuterService;

public interface ILbpmTemplateCoreService extends ICoreOuterService {
}
