/*
 * Compares the ad hoc sub-process stored in the adHocSubFlowData attribute of a new node and an
 * old node. The injected parser service parses each side's XML. Each side is then reduced to a
 * JSON array with one object per indexed node, holding id, name, handlerNames, processType and the
 * next node id, and the two arrays are compared as text. A difference yields one change entry and
 * no difference yields null. Any exception is logged and yields an empty string, so callers see
 * three distinct outcomes.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule;

import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.lbpmservice.changelog.model.LbpmProcessDefinitionElement;
import com.selnotix.kmss.sys.lbpmservice.changelog.service.ILbpmProcessDefinitionXmlParserService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * 即席子流程 比较
 *
 */
public class AdHocSubFlowNodeComparator implements INodeComparator {
	/**
	 * Must be injected before compare; without it the call fails inside the try block and returns
	 * an empty string.
	 */
	private ILbpmProcessDefinitionXmlParserService lbpmProcessDefinitionXmlParseService;
	private static final String FLOW_DATA = "adHocSubFlowData";
	private static final String NODE_NAME = "AdHocSubFlowNode";
	/**
	 * Attributes copied into each node's snapshot, in this order.
	 */
	private static final List<String> COMPARE_ATTRS = new ArrayList<>();
	
	static {
		COMPARE_ATTRS.add("id");
		COMPARE_ATTRS.add("name");
		COMPARE_ATTRS.add("handlerNames");
		COMPARE_ATTRS.add("processType");
	}

	private static Logger logger = LoggerFactory.getLogger(AdHocSubFlowNodeComparator.class);

	public void setLbpmProcessDefinitionXmlParseService(ILbpmProcessDefinitionXmlParserService lbpmProcessDefinitionXmlParseService) {
		this.lbpmProcessDefinitionXmlParseService = lbpmProcessDefinitionXmlParseService;
	}

	@Override
	public String compare(Node newNode, Node oldNode) {
		String newData = XMLUtils.getAttrValue(newNode, FLOW_DATA);
		String oldData = XMLUtils.getAttrValue(oldNode, FLOW_DATA);
		try {
			LbpmProcessDefinitionElement newSubProcess = this.lbpmProcessDefinitionXmlParseService.parse(newData);
			LbpmProcessDefinitionElement oldSubProcess = this.lbpmProcessDefinitionXmlParseService.parse(oldData);
			Map<String, Node> newNodes = newSubProcess.getNodeElements();
			Map<String, Node> newLines = newSubProcess.getLineElements();
			JSONArray newAttrsVal = getCompareAttrsVal(newNodes,newLines);

			Map<String, Node> oldNodes = oldSubProcess.getNodeElements();
			Map<String, Node> oldLines = oldSubProcess.getLineElements();
			JSONArray oldAttrsVal = getCompareAttrsVal(oldNodes,oldLines);
			JSONArray changeResult = getChangeResult(newAttrsVal,oldAttrsVal);
			if (ArrayUtil.isEmpty(changeResult)) {
				return null;
			}
			return changeResult.toString();
		}catch(Exception e) {
			logger.error("解析即席子流程xml异常",e);
		}
		return "";
	}

	/**
	 * The array follows the iteration order of the node map, and getChangeResult compares
	 * serialized text, so the same nodes in a different order count as a change.
	 */
	private JSONArray getCompareAttrsVal(Map<String, Node> nodes,Map<String, Node> lines) {
		Set<Entry<String,Node>> entrySet = nodes.entrySet();
		Iterator<Entry<String, Node>> iterator = entrySet.iterator();
		JSONArray rtnVals = new JSONArray();
		while(iterator.hasNext()) {
			Entry<String, Node> entry = iterator.next();
			Node node = entry.getValue();
			JSONObject vals = doGetCompareAttrVal(node,lines);
			rtnVals.add(vals);
		}

		return rtnVals;

	}

	/**
	 * 根据node获取需要比较的属性值
	 * @param node
	 * @return
	 */
	private JSONObject doGetCompareAttrVal(Node node,Map<String, Node> lines) {
		JSONObject attrVal = new JSONObject();
		for(String attr : COMPARE_ATTRS) {
			String attrValue = XMLUtils.getAttrValue(node, attr);
			attrVal.put(attr, attrValue);
		}
		String  idValue = XMLUtils.getIdValue(node);
		String nextNodeVal = getNextNodeVal(idValue,lines);
		if(StringUtil.isNotNull(nextNodeVal)) {
			attrVal.put("nextNode", nextNodeVal);
		}
		return attrVal;
	}

	/**
	 * Returns the endNodeId of the first line, in map order, whose startNodeId equals nodeId. When
	 * a node has several outgoing lines only that one is recorded; when it has none, the empty
	 * result keeps nextNode out of the snapshot.
	 */
	private String getNextNodeVal(String nodeId, Map<String, Node> lines) {
		Set<Entry<String, Node>> entrySet = lines.entrySet();
		Iterator<Entry<String, Node>> iterator = entrySet.iterator();
		while(iterator.hasNext()){
			Entry<String, Node> entry = iterator.next();
			Node line = entry.getValue();
			String startNodeId = XMLUtils.getAttrValue(line,"startNodeId");
			if(nodeId.equals(startNodeId)){
				return XMLUtils.getAttrValue(line,"endNodeId");
			}
		}
		return "";
	}

	/**
	 * Builds at most one entry: name AdHocSubFlowNode.adHocSubFlowData, the whole old and new
	 * snapshots as oldValue and newValue, and elementType adHocSubFlowNode. Equal text gives an
	 * empty array.
	 */
	private JSONArray getChangeResult(JSONArray newVals,JSONArray oldVals) {
		String newStr = newVals.toString();
		String oldStr = oldVals.toString();
		JSONArray rtnVal = new JSONArray();
		if(!newStr.equals(oldStr)) {
			JSONObject changeResultObj = new JSONObject();
			changeResultObj.put(NAME, NODE_NAME + MESSAGE_KEY_DELEMITER + FLOW_DATA);
			changeResultObj.put(OLD_VALUE, oldStr);
			changeResultObj.put(NEW_VALUE, newStr);
			changeResultObj.put(ELEMENT_TYPE, "adHocSubFlowNode");
			rtnVal.add(changeResultObj);
		}

		return rtnVal;
	}

}
