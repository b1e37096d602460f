package com.selnotix.kmss.kms.evaluate.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 知识评测结果表 服务类
 */
public interface IKmsAnalyzeResultService extends IBaseService {

}
