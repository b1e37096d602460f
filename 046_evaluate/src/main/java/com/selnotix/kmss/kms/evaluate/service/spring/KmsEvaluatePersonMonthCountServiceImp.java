package com.selnotix.kmss.kms.evaluate.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluatePersonMonthCountService;

/**
 * 知识库优秀发表者月统计服务实现类
 * 
 */
public class KmsEvaluatePersonMonthCountServiceImp extends BaseServiceImp implements IKmsEvaluatePersonMonthCountService{
	

	
}
