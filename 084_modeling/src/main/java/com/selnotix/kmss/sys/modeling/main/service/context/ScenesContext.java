/*
 * Extends the inherited request context and current model with the scene being run, an async
 * decision and a queue id.
 */
package com.selnotix.kmss.sys.modeling.main.service.context;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.modeling.main.service.operation.AbstractOperationContext;

/**
 * 场景上下文信息
 *
 */
public class ScenesContext extends AbstractOperationContext {

	private SysModelingScenes scenes;


	public ScenesContext() {

	}

	public ScenesContext(RequestContext requestContext, ModelingAppModelMainBase currentModel, SysModelingScenes scenes){
		this.requestContext = requestContext;
		this.currentModel = currentModel;
		this.scenes = scenes;
	}

	public void setScenes(SysModelingScenes scenes) {
		this.scenes = scenes;
	}

	public SysModelingScenes getScenes() {
		return scenes;
	}
	
	/**
     * 当前场景是否需要异步
     *
     */
    public boolean isAsynch() {
    	// A cleared asynch flag wins; the scene is not consulted.
    	if(!asynch) {
    		return false;
    	}
		if(scenes!=null) {
			// Run type "1" means asynchronous; the result is stored back, so once a scene gives
			// false every later call returns false until setAsynch(true).
			asynch = "1".equals(scenes.getFdRunType());
		}
		return asynch;
	}
    /**
     * True by default, so with no scene set isAsynch returns true.
     */
    private boolean asynch = true;

    public void setAsynch(boolean asynch) {
		this.asynch = asynch;
	}
    
    public String getQueueId() {
		return queueId;
	}

	public void setQueueId(String queueId) {
		this.queueId = queueId;
	}
	
	private String queueId;

}
