/*
 * Base for executions that adds process context to ExecutionVisitor. It takes the parameters,
 * engine wire and process definition from an ExecutionContext, or shares them with another wrapper
 * through the copy constructor. Creating, listing and deleting state executions all go through the
 * wire and always pass the current parameters.
 */
package com.selnotix.kmss.sys.lbpm.pvm.execution;

import com.selnotix.kmss.sys.lbpm.pvm.builder.OpenProcessDefinition;
import com.selnotix.kmss.sys.lbpm.pvm.context.Parameters;
import com.selnotix.kmss.sys.lbpm.pvm.service.EngineWire;

import java.util.List;

public abstract class OpenExecutionWraper extends ExecutionVisitor implements
		OpenExecution {

	private EngineWire wire;

	private OpenProcessDefinition definition;

	private Parameters parameters;

	public OpenExecutionWraper(ExecutionContext context) {
		super(context);
		this.parameters = context.getParameters();
		this.wire = context.getProvider().getEngineWire();
		this.definition = context.getDefinition();
	}

	/**
	 * Only references are copied, so the copy and the source share the same parameters, wire and
	 * definition objects until setParameters replaces this one's.
	 */
	protected OpenExecutionWraper(OpenExecutionWraper source) {
		super(source);
		this.parameters = source.parameters;
		this.wire = source.wire;
		this.definition = source.definition;
	}

	public Parameters getParameters() {
		return this.parameters;
	}

	protected void setParameters(Parameters parameters) {
		this.parameters = parameters;
	}

	public String getFdProcessDefinitionId() {
		// Returns null when no definition was captured, instead of failing.
		return this.definition == null ? null : this.definition.getId();
	}

	public OpenProcessDefinition getProcessDefinition() {
		return this.definition;
	}

	protected StateExecution createStateExecution(String executionId) {
		// Uses getSource() together with the current parameters, so a later setParameters changes
		// what this call and the other wire calls receive.
		return this.wire.createExecution(executionId,
				getSource(), this.parameters);
	}

	protected List<StateExecution> getChildExecutions() {
		return this.wire.getChildExecutions(getSource(), this.parameters);
	}

	protected void deleteExecution(Execution execution) {
		this.wire.deleteExecution(execution, this.parameters);
	}
}
