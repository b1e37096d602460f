/*
 * Connects the share detail records to the inherited ExtendAction request handling by returning
 * their service bean, which is fetched on first use and then reused.
 */
package com.selnotix.kmss.third.ywork.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.third.ywork.service.IYworkDocShareDetailService;

import javax.servlet.http.HttpServletRequest;

/**
 * 分享详情
 */
public class YworkDocShareDetailAction extends ExtendAction
{
	protected IYworkDocShareDetailService yworkDocShareDetailService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request)
	{
		if (yworkDocShareDetailService == null)
		{
			yworkDocShareDetailService = (IYworkDocShareDetailService) getBean("yworkDocShareDetailService");
		}
		return yworkDocShareDetailService;
	}
}
