/*
 * Gives, for the current node instances of a process form, the node extension attributes whose
 * names match no flow variant. This is the complement of the variant match done in
 * InternalLbpmAdditionalInfo. Public methods return an immutable empty map when there are no
 * current nodes, and otherwise filter each node definition's attributes through loadExtAttributes,
 * keyed by attribute name and, for all nodes, by definition id.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.sys.config.design.SysCfgFlowVariant;
import com.selnotix.kmss.sys.lbpm.engine.builder.ExtAttribute;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeInstanceInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InternalLbpmExtAttributeInfo {

	private final InternalLbpmProcessForm processForm;

	public InternalLbpmExtAttributeInfo(InternalLbpmProcessForm processForm) {
		this.processForm = processForm;
	}

	private List<SysCfgFlowVariant> getVariants(){
		return this.processForm.getVariants();
	}

	private List<NodeInstanceInfo> getNodes(){
		return this.processForm.getProcessInstanceInfo().getCurrentNodeInfos();
	}

	/**
	 * A null variant list counts as no variants, so every attribute is then returned.
	 */
	private boolean isVariant(ExtAttribute ext){
		List<SysCfgFlowVariant> variants = this.getVariants();
		if (variants == null) {
			return false;
		}
		for (SysCfgFlowVariant variant: variants) {
			if (variant.getName().equals(ext.getName())) {
				return true;
			}
		}
		return false;
	}

	// 验证是否需要获取扩展属性的条件（变量表为空时也获取）
	private boolean canLoadExtAttributes(){
		List<NodeInstanceInfo> nodes = this.getNodes();
		if (nodes.isEmpty()) {
			return false;
		}
		return true;
	}

	// 节点扩展属性中排除流程变量后的部分
	private Map<String, String> loadExtAttributes(NodeInstanceInfo node) {
		Map<String, String> extAttributes = new HashMap<String, String>(); 
		NodeDefinition nodeDef = node.getNodeDefinitionInfo().getDefinition();
		List<ExtAttribute> exts = nodeDef.getExtAttributes();
		// Example: attributes a=1 and b=2 with a variant named a give {b=2}, and duplicate
		// attribute names keep the last value.
		for (ExtAttribute ext: exts) {
			if (this.isVariant(ext)) {
				continue;
			}
			extAttributes.put(ext.getName(), ext.getValue());
		}
		return extAttributes;
	}

	// 扩展属性

	/**
	 * 流程所有节点的自定义属性信息
	 */
	public Map<String, Map<String, String>> getAllNodeExtAttributeInfo() {

		if (!canLoadExtAttributes()) {
			return Collections.emptyMap();
		}

		Map<String, Map<String, String>> all = new HashMap<String, Map<String, String>>();

		for (NodeInstanceInfo node: this.getNodes()) {

			NodeDefinition nodeDef = node.getNodeDefinitionInfo().getDefinition();
			// When current nodes share a definition id, only the later node's map is kept.
			all.put(nodeDef.getId(), this.loadExtAttributes(node));

		}

		return all;

	}

	/**
	 * 流程指定节点的自定义属性信息
	 */
	public Map<String, String> getNodeExtAttributeInfo(String nodeId) {

		if (!canLoadExtAttributes()) {
			return Collections.emptyMap();
		}

		for (NodeInstanceInfo node: this.getNodes()) {

			NodeDefinition nodeDef = node.getNodeDefinitionInfo().getDefinition();
			if (nodeDef.getId().equals(nodeId)) {
				// The first current node with that id wins, and no match gives an empty map.
				return this.loadExtAttributes(node);
			}

		}

		return Collections.emptyMap();

	}

}
