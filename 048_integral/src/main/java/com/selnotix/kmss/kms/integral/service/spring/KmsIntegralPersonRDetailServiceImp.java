package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralPersonRDetailService;

/**
 * All behaviour comes from BaseServiceImp; nothing is added here.
 */
public class KmsIntegralPersonRDetailServiceImp extends BaseServiceImp implements IKmsIntegralPersonRDetailService {

}
