package com.selnotix.kmss.kms.wiki.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 知识百科评价信息 服务类
 */
public interface IKmsWikiEvaluationService extends IBaseService {

	/**
	 * 获取百科评价总分
	 * @param fdId
	 * @return
	 * @throws Exception
	 */
	public Long getWikiEvaluationSum(String fdId) throws Exception;

}
