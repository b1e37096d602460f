/*
 * Reads org-valued attributes from process definition XML and resolves their id lists to
 * SysOrgElement objects through AccessManager. isOnlyOrgAttribute decides whether a partial XML
 * carries nothing but org changes. extract builds a map from attribute name to resolved elements
 * for one node. extractDefinition and extractRtDefinition flatten that map into handler rows, one
 * per element and indexed per attribute. Org attribute names come from ParserUtils.getOrgAttrsMap
 * and the OrgNamed constants.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def.deployment;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNodeDefinitionHandler;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmRtNodeHandlersDefine;
import com.selnotix.kmss.sys.lbpm.engine.support.def.OrgNamed;
import com.selnotix.kmss.sys.lbpm.engine.support.def.ParserUtils;
import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 抽取组织架构属性值
 */
public abstract class OrgExtractor implements OrgNamed {
	
	//根据ID取组织实体
	@SuppressWarnings( { "unchecked", "rawtypes" })
	private static SysOrgElement getOrg(AccessManager accessManager,String id) {
	
		return accessManager.get(SysOrgElement.class, id);
	}

	//根据ID串取组织实体列表
	private static List<SysOrgElement> getOrgs(AccessManager accessManager,String ids) {
		// A null or blank list yields an immutable empty list, so callers must not add to it.
		if (StringUtil.isNull(ids)) {
			return Collections.emptyList();
		}
		List<SysOrgElement> result = new ArrayList<SysOrgElement>();
		// Splits on a comma or semicolon with surrounding whitespace: "a, b;c" gives a, b and c.
		// Whitespace before the first id or after the last is kept.
		String[] orgIds = ids.split("\\s*[,;]\\s*");
		for (String id : orgIds) {
			result.add(getOrg(accessManager,id));
		}
		return result;
	}

	//判断是否只有组织架构属性
	@SuppressWarnings("unchecked")
	public static boolean isOnlyOrgAttribute(Document process) {
		// The root may carry only privilegerIds, must have no lines child, and every node must
		// pass the node check.
		Node root = process.getFirstChild();
		for (Node attr : XMLUtils.attributesIterable(root)) {
			if (!"privilegerIds".equals(attr.getNodeName())) {
				return false;
			}
		}

		Node lines = XMLUtils.findDirectNamedChild(root, "lines");
		if (lines != null) {
			return false;
		}

		Node nodes = XMLUtils.findDirectNamedChild(root, "nodes");
		for (Node node : XMLUtils.childrenIterable(nodes)) {
			if (!isOnlyOrgAttributeInNode(node)) {
				return false;
			}
		}
		
		return true;
	}

	//节点信息中是否只有组织架构属性
	@SuppressWarnings("unchecked")
	public static boolean isOnlyOrgAttributeInNode(Node node) {

		// Node attributes count as org attributes when they match either a key or a value of this
		// map. Extended attributes are checked against keys only.
		Map<String, String> attrMap = ParserUtils.getOrgAttrsMap(node);

		for (Node attr : XMLUtils.attributesIterable(node)) {
			String attrName = attr.getNodeName();
			if ("id".equals(attrName) || "orgAttributes".equals(attrName)) {
				continue;
			}

			// Switching a select type to anything but "org" changes how handlers are chosen, so it
			// is not a pure org change.
			if ("handlerSelectType".equals(attrName)
					|| "optHandlerSelectType".equals(attrName)) {
				if (!"org".equals(attr.getNodeValue())) {
					return false;
				}
				continue;
			}

			if (attrMap.containsKey(attrName)||attrMap.containsValue(attrName)) {
				continue;
			}

			return false;

		}

		// A present operations or events child fails the check even if it is empty.
		Node operations = XMLUtils.findDirectNamedChild(node,
				"operations");
		if (operations != null) {
			return false;
		}

		Node events = XMLUtils.findDirectNamedChild(node, "events");
		if (events != null) {
			return false;
		}

		Node extAttributes = XMLUtils.findDirectNamedChild(node,
				"extAttributes");
		if (extAttributes != null) {

			for (Node extAttr : XMLUtils.childrenIterable(extAttributes)) {

				if (!attrMap.containsKey(XMLUtils.getAttrValue(extAttr, "name"))) {

					return false;
				}

			}
		}
		return true;
	}

	//获取管理员职权
	public static List<SysOrgElement> extractAdmins(AccessManager accessManager, Node process) {
		String adminIds = XMLUtils.getAttrValue(process, "privilegerIds");
		return getOrgs(accessManager, adminIds);
	}
	
	@SuppressWarnings("unchecked")
	public static Map<String, List<SysOrgElement>> extract(AccessManager accessManager, Node node) {
		
		
		// <属性名,值> Map
		Map<String, List<SysOrgElement>> result = new HashMap<String, List<SysOrgElement>>();

		Map<String, String> attrMap = ParserUtils.getOrgAttrsMap(node);
		
		String handlerSelectType=XMLUtils.getAttrValue(node, "handlerSelectType");
		String handlerIds=XMLUtils.getAttrValue(node, "handlerIds");
		
		// Each of the four handler attributes is resolved when its select type is "org", or when
		// the type is absent but ids are present. Otherwise an empty list is stored so that a
		// runtime extraction still clears it.
		if ("org".equals(handlerSelectType)
				|| (StringUtil.isNull(handlerSelectType) && StringUtil.isNotNull(handlerIds))) {
			result.put("handlerIds", getOrgs(accessManager,handlerIds));
		} else {
			result.put("handlerIds", Collections.emptyList());
		}
		
		String optHandlerCalType=XMLUtils.getAttrValue(node, "optHandlerSelectType");
		String optHandlerIds=XMLUtils.getAttrValue(node, "optHandlerIds");
		
		if ("org".equals(optHandlerCalType)
				|| (StringUtil.isNull(optHandlerCalType) && StringUtil.isNotNull(optHandlerIds))) {
			result.put("optHandlerIds", getOrgs(accessManager,optHandlerIds));
		} else if(StringUtil.isNotNull(optHandlerCalType)
				&& !"org".equals(optHandlerCalType)){
			result.put("optHandlerIds", Collections.emptyList());
		}

		String nodePrivilegeSelectType=XMLUtils.getAttrValue(node, "nodePrivilegeSelectType");
		String nodePrivilegeIds=XMLUtils.getAttrValue(node, "nodePrivilegeIds");
		if ("org".equals(nodePrivilegeSelectType)
				|| (StringUtil.isNull(nodePrivilegeSelectType) && StringUtil.isNotNull(nodePrivilegeIds))) {
			result.put("nodePrivilegeIds", getOrgs(accessManager,nodePrivilegeIds));
		} else {
			result.put("nodePrivilegeIds", Collections.emptyList());
		}
		
		String startBranchHandlerSelectType=XMLUtils.getAttrValue(node, "startBranchHandlerSelectType");
		String startBranchHandlerId=XMLUtils.getAttrValue(node, "startBranchHandlerId");
		if("org".equals(startBranchHandlerSelectType)
				|| (StringUtil.isNull(startBranchHandlerSelectType) && StringUtil.isNotNull(startBranchHandlerId))){
			result.put("startBranchHandlerId", getOrgs(accessManager,startBranchHandlerId));
		} else{
			result.put("startBranchHandlerId", Collections.emptyList());
		}

		// 节点属性
		for (Node attr : XMLUtils.attributesIterable(node)) {
			// Names in HANDLER_RELATION_ATTRIBUTES are skipped here; any other attribute whose
			// name is a key of attrMap is resolved from its value.
			if(HANDLER_RELATION_ATTRIBUTES.contains(attr.getNodeName())){
				continue;
			}
			if (attrMap.containsKey(attr.getNodeName())) {
				result.put(attr.getNodeName(),
						getOrgs(accessManager,attr.getNodeValue()));
			}
		}

		// 扩展属性
		Node extOrgAttrNodes = XMLUtils.findDirectNamedChild(node,
				"extAttributes");
		// An extended attribute with the same name as a node attribute is put later, so its value
		// wins.
		for (Node extOrgAttr : XMLUtils.childrenIterable(extOrgAttrNodes)) {

			String extAttrName = XMLUtils.getAttrValue(extOrgAttr, "name");

			if (attrMap.containsKey(extAttrName)) {

				String extAttrValue = XMLUtils.getAttrValue(extOrgAttr, "value");

				result.put(extAttrName, getOrgs(accessManager,extAttrValue));

			}

		}
		return result;
	}

	public static List<LbpmNodeDefinitionHandler> extractDefinition(AccessManager accessManager,Node node) {
		Map<String, List<SysOrgElement>> orgMaps = extract(accessManager,node);


		List<LbpmNodeDefinitionHandler> nodeDefs = new ArrayList<LbpmNodeDefinitionHandler>(
				orgMaps.size());

		for (Map.Entry<String, List<SysOrgElement>> entry : orgMaps.entrySet()) {
			// The index restarts at 0 for each attribute, and empty lists produce no rows here.
			int index = 0;
			for (SysOrgElement elem : entry.getValue()) {
				LbpmNodeDefinitionHandler nodeDefHandler = new LbpmNodeDefinitionHandler();

				nodeDefHandler.setFdAttribute(entry.getKey());

				nodeDefHandler.setFdHandler(elem);
				nodeDefHandler.setFdIndex(index++);

				nodeDefs.add(nodeDefHandler);
			}
		}

		return nodeDefs;
	}
	public static List<LbpmRtNodeHandlersDefine> extractRtDefinition(AccessManager accessManager,
																	 Node node) {
		Map<String, List<SysOrgElement>> orgMaps = extract(accessManager,node);

		List<LbpmRtNodeHandlersDefine> nodeDefs = new ArrayList<LbpmRtNodeHandlersDefine>(
				orgMaps.size());

		for (Map.Entry<String, List<SysOrgElement>> entry : orgMaps.entrySet()) {
			int index = 0;
			// An empty or null list yields one row with only the attribute name and no handler.
			// InstanceModifyDeployment uses it to delete that attribute's stored rows, then skips
			// it on save.
			if(entry.getValue()==null || entry.getValue().isEmpty()){
				LbpmRtNodeHandlersDefine nodeDefHandler = new LbpmRtNodeHandlersDefine();
				nodeDefHandler.setFdAttribute(entry.getKey());
				nodeDefs.add(nodeDefHandler);
			}else {
				for (SysOrgElement elem : entry.getValue()) {
					LbpmRtNodeHandlersDefine nodeDefHandler = new LbpmRtNodeHandlersDefine();

					nodeDefHandler.setFdAttribute(entry.getKey());

					nodeDefHandler.setFdHandler(elem);
					nodeDefHandler.setFdIndex(index++);

					nodeDefs.add(nodeDefHandler);
				}
			}
		}

		return nodeDefs;
	}
}
