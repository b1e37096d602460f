/*
 * Pluggable rule deciding, per join type, whether waiting branches may merge.
 */
package com.selnotix.kmss.sys.lbpm.engine.node.joinnode;

public interface JoinStrategy
{
    
    boolean supports(String kind);
    
    boolean isComplete(JoinFinder finder);
}
