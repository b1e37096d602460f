/*
 * Service type extending IExtendDataService without adding any methods.
 */
package com.selnotix.kmss.elec.core.authentication.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface IElecCoreFaceVerifyLogService extends IExtendDataService {

	
}
