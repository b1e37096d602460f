/*
 * Service contract for token configuration data that also exposes a Quartz job entry taking its
 * context.
 */
package com.selnotix.kmss.sys.authentication.token.server.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

public interface ISysTokenConfigService extends IExtendDataService {

	void doTimerJob(SysQuartzJobContext context) throws Exception;

}
