/*
 * Intercepts the loading of an extension point. It lets the chain load the point, then turns each
 * extension into a registry entry according to its "name" attribute: task types, node types, node
 * description types or node attribute extensions. Extensions with any other name are ignored. Each
 * node type also registers a task type with the same key and model. Once the loop ends, review
 * script and description are copied from each node's description type onto that task type, which
 * needs both registries filled first.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.node;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPointDefinition;
import com.selnotix.kmss.framework.plugin.core.event.ILoadPointChain;
import com.selnotix.kmss.framework.plugin.core.event.ILoadPointInterceptor;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskDataAccess;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskDesc;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskProvider;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskTypeManager;
import com.selnotix.kmss.util.ClassUtils;

/**
 * 节点配置的插件加载器
 * 
 */
public class NodePointPluginLoader implements ILoadPointInterceptor {

	@Override
	public IExtensionPoint doLoad(IExtensionPointDefinition definition, ILoadPointChain chain) throws Exception {
		// The chain loads the point first, so registration works on the extensions it produced.
		IExtensionPoint point = chain.doLoad(definition);
		IExtension[] extensions = point.getExtensions();
		for (IExtension extension : extensions) {
			String itemName = extension.getAttribute("name");
			if ("taskType".equals(itemName)) {
				addTaskType(extension, point);
			} else if ("nodeType".equals(itemName)) {
				addNodeType(extension, point);
			} else if ("nodeDescType".equals(itemName)) {
				addNodeDescType(extension, point);
			} else if ("nodeAttributeExtend".equals(itemName)) {
				addNodeExtAttribute(extension, point);
			}
		}
		// Runs after the loop, so node types can point at description types that appear later in
		// the same point.
		this.adjustTaskTypeForNode();
		return null;
	}

	/**
	 * Walks every node type in NodeTypeManager whose description type resolves, and overwrites
	 * reviewJs and taskDesc on its task type with the description type's values. The
	 * getNodeDescType call also caches the lookup on the node type.
	 */
	private void adjustTaskTypeForNode() {
		for (NodeType type : NodeTypeManager.getInstance().getTypeList()) {
			NodeDescType descType = type.getNodeDescType();
			if (descType == null) {
				continue;
			}
			TaskType taskType = TaskTypeManager.getInstance()
					.getType(type.getType(), type.getModelName());
			taskType.setReviewJs(descType.getReviewJs());
			taskType.setTaskDesc(descType.getTaskDesc());
		}
	}

	private void addTaskType(IExtension task, IExtensionPoint point) {
		addTaskType(task, point, null);
	}

	private void addTaskType(IExtension task, IExtensionPoint point,
			ITaskBehaviour behaviour) {
		// The task type takes its key from the "type" parameter and its model from the extension
		// itself.
		TaskType type = new TaskType(getValue(task, "type", point),
				task.getModel());
		type.setReviewJs(getValue(task, "reviewJs", point));
		type.setMobileReviewJs(getValue(task, "mobileReviewJs", point));
		// A behaviour handed in by addNodeType wins; otherwise the extension's own taskBehaviour
		// parameter is used.
		ITaskBehaviour behaviourToUse = behaviour;
		if (behaviourToUse == null) {
			behaviourToUse = ((ITaskBehaviour) Plugin.getParamValue(task,
					"taskBehaviour", point));
		}
		type.setTaskBehaviour(behaviourToUse);
		type.setTaskProvider(((ITaskProvider) Plugin.getParamValue(task,
				"taskProvider", point)));
		type.setTaskDataAccess(((ITaskDataAccess) Plugin.getParamValue(task,
				"taskDataAccess", point)));
		type.setTaskDesc(((ITaskDesc) Plugin.getParamValue(task, "taskDesc",
				point)));
		TaskTypeManager.getInstance().addType(type);
	}

	@SuppressWarnings("unchecked")
	private void addNodeType(IExtension node, IExtensionPoint point)
			throws Exception {
		NodeType type = new NodeType(getValue(node, "type", point),
				node.getModel());
		type.setMessageKey(Plugin.getParamValueString(node, "messageKey"));
		// The defClass parameter is a class name, turned into a Class at load time rather than
		// when a node is built.
		type.setDefClass(((Class<? extends NodeDefinition>) ClassUtils
				.forName(Plugin.getParamValueString(node, "defClass"))));
		type.setAttributesJsp(getValue(node, "attributesJsp", point));
		type.setXmlParser(((INodeXmlParser<? extends NodeDefinition>) Plugin
				.getParamValue(node, "xmlParser", point)));
		// Only the key is stored here; NodeType resolves it later against NodeDescTypeManager
		// using the node's model.
		type.setNodeDescTypeUuid(Plugin.getParamValueString(node,
				"nodeDescType"));
		type.setTaskDataAccess(((ITaskDataAccess) Plugin.getParamValue(node,
				"taskDataAccess", point)));
		String subTaskType = Plugin.getParamValueString(node, "subTaskType");
		type.setSubTaskType(subTaskType);
		NodeTypeManager.getInstance().addType(type);

		// The taskBehaviour object must implement INodeBehaviour. It receives the sub task type,
		// then goes to addTaskType so the task type registered for this node shares its key, model
		// and behaviour.
		INodeBehaviour nodeBehaviour = ((INodeBehaviour) Plugin.getParamValue(
				node, "taskBehaviour", point));
		nodeBehaviour.setSubTaskType(subTaskType);
		this.addTaskType(node, point, nodeBehaviour);
	}

	private void addNodeDescType(IExtension nodeDesc, IExtensionPoint point) {
		NodeDescType nodeDescType = new NodeDescType(getValue(nodeDesc,
				"type", point), nodeDesc.getModel());
		// reviewJs, chartJs and nodeDescJs are read as plain parameter strings, while type and
		// taskDesc are read through the point.
		nodeDescType.setReviewJs(Plugin.getParamValueString(nodeDesc,
				"reviewJs"));
		nodeDescType
				.setChartJs(Plugin.getParamValueString(nodeDesc, "chartJs"));
		nodeDescType.setNodeDescJs(Plugin.getParamValueString(nodeDesc,
				"nodeDescJs"));
		nodeDescType.setTaskDesc((INodeDesc) Plugin.getParamValue(nodeDesc,
				"taskDesc", point));
		NodeDescTypeManager.getInstance().addType(nodeDescType);
	}

	private void addNodeExtAttribute(IExtension attr, IExtensionPoint point) {

		String nodeType = getValue(attr, "nodeType", point);
		String position = getValue(attr, "position", point);
		String includeJsp = getValue(attr, "includeJsp", point);
		// The extension's model becomes the attribute's scope; a blank model turns into "*" in
		// NodeExtAttribute.
		NodeExtAttribute attribute = new NodeExtAttribute(attr.getModel(),
				nodeType, position, includeJsp);
		NodeExtAttributeManager.getInstance().addExtAttribute(attribute);

	}

	/**
	 * Parameters read through this helper must hold strings, because the value is cast to String.
	 */
	private String getValue(IExtension extension, String paramName,
			IExtensionPoint point) {
		return (String) Plugin.getParamValue(extension, paramName, point);
	}
}
