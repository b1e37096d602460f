/*
 * Contract for building a template's timed start-event jobs from a process definition and removing
 * them, on top of LbpmQuartzJob.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.quartz;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;

public interface TemplateQuartzService extends LbpmQuartzJob {

	public void scheduleJobs(ProcessDefinition definition, IBaseModel template);
	
	public void deleteJobs(IBaseModel template);
}
