/*
 * Declares a logs service that adds nothing to IBaseService.
 */
package com.selnotix.kmss.km.collaborate.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface IKmCollaborateLogsService extends IBaseService {
	
}
