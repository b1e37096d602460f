package com.selnotix.kmss.km.imeeting.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 会议资源分类 Service接口
 */
public interface IKmImeetingResCategoryService extends IBaseService {
	
}
