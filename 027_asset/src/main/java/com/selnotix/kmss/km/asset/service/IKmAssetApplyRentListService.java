package com.selnotix.kmss.km.asset.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 租赁列表接口
 * 
 */
public interface IKmAssetApplyRentListService extends IBaseService {
}
