package com.selnotix.kmss.sys.lbpm.engine.integrate.quartz;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;

/**
 * 流程定时任务接口
 *
 */
public interface ILbpmTemplateQuartzService {

	/**
	 * 注册指定流程的定时开始任务
	 * @param definition
	 * @param model
	 */
	public void scheduleJobs(ProcessDefinition definition,IBaseModel model);

	/**
	 * 删除指定的流程的所有定时任务
	 *
	 */
	public void deleteJobs(IBaseModel model);
}
