/*
 * Declares a service type that adds no methods to IBaseService.
 */
package com.selnotix.kmss.tic.core.mapping.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ITicCoreMappingFuncService extends IBaseService {
}
