/*
 * Marker service contract adding nothing to the base service's operations.
 */
package com.selnotix.kmss.km.asset.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmAssetApplyChangeListService extends IBaseService {
}
