/*
 * Facade implementing both the process and the template quartz interfaces by forwarding each call
 * unchanged. Template-level scheduleJobs and deleteJobs go to TemplateQuartzService. Per-instance
 * schedule, delete, suspend and resume go to ProcessQuartzService. Both delegates are injected
 * through setters and must be set before any call, or the forwarding throws NullPointerException.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.quartz;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.Instance;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;

/**
 * 描述：直接调用模板和流程的Quartz服务实现
 *
 */
public class LbpmQuartzService implements ILbpmQuartzService, ILbpmTemplateQuartzService {

	/**
	 * Receives the model-level calls: scheduleJobs and deleteJobs.
	 */
	private TemplateQuartzService templateQuartzService;

	/**
	 * Receives every per-instance job call.
	 */
	private ProcessQuartzService processQuartzService;

	@Override
	public void scheduleJobs(ProcessDefinition processDefinition, IBaseModel model) {
		templateQuartzService.scheduleJobs(processDefinition, model);
	}

	@Override
	public void deleteJobs(IBaseModel model) {
		templateQuartzService.deleteJobs(model);
	}

	@Override
	public void scheduleJob(LbpmQuartzContext holder) {
		processQuartzService.scheduleJob(holder);
	}

	@Override
	public void deleteJob(Instance instance) {
		processQuartzService.deleteJob(instance);
	}

	@Override
	public void deleteJob(Instance instance, String eventId) {
		processQuartzService.deleteJob(instance, eventId);
	}

	@Override
	public void deleteJob(Instance instance, String eventId, String taskType) {
		processQuartzService.deleteJob(instance, eventId, taskType);
	}

	@Override
	public void suspendJob(Instance instance) {
		processQuartzService.suspendJob(instance);
	}

	@Override
	public void resumeJob(Instance instance) {
		processQuartzService.resumeJob(instance);
	}

	public void setTemplateQuartzService(TemplateQuartzService templateQuartzService) {
		this.templateQuartzService = templateQuartzService;
	}

	public void setProcessQuartzService(ProcessQuartzService processQuartzService) {
		this.processQuartzService = processQuartzService;
	}

}
