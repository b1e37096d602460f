/*
 * Tells the front end whether a sub form may be printed by printing the sub-form service's answer
 * for the request.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.LbpmSubFormService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 子表单打印 前台需要的方法
 *
 */
public class LbpmSubFormAction extends BaseAction {

	/**
	 * Static, so one service found by bean name is shared by every instance of this action; it is
	 * filled on the first call to getLbpmSubFormService.
	 */
	private static LbpmSubFormService lbpmSubFormService;

	/**
	 * 判断是否可以打印
	 */
	public void checkIsCanPrint(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		response.getWriter().print(getLbpmSubFormService().checkIsCanPrint(request));
	}

	public static LbpmSubFormService getLbpmSubFormService() {
		if (lbpmSubFormService == null) {
			lbpmSubFormService = (LbpmSubFormService) SpringBeanUtil.getBean("lbpmSubFormService");
		}
		return lbpmSubFormService;
	}

}
