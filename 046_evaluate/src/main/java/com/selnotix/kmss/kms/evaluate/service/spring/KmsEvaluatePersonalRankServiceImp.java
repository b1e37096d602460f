/*
 * Implements IKmsEvaluatePersonalRankService entirely through inherited BaseServiceImp behaviour,
 * declaring no members of its own.
 */
package com.selnotix.kmss.kms.evaluate.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluatePersonalRankService;

public class KmsEvaluatePersonalRankServiceImp extends BaseServiceImp
		implements IKmsEvaluatePersonalRankService {
}
