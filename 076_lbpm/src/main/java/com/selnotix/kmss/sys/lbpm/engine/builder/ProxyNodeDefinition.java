/*
 * A node definition that also reports a separate type string.
 */
package com.selnotix.kmss.sys.lbpm.engine.builder;

public interface ProxyNodeDefinition extends NodeDefinition {

	String getRealType();

}
