/*
 * Defines a manual check node by its "checkNode" type key and two script strings, a condition
 * formula and a rule script, which CheckNodeBehaviour reads when the node runs.
 */
package com.selnotix.kmss.sys.lbpmservice.node.checknode;

import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;

/**
 * 审批流检测节点
 */
public class CheckNode extends AbstractManualNode {

	/**
	 * 获取节点类型
	 */
	@Override
	public String getType() {
		return "checkNode";
	}

	/**
	 * 检测节点的执行条件
	 */
	private String execConditionId;

	public String getExecConditionId() {
		return execConditionId;
	}

	public void setExecConditionId(String execConditionId) {
		this.execConditionId = execConditionId;
	}

	/**
	 * Rule script that runs only when the condition fails; its String result becomes the tip saved
	 * for the node's handlers.
	 */
	private String tipInfoId;

	public String getTipInfoId() {
		return tipInfoId;
	}

	public void setTipInfoId(String tipInfoId) {
		this.tipInfoId = tipInfoId;
	}

}
