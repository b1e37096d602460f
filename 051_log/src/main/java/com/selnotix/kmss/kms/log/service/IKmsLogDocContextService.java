/*
 * Base service for document contexts that also resolves log contexts by model id.
 */
package com.selnotix.kmss.kms.log.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmsLogDocContextService extends IBaseService , ILogContextService{

}
