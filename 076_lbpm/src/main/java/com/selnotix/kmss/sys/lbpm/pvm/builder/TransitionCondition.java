/*
 * A single boolean test on an OpenExecution, exposed by transitions through
 * getTransitionCondition.
 */
package com.selnotix.kmss.sys.lbpm.pvm.builder;

import com.selnotix.kmss.sys.lbpm.pvm.execution.OpenExecution;

public interface TransitionCondition
{
    boolean evaluate(OpenExecution targetExecution);
}
