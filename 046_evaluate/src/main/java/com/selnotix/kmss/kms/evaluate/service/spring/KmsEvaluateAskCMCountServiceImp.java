package com.selnotix.kmss.kms.evaluate.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateAskCMCountService;

/**
 * 知识评估 问答分类维度按月统计记录 接口实现
 *
 */
public class KmsEvaluateAskCMCountServiceImp extends BaseServiceImp
		implements IKmsEvaluateAskCMCountService {}
