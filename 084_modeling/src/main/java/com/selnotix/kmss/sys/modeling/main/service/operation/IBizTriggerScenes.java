/*
 * Contract for running a modeling scene from a ScenesContext, and for loading a scene by its id.
 */
package com.selnotix.kmss.sys.modeling.main.service.operation;

import com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes;
import com.selnotix.kmss.sys.modeling.main.service.context.ScenesContext;

/**
 * 触发场景执行
 */
public interface IBizTriggerScenes {

	void doScenes(ScenesContext context)throws Exception;
	
	SysModelingScenes getScenesById(String fdId)throws Exception;


}
