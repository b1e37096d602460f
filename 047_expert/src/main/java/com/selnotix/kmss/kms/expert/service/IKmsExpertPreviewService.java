package com.selnotix.kmss.kms.expert.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 分类信息预览
 * 
 * 
 */
public interface IKmsExpertPreviewService extends IBaseService {

	// 更新预览信息
	public String updatePre(String categoryId) throws Exception;

	// 更新专家预览
	public void updateExpertPre() throws Exception;

}
