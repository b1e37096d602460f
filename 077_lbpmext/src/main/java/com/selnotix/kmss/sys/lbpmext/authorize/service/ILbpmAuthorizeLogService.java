/*
 * Service contract for workflow authorization log records, adding no operations beyond the base
 * service.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ILbpmAuthorizeLogService extends IBaseService{
}
