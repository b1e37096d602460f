/*
 * Adds no methods; every operation is inherited from IBaseService.
 */
package com.selnotix.kmss.kms.kmaps.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmsKmapsCategoryPreService extends IBaseService {

}
