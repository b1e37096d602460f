/*
 * Service contract that takes every operation from IBaseService and adds none.
 */
package com.selnotix.kmss.km.imissive.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmImissiveTypeService extends IBaseService {
	
}
