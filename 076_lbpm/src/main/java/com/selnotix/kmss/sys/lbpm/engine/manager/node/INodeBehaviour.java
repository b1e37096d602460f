package com.selnotix.kmss.sys.lbpm.engine.manager.node;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskBehaviour;

/**
 * 节点任务行为接口
 * 
 */
public interface INodeBehaviour extends ITaskBehaviour {

	/**
	 * 设置节点使用子任务的类型
	 * 
	 * @param typeName
	 */
	public void setSubTaskType(String typeName);

}
