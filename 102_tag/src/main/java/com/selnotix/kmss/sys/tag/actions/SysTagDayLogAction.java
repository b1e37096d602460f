/*
 * Connects the BaseAction handlers to the tag day log service. The service is looked up by bean
 * name on the first getServiceImp call and reused after that.
 */
package com.selnotix.kmss.sys.tag.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.tag.service.ISysTagDayLogService;

import javax.servlet.http.HttpServletRequest;

public class SysTagDayLogAction extends BaseAction{
	protected ISysTagDayLogService sysTagDayLogService;

	protected IBaseService getServiceImp(HttpServletRequest request) {
		if(sysTagDayLogService==null){
			sysTagDayLogService=(ISysTagDayLogService)getBean("sysTagDayLogService");
		}
		return sysTagDayLogService;
	}
}
