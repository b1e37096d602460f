/*
 * Adds a delete, keyed by a Long date value, to the base service.
 */
package com.selnotix.kmss.kms.integral.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmsIntegralModuleMonthService extends IBaseService {
	public void delete(Long date);
}
