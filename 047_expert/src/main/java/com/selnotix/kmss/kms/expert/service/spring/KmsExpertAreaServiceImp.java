/*
 * A service for expert areas that adds nothing to the base service behaviour it inherits.
 */
package com.selnotix.kmss.kms.expert.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.expert.service.IKmsExpertAreaService;

public class KmsExpertAreaServiceImp extends BaseServiceImp implements
		IKmsExpertAreaService {
}
