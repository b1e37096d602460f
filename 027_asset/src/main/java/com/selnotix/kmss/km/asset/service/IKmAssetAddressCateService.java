package com.selnotix.kmss.km.asset.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 资产地点分类定义接口
 * 
 */
public interface IKmAssetAddressCateService extends IBaseService {
}
