package com.selnotix.kmss.sys.lbpm.engine.builder;

/**
 * 审批意见查看权限配置
 */
public interface ReadNoteRightDefinition {

	/**
	 * 节点查看其它者权限节点ID
	 */
	String getNodeCanViewCurNodeIds();

	/**
	 * 非节点查看其它者权限节点ID
	 */
	String getOtherCanViewCurNodeIds();

}
