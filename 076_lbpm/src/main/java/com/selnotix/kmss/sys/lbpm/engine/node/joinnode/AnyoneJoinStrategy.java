/*
 * Join kind "anyone": the join completes as soon as at least one branch has arrived.
 */
package com.selnotix.kmss.sys.lbpm.engine.node.joinnode;

/**
 * 只要一个条件流程归并策略
 */
public class AnyoneJoinStrategy implements JoinStrategy {

	@Override
	public boolean isComplete(JoinFinder finder) {
		if (finder.getArrivedExecutions().size() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean supports(String kind) {
		return "anyone".equals(kind);
	}

}
