/*
 * Property keys BatchJob reads: pause between items, ';'-separated time items, and the target
 * job's configuration name.
 */
package com.selnotix.kmss.third.ftsearch.framework.scheduler.job.support;

import com.selnotix.kmss.third.ftsearch.framework.scheduler.job.JobDefinition;

public class BatchJobDefinition extends JobDefinition {
	public static final String JobProp_SleepTime = "sleeptime";

	public static final String JobProp_TimeItems = "timeItems";

	public static final String JobProp_TargetJob = "targetJobprop";

	
}
