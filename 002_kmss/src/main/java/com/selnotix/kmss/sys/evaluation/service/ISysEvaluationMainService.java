package com.selnotix.kmss.sys.evaluation.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 点评服务
 */
public interface ISysEvaluationMainService extends IBaseService {

}
