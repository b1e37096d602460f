/*
 * Holds the state for running one modeling behavior, adding to the inherited request context and
 * current model the behavior definition, message and scene types, the behavior's queue and log
 * identifiers, and stop and async flags. Constructors set the inherited fields and the behavior,
 * while queue and log identifiers are filled through setters afterwards. isAsynch combines a flag
 * the caller can clear with the run type of the behavior.
 */
package com.selnotix.kmss.sys.modeling.main.service.context;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.operation.AbstractOperationContext;

public class BehaviorContext extends AbstractOperationContext{
	
	private SysModelingBehavior behavior;
	
	private boolean currentModelNull;
	
	private String doMsgType;   	//执行消息类型
	
	private String fdScenesType; 	//场景类型
	
	public BehaviorContext() {
	}
	
	 /**
     * 行为是否是异步的
     *
     */
    public boolean isAsynch() {
    	// Once asynch is false, whether through setAsynch(false) or an earlier call, the behavior
    	// is not consulted and the result stays false.
    	if(!asynch) {
    		return false;
    	}
		if(behavior!=null) {
			// Only run type "1" counts as asynchronous, and the result is written back to asynch:
			// a behavior with run type "0" makes this and every later call return false, even
			// after setBehavior swaps in one with "1", until setAsynch(true) is called.
			asynch = "1".equals(behavior.getFdRunType());
		}
		return asynch;
	}
    /**
     * Starts true, so with no behavior set isAsynch returns true.
     */
    private boolean asynch = true;
	
	private String scenesQueueId;

    public void setAsynch(boolean asynch) {
		this.asynch = asynch;
	}
	
	public String getScenesQueueId() {
		return scenesQueueId;
	}
	
	  /**
     * 设置上下文所在关联业务场景队列标识
     *
     * @param scenesQueueId
     */
	public void setScenesQueueId(String scenesQueueId) {
		this.scenesQueueId = scenesQueueId;
	}
	

    /**
     * 获取上下文所在行为队列标识
     *
     */
	public String getBehaviorQueueId() {
		return behaviorQueueId;
	}
    /**
     * 设置上下文所在行为队列标识
     *
     */
	public void setBehaviorQueueId(String behaviorQueueId) {
		this.behaviorQueueId = behaviorQueueId;
	}
	private String behaviorQueueId;

    /**
     * 获取上下文所在行为的日志标识
     *
     */
	public String getBehaviorLogId() {
		return behaviorLogId;
	}
    /**
     * 设置上下文所在行为的日志标识
     *
     */
	public void setBehaviorLogId(String behaviorLogId) {
		this.behaviorLogId = behaviorLogId;
	}
	private String behaviorLogId;
	
	 private boolean isStopRunning = false;
	 
	    /**
	     * 是否终止执行模块
	     *
	     */
	public boolean isStopRunning() {
		return isStopRunning;
	}
	public void setStopRunning(boolean isStopRunning) {
		this.isStopRunning = isStopRunning;
	}
	
	/**
	 * Leaves doMsgType and fdScenesType null; the five-argument constructor below also sets them.
	 */
	public BehaviorContext(RequestContext requestContext, ModelingAppModelMainBase currentModel,SysModelingBehavior behavior){
		this.requestContext = requestContext;
		this.currentModel = currentModel;
		this.behavior = behavior;
	}
	
	public BehaviorContext(RequestContext requestContext, ModelingAppModelMainBase currentModel,SysModelingBehavior behavior,
			String doMsgType,String fdScenesType){
		this.requestContext = requestContext;
		this.currentModel = currentModel;
		this.behavior = behavior;
		this.doMsgType = doMsgType;
		this.fdScenesType = fdScenesType;
	}
	
	public void setBehavior(SysModelingBehavior behavior) {
		this.behavior = behavior;
	}
	
	public SysModelingBehavior getBehavior() {
		return behavior;
	}
	public boolean isCurrentModelNull() {
		return currentModelNull;
	}
	public void setCurrentModelNull(boolean currentModelNull) {
		this.currentModelNull = currentModelNull;
	}

    public String getDoMsgType() {
        return doMsgType;
    }

    public void setDoMsgType(String doMsgType) {
        this.doMsgType = doMsgType;
    }

    public String getFdScenesType() {
        return fdScenesType;
    }

    public void setFdScenesType(String fdScenesType) {
        this.fdScenesType = fdScenesType;
    }
}
