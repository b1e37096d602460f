package com.selnotix.kmss.kms.evaluate.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateModuleCateCountService;

/**
 * 知识库知识类别统计服务实现类
 * 
 */
public class KmsEvaluateModuleCateCountServiceImp extends BaseServiceImp implements IKmsEvaluateModuleCateCountService{
	
}
