package com.selnotix.kmss.km.asset.service;

/**
 * 资产退库接口
 * 
 */
public interface IKmAssetApplyReturnService extends IKmAssetApplyBaseService {
}
