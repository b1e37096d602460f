package com.selnotix.kmss.km.asset.service;

/**
 * 资产转移接口
 * 
 */
public interface IKmAssetApplyDivertService extends IKmAssetApplyBaseService {
}
