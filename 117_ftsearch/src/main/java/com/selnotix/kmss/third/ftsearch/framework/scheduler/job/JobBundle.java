/*
 * Extends Quartz's TriggerFiredBundle with a runToTask string and a Properties set, so a job can
 * be fired with extra settings without a real trigger.
 */
package com.selnotix.kmss.third.ftsearch.framework.scheduler.job;

import java.util.Date;
import java.util.Properties;

import org.quartz.Calendar;
import org.quartz.JobDetail;
import org.quartz.impl.JobDetailImpl;
import org.quartz.spi.OperableTrigger;
import org.quartz.spi.TriggerFiredBundle;

public class JobBundle extends TriggerFiredBundle {

    private String runToTask;
    private Properties props;

    public Properties getProps() {
        return props;
    }

    public void setProps(Properties props) {
        this.props = props;
    }

    /**
     * Builds a bundle whose JobDetailImpl carries only the job name. Trigger, calendar and all
     * dates except fireTime are null, and recovery is false.
     */
    public static JobBundle getJobBundleInst(String jobName, Date fireTime) {
    	JobDetailImpl jobDetail = new JobDetailImpl();
    	jobDetail.setName(jobName);
    	return new JobBundle(jobDetail, null, null, false, fireTime, null, null, null);
    }

	public JobBundle(JobDetail job, OperableTrigger trigger, Calendar cal,
			boolean jobIsRecovering, Date fireTime, Date scheduledFireTime,
			Date prevFireTime, Date nextFireTime) {
		super(job, trigger, cal, jobIsRecovering, fireTime, scheduledFireTime,
				prevFireTime, nextFireTime);
	}
	
	public String getRunToTask() {
		return runToTask;
	}

	public void setRunToTask(String runToTask) {
		this.runToTask = runToTask;
	}
	
}
