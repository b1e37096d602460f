package com.selnotix.kmss.sys.lbpm.engine.node.splitnode;

import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractNode;

public class SplitNode extends AbstractNode {

	/**
	 * Matched against each strategy's supports(); the built-in kinds are "all", "condition" and
	 * "custom", and a value no strategy supports makes execution throw.
	 */
	private String splitType;
	private String relatedNodeIds;
	/**
	 * The select type and id are passed with the main model into an org-attribute lookup that
	 * resolves the notice targets; a null or empty id turns the notice off.
	 */
	private String startBranchHandlerSelectType;
	private String startBranchHandlerId;
	private String startBranchHandlerName;
	private String defaultStartBranchIds;
	private String defaultStartBranchNames;
	private String canSelectDefaultBranch;

	public String getCanSelectDefaultBranch() {
		return canSelectDefaultBranch;
	}
	public void setCanSelectDefaultBranch(String canSelectDefaultBranch) {
		this.canSelectDefaultBranch = canSelectDefaultBranch;
	}
	public String getDefaultStartBranchIds() {
		return defaultStartBranchIds;
	}
	public void setDefaultStartBranchIds(String defaultStartBranchIds) {
		this.defaultStartBranchIds = defaultStartBranchIds;
	}
	public String getDefaultStartBranchNames() {
		return defaultStartBranchNames;
	}
	public void setDefaultStartBranchNames(String defaultStartBranchNames) {
		this.defaultStartBranchNames = defaultStartBranchNames;
	}
	public String getRelatedNodeIds() {
		return relatedNodeIds;
	}
	public void setRelatedNodeIds(String relatedNodeIds) {
		this.relatedNodeIds = relatedNodeIds;
	}
	/**
	 * The type key is "splitNode" for every instance, whatever the split type is.
	 */
	@Override
    public String getType() {
		return "splitNode";
	}

	public String getSplitType() {
		return splitType;
	}
	public void setSplitType(String splitType) {
		this.splitType = splitType;
	}
	public String getStartBranchHandlerId() {
	    return startBranchHandlerId;
	}
	public void setStartBranchHandlerId(String startBranchHandlerId) {
	    this.startBranchHandlerId = startBranchHandlerId;
	}
	public String getStartBranchHandlerName() {
		return startBranchHandlerName;
	}
	public void setStartBranchHandlerName(String startBranchHandlerName) {
		this.startBranchHandlerName = startBranchHandlerName;
	}
    public String getStartBranchHandlerSelectType() {
        return startBranchHandlerSelectType;
    }
    public void setStartBranchHandlerSelectType(String startBranchHandlerSelectType) {
        this.startBranchHandlerSelectType = startBranchHandlerSelectType;
    }

}
