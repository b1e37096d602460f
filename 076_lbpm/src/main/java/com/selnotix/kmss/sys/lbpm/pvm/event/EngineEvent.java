/*
 * Base for engine events: interruption and transition permission are fixed at construction, while
 * subclasses may overwrite the propagation flag, off by default, and the immediate flag, on by
 * default.
 */
package com.selnotix.kmss.sys.lbpm.pvm.event;

public abstract class EngineEvent {

	private final boolean interrupting;

	private final boolean allowTakeTransition;

	protected boolean propagationEnabled = false;

	protected boolean immediate = true;

	public EngineEvent(boolean interrupting, boolean allowTakeTransition) {
		this.interrupting = interrupting;
		this.allowTakeTransition = allowTakeTransition;
	}

	public boolean isPropagationEnabled() {
		return propagationEnabled;
	}

	public boolean isInterrupting() {
		return interrupting;
	}

	public boolean isAllowTakeTransition() {
		return allowTakeTransition;
	}

	public boolean isImmediate() {
		return immediate;
	}

}
