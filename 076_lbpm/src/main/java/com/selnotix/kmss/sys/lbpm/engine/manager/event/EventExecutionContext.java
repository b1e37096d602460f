/*
 * Wraps an EventExecution for event listeners, adding the observable element the listener is bound
 * to and exposing the event and its task source. The routing calls take, takeTransitionId and
 * takeDefaultTransition share a one-shot flag on this context: the first call sets it and any
 * later one throws WorkflowRuntimeException.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransitionImp;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Transition;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;
import com.selnotix.kmss.sys.lbpm.pvm.event.EventExecution;

public class EventExecutionContext extends AbstractExecutionContext<EventExecution> {
	
	public EventExecutionContext(EventExecution execution,
			AccessManager accessManager,
			ProcessServiceManager serviceManager,
			ObservableElement element) {
		super(execution,accessManager, serviceManager);
		this.element = element;
	}
	
	/**
	 * 当前处理的监听器所对应的事件元素
	 */
	private ObservableElement element;

	public ObservableElement getObservableElement() {
		return element;
	}

	/**
	 * 发生事件的流程任务主体
	 */
	public TaskInstance getEventSource() {
		// The execution's event source must be a TaskInstance, or this cast fails; getTask relies
		// on it.
		return (TaskInstance) getExecution().getEventSource();
	}

	@Override
	public TaskInstance getTask() {
		return getEventSource();
	}
	
	public EngineEvent getEvent(){
		return getExecution().getEvent();
	}
	
	private boolean haveTransition = false;
	
	public void take(Transition transition) {
		checkTransition();
		getExecution().take(transition);
	}

	public void takeTransitionId(String transitionId) {
		checkTransition();
		getExecution().take(transitionId);
	}

	public void takeDefaultTransition() {
		checkTransition();
		getExecution().takeDefaultTransition();
	}

	/**
	 * Builds a line transition from the current node to the given node id in the same process
	 * definition and takes it, allowing a jump to a node with no declared transition.
	 */
	public void takeNodeId(String nodeId){
		LineTransitionImp transition = new LineTransitionImp();
		transition.setEndNodeId(nodeId);
		transition.setStartNodeId(getNodeDefinition().getId());
		transition.setProcessDefinition(getProcessDefinition());
		getExecution().take(transition);
	}

	/**
	 * The flag is set before the take runs, so a take that throws still blocks later routing on
	 * this context.
	 */
	private void checkTransition() {
		if (haveTransition) {
			throw new WorkflowRuntimeException("不允许两个不同的侦听器设置后续路由");
		}
		haveTransition = true;
	}

}
