package com.selnotix.kmss.km.asset.service;

/**
 * 盘点单接口
 * 
 */
public interface IKmAssetApplyInventoryService extends IKmAssetApplyBaseService {

}
