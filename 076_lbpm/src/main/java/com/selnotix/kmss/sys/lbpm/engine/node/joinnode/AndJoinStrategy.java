/*
 * Join kind "all": the join completes when the number of arrived branches equals the expected
 * branch count, which is read from the instance parameter "<splitId>#startedBranchSize" when set,
 * or else taken from the finder's required visit count.
 */
package com.selnotix.kmss.sys.lbpm.engine.node.joinnode;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.util.StringUtil;

/**
 * 全部条件流程归并策略
 */
public class AndJoinStrategy implements JoinStrategy {

	@Override
	public boolean isComplete(JoinFinder finder) {
		int size = -1;
		NodeDefinition lastSplitNode = finder.getSplitNode();
		if (lastSplitNode != null) {
			String key = lastSplitNode.getId() + "#" + "startedBranchSize";
			String sizeStr = finder.getContext().getProcessParameters().getInstanceParamValue(finder.getContext().getProcessInstance(), key);
			if(StringUtil.isNotNull(sizeStr)){
				// parseInt throws NumberFormatException if the stored value is not a plain
				// integer.
				size = Integer.parseInt(sizeStr);
			}else{
				//获取默认实际分支数
				size = finder.getEnoughVisitCount();
			}
		}else{
			//获取默认实际分支数
			size = finder.getEnoughVisitCount();
		}
		// Exact equality: with "split1#startedBranchSize" set to "3", three arrivals give true,
		// but two or four give false.
		if (finder.getArrivedExecutions().size() == size) {
			return true;
		}
		return false;
	}

	@Override
	public boolean supports(String kind) {
		return "all".equals(kind);
	}

}
