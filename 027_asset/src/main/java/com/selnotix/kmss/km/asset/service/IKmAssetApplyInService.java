package com.selnotix.kmss.km.asset.service;

/**
 * 资产入库接口
 * 
 */
public interface IKmAssetApplyInService extends IKmAssetApplyBaseService {
}
