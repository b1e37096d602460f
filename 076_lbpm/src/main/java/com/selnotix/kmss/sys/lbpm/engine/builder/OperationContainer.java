/*
 * Implemented by elements that carry an OperationsDefinition, returned by its single getter.
 */
package com.selnotix.kmss.sys.lbpm.engine.builder;

public interface OperationContainer {
 
	public OperationsDefinition getOperationsDefinition();
 
}
