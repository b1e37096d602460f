package com.selnotix.kmss.sys.lbpmservice.node.manualbranchnode;

import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractNode;
import com.selnotix.kmss.util.IDGenerator;

/**
 * 手动分支节点
 */
public class ManualBranchNode extends AbstractNode {

	@Override
	public String getType() {
		return "manualBranchNode";
	}
	
	/**
	 * 是否在草稿发布时决定分支
	 */
	private boolean decidedBranchOnDraft = false;
	/**
	 * 默认分支
	 */
	private String defaultBranch = null;

	public boolean isDecidedBranchOnDraft() {
		return decidedBranchOnDraft;
	}

	public void setDecidedBranchOnDraft(boolean decidedBranchOnDraft) {
		this.decidedBranchOnDraft = decidedBranchOnDraft;
	}

	public String getDefaultBranch() {
		return defaultBranch;
	}

	public void setDefaultBranch(String defaultBranch) {
		this.defaultBranch = defaultBranch;
	}

	public static void main(String[] args){
		System.out.println(IDGenerator.generateID());
	}
}
