/*
 * Base-service contract for search document logs, with no extra members.
 */
package com.selnotix.kmss.kms.log.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmsLogSearchDocService extends IBaseService {

}
