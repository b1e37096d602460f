/*
 * Extended data service that can also delete other records for a given foreign model id.
 */
package com.selnotix.kmss.kms.log.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;

public interface IKmsLogUpdDocService extends IExtendDataService{
	
	public void deleteOther(String fkModelId) throws Exception;
}
