package com.selnotix.kmss.sys.evaluation.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.evaluation.service.ISysEvaluationMainService;

/**
 * 点评服务（bean：sysEvaluationMainService）
 */
public class SysEvaluationMainServiceImp extends BaseServiceImp implements
		ISysEvaluationMainService {

}
