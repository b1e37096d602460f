/*
 * Base service for context categories that also resolves log contexts by model id.
 */
package com.selnotix.kmss.kms.log.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmsLogContextCategoryService extends IBaseService, ILogContextService {

}
