package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralTypeService;

/**
 *  积分类型
 */
public class KmsIntegralTypeServiceImp extends BaseServiceImp implements IKmsIntegralTypeService {
}
