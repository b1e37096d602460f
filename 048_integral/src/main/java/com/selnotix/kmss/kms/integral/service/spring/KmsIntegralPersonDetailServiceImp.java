/*
 * Person detail service with no behavior of its own beyond the inherited base service.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralPersonDetailService;

public class KmsIntegralPersonDetailServiceImp extends BaseServiceImp implements IKmsIntegralPersonDetailService {

}
