/*
 * Declares a service interface that adds no methods of its own to IBaseService.
 */
package com.selnotix.kmss.kms.ask.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmsAskAdditionService extends IBaseService{

		
}
