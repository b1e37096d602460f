/*
 * Marker contract that adds nothing to IBaseService, giving producer core services a distinct
 * type.
 */
package com.selnotix.kmss.kms.lservice.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IProducerCoreService extends IBaseService {
}
