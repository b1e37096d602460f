package com.selnotix.kmss.kms.expert.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 专家分类预览页面缓存数据信息
 * 
 * 
 */
public interface IKmsExpertCategoryPreviewService extends IBaseService {

}
