/*
 * Adds no methods to the shared asset application service contract.
 */
package com.selnotix.kmss.km.asset.service;

public interface IKmAssetApplyRepairService extends IKmAssetApplyBaseService {
}
