/*
 * Answers a process-widget request with a JSON object {"isShow": boolean}. The flag is true when
 * at least one rule template is found for the process's template model id and its definition's
 * template model name. Any exception along the way is logged, and the answer falls back to false.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.IJSONDataBean;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程控件接口引擎类（判断是否配置规则模板）
 */

public class LbpmRuleHandlerServiceImpl extends BaseServiceImp
		implements IJSONDataBean {
	private static final Logger logger = LoggerFactory
			.getLogger(LbpmRuleHandlerServiceImpl.class);

	private AccessManager accessManager;

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	@Override
	public JSON getDataJSON(RequestContext requestInfo) throws Exception {
		// The modelId request parameter is used as the LbpmProcess id.
		String modelId = requestInfo.getParameter("modelId");
		boolean isShow = false;
		try {
			LbpmProcess lbpmProcess = accessManager.get(
					LbpmProcess.class, modelId);
			if (lbpmProcess != null) {
				// 获取审批的模板id
                String definitionId = lbpmProcess.getFdTemplateId();
                String templateId = lbpmProcess.getFdTemplateModelId();
				LbpmProcessDefinition lbpmProcessDefinition = accessManager.get(
						LbpmProcessDefinition.class, definitionId);
				String templateModelName = lbpmProcessDefinition.getFdTemplateModelName();
				// The definition supplies the template model name and the process supplies the
				// template model id; together they form the query arguments.
				int num = accessManager.findCount(
						"SysRuleTemplate.findSysRuleTemplateByModelIdAndModelName",
                        new Object[]{templateId, templateModelName});
				if (num > 0) {
					isShow = true;
				}
			}

		} catch (Exception e) {
			logger.error("", e);
		}
		JSONObject result = new JSONObject();
		result.put("isShow", isShow);
		return result;
	}

}
