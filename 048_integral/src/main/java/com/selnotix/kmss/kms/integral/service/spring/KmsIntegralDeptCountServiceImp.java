/*
 * Department count service with no behaviour of its own; everything comes from the inherited base
 * service.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralDeptCountService;

public class KmsIntegralDeptCountServiceImp extends BaseServiceImp implements
		IKmsIntegralDeptCountService {

}
