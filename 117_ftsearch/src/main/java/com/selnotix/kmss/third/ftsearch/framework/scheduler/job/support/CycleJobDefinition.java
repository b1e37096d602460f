/*
 * Holds the property key for the sleep time between cycle runs.
 */
package com.selnotix.kmss.third.ftsearch.framework.scheduler.job.support;

import com.selnotix.kmss.third.ftsearch.framework.scheduler.job.JobDefinition;

public class CycleJobDefinition extends JobDefinition {
	public static final String JobProp_SleepTime = "sleeptime";
}
