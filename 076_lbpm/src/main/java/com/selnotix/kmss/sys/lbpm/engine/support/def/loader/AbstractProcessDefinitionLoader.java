/*
 * Turns a process definition XML document into a ProcessDefinition. Root attributes go onto the
 * bean, and each child of nodes is parsed by the parser registered for its element name and main
 * model. Each child of lines becomes a line transition, and admin info is handled last. Subclasses
 * supply the main model name and how a single node is parsed.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def.loader;

import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractNode;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransitionImp;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.INodeXmlParser;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.node.DefaultNodeXmlParser;
import com.selnotix.kmss.sys.lbpm.engine.support.def.ParserUtils;
import com.selnotix.kmss.sys.lbpm.engine.support.def.ProcessDefinitionLoader;
import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 提供实现的总的流程加载入口
 */
public abstract class AbstractProcessDefinitionLoader implements
		ProcessDefinitionLoader {

	protected final Logger logger = LoggerFactory
			.getLogger(AbstractProcessDefinitionLoader.class);
	
	protected abstract String getMainModelName();
	
	/**
	 * Looks up the parser by node type and the subclass's main model. An unknown type logs a
	 * warning and gets a new DefaultNodeXmlParser instead of failing.
	 */
	protected INodeXmlParser<?> getXmlParser(String type) {
		NodeTypeManager nodeTypeManager = NodeTypeManager.getInstance();
		if (nodeTypeManager.isTypeDefined(type, getMainModelName())) {
			NodeType nodeType = nodeTypeManager.getType(type,
					getMainModelName());
			return nodeType.getXmlParser();
		}
		logger.warn(new StringBuilder().append("节点类型[").append(type)
				.append("]没有定义，使用默认的节点xml解析器").toString());
		return new DefaultNodeXmlParser();
	}

	protected NodeDefinition parseNode(Node node) {
		// The element name serves as the node type, so a node element named after a registered
		// type gets that type's parser.
		String type = node.getNodeName();
		INodeXmlParser<?> nodeParser = getXmlParser(type);	
		return nodeParser.parseDOMToNodeDef(node);
	}

	/**
	 * Uses the same parser lookup, but also hands the org elements, keyed by attribute name, to
	 * the parser.
	 */
	protected NodeDefinition parseNode(Node node,
			Map<String, List<SysOrgElement>> orgElements) {
		String type = node.getNodeName();
		INodeXmlParser<?> nodeParser = getXmlParser(type);
		return nodeParser.parseDOMToNodeDef(node, orgElements);
	}

	protected void parseNodes(ProcessDefinition processDefinition, Document doc,
			Node nodes) {
		// Nodes are added in document order, and only AbstractNode results get a back reference to
		// the process.
		for (Node node : XMLUtils.childrenIterable(nodes)) {
			NodeDefinition nodeDef = executeParseNode(processDefinition, node);
			if (nodeDef instanceof AbstractNode) {
				((AbstractNode) nodeDef).setProcessDefinition(processDefinition);
			}
			processDefinition.getNodes().add(nodeDef);
		}
	}

	protected void parseLines(ProcessDefinition processDefinition, Document doc,
			Node lines) {
		for (Node line : XMLUtils.childrenIterable(lines)) {
			LineTransitionImp lineTransition = new LineTransitionImp();
			ParserUtils.parseLineNode(lineTransition, line);
			lineTransition.setProcessDefinition(processDefinition);
			processDefinition.getLines().add(lineTransition);
		}
	}

	/**
	 * The document's first child is the root. Children other than nodes and lines are ignored,
	 * those two are handled in whatever order they appear, and parseAdminInfo runs after all of
	 * them.
	 */
	protected void parseProcess(Document doc, ProcessDefinition processDefinition) {

		Node root = doc.getFirstChild();
		parseProcessAttribute(root, processDefinition);

		for (Node node : XMLUtils.childrenIterable(root)) {
			if ("nodes".equals(node.getNodeName())) {
				parseNodes(processDefinition, doc, node);
			} else if ("lines".equals(node.getNodeName())) {
				parseLines(processDefinition, doc, node);
			}
		}

		parseAdminInfo(processDefinition, root);
	}

	protected abstract NodeDefinition executeParseNode(
			ProcessDefinition processDefinition, Node node);

	/**
	 * Copies the root's attributes onto the process bean through ParserUtils.
	 */
	protected void parseProcessAttribute(Node process,
			ProcessDefinition processDefinition) {
		ParserUtils.fillNodeAttrToBean(processDefinition, process);
	}

	/**
	 * Does nothing here; a subclass can override it to read admins from the root.
	 */
	protected void parseAdminInfo(ProcessDefinition processDefinition,
			Node root) {

	}

	protected ProcessDefinition processDefinition;

}
