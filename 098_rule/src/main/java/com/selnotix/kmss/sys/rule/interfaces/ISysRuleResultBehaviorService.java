/*
 * Declares a service interface that has no methods to implement.
 */
package com.selnotix.kmss.sys.rule.interfaces;

public interface ISysRuleResultBehaviorService {
    
}
