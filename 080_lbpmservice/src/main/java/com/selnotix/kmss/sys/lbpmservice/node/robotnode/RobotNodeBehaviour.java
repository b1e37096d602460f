/*
 * Runs a robot node automatically. It finds the node's config extension by unid, reads the
 * extension's bean parameter, and runs that bean through the injected adapter if the adapter
 * accepts it, or otherwise directly as a RobotNodeService. Both services must be injected before
 * execute is called. When the node is set to skip errors, a failure is logged and stored in the
 * temp parameter nodeErrorSkip instead of being thrown.
 */
package com.selnotix.kmss.sys.lbpmservice.node.robotnode;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.task.AbstractAutoNodeBehaviour;
import com.selnotix.kmss.sys.lbpmservice.exception.ServiceBeanNotFoundException;
import com.selnotix.kmss.sys.lbpmservice.node.checknode.CheckNodeMsg;
import com.selnotix.kmss.sys.lbpmservice.node.robotnode.interfaces.RobotNodeConfigService;
import com.selnotix.kmss.sys.lbpmservice.node.robotnode.interfaces.RobotNodeService;
import com.selnotix.kmss.sys.lbpmservice.node.robotnode.interfaces.RobotNodeServiceAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RobotNodeBehaviour extends AbstractAutoNodeBehaviour {

	private static final Logger logger = LoggerFactory
			.getLogger(RobotNodeBehaviour.class);

	/**
	 * Maps the node's unid to its config extension. It is set through setRobotNodeConfigService.
	 */
	private RobotNodeConfigService robotNodeConfigService;

	/**
	 * Asked first about every bean. Any bean it rejects must be a RobotNodeService.
	 */
	private RobotNodeServiceAdapter robotNodeServiceAdapter;

	public void setRobotNodeServiceAdapter(
			RobotNodeServiceAdapter robotNodeServiceAdapter) {
		this.robotNodeServiceAdapter = robotNodeServiceAdapter;
	}

	public void execute(TaskExecutionContext context) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("@@执行机器人节点服务中......");
		}
		RobotNode node = (RobotNode) context.getNodeDefinition();
		// 查找配置
		IExtension nodeConfigExtension = robotNodeConfigService
				.getConfigExtensionByUnid(node.getUnid());
		// A missing config is not treated as an error: the method logs a warning and returns, and
		// no service runs for this node.
		if (nodeConfigExtension == null) {
			if (logger.isWarnEnabled()) {
				logger.warn("@@流程["
						+ context.getProcessInstance().getFdId()
						+ "]没有找到unid["
						+ node.getUnid()
						+ "]相应类型的机器人节点配置。");
			}
			return;
		}
		// 查找服务，是否存在？不存在，后继需要处理（抛出异常）
		Object bean = Plugin.getParamValue(nodeConfigExtension,
				"bean");
		// A config with no bean is a hard failure. The string form of the same parameter is read
		// only so the log and the exception can name it.
		if (bean == null) {
			String serviceName = Plugin.getParamValueString(nodeConfigExtension,
					"bean");
			if (logger.isWarnEnabled()) {
				logger.warn("@@没有找到相应类型的机器人节点服务[" + serviceName
						+ "]，请检查是否存在指定扩展。");
			}

			throw new ServiceBeanNotFoundException(node.getUnid(), serviceName);
		}
		// 执行适配器
		if (robotNodeServiceAdapter.acceptBean(bean)) {
			// With the skip flag set, an exception is logged and recorded rather than rethrown.
			// Without it, exceptions propagate out of execute.
			if(node.isNodeErrorSkip()){
				try {
					robotNodeServiceAdapter.execute(context, bean);
				} catch (Exception e) {
					// On the adapter path only the exception message is stored, whereas the direct
					// path stores a CheckNodeMsg, so readers of nodeErrorSkip may receive either
					// type.
					context.getExecuteParameters().putTempParameters("nodeErrorSkip", e.getMessage());
					logger.warn("", e);
				}
			}else{
				robotNodeServiceAdapter.execute(context, bean);
			}

		} else {
			// If the adapter rejects a bean that is not a RobotNodeService, this cast throws
			// ClassCastException, even when the skip flag is set.
			RobotNodeService robotService = (RobotNodeService) bean;
			if(node.isNodeErrorSkip()){
				try {
					robotService.execute(context);
				} catch (Exception e) {
					CheckNodeMsg msg = new CheckNodeMsg(e.getMessage());
					msg.setNodeInfo(node);
					context.getExecuteParameters().putTempParameters("nodeErrorSkip", msg);
					logger.warn("", e);
				}
			}else{
				robotService.execute(context);
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("@@执行机器人节点结束。");
		}
	}

	public void setRobotNodeConfigService(
			RobotNodeConfigService robotNodeConfigService) {
		this.robotNodeConfigService = robotNodeConfigService;
	}

}
