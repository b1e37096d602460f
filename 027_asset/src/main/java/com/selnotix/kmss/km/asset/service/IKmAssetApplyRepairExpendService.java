package com.selnotix.kmss.km.asset.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 资产维修明细接口
 * 
 */
public interface IKmAssetApplyRepairExpendService extends IBaseService {
}
