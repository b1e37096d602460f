/*
 * A service for the log history model that adds nothing to the inherited base service.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.log.service.IKmsLogAppHistoryService;

public class KmsLogAppHistoryServiceImp extends BaseServiceImp implements IKmsLogAppHistoryService {

}
