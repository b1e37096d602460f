/*
 * Turns one process-node XML element into a NodeDefinition. getInstance picks the implementing
 * class by matching the element name against the registered node types. An optional org-attribute
 * correction then runs on the DOM, after which the element's attributes and then its child
 * elements fill the bean. Child elements are routed by name to ParserUtils helpers, and each step
 * is a protected method that a subclass can override on its own.
 */
package com.selnotix.kmss.sys.lbpm.engine.node;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeXmlParser;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.support.def.ParserUtils;
import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * 默认的流程节点定义XML解析器
 */
public class DefaultNodeXmlParser implements INodeXmlParser<NodeDefinition> {
	
	/**
	 * 解析流程节点定义XML为以NodeDefinition为模型接口的JAVA对象
	 * 
	 * @param orgAttrebutes
	 *            需要根据相同组织架构进行修订的属性
	 */
	@Override
	public NodeDefinition parseDOMToNodeDef(Node nodeDom, Map<String, List<SysOrgElement>> orgAttrebutes) {
		// The instance is created before any other step, so an unregistered element name fails
		// with WorkflowRuntimeException before any parsing work is done.
		NodeDefinition node = this.getInstance(nodeDom);
		// The correction is given the DOM element and the map, not the bean, so it has to run
		// before the attributes are copied into the bean or the bean would keep uncorrected
		// values.
		if (orgAttrebutes != null) {
			// 校正流程节点的组织架构信息
			this.checkOrgAttributes(node, nodeDom, orgAttrebutes);
		}
		// 通过属性设定NodeDefinition(NodeAttribute->NodeDefinition)
		this.parseNodeDefinitionByNodeAttributes(node, nodeDom);
		// 通过子节点设定NodeDefinition(ChildNode->NodeDefinition)
		this.parseNodeDefinitionByNodeChildren(node, nodeDom);
		return node;
	}

	@Override
	public NodeDefinition parseDOMToNodeDef(Node nodeDom) {
		// Passing a null map skips the org correction step entirely.
		return this.parseDOMToNodeDef(nodeDom, null);
	}

	/**
	 * 获取流程节点定义模型实例
	 */
	protected NodeDefinition getInstance(Node nodeDom) {
		String type = nodeDom.getNodeName();
		// The first registered type whose key exactly equals the element name wins; the match is
		// case-sensitive, so element "endNode" matches type "endNode" but "EndNode" does not.
		for (NodeType nodeType: NodeTypeManager.getInstance().getTypeList()) {
			if (type.equals(nodeType.getType())) {
				try {
					// newInstance needs an accessible no-arg constructor; any failure, including a
					// class that is not a NodeDefinition and so fails the cast, is wrapped with
					// the type name.
					return (NodeDefinition) nodeType.getDefClass().newInstance();
				} catch (Exception e) {
					throw new WorkflowRuntimeException("节点类型定义的实现类错误：" + type, e);
				}
			}
		}
		// Reached only when no registered type has this element name.
		throw new WorkflowRuntimeException("找不到节点类型定义的实现类：" + type);
	}

	/**
	 * 通过属性设定NodeDefinition(NodeAttribute->NodeDefinition)
	 */
	protected void parseNodeDefinitionByNodeAttributes(NodeDefinition nodeDefinition, Node nodeDom) {
		ParserUtils.fillNodeAttrToBean(nodeDefinition, nodeDom);
	}

	/**
	 * 通过子节点设定NodeDefinition(ChildNode->NodeDefinition)
	 */
	protected void parseNodeDefinitionByNodeChildren(NodeDefinition nodeDefinition, Node nodeDom) {
		for (Node attrNode : XMLUtils.childrenIterable(nodeDom)) {
			// 选取不同的节点扩展属性或操作或事件集
			parseNodeDefinitionByNodeChild(nodeDefinition, attrNode);
		}
	}

	protected void parseNodeDefinitionByNodeChild(NodeDefinition nodeDefinition, Node attrNode) {
		// 选取不同的节点扩展属性或操作或事件集
		String attrNodeName = attrNode.getNodeName();
		// "variants" is parsed exactly like "extAttributes"; any other child, including text or
		// comment nodes, is ignored without error.
		if ("operations".equals(attrNodeName)) {
			this.parseOperationDefinition(nodeDefinition, attrNode);
		} else if ("events".equals(attrNodeName)) {
			this.parseEventDefinition(nodeDefinition, attrNode);
		} else if ("extAttributes".equals(attrNodeName)) {
			this.parseExtAttributes(nodeDefinition, attrNode);
		}else if ("variants".equals(attrNodeName)) {
			this.parseExtAttributes(nodeDefinition, attrNode);
		} 
	}
	
	/**
	 * 按XML中操作节点信息设置NodeDefinition
	 */
	protected void parseOperationDefinition(NodeDefinition nodeDefinition, Node operations){
		ParserUtils.parseOperationDefinition(nodeDefinition, operations);
	}
	
	/**
	 * 按XML中事件节点信息设置NodeDefinition
	 */
	protected void parseEventDefinition(NodeDefinition nodeDefinition, Node events){
		ParserUtils.parseEventDefinition(nodeDefinition, events);
	}
	
	/**
	 * 按XML中属性节点信息设置NodeDefinition
	 */
	protected void parseExtAttributes(NodeDefinition nodeDefinition, Node extAttributes){
		ParserUtils.parseExtAttributes(nodeDefinition, extAttributes);
	}

	/**
	 * 校正流程节点的组织架构信息
	 */
	protected void checkOrgAttributes(NodeDefinition nodeDefinition, Node nodeDom, Map<String, List<SysOrgElement>> orgAttrebutes) {
		// The bean argument is not passed on, so the correction can only act through the DOM
		// element and the map.
		ParserUtils.correctNodeOrgAttributes(nodeDom, orgAttrebutes);
	}

}
