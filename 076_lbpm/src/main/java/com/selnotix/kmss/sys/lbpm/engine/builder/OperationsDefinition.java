/*
 * Groups operation definitions into three lists (drafter, handler and history handler) under a
 * reference id, with an add method for each list.
 */
package com.selnotix.kmss.sys.lbpm.engine.builder;

import java.util.List;

public interface OperationsDefinition {
 
	public String getRefId();
	
	public List<OperationDefinition> getDrafterOperations();
	
	public void addDrafterOperation(OperationDefinition operation);
	
	public List<OperationDefinition> getHandlerOperations();
	
	public void addHandlerOperation(OperationDefinition operation);
	
	public List<OperationDefinition> getHistoryhandlerOperations();
	
	public void addHistoryhandlerOperation(OperationDefinition operation);
}
