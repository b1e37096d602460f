package com.selnotix.kmss.km.asset.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 资产分类接口
 *
 */
public interface IKmAssetCategoryService extends IBaseService {
}
