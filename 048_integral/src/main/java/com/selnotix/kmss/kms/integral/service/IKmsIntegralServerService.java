/*
 * Adds a query for every started KmsIntegralServer on top of the base service.
 */
package com.selnotix.kmss.kms.integral.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.integral.model.KmsIntegralServer;

import java.util.List;

public interface IKmsIntegralServerService extends IBaseService {
	public List<KmsIntegralServer> getAllStartServer() throws Exception;

}
