/*
 * Base service that also resolves a log context model from a model id.
 */
package com.selnotix.kmss.kms.log.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmsLogCommonContextService extends IBaseService, ILogContextService{

}
