/*
 * Hooks the category configuration records into the inherited ExtendAction request handling by
 * supplying the service bean it works against.
 */
package com.selnotix.kmss.third.ywork.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.third.ywork.service.IYworkCategoryConfigService;

import javax.servlet.http.HttpServletRequest;

public class YworkCategoryConfigAction  extends ExtendAction {

	protected IYworkCategoryConfigService yworkCategoryConfigService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request)
	{
		// The bean is looked up only on first use and kept in the field for later calls.
		if (yworkCategoryConfigService == null)
		{
			yworkCategoryConfigService = (IYworkCategoryConfigService) getBean("yworkCategoryConfigService");
		}
		return yworkCategoryConfigService;
	}

}
