package com.selnotix.kmss.km.asset.service;

/**
 * 资产变更申请接口
 * 
 */
public interface IKmAssetApplyChangeService extends IKmAssetApplyBaseService {

}
