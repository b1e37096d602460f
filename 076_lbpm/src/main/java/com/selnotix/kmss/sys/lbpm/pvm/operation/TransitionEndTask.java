/*
 * Leaves the execution's current task and decides where flow goes. getNextRoute resolves a
 * destination and classifies it as Next, Parent or End; TransitionTake may turn Next into Jump.
 * Next moves the same execution on, Parent hands control to the parent via "MoveToParentTask",
 * Jump fires a JumpNextTaskEvent followed by JumpToNextActivity, End fires ProcessEndEvent
 * followed by DestroyScope. In PREPARESTATEMENT mode Next and Jump do nothing and Parent keeps the
 * child attached.
 */
package com.selnotix.kmss.sys.lbpm.pvm.operation;

import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Transition;
import com.selnotix.kmss.sys.lbpm.pvm.builder.TransitionCondition;
import com.selnotix.kmss.sys.lbpm.pvm.builder.TransitionWraper;
import com.selnotix.kmss.sys.lbpm.pvm.builder.VirtualActivity;
import com.selnotix.kmss.sys.lbpm.pvm.context.Parameters;
import com.selnotix.kmss.sys.lbpm.pvm.event.EndedTaskEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.JumpNextTaskEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.ProcessEndEvent;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

/**
 * 流转离开任务的原子操作
 * 
 */
public class TransitionEndTask implements AtomicOperation {

	private enum Route {Next, Jump, Parent, End}
	
	public void propagate(ExecutionWraper execution) {
		NextRoute route = getNextRoute(execution);
		AtomicOperation nextOperation = new TransitionTake(route ,execution);
		// Prepare mode only sets state "ended" and runs the take at once; an execution already
		// "ended" also skips the event; any other is marked ended and the take runs after the
		// EndedTaskEvent carrying the route's destination.
		if(execution.getMode() == ExecutionWraper.Mode.PREPARESTATEMENT){
			// 尝试执行时，不触发结束事件，直接进入后续流转
			execution.setFdState("ended");
			nextOperation.propagate(execution);
		} else if("ended".equals(execution.getFdState())){
			execution.setEnded();
			nextOperation.propagate(execution);
		} else {
			execution.setEnded();
			execution.fire(new EndedTaskEvent(route.destination), execution.getTask(), nextOperation);
		}
	}

	public boolean allowRepeat() {
		// Returns false, unlike every other operation in these files.
		return false;
	}

	/**
	 * No destination gives Parent when a parent execution exists, else End; a destination that is
	 * the same object as the activity gives Next. Otherwise, if the activity has a parent activity
	 * and the execution does not contain the destination under it, the route is Parent with that
	 * destination; e.g. leaving a group for a node outside it.
	 */
	private NextRoute getNextRoute(ExecutionWraper execution) {
		Activity activity = execution.getRelatedActivity();
		Activity destination = getDestination(execution);
		if (destination == null) {
			if(execution.getFdParent() != null){
				return new NextRoute(Route.Parent);
			} else {
				return new NextRoute(Route.End);
			}
		} else if (destination == activity ) {
			return new NextRoute(activity, Route.Next);
		} else {
			Activity parent = activity.getParentActivity();
			if ((parent != null) && (!execution.contains(destination, parent))) {
				return new NextRoute(destination, Route.Parent);
			}
			return new NextRoute(destination, Route.Next);
		}
	}

	private Activity getDestination(ExecutionWraper execution) {
		Transition transition = execution.getTransition();

		// An explicit target on the current transition wins over the outgoing transitions.
		if (transition != null) {
			Activity destination = transition.getDestination();
			if (destination != null) {
				return destination;
			}
		}

		transition = findAvailableOutgoingTransition(execution);
		return transition != null ? transition.getDestination() : null;
	}

	/**
	 * Null or virtual activities yield null. A transition counts when its condition is null or
	 * evaluates true; a second match throws, so conditions false, true, null fail on the third.
	 * With no match the default transition is used, and if that is also null while transitions
	 * exist it throws.
	 */
	private Transition findAvailableOutgoingTransition(ExecutionWraper execution) {
		Activity activity = execution.getRelatedActivity();
		if (activity == null) {
			return null;
		}else {
			if(activity instanceof VirtualActivity){
				return null;
			} else {
				String err = execution.getDescription(activity);
				Transition transitionToUse = null;
				List<? extends Transition> transitions = activity.getOutgoingTransitions();
				if ((transitions != null) ) {
					for (Transition trans : transitions) {
						TransitionCondition condition = trans.getTransitionCondition();
						if ((condition == null) || (condition.evaluate(execution))) {
							if(transitionToUse != null){
								throw new WorkflowRuntimeException(new StringBuilder(err).append("存在多个有效的后续路由，无法选取缺省的后续路由").toString());
							}
							transitionToUse = trans;
						}
					}
				}
				if(transitionToUse == null) {
					transitionToUse = activity.getDefaultOutgoingTransition();
					if(transitionToUse == null && transitions != null && transitions.size() > 0){
						throw new WorkflowRuntimeException(new StringBuilder(err).append("没有有效的后续路由").toString());
					}
				}
				return transitionToUse;
			}
		}
	}

	private class TransitionTake implements AtomicOperation {
		
		private Activity destination;
		private Route propagation;
		private TransitionTake(NextRoute nextRoute, ExecutionWraper execution) {
			destination = nextRoute.destination;
			propagation = checkNext(nextRoute.propagation, execution);
		}
		
		/**
		 * Only Next can change. A join node with a non-empty "adminJumpToNodeId" temp parameter
		 * jumps; a null activity jumps; a virtual activity, a self target or a destination reached
		 * by a direct outgoing transition stays Next; any other destination becomes Jump.
		 */
		private Route checkNext(Route propagation, ExecutionWraper execution) {
			if(propagation != Route.Next){
				return propagation;
			}
			Parameters parameters = execution.getParameters();
			if("joinNode".equals(execution.getFdActivityType()) && parameters instanceof ExecutionParameters){
				ExecutionParameters params = (ExecutionParameters) parameters;
				Object jumpToNodeId = params.getTempParameters("adminJumpToNodeId");
				if(jumpToNodeId != null && StringUtil.isNotNull((String) jumpToNodeId)){
					return Route.Jump;
				}
			}
			
			Activity activity = execution.getRelatedActivity();
			if(activity == null) {
				return Route.Jump;
			}else if(activity instanceof VirtualActivity 
					|| activity == destination 
					|| isNextRoute(activity.getOutgoingTransitions())){
				return propagation;
			}else{
				return Route.Jump;
			}
		}
		
		private boolean isNextRoute(List<? extends Transition> transitions){
			if(transitions != null){
				for(Transition trans:transitions){
					if(trans.getDestination() == destination){
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public void propagate(ExecutionWraper execution) {
			if (propagation == Route.Next) {
				propagateToNext(execution);
			}else if(propagation == Route.Parent){
				propagateToParent(execution);
			}else if(propagation == Route.Jump){
				propagateToJump(execution);
			}else if(propagation == Route.End){
				execution.fire(new ProcessEndEvent(execution.getTask()), null, new DestroyScope());
			}
		}

		private void propagateToParent(ExecutionWraper execution) {
			ExecutionWraper propagate = execution.getFdParent();
			// The parent inherits the mode; outside prepare mode the child is removed first, so a
			// dry run keeps it attached.
			propagate.setMode(execution.getMode());
			propagate.setTransition(new TransitionWraper(execution.getRelatedActivity(), destination));
			if(execution.getMode() != ExecutionWraper.Mode.PREPARESTATEMENT){
				propagate.removeExecution(execution);
			}
			propagate.performAtomicOperation("MoveToParentTask");
		}

		private void propagateToNext(ExecutionWraper execution) {
			if(execution.getMode() == ExecutionWraper.Mode.PREPARESTATEMENT){
				return;
			}
			execution.setActivity(destination, true);
			execution.setTransition(new TransitionWraper(destination, null));
			execution.performAtomicOperation("TransitionStartTask");
		}
		
		private void propagateToJump(ExecutionWraper execution) {
			if(execution.getMode() == ExecutionWraper.Mode.PREPARESTATEMENT){
				return;
			}
			// The same event is handed to JumpToNextActivity, which reads its holder chain and
			// destination.
			JumpNextTaskEvent jumpTaskEvent = new JumpNextTaskEvent(destination, execution);
			execution.fire(jumpTaskEvent, execution.getTask(), new JumpToNextActivity(jumpTaskEvent));
		}
		
		@Override
		public boolean allowRepeat() {
			return true;
		}
	}
	
	/**
	 * Destination stays null for Parent or End routes built without a target.
	 */
	private class NextRoute{
		private Activity destination;
		private Route propagation;
		
		private NextRoute(Route propagation){
			this(null, propagation);
		}
		
		private NextRoute(Activity destination, Route propagation){
			this.destination = destination;
			this.propagation = propagation;
		}
	}
	
	@Override
	public String toString() {
		return "TransitionEndTask";
	}
}
