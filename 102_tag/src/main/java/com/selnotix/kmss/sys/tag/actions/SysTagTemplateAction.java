/*
 * Action for tag templates. It gives ExtendAction's inherited methods their service bean, fetched
 * by name on the first request and then reused from the field.
 */
package com.selnotix.kmss.sys.tag.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.tag.service.ISysTagTemplateService;

import javax.servlet.http.HttpServletRequest;

public class SysTagTemplateAction extends ExtendAction {
	protected ISysTagTemplateService sysTagTemplateService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (sysTagTemplateService == null) {
			sysTagTemplateService = (ISysTagTemplateService) getBean(
					"sysTagTemplateService");
		}
		return sysTagTemplateService;
	}
}
