package com.selnotix.kmss.km.asset.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 资产退库列表接口
 * 
 */
public interface IKmAssetApplyReturnListService extends IBaseService {

}
