/*
 * Service interface that adds nothing to IBaseService.
 */
package com.selnotix.kmss.sys.authentication.identity.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ISysIdentityValidationService extends IBaseService {
}
