/*
 * Static helpers that read workflow definition XML into definition beans and rewrite organization
 * references stored on node elements. The parse methods copy each DOM attribute onto the bean
 * property of the same name through fillNodeAttrToBean, then attach child beans for events,
 * operations and extended attributes. A value may live either as an element attribute or as a
 * name/value child under extAttributes. getValueFromAttrOrExtAttr reads both places, and the
 * update and remove helpers write to whichever one holds it. correctNodeOrgAttributes and
 * correctAdminOrg take supplied org element lists and write ';'-joined ids and names back into the
 * DOM in place.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def;

import com.selnotix.kmss.sys.lbpm.engine.builder.EventDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.EventDefinitionImp;
import com.selnotix.kmss.sys.lbpm.engine.builder.EventVisitor;
import com.selnotix.kmss.sys.lbpm.engine.builder.ExtAttributeImp;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationContainer;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationDefintionImp;
import com.selnotix.kmss.sys.lbpm.engine.builder.OperationsDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeTypeManager;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class ParserUtils implements OrgNamed{
	
	private static final Logger logger = LoggerFactory.getLogger(ParserUtils.class);
	
	/**
	 * Child element names under a node definition; NODENAME_EXTATTRIBUTES is also the container
	 * the extended-attribute helpers below look up.
	 */
	public static final String NODENAME_OPERATIONS = "operations";
	
	public static final String NODENAME_EVENTS="events";
	
	public static final String NODENAME_EXTATTRIBUTES = "extAttributes";
	
	public static final String NODENAME_VARIANTS = "variants";
	
	/**
	 * Copies every attribute of the element onto the same-named bean property via BeanUtils, which
	 * converts the string to the property's type; the first failure ends the loop as a
	 * WorkflowRuntimeException, leaving attributes already copied in place.
	 */
	public static void fillNodeAttrToBean(Object bean,Node node){
		Iterable<Node> iterator = XMLUtils.attributesIterable(node);
		for(Node attr:iterator){
			try {
				BeanUtils.setProperty(bean, attr.getNodeName(), attr.getNodeValue());
			} catch (Exception e) {
				throw new WorkflowRuntimeException(e);
			}
		}
	}
	
	/**
	 * A line transition has no child elements to parse, so only its attributes are copied.
	 */
	public static void parseLineNode(LineTransition lineTransition,Node line){
		fillNodeAttrToBean(lineTransition,line);
	}
	
	public static void parseEventDefinition(NodeDefinition nodeDefinition,Node events){
		//先去判断是不是事件处理类节点
		if(!(nodeDefinition instanceof EventVisitor))
			return;
		// Each child of the events element becomes one EventDefinitionImp, appended in document
		// order to the visitor's existing list, which is not cleared first.
		EventVisitor container = (EventVisitor)nodeDefinition;
		Iterable<Node> iterator = XMLUtils.childrenIterable(events);
		for(Node event:iterator){
			EventDefinition eventDef = new EventDefinitionImp();
			fillNodeAttrToBean(eventDef, event);
			container.getEvents().add(eventDef);
		}
	}
	
	public static void parseOperationDefinition(NodeDefinition nodeDefinition,Node operations){
		if (!(nodeDefinition instanceof OperationContainer)) {
			return;
		}
		OperationContainer handlerNode = (OperationContainer) nodeDefinition;
		OperationsDefinition oprDefs = handlerNode.getOperationsDefinition();
		// Attributes of the operations element itself go onto the container's shared
		// OperationsDefinition, not onto any single operation.
		fillNodeAttrToBean(oprDefs, operations);
		Iterable<Node> iterator = XMLUtils.childrenIterable(operations);
		for (Node operation : iterator) {
			OperationDefinition oprDef = new OperationDefintionImp();
			fillNodeAttrToBean(oprDef, operation);
			String nodeName = operation.getNodeName();
			// Children are sorted by element name: drafterOperation and creatorOperation both land
			// in the drafter list, and a child with any other name is parsed but then dropped.
			if ("drafterOperation".equals(nodeName)
					|| "creatorOperation".equals(nodeName)) {
				oprDefs.addDrafterOperation(oprDef);
			} else if ("handlerOperation".equals(nodeName)) {
				oprDefs.addHandlerOperation(oprDef);
			} else if ("historyhandlerOperation".equals(nodeName)) {
				oprDefs.addHistoryhandlerOperation(oprDef);
			}
		}
	}
	
	/**
	 * Unlike the event and operation parsers there is no type check: every node definition takes
	 * extended attributes, one per child element.
	 */
	public static void parseExtAttributes(NodeDefinition nodeDefinition,Node extAttributes){
		Iterable<Node> iterable = XMLUtils.childrenIterable(extAttributes);
		for(Node extAttr:iterable){
			ExtAttributeImp extAttribute = new ExtAttributeImp();
			fillNodeAttrToBean(extAttribute,extAttr);
			nodeDefinition.getExtAttributes().add(extAttribute);
		}
	}
	
	/**
	 * The extAttributes children are scanned only when the element attribute is absent (null); the
	 * first child whose name matches supplies its value attribute, and null is returned when
	 * neither place has the name.
	 */
	public static String getValueFromAttrOrExtAttr(Node node,String attName){
		String domValue = XMLUtils.getAttrValue(node, attName);
		if(domValue==null){
			Node extAtts = XMLUtils.findDirectNamedChild(node, NODENAME_EXTATTRIBUTES);
			if(extAtts!=null){
				Iterator<Node> iterator = XMLUtils.childrenIterable(extAtts).iterator();
				while(iterator.hasNext())
				{
					Node extAttr = iterator.next();
					String name = XMLUtils.getAttrValue(extAttr, "name");
					if(name.equals(attName)){
						domValue = XMLUtils.getAttrValue(extAttr, "value");
						break;
					}
				}
			}
		}
		return domValue;
	}

	/**
	 * 获取存储的组织架构数据属性值（格式：ID属性:名称属性，多个以逗号或分号分隔）
	 * 
	 * @param node
	 * @return
	 */
	public static String getOrgAttrValue(Node node) {
		return XMLUtils.getAttrValue(node, "orgAttributes");
	}

	/**
	 * 获取存储的组织架构数据属性Map
	 * 
	 * @param node
	 * @return
	 */
	public static Map<String, String> getOrgAttrsMap(Node node) {
		return buildOrgAttrsMap(getOrgAttrValue(node));
	}

	/**
	 * 构建组织架构数据属性Map
	 * 
	 * @param orgAttrNames
	 * @return
	 */
	public static Map<String, String> buildOrgAttrsMap(String orgAttrNames) {
		// Input that StringUtil.isNull rejects yields the immutable empty map, so callers that add
		// entries must replace it first.
		if (StringUtil.isNull(orgAttrNames)) {
			return Collections.emptyMap();
		}

		// For "handlerIds:handlerNames; optHandlerIds : optHandlerNames" the first split gives two
		// pairs and the second builds handlerIds→handlerNames and optHandlerIds→optHandlerNames; a
		// repeated id attribute keeps the last name.
		String[] idNames = orgAttrNames.split("\\s*[,;]\\s*");
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < idNames.length; i++) {
			String[] idName = idNames[i].split("\\s*:\\s*");
			map.put(idName[0], idName[1]);
		}
		return map;
	}

	/**
	 * 获取属性值并分割成数组，默认使用正则表达式进行分割：“\\s*[,;]\\s*”
	 * 
	 * @param node
	 * @param attName
	 * @return
	 */
	private static String[] getOrgValueFromAttrOrExtAttr(Node node,
			String attName) {
		// A stored value "a1; a2,a3" yields {a1, a2, a3}; a missing value gives null rather than
		// an empty array.
		String value = getValueFromAttrOrExtAttr(node, attName);
		return StringUtil.isNull(value) ? null : value.split("\\s*[,;]\\s*");
	}

	/**
	 * 比较两种ID数据是否一致，当前始终视为不一致
	 * 
	 * @param orgElements
	 * @param ids
	 * @return
	 */
	private static boolean checkOrgIdsEquals(List<SysOrgElement> orgElements,
			String[] ids) {
		return false;
	}

	/**
	 * 构建组织架构ID: ;分隔
	 * 
	 * @param orgElements
	 * @return
	 */
	private static String buildOrgElementIds(List<SysOrgElement> orgElements) {
		// With ids a and b the builder holds ";a;b" and substring(1) drops the leading separator,
		// giving "a;b"; an empty list leaves it empty and returns null.
		StringBuilder sb = new StringBuilder();
		for (SysOrgElement element : orgElements) {
			sb.append(";").append(element.getFdId());
		}
		return sb.length() > 0 ? sb.substring(1) : null;
	}
	
	/**
	 * 构建组织架构名字: ;分隔
	 * 
	 * @param orgElements
	 * @return
	 */
	private static String buildOrgElementNames(List<SysOrgElement> orgElements) {
		// Joined in the same list order as the ids, so the nth name belongs to the nth id.
		StringBuilder sb = new StringBuilder();
		for (SysOrgElement element : orgElements) {
			sb.append(";").append(element.getFdName());
		}
		return sb.length() > 0 ? sb.substring(1) : null;
	}

	/**
	 * Casts to Element, so the node must be an element; the boolean tells correctNodeOrgAttributes
	 * whether the paired name also lives as an element attribute.
	 */
	private static boolean removeNodeAttribute(Node node, String name) {
		Element element = (Element) node;
		if (element.hasAttribute(name)) {
			element.removeAttribute(name);
			return true;
		}
		return false;
	}

	/**
	 * Removes only the first extAttribute child whose name matches and returns false when none
	 * does.
	 */
	private static boolean removeExtAttributeByName(Node node, String name) {
		Node extAtts = XMLUtils.findDirectNamedChild(node, ParserUtils.NODENAME_EXTATTRIBUTES);
		Iterator<Node> iterator = XMLUtils.childrenIterable(extAtts).iterator();
		while (iterator.hasNext()) {
			Node extAttr = iterator.next();
			String attrName = XMLUtils.getAttrValue(extAttr, "name");
			if (name.equals(attrName)) {
				extAtts.removeChild(extAttr);
				return true;
			}
		}
		return false;
	}
	
	private static boolean updateNodeAttribute(Node node, String name,
			String value) {
		Element element = (Element) node;
		element.setAttribute(name, value);
		return true;
	}

	/**
	 * Overwrites the first matching extAttribute and returns true; otherwise creates the
	 * extAttributes container if needed, appends a new extAttribute and returns false, so false
	 * means added rather than failed.
	 */
	private static boolean updateExtAttributeByName(Node node, String name,
			String value) {
		Node extAtts = XMLUtils.findDirectNamedChild(node,
				ParserUtils.NODENAME_EXTATTRIBUTES);
		Iterator<Node> iterator = XMLUtils.childrenIterable(extAtts).iterator();
		while (iterator.hasNext()) {
			Node extAttr = iterator.next();
			String attrName = XMLUtils.getAttrValue(extAttr, "name");
			if (name.equals(attrName)) {
				XMLUtils.setAttrValue(extAttr, "value", value);
				return true;
			}
		}

		if (extAtts == null) {
			extAtts = node.getOwnerDocument().createElement(
					ParserUtils.NODENAME_EXTATTRIBUTES);
			node.appendChild(extAtts);
		}

		Element newExt = node.getOwnerDocument().createElement("extAttribute");
		newExt.setAttribute("name", name);
		newExt.setAttribute("value", value);
		extAtts.appendChild(newExt);
		return false;
	}

	/**
	 * 使用组织架构数据修正节点
	 * 
	 * @param node
	 * @param orgAttrebutes
	 */
	public static void correctNodeOrgAttributes(Node node,
			Map<String, List<SysOrgElement>> orgAttrebutes) {
		
		Map<String, String> attrMap = getOrgAttrsMap(node);
				
		if (!orgAttrebutes.isEmpty()) {
			// getOrgAttrsMap may return the immutable empty map, so it is swapped for a HashMap
			// before the handler keys are put in.
			if (attrMap.isEmpty()) {
				attrMap = new HashMap<String, String>(2);
			}
			// Handler id keys present in the supplied data are paired with their name attributes
			// even when orgAttributes does not list them.
			if (orgAttrebutes.containsKey("handlerIds")) {
				attrMap.put("handlerIds", "handlerNames");
			}
			if (orgAttrebutes.containsKey("optHandlerIds")) {
				attrMap.put("optHandlerIds", "optHandlerNames");
			}
		}
		
		if (logger.isDebugEnabled()){
			StringBuilder orgAttrs = new StringBuilder();
			for (Map.Entry<String, List<SysOrgElement>> attr : orgAttrebutes
					.entrySet()) {
				orgAttrs.append("\r\n attr name = ").append(attr.getKey())
						.append("[\r\n");
				for (SysOrgElement org : attr.getValue()) {
					orgAttrs.append("{id:").append(org.getFdId())
							.append(", name:").append(org.getFdName())
							.append("}\r\n");
				}
				orgAttrs.append("]");
			}
			logger.debug(new StringBuilder("node id = ")
					.append(XMLUtils.getIdValue(node))
					.append(", 修正组织架构数据 correctNodeOrgAttributes : \r\n ")
					.append("组织架构属性 orgAttrNames : ").append(attrMap)
					.append(orgAttrs).toString());
		}
		
		for (String orgIdKey : attrMap.keySet()) {
			List<SysOrgElement> orgElements = orgAttrebutes.get(orgIdKey);

			// 处理handlersAttributes
			if (processHandlersAttribute(node, orgIdKey, orgElements))
				continue;
			
			// The four handler-style keys were handled fully above; any other key reads its
			// current DOM value, split on commas or semicolons.
			String[] domIdValues = getOrgValueFromAttrOrExtAttr(node,orgIdKey);
			if(logger.isDebugEnabled()){
				logger.debug(new StringBuilder("DOM上找到组织架构相关属性值 find org value in dom: name = ").append(orgIdKey)
					.append(", value = ").append(Arrays.toString(domIdValues)).toString());
			}

			// 记录的组织架构数据为空或null
			if ((orgElements == null || orgElements.isEmpty())) {

				// DOM上有记录数据
				if (domIdValues != null && domIdValues.length != 0) {

					// With no supplied elements, stored ids are cleared: if the id was an element
					// attribute its paired name is removed from the element too, otherwise both go
					// from extAttributes; nothing changes when the DOM holds no value.
					if (removeNodeAttribute(node, orgIdKey)) {
						removeNodeAttribute(node, attrMap.get(orgIdKey));
					} else {
						removeExtAttributeByName(node, orgIdKey);
						removeExtAttributeByName(node, attrMap.get(orgIdKey));
					}
				}

			}
			// 记录的组织架构数据正常
			else {
				// DOM中存的数据和组织架构数据相等
				if (domIdValues != null
						&& domIdValues.length != 0){
					if(checkOrgIdsEquals(orgElements, domIdValues))
						continue;
				}
				
				// Ids and names are rebuilt from the list and written as element attributes when
				// the node's definition class has a bean property with the id name, otherwise as
				// extended attributes, created if missing.
				String newIds = buildOrgElementIds(orgElements);
				String newNames = buildOrgElementNames(orgElements);
				
				// 需要更新的新数据
				if (isNodeAttribute(node, orgIdKey)) {
					updateNodeAttribute(node, orgIdKey, newIds); // NOSONAR
					updateNodeAttribute(node, attrMap.get(orgIdKey), newNames);
				} else {
					updateExtAttributeByName(node, orgIdKey, newIds);
					updateExtAttributeByName(node, attrMap.get(orgIdKey), newNames);
				}
			}
		}

	}

	/**
	 * Rewrites a handler-style id/name pair and sets its select type to "org". When the select
	 * type is already "org", missing data counts as an empty list and the pair is rebuilt from it;
	 * when it is anything else and no data was supplied, the node stays unchanged. Writes go only
	 * to element attributes.
	 */
	private static void handleHandlers(Node node, String idKey,
			String nameKey, String selectTypeKey,
			List<SysOrgElement> orgElements) {
		String selectTypeValue = XMLUtils.getAttrValue(node, selectTypeKey);

		if (logger.isDebugEnabled()){
			String msg = "node id = %s, %s = %s";
			logger.debug(String.format(msg, XMLUtils.getIdValue(node), selectTypeKey, selectTypeValue));
		}

		if ("org".equals(selectTypeValue) && orgElements == null) {
			orgElements = Collections.emptyList();
		}

		if (orgElements == null)
			return;

		if ("org".equals(selectTypeValue)) {
			String[] ids = getOrgValueFromAttrOrExtAttr(node, idKey);
			if (checkOrgIdsEquals(orgElements, ids)) {
				if (logger.isDebugEnabled()){
					String msg = "node id = %s, org id is %s";
					logger.debug(String.format(msg, XMLUtils.getIdValue(node), Arrays.toString(ids)));
				}
				return;
			}
		}

		String newIds = buildOrgElementIds(orgElements);
		String newNames = buildOrgElementNames(orgElements);
		XMLUtils.setAttrValue(node, idKey, newIds);
		XMLUtils.setAttrValue(node, nameKey, newNames);
		XMLUtils.setAttrValue(node, selectTypeKey, "org");
		
		if (logger.isDebugEnabled()){
			String msg = "node id = %s, org rebuid to %s:%s";
			logger.debug(String.format(msg, XMLUtils.getIdValue(node), newIds, newNames));
		}
	}

	/**
	 * Routes the four handler-style id keys to handleHandlers with their paired name and
	 * select-type attributes and returns true so the caller skips its generic path; any other key
	 * returns false untouched.
	 */
	private static boolean processHandlersAttribute(Node node, String name,
			List<SysOrgElement> orgElements) {
		if ("handlerIds".equals(name)) {// 处理人
			handleHandlers(node, "handlerIds", "handlerNames",
					"handlerSelectType", orgElements);
			return true;
		}
		if ("optHandlerIds".equals(name)) {// 可选处理人
			handleHandlers(node, "optHandlerIds", "optHandlerNames",
					"optHandlerSelectType", orgElements);
			return true;
		}
		if ("nodePrivilegeIds".equals(name)) {// 节点的可权限
			handleHandlers(node, "nodePrivilegeIds", "nodePrivilegeNames",
					"nodePrivilegeSelectType", orgElements);
			return true;
		}
		
		if ("startBranchHandlerId".equals(name)) {// 多分支处理者
			handleHandlers(node, "startBranchHandlerId", "startBranchHandlerName",
					"startBranchHandlerSelectType", orgElements);
			return true;
		}
		return false;
	}
	
	/**
	 * Process-level counterpart for the privileger attributes: unless the split stored ids match,
	 * privilegerIds and privilegerNames are rewritten from the list, which must not be null
	 * because it is iterated.
	 */
	public static void correctAdminOrg(Node process, List<SysOrgElement> orgElements){
		String adminIds = XMLUtils.getAttrValue(process, "privilegerIds");
		// DOM中存的数据和组织架构数据相等
		if (StringUtil.isNotNull(adminIds)){
			String[] ids = adminIds.split("\\s*[,;]\\s*");
			if(checkOrgIdsEquals(orgElements, ids))
				return;
		}
		
		XMLUtils.setAttrValue(process, "privilegerIds", buildOrgElementIds(orgElements));
		XMLUtils.setAttrValue(process, "privilegerNames",buildOrgElementNames(orgElements));
	}
	
	/**
	 * 判断属性是否节点属性
	 * @param nodeDom
	 * @param name
	 * @return
	 */
	public static boolean isNodeAttribute(Node nodeDom,String name){
		// Resolves the node type from the element's tag name and checks whether its definition
		// class exposes a JavaBeans property with this name, as Introspector finds it from getters
		// and setters; an introspection failure is logged and yields false.
		String type = nodeDom.getNodeName();
		NodeType nodeType = NodeTypeManager.getInstance().getType(type, null);
		Class<?> clazz = nodeType.getDefClass();
		try {
			BeanInfo info = Introspector.getBeanInfo(clazz);
			for(PropertyDescriptor pd:info.getPropertyDescriptors())
				if(pd.getName().equals(name)){
					return true;
				}
		} catch (IntrospectionException e) {
			logger.error("获取节点定义类出错 nodeType=" + type + " : ",e);
		}
		
		return false;
	}
	
}
