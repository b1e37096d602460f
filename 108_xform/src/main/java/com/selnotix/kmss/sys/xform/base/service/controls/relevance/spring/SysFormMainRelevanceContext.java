/*
 * Holds the result of building relevance nodes: single nodes by key and node lists by key, in two
 * maps. Both maps start empty and can be replaced through the setters.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.relevance.spring;

import com.selnotix.kmss.sys.xform.base.model.SysFormRelevanceNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysFormMainRelevanceContext {

	private Map<String, SysFormRelevanceNode> nodeMap = new HashMap<>();
    private Map<String, List<SysFormRelevanceNode>> limitNodeMap = new HashMap<>();

	public Map<String, SysFormRelevanceNode> getNodeMap() {
		return nodeMap;
	}

	public void setNodeMap(Map<String, SysFormRelevanceNode> nodeMap) {
		this.nodeMap = nodeMap;
	}

	public Map<String, List<SysFormRelevanceNode>> getLimitNodeMap() {
		return limitNodeMap;
	}

	public void setLimitNodeMap(Map<String, List<SysFormRelevanceNode>> limitNodeMap) {
		this.limitNodeMap = limitNodeMap;
	}

}
