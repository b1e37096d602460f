/*
 * Holds the settings of a send (copy-to) node: its type key, two node-ID strings exposed through
 * the ReadNoteRightDefinition getters for sharing review-note read rights, and whether handlers
 * may add an opinion. It always answers false when asked whether an unavailable handler should
 * raise an exception.
 */
package com.selnotix.kmss.sys.lbpmservice.node.sendnode;

import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractHandlerNode;
import com.selnotix.kmss.sys.lbpm.engine.builder.ReadNoteRightDefinition;

/**
 * 抄送节点
 */
public class SendNode extends AbstractHandlerNode implements ReadNoteRightDefinition{
	/**
	 * 获取节点类型
	 */
	@Override
	public String getType() {
		return "sendNode";
	}
	/**
	 * 指定其他节点ID将审批阅读权限赋予本节点的审批人员
	 */
	protected String otherCanViewCurNodeIds;
	
	@Override
	public String getOtherCanViewCurNodeIds() {
		return otherCanViewCurNodeIds;
	}

	public void setOtherCanViewCurNodeIds(String otherCanViewCurNodeIds) {
		this.otherCanViewCurNodeIds = otherCanViewCurNodeIds;
	}

	/**
	 * 选择本节点ID将审批阅读权限赋予其他节点的审批人
	 */
	protected String nodeCanViewCurNodeIds;
	
	@Override
	public String getNodeCanViewCurNodeIds() {
		return nodeCanViewCurNodeIds;
	}

	public void setNodeCanViewCurNodeIds(String nodeCanViewCurNodeIds) {
		this.nodeCanViewCurNodeIds = nodeCanViewCurNodeIds;
	}
	
	/**
	 * 是否允许处理人填写意见
	 */
	protected boolean canAddOpinion;

	public boolean isCanAddOpinion() {
		return canAddOpinion;
	}

	public void setCanAddOpinion(boolean canAddOpinion) {
		this.canAddOpinion = canAddOpinion;
	}

	/**
	 * 处理人不可用时不抛出异常
	 */
	@Override
	public boolean isThrowExceptionIfUnavailableHandler() {
		return false;
	}
}
