/*
 * Contract with one operation that performs the log data initialisation.
 */
package com.selnotix.kmss.kms.log.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmsLogInitDataService extends IBaseService {

	public void updateLogInit() throws Exception;

}
