/*
 * An empty subclass, so all of its service behaviour comes from the inherited BaseServiceImp.
 */
package com.selnotix.kmss.kms.evaluate.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateDocDetailService;

public class KmsEvaluateDocDetailServiceImp extends BaseServiceImp implements
		IKmsEvaluateDocDetailService {

}
