package com.selnotix.kmss.km.asset.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 资产维修列表接口
 * 
 */
public interface IKmAssetApplyRepairListService extends IBaseService {
}
