/*
 * Holds per-operation state: a first-in-first-out queue of event environments, added one at a time
 * or in bulk, and a string-keyed map of untyped variables that are read back with a type check.
 */
package com.selnotix.kmss.sys.lbpm.pvm.context;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class OperationEnvironment {

	private Queue<EventEnvironment> eventEnvironments = new LinkedList<EventEnvironment>();

	private Map<String, Object> variables = new HashMap<String, Object>();

	public void addEnvironment(EventEnvironment eventEnvironment) {
		eventEnvironments.add(eventEnvironment);
	}

	public void addEnvironments(Queue<EventEnvironment> eventEnvironments) {
		this.eventEnvironments.addAll(eventEnvironments);
	}

	public Queue<EventEnvironment> getEventEnvironments() {
		return eventEnvironments;
	}

	public void setVariable(String key, Object value) {
		variables.put(key, value);
	}

	public <T> T getVariable(String key,Class<T> type) {
		Object value = variables.get(key);
		// A stored value of another type makes Class.cast throw ClassCastException; a missing key
		// or a stored null gives null.
		return value == null ? null : type.cast(value);
	}

}
