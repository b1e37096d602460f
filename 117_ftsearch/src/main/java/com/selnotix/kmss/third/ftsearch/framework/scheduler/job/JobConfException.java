/*
 * Adds no members to Quartz's JobExecutionException; only the default constructor exists.
 */
package com.selnotix.kmss.third.ftsearch.framework.scheduler.job;

import org.quartz.JobExecutionException;

public class JobConfException extends JobExecutionException {
    
}
