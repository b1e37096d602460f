package com.selnotix.kmss.km.asset.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 资产处置列表接口
 * 
 */
public interface IKmAssetApplyDealListService extends IBaseService {
}
