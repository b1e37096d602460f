/*
 * Exposes short-message configuration records through the base class's generic page handling; its
 * service is fetched from the bean container on the first request and reused afterwards.
 */
package com.selnotix.kmss.sys.sms.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.sms.service.ISysSmsUpperlimitService;

import javax.servlet.http.HttpServletRequest;

/**
 * 短信配置信息 Action
 */
public class SysSmsUpperlimitAction extends ExtendAction {
	protected ISysSmsUpperlimitService sysSmsUpperlimitService;
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (sysSmsUpperlimitService == null) {
			sysSmsUpperlimitService = (ISysSmsUpperlimitService) getBean(
					"sysSmsUpperlimitService");
		}
		return sysSmsUpperlimitService;
	}
}
