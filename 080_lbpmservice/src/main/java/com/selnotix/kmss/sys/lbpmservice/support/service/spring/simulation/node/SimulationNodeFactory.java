/*
 * Picks and instantiates the simulator for a node type from plugin extensions, returning null when
 * none can be built.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.node;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSimulationNodeService;
import com.selnotix.kmss.util.ClassUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimulationNodeFactory {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	public ILbpmSimulationNodeService getLbpmSimulationNodeService(NodeDefinition nodeDefinition) {
		ILbpmSimulationNodeService lbpmSimulationNodeService = null;
		try {
			IExtension[] extensions = Plugin.getExtensions("com.selnotix.kmss.sys.lbpmservice.support.service.spring.simulation.node", "*");
			// Matches the extension whose nodeType parameter equals the node definition's type.
			IExtension extension = Plugin.getExtension(extensions, "nodeType", nodeDefinition.getType());
			String className = Plugin.getParamValueString(extension, "defClass");
			Class clazz = ClassUtils.forName(className);
			// Reflection creates a new object on each call, so per-node state such as checkChain
			// and the test log starts fresh. The class needs an accessible no-arg constructor and
			// must implement ILbpmSimulationNodeService, or the failure is caught below.
			lbpmSimulationNodeService = (ILbpmSimulationNodeService) clazz.newInstance();
		}catch (Exception e){
			// Any failure, including a null node definition, lands here, and null is returned.
			logger.error("节点仿真扩展初始化失败,请检查\"" + (nodeDefinition == null ? null : nodeDefinition.getType()) + "\"类型的节点是否定义了仿真扩展", e);
		}
		return lbpmSimulationNodeService;
	}
}
