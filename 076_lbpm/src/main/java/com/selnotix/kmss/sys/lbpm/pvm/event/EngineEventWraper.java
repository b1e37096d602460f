/*
 * Binds an engine event to the element it currently applies to and lets callers walk that element
 * outward. Each initParentElement call moves from an activity to its parent, from a top-level
 * activity to the process definition, and from anything else to null, which ends the walk.
 * markAffect can only narrow a propagation flag that starts true.
 */
package com.selnotix.kmss.sys.lbpm.pvm.event;

import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;
import com.selnotix.kmss.sys.lbpm.pvm.builder.OpenProcessDefinition;
import com.selnotix.kmss.sys.lbpm.pvm.execution.ExecutionWraper;

public class EngineEventWraper {

	private ObservableElement element;

	private OpenProcessDefinition processDefinition;

	private EngineEvent event = null;

	private boolean isPropagationEnabled = true;

	public EngineEventWraper(EngineEvent event, ExecutionWraper execution) {
		this(event, execution, null);
	}

	public EngineEventWraper(EngineEvent event, ExecutionWraper execution,
			ObservableElement element) {
		this.event = event;
		// Falls back to the execution's related activity; the execution itself must be non-null
		// because its process definition is read next.
		this.element = element != null ? element : execution
				.getRelatedActivity();
		this.processDefinition = execution.getProcessDefinition();
	}

	public ObservableElement getElement() {
		return element;
	}

	public ObservableElement initParentElement() {
		if (element instanceof Activity) {
			Activity elementToUse = (Activity) element;
			element = elementToUse.getParentActivity();
			if (element == null) {
				element = processDefinition; // 最外层的跳出操作，指向processDefinition
			}
		} else {
			element = null;
		}
		return element;
	}

	public EngineEvent getEvent() {
		return event;
	}

	public boolean isPropagationEnabled() {
		return isPropagationEnabled;
	}

	public boolean isInterrupting() {
		return event.isInterrupting();
	}

	public void markAffect() {
		if (isPropagationEnabled) {
			// Once the flag is false it is never set back to true.
			isPropagationEnabled = event.isPropagationEnabled();
		}
	}

}
