package com.selnotix.kmss.kms.evaluate.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 部门提问统计信息 服务类
 */
public interface IKmsEvaluateAskDeptCountService extends IBaseService {

}
