/*
 * Declares no methods beyond the base service.
 */
package com.selnotix.kmss.kms.integral.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmsIntegralTitleService extends IBaseService {
	
	
}
