/*
 * Computes a change log between two versions of a process definition as a JSON array of change
 * records, each with a changeType of "0" (added), "1" (removed) or "2" (modified). Both versions
 * are parsed by the injected XML parser service: the process element is diffed first, then every
 * node element keyed by id. Attribute, event and extAttributes diffs are reported only where the
 * per-element JSON configuration loaded at startup has an entry, and that entry also supplies the
 * group and the related attributes to combine. Configuration must be loaded through
 * afterPropertiesSet before any comparison, or every lookup finds nothing.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring;

import com.alibaba.fastjson.JSONValidator;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.lbpmservice.changelog.model.LbpmProcessDefinitionElement;
import com.selnotix.kmss.sys.lbpmservice.changelog.service.ILbpmProcessDefinitionCompareService;
import com.selnotix.kmss.sys.lbpmservice.changelog.service.ILbpmProcessDefinitionXmlParserService;
import com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule.ILbpmTemplateChangeLogConstant;
import com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule.INodeComparator;
import com.selnotix.kmss.sys.lbpmservice.changelog.util.LbpmTemplateChangeLogPluginUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.ResourceUtils;
import org.w3c.dom.Node;

/**
 * UTF_8 is not declared here or statically imported, so it is inherited from one of the
 * implemented interfaces.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class LbpmProcessDefinitionCompareServiceImp implements ILbpmProcessDefinitionCompareService,ILbpmTemplateChangeLogConstant,InitializingBean{
	private static Logger logger = LoggerFactory.getLogger(LbpmProcessDefinitionCompareServiceImp.class);
	
	// Parser that turns a definition, or its XML text, into a process element plus a map of node
	// elements keyed by node id; both compare methods need it set first.
	private ILbpmProcessDefinitionXmlParserService lbpmProcessDefinitionXmlParseService;

	public void setLbpmProcessDefinitionXmlParseService(ILbpmProcessDefinitionXmlParserService lbpmProcessDefinitionXmlParseService) {
		this.lbpmProcessDefinitionXmlParseService = lbpmProcessDefinitionXmlParseService;
	}
	
	// Configuration per element tag name, filled once by loadConfig. Each value maps an attribute
	// path without the tag prefix (such as "handler.key" or "extAttributes.x" or "event") to a
	// JSON object that may hold "group" and "valRelative".
	private Map<String, JSONObject> configs = new HashMap<>();
	
	// Reads every file listed by the plugin utility as UTF-8 JSON and stores it under its key; any
	// unreadable or malformed file throws and stops the load.
	private void loadConfig() throws Exception {
		Map<String, String> filePaths = LbpmTemplateChangeLogPluginUtil.getFilePath();
		Set<Entry<String, String>> entrySet = filePaths.entrySet();
		for (Entry<String, String> entry : entrySet) {
			String key = entry.getKey();
			String value = entry.getValue();
			// The path is resolved through Spring's ResourceUtils, so classpath-prefixed locations
			// work as well as plain file paths.
			File configFile = ResourceUtils.getFile(value);
			String configStr = FileUtils.readFileToString(configFile, UTF_8);
			JSONObject config = JSONObject.fromObject(configStr);
			configs.put(key, config);
		}
	}
	
	@Override
	public JSONObject getConfigByName(String name,String attrName) {
		JSONObject elementConfig = configs.get(name);
		// Drops everything up to the first dot, so "reviewNode.extAttributes.x" becomes
		// "extAttributes.x"; with no dot, indexOf gives -1 and the whole name is kept, as for
		// "event". A null attrName throws here.
		attrName = attrName.substring(attrName.indexOf(".")+1);
		// The stored entry is read as a string and parsed again, so callers always get a fresh
		// JSONObject.
		if (elementConfig != null && elementConfig.containsKey(attrName)) {
			String attrConfig = elementConfig.getString(attrName);
			return JSONObject.fromObject(attrConfig);
		}
		
		if (elementConfig == null) {
			logger.debug("无法获取流程模板变更日志节点 element : " + name + "配置文件");
		}
		
		if (elementConfig != null && !elementConfig.containsKey(attrName)) {
			logger.debug("无法获取流程模板变更日志节点 element : " + name + ",attr: " + attrName + "配置");
		}
		// Callers rely on never getting null: an empty object means no configuration, and
		// doCompareAttr then records no change.
		return new JSONObject();
	}
	
	// Returns the configured "group" for an attribute path of the given tag, falling back to the
	// path itself when there is no entry, the entry is empty, or it has no group.
	private String findGroup(String type,String name) {
		JSONObject config = configs.get(type);
		if (config != null && config.containsKey(name)) {
			String attrConfig = config.getString(name);
			if (StringUtil.isNotNull(attrConfig)) {
				JSONObject attrObj = JSONObject.fromObject(attrConfig);
				return attrObj.optString("group", name);
			}
			
		}
		return name;
	}
	
	// Result holds the process-element change (if any) followed by node additions, modifications
	// and removals.
	@Override
	public JSONArray compare(LbpmProcessDefinition latest, LbpmProcessDefinition old) throws Exception {
		LbpmProcessDefinitionElement latestElement = lbpmProcessDefinitionXmlParseService.parse(latest);
		Map<String, Node> newNodeElements = latestElement.getNodeElements();
		LbpmProcessDefinitionElement oldElement = lbpmProcessDefinitionXmlParseService.parse(old);
		JSONArray changes = new JSONArray();
		// compareProcessElement returns null when the process element has no differences, and that
		// null is what is handed to addAll here.
		JSONArray processChange = compareProcessElement(latestElement.getProcessElement(),oldElement.getProcessElement());
		changes.addAll(processChange);
		Map<String, Node> oldNodeElements = oldElement.getNodeElements();
		JSONArray nodesChange = compareElements(newNodeElements,oldNodeElements);
		changes.addAll(nodesChange);
		return changes;
	}

	// Wraps the process element's attribute diff as a single modified record with nodeId
	// "process"; returns null rather than an empty array when nothing changed.
	private JSONArray compareProcessElement(Node newProcessEle, Node oldProcessEle) {
		String compareAttr = compareAttr(newProcessEle, oldProcessEle);
		JSONArray rtnResult = new JSONArray();
		if (StringUtil.isNotNull(compareAttr)) {
			JSONObject changeObj = new JSONObject();
			changeObj.put("changeType", "2");
			changeObj.put("change", compareAttr);
			changeObj.put("nodeId", "process");
			rtnResult.add(changeObj);
			return rtnResult;
		} else {
			return null;
		}
	}

	// Two passes: first over new node ids (added or modified), then over old ids missing from the
	// new map (removed). A node in both maps with no detected difference produces no record.
	private JSONArray compareElements(Map<String, Node> newNodeElements, Map<String, Node> oldNodeElements) {
		Iterator<Entry<String, Node>> newIterator = newNodeElements.entrySet().iterator();
		JSONArray nodesChange = new JSONArray();
		while (newIterator.hasNext()) {
			Entry<String, Node> entry = newIterator.next();
			String nodeId = entry.getKey();
			Node newNode = entry.getValue();
			Node oldNode = oldNodeElements.get(nodeId);
			// Non-null only when exactly one side is missing, so here it means the node was added.
			String changeResult = doCompareElement(newNode, oldNode);
			JSONObject changeObj = new JSONObject();
			// Both nodes exist: a node-type plugin comparator, when one is registered for the tag
			// name, replaces the generic attribute comparison.
			if (StringUtil.isNull(changeResult)) {
				changeObj.put("changeType", "2");
				String nodeName = newNode.getNodeName();
				INodeComparator comparator = LbpmTemplateChangeLogPluginUtil.getComparatorByNode(nodeName);
				if (comparator != null) {
					changeResult = comparator.compare(newNode, oldNode);
				} else {
					changeResult = compareAttr(newNode, oldNode);
				}
			} else {
				changeObj.put("changeType", "0");
			}

			// A modified node whose comparison returned null or empty is dropped, so unchanged
			// nodes never reach the result.
			if (StringUtil.isNotNull(changeResult)) {
				changeObj.put("change", changeResult);
				changeObj.put("nodeId", nodeId);
				changeObj.put("nodeName", XMLUtils.getAttrValue(newNode, "name"));
				nodesChange.add(changeObj);
			}
		}
		
		Iterator<Entry<String, Node>> oldIterator = oldNodeElements.entrySet().iterator();
		while (oldIterator.hasNext()) {
			Entry<String, Node> entry = oldIterator.next();
			String nodeId = entry.getKey();
			// Ids also present in the new map were handled in the first pass; here newNode is
			// always null, so doCompareElement yields a removal record.
			if (!newNodeElements.containsKey(nodeId)) {
				Node oldNode = entry.getValue();
				Node newNode = newNodeElements.get(nodeId);
				String changeResult = doCompareElement(newNode, oldNode);
				if (StringUtil.isNotNull(changeResult)) {
					JSONObject changeObj = new JSONObject();
					changeObj.put("changeType", "1");
					changeObj.put("change", changeResult);
					changeObj.put("nodeId", nodeId);
					changeObj.put("nodeName", XMLUtils.getAttrValue(oldNode, "name"));
					nodesChange.add(changeObj);
				}
			}
			
		}
		
		return nodesChange;
	}
	
	// Diffs the name/value children of each node's extAttributes element. Only keys present in the
	// new node are walked, and a key missing from the old node compares against "", so a key
	// present only in the old node produces no record.
	private JSONArray compareAttribute(Node newNode, Node oldNode) {
		JSONArray attributeChanges = new JSONArray();
		Node newExtAttributes = XMLUtils.findDirectNamedChild(newNode, "extAttributes");
		Map<String, String> newAttributeMap = getAttributeNodeAttrs(newExtAttributes);
		Node oldExtAttributes = XMLUtils.findDirectNamedChild(oldNode, "extAttributes");
		Map<String, String> oldAttributeMap = getAttributeNodeAttrs(oldExtAttributes);
		String nodeName = newNode.getNodeName();
		for (Entry<String, String> newAttributeEntry : newAttributeMap.entrySet()) {
			String newAttrName = newAttributeEntry.getKey();
			String newAttrValue = newAttributeEntry.getValue();
			logger.info("compareAttribute name: " + newAttrName + ", value: " + newAttrValue);
			String oldAttrValue = "";
			if (oldAttributeMap.containsKey(newAttrName)) {
				oldAttrValue = oldAttributeMap.get(newAttrName);
			}
			// Example: key "x" new "1", old absent gives "" vs "1", a modified record named
			// "tag.extAttributes.x" with oldValue "" and newValue "1".
			if (!oldAttrValue.equals(newAttrValue)) {
				JSONObject attributeChangeResult = new JSONObject();
				attributeChangeResult.put("changeType", "2");
				StringBuffer sb = new StringBuffer();
				sb.append(nodeName).append(".").append("extAttributes").append(".").append(newAttrName);
				// The full path is passed, but getConfigByName strips the tag, so the lookup key
				// is "extAttributes.<name>".
				JSONObject config = getConfigByName(nodeName, sb.toString());
				if (config != null && config.containsKey("group")) {
					String group = config.getString("group");
					attributeChangeResult.put("group", group);
				} else {
					logger.warn("compareAttribute attr: " + newAttrName + " 获取不到 属性配置或者group");
				}
				
				attributeChangeResult.put("name", sb.toString());
				attributeChangeResult.put("oldValue", oldAttrValue);
				attributeChangeResult.put("newValue", newAttrValue);
				attributeChangeResult.put("elementType", nodeName);
				attributeChanges.add(attributeChangeResult);
			}
		}
		logger.info(attributeChanges.toString());
		return attributeChanges;
	}
	
	// Maps each child's "name" attribute to its "value" attribute, both defaulting to ""; a
	// repeated name keeps the last value. Returns an empty map for a null node.
	private Map<String, String> getAttributeNodeAttrs(Node node) {
		Map<String, String> attrs = new HashMap<>();
		if (node != null) {
			Iterable<Node> childIter = XMLUtils.childrenIterable(node);
			if (childIter != null) {
				Iterator<Node> iterator = childIter.iterator();
				while (iterator.hasNext()) {
					Node child = iterator.next();
					String name = XMLUtils.getAttrValue(child, "name", "");
					String value = XMLUtils.getAttrValue(child, "value", "");
					attrs.put(name, value);
				}
				return attrs;
			}
		}
		return attrs;
	}

	// Diffs the children of each node's events element, matched by their id attribute. Added and
	// removed events are always reported, but an event present on both sides is compared only when
	// the tag has an "event" configuration with a "valRelative" list. Returns null when there is
	// no difference.
	@SuppressWarnings("unchecked")
	private JSONObject compareEvent(Node newNode, Node oldNode) {
		Node newEvents = XMLUtils.findDirectNamedChild(newNode, "events");
		String nodeName = newNode.getNodeName();		
		JSONObject eventConfig = getConfigByName(nodeName, "event");
		Map<String, Map<String, String>> newEventMap = getNodeAttrs(newEvents);
		Node oldEvents = XMLUtils.findDirectNamedChild(oldNode, "events");
		Map<String, Map<String, String>> oldEventMap = getNodeAttrs(oldEvents);
		JSONArray eventChanges = new JSONArray();
		// Each event's "name" attribute is what appears in the record, not its id.
		for (Entry<String, Map<String, String>> newEventEntry : newEventMap.entrySet()) {
			String key = newEventEntry.getKey();
			Map<String, String> newEvent = newEventEntry.getValue();
			String newEventName = newEvent.get("name");
			JSONObject compareObj = new JSONObject();
			Map<String, String> oldEvent = oldEventMap.get(key);
			if (oldEvent == null) {
				compareObj.put("changeType", "0");
				compareObj.put("name", newEventName);
				eventChanges.add(compareObj);
			} else {
				// With configuration present, the listed attributes are joined with ";" in list
				// order; an attribute the event lacks is appended by StringBuilder as the text
				// "null". Example: valRelative ["type","script"] with type "a" and script "b"
				// gives "a;b".
				if (!eventConfig.isEmpty()) {
					JSONArray valRelative = eventConfig.getJSONArray("valRelative");
					StringBuilder newValSb = new StringBuilder();
					StringBuilder oldValSb = new StringBuilder();
					for(int i=0;i<valRelative.size();i++) {
						String name = valRelative.getString(i);
						newValSb.append(newEvent.get(name));
						oldValSb.append(oldEvent.get(name));
						if(i != valRelative.size() - 1) {
							newValSb.append(";");
							oldValSb.append(";");
						}
					}
					String oldVal = oldValSb.toString();
					String newVal = newValSb.toString();
					logger.info("compareEvent <event>name: " + newEventName + ",oldVal: " + oldVal + ",newVal: " + newVal+ "</event>");
					if (!newVal.equals(oldVal)) {
						compareObj.put("changeType", "2");
						compareObj.put("name", newEventName);
						compareObj.put("oldValue", oldVal);
						compareObj.put("newValue", newVal);
						eventChanges.add(compareObj);
					}
				}
			}
		}
		
		// Second pass records events whose id exists only in the old version.
		for (Entry<String, Map<String, String>> oldEventEntry : oldEventMap.entrySet()) {
			String key = oldEventEntry.getKey();
			Map<String, String> oldEvent = oldEventEntry.getValue();
			String oldEventName = oldEvent.get("name");
			JSONObject compareObj = new JSONObject();
			Map<String, String> newEvent = newEventMap.get(key);
			if (newEvent == null) {
				compareObj.put("changeType", "1");
				compareObj.put("name", oldEventName);
				eventChanges.add(compareObj);
			}
		}
		if (ArrayUtil.isEmpty(eventChanges)) {
			return null;
		}
		JSONObject eventChangeObj = new JSONObject();
		eventChangeObj.put("name", nodeName + ".event");
		eventChangeObj.put("elementType", nodeName);
		// The event diffs are nested as a JSON string, not as an array, under "change".
		eventChangeObj.put("change", eventChanges.toString());
		return eventChangeObj;
	}

	// Maps each child's id attribute to all of that child's attributes by name; children with the
	// same id, including ones lacking an id, collapse to the last one read.
	private Map<String, Map<String, String>> getNodeAttrs(Node node) {
		Map<String, Map<String, String>> attrs = new HashMap<>();
		if (node != null) {
			Iterable<Node> childIter = XMLUtils.childrenIterable(node);
			if (childIter != null) {
				Iterator<Node> iterator = childIter.iterator();
				while (iterator.hasNext()) {
					Node child = iterator.next();
					String id = XMLUtils.getAttrValue(child, "id");
					Map<String, String> childAttr = new HashMap<>();
					Iterable<Node> attrIter = XMLUtils.attributesIterable(child);
					Iterator<Node> attrator = attrIter.iterator();
					while (attrator.hasNext()) {
						Node attrNode = attrator.next();
						String attrName = attrNode.getNodeName();
						String attrVal = attrNode.getNodeValue();
						childAttr.put(attrName, attrVal);
					}
					attrs.put(id, childAttr);
				}
				return attrs;
			}
		}
		return attrs;
	}

	// Generic comparison of two same-id elements: plain and JSON-valued XML attributes, then
	// events, then extAttributes, all gathered into one array returned as a JSON string, or null
	// when nothing differs. newNode must be non-null because its tag name is read first.
	@Override
	public String compareAttr(Node newNode, Node oldNode) {
		JSONArray changes = new JSONArray();
		CompareContext compareContext = new CompareContext();
		String tagName = newNode.getNodeName();
		compareContext.setTagName(tagName);
		compareContext.setNewNode(newNode);
		compareContext.setOldNode(oldNode);
		compareContext.setChangeResults(changes);		
		// Plain attributes are compared only when both elements exist; events and extAttributes
		// are compared regardless.
		if (newNode != null && oldNode != null) {
			Iterator<Node> newAttrItor = XMLUtils.attributesIterable(newNode).iterator();
			Iterator<Node> oldAttrItor = XMLUtils.attributesIterable(oldNode).iterator();
			// Records names already visited from the new element so the old-element pass only
			// handles attributes the new element dropped.
			List<String> alreadyComparetAttrs = new ArrayList<>();
			while (newAttrItor.hasNext()) {
				Node newAttrNode = newAttrItor.next();
				String attrName = newAttrNode.getNodeName();
				compareContext.setAttrName(attrName);			
				alreadyComparetAttrs.add(attrName);
				// Clears the path and JSON context left over from the previous attribute; without
				// it, doCompareAttr would treat this attribute as a key nested under the last one.
				compareContext.reset();
				doCompareAttr(compareContext);
			}
			while (oldAttrItor.hasNext()) {
				Node oldAttrNode = oldAttrItor.next();
				String attrName = oldAttrNode.getNodeName();
				if (!alreadyComparetAttrs.contains(attrName)) {
					compareContext.setAttrName(attrName);
					compareContext.reset();
					doCompareAttr(compareContext);
				}
			}
		}
		JSONObject compareEvent = compareEvent(newNode, oldNode);
		if (compareEvent != null) {
			changes.add(compareEvent);
		}
		JSONArray compareAttribute = compareAttribute(newNode, oldNode);
		if (!compareAttribute.isEmpty()) {
			changes.addAll(compareAttribute);
		}
		if (ArrayUtil.isEmpty(changes)) {
			return null;
		}
		return changes.toString();
	}

	// Mutable state shared across one compareAttr call and the recursive doCompareAttr calls: the
	// two elements, the current attribute or JSON key, the dotted path being built, the parsed
	// JSON values of the enclosing attribute, and the array that collects change records.
	class CompareContext{
		private Node newNode;
		private Node oldNode;
		private String tagName;
		private String attrName;		
		private String currentXPath;
		private String parentXPath;
		private JSONObject newContextAttrVal;
		private JSONObject oldContextAttrVal;
		/**
		 * Paths listed here, without the tag prefix, are skipped by doCompareAttr.
		 */
		private List<String> skipAttrs = new ArrayList<>();
		private JSONArray changeResults = new JSONArray();
		
		public Node getNewNode() {
			return newNode;
		}
		public void setNewNode(Node newNode) {
			this.newNode = newNode;
		}
		public Node getOldNode() {
			return oldNode;
		}
		public void setOldNode(Node oldNode) {
			this.oldNode = oldNode;
		}		
		public String getTagName() {
			return tagName;
		}
		public void setTagName(String tagName) {
			this.tagName = tagName;
		}
		public String getAttrName() {
			return attrName;
		}
		public void setAttrName(String attrName) {
			this.attrName = attrName;
		}
		public List<String> getSkipAttrs() {
			return skipAttrs;
		}
		public void setSkipAttrs(List<String> skipAttrs) {
			this.skipAttrs = skipAttrs;
		}
		public String getCurrentXPath() {
			return currentXPath;
		}
		public void setCurrentXPath(String currentXPath) {
			this.currentXPath = currentXPath;
		}
		public JSONArray getChangeResults() {
			return changeResults;
		}
		public void setChangeResults(JSONArray changeResults) {
			this.changeResults = changeResults;
		}
		public JSONObject getNewContextAttrVal() {
			return newContextAttrVal;
		}
		public void setNewContextAttrVal(JSONObject newContextAttrVal) {
			this.newContextAttrVal = newContextAttrVal;
		}
		public JSONObject getOldContextAttrVal() {
			return oldContextAttrVal;
		}
		public void setOldContextAttrVal(JSONObject oldContextAttrVal) {
			this.oldContextAttrVal = oldContextAttrVal;
		}
		public String getParentXPath() {
			return parentXPath;
		}
		public void setParentXPath(String parentXPath) {
			this.parentXPath = parentXPath;
		}
		/**
		 * Clears only per-attribute state; nodes, tag name, skip list and collected results
		 * persist across attributes.
		 */
		public void reset() {
			newContextAttrVal = null;
			oldContextAttrVal = null;
			currentXPath = null;
			parentXPath = null;
		}
		
		
	}
	
	// Compares one attribute, or one key inside a JSON-valued attribute, and appends a modified
	// record to the context's results when the configured values differ. On nested calls attrName
	// is a JSON key, yet newVal and oldVal here still come from the XML attribute of that name;
	// the JSON entry values are read later from the context objects.
	private void doCompareAttr(CompareContext compareContext) {
		String tagName = compareContext.getTagName();
		String attrName = compareContext.getAttrName();
		Node newNode = compareContext.getNewNode();
		Node oldNode = compareContext.getOldNode();
		String newVal = XMLUtils.getAttrValue(newNode, attrName);
		String oldVal = XMLUtils.getAttrValue(oldNode, attrName);
		JSONArray changeResults = compareContext.getChangeResults();
		List<String> skipAttrs = compareContext.getSkipAttrs();
		String currentXPath = compareContext.getCurrentXPath();
		// A null current path marks a top-level attribute ("tag.attr"); otherwise this is a JSON
		// key appended to the parent path, e.g. "reviewNode.handler.key".
		if(StringUtil.isNull(currentXPath)) {
			currentXPath = tagName + "." + attrName;
		} else {
			currentXPath= compareContext.getParentXPath() +"." + attrName;
		}
		// The skip list is matched against the path with its tag prefix removed.
		if (!ArrayUtil.isEmpty(skipAttrs)) {
			String canApplyContextPath = currentXPath.substring(currentXPath.indexOf(".")+1);
			if(skipAttrs.contains(canApplyContextPath)) {
				logger.info("doComparetAttr 跳过attr: " + attrName);
				return;
			}
		}
		compareContext.setCurrentXPath(currentXPath);
		// JSON-valued attributes are compared key by key, recursing with the attribute path as parent
		if(isJSONObject(newVal) && isJSONObject(oldVal)) {
			JSONObject newValObject = JSONObject.fromObject(newVal);
			JSONObject oldValObject = JSONObject.fromObject(oldVal);			
			Iterator<Entry<String, String>> iterator = newValObject.entrySet().iterator();
			compareContext.setNewContextAttrVal(newValObject);
			compareContext.setOldContextAttrVal(oldValObject);
			compareContext.setParentXPath(currentXPath);
			while(iterator.hasNext()) {
				Entry<String, String> entry = iterator.next();
				String attr = entry.getKey();
				compareContext.setAttrName(attr);	
				doCompareAttr(compareContext);
			}
			// Restores the context before the second pass, since a nested JSON value met in the
			// first loop would have replaced these fields.
			compareContext.setNewContextAttrVal(newValObject);
			compareContext.setOldContextAttrVal(oldValObject);
			compareContext.setParentXPath(currentXPath);
			Iterator<Entry<String, String>> oldIterator = oldValObject.entrySet().iterator();
			while(oldIterator.hasNext()) {
				String attr = oldIterator.next().getKey();
				if(!newValObject.containsKey(attr)) {
					compareContext.setAttrName(attr);
					doCompareAttr(compareContext);
				}
			}
			return;
		}
		
		// The compared value is the attribute itself plus any "valRelative" companions, so a
		// change in a related attribute is reported under this attribute's path.
		List<String> valRelativeAttrs = new ArrayList<>();
		valRelativeAttrs.add(attrName);
		// An attribute path with no configuration is never reported, even if its value changed.
		JSONObject config = getConfigByName(tagName, currentXPath);
		if(config.isEmpty()) {
			return;
		}
		if(config.containsKey("valRelative")) {
			JSONArray relativeArray = config.getJSONArray("valRelative");
			valRelativeAttrs.addAll(relativeArray);
		}
		List<String> newVals = new ArrayList<>();
		List<String> oldVals = new ArrayList<>();
		JSONObject newContextAttrVal = compareContext.getNewContextAttrVal();
		JSONObject oldContextAttrVal = compareContext.getOldContextAttrVal();
		String newRelativeAttrVal = "";
		String oldRelativeAttrVal = "";
		for (int i = 0; i < valRelativeAttrs.size(); i++) {
			String relativeAttr = valRelativeAttrs.get(i);
			newRelativeAttrVal = "";
			oldRelativeAttrVal = "";
			
			// A null JSON context means a top-level attribute, read from the XML elements; inside
			// a JSON value, companions come from the parsed JSON and default to "" when absent.
			if(newContextAttrVal == null) {
				newRelativeAttrVal = XMLUtils.getAttrValue(newNode, relativeAttr);
				oldRelativeAttrVal = XMLUtils.getAttrValue(oldNode, relativeAttr);
			} else {
				if(newContextAttrVal.containsKey(relativeAttr)) {
					newRelativeAttrVal = newContextAttrVal.getString(relativeAttr);
				}
				if(oldContextAttrVal.containsKey(relativeAttr)) {
					oldRelativeAttrVal = oldContextAttrVal.getString(relativeAttr);
				}
			}
			newVals.add(newRelativeAttrVal);
			oldVals.add(oldRelativeAttrVal);
		}
		// Example: handler '{"a":"1","b":"2"}' vs '{"a":"1","b":"3"}' on reviewNode, with
		// "handler.b" configured, gives new "3" and old "2" for key b, a record named
		// "reviewNode.handler.b".
		newVal = StringUtil.join(newVals,";");
		oldVal = StringUtil.join(oldVals,";");
		logger.info("node元素"+"  name: " + attrName + ",oldVal: " + oldVal + ",newVal: " + newVal + ",currentXPath: " + currentXPath);
		if (!newVal.equals(oldVal)) {
			JSONObject changeObject = new JSONObject();
			changeObject.put("name",currentXPath);
			changeObject.put("oldValue", oldVal);
			changeObject.put("newValue", newVal);
			changeObject.put("changeType", "2");
			// Group lookup uses the path without the tag, the same key shape getConfigByName uses.
			String attr = currentXPath.substring(currentXPath.indexOf(".") + 1);
			String group = findGroup(tagName, attr);
			changeObject.put("group", group);
			changeObject.put("elementType", tagName);
			changeResults.add(changeObject);			
		}
		
	}
	
	// True only for a non-empty string that fastjson validates and that starts with "{" and ends
	// with "}"; a JSON array or a value with surrounding whitespace is false.
	private boolean isJSONObject(String val) {
		if(StringUtil.isNull(val)) {
			return false;
		}
		boolean validate = JSONValidator.from(val).validate();
		if(validate) {
			if(val.startsWith("{") && val.endsWith("}")) {
				return true;
			}
		}
		return false;
	}

	// Detects whole-element addition or removal: returns a one-entry JSON array string with
	// changeType "1" when only the old node exists and "0" when only the new one exists, and null
	// when both or neither exist.
	private String doCompareElement(Node newNode, Node oldNode) {
		JSONObject eleChangeResult = new JSONObject();
		JSONArray rtn = new JSONArray();
		boolean change = false;
		Node changeNode = null;
		if (newNode == null && oldNode != null) {
			changeNode = oldNode;
			eleChangeResult.put("changeType", "1");
			change = true;
		}
		if (oldNode == null && newNode != null) {
			changeNode = newNode;
			eleChangeResult.put("changeType", "0");
			change = true;
		}
		if (change) {
			String tagName = changeNode.getNodeName();
			eleChangeResult.put("elementType", tagName);
			String nodeName = XMLUtils.getAttrValue(changeNode, "name");
			// The name is included only when the element's name attribute is non-empty.
			if (StringUtil.isNotNull(nodeName)) {
				eleChangeResult.put("name", nodeName);
			}
			logger.info("节点: " + nodeName + "变更结果: " + eleChangeResult.toString());
			rtn.add(eleChangeResult);
			return rtn.toString();
		}
		return null;
	}

	// Spring calls this after injection; loading configuration here means a bad config file fails
	// bean creation rather than a later comparison.
	@Override
	public void afterPropertiesSet() throws Exception {
		loadConfig();
	}

	// Same flow as the definition-based compare, but the parser works directly on the two XML
	// strings.
	@Override
	public JSONArray compare(String fdNewContentXml, String fdOldContentXml) throws Exception {
		LbpmProcessDefinitionElement latestElement = lbpmProcessDefinitionXmlParseService.parse(fdNewContentXml);
		Map<String, Node> newNodeElements = latestElement.getNodeElements();
		LbpmProcessDefinitionElement oldElement = lbpmProcessDefinitionXmlParseService.parse(fdOldContentXml);
		JSONArray changes = new JSONArray();
		JSONArray processChange = compareProcessElement(latestElement.getProcessElement(),oldElement.getProcessElement());
		changes.addAll(processChange);
		Map<String, Node> oldNodeElements = oldElement.getNodeElements();
		JSONArray nodesChange = compareElements(newNodeElements,oldNodeElements);
		changes.addAll(nodesChange);
		return changes;
	}

}
