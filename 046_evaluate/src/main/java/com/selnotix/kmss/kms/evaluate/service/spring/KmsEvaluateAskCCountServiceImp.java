package com.selnotix.kmss.kms.evaluate.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateAskCCountService;

/**
 * 提问统计信息 服务实现类
 */
public class KmsEvaluateAskCCountServiceImp extends BaseServiceImp implements
		IKmsEvaluateAskCCountService {}
