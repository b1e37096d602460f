package com.selnotix.kmss.sys.lbpmservice.node.subprocess.event;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.RecoverSubProcessNode;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.configuration.RecoverNodeConfiguration;
import com.selnotix.kmss.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 子流程回收事件监听
 * 1.逻辑 ： 
 * 子流程结束时，查找父流程中对应的回收节点实例并触发回收
 */
public class SubProcessRecoverListener implements IEventListener {

	protected Logger logger = LoggerFactory.getLogger(SubProcessRecoverListener.class);
	
	protected ProcessServiceManager processServiceManager;
	
	protected ProcessExecuteService processExecuteService;

	@Override
	public void handleEvent(EventExecutionContext execution, String eventType)
			throws Exception {
		
		// Runs for the process that is ending. A process with no parent does nothing.
		synchrExecuteRecover(execution.getProcessInstance());
	}
	
	/**
	 * 执行回收子流程
	 * @param subProcess  子流程
	 */
	protected void synchrExecuteRecover(LbpmProcess subProcess) {
		// 获取到主流程
		LbpmProcess parent = subProcess.getFdParent();
		if(parent == null){
			logger.debug("@@=======流程结束，不是子流程，不触发回收");
			return;
		}else{
			logger.debug("@@=======流程结束，是子流程，触发回收");
		}
		//查找子流程对应的回收节点
		String recoverNodeInstnaceId = null;
		// 主流程定义
		ProcessDefinition processDefinition = processServiceManager
				.getProcessInfoLoader().loadProcessDefinition(parent);
		// The first recover node whose configured subprocess node equals this subprocess's parent
		// node id wins. Recover nodes without config are skipped.
		for (NodeDefinition nd : processDefinition.getNodes()) {
			if (nd instanceof RecoverSubProcessNode) {
				RecoverSubProcessNode recoverNode = (RecoverSubProcessNode) nd;
				if (StringUtil.isNull(recoverNode.getConfigContent())) {
					continue;
				}
				RecoverNodeConfiguration recoverConfig = new RecoverNodeConfiguration(
						recoverNode.getConfigContent());
				String subProcessNode = recoverConfig.getSubProcessNode();
				if (subProcessNode.equals(subProcess.getFdParentNodeId())) {
					// 回收节点实例
					LbpmNode node = parent.getNodeByNodeId(recoverNode.getId());
					// If the matching recover node has no instance in the parent, the loop still
					// stops and no recovery is triggered.
					if (node != null) {
						recoverNodeInstnaceId = node.getFdId();
					}
					break;
				}
			}
		}

		// 回收触发
		if (StringUtil.isNotNull(recoverNodeInstnaceId)) {
			// Recovery runs as a system operation on the parent process. It targets the recover
			// node instance and passes "subfinished".
			ExecuteParameters exeParameters = new ExecuteParameters(
					parent.getFdModelName(), parent.getFdModelId());
			OperationParameters operParameters = new OperationParameters(
					parent.getFdId(),
					"systemRecoveSubProcess",
					"recoverSubProcessNode",
					recoverNodeInstnaceId,
					"subfinished");
			processExecuteService.systemExecute(operParameters, exeParameters);
		}
		
	}

	public void setProcessServiceManager(
			ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}

	public void setProcessExecuteService(
			ProcessExecuteService processExecuteService) {
		this.processExecuteService = processExecuteService;
	}

}
