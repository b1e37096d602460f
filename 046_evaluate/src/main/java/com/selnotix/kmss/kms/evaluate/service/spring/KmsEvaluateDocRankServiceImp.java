/*
 * An empty subclass, so all of its service behaviour comes from BaseServiceImp.
 */
package com.selnotix.kmss.kms.evaluate.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateDocRankService;

public class KmsEvaluateDocRankServiceImp extends BaseServiceImp implements
		IKmsEvaluateDocRankService {

}
