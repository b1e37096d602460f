/*
 * Delivers the current event to one observable element at a time and re-runs itself by name until
 * no element remains. After each notify it compares the execution's transition before and after. A
 * changed transition ends propagation, and it is rejected if the event does not allow one.
 * Otherwise propagation climbs to the parent element when that is enabled. Once no element
 * remains, an interrupting event that no listener intercepted raises an error; otherwise the
 * stored completion operation runs after the event environment is cleaned.
 */
package com.selnotix.kmss.sys.lbpm.pvm.operation;

import com.selnotix.kmss.sys.lbpm.pvm.WorkflowBusinessExeption;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Transition;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEventWraper;
import com.selnotix.kmss.sys.lbpm.pvm.event.ErrorEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.FaultEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.WorkflowEventException;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;

public class ExecuteEventListener implements AtomicOperation {
	@Override
	public void propagate(ExecutionWraper execution) {
		EngineEventWraper eventWraper = execution.getEventWraper();
		ObservableElement element = eventWraper.getElement();
		if (element != null) {
			/**
			 * 检查路由是否发生变化
			 */
			Transition oldTransition = execution.getTransition();
			// A false result means a business exception was re-fired as an ErrorEvent, so this
			// event stops here.
			if (!propagateEvent(element, execution, eventWraper)) {
				return;
			}
			Transition newTransition = execution.getTransition();
			if (newTransition != oldTransition) {
				EngineEvent event = eventWraper.getEvent();
				if (!event.isAllowTakeTransition()) {
					throw new WorkflowEventException("当前事件不允许指定后续路由",
							event);
				}
				// If the listener also ended the execution, the completion becomes EndTaskForTake,
				// which abandons children and leaves through the new transition; otherwise the
				// pending completion is dropped.
				if (execution.isEnded()) {
					execution.setEventCompletedOperation(new EndTaskForTake());
				} else {
					execution.setEventCompletedOperation(null);
				}
				// Clearing element sends the flow to the completion branch below instead of to a
				// parent element.
				element = null;
			} else {
				eventWraper.markAffect();
				// When the wrapper reports interrupting, the pending completion is dropped after a
				// listener has handled the event.
				if (eventWraper.isInterrupting()) {
					execution.setEventCompletedOperation(null);
				}
				if (eventWraper.isPropagationEnabled()) {
					element = eventWraper.initParentElement();
				} else {
					element = null;
				}
			}
		}
		if (element == null) {
			EngineEvent event = eventWraper.getEvent();
			if (event.isInterrupting()) {
				// An ErrorEvent that no listener handled rethrows its original exception instead
				// of the generic one.
				if (event instanceof ErrorEvent) {
					throw ((ErrorEvent) event).getException();
				}
				throw new WorkflowEventException("在"
						+ execution.getDescription() + "广播需中断当前活动的事件时"
						+ "，没任何监听器拦截并处理，故抛出异常中止当前活动。", event);
			}
			// The completion is read before cleanEventEnvironment and run afterwards, so it
			// executes outside this event's environment.
			AtomicOperation operation = execution
					.getEventCompletedOperation();
			execution.cleanEventEnvironment();
			if (operation != null) {
				execution.performAtomicOperation(operation);
			}
		} else {
			execution.performAtomicOperation(EXECUTE_EVENT_LISTENER);
		}
	}

	private boolean propagateEvent(ObservableElement element,
			ExecutionWraper execution, EngineEventWraper eventWraper) {
		try {
			execution.getEventMulticaster().notify(execution, element);
			return true;
		} catch (WorkflowBusinessExeption wbe) {
			// A business exception raised while a FaultEvent is handled is rethrown rather than
			// turned into another ErrorEvent.
			if (eventWraper.getEvent() instanceof FaultEvent) {
				throw wbe;
			}
			execution.fire(new ErrorEvent(wbe), execution.getTask());
			return false;
		} catch (Exception e) {
			throw new WorkflowRuntimeException("在" + execution.getDescription()
					+ "执行事件(" + execution.getEvent() + ")时出错", e);
		}
	}

	@Override
	public boolean allowRepeat() {
		return true;
	}

	@Override
	public String toString() {
		return "ExecuteEventListener";
	}

	private class EndTaskForTake implements AtomicOperation {
		private EndTaskForTake() {
		}

		@Override
		public void propagate(ExecutionWraper execution) {
			execution.abandonChildren();
			execution.performAtomicOperation("TransitionEndTask");
		}

		@Override
		public boolean allowRepeat() {
			// Not repeatable, matching ExecuteTask: the transition out is followed once.
			return false;
		}
	}
}
