/*
 * Join kind "custom": like "all", it compares the arrived branches with the stored or default
 * branch count. It first refuses to complete while any execution of the process instance has a
 * parent located at this join node.
 */
package com.selnotix.kmss.sys.lbpm.engine.node.joinnode;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExecution;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

/**
 * 自定义条件流程归并策略
 */
public class CustomJoinStrategy implements JoinStrategy {

	@Override
	public boolean isComplete(JoinFinder finder) {
		finder.getConcurrentExecution();
		int size = -1;
		NodeDefinition lastSplitNode = finder.getSplitNode();
		if (lastSplitNode != null) {
			String key = lastSplitNode.getId() + "#" + "startedBranchSize";
			String sizeStr = finder.getContext().getProcessParameters().getInstanceParamValue(finder.getContext().getProcessInstance(), key);
			if(StringUtil.isNotNull(sizeStr)){
				size = Integer.parseInt(sizeStr);
			}else{
				//获取默认实际分支数
				size = finder.getEnoughVisitCount();
			}
		}else{
			//获取默认实际分支数
			size = finder.getEnoughVisitCount();
		}
		//父节点未到达的子分支
		List<LbpmExecution> exes = finder.getContext().getProcessInstance().getFdExecutions();
		// The join node's activity id is compared with each execution's parent activity id.
		String joinNodeId = finder.getContext().getNodeInstance().getFdActivityId();

		for(LbpmExecution e: exes){
			// Executions without a parent are skipped; a single child whose parent sits at this
			// join returns false, whatever the arrival count.
			if(e.getFdParent()!=null && joinNodeId.equals(e.getFdParent().getFdActivityId())){
				//父节点还有未到达的分支
				return false;
			}
		}
		// Same exact-count rule as the "all" join: 3 expected and 3 arrived gives true, and 2 or 4
		// arrived gives false.
		if (finder.getArrivedExecutions().size() == size) {
			return true;
		}
		return false;
	}

	@Override
	public boolean supports(String kind) {
		return "custom".equals(kind);
	}

}
