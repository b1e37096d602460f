/*
 * Marker type that tags an Execution as the process-level execution and adds no members.
 */
package com.selnotix.kmss.sys.lbpm.pvm.execution;

public abstract interface ProcessExecution extends Execution {
}
