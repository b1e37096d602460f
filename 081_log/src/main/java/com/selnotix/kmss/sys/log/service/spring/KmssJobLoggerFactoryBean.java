/*
 * Spring-wired factory that gives each caller a new KmssJobLogger bound to the injected job-log
 * service; if setSysLogJobService has not run, every save in that logger ends in a logged error.
 */
package com.selnotix.kmss.sys.log.service.spring;

import com.selnotix.kmss.sys.log.interfaces.IKmssJobLoggerFactory;
import com.selnotix.kmss.sys.log.service.ISysLogJobService;

public class KmssJobLoggerFactoryBean implements IKmssJobLoggerFactory {
	private ISysLogJobService sysLogJobService;

	@Override
	public KmssJobLogger createInstance(Class objClass, String title) {
		return new KmssJobLogger(objClass, title,
				sysLogJobService);
	}

	public void setSysLogJobService(ISysLogJobService sysLogJobService) {
		this.sysLogJobService = sysLogJobService;
	}
}
