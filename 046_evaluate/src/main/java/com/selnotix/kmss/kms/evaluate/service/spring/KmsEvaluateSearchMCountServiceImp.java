/*
 * Implements IKmsEvaluateSearchMCountService entirely through inherited BaseServiceImp behaviour,
 * declaring no members of its own.
 */
package com.selnotix.kmss.kms.evaluate.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.evaluate.service.IKmsEvaluateSearchMCountService;

public class KmsEvaluateSearchMCountServiceImp extends BaseServiceImp
		implements IKmsEvaluateSearchMCountService {
}
