/*
 * Web action for transfer module records that gives the inherited request handling its service,
 * looking the service bean up by name once.
 */
package com.selnotix.kmss.sys.admin.transfer.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferModuleService;

import javax.servlet.http.HttpServletRequest;

public class SysAdminTransferModuleAction extends ExtendAction {
	protected ISysAdminTransferModuleService sysAdminTransferModuleService;
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// Later calls return the stored instance without another bean lookup.
		if (sysAdminTransferModuleService == null) {
			sysAdminTransferModuleService = (ISysAdminTransferModuleService) getBean("sysAdminTransferModuleService");
		}
		return sysAdminTransferModuleService;
	}
}
