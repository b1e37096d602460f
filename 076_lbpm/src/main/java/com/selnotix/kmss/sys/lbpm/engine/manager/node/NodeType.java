/*
 * Registry entry for one node kind, keyed by type and model through AbstractType. It holds the
 * label message key, the NodeDefinition class, the attributes JSP, the XML parser, the task data
 * access and the sub task type. NodePointPluginLoader fills it. The description type is stored
 * only as a key, then looked up in NodeDescTypeManager on first request and cached.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.node;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractType;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskDataAccess;

/**
 * 任务设置类型类
 * 
 */
public class NodeType extends AbstractType {
	
	public NodeType(String type, String modelName) {
		super(type, modelName);
	}

	private String messageKey;

	private Class<? extends NodeDefinition> defClass;

	private String attributesJsp;

	private INodeXmlParser<? extends NodeDefinition> xmlParser;

	/**
	 * 节点描述类型的UUID
	 */
	private String nodeDescTypeUuid;

	/**
	 * 节点描述类型
	 */
	private NodeDescType nodeDescType;

	/**
	 * 任务访问类
	 */
	private ITaskDataAccess taskDataAccess;

	/**
	 * 节点使用子任务的模型
	 */
	private String subTaskType;

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public Class<? extends NodeDefinition> getDefClass() {
		return defClass;
	}

	public void setDefClass(Class<? extends NodeDefinition> defClass) {
		this.defClass = defClass;
	}

	public String getAttributesJsp() {
		return attributesJsp;
	}

	public void setAttributesJsp(String attributesJsp) {
		this.attributesJsp = attributesJsp;
	}

	public INodeXmlParser<? extends NodeDefinition> getXmlParser() {
		return xmlParser;
	}

	public void setXmlParser(
			INodeXmlParser<? extends NodeDefinition> xmlParser) {
		this.xmlParser = xmlParser;
	}

	/**
	 * Package-private, so only code in this package, such as NodePointPluginLoader, sets the key.
	 */
	void setNodeDescTypeUuid(String nodeDescTypeUuid) {
		this.nodeDescTypeUuid = nodeDescTypeUuid;
	}

	/**
	 * Looks up the stored key within this node's own model. If the lookup returns null the field
	 * stays null and the next call tries again. Once a value is cached, later changes to the key
	 * have no effect.
	 */
	public NodeDescType getNodeDescType() {
		if (nodeDescType == null && nodeDescTypeUuid != null) {
			nodeDescType = NodeDescTypeManager.getInstance().getType(
					nodeDescTypeUuid, this.getModelName());
		}
		return nodeDescType;
	}

	public ITaskDataAccess getTaskDataAccess() {
		return taskDataAccess;
	}

	public void setTaskDataAccess(ITaskDataAccess taskDataAccess) {
		this.taskDataAccess = taskDataAccess;
	}

	public String getSubTaskType() {
		return subTaskType;
	}

	/**
	 * NodePointPluginLoader also passes this value to the node's INodeBehaviour, so both hold the
	 * same sub task type.
	 */
	public void setSubTaskType(String subTaskType) {
		this.subTaskType = subTaskType;
	}
}
