package com.selnotix.kmss.sys.lbpm.engine.node.joinnode;

import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractNode;

/**
 * Definition of a join node. joinType selects the JoinStrategy ("all", "anyone", "custom" or
 * "formula"); customJoinTypeValue is the org element that decides a custom join,
 * formulaJoinTypeValue the formula of a formula join.
 */
public class JoinNode extends AbstractNode {

	private String joinType;

	private String customJoinTypeValue;

	private String formulaJoinTypeValue;

	private String relatedNodeIds;

	@Override
	public String getType() {
		return "joinNode";
	}

	public String getJoinType() {
		return joinType;
	}

	public void setJoinType(String joinType) {
		this.joinType = joinType;
	}

	public String getCustomJoinTypeValue() {
		return customJoinTypeValue;
	}

	public void setCustomJoinTypeValue(String customJoinTypeValue) {
		this.customJoinTypeValue = customJoinTypeValue;
	}

	public String getFormulaJoinTypeValue() {
		return formulaJoinTypeValue;
	}

	public void setFormulaJoinTypeValue(String formulaJoinTypeValue) {
		this.formulaJoinTypeValue = formulaJoinTypeValue;
	}

	public String getRelatedNodeIds() {
		return relatedNodeIds;
	}

	public void setRelatedNodeIds(String relatedNodeIds) {
		this.relatedNodeIds = relatedNodeIds;
	}
}
