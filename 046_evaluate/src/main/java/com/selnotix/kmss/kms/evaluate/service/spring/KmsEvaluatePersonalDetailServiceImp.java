/*
 * Service implementation that adds nothing of its own and relies entirely on the inherited base
 * service methods.
 */
package com.selnotix.kmss.kms.evaluate.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluatePersonalDetailService;

@SuppressWarnings("serial")
public class KmsEvaluatePersonalDetailServiceImp extends BaseServiceImp implements IKmsEvaluatePersonalDetailService{

}
