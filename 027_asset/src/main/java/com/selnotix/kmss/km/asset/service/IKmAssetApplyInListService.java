package com.selnotix.kmss.km.asset.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 资产接收列表接口
 * 
 */
public interface IKmAssetApplyInListService extends IBaseService {
}
