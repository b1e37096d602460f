package com.selnotix.kmss.kms.evaluate.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 部门评测指标 服务类
 */
public interface IKmsEvaluateDeptCountService extends IBaseService {

}
