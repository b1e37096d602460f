/*
 * Routes a jump whose destination is a node definition by choosing an ExecutionFinder and passing
 * it, with destination and source, to the injected ConcurrentFinder, whose holder becomes the
 * event's next-execution holder. When the destination is a join node that already has an
 * execution, the concurrent scopes of destination and source are compared by walking execution
 * parent chains. A destination scope that encloses the source selects a finder that hides the
 * other branches of that scope; the other cases throw IllegalCallException. setConcurrentFinder
 * must be called before events are handled.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.IllegalCallException;
import com.selnotix.kmss.sys.lbpm.engine.service.ConcurrentFinder;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecutionFinder;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.event.JumpNextTaskEvent;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;

/**
 * 并行分支之间的跳转：跳转到聚合节点时，校验目标节点与当前节点所在并行范围的关系，
 * 无法确定路由的情况下抛出异常
 */
public class ConcurrentJumpListener implements IEventListener {

	@Override
    public void handleEvent(EventExecutionContext execution,
			String parameter) throws Exception {
		JumpNextTaskEvent event = (JumpNextTaskEvent) execution.getEvent();
		Activity dest = event.getDestination();
		NodeDefinition source = execution.getNodeDefinition();
		// Other destination activities leave the event's holder untouched.
		if(dest instanceof NodeDefinition){
			event.setNextExecutionHolder(concurrentFinder.getConcurrentHolder(getExecutionFinder(event,source),(NodeDefinition)dest,source));
		}
	}

	private ConcurrentFinder concurrentFinder;

	private ExecutionFinder getExecutionFinder(JumpNextTaskEvent event, NodeDefinition source) {
		NodeDefinition destination = (NodeDefinition) event.getDestination();
		// true means plain lookup through the event; false is returned only when the destination's
		// concurrent scope encloses the source, and then the branch-filtering finder is needed.
		if (ensureConcurrentBranch(event, destination, source)) {
			return new ExecutionForConcurrent(event);
		}
		return new ExecutionForConcurrentEnd(event,destination,source);
	}

	private boolean ensureConcurrentBranch(JumpNextTaskEvent event, NodeDefinition destination, NodeDefinition source) {
		if(!concurrentFinder.isJoinNode(destination)){
			return true;
		}
		// A join node that has no execution yet has nothing to tell apart, so plain lookup is
		// enough.
		Execution destExecution = event.findExecution(destination);
		if (destExecution == null) {
			return true;
		}
		Execution sourceExecution = event.findExecution(source);
		// Example: the destination sits under concurrent execution C and the source execution is a
		// child of C, so relation is 1 and false is returned.
		int relation = findConcurrentRelation(destExecution, sourceExecution);
		if (relation == -2) {
			throw new IllegalCallException("跳转的目标节点[id:" + destination.getId() + "]不在任何并发分支范围内，与目标节点是并行聚合分支节点类型冲突");
		}
		else if (relation == -1) {
			// The reverse check only picks the message, source scope inside destination scope or
			// not; both cases throw.
			if (findConcurrentRelation(sourceExecution, destExecution) < 0) {
				throw new IllegalCallException("跳转的目标节点[id:" + destination.getId() + "]与当前节点[id:" + source.getId() + "]所在的并行范围没有交集，同时目标节点所在的并行范围存在已经结束的事务，无法识别以哪个分支作为目标节点的路由。");
			}
			else {
				throw new IllegalCallException("跳转的目标节点[id:" + destination.getId() + "]所在的并行范围在当前节点[id:" + source.getId() + "]所在的并行范围内部，此时跳转到目标节点的聚合节点，无法识别以哪个分支作为目标节点的路由。");
			}
		}
		return false;
	}

	/**
	 * Returns -2 when the destination has no concurrent ancestor, 1 when that ancestor's id is on
	 * the source's chain starting from the source's parent, and -1 otherwise.
	 */
	private int findConcurrentRelation(Execution destination, Execution source) {
		Execution destForConcurrent = findConcurrent(destination);
		if (destForConcurrent == null) {
			return -2;
		}
		String destId = destForConcurrent.getFdId();
		Execution find = findExecution(source.getFdParent(), destId);
		return find == null ? -1 : 1;
	}

	/**
	 * Walks from the execution itself up through its parents and returns the nearest one whose
	 * state is "concurrent", or null.
	 */
	private Execution findConcurrent(Execution execution) {
		Execution find = execution;
		while(find != null){
			if("concurrent".equals(find.getFdState())){
				return find;
			}
			find = find.getFdParent();
		}
		return null;
	}

	/**
	 * Walks the chain from the given execution, inclusive, and returns the first with the given
	 * id, or null once past the root.
	 */
	private Execution findExecution(Execution execution, String destId) {
		Execution find = execution;
		while(find != null){
			if(find.getFdId().equals(destId)){
				return find;
			}
			find = find.getFdParent();
		}
		return null;
	}

	private class ExecutionForConcurrent implements ExecutionFinder{

		protected JumpNextTaskEvent jumpEvent;

		private ExecutionForConcurrent(JumpNextTaskEvent jumpEvent) {
			this.jumpEvent = jumpEvent;
		}

		@Override
        public Execution findExecutionOnNode(Activity check) {
			return jumpEvent.findExecution(check);
		}
	}

	/**
	 * 跳转到已开始的并行聚合节点时，按目标节点与当前节点所在并行范围的交集查找节点的Execution
	 */
	private class ExecutionForConcurrentEnd extends ExecutionForConcurrent {
		private NodeDefinition source;
		private Execution destExecution;

		private ExecutionForConcurrentEnd(JumpNextTaskEvent jumpEvent, NodeDefinition destination,NodeDefinition source) {
			super(jumpEvent);
			this.source = source;
			// Resolves the shared concurrent scope from the source's chain, this time including
			// the source's own execution.
			this.destExecution = destScopeContainSource(destination,source);
		}

		private Execution destScopeContainSource(NodeDefinition destination,NodeDefinition source) {
			Execution dest = super.findExecutionOnNode(destination);
			if(dest != null){
				Execution destToUse = findConcurrent(dest);
				if(destToUse!=null){
					Execution sourceToUse = super.findExecutionOnNode(source);
					return findExecution(sourceToUse,destToUse.getFdId());
				}
			}
			return null;
		}

		/**
		 * Inside the shared scope only the source node's execution is returned, so other branches
		 * of that scope are invisible to the holder lookup; nodes outside it resolve normally.
		 */
		@Override
        public Execution findExecutionOnNode(Activity check) {
			Execution execution = super.findExecutionOnNode(check);
			if(execution != null){
				Execution ce = findConcurrent(execution);
				if(ce != null){
					Execution findDestExecution = findExecution(ce, destExecution.getFdId());
					if(findDestExecution != null){
						if(source.getId().equals(check.getId())){
							return execution;
						}
						return null;
					}
				}
				return execution;
			}
			return null;
		}
	}

	public void setConcurrentFinder(ConcurrentFinder concurrentFinder) {
		this.concurrentFinder = concurrentFinder;
	}
}
