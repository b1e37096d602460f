package com.selnotix.kmss.km.asset.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 资产审批配置接口
 * 
 */
public interface IKmAssetApplyTemplateService extends IBaseService {
}
