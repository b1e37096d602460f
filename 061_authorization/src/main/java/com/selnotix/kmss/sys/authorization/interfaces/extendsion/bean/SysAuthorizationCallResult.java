/*
 * Result returned by an init handler: a module path, plus sets of strings keyed by the operation
 * to apply to them, ADD or FILTER.
 */
package com.selnotix.kmss.sys.authorization.interfaces.extendsion.bean;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class SysAuthorizationCallResult {

	public enum Operation {
		ADD, FILTER
	}

	private String modulePath;

	private Map<Operation, Set<String>> operationMap;

	/**
	 * Never returns null. A null operation, an unset map or a missing key all yield the immutable
	 * Collections.EMPTY_SET, so callers must not add to the returned set.
	 */
	public Set<String> getByOperation(Operation operation) {
		if (operation == null || this.operationMap == null) {
			return Collections.EMPTY_SET;
		}
		Set<String> set = this.operationMap.get(operation);
		if (set != null) {
			return set;
		}
		return Collections.EMPTY_SET;
	}

	public String getModulePath() {
		return modulePath;
	}

	public void setModulePath(String modulePath) {
		this.modulePath = modulePath;
	}

	public Map<Operation, Set<String>> getOperationMap() {
		return operationMap;
	}

	public void setOperationMap(Map<Operation, Set<String>> operationMap) {
		this.operationMap = operationMap;
	}
}
