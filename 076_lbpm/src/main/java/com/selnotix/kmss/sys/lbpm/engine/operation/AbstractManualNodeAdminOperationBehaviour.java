/*
 * Widens the manual operation's user check so that a user who fails the normal handler-type check
 * can still act as administrator of the checked node. It finds the process's persisted node whose
 * fact id matches the node definition and reads a cached admin flag. When nothing is cached, it
 * loads the process instance and caches the answer.
 */
package com.selnotix.kmss.sys.lbpm.engine.operation;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.TempDataAccess;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

public abstract class AbstractManualNodeAdminOperationBehaviour extends AbstractManualOperationBehaviour{

	@Override
	public boolean checkUser(OperationCheckerParameters checkParam) {
		boolean result = super.checkUser(checkParam);
		// Stays false when no persisted node matches the definition id.
		Boolean nodeAdmin = false;
		if(!result){
			List<LbpmNode> fdNodes = checkParam.getProcess().getFdNodes();
			NodeDefinition nodeDefinition = checkParam.getNodeDefinition();
			for(LbpmNode node:fdNodes){
				if(node.getFdFactNodeId().equals(nodeDefinition.getId())){
					nodeAdmin = TempDataAccess.isNodeAdmin(node);
					// Null means nothing is cached yet for this node, so the flag is computed and
					// cached.
					if(nodeAdmin==null) {
						nodeAdmin = isNodeAdmin(checkParam.getProcess(),node);
					}else {
						nodeAdmin = nodeAdmin.booleanValue();
					}
					break;
				}
			}
			return nodeAdmin;
		}
		return true;
		
	}
	
	private boolean isNodeAdmin(LbpmProcess lbpmProcess,LbpmNode currentNode){
		
		ProcessExecuteService processExecuteService =(ProcessExecuteService) SpringBeanUtil.getBean("lbpmProcessExecuteService");
		ProcessInstanceInfo processInstanceInfo = processExecuteService.load(lbpmProcess);
		List<NodeInstanceInfo> nodeinfos = processInstanceInfo.getCurrentNodeInfos();
		String id = currentNode.getFdFactNodeId();
		boolean result = false;
		// Each current node instance with a matching id overwrites the result, so the last match
		// wins; with no match the result is false and nothing is cached.
		for(NodeInstanceInfo nodeInfo: nodeinfos) {
			 if(nodeInfo.getNodeInstance().getFdFactNodeId().equals(id)) {
				 result =  nodeInfo.isNodeAdmin();
				 TempDataAccess.setNodeAdmin(currentNode, result);
			 }
		}
		return result;
	}
}
