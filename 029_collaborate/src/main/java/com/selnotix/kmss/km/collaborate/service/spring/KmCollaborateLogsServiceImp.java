/*
 * Implements the logs service entirely through inherited BaseServiceImp behavior and adds no
 * members of its own.
 */
package com.selnotix.kmss.km.collaborate.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.collaborate.service.IKmCollaborateLogsService;

public class KmCollaborateLogsServiceImp extends BaseServiceImp implements
		IKmCollaborateLogsService {

	
}
