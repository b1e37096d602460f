package com.selnotix.kmss.kms.evaluate.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateAskPMCountService;

/**
 * 知识评估 问答人维度统计记录 接口实现
 * 
 */
public class KmsEvaluateAskPMCountServiceImp extends BaseServiceImp
		implements IKmsEvaluateAskPMCountService {

}
