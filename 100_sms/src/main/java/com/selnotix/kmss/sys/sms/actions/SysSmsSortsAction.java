/*
 * Exposes address-book categories through the base class's generic page handling, supplying only
 * its service, which is fetched from the bean container on first use and cached.
 */
package com.selnotix.kmss.sys.sms.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.sms.service.ISysSmsSortsService;

import javax.servlet.http.HttpServletRequest;

/**
 * 通讯录分类 Action
 */
public class SysSmsSortsAction extends ExtendAction {
	protected ISysSmsSortsService sysSmsSortsService;
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (sysSmsSortsService == null) {
			sysSmsSortsService = (ISysSmsSortsService) getBean(
					"sysSmsSortsService");
		}
		return sysSmsSortsService;
	}
}
