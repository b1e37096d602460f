/*
 * A node of a process definition with name, description, x/y position and grouping info; it
 * narrows the inherited activity methods to NodeDefinition and LineTransition return types.
 */
package com.selnotix.kmss.sys.lbpm.engine.builder;

import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;

import java.util.List;

public interface NodeDefinition extends Activity, EventVisitor, ExtAttributeContainer {
	
	public String getName();
	
	public String getDescription();
	
	public ProcessDefinition getProcessDefinition();
	
	public int getX();
	
	public int getY();
	
	public String getOrgAttributes();

	/**
	 * Covariant override: the parent is also typed as a NodeDefinition.
	 */
	@Override
	public NodeDefinition getParentActivity();

	/**
	 * 获取流程流出线
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<LineTransition> getOutgoingTransitions();
	
	@SuppressWarnings("unchecked")
	@Override
	public LineTransition getDefaultOutgoingTransition();
	
	@Override
	public LineTransition getOutgoingTransition(String transitionName);

	/**
	 * 获取流程流入线
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<LineTransition> getIncomingTransitions();
	
	/**
	 * 多语言
	 * @return
	 */
	public String getLangs();
	
	/**
	 * 获取所属的子节点组节点
	 * @return
	 */
	public String getGroupNodeId();
	
	/**
	 * 获取子节点组中的原始子节点Id
	 * @return
	 */
	public default  String getSourceSubId() {
		// Stored as the extension attribute sourceSubId, so it is null when that attribute is
		// absent.
		return getExtAttributeValueByName("sourceSubId");
	}
	
	/**
	 * 获取节点组Id
	 * @return
	 */
	public default  String getNodeGroupId() {
		// Read from the nodeGroupId extension attribute; null when absent or when the node has no
		// extension attributes.
		return getExtAttributeValueByName("nodeGroupId");
	}
	
	/**
	 * <p>
	 * 获取子节点组节点类型
	 * </p>
	 * <ul>
	 * <li>#Serial</li>
	 * <li>#Parallel</li>
	 * <li>#StartNode</li>
	 * <li>#EndNode</li>
	 * </ul>
	 */
	public String getGroupNodeType();
}
