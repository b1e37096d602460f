/*
 * Stores and loads the settings that decide how pass days are counted in process analysis.
 * saveLbpmAnalysisConfig turns the submitted "nodeDayOfPassRuleType" and
 * "transactionDayOfPassRuleType" values into LbpmAnalysisConfig records and hands the whole list
 * to the service in one batch call. lbpmAnalysisConfigPage reads the stored records back into the
 * request for the settings page. Both routes use the same lazily fetched service and report any
 * exception through a KmssReturnPage message and the "failure" forward.
 */
package com.selnotix.kmss.sys.lbpmmonitor.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.sys.lbpmmonitor.service.ILbpmAnalysisConfigService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAnalysisConfig;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LbpmAnalysisConfigAction extends BaseAction {
    @SuppressWarnings("unchecked")
    protected ILbpmAnalysisConfigService getServiceImp(HttpServletRequest request) {
        // The service bean is looked up on first use and cached in the field, so later calls on
        // the same action instance skip the lookup.
        if (lbpmAnalysisConfigService == null) {
            lbpmAnalysisConfigService = (ILbpmAnalysisConfigService) getBean("lbpmAnalysisConfigService");
        }
        return lbpmAnalysisConfigService;
    }

	private ILbpmAnalysisConfigService lbpmAnalysisConfigService;

	private static final Log logger = LogFactory.getLog(LbpmAnalysisConfigAction.class);
	
	// 保存
	public ActionForward saveLbpmAnalysisConfig(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			String[] nodeDayOfPassRuleTypes = request.getParameterValues("nodeDayOfPassRuleType");
			String[] transactionDayOfPassRuleTypes = request.getParameterValues("transactionDayOfPassRuleType");
			List<LbpmAnalysisConfig> lbpmAnalysisConfigs = new ArrayList<LbpmAnalysisConfig>();
			// Each node value becomes its own record with rule type 0; for example two submitted
			// values give two records, both typed 0, differing only in handler person type.
			if (nodeDayOfPassRuleTypes != null && nodeDayOfPassRuleTypes.length > 0) {
				for (int i = 0; i < nodeDayOfPassRuleTypes.length; i++) {
					LbpmAnalysisConfig lbpmAnalysisConfig = new LbpmAnalysisConfig();
					lbpmAnalysisConfig.setDayOfPassRuleType(0);
					lbpmAnalysisConfig.setHandlerPersonType(nodeDayOfPassRuleTypes[i]);
					lbpmAnalysisConfigs.add(lbpmAnalysisConfig);
				}
			}
			// Only the first transaction value is read, so at most one record with rule type 1 is
			// added however many values arrive.
			if (transactionDayOfPassRuleTypes != null && transactionDayOfPassRuleTypes.length > 0) {
				LbpmAnalysisConfig lbpmAnalysisConfig = new LbpmAnalysisConfig();
				lbpmAnalysisConfig.setDayOfPassRuleType(1);
				lbpmAnalysisConfig.setHandlerPersonType(transactionDayOfPassRuleTypes[0]);
				lbpmAnalysisConfigs.add(lbpmAnalysisConfig);
			}
			// With neither parameter present the list is empty and is still passed to the batch
			// save.
			getServiceImp(request).batchSaveLbpmAnalysisConfig(lbpmAnalysisConfigs);
		} catch (Exception e) {
			messages.addError(e);
			logger.error(e);
		}
				
		// Any exception from reading the parameters or saving lands here as an error, so the
		// success message is shown only when the batch save returned normally.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(1)
					.save(request);
			return mapping.findForward("failure");
		} else {
			messages.addMsg(new KmssMessage("sys-lbpmmonitor:sysLbpmMonitor.analysis.config.save"));
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(1)
					.save(request);
			return mapping.findForward("success");
		}
	}
	
	
	// 获取配置数据
	public ActionForward lbpmAnalysisConfigPage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			List<LbpmAnalysisConfig> lbpmAnalysisConfigs = getServiceImp(request).queryLbpmAnalysisConfig();
			request.setAttribute("lbpmAnalysisConfigs", lbpmAnalysisConfigs);
		} catch (Exception e) {
			messages.addError(e);
			logger.error(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("lbpmAnalysisConfigPage");
	}

	
}
