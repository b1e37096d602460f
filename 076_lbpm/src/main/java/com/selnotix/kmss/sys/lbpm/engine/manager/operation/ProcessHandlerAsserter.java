/*
 * Declares one test: whether a given task instance passes as a handler.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.operation;

import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;

public interface ProcessHandlerAsserter {

	boolean assertIsHandler(TaskInstance instance);

}
