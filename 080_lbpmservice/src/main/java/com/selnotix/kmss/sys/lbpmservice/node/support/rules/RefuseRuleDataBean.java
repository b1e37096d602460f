/*
 * Serves a JSON list of the node IDs a process can be rejected back to. It loads the process
 * instance named by the request's processId and fetches the instance's main document. It then
 * builds a RefuseRule for the given nodeId and picks the super or the common target list according
 * to refuseType. Both injected services must be set through their setters before getDataJSON runs.
 */
package com.selnotix.kmss.sys.lbpmservice.node.support.rules;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.service.IJSONDataBean;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;

import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RefuseRuleDataBean implements IJSONDataBean {

	private static final Logger logger = LoggerFactory.getLogger(RefuseRuleDataBean.class);
	
	private ProcessExecuteService processExecuteService;

	private ProcessServiceManager processServiceManager;

	public void setProcessExecuteService(
			ProcessExecuteService processExecuteService) {
		this.processExecuteService = processExecuteService;
	}

	public void setProcessServiceManager(
			ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}


	/**
	 * Fetches the business document bound to the instance, using the model ID and model class name
	 * stored on the process instance.
	 */
	private IBaseModel getMainModel(ProcessInstanceInfo info) {
		ProcessInstance process = info.getProcessInstance();
		return this.processServiceManager.getMainModelPerstenceService().findByPrimaryKey(process.getFdModelId(), process.getFdModelName(), true);

	}
	@Override
	public JSON getDataJSON(RequestContext requestInfo) throws Exception {
		// 流程实例ID&节点ID
		String processId = requestInfo.getParameter("processId");//流程实例ID
		String nodeId = requestInfo.getParameter("nodeId");//节点ID
		// A missing refuseType becomes an empty string, which falls through to the common list
		// below.
		String refuseType = requestInfo.getParameter("refuseType") == null ? "" : requestInfo.getParameter("refuseType");//驳回规则

		if (logger.isDebugEnabled()) {
			logger.debug("驳回列表请求参数为：processId=" + processId + ", nodeId="
					+ nodeId);
		}

		ProcessInstanceInfo info = this.processExecuteService
				.load(processId);

		IBaseModel mainModel = this.getMainModel(info);
		RefuseRule rule = RefuseRule.getInstance(nodeId, info, mainModel, this.processServiceManager);

		List<String> ids = null;
		// The match ignores case, so "SUPERREFUSE" also selects the super list; any other value,
		// including an empty one, takes the common list.
		if("superRefuse".equalsIgnoreCase(refuseType)) {
			ids = rule.calculateSuperRefuseToNodeIdList();
		}else {
			ids = rule.calculateCommonRefuseToNodeIdList();
		}

		// The ID list is serialized as a flat JSON array of strings.
		JSON json = JSONArray.fromObject(ids);
		if (logger.isDebugEnabled()) {
			logger.debug("驳回列表返回参数为：" + json);
		}

		return json;
	}

}
