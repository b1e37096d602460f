package com.selnotix.kmss.km.asset.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 资产盘点明细接口
 * 
 */
public interface IKmAssetApplyInventoryDetailService extends IBaseService {
}
