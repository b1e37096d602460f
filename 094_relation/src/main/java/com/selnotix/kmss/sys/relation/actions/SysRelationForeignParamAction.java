/*
 * Web action for foreign-parameter records. The handling inherited from ExtendAction works through
 * the service returned by getServiceImp.
 */
package com.selnotix.kmss.sys.relation.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.relation.service.ISysRelationForeignParamService;

import javax.servlet.http.HttpServletRequest;

public class SysRelationForeignParamAction extends ExtendAction {

	protected ISysRelationForeignParamService sysRelationForeignParamService;
	
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// The service bean is fetched on the first call and reused afterwards. The request
		// argument is not used.
		if (sysRelationForeignParamService == null) {
			sysRelationForeignParamService = (ISysRelationForeignParamService) getBean("sysRelationForeignParamService");
		}
		return this.sysRelationForeignParamService;
	}

}
