/*
 * Resolves the log context model for a given model id.
 */
package com.selnotix.kmss.kms.log.service;

public interface ILogContextService {

	public IKmsLogContextModel findLogContext(String fdModelId)
			throws Exception;

}
