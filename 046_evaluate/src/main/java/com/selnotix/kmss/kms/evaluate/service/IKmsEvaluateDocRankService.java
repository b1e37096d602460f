package com.selnotix.kmss.kms.evaluate.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 文档排名表 服务类
 */
public interface IKmsEvaluateDocRankService extends IBaseService {

}
