package com.selnotix.kmss.third.ftsearch.framework.scheduler.job;

import org.quartz.spi.JobFactory;

/**
 * JobFactoryAware
 * 
 */
public interface JobFactoryAware {

    /**
     * Set the JobFactory that this scheduler uses.
     */
    void setJobFactory(JobFactory jobFactory);

}
