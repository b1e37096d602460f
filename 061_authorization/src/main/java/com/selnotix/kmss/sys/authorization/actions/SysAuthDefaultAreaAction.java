/*
 * Web action for default area records. It only supplies its service to ExtendAction, looking up
 * the bean by name the first time and reusing it from the field afterward.
 */
package com.selnotix.kmss.sys.authorization.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authorization.service.ISysAuthDefaultAreaService;

import javax.servlet.http.HttpServletRequest;

public class SysAuthDefaultAreaAction extends ExtendAction {
	protected ISysAuthDefaultAreaService sysAuthDefaultAreaService;

	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (sysAuthDefaultAreaService == null) {
			sysAuthDefaultAreaService = (ISysAuthDefaultAreaService) getBean("sysAuthDefaultAreaService");
		}
		return sysAuthDefaultAreaService;
	}
}
