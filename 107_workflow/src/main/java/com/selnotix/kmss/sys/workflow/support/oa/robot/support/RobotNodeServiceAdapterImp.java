/*
 * Bridges the robot node engine to ISysWfRobotNodeService beans: acceptBean selects them, and
 * execute wraps the task context, calls the bean and turns its result into a flow step.
 */
package com.selnotix.kmss.sys.workflow.support.oa.robot.support;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpmservice.node.robotnode.interfaces.RobotNodeServiceAdapter;
import com.selnotix.kmss.sys.workflow.engine.INodeServiceActionResult;
import com.selnotix.kmss.sys.workflow.engine.WorkflowEngineContext;
import com.selnotix.kmss.sys.workflow.engine.descriptor.ResultDescriptor;
import com.selnotix.kmss.sys.workflow.engine.spi.model.SysWfNode;
import com.selnotix.kmss.sys.workflow.support.oa.robot.interfaces.ISysWfRobotNodeService;

public class RobotNodeServiceAdapterImp implements RobotNodeServiceAdapter {
	public boolean acceptBean(Object bean) {
		return bean instanceof ISysWfRobotNodeService;
	}

	/**
	 * Exposes only the task context's main model to the service.
	 */
	private WorkflowEngineContext createContext(
			final TaskExecutionContext context) {
		return new WorkflowEngineContext() {
			@Override
			public IBaseModel getMainModel() {
				return context.getMainModel();
			}
		};
	}

	public void execute(TaskExecutionContext context, Object bean)
			throws Exception {
		// Publishing the context first lets AbstractRobotNodeServiceImp.getConfigContent reach it
		// during the call, and the finally block removes it again even when the service throws.
		contexts.set(context);
		try {
			ISysWfRobotNodeService service = (ISysWfRobotNodeService) bean;
			INodeServiceActionResult result = service.execute(
					createContext(context), new SysWfNode(context
							.getNodeInstance()));
			// A null result suspends the node until a signal arrives, a
			// DefaultNodeServiceActionResultImp takes the default transition, and any other result
			// type ends in an exception.
			if (result == null) {
				context.waitForSignal();
				return;
			}
			if (result instanceof DefaultNodeServiceActionResultImp) {
				context.takeDefaultTransition();
			} else {
				if (result.getResultDescriptors().size() > 0) {
					throw new UnsupportedOperationException(
							"不支持多个路由结果(result.getResultDescriptors().size() > 0)");
				}

				for (ResultDescriptor rDesc : result.getResultDescriptors()) {
					context.takeNodeId(rDesc.getTarget());
				}

				throw new UnsupportedOperationException("无路由(result.getResultDescriptors().size() == 0)");
			}
		} finally {
			contexts.remove();
		}
	}
}
