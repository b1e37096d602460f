/*
 * Starts every outgoing transition whose condition holds or that has no condition, so several
 * branches may start together; it is chosen for split type "condition".
 */
package com.selnotix.kmss.sys.lbpm.engine.node.splitnode;

import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.pvm.builder.TransitionCondition;

import java.util.ArrayList;
import java.util.List;

public class DecisionConditionStrategy implements SplitStrategy {

	@Override
	public List<LineTransition> evaluate(TaskExecutionContext context) {
		List<LineTransition> result = new ArrayList<LineTransition>();
		ExecutionParameters params = context.getExecuteParameters();
		// The formula function class is set on the shared parameters before any condition below is
		// evaluated.
		params.setFormulaFuncName(LbpmFunction.class.getName());
		SplitNode node = (SplitNode) context.getNodeDefinition();
		List<LineTransition> lines = node.getOutgoingTransitions();
		for (LineTransition line : lines) {
			TransitionCondition condition = line.getTransitionCondition();
			// A line without a condition is always taken; if no line matches, the split behaviour
			// throws.
			if (condition == null || condition.evaluate(context.getExecution())) {
				result.add(line);
			}
		}
		return result;
	}

	@Override
	public boolean supports(String kind) {
		return "condition".equals(kind);
	}

}
