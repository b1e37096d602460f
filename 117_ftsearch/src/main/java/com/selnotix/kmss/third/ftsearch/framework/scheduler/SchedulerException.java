/*
 * Checked exception for the scheduler package, offering the four standard Exception constructors
 * for message and cause.
 */
package com.selnotix.kmss.third.ftsearch.framework.scheduler;

public class SchedulerException extends Exception {

    public SchedulerException() {
        super();
    }

    public SchedulerException(String msg) {
        super(msg);
    }

    public SchedulerException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public SchedulerException(Throwable cause) {
        super(cause);
    }
}
