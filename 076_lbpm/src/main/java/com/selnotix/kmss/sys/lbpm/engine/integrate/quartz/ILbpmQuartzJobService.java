/*
 * Schedules jobs described by a QuartzJobContext and deletes a model's jobs, either all of them or
 * only the given keys.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.quartz;

import com.selnotix.kmss.common.model.IBaseModel;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

public interface ILbpmQuartzJobService {

	public void scheduleJob(QuartzJobContext context);

	public Map<String,Date> deleteJobs(IBaseModel model, Collection<String> keys);

	public Map<String,Date> deleteJobs(IBaseModel model);
}
