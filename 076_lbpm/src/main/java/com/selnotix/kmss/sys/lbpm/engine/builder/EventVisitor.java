/*
 * Observable element that exposes its list of configured event definitions.
 */
package com.selnotix.kmss.sys.lbpm.engine.builder;

import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;

import java.util.List;

public interface EventVisitor extends ObservableElement {
 
	public List<EventDefinition> getEvents();
 
}
