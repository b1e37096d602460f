/*
 * A single named extension attribute holding a string value.
 */
package com.selnotix.kmss.sys.lbpm.engine.builder;

public interface ExtAttribute {
	
	public String getName();
	
	public String getValue();

}
