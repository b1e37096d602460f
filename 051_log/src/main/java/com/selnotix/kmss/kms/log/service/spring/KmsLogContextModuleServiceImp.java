/*
 * Module log context service that adds nothing to the behavior inherited from BaseServiceImp.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.log.service.IKmsLogContextModuleService;

public class KmsLogContextModuleServiceImp extends BaseServiceImp implements IKmsLogContextModuleService{
	
}
