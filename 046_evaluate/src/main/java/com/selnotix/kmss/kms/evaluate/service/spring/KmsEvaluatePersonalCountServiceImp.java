package com.selnotix.kmss.kms.evaluate.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluatePersonalCountService;

/**
 * 个人文档统计服务实现类
 * 
 */
public class KmsEvaluatePersonalCountServiceImp extends BaseServiceImp implements IKmsEvaluatePersonalCountService{

}
