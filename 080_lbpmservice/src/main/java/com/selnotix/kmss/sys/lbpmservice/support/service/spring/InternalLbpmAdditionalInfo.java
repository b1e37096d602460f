/*
 * Reads, for the current node instances of a process form, the node extension attributes whose
 * names match a flow variant of the form. Each public method first checks canLoadAdditionals and
 * returns an immutable empty map when there are no variants or no current nodes. Otherwise it
 * walks the current nodes and filters each node definition's attributes through loadAdditionals,
 * keyed by attribute name.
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

public class InternalLbpmAdditionalInfo {

	private final InternalLbpmProcessForm processForm;

	public InternalLbpmAdditionalInfo(InternalLbpmProcessForm processForm) {
		this.processForm = processForm;
	}

	private List<SysCfgFlowVariant> getVariants(){
		return this.processForm.getVariants();
	}

	private List<NodeInstanceInfo> getNodes(){
		return this.processForm.getProcessInstanceInfo().getCurrentNodeInfos();
	}

	// 确保变量表不能为空
	// 确保当前节点不能为空
	private boolean canLoadAdditionals(){
		List<SysCfgFlowVariant> variants = this.getVariants();
		List<NodeInstanceInfo> nodes = this.getNodes();
		if (variants == null || variants.isEmpty() || nodes.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * An attribute is kept once its name equals any variant name, and break bypass ends the
	 * variant scan after the first match. Example: attributes a=1 and b=2 with variants a and c
	 * give {a=1}.
	 */
	private Map<String, String> loadAdditionals(NodeInstanceInfo node, List<SysCfgFlowVariant> variants) {
		Map<String, String> additionals = new HashMap<String, String>(); 
		NodeDefinition nodeDef = node.getNodeDefinitionInfo().getDefinition();
		List<ExtAttribute> exts = nodeDef.getExtAttributes();
		for (ExtAttribute ext: exts) {
			bypass: {
				for (SysCfgFlowVariant variant: variants) {
					if (variant.getName().equals(ext.getName())) {
						additionals.put(ext.getName(), ext.getValue());
						break bypass;
					}
				}
			}
		}
		return additionals;
	}

	/**
	 * 流程所有节点的附加信息
	 */
	public Map<String, Map<String, String>> getAllNodeAdditionalInfo() {

		if (!canLoadAdditionals()) {
			return Collections.emptyMap();
		}

		Map<String, Map<String, String>> all = new HashMap<String, Map<String, String>>();

		for (NodeInstanceInfo node: this.getNodes()) {

			NodeDefinition nodeDef = node.getNodeDefinitionInfo().getDefinition();
			// When two current nodes share a definition id, only the later node's map is kept.
			all.put(nodeDef.getId(), this.loadAdditionals(node, getVariants()));

		}

		return all;

	}

	/**
	 * 流程指定节点的附加信息
	 *
	 * @param nodeId
	 */
	public Map<String, String> getNodeAdditionalInfo(String nodeId) {

		if (!canLoadAdditionals()) {
			return Collections.emptyMap();
		}

		for (NodeInstanceInfo node: this.getNodes()) {

			NodeDefinition nodeDef = node.getNodeDefinitionInfo().getDefinition();
			if (nodeDef.getId().equals(nodeId)) {
				// Returns the first current node with that definition id, and an id matching no
				// current node gives an empty map.
				return this.loadAdditionals(node, getVariants());
			}

		}
		return Collections.emptyMap();
	}

	/**
	 * 当前节点的附加信息（仅在当前处理环节节点时才有效，多值取并集）
	 * <br>
	 * @deprecated
	 */
	@Deprecated
	public Map<String, String> getFdNodeAdditionalInfo() {

		if (!canLoadAdditionals()) {
			return Collections.emptyMap();
		}

		Map<String, String> additionals = new HashMap<String, String>();

		for (NodeInstanceInfo node: this.getNodes()) {
			if (node.isReviewHandler()) {
				Map<String, String> map = this.loadAdditionals(node, getVariants());
				// Only review-handler nodes contribute, and when they share an attribute name the
				// later node's value wins.
				additionals.putAll(map);
			}
		}

		return additionals;

	}

}
