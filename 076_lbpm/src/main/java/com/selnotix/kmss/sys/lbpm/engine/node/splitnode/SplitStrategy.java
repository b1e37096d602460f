/*
 * Contract for choosing a split node's outgoing lines: supports matches the node's split type, and
 * evaluate returns the chosen lines.
 */
package com.selnotix.kmss.sys.lbpm.engine.node.splitnode;

import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;

import java.util.List;

public interface SplitStrategy {

	public boolean supports(String kind);

	public List<LineTransition> evaluate(TaskExecutionContext context);

}
