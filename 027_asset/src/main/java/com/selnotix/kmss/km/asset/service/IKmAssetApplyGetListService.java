package com.selnotix.kmss.km.asset.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 资产领用列表接口
 * 
 */
public interface IKmAssetApplyGetListService extends IBaseService {
}
