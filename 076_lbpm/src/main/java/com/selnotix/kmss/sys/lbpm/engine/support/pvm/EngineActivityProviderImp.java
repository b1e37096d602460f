/*
 * Supplies tasks and the activity behaviour to the process engine: createTask and getTask use the
 * task provider registered for the activity type and model name, and getBehaviour hands out one
 * shared EngineActivityBehaviourImp. Spring must inject both managers before afterPropertiesSet
 * builds that behaviour, and the event multicaster is passed on to the ExecutionLocker singleton
 * instead of being kept here.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.pvm;

import com.selnotix.kmss.framework.spring.event.IEventMulticaster;
import com.selnotix.kmss.framework.spring.event.IEventMulticasterAware;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskProvider;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Activity;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ActivityProvider;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ExternalActivityBehaviour;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Task;
import com.selnotix.kmss.sys.lbpm.pvm.context.Parameters;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * 引擎活动提供者实现类
 */
public class EngineActivityProviderImp implements ActivityProvider, IEventMulticasterAware, InitializingBean {
	
	private AccessManager accessManager;
	
	private ProcessServiceManager serviceManager;
	
	/**
	 * One instance serves every activity type; it stays null until afterPropertiesSet runs.
	 */
	private ExternalActivityBehaviour activityBehaviour;

	@Override
	public Task createTask(Activity activity, Parameters parameters) {
		ExecutionParameters exeParams = (ExecutionParameters)parameters;
		// Assert.notNull throws IllegalArgumentException with this message for a null activity;
		// otherwise the provider is picked by the activity's type and the model name.
		Assert.notNull(activity, "活动参数不能为空");
		ITaskProvider provider = TaskTypeManager.getInstance().getType(activity.getType(), exeParams.getModelName()).getTaskProvider();
		return provider.createTask((NodeDefinition)activity, exeParams);
	}
	
	@Override
	public Task getTask(String taskId, String activityType, Parameters parameters) {
		ExecutionParameters exeParams = (ExecutionParameters)parameters;
		ITaskProvider provider = TaskTypeManager.getInstance().getType(activityType, exeParams.getModelName()).getTaskProvider();
		return provider.getTask(taskId, activityType, exeParams);
	}

	@Override
	public ExternalActivityBehaviour getBehaviour(
			String activityType, Parameters parameters) {
		// Ignores both arguments: the single behaviour does its own dispatch by activity type when
		// called.
		return activityBehaviour;
	}

	public void afterPropertiesSet() throws Exception {
		// Runs after the setters, so the behaviour captures the managers injected at that moment;
		// setting them later does not reach it.
		this.activityBehaviour = new EngineActivityBehaviourImp(accessManager, serviceManager);
	}

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	public void setProcessServiceManager(
			ProcessServiceManager serviceManager) {
		this.serviceManager = serviceManager;
	}

	@Override
	public void setEventMulticaster(IEventMulticaster eventMulticaster) {
		ExecutionLocker.getInstance().setEventMulticaster(eventMulticaster);
	}
}
