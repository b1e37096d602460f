/*
 * Callback that locates the execution on a given activity, passed into concurrency lookups.
 */
package com.selnotix.kmss.sys.lbpm.engine.service;

import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;

public interface ExecutionFinder {

	Execution findExecutionOnNode(Activity targetActivity);

}
