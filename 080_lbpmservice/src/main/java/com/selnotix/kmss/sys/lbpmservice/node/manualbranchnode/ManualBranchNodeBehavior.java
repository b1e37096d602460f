package com.selnotix.kmss.sys.lbpmservice.node.manualbranchnode;

import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.task.AbstractAutoNodeBehaviour;
import com.selnotix.kmss.sys.lbpmservice.exception.TransitionNotFoundException;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManualBranchNodeBehavior extends AbstractAutoNodeBehaviour {

	private static final Logger logger = LoggerFactory.getLogger(ManualBranchNodeBehavior.class);

	@Override
	public void execute(TaskExecutionContext context) {
		if(logger.isDebugEnabled()){
			logger.debug("@@执行手动分支节点服务中......");
		}
		String futureFactId = getFutureFactId(context);
		if(StringUtil.isNull(futureFactId)){
			NotifyMessageKey  msgkey = new NotifyMessageKey("sys-lbpmservice:lbpmProcess.notify.manualbranch.futureFactId.isNull");
			msgkey.addReplaceParameter("nodeName", context.getNodeInstance().getFdFactNodeId() + "."+context.getNodeInstance().getFdFactNodeName());
			throw new TransitionNotFoundException(
			 		msgkey, context);
		}
		String transitionId = getFollowTransitionId(context,futureFactId);
		if(StringUtil.isNull(transitionId)){
			NotifyMessageKey  msgkey = new NotifyMessageKey("sys-lbpmservice:lbpmProcess.notify.manualbranch.futureFactId.error");
			msgkey.addReplaceParameter("nodeName", context.getNodeInstance().getFdFactNodeId() + "."+context.getNodeInstance().getFdFactNodeName());
			throw new TransitionNotFoundException(
			 		msgkey, context);
		}
		if(logger.isDebugEnabled()){
			logger.debug("@@执行手动分支节点服务结束。");
		}
		context.takeTransitionId(transitionId);
	}
	
	private String getFutureFactId(TaskExecutionContext context){
		String futureFactId = (String) context.getExecuteParameters().removeTempParameters("futureNodeId");
		if(StringUtil.isNull(futureFactId)){
			futureFactId = getFutureFactIdFromDraftDecied(context);
		}
		// 仍未确定时，取默认分支连线的目标节点
		if(StringUtil.isNull(futureFactId)){
			ManualBranchNode manualBranchNode = (ManualBranchNode)context.getNodeDefinition();
			if(StringUtil.isNotNull(manualBranchNode.getDefaultBranch())){
				List<LineTransition> transitions = context.getProcessDefinition().getLines();
				NodeDefinition nodeDefinition;
				for(LineTransition lineTransition: transitions){
					if(lineTransition.getId().equals(manualBranchNode.getDefaultBranch()) 
							&& lineTransition.getStartNodeId().equals(manualBranchNode.getId())){
						nodeDefinition = lineTransition.getDestination();
						futureFactId = nodeDefinition.getId();
						break;
					}
				}
			}
		}
		return futureFactId;
	}

	private String getFutureFactIdFromDraftDecied(TaskExecutionContext context){
		String futureFactIdFromDraftDecied  =context.getProcessParameters().getInstanceParamValue(context.getProcessInstance(), "draftDecidedFactIds");
		if(StringUtil.isNotNull(futureFactIdFromDraftDecied)){
			JSONArray futureFactIdFromDraftDeciedArray = JSONArray.fromObject(futureFactIdFromDraftDecied);
			if(futureFactIdFromDraftDeciedArray!=null){
				String branchNodeId = context.getNodeDefinition().getId();
				for (int i = 0, len = futureFactIdFromDraftDeciedArray.size(); i < len; i++) {
					JSONObject json = (JSONObject) futureFactIdFromDraftDeciedArray.get(i);
					if(branchNodeId.equals(json.get("NodeName"))){
						return json.getString("NextRoute");
					}
				}
			}
			return null;
		}
		return null;
	}


	private String getFollowTransitionId(TaskExecutionContext context,
			String futureFactId) {
		List<LineTransition> transitionList = context.getNodeDefinition()
				.getOutgoingTransitions();
		for (LineTransition transition : transitionList) {
			NodeDefinition destination = transition.getDestination();
			if (destination.getId().equals(futureFactId)) {
				return transition.getId();
			}
		}
		return null;
	}

}
