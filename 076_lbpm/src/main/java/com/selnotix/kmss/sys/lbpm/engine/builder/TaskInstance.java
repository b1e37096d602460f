package com.selnotix.kmss.sys.lbpm.engine.builder;

import com.selnotix.kmss.sys.lbpm.pvm.builder.Task;

/**
 * 工作任务
 */
public interface TaskInstance extends Task, Instance {

	/**
	 * 流程
	 * 
	 * @return 流程
	 */
	public ProcessInstance getFdProcess();

	/**
	 * 节点
	 * 
	 * @return 任务节点
	 */
	public NodeInstance getFdNode();

	/**
	 * 扩展参数
	 */
	public String getFdParameter();

	/**
	 * 设置扩展参数
	 */
	public void setFdParameter(String fdParameter);

}
