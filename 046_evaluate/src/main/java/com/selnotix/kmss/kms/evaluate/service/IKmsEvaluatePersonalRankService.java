package com.selnotix.kmss.kms.evaluate.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 个人排名表 服务类
 */
public interface IKmsEvaluatePersonalRankService extends IBaseService {

}
