/*
 * Implements the job service API by delegating each call to an injected JobService, converting
 * key-value settings to Properties and the returned job list to an array.
 */
package com.selnotix.kmss.third.ftsearch.framework.scheduler.api.localimpl;

import com.selnotix.kmss.third.ftsearch.core.KeyValue;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.api.JobServiceWSAPI;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.job.JobBean;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.service.JobService;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.service.JobServiceException;
import com.selnotix.kmss.third.ftsearch.utils.PropertiesUtils;

import java.util.Properties;

public class JobServiceAPILocalImpl implements JobServiceWSAPI {
	private JobService jobService;

	public void setTargetEndpoint(String url) {

	}

	public boolean jobRegister(KeyValue[] taskConfs) throws JobServiceException {
		Properties props = PropertiesUtils.keyValues2Props(taskConfs);
		// Returns true once JobService.jobRegister completes; a JobServiceException reaches the
		// caller unchanged.
		try {
			jobService.jobRegister(props);
			return true;
		} catch (JobServiceException e) {
			throw e;
		}
	}

	public boolean jobUnReg(String jobName) throws JobServiceException {
		// Returns true when unregistration completes; failures propagate as JobServiceException.
		try {
			jobService.jobUnReg(jobName);
			return true;
		} catch (JobServiceException e) {
			throw e;
		}
	}

	public JobBean[] listRegJob() throws JobServiceException {
		// Copies the returned list into a JobBean array; an empty list gives an empty array.
		return jobService.listRegJob().toArray(new JobBean[] {});
	}

	public JobService getJobService() {
		return jobService;
	}

	public void setJobService(JobService jobService) {
		this.jobService = jobService;
	}
}
