/*
 * Base-service contract for log context modules, declaring no extra members.
 */
package com.selnotix.kmss.kms.log.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmsLogContextModuleService extends IBaseService {

}
