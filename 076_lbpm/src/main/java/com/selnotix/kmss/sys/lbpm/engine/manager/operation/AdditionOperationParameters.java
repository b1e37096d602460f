package com.selnotix.kmss.sys.lbpm.engine.manager.operation;

/**
 * An addition operation run together with the main operation: its type and parameter.
 * The no-argument constructor and setters let json-lib rebuild it (OperationParametersUtil).
 */
public class AdditionOperationParameters {

	private String operationType;

	private Object parameter;

	public AdditionOperationParameters() {
	}

	public AdditionOperationParameters(String operationType, Object parameter) {
		this.operationType = operationType;
		this.parameter = parameter;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public Object getParameter() {
		return parameter;
	}

	public void setParameter(Object parameter) {
		this.parameter = parameter;
	}
}
