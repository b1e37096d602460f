package com.selnotix.kmss.km.imeeting.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imeeting.service.IKmImeetingTemplateService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

/**
 * The meeting templates, stored through the base service.
 */
public class KmImeetingTemplateServiceImp extends BaseServiceImp implements IKmImeetingTemplateService {

	/* The members below have no caller in this project (no task or screen names them). */

	@Override
	public void doNotifyEmceeToDo(SysQuartzJobContext context) throws Exception {
		throw new UnsupportedOperationException("doNotifyEmceeToDo");
	}

	@Override
	public String addSyncToBoen() throws Exception {
		throw new UnsupportedOperationException("addSyncToBoen");
	}
}
