package com.selnotix.kmss.sys.evaluation.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.evaluation.service.ISysEvaluationReplyService;

/**
 * 点评回复服务（bean：sysEvaluationReplyService）
 */
public class SysEvaluationReplyServiceImp extends BaseServiceImp implements
		ISysEvaluationReplyService {

}
