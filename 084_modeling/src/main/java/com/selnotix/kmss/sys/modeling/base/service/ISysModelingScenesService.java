/*
 * Declares scene lookups by resource model or by behavior, a Quartz job entry point, and a
 * request-based info query. It also inherits IBaseCheckDeteleService.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingScenes;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public interface ISysModelingScenesService extends IExtendDataService,IBaseCheckDeteleService{

	List<SysModelingScenes> findByModelResource(ModelingAppModel model) throws Exception;

	List<SysModelingScenes> findByFdBehaviors(SysModelingBehavior fdBehaviors) throws Exception;

	/**
	 * Entry point for scheduled runs; it receives the Quartz job context.
	 */
	void doSchedulerJob(SysQuartzJobContext context) throws Exception;

	/**
	 * Takes the whole request rather than a model id argument.
	 */
	JSONObject findInfosByModelId(HttpServletRequest request) throws Exception;
}
