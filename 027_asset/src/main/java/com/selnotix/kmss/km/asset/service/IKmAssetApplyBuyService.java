package com.selnotix.kmss.km.asset.service;

/**
 * 购买计划接口
 *
 */
public interface IKmAssetApplyBuyService extends IKmAssetApplyBaseService {
}
