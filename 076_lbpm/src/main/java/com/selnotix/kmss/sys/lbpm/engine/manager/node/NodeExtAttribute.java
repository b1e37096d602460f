/*
 * Value object for one extra section on a node's attribute page: the model it applies to, the node
 * type, the tab position and the JSP to include. NodePointPluginLoader builds these from
 * nodeAttributeExtend extensions, and NodeExtAttributeManager groups them by node type and model.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.node;

import com.selnotix.kmss.util.StringUtil;

/**
* 节点属性扩展
*
*/
public class NodeExtAttribute {

	public NodeExtAttribute(String modelName, String nodeType,
			String position, String includeJsp) {
		// A blank model is stored as "*", so the attribute becomes global and is filed under the
		// key nodeType#*.
		this.modelName = StringUtil.isNull(modelName) ? "*" : modelName;
		this.nodeType = nodeType;
		this.position = position;
		this.includeJsp = includeJsp;
	}

	/**
	 * Expected position values; the constructor does not check the position it is given.
	 */
	public static final String POSITION_BASE = "base";
	public static final String POSITION_ADVANCE = "advance";
	public static final String POSITION_NEWTAG = "newtag";

	/**
	 * 模块
	 */
	private String modelName;
	/**
	 * 节点类型
	 */
	private String nodeType;
	/**
	 * 页签位置
	 */
	private String position;
	/**
	 * jsp内容文件,包含完整路径
	 */
	private String includeJsp;

	public String getModelName() {
		return modelName;
	}

	public String getNodeType() {
		return nodeType;
	}

	public String getPosition() {
		return position;
	}

	public String getIncludeJsp() {
		return includeJsp;
	}

	

	/**
	 * Hash and equality use only includeJsp and nodeType. Two attributes that differ only in model
	 * or position therefore count as equal, so any field added to one method must be added to the
	 * other.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((includeJsp == null) ? 0 : includeJsp.hashCode());
		result = prime * result
				+ ((nodeType == null) ? 0 : nodeType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NodeExtAttribute other = (NodeExtAttribute) obj;
		if (includeJsp == null) {
			if (other.includeJsp != null)
				return false;
		} else if (!includeJsp.equals(other.includeJsp))
			return false;
		if (nodeType == null) {
			if (other.nodeType != null)
				return false;
		} else if (!nodeType.equals(other.nodeType))
			return false;
		return true;
	}
}
