/*
 * Mutable OperationsDefinition whose three lists are created lazily on first access, so add
 * methods and getters work even when no setter was called.
 */
package com.selnotix.kmss.sys.lbpm.engine.builder;

import java.util.ArrayList;
import java.util.List;

public class OperationsDefinitionImp implements OperationsDefinition {

	private String refId;

	/**
	 * Null until the getter or a setter assigns it; read it only through getDrafterOperations.
	 */
	private List<OperationDefinition> drafterOperations;

	private List<OperationDefinition> handlerOperations;

	private List<OperationDefinition> historyhandlerOperations;

	@Override
	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	@Override
	public void addDrafterOperation(OperationDefinition operation) {
		// Goes through the getter so the list exists before adding.
		this.getDrafterOperations().add(operation);
	}

	@Override
	public void addHandlerOperation(OperationDefinition operation) {
		this.getHandlerOperations().add(operation);
	}

	@Override
	public void addHistoryhandlerOperation(OperationDefinition operation) {
		this.getHistoryhandlerOperations().add(operation);
	}

	/**
	 * Stores the given list itself, not a copy; passing null makes the next getter create a new
	 * empty list.
	 */
	public void setDrafterOperations(List<OperationDefinition> drafterOperations) {
		this.drafterOperations = drafterOperations;
	}

	public void setHandlerOperations(List<OperationDefinition> handlerOperations) {
		this.handlerOperations = handlerOperations;
	}

	public void setHistoryhandlerOperations(
			List<OperationDefinition> historyhandlerOperations) {
		this.historyhandlerOperations = historyhandlerOperations;
	}

	@Override
	public List<OperationDefinition> getDrafterOperations() {
		// The returned list is the live field, so changes made by callers show up here.
		if (this.drafterOperations == null) {
			this.drafterOperations = new ArrayList<OperationDefinition>();
		}
		return drafterOperations;
	}

	@Override
	public List<OperationDefinition> getHandlerOperations() {
		if (handlerOperations == null) {
			handlerOperations = new ArrayList<OperationDefinition>();
		}
		return handlerOperations;
	}

	@Override
	public List<OperationDefinition> getHistoryhandlerOperations() {
		if (historyhandlerOperations == null) {
			historyhandlerOperations = new ArrayList<OperationDefinition>();
		}
		return historyhandlerOperations;
	}
}
