package com.selnotix.kmss.sys.evaluation.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 点评回复服务
 */
public interface ISysEvaluationReplyService extends IBaseService {

}
