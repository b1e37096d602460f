/*
 * Marker service interface that declares nothing beyond what IBaseService already provides.
 */
package com.selnotix.kmss.tic.core.provider.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ITicCoreNodeService extends IBaseService {
	
}
