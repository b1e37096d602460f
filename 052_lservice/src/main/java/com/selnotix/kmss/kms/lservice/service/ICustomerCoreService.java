/*
 * Marker contract that adds nothing to ICoreOuterService, giving customer core services their own
 * type.
 */
package com.selnotix.kmss.kms.lservice.service;

import com.selnotix.kmss.common.service.ICoreOuterService;

public interface ICustomerCoreService extends ICoreOuterService {
}
