/*
 * Implements IKmsLogSearchHistoryService purely through inherited BaseServiceImp behaviour, adding
 * no members of its own.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.log.service.IKmsLogSearchHistoryService;

public class KmsLogSearchHistoryServiceImp extends BaseServiceImp implements
		IKmsLogSearchHistoryService {

	
	
}
