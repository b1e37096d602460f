package com.selnotix.kmss.sys.lbpm.pvm.builder;

/**
 * 流程定义
 */
public interface OpenProcessDefinition extends CompositeElement {

	/**
	 * 流程名称
	 * @return
	 */
	public String getName();

	/**
	 * 流程版本
	 * @return
	 */
	public int getVersion();

	/**
	 * 初始化节点
	 * @return
	 */
	public Activity getInitial();

}
