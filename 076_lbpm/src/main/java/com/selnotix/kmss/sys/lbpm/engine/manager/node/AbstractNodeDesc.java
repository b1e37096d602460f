/*
 * Gives INodeDesc defaults: every kind flag is false, the unique mark is null and the sort name is
 * empty, leaving isAutomaticRun to subclasses.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.node;

/**
 * 节点描述类抽象基类
 * 
 */
public abstract class AbstractNodeDesc implements INodeDesc {

	@Override
	public boolean isBranch() {
		return false;
	}

	@Override
	public boolean isConcurrent() {
		return false;
	}

	/**子流程
	 * @return
	 */
	@Override
	public boolean isSubProcess() {
		return false;
	}

	@Override
	public String getUniqueMark() {
		return null;
	}

	@Override
	public boolean isGroup() {
		return false;
	}

	@Override
	public boolean isSub() {
		return false;
	}


	@Override
	public String getSortName() {
		return "";
	}

	
}
