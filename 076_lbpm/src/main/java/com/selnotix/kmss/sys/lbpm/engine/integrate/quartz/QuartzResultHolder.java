/*
 * Immutable result holding a job subject with a trigger date and a cron expression. All three are
 * fixed at construction, and any may be null because the constructor does not check them.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.quartz;

import java.util.Date;

public class QuartzResultHolder {

    private final String subject;

    private final Date triggerDate;

    private final String cronExpression;

    public QuartzResultHolder(String subject, Date triggerDate, String cronExpression) {
        super();
        this.subject = subject;
        this.triggerDate = triggerDate;
        this.cronExpression = cronExpression;
    }

    public String getSubject() {
        return subject;
    }

    public Date getTriggerDate() {
        return triggerDate;
    }

    public String getCronExpression() {
        return cronExpression;
    }

}
