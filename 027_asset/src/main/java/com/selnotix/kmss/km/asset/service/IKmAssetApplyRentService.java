package com.selnotix.kmss.km.asset.service;

/**
 * 资产租赁接口
 * 
 */
public interface IKmAssetApplyRentService extends IKmAssetApplyBaseService {

}
