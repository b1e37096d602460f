package com.selnotix.kmss.sys.lbpm.pvm.execution;

/**
 * 流程执行(引擎操作)与<code>StateExecution</code>的实例层次的抽象数据。<br/>
 * 这些数据可以不用持久化
 * 
 * 
 */
public interface Execution {

	/** 状态变化，只用于标识信息 */
    static final String STATE_ACTIVE = "active";
    /**
     * getFdState values are compared with equals against these strings, so stored states must
     * match them exactly. Interface fields are implicitly public, static and final.
     */
    static final String STATE_WAITING = "waiting";
    static final String STATE_SUSPENDED = "suspended";
    static final String STATE_ENDING = "ending";
    static final String STATE_ENDED = "ended";
	/** 并发状态 */
    static final String STATE_CONCURRENT = "concurrent";
    
    /**
     * Identifier of the underlying execution record.
     */
    public String getFdId();

	/**
	 * 获取节点的名称
	 * 
	 * @return name The name of the activity
	 */
	public String getFdName();
	
	/**
	 * 获取实例节点的任务ID
	 * 
	 * @return fdTaskId 实例节点的任务ID
	 */
	public String getFdTaskId();

    /**
     * 获取当前节点的类型
	 *
	 * @return 返回当前节点的类型
     */
	public String getFdActivityType();

	/**
	 * 当前实例所处的节点ID
	 * 
	 * @return fdActivityId 当前节点ID
	 */
	public String getFdActivityId();

	/**
	 * 获取当前实例所处的状态
	 * 
	 * @see #STATE_ACTIVE
	 * @see #STATE_WAITING
	 * @see #STATE_SUSPENDED
	 * @see #STATE_ENDING
	 * @see #STATE_ENDED
	 * @see #STATE_CONCURRENT
	 *
	 * @return 返回当前节点的状态
     */
	public String getFdState();
	
	/**
	 * 当前暂停历史状态
	 *
	 * @return 返回暂停前的状态
	 */
	public String getFdSuspendHistoryState();
	
	/**
	 * 判断当前实例的状态是否为结束状态
	 * @return isEnded 是否结束
	 */
	public boolean isEnded();
	
	/**
	 * 判断当前实例是否暂停
	 * @return isSuspended 是否暂停
	 */
	public boolean isSuspended();
	
	/**
	 * 所属流程执行实例
	 * @return 流程执行实例
	 */
	public ProcessExecution getProcessExecution();

	/**
	 * 父辈的执行实例
	 * 
	 * @return fdParent 父辈执行实例
	 */
	public Execution getFdParent();
	
	/**
	 * 当前流程实例路径对应的流程定义ID
	 * 
	 * @return fdProcessDefinitionId
	 */
	public String getFdProcessDefinitionId();
	
}
