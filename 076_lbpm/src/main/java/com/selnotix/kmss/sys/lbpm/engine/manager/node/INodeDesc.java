/*
 * Describes a node kind on top of ITaskDesc: names for the start, end and join descriptors, plus
 * questions the engine can ask about a node (automatic run, branch, concurrent, sub-process,
 * group, sub) and a sort name.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.node;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskDesc;

/**
 * 任务描述基类
 * 
 */
public interface INodeDesc extends ITaskDesc {

    /**
     * 开始节点
     */
	public static final String DESC_NODE_START = "startNodeDesc";

    /**
     * 结束节点
     */
    public static final String DESC_NODE_END = "endNodeDesc";

    /**
     * 汇聚节点
     */
    public static final String DESC_NODE_JOIN = "joinNodeDesc";

	/**
	 * 是否自动运行
	 * 
	 * @return
	 */
	public abstract boolean isAutomaticRun();

	/**
	 * 分支判断节点
	 * 
	 * @return
	 */
	public abstract boolean isBranch();
	

	public abstract boolean isSubProcess();

    /**
     * 并行判断节点
     * 
     * @return
     */
    public boolean isConcurrent();
	
	
	
	
	public boolean isGroup();


	public boolean isSub();
	
	
	/**
	 * AbstractNodeDesc returns an empty string here, not null.
	 */
	public String getSortName();
}
