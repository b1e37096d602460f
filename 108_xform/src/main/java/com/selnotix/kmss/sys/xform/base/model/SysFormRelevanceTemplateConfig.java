/*
 * Keeps the flow node definitions tied to a template in a list that stays null until it is set or
 * first added to.
 */
package com.selnotix.kmss.sys.xform.base.model;

import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板关联流程节点信息配置类
 * 
 */
public class SysFormRelevanceTemplateConfig {

	// 流程节点信息
	private List<SysCfgFlowDef> nodes;

	public List<SysCfgFlowDef> getNodes() {
		return nodes;
	}

	public void setNodes(List<SysCfgFlowDef> node) {
		this.nodes = node;
	}
	
	/**
	 * The list is created on the first add, so no setNodes call is needed first; getNodes can
	 * still return null.
	 */
	public void addNode(SysCfgFlowDef node) {
		if(nodes == null) {
			nodes = new ArrayList<SysCfgFlowDef>();
		}
		nodes.add(node);
	}

}
