/*
 * Extends IBaseService with updateCategoryPre, which returns a String and may throw.
 */
package com.selnotix.kmss.kms.kmaps.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 接口
 * 
 */
public interface IKmsKmapsPreviewService extends IBaseService {
	public String updateCategoryPre() throws Exception;
}
