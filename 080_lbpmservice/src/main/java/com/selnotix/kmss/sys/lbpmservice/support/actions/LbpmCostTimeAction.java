/*
 * Recomputes workflow timing statistics on request and then forwards to "success". Only when
 * cIsCostTime is "on" are cost times updated, in order: processes, history work items, then audit
 * notes. Efficiency is always recomputed afterwards, for all processes or only for the templates
 * listed in templateId. When logging is allowed, the operation log is labelled with the admin area
 * name.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmCostTimeService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmEfficiencyService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 流程节点耗时Action
 * 
 */
public class LbpmCostTimeAction extends ExtendAction {
	
	@Override
	protected ILbpmCostTimeService getServiceImp(HttpServletRequest request) {
		return (ILbpmCostTimeService) SpringBeanUtil.getBean("lbpmCostTimeService");
	}
	
	protected ILbpmEfficiencyService getLbpmEfficiencyServiceImp() {
		return (ILbpmEfficiencyService) SpringBeanUtil.getBean("lbpmEfficiencyService");
	}
	
	public ActionForward updateCostTimeData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String strIsCostTime = request.getParameter("cIsCostTime");
		String strTemplateId = request.getParameter("templateId");

		// 修复流程效率统计功能
		if (UserOperHelper.allowLogOper("Base_UrlParam",null)) {
			UserOperHelper.setModelNameAndModelDesc(
						null,
						ResourceUtil.getString("sys-admin:home.nav.sysAdmin") +
						"(" + ResourceUtil.getString("sys-lbpmservice-support:lbpmTools.updateCostTime") + ")"
			);
		}
		//统计部分
		if(strIsCostTime != null && "on".equals(strIsCostTime)){
			ILbpmCostTimeService lbpmCostTimeService = this.getServiceImp(request);			
			lbpmCostTimeService.updateCostTimeOfProcess();
			lbpmCostTimeService.updateCostTimeOfHistoryWorkitem();
			lbpmCostTimeService.updateCostTimeOfAuditNote();
		}
		
		ILbpmEfficiencyService lbpmEfficiencyService = this.getLbpmEfficiencyServiceImp();
		// The templateId parameter must be present: an empty value recomputes efficiency for every
		// process.
		if(strTemplateId.isEmpty()) {
			lbpmEfficiencyService.updateEfficiencyOfProcess();
		}
		else {
			// A value such as "a;b" becomes ["a", "b"]; String.split drops trailing empty pieces,
			// so "a;" gives ["a"].
			String[] strModleIdArray = strTemplateId.split(";");
			lbpmEfficiencyService.updateEfficiencyOfProcess(strModleIdArray);
		}
		
		return mapping.findForward("success");
	}
}
