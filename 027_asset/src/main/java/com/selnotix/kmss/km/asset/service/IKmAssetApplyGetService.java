package com.selnotix.kmss.km.asset.service;

/**
 * 资产领用接口
 * 
 */
public interface IKmAssetApplyGetService extends IKmAssetApplyBaseService {
}
