/*
 * Declares no members of its own, so every service method comes from BaseServiceImp.
 */
package com.selnotix.kmss.kms.evaluate.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateDocCountService;

public class KmsEvaluateDocCountServiceImp extends BaseServiceImp implements
		IKmsEvaluateDocCountService {

}
