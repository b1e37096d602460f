/*
 * Contract for managing scheduled jobs through a target endpoint: register a job from key-value
 * settings, unregister it by name, and list registered jobs, each able to throw
 * JobServiceException.
 */
package com.selnotix.kmss.third.ftsearch.framework.scheduler.api;

import com.selnotix.kmss.third.ftsearch.core.KeyValue;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.job.JobBean;
import com.selnotix.kmss.third.ftsearch.framework.scheduler.service.JobServiceException;

public interface JobServiceWSAPI {

    public abstract void setTargetEndpoint(String url);

    public abstract  boolean jobRegister(KeyValue[] taskConfs)
        throws JobServiceException;

    public abstract  boolean jobUnReg(String jobName)
        throws JobServiceException;

    public abstract  JobBean[] listRegJob()
        throws JobServiceException;

}
