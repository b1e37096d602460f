/*
 * One operation described by a name and a type string.
 */
package com.selnotix.kmss.sys.lbpm.engine.builder;

public interface OperationDefinition {
	
	public String getName();
	
	public String getType();
}
