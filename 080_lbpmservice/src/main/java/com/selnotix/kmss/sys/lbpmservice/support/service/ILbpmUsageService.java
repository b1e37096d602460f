/*
 * Usage service with no methods of its own beyond IBaseService.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ILbpmUsageService extends IBaseService {
}
