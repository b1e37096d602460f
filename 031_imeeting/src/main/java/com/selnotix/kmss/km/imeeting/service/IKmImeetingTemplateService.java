/*
 * Declares a service contract with a scheduled-job callback that takes a quartz job context, plus
 * a sync method that returns a string.
 */
package com.selnotix.kmss.km.imeeting.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

public interface IKmImeetingTemplateService extends IBaseService {

	public void doNotifyEmceeToDo(SysQuartzJobContext context) throws Exception;

	/** 同步到泊恩 **/
	public String addSyncToBoen() throws Exception;
 	
}
