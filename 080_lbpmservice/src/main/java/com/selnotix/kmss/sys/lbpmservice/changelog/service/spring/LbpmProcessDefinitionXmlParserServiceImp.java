/*
 * Parses process definition XML into an LbpmProcessDefinitionElement that indexes its nodes and
 * lines by id for later comparison. The string parse builds a DOM and keeps the root as the
 * process element. It then routes each direct child of the root by tag: the nodes container fills
 * the node map, the lines container fills the line map, and any other child goes to a handler that
 * records nothing. The LbpmProcessDefinition overload first asks the injected
 * InternalProcessDefinitionService for definition info, so that service must be set before that
 * overload is called.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.lbpmservice.changelog.model.LbpmProcessDefinitionElement;
import com.selnotix.kmss.sys.lbpmservice.changelog.service.ILbpmProcessDefinitionXmlParserService;
import com.selnotix.kmss.util.StringUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LbpmProcessDefinitionXmlParserServiceImp extends BaseServiceImp implements ILbpmProcessDefinitionXmlParserService{

	private static Logger logger = LoggerFactory.getLogger(LbpmProcessDefinitionXmlParserServiceImp.class);
	private static final String NODES_ELEMENT = "nodes";
	private static final String NODE_ELEMENT = "Node";
	private static final String LINES_ELEMENT = "lines";
	private static final String LINE_ELEMENT = "line";
	
	
	/**
	 * Injected by setter; only the LbpmProcessDefinition overload of parse uses it.
	 */
	private InternalProcessDefinitionService internalProcessDefinitionService;

	public void setInternalProcessDefinitionService(InternalProcessDefinitionService internalProcessDefinitionService) {
		this.internalProcessDefinitionService = internalProcessDefinitionService;
	}

	@Override
	public LbpmProcessDefinitionElement parse(String fdXmlContent) throws Exception {
		logger.debug("start parse lbpmProcessDefinition");
    	Document document = XMLUtils.parse(fdXmlContent); 
    	Element root = document.getDocumentElement();
    	LbpmProcessDefinitionElement lbpmProcessDefinitionElement = doParse(root);
		logger.debug("end parse lbpmProcessDefinitino");
    	return lbpmProcessDefinitionElement;
	}
	/**
	 * 解析xml
	 * @param lbpmProcessDefinition
	 * @return
	 * @throws Exception 
	 */
	@Override
	public LbpmProcessDefinitionElement parse(LbpmProcessDefinition lbpmProcessDefinition) throws Exception {
		// A null definition yields null rather than an exception, so callers must check the
		// result.
		if (lbpmProcessDefinition != null) {
			// Parses the detail XML from the ProcessDefinitionInfo that the service returns for
			// this definition.
			ProcessDefinitionInfo info = internalProcessDefinitionService
					.getLastDefinitionByDefinition(lbpmProcessDefinition);
			String detailDefinitionXml = info.getDetailDefinitionXml();
			return this.parse(detailDefinitionXml);
		}
		return null;
		
	}

	private LbpmProcessDefinitionElement doParse(Element root) throws Exception {
		LbpmProcessDefinitionElement processDefinitionElement = new LbpmProcessDefinitionElement();
		Iterable<Node> childrenIterable = XMLUtils.childrenIterable(root);
		parseProcessElement(root,processDefinitionElement);
		for (Node node : childrenIterable) {
			String nodeName = node.getNodeName();
			if(NODES_ELEMENT.equals(nodeName)) {
				parseNodeElement(node,processDefinitionElement);
			}else if(LINES_ELEMENT.equals(nodeName)) {
				parseLineElement(node,processDefinitionElement);
			}else {
				parseOtherElement(node,processDefinitionElement);
			}
		}
		
		return processDefinitionElement;
	}

	private void parseProcessElement(Element element, LbpmProcessDefinitionElement processDefinitionElement) {
		processDefinitionElement.setProcessElement(element);
	}

	/**
	 * Keeps only children whose tag ends with Node, matched case-sensitively: a child named
	 * reviewNode with id N2 is stored under N2, while one named node is ignored. Nodes without an
	 * id are logged and dropped, and a later node with a repeated id replaces the earlier one in
	 * the map.
	 */
	private void parseNodeElement(Node node, LbpmProcessDefinitionElement processDefinitionElement) throws Exception {
		Map<String, Node> nodeElements = processDefinitionElement.getNodeElements();
		for (Node nodeTag : XMLUtils.childrenIterable(node)) {
			String nodeName = nodeTag.getNodeName();
			if(nodeName.endsWith(NODE_ELEMENT)) {
				if(!skip(nodeTag)) {
					String idValue = XMLUtils.getIdValue(nodeTag);
					if(StringUtil.isNotNull(idValue)) {
						nodeElements.put(idValue, nodeTag);
					}else {
						logger.debug("无法获取node节点的id属性值");
					}
				}
			}
		}
	}

	/**
	 * A node with a non-empty groupNodeId attribute is left out of the node map, so such nodes are
	 * not indexed on their own.
	 */
	private boolean skip(Node node) {
		String groupNodeId = XMLUtils.getAttrValue(node, "groupNodeId");
		if(StringUtil.isNotNull(groupNodeId)) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike nodes, lines are matched by the exact tag line. Lines without an id are logged and
	 * dropped, and when an id repeats, the last line wins.
	 */
	private void parseLineElement(Node node, LbpmProcessDefinitionElement processDefinitionElement) throws Exception {
		Map<String, Node> lineElements = processDefinitionElement.getLineElements();
		for (Node lineTag : XMLUtils.childrenIterable(node)) {
			if(LINE_ELEMENT.equals(lineTag.getNodeName())) {
				String idValue = XMLUtils.getIdValue(lineTag);
				if(StringUtil.isNotNull(idValue)) {
					lineElements.put(idValue, lineTag);
				}else {
					logger.debug("无法获取line节点的id属性值");
				}
			}
		}
	}

	private void parseOtherElement(Node node, LbpmProcessDefinitionElement processDefinitionElement) throws Exception {
		Map<String, Node> nodeElements = processDefinitionElement.getNodeElements();
		for (Node node1 : XMLUtils.childrenIterable(node)) {
		}
	}

	
	
	
	
}
