package com.selnotix.kmss.kms.evaluate.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 查询月度信息 服务类
 */
public interface IKmsEvaluateSearchMCountService extends IBaseService {

}
