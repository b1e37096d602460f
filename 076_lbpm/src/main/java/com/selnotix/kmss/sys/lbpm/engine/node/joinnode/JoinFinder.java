package com.selnotix.kmss.sys.lbpm.engine.node.joinnode;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;

import java.util.Collection;

/**
 * 提供当前节点的完成分支对象集
 */
public interface JoinFinder {
    /**
     * 要求执行分支数
     */
	public int getEnoughVisitCount();

	/**
	 * 获取历史上已经到达的流程分支
	 */
	public Collection<Execution> getArrivedExecutions();

    /**
     * 获取将要到达的流程分支
     */
    public Collection<Execution> getToArriveExecutions();

	/**
	 * 获取任务处理上下文
	 */
	public TaskExecutionContext getContext();

	/**
	 * 获取分支运行实例
	 */
	public Execution getConcurrentExecution();

	/**
	 * 获取分支节点
	 */
	public NodeDefinition getSplitNode();
}
