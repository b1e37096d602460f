package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationData;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 驳回操作数据。此数据需要转化后才能用来传递到工作流引擎。
 */
public class LbpmHandlerRefuseData implements OperationData {

	public LbpmHandlerRefuseData() {

	}

	/**
	 * 要驳回到节点的ID。
	 */
	private String jumpToNodeId;

	/**
	 * 是否驳回到当前处理人处理过的节点
	 */
	private boolean refusePassedToThisHandler = false;

	/**
	 * 是否驳回到当前节点处理过的所有节点
	 */
	private boolean refusePassedToThisNodeOnNode = false;

	public void setJumpToNodeId(String jumpToNodeId) {
		this.jumpToNodeId = jumpToNodeId;
	}

	public void setRefusePassedToThisHandler(boolean refusePassedToThisHandler) {
		this.refusePassedToThisHandler = refusePassedToThisHandler;
	}

	public void setRefusePassedToThisNodeOnNode(boolean refusePassedToThisNodeOnNode) {
		this.refusePassedToThisNodeOnNode = refusePassedToThisNodeOnNode;
	}

	/**
	 * Throws when no target node is set. refusePassedToThisHandler is published under the key
	 * refusePassedToThisNode, not under its own name.
	 */
	@Override
	public Map<String, Object> transform() throws IllegalArgumentException {
		if(StringUtil.isNull(jumpToNodeId)) {
			throw new IllegalArgumentException("在当前处理人驳回操作时，操作数据中驳回到目标节点不能为空。");
		}
		Map<String, Object> results = new HashMap<String, Object>();
		results.put("jumpToNodeId", jumpToNodeId);
		results.put("refusePassedToThisNode", refusePassedToThisHandler);
		results.put("refusePassedToThisNodeOnNode", refusePassedToThisNodeOnNode);
		return results;
	}
}
