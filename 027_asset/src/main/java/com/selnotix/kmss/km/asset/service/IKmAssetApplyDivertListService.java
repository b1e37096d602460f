package com.selnotix.kmss.km.asset.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 资产转移列表接口
 * 
 */
public interface IKmAssetApplyDivertListService extends IBaseService {

}
